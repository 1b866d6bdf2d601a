/*
 * Plays a lesson's audio from a file in the app's data directory, downloading it over HTTP first
 * when the saved copy is missing or under 1,000,000 bytes. onCreate reads the lesson coordinates
 * from the launching intent and builds the request URL and the file name. It then either shows a
 * dialog or goes straight to startPlaybackOrDownload. A download runs in DownloadAudioTask behind
 * a non-cancelable progress dialog, and its onPostExecute either reports a missing file or calls
 * playVideo, which plays the file through a VideoView. The back key, onPause, onStop and onDestroy
 * all call stopVideo.
 */
package com.renrorex.sabbathSchoolLesson;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.media.MediaPlayer;
import android.net.ConnectivityManager;
import android.os.AsyncTask;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.view.WindowManager;
import android.widget.MediaController;
import android.widget.VideoView;

import androidx.appcompat.app.AppCompatActivity;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Objects;

@SuppressWarnings("ALL")
public class AudioActivity extends AppCompatActivity {

	/**
	 * Request address: the AudioURL resource followed by a query of year, quarter, week, app
	 * version and the server-side audio path.
	 */
	String audioUrl;
	String audioFileName;
	String folderName;
	/**
	 * Base name without extension, from the "file" extra; ".mp3" is appended both for the local
	 * file name and for the audio_path query value.
	 */
	String audioFile;
	String folder;
	ProgressDialog downloadDialog;
	VideoView videoView;
	Integer lesson;
	Integer year;
	Integer quarter;
	/**
	 * Becomes 1 once the user accepts the info dialog; it is read from and written to the default
	 * shared preferences under the same key.
	 */
	Integer infoDialogShown = 0;
	SharedPreferences preferences;

	MediaController mediaController;

	/**
	 * Static and reassigned in each onCreate; the download task and playVideo read it to build the
	 * local path.
	 */
	public static String dataDirectory;

	@Override
	protected void onCreate(Bundle savedInstanceState) {

		super.onCreate(savedInstanceState);

		setContentView(R.layout.audio);

		// Keeps the display on while this activity is in front, not just while the video view
		// plays.
		getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);

		folderName = getString(R.string.AudioFolder);


		preferences = PreferenceManager.getDefaultSharedPreferences(this.getBaseContext());
		infoDialogShown = preferences.getInt(getString(R.string.pref_audio_info_dialog), 0);

		Bundle extras = getIntent().getExtras();

		downloadDialog = new ProgressDialog(this);

		// Without extras only lesson gets a value, 0.
		if (extras != null) {

			year = extras.getInt("year");
			lesson   = extras.getInt("lesson");
			quarter = extras.getInt("quarter");
			folder    = extras.getString("folder");
			audioFile = extras.getString("file");

		} else {
			lesson = 0;
		}

		dataDirectory = LessonUtils.getDataDirectory(this);

		try {
			String[] titles = getResources().getStringArray(R.array.LessonsArray);
			// The titles array is zero-based while lessons start at 1, so lesson 3 uses titles[2];
			// lesson 0 or a number past the array's end throws, and the title is then left unset.
			getSupportActionBar().setTitle(titles[lesson - 1]);
		} catch (Exception ex) {
		}

		String version;

		try {
			version = getPackageManager().getPackageInfo(getPackageName(), 0).versionName;
		} catch (Exception e) {
			// Sent as the version query value when the package lookup fails.
			version = "N-A";
		}

		// With year 2020, quarter 1, lesson 5, folder "q1" and file "w5", the query holds week=5
		// and ends with audio_path=q1/w5.mp3.
		String params =
				"?year=" + year
				+ "&quarter=" + quarter
				+ "&week=" + lesson
				+ "&version=" + version
				+ "&audio_path=" + folder + "/" + audioFile + ".mp3";


		audioUrl = getString(R.string.AudioURL) + params;
		audioFileName = audioFile + ".mp3";

