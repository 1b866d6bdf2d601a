/*
 * Checks what MainActivity does when a lesson page calls into it: the note bridge registered as
 * "Android", the WebChromeClient's alert handling for verses, and the WebViewClient's choice of
 * which links leave the app. Each test opens MainActivity and works on today's page, whose clients
 * and JavaScript interface are reached through its shadow and called directly. userVarsOnLoad
 * fires onPageFinished by hand and reads back the JavaScript sent to the page.
 */
package com.renrorex.sabbathSchoolLesson;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.graphics.Color;
import android.preference.PreferenceManager;
import android.view.ContextThemeWrapper;
import android.webkit.JsResult;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import static com.renrorex.sabbathSchoolLesson.MainActivityTest.idle;
import static com.renrorex.sabbathSchoolLesson.MainActivityTest.openMainActivity;
import static com.renrorex.sabbathSchoolLesson.MainActivityTest.pageFragment;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** What a lesson page calls on the app: notes, the verse popup, links. */
@RunWith(RobolectricTestRunner.class)
public class PageTest extends WithLessonServer {
	static WebView todaysPage(MainActivity activity) {
		return (WebView) pageFragment(activity, activity.pager.getCurrentItem()).getView();
	}

	/** What setUserVars gets when today's page finishes loading. */
	static String userVarsOnLoad(MainActivity activity) {
		WebView page = todaysPage(activity);
		// Calls onPageFinished directly; the URL passed does not need to be the one loaded.
		shadowOf(page).getWebViewClient().onPageFinished(page, "file:///page.html");
		return shadowOf(page).getLastEvaluatedJavascript();
	}

	@Test
	public void notesWrittenFromThePageComeBackForThatLessonOnly() {
		int[] week = LessonTest.thisWeek();
		ActivityController<MainActivity> controller = openMainActivity();
		MainActivity activity = controller.get();
		MainActivity.JsBridge bridge = (MainActivity.JsBridge) shadowOf(todaysPage(activity)).getJavascriptInterface("Android");
		// Note ids here are yy-quarter-lesson-1-1, for example 24-1-9-1-1.
		String num = week[0] + "-" + week[1] + "-" + week[2] + "-1-1";
		bridge.writeComment("" + week[0], "" + week[1], "" + week[2], num, "първа\nбележка");
		// The share chooser pauses the page's screen and resumes it; notes still save after.
		controller.pause().resume();
		// It uses the same id as before, so this replaces the first note.
		bridge.writeComment("" + week[0], "" + week[1], "" + week[2], num, "втора\r\nбележка");
		bridge.showToast("Бележка", "запазена");
		// The title and text are joined with " : ".
		assertEquals("Бележка : запазена", ShadowToast.getTextOfLatestToast());

		shadowOf(activity).clickMenuItem(R.id.menu_current_lesson);
		idle();
		// Only the second note comes back, with its line breaks removed: "втора\r\nбележка"
		// becomes "вторабележка".
		assertEquals("setUserVars('" + num + ":вторабележка^', 'false');", userVarsOnLoad(activity));

		// Another lesson picked: its pages get no notes of this one.
		shadowOf(activity).clickMenuItem(R.id.menu_select_lesson);
		Intent picked = new Intent().putExtra("year", "" + (2000 + week[0])).putExtra("quarter", "" + week[1])
				.putExtra("lesson", "" + (week[2] == 1 ? 2 : week[2] - 1)).putExtra("lessonDates", "");
		MainActivityTest.returnToMain(controller, shadowOf(activity).getNextStartedActivity(), Activity.RESULT_OK, picked);
		// No notes belong to the picked lesson.
		assertEquals("setUserVars('', 'false');", userVarsOnLoad(activity));
	}

	@Test
	public void verseAlertOpensTheNightVerseDialogWhoseButtonsConfirmIt() {
		PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).edit()
				.putBoolean("pref_day_night", true).commit();
		MainActivity activity = openMainActivity().get();
		WebView page = todaysPage(activity);
		boolean[] confirmed = new boolean[2];

		// A true return means the alert is handled by the app's own dialog.
		assertTrue(shadowOf(page).getWebChromeClient().onJsAlert(page, "file:///page.html", "<b>Псалм 12:3</b> (стих)",
				new JsResult(result -> confirmed[0] = true)));
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		// The tags are stripped from the message.
		assertEquals("Псалм 12:3 (стих)", shadowOf(dialog).getMessage().toString());
		// Night mode gives the dark dialog theme and light grey message text.
		assertEquals(R.style.MyDialogDarkTheme, ((ContextThemeWrapper) dialog.getContext()).getThemeResId());
		assertEquals(Color.parseColor("#E0E0E0"), ((TextView) dialog.findViewById(android.R.id.message)).getCurrentTextColor());
		// The neutral button both confirms the JsResult and starts a share chooser.
		dialog.getButton(AlertDialog.BUTTON_NEUTRAL).performClick();
		idle();
		assertTrue(confirmed[0]);
		Intent chooser = shadowOf(activity).getNextStartedActivity();
		assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
		String shared = chooser.<Intent>getParcelableExtra(Intent.EXTRA_INTENT).getStringExtra(Intent.EXTRA_TEXT);
		// The shared text is the verse, a blank line, then the app name.
		assertTrue(shared.startsWith("Псалм 12:3 (стих)\n\n" + activity.getString(R.string.app_name)));

		shadowOf(page).getWebChromeClient().onJsAlert(page, "file:///page.html", "Псалм 1:1", new JsResult(result -> confirmed[1] = true));
		// The positive button confirms the result and closes the dialog.
		ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		idle();
		assertTrue(confirmed[1]);
		assertFalse(ShadowAlertDialog.getLatestAlertDialog().isShowing());
	}

	@Test
	public void donateAndOutsideLinksOpenOutsideTheAppAndOthersStay() {
		MainActivity activity = openMainActivity().get();
		WebView page = todaysPage(activity);
		WebViewClient client = shadowOf(page).getWebViewClient();

		// The donate link opens a view intent for the donation site, not for its own URL.
		assertTrue(client.shouldOverrideUrlLoading(page, "http://donate.do/"));
		Intent donate = shadowOf(activity).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, donate.getAction());
		assertEquals("www.paypal.com", donate.getData().getHost());
		// Each of these schemes is opened outside the app with its URL unchanged.
		// getNextStartedActivity takes each intent off the queue, so the null check below sees
		// only what the file link started.
		for (String url : new String[]{"https://example.org/a", "market://details?id=x", "vnd:youtube:abc", "tel:+35900", "mailto:a@b.example"}) {
			assertTrue(url, client.shouldOverrideUrlLoading(page, url));
			Intent view = shadowOf(activity).getNextStartedActivity();
			assertEquals(Intent.ACTION_VIEW, view.getAction());
			assertEquals(url, view.getDataString());
		}
		// Local files stay in the WebView.
		assertFalse(client.shouldOverrideUrlLoading(page, "file:///data/2.html"));
		assertNull(shadowOf(activity).getNextStartedActivity());
	}
}
