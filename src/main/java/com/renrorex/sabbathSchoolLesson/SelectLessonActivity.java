/*
 * Lets the user pick a year, quarter and lesson from three spinners, preset to the last saved
 * choice, and returns that choice to the calling activity. If any of the lesson's eight day pages
 * is missing on disk, it downloads them first. The submit listener checks that the lesson is
 * released, then calls saveSelection, which stores the choice, creates the year/quarter/lesson
 * directories and calls buildQueryStrings and then checkLocalFiles. checkLocalFiles either returns
 * the result at once or starts LessonDownloadTask, whose onPostExecute passes the fetched lesson
 * dates to returnResult. The background task reads year, quarter, lesson, fileNames, queryStrings
 * and needsDownload directly, so they must all be set before it starts.
 */
package com.renrorex.sabbathSchoolLesson;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.net.ConnectivityManager;
import android.os.AsyncTask;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.util.Log;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.Spinner;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStreamWriter;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.Objects;

public class SelectLessonActivity extends AppCompatActivity {

	// disk info
	public static String lessonRootDir;
	/**
	 * Default shared preferences; onCreate reads the current and saved lesson from them and
	 * saveSelection writes the new choice back.
	 */
	SharedPreferences prefs;
	// the user's current lesson
	int currentYear, currentQuarter, currentLesson;
	// currently / last selected lesson (at the time when the activity is
	// started)
	int savedYear, savedQuarter, savedLesson;
	// currently selected lesson
	int year, quarter, lesson;
	int bibleVersionId; // bible version
	boolean includeComments; // include comments

	// UI components
	ProgressDialog progressDialog;
	/**
	 * Both the populate methods and setupSubmitButton look these up by the same ids, so they end
	 * up holding the same views.
	 */
	private Spinner yearSpinner, quarterSpinner, lessonSpinner;
	/**
	 * selectedLessonKey holds "year,quarter,lesson", built by the submit listener and split again
	 * in saveSelection. lessonDates is the raw reply of the date request and stays "" when no
	 * download runs or the request fails.
	 */
	String selectedLessonKey = "", lessonDates = "";
	/**
	 * A value of 1 makes doInBackground fetch the day files; it goes back to 0 after the fetch
	 * loop or when checkLocalFiles finds every file.
	 */
	int needsDownload = 0;

	/**
	 * These are parallel arrays of eight, allocated in onCreate and filled by buildQueryStrings:
	 * the query at index i downloads the file named at index i.
	 */
	String[] fileNames = null;
	String[] queryStrings = null;
	
	/**
	 * Checks every day file under root/year/quarter/lesson. One missing file is enough to start a
	 * download; if none are missing, the result is returned at once and lessonDates keeps its
	 * current value.
	 */
	private void checkLocalFiles() {
		boolean download = false;
		String filePath;

		for (String fileName : fileNames) {
			filePath = lessonRootDir + File.separator + year + File.separator
					+ quarter + File.separator + lesson + File.separator
					+ fileName;
			// The loop only sets the flag and keeps going, so the outcome is the same whichever
			// file is missing.
			if (!new File(filePath).exists())
				download = true;
		}

		if (download) {
			needsDownload = 1;
			startDownload();
		} else {
			needsDownload = 0;
			returnResult();
		}
	}

	/**
	 * With no active network, dialog 1 is shown and no result is returned, so the activity stays
	 * open for another try. Otherwise all eight queries go to the task as its varargs.
	 */
	private void startDownload() {
		if (((ConnectivityManager) getSystemService(CONNECTIVITY_SERVICE))
				.getActiveNetworkInfo() == null)
			showDialog(1);
		else
			new LessonDownloadTask().execute(queryStrings);
	}

	/**
	 * The task runs on a background thread and reads the activity's fields. onPreExecute and
	 * onPostExecute run on the UI thread around it, and the lint suppression covers this inner
	 * class holding the activity.
	 */
	@SuppressLint("StaticFieldLeak")
	private class LessonDownloadTask extends AsyncTask<String, Void, String> {

