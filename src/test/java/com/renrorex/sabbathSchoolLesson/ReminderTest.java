/*
 * Sets the reminder time with remindAt and calls AlarmReceiver and SampleBootReceiver directly. It
 * then checks the notification with id 646 and the alarm scheduled after a boot.
 */
package com.renrorex.sabbathSchoolLesson;

import android.app.AlarmManager;
import android.app.Application;
import android.app.NotificationManager;
import android.content.Intent;
import android.preference.PreferenceManager;

import com.renrorex.sabbathSchoolLesson.tools.AlarmReceiver;
import com.renrorex.sabbathSchoolLesson.tools.SampleBootReceiver;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Calendar;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

/** The daily reminder fires in its minute and comes back after a reboot. */
@RunWith(RobolectricTestRunner.class)
public class ReminderTest {
	final Application app = RuntimeEnvironment.getApplication();

	void remindAt(int hour, int minute) {
		PreferenceManager.getDefaultSharedPreferences(app).edit().putInt("pref_reminder_hour", hour).putInt("pref_reminder_min", minute).commit();
	}

	@Test
	public void reminderNotifiesOnlyInItsMinuteAndABootSetsItAgain() {
		NotificationManager notifications = app.getSystemService(NotificationManager.class);
		Calendar now;
		do {
			now = Calendar.getInstance();
			// Thirty minutes off within the same hour, for example 10:45 gives 10:15, so the
			// receiver must not notify.
			remindAt(now.get(Calendar.HOUR_OF_DAY), (now.get(Calendar.MINUTE) + 30) % 60);
			new AlarmReceiver().onReceive(app, new Intent());
			assertNull(shadowOf(notifications).getNotification(646));
			remindAt(now.get(Calendar.HOUR_OF_DAY), now.get(Calendar.MINUTE));
			new AlarmReceiver().onReceive(app, new Intent());
		} while (Calendar.getInstance().get(Calendar.MINUTE) != now.get(Calendar.MINUTE));
		assertEquals(app.getString(R.string.reminder_title),
				shadowOf(shadowOf(notifications).getNotification(646)).getContentTitle());

		remindAt(6, 45);
		new SampleBootReceiver().onReceive(app, new Intent(Intent.ACTION_BOOT_COMPLETED));
		Calendar at = Calendar.getInstance();
		// The next alarm scheduled after the boot must fall at 6:45.
		at.setTimeInMillis(shadowOf(app.getSystemService(AlarmManager.class)).peekNextScheduledAlarm().getTriggerAtMs());
		assertEquals(6, at.get(Calendar.HOUR_OF_DAY));
		assertEquals(45, at.get(Calendar.MINUTE));
	}
}
