/*
 * Opens the menu's video, story and about screens through openFromMenu. It clicks the item on a
 * MainActivity opened in @Before, checks the started intent's class and builds that activity. The
 * font size 21 stored before opening is read back from the WebView settings of the video and story
 * pages. The video test reopens its screen with the network removed and compares the HTML; the
 * donate test only checks the view intent.
 */
package com.renrorex.sabbathSchoolLesson;

import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.preference.PreferenceManager;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import static com.renrorex.sabbathSchoolLesson.MainActivityTest.openMainActivity;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The video, story, about and donate screens from the menu. */
@RunWith(RobolectricTestRunner.class)
public class ScreensTest {
	MainActivity main;

	@Before
	public void openWithFontSize() {
		// Set before MainActivity opens, so each screen built from it starts with this size.
		PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).edit().putInt("pref_font_size", 21).commit();
		main = openMainActivity().get();
	}

	/** The activity that the menu item starts, opened. */
	<T extends android.app.Activity> T openFromMenu(int item, Class<T> screen) {
		shadowOf(main).clickMenuItem(item);
		Intent intent = shadowOf(main).getNextStartedActivity();
		// The started intent must name the expected activity before that activity is built.
		assertEquals(screen.getName(), intent.getComponent().getClassName());
		return Robolectric.buildActivity(screen, intent).setup().get();
	}

	@Test
	public void videoPageListsTheLinksWithPreviewsOnlyWithANetworkAndOpensThemOutside() {
		VideoActivity video = openFromMenu(R.id.menu_video_lesson, VideoActivity.class);
		WebView page = video.findViewById(R.id.videoWeb);
		String html = shadowOf(page).getLastLoadDataWithBaseURL().data;
		for (int link : new int[]{R.string.Video_HopeTV_Url, R.string.Video_VVV_Url, R.string.Video_HopeTV_Introduction_Url,
				R.string.Video_VVV_Audio_Url, R.string.Video_HopeTV_Picture}) {
			// Each link string must appear in the generated HTML.
			assertTrue(html.contains(video.getString(link)));
		}
		// The connection note is in the page even when a network is present.
		assertTrue(html.contains("Необходима ви е интернет връзка."));
		assertEquals(21, page.getSettings().getDefaultFontSize());
		WebViewClient client = shadowOf(page).getWebViewClient();
		// Video links are handed to another app as view intents, while about:blank stays in the
		// WebView.
		assertTrue(client.shouldOverrideUrlLoading(page, video.getString(R.string.Video_VVV_Url)));
		Intent opened = shadowOf(video).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, opened.getAction());
		assertEquals(video.getString(R.string.Video_VVV_Url), opened.getDataString());
		assertFalse(client.shouldOverrideUrlLoading(page, "about:blank"));

		// The network is removed on main's connectivity service before the second video screen is
		// opened.
		shadowOf((ConnectivityManager) main.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
		VideoActivity offline = openFromMenu(R.id.menu_video_lesson, VideoActivity.class);
		html = shadowOf((WebView) offline.findViewById(R.id.videoWeb)).getLastLoadDataWithBaseURL().data;
		assertTrue(html.contains(video.getString(R.string.Video_HopeTV_Url)));
		// Offline, the links stay but no iframe preview is written.
		assertFalse(html.contains("<iframe"));
	}

	@Test
	public void storyPageLoadsTheStoryUrlInTheSetFontSize() {
		StoryActivity story = openFromMenu(R.id.menu_story, StoryActivity.class);
		WebView page = story.findViewById(R.id.storyView);
		assertEquals(story.getString(R.string.StoryURL), shadowOf(page).getLastLoadedUrl());
		assertEquals(21, page.getSettings().getDefaultFontSize());
	}

	@Test
	public void aboutPageShowsItsText() {
		AboutActivity about = openFromMenu(R.id.menu_info, AboutActivity.class);
		WebView page = about.findViewById(R.id.manual);
		assertTrue(shadowOf(page).getLastLoadDataWithBaseURL().data.contains("<h2 align='center'>За приложението</h2>"));
	}

	@Test
	public void donateOpensTheDonationPageOutside() {
		shadowOf(main).clickMenuItem(R.id.menu_donate);
		Intent donate = shadowOf(main).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, donate.getAction());
		// Only the path of the donation URL is checked.
		assertEquals("/cgi-bin/webscr", donate.getData().getPath());
	}
}
