/*
 * Drives SelectLessonActivity, built either from the intent MainActivity starts or from a plain
 * one, and checks what comes back to MainActivity. pick sets the three spinners and clicks submit.
 * A successful choice downloads the lesson's eight pages and finishes with RESULT_OK and a
 * lessonDates string. returnToMain then hands that result to MainActivity, which retitles its
 * pages. Other tests cover the lesson after this week's, a broken server, a screen rotation, no
 * network with back, a return to the current lesson and clearing the files.
 */
package com.renrorex.sabbathSchoolLesson;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.widget.Spinner;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;

import static com.renrorex.sabbathSchoolLesson.MainActivityTest.openMainActivity;
import static com.renrorex.sabbathSchoolLesson.MainActivityTest.returnToMain;
import static com.renrorex.sabbathSchoolLesson.MainActivityTest.waitFor;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Choose another lesson, back to the current one, clear the files. */
@RunWith(RobolectricTestRunner.class)
public class SelectLessonTest extends WithLessonServer {
	static SelectLessonActivity openSelectLesson(Intent request) {
		return Robolectric.buildActivity(SelectLessonActivity.class, request).setup().get();
	}

	static void pick(SelectLessonActivity select, String year, String quarter, String lesson) {
		// The year is found by its text, and if no item matches, the year spinner keeps its
		// selection. Quarter and lesson are 1-based numbers turned into 0-based positions.
		Spinner years = select.findViewById(R.id.spinnerYear);
		for (int i = 0; i < years.getCount(); i++) {
			if (years.getItemAtPosition(i).equals(year)) {
				years.setSelection(i);
			}
		}
		((Spinner) select.findViewById(R.id.spinnerQuarter)).setSelection(Integer.parseInt(quarter) - 1);
		((Spinner) select.findViewById(R.id.spinnerLesson)).setSelection(Integer.parseInt(lesson) - 1);
		select.findViewById(R.id.btnSubmit).performClick();
	}

	@Test
	public void aChosenLessonIsDownloadedAndShownWithItsDates() {
		int[] week = LessonTest.thisWeek();
		ActivityController<MainActivity> controller = openMainActivity();
		MainActivity activity = controller.get();
		shadowOf(activity).clickMenuItem(R.id.menu_select_lesson);
		Intent request = shadowOf(activity).getNextStartedActivityForResult().intent;
		SelectLessonActivity select = openSelectLesson(request);
		// The spinners open on this week's year, quarter and lesson.
		assertEquals("" + (2000 + week[0]), ((Spinner) select.findViewById(R.id.spinnerYear)).getSelectedItem());
		assertEquals("" + week[1], ((Spinner) select.findViewById(R.id.spinnerQuarter)).getSelectedItem());
		assertEquals("" + week[2], ((Spinner) select.findViewById(R.id.spinnerLesson)).getSelectedItem());

		// The lesson after this week's gives the missing_lesson toast, and the screen stays open.
		pick(select, "" + (2000 + week[0]), "" + week[1], "" + (week[2] + 1));
		assertEquals(activity.getString(R.string.missing_lesson), ShadowToast.getTextOfLatestToast());
		assertFalse(select.isFinishing());

		pick(select, "2024", "1", "9");
		waitFor(select::isFinishing);
		assertEquals(Activity.RESULT_OK, shadowOf(select).getResultCode());
		// The dates string for 2024 Q1 lesson 9; MainActivity later titles page 0 from it as
		// СЪБОТА 24.02.
		assertEquals("24,1,9,24,2,1,3", shadowOf(select).getResultIntent().getStringExtra("lessonDates"));
		for (int day = 1; day <= 8; day++) {
			assertTrue(new File(LessonUtils.getDataDirectory(activity), "2024/1/9/" + day + ".html").exists());
		}
		// The result is handed back in the order Android uses, so MainActivity retitles its pages
		// and reloads.
		returnToMain(controller, request, shadowOf(select).getResultCode(), shadowOf(select).getResultIntent());
		assertEquals("СЪБОТА 24.02", activity.pagerAdapter.getPageTitle(0));
		// 2024 is a leap year: Thursday is 29 February.
		assertEquals("ЧЕТВЪРТЪК 29.02", activity.pagerAdapter.getPageTitle(5));
		// Saturday 24.02 plus six days is Friday 01.03.
		assertEquals("ПЕТЪК 01.03", activity.pagerAdapter.getPageTitle(6));
		assertTrue(MainActivityTest.loadedUrl(activity, activity.pager.getCurrentItem()).contains("/2024/1/9/"));
	}

