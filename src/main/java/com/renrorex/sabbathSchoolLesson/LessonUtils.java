/*
 * Static helpers for the lesson app: date arithmetic and formatting, working out the current
 * lesson week of the quarter, a hashed device identifier, the data directory, MD5 hex hashing,
 * stream reading and recursive deletion. The methods share no state; each builds its own Calendar
 * and SimpleDateFormat per call. getDeviceId hashes through md5, and addDaysToDayMonth formats
 * through formatDayMonth.
 */
package com.renrorex.sabbathSchoolLesson;

import android.annotation.SuppressLint;
import android.content.ContentResolver;
import android.content.Context;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.os.Environment;
import android.provider.Settings;

import java.io.BufferedReader;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.Locale;

public class LessonUtils {

    /**
     * Deletes children before the directory itself, since File.delete only removes empty
     * directories; the returned flag reflects only the top-level delete.
     */
    public static boolean deleteRecursively(final File file) {
        if (file.isDirectory()) {
            String[] children = file.list();
            for (int i = 0; i < children.length; i++) {
                deleteRecursively(new File(file, children[i]));
            }
        }
        return file.delete();
    }

    /**
     * Adds i days to a day.month pair of the given year and returns it as "dd.MM": in 2024, 28.2
     * plus 1 gives "29.02".
     */
    public static String addDaysToDayMonth(int day, int month, int year, int i) {
        Calendar cal = new GregorianCalendar();
        SimpleDateFormat sdf = new SimpleDateFormat("d.M.yyyy", Locale.getDefault());
        Date dateObj = null;
        try {
            dateObj = sdf.parse(day+"."+month+"."+year);
        } catch (ParseException error) {
        }

        cal.setTime(dateObj);
        // Calendar.add rolls across month and year ends, so 31.12 plus 1 in 2023 gives "01.01".
        cal.add(Calendar.DATE, i);

        return LessonUtils.formatDayMonth(cal.getTime());
    }

    /**
     * Parses a M/d/yyyy string and shifts it by i days: "4/13/2024" with 1 gives April 14, 2024 at
     * local midnight; a negative i moves backwards.
     */
    public static Date addDaysToDate(String date, int i) {
        Calendar cal = new GregorianCalendar();
        SimpleDateFormat sdf = new SimpleDateFormat("M/d/yyyy", Locale.getDefault());
        Date dateObj = null;
        try {
            dateObj = sdf.parse(date);
        } catch (ParseException error) {
        }

        cal.setTime(dateObj);
        cal.add(Calendar.DATE, i);

        return cal.getTime();
    }

    /**
     * Joins ANDROID_ID, the Wi-Fi MAC address and Build.SERIAL with dashes and returns their MD5
     * hex; any value not reached before an exception keeps its "N/A".
     */
    @SuppressLint("HardwareIds")
    public static String getDeviceId(Context context, ContentResolver contentResolver) {
        String androidID = "N/A";
        String serialNumber = "N/A";
        String macId = "N/A";

        try {
            WifiManager wifiManager = (WifiManager) context.getApplicationContext().getSystemService(Context.WIFI_SERVICE);
            androidID = Settings.Secure.getString(contentResolver, Settings.Secure.ANDROID_ID);

            WifiInfo info = wifiManager.getConnectionInfo();
            macId = info.getMacAddress();
            serialNumber = Build.SERIAL;
        } catch (Exception e) {
        }

        return LessonUtils.md5(androidID + "-" + macId + "-" + serialNumber);
    }

    /**
     * Pads one-digit values: 7 gives "07", 12 gives "12".
     */
    public static String padTwoDigits(int number) {
        return (number < 10 ? "0" + number : String.valueOf(number));
    }

    public static String formatDayMonth(Date date) {
        SimpleDateFormat sdf = new SimpleDateFormat("dd.MM", Locale.getDefault());
        return sdf.format(date);
    }

    /**
     * Uses the app's private data directory from its package info, and falls back to a
     * package-named folder on external storage only if that lookup throws. Directory creation
     * failures are ignored, so the returned path may not exist.
     */
    static String getDataDirectory(Context context) {
        String path = "";
        try {
            path = context.getPackageManager().getPackageInfo(context.getPackageName(), 0).applicationInfo.dataDir;
        } catch (Exception e) {
            if (LessonUtils.isExternalStorageMounted() || !LessonUtils.isExternalStorageReadOnly()) {
                path = Environment.getExternalStorageDirectory().getAbsolutePath() + File.separator + "com.renrorex.sabbathSchoolLesson";
            }
        }

        try {
            File dir = new File(path);
            if (! dir.exists()){
                dir.mkdirs();
            }
        } catch (Exception e) {
        }

        return path;
    }

