/*
 * Holds the helpers the other test classes share, and checks MainActivity in a class that does not
 * extend WithLessonServer. openMainActivity builds the screen, answers the storage permission
 * prompt and runs the main looper through waitFor until the pager has its adapter. Tests then read
 * pages via pageFragment and loadedUrl, and hand back results from other screens with
 * returnToMain. The last test draws the action bar into a bitmap and counts the pixels that
 * contrast with its day and night colours.
 */
package com.renrorex.sabbathSchoolLesson;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.net.ConnectivityManager;
import android.os.Environment;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.view.View;
import android.webkit.WebView;

import androidx.core.graphics.ColorUtils;
import androidx.fragment.app.Fragment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowEnvironment;

import java.util.function.BooleanSupplier;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

	/** Opens the app as a user does: storage mounted, the permission granted at its prompt. */
	static ActivityController<MainActivity> openMainActivity() {
		// Storage must read as mounted before the activity is created.
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
		MainActivity activity = controller.get();
		// The prompt is answered only when the permission is not yet granted: it is granted in the
		// shadow application and reported with request code 1 as the user's yes.
		if (activity.checkSelfPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
			shadowOf(activity.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
			activity.onRequestPermissionsResult(1, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE},
					new int[]{PackageManager.PERMISSION_GRANTED});
			// Drops the activities started while answering, so a test's next
			// getNextStartedActivity sees only what the test itself triggers.
			shadowOf(activity).clearNextStartedActivities();
		}
		// Tests rely on the pager being ready, so this waits until it has its adapter.
		waitFor(() -> activity.pager.getAdapter() != null);
		return controller;
	}

	/** Runs the main looper until the background work is done. */
	static void waitFor(BooleanSupplier done) {
		// Polls every 20 ms and fails with "timed out" after 30 seconds; each round idles the main
		// looper so that work posted to it is run.
		long deadline = System.currentTimeMillis() + 30000;
		while (!done.getAsBoolean()) {
			assertTrue("timed out", System.currentTimeMillis() < deadline);
			idle();
			try {
				Thread.sleep(20);
			} catch (InterruptedException e) {
				throw new RuntimeException(e);
			}
		}
		// One more idle runs whatever the last step posted after the condition turned true.
		idle();
	}

	/** Hands a result to MainActivity as Android does at targetSdk 25: before onRestart and onStart. */
	static void returnToMain(ActivityController<MainActivity> controller, Intent request, int resultCode, Intent data) {
		controller.pause().stop();
		shadowOf(controller.get()).receiveResult(request, resultCode, data);
		controller.restart().resume();
		idle();
	}

	static void idle() {
		shadowOf(Looper.getMainLooper()).idle();
	}

	static Fragment pageFragment(MainActivity activity, int page) {
		for (Fragment fragment : activity.getSupportFragmentManager().getFragments()) {
			// section_number is 1-based, so page 0 matches 1, and every fragment in the manager
			// must have arguments. Only pages the pager has already made can be found.
			if (fragment.getArguments().getInt("section_number") == page + 1) {
				return fragment;
			}
		}
		throw new AssertionError("page " + page + " is not made");
	}

	static String loadedUrl(MainActivity activity, int page) {
		return shadowOf((WebView) pageFragment(activity, page).getView()).getLastLoadedUrl();
	}

	@Test
	public void opensOnEightDayPagesWithPlaceholdersWhenNoServerAnswers() {
		MainActivity activity = openMainActivity().get();
		// Seven day pages and the story page, which comes last.
		assertEquals(8, activity.pagerAdapter.getCount());
		assertTrue(activity.pagerAdapter.getPageTitle(0).toString().startsWith("СЪБОТА "));
		assertEquals("РАЗКАЗ", activity.pagerAdapter.getPageTitle(7));
		WebView page = (WebView) pageFragment(activity, activity.pager.getCurrentItem()).getView();
		// With nothing downloaded, today's page shows the placeholder text.
		assertTrue(shadowOf(page).getLastLoadDataWithBaseURL().data.contains(activity.getString(R.string.text_empty_html)));
	}

	@Test
	public void aRefusedPermissionGivesDialog6AndNoNetworkDialog3WithNothingDownloaded() {
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
		String[] storage = {Manifest.permission.WRITE_EXTERNAL_STORAGE};
		// Uses the same request code 1 as openMainActivity; a denial gives the storage error
		// dialog.
		activity.onRequestPermissionsResult(1, storage, new int[]{PackageManager.PERMISSION_DENIED});
		assertEquals(activity.getString(R.string.storage_error_title), shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle());

		// The network is removed before the grant, so the download that follows reports no
		// connection.
		shadowOf((ConnectivityManager) activity.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
		shadowOf(activity.getApplication()).grantPermissions(storage);
		activity.onRequestPermissionsResult(1, storage, new int[]{PackageManager.PERMISSION_GRANTED});
		idle();
		assertEquals(activity.getString(R.string.no_connection_title), shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle());
		// The lesson folder exists but holds no files.
		assertArrayEquals(new String[0], LessonTest.lessonDir(activity, LessonTest.thisWeek()).list());
	}

	/** Pixels in columns from..to of the image that stand at least 3:1 from the bar's colour. */
	static int pixelsReadableOn(int bar, Bitmap image, int from, int to) {
		int count = 0;
		// Columns run from "from" inclusive to "to" exclusive, over every row. With a 1000-pixel
		// bar, 0 to 500 covers the title half and 800 to 1000 covers the menu button.
		for (int x = from; x < to; x++) {
			for (int y = 0; y < image.getHeight(); y++) {
				if (ColorUtils.calculateContrast(image.getPixel(x, y), bar) >= 3) {
					count++;
				}
			}
		}
		return count;
	}

	@Test
	@GraphicsMode(GraphicsMode.Mode.NATIVE)
	public void theBarsTitleAndMenuButtonReadOnItsDayAndNightColours() {
		for (boolean night : new boolean[]{false, true}) {
			PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).edit()
					.putBoolean("pref_day_night", night).commit();
			View bar = openMainActivity().get().findViewById(androidx.appcompat.R.id.action_bar_container);
			Bitmap image = Bitmap.createBitmap(bar.getWidth(), bar.getHeight(), Bitmap.Config.ARGB_8888);
			// The native graphics mode set on this test is what makes draw() produce real pixels.
			bar.draw(new Canvas(image));
			// Day uses a white bar and night the blue given here; each region must have more than
			// 10 pixels at 3:1 contrast against it.
			int colour = night ? Color.parseColor("#13619E") : Color.WHITE;
			int width = image.getWidth();
			assertTrue("title, night " + night, pixelsReadableOn(colour, image, 0, width / 2) > 10);
			assertTrue("menu button, night " + night, pixelsReadableOn(colour, image, width * 4 / 5, width) > 10);
		}
	}
}