		@Override
		protected String doInBackground(String... queries) {
			// Stays "" if the date request fails, so returnResult then sends an empty lessonDates.
			String results = "";
			String filePath, downloadUrl;

			// i walks fileNames in step with queries, so both arrays must be in the same day
			// order, as buildQueryStrings sets them.
			int i = 0;
			// need to download the lesson?
			if (needsDownload == 1) {
				for (String query : queries) {
					filePath = lessonRootDir + File.separator + year
							+ File.separator + quarter + File.separator
							+ lesson + File.separator + fileNames[i++];
					// The DownloadURL resource is followed by the query, for example
					// "?year=24&quarter=2&week=5&day=1…".
					downloadUrl = getString(R.string.DownloadURL) + query;

					// Files already on disk are skipped, so only the missing days are fetched.
					if (!new File(filePath).exists()) {
						HttpURLConnection urlConnection = null;
						InputStream in = null;
						FileOutputStream outStream = null;

						// An IOException on one file deletes what was written of it, and the loop
						// moves on to the next file.
						try {
							urlConnection = (HttpURLConnection) new URL(
									downloadUrl).openConnection();
							urlConnection
									.setConnectTimeout(getResources().getInteger(R.integer.default_time_out));
							urlConnection
									.setReadTimeout(getResources().getInteger(R.integer.default_read_time_out));

							in = urlConnection.getInputStream();
							outStream = new FileOutputStream(
									filePath);

							int b;
							// Copies in 1024-byte chunks until read returns -1. Only b bytes are
							// written each time because the last chunk is usually short.
							byte[] buffer = new byte[1024];

							while ((b = in.read(buffer)) != -1)
								outStream.write(buffer, 0, b);

							outStream.flush();
							outStream.close();

						} catch (IOException e) {
							new File(filePath).delete();
						} finally {
							try {
								urlConnection.disconnect();
								in.close();
								outStream.close();
							} catch (Exception ex) {
								// do nothing
							}
						}
					}
				}

				needsDownload = 0;
			}

			// download the lesson date
			HttpURLConnection urlDate = null;
			InputStream inDate = null;
			// The year is sent as an offset from 2000 (2024 becomes year=24), and this request
			// names the lesson "lesson" where the day queries use "week".
			downloadUrl = getString(R.string.GetLessonDate)
					+ "?year=" + (year - 2000) + "&quarter=" + quarter
					+ "&lesson=" + lesson;
			try {
				urlDate = (HttpURLConnection) new URL(downloadUrl)
						.openConnection();
				urlDate.setConnectTimeout(getResources().getInteger(R.integer.default_time_out));
				// Here the connect timeout value is also used as the read timeout, where the
				// day-file loop reads a separate resource.
				urlDate.setReadTimeout(getResources().getInteger(R.integer.default_time_out));

				inDate = urlDate.getInputStream();
				results = LessonUtils
						.readStream(urlDate.getInputStream());
			} catch (IOException ignored) {
			} finally {
				try {
					urlDate.disconnect();
					inDate.close();
				} catch (Exception ignored) {
				}
			}

			return results;
		}

		@Override
		protected void onPreExecute() {
			// Not cancelable, so the user waits until the task ends.
			progressDialog.setMessage(getString(R.string.select_download_message));
			progressDialog.setIndeterminate(true);
			progressDialog.setCancelable(false);
			progressDialog.show();
		}

		@Override
		protected void onPostExecute(String result) {
			// lessonDates is set before returnResult, which puts it in the result intent.
			progressDialog.dismiss();
			lessonDates = result;
			returnResult();
		}
	}