		boolean canDownload = false;
		try {
			// True only when the mobile network is connected or connecting; when there is no
			// mobile network info, requireNonNull throws and the flag stays false.
			canDownload = Objects.requireNonNull(((ConnectivityManager) (getSystemService(CONNECTIVITY_SERVICE))).getNetworkInfo(ConnectivityManager.TYPE_MOBILE)).isConnectedOrConnecting();
		} catch (Exception ex) {
		}

		// Audio is not offered for lessons before 2016
		if (year < 2016) {
			showDialog(3);
		} else {
			// The info dialog appears only on a mobile connection and only until accepted once;
			// its OK button saves the flag and then calls startPlaybackOrDownload.
			if (infoDialogShown == 0 && canDownload) {
				showDialog(2);
			} else {
				startPlaybackOrDownload();
			}
		}

	}

	/**
	 * The 1,000,000-byte threshold here matches the one in doInBackground, so a file kept there is
	 * also played here.
	 */
	private void startPlaybackOrDownload() {

		String fileName = dataDirectory + File.separator + folderName + File.separator + audioFileName;

		File savedAudio = new File(fileName);

		// Missing or too small files are fetched again
		boolean needToDownload =
				!savedAudio.exists()
						|| (savedAudio.exists() && savedAudio.length() < 1000000L);

		if (needToDownload) {
			downloadAudio();
		} else {
			playVideo();
		}
	}

	private void downloadAudio() {

		// With no active network, dialog 1 is shown and its button closes the activity;
		// doInBackground ignores the argument passed to execute and reads the audioUrl field.
		if (((ConnectivityManager) (getSystemService(CONNECTIVITY_SERVICE))).getActiveNetworkInfo() == null) {
			showDialog(1);
		} else {
			new DownloadAudioTask().execute(audioUrl);
		}

	}

	@Override
	public void onBackPressed() {
		super.onBackPressed();
		stopVideo();
	}

	/**
	 * Called from the back key and from the pause, stop and destroy callbacks; videoView is null
	 * until playVideo runs, and only a view that is playing is stopped.
	 */
	private void stopVideo() {
		if (videoView != null && videoView.isPlaying()) {
			videoView.stopPlayback();
		}
	}

	/**
	 * Inner, non-static task, so it reads the activity's fields and opens its dialogs.
	 * onPreExecute and onPostExecute run on the UI thread, doInBackground on a worker thread. Its
	 * String result is always empty and is not used.
	 */
	@SuppressLint("StaticFieldLeak")
	private class DownloadAudioTask extends AsyncTask<String, Void, String> {

		@Override
		protected void onPreExecute() {
			downloadDialog.setMessage(getString(R.string.а_download_message));
			downloadDialog.setIndeterminate(true);
			downloadDialog.setCancelable(false);
			downloadDialog.show();
		}

		@Override
		protected String doInBackground(String... params) {

			String path = dataDirectory + File.separator + folderName + File.separator + audioFileName;

			File audioDir = new File(dataDirectory + File.separator + folderName);

			// mkdirs also creates any missing parent folders of the audio folder.
			if (!audioDir.exists())
				audioDir.mkdirs();

			// A whole file is kept; one cut short (under 1,000,000 bytes) is fetched again.
			if (new File(path).length() >= 1000000L) {
				return "";
			}

			InputStream input = null;
			FileOutputStream output = null;
			HttpURLConnection connection = null;

			try {

				URL url = new URL(audioUrl);
				connection = (HttpURLConnection) url.openConnection();

				// The connect timeout comes from a resource, while each read may wait up to
				// 300,000 ms (five minutes).
				connection.setConnectTimeout(getResources().getInteger(R.integer.default_time_out));
				connection.setReadTimeout(300000);

				input = connection.getInputStream();
				output = new FileOutputStream(path);

				// The copy uses 1,024-byte chunks written straight to the final path, so a partial
				// file exists on disk while the transfer runs.
				byte data[] = new byte[1024];
				int count;
				while ((count = input.read(data)) != -1) {
					output.write(data, 0, count);
				}

				output.flush();
				output.close();

			} catch (IOException e) {
				// What was written of a download that broke off is not kept.
				new File(path).delete();
			} finally {
				// Releases the connection and both streams; any exception thrown here is ignored.
				try {
					connection.disconnect();
					input.close();
					output.close();

				} catch (Exception ignored) {
				}
			}

			return "";
		}

		@Override
		protected void onPostExecute(String result) {

			// Only existence matters here: any saved file goes to playVideo. When nothing is on
			// disk, whether never created or deleted after an IOException, dialog 4 appears and
			// its button closes the activity.
			downloadDialog.dismiss();

			String path = dataDirectory + File.separator + folderName + File.separator + audioFileName;

			if (!new File(path).exists()) {
				showDialog(4);
			} else {
				playVideo();
			}

		}
	}

	@Override
	protected Dialog onCreateDialog(int id) {

		DialogInterface.OnClickListener listener = null;

		AlertDialog.Builder dialog = null;

		// The negative label defaults to back, and only dialog 2 changes it to exit; each negative
		// button closes the activity.
		int negativeText = R.string.menu_back;

		switch (id) {
			case 1:
				dialog = new AlertDialog.Builder(this);
				dialog.setCancelable(true);
				dialog.setTitle(R.string.no_connection_title);
				dialog.setMessage(R.string.no_connection_audio);
				listener = new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int id) {
						finish();
					}
				};
				break;
			case 2:
				dialog = new AlertDialog.Builder(this);
				dialog.setCancelable(true);
				dialog.setTitle(R.string.a_info_dialog_title);
				dialog.setMessage(R.string.a_info_dialog_text);

				dialog.setPositiveButton(R.string.dialog_ok, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {

						// Saving 1 here makes onCreate skip this dialog on later launches.
						SharedPreferences.Editor editor = preferences.edit();
						editor.putInt(getString(R.string.pref_audio_info_dialog), 1);
						editor.apply();

						startPlaybackOrDownload();
					}
				});

				negativeText = R.string.menu_exit;

				listener = new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int id) {
						finish();
					}
				};

				break;
			case 3:
				dialog = new AlertDialog.Builder(this);
				dialog.setCancelable(true);
				dialog.setTitle(R.string.a_not_supported_dialog_title);
				dialog.setMessage(R.string.a_not_supported_dialog_text);
				listener = new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int id) {
						finish();
					}
				};
				break;
			case 4:

				dialog = new AlertDialog.Builder(this);
				dialog.setCancelable(true);
				dialog.setTitle(R.string.a_not_found_title);
				dialog.setMessage(R.string.a_not_found_text);
				listener = new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int id) {
						finish();
					}
				};
				break;
			default:
				return null;
		}

		if (dialog != null) {
			dialog.setNegativeButton(negativeText, listener)
					.show();
		}

		return null;
	}

	/**
	 * Plays the local mp3 path in the VideoView with a MediaController anchored to it. Any
	 * exception during setup is swallowed, and nothing is shown to the user.
	 */
	public void playVideo() {

		videoView = findViewById(R.id.audioView);
		videoView.setBackgroundResource(R.drawable.audio_background);

		try {

			mediaController = new MediaController(this);
			mediaController.setAnchorView(videoView);

			videoView.setMediaController(mediaController);
			videoView.setKeepScreenOn(true);

			String path = dataDirectory + File.separator + folderName + File.separator + audioFileName;

			videoView.setVideoPath(path);

			videoView.start();
			videoView.requestFocus();

			videoView.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
				@Override
				public void onPrepared(MediaPlayer mp) {
					// A timeout of 0 keeps the controller on screen until it is hidden.
					mediaController.show(0);
				}
			});
		} catch (Exception e) {
		}
	}

	@Override
	protected void onPause() {
		super.onPause();
		stopVideo();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		stopVideo();
	}

	@Override
	protected void onStop() {
		super.onStop();
		stopVideo();
	}
}
