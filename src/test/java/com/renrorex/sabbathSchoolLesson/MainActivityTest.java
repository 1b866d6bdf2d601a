package com.renrorex.sabbathSchoolLesson;

import android.Manifest;
import android.content.pm.PackageManager;
import android.os.Environment;
import android.os.Looper;
import android.webkit.WebView;

import androidx.fragment.app.Fragment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowEnvironment;

import java.util.function.BooleanSupplier;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

	/** Opens the app as a user does: storage mounted, the permission granted at its prompt. */
	static MainActivity openMainActivity() {
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
		shadowOf(activity.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
		activity.onRequestPermissionsResult(1, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE},
				new int[]{PackageManager.PERMISSION_GRANTED});
		waitFor(() -> activity.pager.getAdapter() != null);
		return activity;
	}

	/** Runs the main looper until the background work is done. */
	static void waitFor(BooleanSupplier done) {
		long deadline = System.currentTimeMillis() + 30000;
		while (!done.getAsBoolean()) {
			assertTrue("timed out", System.currentTimeMillis() < deadline);
			shadowOf(Looper.getMainLooper()).idle();
			try {
				Thread.sleep(20);
			} catch (InterruptedException e) {
				throw new RuntimeException(e);
			}
		}
		shadowOf(Looper.getMainLooper()).idle();
	}

	static Fragment pageFragment(MainActivity activity, int page) {
		for (Fragment fragment : activity.getSupportFragmentManager().getFragments()) {
			if (fragment.getArguments().getInt("section_number") == page + 1) {
				return fragment;
			}
		}
		throw new AssertionError("page " + page + " is not made");
	}

	@Test
	public void opensOnEightDayPagesWithPlaceholdersWhenNoServerAnswers() {
		MainActivity activity = openMainActivity();
		assertEquals(8, activity.pagerAdapter.getCount());
		assertTrue(activity.pagerAdapter.getPageTitle(0).toString().startsWith("СЪБОТА "));
		assertEquals("РАЗКАЗ", activity.pagerAdapter.getPageTitle(7));
		WebView page = (WebView) pageFragment(activity, activity.pager.getCurrentItem()).getView();
		assertTrue(shadowOf(page).getLastLoadDataWithBaseURL().data.contains(activity.getString(R.string.text_empty_html)));
	}
}
