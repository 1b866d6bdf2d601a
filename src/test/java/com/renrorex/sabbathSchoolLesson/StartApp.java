package com.renrorex.sabbathSchoolLesson;

import android.app.AlertDialog;

import lessonserver.LessonServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

/**
 * The app's start in its host: runs the lesson server's stand-in, opens MainActivity as a user
 * does and prints what the screen shows. Run with: mvn -B test -Dtest=StartApp
 */
@RunWith(RobolectricTestRunner.class)
public class StartApp {
	@Test
	public void start() throws Exception {
		LessonServer.start();
		try {
			MainActivity activity = MainActivityTest.openMainActivity().get();
			ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
			MainActivityTest.idle();
			System.out.println("Action bar: " + activity.getSupportActionBar().getTitle());
			for (int i = 0; i < activity.pagerAdapter.getCount(); i++) {
				System.out.println("Page " + (i + 1) + ": " + activity.pagerAdapter.getPageTitle(i));
			}
			int page = activity.pager.getCurrentItem();
			System.out.println("On screen: " + activity.pagerAdapter.getPageTitle(page));
			System.out.println("Its WebView loaded: " + MainActivityTest.loadedUrl(activity, page));
		} finally {
			LessonServer.stop();
		}
	}
}