    /**
     * Returns "year-2000,quarter,week,beginDay,beginMonth,endDay,endMonth" for the Saturday ending
     * the current lesson week. Wednesday April 10, 2024 gives "24,2,2,6,4,12,4": target Saturday
     * April 13, quarter 2, week 2, range from Saturday April 6 to Friday April 12.
     */
    public static String getQuarterWeekInfo() {
        Date dateObj = null;
        Calendar cal = new GregorianCalendar();
        Calendar calendar = new GregorianCalendar();
        int cur_day_of_month = cal.get(Calendar.DAY_OF_MONTH);
        int cur_month = cal.get(Calendar.MONTH)+1;
        int cur_year = cal.get(Calendar.YEAR);
        int day_of_week = cal.get(Calendar.DAY_OF_WEEK)-1;
        int hour_of_day = cal.get(Calendar.HOUR_OF_DAY);
        // DAY_OF_WEEK minus 1 makes Saturday 6, so this is the coming Saturday's day of month:
        // Wednesday April 10 gives 6-3+10=13. It may exceed the month; the lenient parse rolls
        // April 33 into May 3.
        day_of_week = (6-day_of_week)+cur_day_of_month;
        // On Saturday from 14:00 on, move on to the next week
        if (day_of_week == cur_day_of_month && hour_of_day >= 14) {
            day_of_week += 7;
        }

        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-M-d HH:mm", Locale.getDefault());
        try {
            dateObj = sdf.parse(cur_year + "-" + cur_month + "-" + day_of_week+" 00:00");
        } catch (ParseException error) {
        }

        calendar.setTime(dateObj);
        long current = dateObj.getTime();

        int calendar_year = (calendar.get(Calendar.YEAR) - 2000);
        // Months 1-3 give quarter 1, 4-6 quarter 2 and so on: April gives ceil(4/3.0)=2.
        int calendar_quarter = (int)Math.ceil(((calendar.get(Calendar.MONTH)+1)/3.0));
        int calendar_week = 0;
        int calendar_week_begin_day = 0;
        int calendar_week_begin_month = 0;
        int calendar_week_end_day = 0;
        int calendar_week_end_month = 0;

        try {
            // The quarter's first month is (quarter-1)*3+1, so quarter 2 starts on April 1.
            dateObj = sdf.parse(calendar.get(Calendar.YEAR)+"-"+((calendar_quarter-1)*3+1)+"-1 00:00");
        } catch (ParseException error) {
        }

        long quarterStart = dateObj.getTime();

        // Whole weeks since the quarter start, counted from 1. Saturday April 13 is 12 days after
        // April 1, so it is week 2. Days are rounded, so a daylight-saving hour loses no week.
        calendar_week = (int)((Math.round((current-quarterStart)/1000/3600/24.0)/7)+1);

        // Steps back to the previous Saturday, then forward six days to the Friday before the
        // target Saturday.
        calendar.add(Calendar.DATE, -7);
        calendar_week_begin_day = calendar.get(Calendar.DAY_OF_MONTH);
        calendar_week_begin_month = calendar.get(Calendar.MONTH)+1;

        calendar.add(Calendar.DATE, 6);
        calendar_week_end_day = calendar.get(Calendar.DAY_OF_MONTH);
        calendar_week_end_month = calendar.get(Calendar.MONTH)+1;

        return calendar_year
                + "," + calendar_quarter
                + "," + calendar_week
                + "," + calendar_week_begin_day
                + "," + calendar_week_begin_month
                + "," + calendar_week_end_day
                + "," + calendar_week_end_month
                ;
    }

    /**
     * Keeps Calendar numbering for Sunday (1) to Friday (6) but maps Saturday (7) to 0.
     */
    public static int getDayOfWeek() {
        Calendar cal = new GregorianCalendar();
        int day_of_week = cal.get(Calendar.DAY_OF_WEEK);

        return day_of_week == 7 ? 0 : day_of_week;
    }

    private static boolean isExternalStorageMounted() {
        return Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState());
    }

    private static boolean isExternalStorageReadOnly() {
        return Environment.MEDIA_MOUNTED_READ_ONLY.equals(Environment.getExternalStorageState());
    }

    /**
     * Both bounds are inclusive, compared by millisecond time.
     */
    public static boolean isDateInRange(Date now_date, Date prev_date, Date next_date) {

        if (now_date.getTime() >= prev_date.getTime()) {
            return now_date.getTime() <= next_date.getTime();
        }

        return false;
    }

    /**
     * Hashes the bytes in the platform default charset and writes each digest byte as two
     * lowercase hex digits, 32 characters in all; masking with 0xFF turns byte -1 into "ff".
     * Returns an empty string if MD5 is unavailable.
     */
    public static String md5(String src) {
        String result = "";

        try {
            MessageDigest md = MessageDigest.getInstance("MD5");
            md.update(src.getBytes());
            byte[] hash = md.digest();

            StringBuilder hexString = new StringBuilder();
            for (int i = 0; i < hash.length; i++) {
                hexString.append(String.format(Locale.US, "%02x", 0xFF & hash[i]));
            }
            result = hexString.toString();

        } catch (NoSuchAlgorithmException e) {
        }

        return result;
    }

    /**
     * readLine drops line terminators, so "a\nb" yields "ab". An IOException ends reading and
     * returns what was read so far; closing the reader also closes the given stream.
     */
    static String readStream(InputStream inputStream) {
        StringBuilder sb = new StringBuilder();
        BufferedReader reader = null;

        try {
            reader = new BufferedReader(new InputStreamReader(inputStream));
            String line;
            while ((line = reader.readLine()) != null) {
                sb.append(line);
            }
        } catch (IOException e) {
        } finally {
            if (reader != null) {
                try {
                    reader.close();
                } catch (IOException e) {
                }
            }
        }

        return sb.toString();
    }
}