	/**
	 * Sets fileNames to "1.html" … "8.html" and builds one query per day 1–8. Each query shares
	 * the year offset, quarter, week=lesson, Bible id, comment flag, app version and bibleHtml=1.
	 * year, quarter, lesson, bibleVersionId and includeComments must be set first, as
	 * saveSelection does.
	 */
	private void buildQueryStrings() {
		// Stays "N-A" when the package info lookup fails.
		String appVer = "N-A";

		try {
			PackageInfo pi = getPackageManager().getPackageInfo(
					getPackageName(), 0);
			appVer = pi.versionName;
		} catch (Exception ex) {
			// could not get app version
		}
		// file names in the day directories
		fileNames[0] = "1.html";
		fileNames[1] = "2.html";
		fileNames[2] = "3.html";
		fileNames[3] = "4.html";
		fileNames[4] = "5.html";
		fileNames[5] = "6.html";
		fileNames[6] = "7.html";
		fileNames[7] = "8.html";

		// The boolean becomes 1 or 0 in the query.
		int c = includeComments ? 1 : 0;

		// For example, year 2024, quarter 2, lesson 5, Bible 3 with comments on gives
		// "?year=24&quarter=2&week=5&day=1&bible=3&comment=1", followed by "&version=", the app
		// version and "&bibleHtml=1".
		queryStrings[0] = "?year=" + (year - 2000) + "&quarter=" + quarter
				+ "&week=" + lesson + "&day=1" + "&bible=" + bibleVersionId
				+ "&comment=" + c + "&version=" + appVer + "&bibleHtml=" + 1;
		queryStrings[1] = "?year=" + (year - 2000) + "&quarter=" + quarter
				+ "&week=" + lesson + "&day=2" + "&bible=" + bibleVersionId
				+ "&comment=" + c + "&version=" + appVer + "&bibleHtml=" + 1;
		queryStrings[2] = "?year=" + (year - 2000) + "&quarter=" + quarter
				+ "&week=" + lesson + "&day=3" + "&bible=" + bibleVersionId
				+ "&comment=" + c + "&version=" + appVer + "&bibleHtml=" + 1;
		queryStrings[3] = "?year=" + (year - 2000) + "&quarter=" + quarter
				+ "&week=" + lesson + "&day=4" + "&bible=" + bibleVersionId
				+ "&comment=" + c + "&version=" + appVer + "&bibleHtml=" + 1;
		queryStrings[4] = "?year=" + (year - 2000) + "&quarter=" + quarter
				+ "&week=" + lesson + "&day=5" + "&bible=" + bibleVersionId
				+ "&comment=" + c + "&version=" + appVer + "&bibleHtml=" + 1;
		queryStrings[5] = "?year=" + (year - 2000) + "&quarter=" + quarter
				+ "&week=" + lesson + "&day=6" + "&bible=" + bibleVersionId
				+ "&comment=" + c + "&version=" + appVer + "&bibleHtml=" + 1;
		queryStrings[6] = "?year=" + (year - 2000) + "&quarter=" + quarter
				+ "&week=" + lesson + "&day=7" + "&bible=" + bibleVersionId
				+ "&comment=" + c + "&version=" + appVer + "&bibleHtml=" + 1;
		queryStrings[7] = "?year=" + (year - 2000) + "&quarter=" + quarter
				+ "&week=" + lesson + "&day=8" + "&bible=" + bibleVersionId
				+ "&comment=" + c + "&version=" + appVer + "&bibleHtml=" + 1;
	}

	/**
	 * Offers lessons 1–13 and preselects savedLesson by its text; a stored value of 0 matches no
	 * entry.
	 */
	public void populateLessonSpinner() {
		lessonSpinner = findViewById(R.id.spinnerLesson);
		List<String> lessons = new ArrayList<String>(13);
		lessons.add("1");
		lessons.add("2");
		lessons.add("3");
		lessons.add("4");
		lessons.add("5");
		lessons.add("6");
		lessons.add("7");
		lessons.add("8");
		lessons.add("9");
		lessons.add("10");
		lessons.add("11");
		lessons.add("12");
		lessons.add("13");

		ArrayAdapter<String> lessonAdapter = new ArrayAdapter<String>(this,
				android.R.layout.simple_spinner_item, lessons);
		lessonAdapter
				.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);

		lessonSpinner.setAdapter(lessonAdapter);

