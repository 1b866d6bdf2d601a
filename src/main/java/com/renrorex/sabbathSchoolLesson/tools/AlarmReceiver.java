/*
 * Handles the reminder alarm broadcast and posts a notification only when the current clock time
 * equals the saved reminder hour and minute. onReceive reads both values from the default shared
 * preferences, falling back to defaults held as string resources, then hands off to
 * showReminderNotification, which builds and posts the notification.
 */
package com.renrorex.sabbathSchoolLesson.tools;

import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.preference.PreferenceManager;

import androidx.core.app.NotificationCompat;

import com.renrorex.sabbathSchoolLesson.MainActivity;
import com.renrorex.sabbathSchoolLesson.R;

import java.util.Calendar;

public class AlarmReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {

        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);

        // The defaults are string resources parsed as ints, so they must hold plain integers or
        // parseInt throws.
        int reminder_hour = prefs.getInt(context.getString(R.string.pref_reminder_hour), Integer.parseInt(context.getString(R.string.pref_reminder_default_hour)));
        int reminder_min = prefs.getInt(context.getString(R.string.pref_reminder_min), Integer.parseInt(context.getString(R.string.pref_reminder_default_min)));

        final Calendar calendar = Calendar.getInstance();
        calendar.setTimeInMillis(System.currentTimeMillis());

        int hour_of_day = calendar.get(Calendar.HOUR_OF_DAY);
        int minute = calendar.get(Calendar.MINUTE);

        // Only an exact hour-and-minute match posts; a broadcast delivered in a later minute shows
        // nothing.
        if ((hour_of_day == reminder_hour) && (minute == reminder_min)) {
            showReminderNotification(context);
        }
    }

    private void showReminderNotification(Context context) {

        Bitmap bm = BitmapFactory.decodeResource(context.getResources(), R.drawable.ic_launcher);

        NotificationCompat.BigTextStyle bigTextStyle = new NotificationCompat.BigTextStyle();
        bigTextStyle.bigText(context.getString(R.string.reminder_message));
        bigTextStyle.setBigContentTitle(context.getString(R.string.reminder_title));

        /* High priority so that the reminder pops up */
        int priority = NotificationCompat.PRIORITY_HIGH;

        PendingIntent contentIntent;
        NotificationCompat.Builder builder;

        Intent launchIntent = new Intent(context, MainActivity.class);
        // Tapping the notification opens MainActivity; request code 0 with no flags.
        contentIntent = PendingIntent.getActivity(context, 0, launchIntent, 0);

        // Auto-cancel removes the notification once tapped; DEFAULT_ALL adds the default sound,
        // vibration and lights.
        builder= new NotificationCompat.Builder(context)
                .setSmallIcon(R.drawable.ic_launcher)
                .setContentTitle(context.getString(R.string.reminder_title))
                .setContentText(context.getString(R.string.reminder_message))
                .setLargeIcon(bm)
                .setWhen(System.currentTimeMillis())
                .setContentIntent(contentIntent)
                .setAutoCancel(true)
                .setStyle(bigTextStyle)
                .setDefaults(NotificationCompat.DEFAULT_ALL)
                .setPriority(priority);

        /* Offload to final notification */
        NotificationManager nm = (NotificationManager)context.getSystemService(Context.NOTIFICATION_SERVICE);
        // A fixed ID means a new reminder replaces an earlier one still shown instead of adding a
        // second.
        nm.notify(646, builder.build());
    }
}
