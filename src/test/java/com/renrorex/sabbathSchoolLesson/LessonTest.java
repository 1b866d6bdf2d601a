/*
 * Opens MainActivity with openMainActivity and checks the lesson it sets up for the current week:
 * the files written for each of its eight days under lessonDir, its registration with the lesson
 * server, page titles, the page selected for today and the what's-new dialog. thisWeek and
 * lessonDir also give the week's numbers and folder to the other test classes. The second test
 * seeds preferences and a note before opening, then checks what a day page loads and the
 * JavaScript sent to it. The third runs under BreakingServer.
 */
package com.renrorex.sabbathSchoolLesson;

import android.app.AlertDialog;
import android.preference.PreferenceManager;
import android.webkit.WebView;

import com.renrorex.sabbathSchoolLesson.tools.NotesDatabase;

import lessonserver.LessonServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

import java.io.File;
import java.nio.file.Files;

import static com.renrorex.sabbathSchoolLesson.MainActivityTest.openMainActivity;
import static com.renrorex.sabbathSchoolLesson.MainActivityTest.pageFragment;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** This week's lesson opened and its day pages read, against the lesson server's stand-in. */
@RunWith(RobolectricTestRunner.class)
public class LessonTest extends WithLessonServer {
	/** This week's lesson as getQuarterWeekInfo gives it: yy, quarter, week, start day and month. */
	static int[] thisWeek() {
		// Splits the comma-separated fields and parses each as an int, so "24,1,9,24,2" gives {24,
		// 1, 9, 24, 2}; a non-numeric field throws NumberFormatException.
		String[] fields = LessonUtils.getQuarterWeekInfo().split(",");
		int[] week = new int[fields.length];
		for (int i = 0; i < fields.length; i++) {
			week[i] = Integer.parseInt(fields[i]);
		}
		return week;
	}

	static File lessonDir(MainActivity activity, int[] week) {
		// The year field has two digits, so 2000 is added: {24, 1, 9} gives <data>/2024/1/9.
		return new File(LessonUtils.getDataDirectory(activity), (2000 + week[0]) + "/" + week[1] + "/" + week[2]);
	}

	@Test
	public void opensThisWeeksLessonDownloadedFromTheServer() throws Exception {
		int[] week = thisWeek();
		MainActivity activity = openMainActivity().get();

		String uid = LessonUtils.getDeviceId(activity, activity.getContentResolver());
		// The id is a whole hex MD5: each byte is two digits, 0x00 and 0x04 as well as 0xd4.
		assertEquals("d41d8cd98f00b204e9800998ecf8427e", LessonUtils.md5(""));
		// The id the app computed must be among the uids the server has recorded, and the app must
		// have stored 1 in pref_registered.
		assertTrue(LessonServer.start().registeredUids.contains(uid));
		assertEquals(1, PreferenceManager.getDefaultSharedPreferences(activity).getInt("pref_registered", 0));
		// Eight files, 1.html to 8.html, one per pager page.
		for (int day = 1; day <= 8; day++) {
			assertTrue(new File(lessonDir(activity, week), day + ".html").exists());
		}
		// The first-run default Bible is the one asked for.
		String saturday = new String(Files.readAllBytes(new File(lessonDir(activity, week), "1.html").toPath()), "UTF-8");
		assertTrue(saturday.contains(activity.getString(R.string.default_bible_title)));
		// Page 0's title takes the start day and month from fields 3 and 4, each padded to two
		// digits.
		assertEquals("СЪБОТА " + LessonUtils.padTwoDigits(week[3]) + "." + LessonUtils.padTwoDigits(week[4]),
				activity.pagerAdapter.getPageTitle(0));
		assertEquals(LessonUtils.getDayOfWeek(), activity.pager.getCurrentItem());

		AlertDialog whatsNew = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals(activity.getString(R.string.what_is_new_title), shadowOf(whatsNew).getTitle());
		whatsNew.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		MainActivityTest.idle();
		// Once OK has been pressed, reopening shows no new dialog, so the latest dialog is still
		// the same instance.
		openMainActivity();
		assertSame(whatsNew, ShadowAlertDialog.getLatestAlertDialog());
	}

	@Test
	public void dayPageLoadsItsFileOrThePlaceholderAndGetsTheNotesAndNightFlag() throws Exception {
		int[] week = thisWeek();
		PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).edit()
				.putBoolean("pref_day_night", true).commit();
		NotesDatabase notes = new NotesDatabase(RuntimeEnvironment.getApplication()).open();
		// A note for day 7 of this week, stored before the page loads so that it is passed to
		// setUserVars.
		notes.createOrUpdateNote("" + week[0], "" + week[1], "" + week[2], "7", "бележка");
		notes.close();
		MainActivity activity = openMainActivity().get();

		int today = activity.pager.getCurrentItem();
		WebView page = (WebView) pageFragment(activity, today).getView();
		// Pages are 0-based and files are 1-based, so page 0 loads 1.html.
		assertEquals("file://" + new File(lessonDir(activity, week), (today + 1) + ".html"), shadowOf(page).getLastLoadedUrl());
		shadowOf(page).getWebViewClient().onPageFinished(page, shadowOf(page).getLastLoadedUrl());
		// Notes are passed as day:text^ and the night flag as a string.
		assertEquals("setUserVars('7:бележка^', 'true');", shadowOf(page).getLastEvaluatedJavascript());

		// Takes the page at the far end from today: today 0 to 3 gives page 7, and 4 to 7 gives
		// page 0, always at least four pages away.
		int far = today <= 3 ? 7 : 0;
		assertTrue(new File(lessonDir(activity, week), (far + 1) + ".html").delete());
		activity.pager.setCurrentItem(far);
		MainActivityTest.idle();
		WebView missing = (WebView) pageFragment(activity, far).getView();
		assertTrue(shadowOf(missing).getLastLoadDataWithBaseURL().data.contains(activity.getString(R.string.text_empty_html)));
		// A missing file shows the placeholder text, and opening its page does not recreate the
		// file.
		assertFalse(new File(lessonDir(activity, week), (far + 1) + ".html").exists());
	}

	@Test
	public void aPageCutShortIsNotKept() throws Exception {
		try (BreakingServer breaking = new BreakingServer()) {
			MainActivity activity = openMainActivity().get();
			// list() gives an empty array only for a folder that exists, so the folder is made but
			// no cut-short page is kept in it.
			assertArrayEquals(new String[0], lessonDir(activity, thisWeek()).list());
		}
	}
}
