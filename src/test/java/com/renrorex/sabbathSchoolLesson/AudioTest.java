/*
 * Drives AudioActivity through Robolectric and checks what it shows or plays. It is opened once
 * from the main menu, and otherwise from intents built by audioIntent. Dialog titles are read from
 * the latest alert dialog. mp3 files are checked in the data directory's audio folder, where a
 * file of at least 1,000,000 bytes counts as whole. The first test accepts the mobile-data notice;
 * the second marks the notice seen with infoDialogSeen before the cases that must get past it, and
 * uses BreakingServer and a removed network for the failure dialogs.
 */
package com.renrorex.sabbathSchoolLesson;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.preference.PreferenceManager;
import android.widget.VideoView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;

import java.io.File;
import java.io.RandomAccessFile;

import static com.renrorex.sabbathSchoolLesson.MainActivityTest.openMainActivity;
import static com.renrorex.sabbathSchoolLesson.MainActivityTest.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The lesson audio. */
@RunWith(RobolectricTestRunner.class)
public class AudioTest extends WithLessonServer {
	/**
	 * The folder extra joins year and quarter, so audioIntent(2015, 1, 1, ...) sends the folder
	 * 2015_Q1; file is the mp3 name without its extension.
	 */
	static Intent audioIntent(int year, int quarter, int lesson, String file) {
		return new Intent(RuntimeEnvironment.getApplication(), AudioActivity.class).putExtra("year", year)
				.putExtra("quarter", quarter).putExtra("lesson", lesson).putExtra("folder", year + "_Q" + quarter).putExtra("file", file);
	}

	/**
	 * A name such as 2024_Q1_Lesson_9 maps to audio/2024_Q1_Lesson_9.mp3 in the data directory.
	 */
	static File audioFile(String file) {
		return new File(LessonUtils.getDataDirectory(RuntimeEnvironment.getApplication()), "audio/" + file + ".mp3");
	}

	/**
	 * Needs an alert dialog to have been shown already, and reads whichever one was shown last.
	 */
	static String dialogTitle() {
		return shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle().toString();
	}

	/**
	 * Stores 1, the value the notice's OK button is seen to store in the first test, so screens
	 * opened after this call go on past the notice.
	 */
	static void infoDialogSeen() {
		PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).edit().putInt("pref_audio_info_dialog", 1).commit();
	}

	@Test
	public void lessonAudioDownloadsAndPlaysUntilBack() {
		int[] week = LessonTest.thisWeek();
		MainActivity main = openMainActivity().get();
		shadowOf(main).clickMenuItem(R.id.menu_audio_Lesson);
		ActivityController<AudioActivity> controller = Robolectric.buildActivity(AudioActivity.class, shadowOf(main).getNextStartedActivity()).setup();
		AudioActivity audio = controller.get();
		// Lesson numbers are 1-based and LessonsArray is 0-based, hence week[2] - 1.
		assertEquals(audio.getResources().getStringArray(R.array.LessonsArray)[week[2] - 1], audio.getSupportActionBar().getTitle());

		// First time on mobile data: the notice, whose OK is remembered and starts the download.
		assertEquals(audio.getString(R.string.a_info_dialog_title), dialogTitle());
		ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		MainActivityTest.idle();
		assertEquals(1, PreferenceManager.getDefaultSharedPreferences(audio).getInt("pref_audio_info_dialog", 0));
		// The mp3 downloads in the background, so the looper is idled until the screen has set
		// videoView.
		waitFor(() -> audio.videoView != null);
		// For a week of {24, 1, 9} this gives 2024_Q1_Lesson_9.
		String file = (2000 + week[0]) + "_Q" + week[1] + "_Lesson_" + week[2];
		assertTrue(audioFile(file).length() >= 1000000);
		VideoView player = audio.findViewById(R.id.audioView);
		assertEquals(audioFile(file).getPath(), shadowOf(player).getVideoPath());
		assertTrue(player.isPlaying());

		audio.onBackPressed();
		assertFalse(player.isPlaying());
	}

	@Test
	public void audioDialogsAndFilesAlreadyThere() throws Exception {
		assertEquals(RuntimeEnvironment.getApplication().getString(R.string.a_not_supported_dialog_title),
				dialogTitleOf(audioIntent(2015, 1, 1, "2015_Q1_Lesson_1")));

		infoDialogSeen();
		assertEquals(RuntimeEnvironment.getApplication().getString(R.string.a_not_found_title),
				dialogTitleOf(audioIntent(2024, 1, 9, "2024_Q1_Lesson_10")));

		// A whole file plays at once; one cut short is fetched again, then plays.
		for (long length : new long[]{1000000, 1000}) {
			// The audio folder may not exist yet. setLength then makes a file of exactly that many
			// bytes without writing content. Each file's lesson number equals its length, so
			// 1000000 is the whole file and 1000 the cut one.
			audioFile("2024_Q1_Lesson_" + length).getParentFile().mkdirs();
			try (RandomAccessFile mp3 = new RandomAccessFile(audioFile("2024_Q1_Lesson_" + length), "rw")) {
				mp3.setLength(length);
			}
		}
		ActivityController<AudioActivity> whole = Robolectric.buildActivity(AudioActivity.class, audioIntent(2024, 1, 1000000, "2024_Q1_Lesson_1000000")).setup();
		// There is no waitFor here: a file already 1,000,000 bytes long plays straight after
		// setup.
		assertTrue(whole.get().videoView.isPlaying());
		// Pausing the screen stops playback.
		whole.pause();
		assertFalse(whole.get().videoView.isPlaying());
		AudioActivity cutShort = Robolectric.buildActivity(AudioActivity.class, audioIntent(2024, 1, 1000, "2024_Q1_Lesson_1000")).setup().get();
		// The 1000-byte file is under the whole-file size, so it is fetched again before videoView
		// is set.
		waitFor(() -> cutShort.videoView != null);
		assertTrue(audioFile("2024_Q1_Lesson_1000").length() >= 1000000);
		assertTrue(cutShort.videoView.isPlaying());

		// A download that breaks off leaves no file, and the mp3 is not found.
		try (BreakingServer breaking = new BreakingServer()) {
			// Every answer breaks off part way, so this mp3 download fails.
			assertEquals(cutShort.getString(R.string.a_not_found_title), dialogTitleOf(audioIntent(2024, 1, 7, "2024_Q1_Lesson_7")));
		}
		// This is checked after close, once the lesson server has been started again on the port.
		assertFalse(audioFile("2024_Q1_Lesson_7").exists());

		// With no active network the screen reports no connection instead of downloading.
		shadowOf((ConnectivityManager) cutShort.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
		assertEquals(cutShort.getString(R.string.no_connection_title), dialogTitleOf(audioIntent(2024, 1, 8, "2024_Q1_Lesson_8")));
	}

	static String dialogTitleOf(Intent intent) {
		AudioActivity audio = Robolectric.buildActivity(AudioActivity.class, intent).setup().get();
		// Waits until a dialog has appeared and the download dialog is closed, so the title read
		// is from the dialog that follows the download attempt.
		waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != null && !audio.downloadDialog.isShowing());
		return dialogTitle();
	}
}
