/*
 * An Application subclass whose onCreate only calls the superclass, adding no setup of its own.
 */
package com.renrorex.sabbathSchoolLesson.tools;

import android.annotation.TargetApi;
import android.app.Application;
import android.os.Build;

@TargetApi(Build.VERSION_CODES.GINGERBREAD)
public class AlarmManager extends Application {
    @Override
    public void onCreate() {
        super.onCreate();
    }
}
