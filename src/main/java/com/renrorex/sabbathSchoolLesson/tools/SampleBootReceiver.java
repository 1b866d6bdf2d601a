package com.renrorex.sabbathSchoolLesson.tools;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import com.renrorex.sabbathSchoolLesson.R;

/*
 * When the phone is rebooted, this receiver will be called.
 * This will re-register the daily reminder, reading the persisted values
 * for the hour and minute from the default shared preferences.
 */
public class SampleBootReceiver extends BroadcastReceiver {

    /**
     * Each receiver instance creates its own ReminderUtil, so alarm fields are not shared with
     * other instances.
     */
    ReminderUtil reminderUtil = new ReminderUtil();

    @Override
    public void onReceive(Context context, Intent intent) {

        // Uses the same keys and resource defaults as AlarmReceiver, so the rescheduled time
        // passes its hour-and-minute check.
        if (intent.getAction().equals(Intent.ACTION_BOOT_COMPLETED)) {

            SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
            int hour_of_day = prefs.getInt(context.getString(R.string.pref_reminder_hour), Integer.parseInt(context.getString(R.string.pref_reminder_default_hour)));
            int minute = prefs.getInt(context.getString(R.string.pref_reminder_min), Integer.parseInt(context.getString(R.string.pref_reminder_default_min)));

            reminderUtil.setReminder(context, hour_of_day, minute);
        }
    }
}