	@Test
	public void pagesCutShortAreNotKeptAndAnUnansweredDateRequestEnds() throws Exception {
		MainActivity activity = openMainActivity().get();
		SelectLessonActivity select;
		try (BreakingServer breaking = new BreakingServer()) {
			select = openSelectLesson(new Intent(activity, SelectLessonActivity.class));
			pick(select, "2024", "1", "9");
			waitFor(select::isFinishing);
		}
		// The screen still finishes, with an empty dates string, while the date request gets no
		// answer; this must happen within waitFor's 30 seconds.
		assertEquals("", shadowOf(select).getResultIntent().getStringExtra("lessonDates"));
		// The folder exists, but no cut-short page is kept in it.
		assertArrayEquals(new String[0], new File(LessonUtils.getDataDirectory(activity), "2024/1/9").list());
	}

	@Test
	public void aLessonDownloadingWhileTheScreenTurnsIsStillReturned() {
		MainActivity activity = openMainActivity().get();
		ActivityController<SelectLessonActivity> controller = Robolectric.buildActivity(SelectLessonActivity.class,
				new Intent(activity, SelectLessonActivity.class)).setup();
		pick(controller.get(), "2024", "1", "9");
		// Rotates to landscape while the download is still running.
		RuntimeEnvironment.setQualifiers("+land");
		controller.configurationChange();
		// get() is read again after the change, so the check is on whichever instance the
		// controller now holds.
		waitFor(controller.get()::isFinishing);
		assertEquals("24,1,9,24,2,1,3", shadowOf(controller.get()).getResultIntent().getStringExtra("lessonDates"));
	}

	@Test
	public void backAndNoNetworkReturnNoLesson() {
		ActivityController<MainActivity> controller = openMainActivity();
		MainActivity activity = controller.get();
		String title = activity.pagerAdapter.getPageTitle(0).toString();
		shadowOf(activity).clickMenuItem(R.id.menu_select_lesson);
		Intent request = shadowOf(activity).getNextStartedActivityForResult().intent;

		SelectLessonActivity select = openSelectLesson(request);
		// The network is removed after the screen opened but before submit.
		shadowOf((ConnectivityManager) select.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
		pick(select, "2023", "2", "5");
		assertEquals(select.getString(R.string.no_connection_title), shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle());
		assertFalse(select.isFinishing());

		select.onBackPressed();
		// Back gives RESULT_CANCELED, and MainActivity keeps its lesson.
		assertEquals(Activity.RESULT_CANCELED, shadowOf(select).getResultCode());
		returnToMain(controller, request, shadowOf(select).getResultCode(), shadowOf(select).getResultIntent());
		assertEquals(title, activity.pagerAdapter.getPageTitle(0));
	}

	@Test
	public void currentLessonComesBackAfterAnotherWasChosen() {
		ActivityController<MainActivity> controller = openMainActivity();
		MainActivity activity = controller.get();
		String title = activity.pagerAdapter.getPageTitle(0).toString();
		shadowOf(activity).clickMenuItem(R.id.menu_select_lesson);
		// A hand-made result with the values a real pick of 2024 Q1 lesson 9 returns, so no
		// download is needed.
		Intent picked = new Intent().putExtra("year", "2024").putExtra("quarter", "1").putExtra("lesson", "9")
				.putExtra("lessonDates", "24,1,9,24,2,1,3");
		returnToMain(controller, shadowOf(activity).getNextStartedActivity(), Activity.RESULT_OK, picked);
		assertEquals("СЪБОТА 24.02", activity.pagerAdapter.getPageTitle(0));

		shadowOf(activity).clickMenuItem(R.id.menu_current_lesson);
		MainActivityTest.idle();
		assertEquals(title, activity.pagerAdapter.getPageTitle(0));
		// Back on this week's lesson, the page loads from a local file.
		assertTrue(MainActivityTest.loadedUrl(activity, activity.pager.getCurrentItem()).startsWith("file://"));
	}

	@Test
	public void clearDeletesTheFilesAndTheLessonDownloadsAgain() {
		int[] week = LessonTest.thisWeek();
		MainActivity activity = openMainActivity().get();
		File saturday = new File(LessonTest.lessonDir(activity, week), "1.html");
		File otherLesson = new File(LessonUtils.getDataDirectory(activity), "2024/1/9");
		// A second lesson folder, made only to check that clearing removes it.
		assertTrue(otherLesson.mkdirs());

		shadowOf(activity).clickMenuItem(R.id.menu_clear);
		assertTrue(ShadowToast.showedToast(activity.getString(R.string.cleaned)));
		assertFalse(otherLesson.exists());
		// After clearing, the current lesson is fetched again under a progress dialog; once that
		// dialog closes, Saturday's file is back.
		waitFor(() -> !activity.progressDialog.isShowing());
		assertTrue(saturday.exists());
	}
}
