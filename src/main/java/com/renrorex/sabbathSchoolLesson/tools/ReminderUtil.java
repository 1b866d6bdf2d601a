package com.renrorex.sabbathSchoolLesson.tools;

import android.app.PendingIntent;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.util.Log;

import androidx.legacy.content.WakefulBroadcastReceiver;

import java.util.Calendar;

/**
 * Schedules and cancels the daily reminder and toggles the boot receiver that restores it after a
 * reboot.
 */
public class ReminderUtil extends WakefulBroadcastReceiver {

    /**
     * Set by setReminder; cancelReminder makes the same PendingIntent again, so any instance can
     * cancel the alarm.
     */
    private PendingIntent alarmIntent;
    private android.app.AlarmManager alarmManager;

    @Override
    public void onReceive(Context context, Intent intent) {

        /* Use receiver from support library */
        WakefulBroadcastReceiver.startWakefulService(context, new Intent(context, AlarmReceiver.class));

    }

    public void setReminder(Context context, int hours, int minutes) {
        /* Set the alarm here */
        alarmManager = (android.app.AlarmManager) context.getSystemService(Context.ALARM_SERVICE);

        Intent _intent = new Intent(context, AlarmReceiver.class);
        // The target, request code 0 and empty flags are the same on every call, so this
        // PendingIntent matches the earlier one. setRepeating then replaces that alarm rather than
        // adding a second.
        alarmIntent = PendingIntent.getBroadcast(context, 0, _intent, 0);

        /* Get a calendar instance */
        final Calendar calendar = Calendar.getInstance();

        calendar.setTimeInMillis(System.currentTimeMillis());

        /* Set it to the preferred time */
        calendar.set(Calendar.HOUR_OF_DAY, hours);
        // Seconds and milliseconds are kept from now. If the time has already passed today, the
        // first trigger lies in the past. The interval is a day.
        calendar.set(Calendar.MINUTE, minutes);

        /* Create a repeating alarm */
        alarmManager.setRepeating(android.app.AlarmManager.RTC_WAKEUP, calendar.getTimeInMillis(), android.app.AlarmManager.INTERVAL_DAY, alarmIntent);

        /* Enable {@code SampleBootReceiver} to automatically restart the alarm when
         * the device is rebooted.
         */
        ComponentName receiver = new ComponentName(context, SampleBootReceiver.class);
        PackageManager pm = context.getPackageManager();

        // The enabled state persists across reboots until cancelReminder disables it.
        pm.setComponentEnabledSetting(receiver,
            PackageManager.COMPONENT_ENABLED_STATE_ENABLED,
            PackageManager.DONT_KILL_APP);

        Log.d("SSL","Alarm Updated");
    }

    public void cancelReminder(Context context) {
        alarmManager = (android.app.AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
        alarmManager.cancel(PendingIntent.getBroadcast(context, 0, new Intent(context, AlarmReceiver.class), 0));

        /* Disable {@code SampleBootReceiver} so that it doesn't automatically restart the
         * alarm when the device is rebooted.
         */
        ComponentName receiver = new ComponentName(context, SampleBootReceiver.class);
        PackageManager pm = context.getPackageManager();

        pm.setComponentEnabledSetting(receiver,
            PackageManager.COMPONENT_ENABLED_STATE_DISABLED,
            PackageManager.DONT_KILL_APP);

        Log.d("SSL","Alarm Cancelled");
    }
}