		// set the current lesson by default in the appropriate spinners
		lessonSpinner.setSelection(lessonAdapter.getPosition(String
				.valueOf(savedLesson)));
	}

	/**
	 * Offers quarters 1–4 and preselects savedQuarter by its text.
	 */
	public void populateQuarterSpinner() {
		quarterSpinner = findViewById(R.id.spinnerQuarter);
		List<String> quarters = new ArrayList<String>(4);
		quarters.add("1");
		quarters.add("2");
		quarters.add("3");
		quarters.add("4");

		ArrayAdapter<String> quarterAdapter = new ArrayAdapter<String>(this,
				android.R.layout.simple_spinner_item, quarters);
		quarterAdapter
				.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);

		quarterSpinner.setAdapter(quarterAdapter);

		// set the current quarter by default in the appropriate spinners
		quarterSpinner.setSelection(quarterAdapter.getPosition(String
				.valueOf(savedQuarter)));
	}

	public void populateYearSpinner() {
		yearSpinner = findViewById(R.id.spinnerYear);
		List<String> years = new ArrayList<String>();

		Calendar cal = Calendar.getInstance();
		int currYear = cal.get(Calendar.YEAR);

		// Lists each year from 2006 up to the device's current year inclusive; in 2025 that is 20
		// entries.
		for (int i = 2006; i <= currYear; i++)
			years.add(String.valueOf(i));

		ArrayAdapter<String> yearAdapter = new ArrayAdapter<String>(this,
				android.R.layout.simple_spinner_item, years);
		yearAdapter
				.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);

		yearSpinner.setAdapter(yearAdapter);

		// set the current year by default in the appropriate spinners
		yearSpinner.setSelection(yearAdapter.getPosition(String
				.valueOf(savedYear)));
	}

	/**
	 * Looks the spinners up again by id, so the listener works from the same views the populate
	 * methods filled.
	 */
	public void setupSubmitButton() {
		yearSpinner = findViewById(R.id.spinnerYear);
		quarterSpinner = findViewById(R.id.spinnerQuarter);
		lessonSpinner = findViewById(R.id.spinnerLesson);

		Button btnSubmit = findViewById(R.id.btnSubmit);

		// when the submit button is clicked - save the selection and
		// download the lesson if needed
		btnSubmit.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View view) {
				// The adapters hold strings, so each selected item is cast and parsed back to an
				// int.
				int y = Integer.parseInt((String) yearSpinner
						.getSelectedItem());
				int q = Integer.parseInt((String) quarterSpinner
						.getSelectedItem());
				int l = Integer.parseInt((String) lessonSpinner
						.getSelectedItem());

				// For example, 2024, quarter 2, lesson 5 gives "2024,2,5".
				selectedLessonKey = String.valueOf(y) + "," + String.valueOf(q)
						+ "," + String.valueOf(l);

				boolean notReleased = false;

				// Blocks a later year, a later quarter of the current year, or a later lesson in
				// the current quarter. If curr_year was never stored (0), every selection counts as
				// unreleased.
				if (y > currentYear || (y == currentYear
						&& ((q == currentQuarter && l > currentLesson) || q > currentQuarter)))
					notReleased = true;

				// An unreleased choice only shows a toast; the activity stays open and nothing is
				// saved.
				if (notReleased)
					Toast.makeText(SelectLessonActivity.this,
							getString(R.string.missing_lesson),
							Toast.LENGTH_SHORT).show();
				else
					saveSelection();
			}
		});
	}

	/**
	 * Writes empty.html once, stores the parsed choice in preferences, creates the directories,
	 * then prepares and checks the day files. Any exception cancels the result and closes the
	 * activity.
	 */
	public void saveSelection() {
		// create the empty lesson page if it does not exist yet
		StringBuilder builder = new StringBuilder();
		String emptyFilePath = "";
		builder.append("<!DOCTYPE html>");
		builder.append("<html>");
		builder.append("<head>");
		builder.append("<meta http-equiv='content-type' content='text/html; charset=UTF-8' />");
		builder.append("</head>");
		builder.append("<body style='font-family: verdana,arial,sans-serif; font-size: 20px;'>");
		builder.append("<div align='center' style='text-align: center; font-weight: bold;'>");
		builder.append("<br /><br /><br /><br /><br /><br />");
		builder.append(getString(R.string.text_empty_html));
		builder.append("</div>");
		builder.append("</body>");
		builder.append("</html>");
		emptyFilePath = lessonRootDir + File.separator + "empty.html";
		File emptyFile = new File(emptyFilePath);
		// Only written when absent, so the text keeps whatever string resource was in use when the
		// file was first created.
		if (!emptyFile.exists()) {
			try {
				FileOutputStream fos = new FileOutputStream(emptyFile);
				OutputStreamWriter osw = new OutputStreamWriter(fos);
				osw.write(builder.toString());
				osw.flush();
				osw.close();
			} catch (IOException ignored) {
			}
		}

		try {
			// The key always comes from the submit listener, so it splits into exactly three
			// numeric parts.
			String[] parts = selectedLessonKey.split(",");
			parts[0] = parts[0].trim();
			parts[1] = parts[1].trim();
			parts[2] = parts[2].trim();

			int y = Integer.parseInt(parts[0]);
			int q = Integer.parseInt(parts[1]);
			int l = Integer.parseInt(parts[2]);

			// comments state
			includeComments = prefs.getBoolean("pref_comment_checkbox", true);

			// save year, quarter and lesson settings
			SharedPreferences.Editor ed = prefs.edit();
			ed.putInt("year", y);
			ed.putInt("quarter", q);
			ed.putInt("lesson", l);
			// Choosing a lesson always zeroes the four stored start and end date fields.
			ed.putInt("start_date", 0);
			ed.putInt("start_month", 0);
			ed.putInt("end_date", 0);
			ed.putInt("end_month", 0);
			// apply commits the edits to memory at once and writes them to disk asynchronously.
			ed.apply();

			year = y;
			quarter = q;
			lesson = l;

			// create the year directory if necessary
			if (year != 0) {
				// Each directory level is created only when its numbers are non-zero; a lesson of
				// 0 leaves just the year and quarter folders.
				File saveDir = new File(lessonRootDir + File.separator + year);
				if (!saveDir.exists()) {
					if (saveDir.mkdirs())
						Log.d("SSL", "Directory " + year + " created!");
				}
			}

			// create the quarter directory if necessary
			if (year != 0 && quarter != 0) {
				File saveDir = new File(lessonRootDir + File.separator + year
						+ File.separator + quarter);
				if (!saveDir.exists()) {
					if (saveDir.mkdirs())
						Log.d("SSL", "Directory " + year + "/" + quarter
								+ " is created!");
				}
			}

			// create the lesson directory if necessary
			if (year != 0 && quarter != 0 && lesson != 0) {
				File saveDir = new File(lessonRootDir + File.separator + year
						+ File.separator + quarter + File.separator + lesson);
				if (!saveDir.exists()) {
					if (saveDir.mkdirs())
						Log.d("SSL", "Directory " + year + "/" + quarter + "/"
								+ lesson + " is created!");
				}
			}
			// Must run before checkLocalFiles, which iterates fileNames and may pass queryStrings
			// to the task.
			buildQueryStrings();
			checkLocalFiles();
		} catch (Exception ex) {
			// A parse, preference or file failure ends here: a short notice, RESULT_CANCELED to
			// the caller, and the activity closes.
			Toast.makeText(this,
					"\u041d\u0435\u043c\u043e\u0436\u0435 \u0434\u0430 \u0441\u0435 \u0438\u0437\u0432\u043b\u0435\u0447\u0435 \u0438\u0437\u0431\u0440\u0430\u043d\u0438\u044f \u0443\u0440\u043e\u043a!", Toast.LENGTH_SHORT)
					.show();
			setResult(RESULT_CANCELED, new Intent());
			finish();
		}
	}

	/**
	 * The extras are taken as strings from the spinners' current items rather than from the int
	 * fields. super.finish closes the activity with RESULT_OK.
	 */
	public void returnResult() {
		Intent i = new Intent();
		i.putExtra("year", String.valueOf(yearSpinner.getSelectedItem()));
		i.putExtra("quarter", String.valueOf(quarterSpinner.getSelectedItem()));
		i.putExtra("lesson", String.valueOf(lessonSpinner.getSelectedItem()));
		i.putExtra("lessonDates", lessonDates);
		setResult(RESULT_OK, i);

		super.finish();
	}

	/**
	 * Back always reports RESULT_CANCELED, so the caller can tell no lesson was chosen.
	 */
	@Override
	public void onBackPressed() {
		setResult(RESULT_CANCELED, new Intent());
		finish();
	}

	/**
	 * The arrays and preference values are loaded before the spinners are filled, because each
	 * spinner preselects from a saved* field.
	 */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.select);

		// setup types
		fileNames = new String[8];
		queryStrings = new String[8];

		progressDialog = new ProgressDialog(this);
		prefs = PreferenceManager.getDefaultSharedPreferences(getBaseContext());
		lessonRootDir = LessonUtils.getDataDirectory(this);
		// If the current lesson was never stored these stay 0, and the submit check then refuses
		// every choice.
		currentYear = prefs.getInt("curr_year", 0);
		currentQuarter = prefs.getInt("curr_quarter", 0);
		currentLesson = prefs.getInt("curr_lesson", 0);
		savedYear = prefs.getInt("year", 0);
		savedQuarter = prefs.getInt("quarter", 0);
		savedLesson = prefs.getInt("lesson", 0);
		// Bible version id 3 is used when none is stored.
		bibleVersionId = prefs.getInt("pref_bible_version_id", 3);

		populateYearSpinner();
		populateQuarterSpinner();
		populateLessonSpinner();
		setupSubmitButton();

		// set up the action bar
		try {
			// requireNonNull throws when there is no action bar; the catch below lets the screen
			// work without one.
			Objects.requireNonNull(getSupportActionBar()).setDisplayHomeAsUpEnabled(true);
			getSupportActionBar().setHomeButtonEnabled(true);
		} catch (Exception ignored) {
		}
	}

	/**
	 * Handles only id 1 by building and showing the no-connection alert itself; null is returned
	 * for every id.
	 */
	@Override
	protected Dialog onCreateDialog(int id) {
		if (id == 1) {
			AlertDialog.Builder builder = new AlertDialog.Builder(
					SelectLessonActivity.this);

			builder.setCancelable(true);
			builder.setMessage(R.string.no_connection);
			builder.setTitle(R.string.no_connection_title);
			// the button only closes the dialog
			builder.setNegativeButton(R.string.menu_back,
					new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
						}
					}).show();
		}
		return null;
	}
}
