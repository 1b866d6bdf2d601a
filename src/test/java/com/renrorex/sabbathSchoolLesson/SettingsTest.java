/*
 * Drives the app's settings screen under Robolectric, against the lesson server that
 * WithLessonServer starts for the class. Each test opens MainActivity and reaches UserSettings
 * through the settings menu item with openSettings. It then changes preferences with click and
 * reads back summaries, toasts, started intents, alarms and files. The first test restarts
 * MainActivity to check that the choices reach the reloaded lesson pages. The last test opens the
 * settings twice to check that the reminder choice outlives the first screen.
 */
package com.renrorex.sabbathSchoolLesson;

import android.app.AlarmManager;
import android.app.AlertDialog;
import android.app.TimePickerDialog;
import android.content.ComponentName;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.drawable.ColorDrawable;
import android.graphics.Color;
import android.preference.CheckBoxPreference;
import android.preference.DialogPreference;
import android.preference.ListPreference;
import android.preference.Preference;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.SeekBar;

import com.renrorex.sabbathSchoolLesson.tools.AlarmReceiver;
import com.renrorex.sabbathSchoolLesson.tools.SampleBootReceiver;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.nio.file.Files;
import java.util.Calendar;

import static com.renrorex.sabbathSchoolLesson.MainActivityTest.openMainActivity;
import static com.renrorex.sabbathSchoolLesson.MainActivityTest.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The settings, and the daily reminder's switch. */
@RunWith(RobolectricTestRunner.class)
public class SettingsTest extends WithLessonServer {
	/**
	 * Clicks the settings menu item and builds UserSettings from the next intent MainActivity
	 * started, then runs it through setup, so the click must start an activity for this to work.
	 */
	static ActivityController<UserSettings> openSettings(MainActivity main) {
		shadowOf(main).clickMenuItem(R.id.menu_settings);
		return Robolectric.buildActivity(UserSettings.class, shadowOf(main).getNextStartedActivity()).setup();
	}

	/**
	 * Passes the preference screen, as performClick requires, then calls MainActivityTest.idle, so
	 * each test's checks come after that step.
	 */
	static void click(UserSettings settings, String key) {
		settings.findPreference(key).performClick(settings.getPreferenceScreen());
		MainActivityTest.idle();
	}

	/**
	 * Depth-first search in child order: the view itself wins if it is of the type, otherwise the
	 * first match found under its children. A view that neither matches nor is a ViewGroup gives
	 * null. Used to reach the SeekBar inside the font size dialog.
	 */
	static <T extends View> T find(View view, Class<T> type) {
		if (type.isInstance(view)) {
			return type.cast(view);
		}
		for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
			T found = find(((ViewGroup) view).getChildAt(i), type);
			if (found != null) {
				return found;
			}
		}
		return null;
	}

	@Test
	public void settingsChoicesReachTheLessonPages() throws Exception {
		int[] week = LessonTest.thisWeek();
		ActivityController<MainActivity> controller = openMainActivity();
		MainActivity main = controller.get();
		UserSettings settings = openSettings(main).get();
		// The font size starts at 16px. After the slider is set to 20 and the dialog is dismissed,
		// the summary reads 20px, and after the restart below the WebView's default font size is
		// 20 as well.
		assertEquals("Размер: 16px", settings.findPreference("pref_font_size").getSummary());
		assertEquals("1.0", settings.findPreference("pref_app_version").getSummary());

		click(settings, "pref_font_size");
		find(((DialogPreference) settings.findPreference("pref_font_size")).getDialog().getWindow().getDecorView(), SeekBar.class).setProgress(20);
		((DialogPreference) settings.findPreference("pref_font_size")).getDialog().dismiss();
		assertEquals("Размер: 20px", settings.findPreference("pref_font_size").getSummary());

		// Choosing the third translation stores its id 2 under pref_bible_version_id and opens an
		// alert titled with dialog_title.
		ListPreference bible = (ListPreference) settings.findPreference("pref_bible_version");
		bible.setValue("Цариградски 1871");
		assertEquals("Цариградски 1871", bible.getSummary());
		assertEquals(2, settings.prefs.getInt("pref_bible_version_id", 0));
		assertEquals(settings.getString(R.string.dialog_title), shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle());

		click(settings, "pref_day_night");
		assertEquals(settings.getString(R.string.night_mode_enabled), settings.findPreference("pref_day_night").getSummary());
		// Cleaning removes this week's stored Saturday page 1.html. The restart below must bring
		// it back, and its new text must name the chosen translation.
		click(settings, "pref_clean");
		assertTrue(ShadowToast.showedToast(settings.getString(R.string.cleaned)));
		File saturday = new File(LessonTest.lessonDir(main, week), "1.html");
		assertFalse(saturday.exists());
		settings.onBackPressed();
		assertEquals(settings.getString(R.string.user_settings_saved), ShadowToast.getTextOfLatestToast());

		// Pausing, stopping and restarting MainActivity makes it load the lessons again. Waiting
		// for its progress dialog to close keeps the file and page checks from running before that
		// load ends.
		controller.pause().stop().restart().resume();
		waitFor(() -> !main.progressDialog.isShowing());
		assertTrue(new String(Files.readAllBytes(saturday.toPath()), "UTF-8").contains("Цариградски 1871"));
		WebView page = PageTest.todaysPage(main);
		assertEquals(20, page.getSettings().getDefaultFontSize());
		// The user vars call ends with 'true' because night mode was switched on above. The action
		// bar colour is read from its background field through reflection.
		assertTrue(PageTest.userVarsOnLoad(main).endsWith("'true');"));
		ColorDrawable bar = ReflectionHelpers.getField(main.findViewById(androidx.appcompat.R.id.action_bar_container), "mBackground");
		assertEquals(Color.parseColor("#13619E"), bar.getColor());
	}

	@Test
	public void notesSwitchDeletesTheFilesAndContactsStartTheirIntents() {
		int[] week = LessonTest.thisWeek();
		MainActivity main = openMainActivity().get();
		UserSettings settings = openSettings(main).get();
		// Unchecking notes deletes this week's whole lesson directory.
		click(settings, "pref_comment_checkbox");
		assertFalse(((CheckBoxPreference) settings.findPreference("pref_comment_checkbox")).isChecked());
		assertEquals(settings.getString(R.string.comment_checkbox_disabled), settings.findPreference("pref_comment_checkbox").getSummary());
		assertFalse(LessonTest.lessonDir(main, week).exists());

		click(settings, "pref_feedback");
		// Feedback goes through a chooser whose wrapped EXTRA_INTENT carries a mailto address,
		// while the other contact preferences start their intents directly.
		Intent feedback = shadowOf(settings).getNextStartedActivity();
		assertEquals(Intent.ACTION_CHOOSER, feedback.getAction());
		assertEquals("mailto", feedback.<Intent>getParcelableExtra(Intent.EXTRA_INTENT).getData().getScheme());
		click(settings, "pref_mobile");
		assertEquals(Intent.ACTION_DIAL, shadowOf(settings).getNextStartedActivity().getAction());
		click(settings, "pref_website");
		assertEquals("http://website.example", shadowOf(settings).getNextStartedActivity().getDataString());
		click(settings, "pref_donate");
		assertEquals("www.paypal.com", shadowOf(settings).getNextStartedActivity().getData().getHost());
	}

	@Test
	public void reminderSwitchAndTimeSetTheDailyAlarmAndAnotherOpeningCancelsIt() {
		MainActivity main = openMainActivity().get();
		ActivityController<UserSettings> first = openSettings(main);
		UserSettings settings = first.get();
		ShadowAlarmManager alarms = shadowOf(settings.getSystemService(AlarmManager.class));
		Preference time = settings.findPreference("pref_daily_reminder_time");
		// The time preference stays disabled until the reminder is switched on.
		assertFalse(time.isEnabled());

		click(settings, "pref_reminder_state");
		assertEquals(settings.getString(R.string.daily_reminder_on), settings.findPreference("pref_reminder_state").getSummary());
		assertTrue(time.isEnabled());
		ShadowAlarmManager.ScheduledAlarm alarm = alarms.peekNextScheduledAlarm();
		assertEquals(AlarmManager.RTC_WAKEUP, alarm.getType());
		// 86400000 ms is 24 × 60 × 60 × 1000, so the alarm repeats once a day. Switching the
		// reminder on also enables SampleBootReceiver.
		assertEquals(86400000, alarm.getIntervalMs());
		assertEquals(AlarmReceiver.class.getName(), shadowOf(alarm.operation).getSavedIntent().getComponent().getClassName());
		ComponentName boot = new ComponentName(settings, SampleBootReceiver.class);
		assertEquals(PackageManager.COMPONENT_ENABLED_STATE_ENABLED, settings.getPackageManager().getComponentEnabledSetting(boot));

		click(settings, "pref_daily_reminder_time");
		TimePickerDialog picker = (TimePickerDialog) ShadowDialog.getLatestDialog();
		// Setting 9:05 and pressing the positive button updates both the summary, shown as 9:05
		// with no leading zero on the hour, and the alarm's next trigger, which is read back in
		// local time through Calendar.
		picker.updateTime(9, 5);
		picker.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		MainActivityTest.idle();
		assertEquals("9:05", time.getSummary());
		Calendar at = Calendar.getInstance();
		at.setTimeInMillis(alarms.peekNextScheduledAlarm().getTriggerAtMs());
		assertEquals(9, at.get(Calendar.HOUR_OF_DAY));
		assertEquals(5, at.get(Calendar.MINUTE));

		// The first screen is destroyed before a second one opens, so the reminder being on there
		// comes from stored state. One click then switches it off, cancels the alarm and disables
		// the boot receiver again.
		settings.onBackPressed();
		first.pause().stop().destroy();
		UserSettings later = openSettings(main).get();
		click(later, "pref_reminder_state");
		assertEquals(later.getString(R.string.daily_reminder_off), later.findPreference("pref_reminder_state").getSummary());
		assertNull(alarms.peekNextScheduledAlarm());
		assertEquals(PackageManager.COMPONENT_ENABLED_STATE_DISABLED, settings.getPackageManager().getComponentEnabledSetting(boot));
	}
}
