/*
 * Shows one week of a study lesson as eight swipeable pages, each a WebView over an HTML file kept
 * under basePath/year/quarter/lesson. onStart reads preferences and asks for storage permission,
 * then refreshLesson picks either the saved week (if today falls inside its stored dates) or the
 * week info from LessonUtils.getQuarterWeekInfo, as a comma string in lessonDates. applyLesson
 * parses and saves that string, makes the folders, and calls buildLessonUrls and
 * ensureFilesDownloaded; the last either starts DownloadLessonTask or calls loadLessonContent
 * directly. loadLessonContent reads the week's notes into the static commentsText, which each
 * SectionFragment hands to its page script, while JsBridge writes notes back through the same
 * static database.
 */
package com.renrorex.sabbathSchoolLesson;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.preference.PreferenceManager;
import android.text.Html;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.webkit.JavascriptInterface;
import android.webkit.JsResult;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.app.ActivityCompat;
import androidx.core.app.ShareCompat;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentStatePagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.renrorex.sabbathSchoolLesson.tools.NotesDatabase;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.Locale;
import java.util.Map;
import java.util.Objects;

public class MainActivity extends AppCompatActivity {
	/**
	 * Saved week and its date range as last read from preferences; zero in any of them means the
	 * week is unknown, and refreshLesson then fetches the current week instead.
	 */
	int savedYear;
	int savedQuarter;
	int savedLesson;
	int startDay;
	int startMonth;
	int endDay;
	int endMonth;
	/**
	 * Zero takes the first-run branches in onStart and onRequestPermissionsResult, which store the
	 * default Bible id and title.
	 */
	int isStarted;
	int bibleVersionId;
	boolean commentsEnabled;
	/**
	 * Seven comma-separated numbers: year minus 2000, quarter, lesson, start day, start month, end
	 * day, end month. Empty makes applyLesson show the server error dialog.
	 */
	String lessonDates = "";
	/**
	 * Page to restore, and the Unix time in seconds until which it is restored; savePageState sets
	 * that time 90 minutes ahead.
	 */
	int savedPage = 1;
	int savedPageTime = 0;
	int year = 0;
	int quarter = 0;
	int lesson = 0;
	int appVersionCode = 1;
	ViewPager pager;
	LessonPagerAdapter pagerAdapter;
	int currentPage;
	Locale locale;
	ProgressDialog progressDialog;
	SharedPreferences prefs;
	public String userId;
	/**
	 * Set to 1 by onActivityResult after a lesson is chosen, so the next onStart calls
	 * loadLessonContent directly instead of refreshLesson, then clears it.
	 */
	int reloadPending = 0;
	/**
	 * When 1, loadLessonContent leaves the pager on the item setAdapter gives it and clears the
	 * flag, so it affects only one load.
	 */
	int skipNextPageSet = 0;

	/**
	 * Allocated in onCreate with 7, 8 and 8 slots and filled by buildLessonUrls; index k of
	 * fileNames and queryStrings belong to the same page.
	 */
	String[] weekTitles = null;
	String[] fileNames = null;
	String[] queryStrings = null;
	@SuppressLint("StaticFieldLeak")
	public static Context appContext;
	@SuppressLint("StaticFieldLeak")
	private static NotesDatabase database;
	public static String basePath;
	static int fontSize;
	static FragmentActivity hostActivity = null;
	/**
	 * Notes of the shown week as "num:body^" entries, rebuilt by loadLessonContent and read by
	 * every page in onPageFinished.
	 */
	private static String commentsText = "";
	/**
	 * Passes the week to AudioActivity twice: as numbers, and as folder and file names. For year
	 * Y, quarter 3 and lesson 5 the folder is "Y_Q3" and the file "Y_Q3_Lesson_5".
	 */
	private void openAudioLesson() {
		Intent i = new Intent(Intent.ACTION_MAIN);
		i.putExtra("year", year);
		i.putExtra("lesson", lesson);
		i.putExtra("quarter", quarter);
		i.putExtra("folder", "" + year + "_Q"+quarter);
		i.putExtra("file", "" + year + "_Q"+quarter+"_Lesson_"+lesson);
		i.setClass(this, AudioActivity.class);
		startActivity(i);
	}

	/**
	 * Needs buildLessonUrls to have filled fileNames first. If even one of the eight files is
	 * missing, the whole download task runs, which itself skips files that already exist;
	 * otherwise the pages load at once.
	 */
	private void ensureFilesDownloaded() {
		boolean anyFileMissing = false;
		for (String currentFileName : fileNames) {
			String fileName = basePath + File.separator + year + File.separator + quarter + File.separator + lesson + File.separator + currentFileName;
			if (!new File(fileName).exists()) {
				anyFileMissing = true;
			}
		}
		if (anyFileMissing) {
			startDownload();
		} else {
			loadLessonContent();
		}
	}

	/**
	 * Static and null-tolerant, so lifecycle callbacks and exitApp can call it before any database
	 * exists or twice in a row.
	 */
	public static void closeDatabase() {
		if (database != null) {
			database.close();
		}
	}

	/**
	 * With nothing saved, the page is 1 and the expiry is 0, so loadLessonContent's expiry check
	 * fails and the weekday page is used.
	 */
	private void loadPagePreferences() {
		SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(this);
		savedPage = prefs.getInt("current_lesson_page", 1);
		savedPageTime = prefs.getInt("current_lesson_page_time", 0);
	}

	/**
	 * With no active network, dialog 3 offers the wireless settings; its result arrives at
	 * onActivityResult with request code 0, which calls this method again.
	 */
	private void startDownload() {
		ConnectivityManager connMgr = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo networkInfo = connMgr.getActiveNetworkInfo();
		if (networkInfo == null) {
			showDialog(3);
		} else {
			new DownloadLessonTask().execute(queryStrings);
		}
	}

	/**
	 * Fills the three per-page arrays from the current year, quarter, lesson, start and end dates,
	 * Bible id and comments flag. The app version name goes into every request and falls back to
	 * "N-A" if the package lookup fails.
	 */
	private void buildLessonUrls() {
	    String version = "N-A";
		try {
			PackageInfo pInfo = getPackageManager().getPackageInfo(getPackageName(), 0);
			version = pInfo.versionName;
		} catch (Exception e) {
		}
		String startStr = LessonUtils.padTwoDigits(startDay)+"."+LessonUtils.padTwoDigits(startMonth);
		// The "00.00" check treats a zero start day and month as no dates: onActivityResult sets
		// both to zero when the chosen lesson has no usable dates, and every tab title then gets
		// an empty date.
		if (!startStr.equals("00.00")) {
			weekTitles[0] = LessonUtils.padTwoDigits(startDay)+"."+LessonUtils.padTwoDigits(startMonth);
			// Days two to six are the start date plus 1 to 5 days, worked out with the year so
			// month ends are crossed; the seventh title uses the stored end date itself.
			weekTitles[1] = LessonUtils.addDaysToDayMonth(startDay, startMonth, year, 1);
			weekTitles[2] = LessonUtils.addDaysToDayMonth(startDay, startMonth, year, 2);
			weekTitles[3] = LessonUtils.addDaysToDayMonth(startDay, startMonth, year, 3);
			weekTitles[4] = LessonUtils.addDaysToDayMonth(startDay, startMonth, year, 4);
			weekTitles[5] = LessonUtils.addDaysToDayMonth(startDay, startMonth, year, 5);
			weekTitles[6] = LessonUtils.padTwoDigits(endDay)+"."+LessonUtils.padTwoDigits(endMonth);
		} else {
			weekTitles[0] = "";
			weekTitles[1] = "";
			weekTitles[2] = "";
			weekTitles[3] = "";
			weekTitles[4] = "";
			weekTitles[5] = "";
			weekTitles[6] = "";
		}
		// File k+1.html matches the section_number k+1 that LessonPagerAdapter gives page k, and
		// the "day=k+1" of query k.
		fileNames[0] = "1.html";
		fileNames[1] = "2.html";
		fileNames[2] = "3.html";
		fileNames[3] = "4.html";
		fileNames[4] = "5.html";
		fileNames[5] = "6.html";
		fileNames[6] = "7.html";
		fileNames[7] = "8.html";
		String comStr = "0";
		if(commentsEnabled) {
			comStr = "1";
		}
		// The year is sent as two digits. For quarter 2, lesson 5, Bible 3 with comments on, query
		// 0 is "?year=..&quarter=2&week=5&day=1&bible=3&comment=1&version=..&bibleHtml=1", and
		// DownloadLessonTask adds it to the download URL resource.
		queryStrings[0] = "?year=" + (year-2000) + "&quarter=" + quarter + "&week=" + lesson + "&day=1&bible=" + bibleVersionId + "&comment=" + comStr + "&version=" + version + "&bibleHtml=1";
		queryStrings[1] = "?year=" + (year-2000) + "&quarter=" + quarter + "&week=" + lesson + "&day=2&bible=" + bibleVersionId + "&comment=" + comStr + "&version=" + version + "&bibleHtml=1";
		queryStrings[2] = "?year=" + (year-2000) + "&quarter=" + quarter + "&week=" + lesson + "&day=3&bible=" + bibleVersionId + "&comment=" + comStr + "&version=" + version + "&bibleHtml=1";
		queryStrings[3] = "?year=" + (year-2000) + "&quarter=" + quarter + "&week=" + lesson + "&day=4&bible=" + bibleVersionId + "&comment=" + comStr + "&version=" + version + "&bibleHtml=1";
		queryStrings[4] = "?year=" + (year-2000) + "&quarter=" + quarter + "&week=" + lesson + "&day=5&bible=" + bibleVersionId + "&comment=" + comStr + "&version=" + version + "&bibleHtml=1";
		queryStrings[5] = "?year=" + (year-2000) + "&quarter=" + quarter + "&week=" + lesson + "&day=6&bible=" + bibleVersionId + "&comment=" + comStr + "&version=" + version + "&bibleHtml=1";
		queryStrings[6] = "?year=" + (year-2000) + "&quarter=" + quarter + "&week=" + lesson + "&day=7&bible=" + bibleVersionId + "&comment=" + comStr + "&version=" + version + "&bibleHtml=1";
		queryStrings[7] = "?year=" + (year-2000) + "&quarter=" + quarter + "&week=" + lesson + "&day=8&bible=" + bibleVersionId + "&comment=" + comStr + "&version=" + version + "&bibleHtml=1";
	}

	/**
	 * Final step of every load path: reads the notes and rebuilds the pager. It runs from
	 * ensureFilesDownloaded, from DownloadLessonTask.onPostExecute, and from onStart after a
	 * lesson was picked.
	 */
	private void loadLessonContent() {
		// The what's-new dialog appears once per version code; its OK button stores the
		// "pref_what_new_" key with the code added.
		if (prefs.getInt("pref_what_new_" + appVersionCode, 0) == 0) {
			showDialog(5);
		}
		// The old instance is closed before the static reference is replaced, so only one
		// connection stays open.
		closeDatabase();
		database = new NotesDatabase(getApplicationContext());
		database.open();
        Cursor lessonNotes = database.queryNotes(year, quarter, lesson);
		startManagingCursor(lessonNotes);
		
		// Notes are joined as "num:body^" entries for the page script
		commentsText = "";
		if (lessonNotes != null && lessonNotes.getCount() > 0) {
            lessonNotes.moveToFirst();
            do
            {
                String ref = lessonNotes.getString(lessonNotes.getColumnIndex("num"));
                String com = lessonNotes.getString(lessonNotes.getColumnIndex("body"));
                // A note with num "12" and body "Amen" adds "12:Amen^" to the string.
                commentsText += ref.concat(":" + com + "^");
            } while (lessonNotes.moveToNext());
        }
		// After the loop the cursor is past its last row and is closed here; the finally block
		// closes it on any other path that leaves it open.
		try {
			if (lessonNotes.isAfterLast()) {
				stopManagingCursor(lessonNotes);
				lessonNotes.close();
			}
		} 
		catch (Exception e) {
		} finally {
			if (lessonNotes != null && !lessonNotes.isClosed()) {
				lessonNotes.close();
			}
		}

		// Setting the adapter again recreates the fragments, so each page reloads and receives the
		// new commentsText and weekTitles.
		pagerAdapter.notifyDataSetChanged();
		pager.setAdapter(pagerAdapter);
		int now = (int) (System.currentTimeMillis()/1000);
		// The saved page counts only within 90 minutes of the last pause. For example, a pause at
		// second 1000 stores 6400, so a load at second 5000 returns to that page and one at 7000
		// opens the weekday page.
		if (savedPageTime > now) {
			currentPage = savedPage;
		} else {
			currentPage = LessonUtils.getDayOfWeek();
		}
		if (skipNextPageSet != 1) {
			pager.setCurrentItem(currentPage);
		} else {
			skipNextPageSet = 0;
		}
		pager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
			public void onPageScrollStateChanged(int state) {

			}
			public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

			}
			// savedPage follows the user's swipes so onPause can store the visible page.
			public void onPageSelected(int position) {
				currentPage = position;
				savedPage = position;
			}
		});
	}

	/**
	 * Zero defaults mark the week fields as unset for refreshLesson; the Bible id defaults to 3
	 * and the font size to the default_font_size string resource.
	 */
	private void readPreferences(SharedPreferences prefs) {
		savedYear = prefs.getInt("year", 0);
		savedQuarter = prefs.getInt("quarter", 0);
		savedLesson = prefs.getInt("lesson", 0);
		startDay = prefs.getInt("start_date", 0);
		startMonth = prefs.getInt("start_month", 0);
		endDay = prefs.getInt("end_date", 0);
		endMonth = prefs.getInt("end_month", 0);
		isStarted = prefs.getInt("is_started", 0);
		prefs.getString("pref_bible_version", "");
		bibleVersionId = prefs.getInt("pref_bible_version_id", 3);
		fontSize = prefs.getInt("pref_font_size", Integer.parseInt(getString(R.string.default_font_size)));
		commentsEnabled = prefs.getBoolean("pref_comment_checkbox", true);
		prefs.getBoolean(getString(R.string.pref_reminder_set), false);
		prefs.getBoolean(getString(R.string.pref_reminder_state), false);
		prefs.getInt(getString(R.string.pref_reminder_hour), Integer.parseInt(getString(R.string.pref_reminder_default_hour)));
		prefs.getInt(getString(R.string.pref_reminder_min), Integer.parseInt(getString(R.string.pref_reminder_default_hour)));
	}

	/**
	 * Runs the device registration until a confirmed response has set pref_registered, then
	 * decides which week to show.
	 */
	public void refreshLesson() {
		boolean dateOk;
		int regStatus = prefs.getInt("pref_registered", 0);
		if (regStatus == 0) {
			registerDevice();
		}
		Date nowDate = new Date();
		SimpleDateFormat sdf = new SimpleDateFormat("M/d/yyyy", locale);
		Date startDate = null;
		Date endDate = null;
		try {
			// Dates are built as "M/d/yyyy" from the saved year; the end is taken one day past the
			// stored end day. A parse failure leaves the date null and the range check gets it as
			// it is.
			startDate =  sdf.parse(startMonth + "/" + startDay + "/" + savedYear);
			endDate = LessonUtils.addDaysToDate(endMonth + "/" + endDay + "/" + savedYear, 1);
		} catch (ParseException e) {
		}
		if (LessonUtils.isDateInRange(nowDate, startDate, endDate)) {
			// The saved week is used only when all seven fields are non-zero and today is in
			// range; any zero field means the week info is fetched again.
			if (savedYear != 0 && savedQuarter != 0 && savedLesson != 0 && startDay != 0 && startMonth != 0 && endDay != 0 && endMonth != 0) {
				dateOk = true;
			} else {
				dateOk = false;
			}
		} else {
			dateOk = false;
		}
		if (dateOk) {
			year = savedYear;
			quarter = savedQuarter;
			lesson = savedLesson;
			// Year 2000 plus N is written as N, so a saved quarter 2, lesson 7 starting on day 3
			// of month 7 and ending on day 9 of month 7 gives "N,2,7,3,7,9,7".
			lessonDates = savedYear-2000 + "," + savedQuarter + "," + savedLesson + "," + startDay + "," + startMonth + "," + endDay + "," + endMonth;
		} else {
			lessonDates = LessonUtils.getQuarterWeekInfo();
		}
		applyLesson();
	}

	/**
	 * The id comes from LessonUtils.getDeviceId and is read by RegisterDeviceTask on its
	 * background thread.
	 */
	public void registerDevice() {
		userId = LessonUtils.getDeviceId(getApplicationContext(), this.getContentResolver());
		new RegisterDeviceTask().execute();
	}

	public void exitApp() {
		closeDatabase();
		// hostActivity is this activity, set in onCreate; the dialog buttons call this.
		hostActivity.finish();
	}
	
	/**
	 * Zeroing the saved week makes refreshLesson's check fail, so the "current lesson" menu always
	 * loads the week from LessonUtils.getQuarterWeekInfo.
	 */
	public void resetDates() {
		savedYear = 0;
		savedQuarter = 0;
		savedLesson = 0;
		startDay = 0;
		startMonth = 0;
		endDay = 0;
		endMonth = 0;
		refreshLesson();
	}

	public void savePageState(int pageNum) {
		int now = (int) (System.currentTimeMillis()/1000);
		// 90 * 60 = 5400 seconds, so the saved page is honoured for 90 minutes after the pause.
		int nowPlus = now + (90 * 60);
		SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(appContext);
		SharedPreferences.Editor editor = prefs.edit();
		editor.putInt("current_lesson_page", pageNum);
		editor.putInt("current_lesson_page_time", nowPlus);
		editor.apply();
	}
	
	/**
	 * Parses lessonDates into the seven week fields, saves them, builds the folders and URLs, and
	 * hands over to ensureFilesDownloaded. An empty string, fewer than seven fields or a
	 * non-number field drops to the catch and shows server error dialog 2.
	 */
	public void applyLesson() {
        int parsedYear;
        int parsedQuarter;
        int parsedWeek;
        int parsedStartDay;
		int parsedStartMonth;
		int parsedEndDay;
		int parsedEndMonth;
		basePath = LessonUtils.getDataDirectory(appContext);
		if (!lessonDates.equals("")) {
			try {
				String[] dates = lessonDates.split(",");
				dates[0] = dates[0].trim();
				dates[1] = dates[1].trim();
				dates[2] = dates[2].trim();
				dates[3] = dates[3].trim();
				dates[4] = dates[4].trim();
				dates[5] = dates[5].trim();
				dates[6] = dates[6].trim();
				// The first field holds year minus 2000, so N becomes 2000 + N; the other six are
				// used as they are.
				parsedYear = Integer.parseInt(dates[0]) + 2000;
				parsedQuarter = Integer.parseInt(dates[1]);
				parsedWeek = Integer.parseInt(dates[2]);
				parsedStartDay = Integer.parseInt(dates[3]);
				parsedStartMonth = Integer.parseInt(dates[4]);
				parsedEndDay = Integer.parseInt(dates[5]);
				parsedEndMonth = Integer.parseInt(dates[6]);

				SharedPreferences.Editor editor = prefs.edit();
				editor.putInt("year", parsedYear);
				editor.putInt("quarter", parsedQuarter);
				editor.putInt("lesson", parsedWeek);
				// Stored under both the plain keys, which the fragments read to find their files,
				// and the "curr_" keys.
				editor.putInt("curr_year", parsedYear);
				editor.putInt("curr_quarter", parsedQuarter);
				editor.putInt("curr_lesson", parsedWeek);
				editor.putInt("start_date", parsedStartDay);
				editor.putInt("start_month", parsedStartMonth);
				editor.putInt("end_date", parsedEndDay);
				editor.putInt("end_month", parsedEndMonth);
				editor.apply();
				
				year = parsedYear;
				quarter = parsedQuarter;
				lesson = parsedWeek;
				// Reloads the fields just written, so savedYear and the start and end dates match
				// the parsed week; apply() updates the in-memory preferences at once.
				readPreferences(prefs);
				// Each folder level is made only if its numbers are non-zero, so a zero field
				// never creates a "0" folder.
				if (year != 0) {
					File yearDir = new File(basePath + File.separator + year);
					if (!yearDir.exists()) {
						yearDir.mkdirs();
					}
				}
				if (year != 0 && quarter != 0) {
					File quarterDir = new File(basePath + File.separator + year + File.separator + quarter);
					if (!quarterDir.exists()) {
						quarterDir.mkdirs();
					}
				}
				if (year != 0 && quarter != 0 && lesson != 0) {
					File lessonDir = new File(basePath + File.separator + year + File.separator + quarter + File.separator + lesson);
					if (!lessonDir.exists()) {
						lessonDir.mkdirs();
					}
				}
				// Order matters: buildLessonUrls fills the fileNames that ensureFilesDownloaded
				// checks.
				buildLessonUrls();
				ensureFilesDownloaded();
				return;
			} catch (Exception e) {
			}
		}
		showDialog(2);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		try {
			if(requestCode == 0) {
				startDownload();
			} else if(requestCode == 4) {
				String yearStr = Objects.requireNonNull(data.getExtras()).getString("year");
				String quarterStr = Objects.requireNonNull(data.getExtras()).getString("quarter");
				String lessonStr = Objects.requireNonNull(data.getExtras()).getString("lesson");
				String startEndDates = Objects.requireNonNull(data.getExtras()).getString("lessonDates");

				// Without all three numbers the selection counts as cancelled and reloadPending is
				// cleared.
				if (yearStr == null || quarterStr == null || lessonStr == null) {
					reloadPending = 0;
				} else {
					year = Integer.parseInt(yearStr);
					quarter = Integer.parseInt(quarterStr);
					lesson = Integer.parseInt(lessonStr);
					// Null, empty or "error" dates, or a parse failure, zero the start day and
					// month so buildLessonUrls writes blank tab titles.
					if (startEndDates == null || startEndDates.equals("") || startEndDates.equals("error")) {
						startDay = 0;
						startMonth = 0;
					} else {
						try {
							String[] dates = startEndDates.split(",");
							dates[3] = dates[3].trim();
							dates[4] = dates[4].trim();
							dates[5] = dates[5].trim();
							dates[6] = dates[6].trim();
							startDay = Integer.parseInt(dates[3]);
							startMonth = Integer.parseInt(dates[4]);
							endDay = Integer.parseInt(dates[5]);
							endMonth = Integer.parseInt(dates[6]);
						} catch (Exception e) {
							startDay = 0;
							startMonth = 0;
						}
					}
					// Only the URLs and flags are set here; the next onStart calls
					// loadLessonContent directly, skipping the download check.
					buildLessonUrls();
					reloadPending = 1;
					skipNextPageSet = 1;
				}
			}
		} catch (Exception e) {

		}
	}

	@Override
	public void onBackPressed() {
		closeDatabase();
		finish();
		return;
	}
	
	@SuppressLint("ResourceAsColor")
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.main);
		setTitle(R.string.main_activity_name);
		appContext = this;
		hostActivity = this;
		fileNames = new String[8];
		queryStrings = new String[8];
		weekTitles = new String[7];
		locale = Locale.getDefault();
		progressDialog = new ProgressDialog(this);
		prefs = PreferenceManager.getDefaultSharedPreferences(getBaseContext());
		// The screen stays on while reading.
		getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
		pagerAdapter = new LessonPagerAdapter(getSupportFragmentManager());
        pager = findViewById(R.id.pager);
		try {
			PackageInfo pInfo = getPackageManager().getPackageInfo(getPackageName(), 0);
			appVersionCode = pInfo.versionCode;
		} catch (Exception e) {
		}
	}

	@Override
	protected Dialog onCreateDialog(int id) {
		AlertDialog.Builder builder;
		switch (id) {
			case 2: {
				builder = new AlertDialog.Builder(this);
				builder.setCancelable(false);
				builder.setTitle(R.string.server_error_title);
				builder.setMessage(R.string.server_error_message);
				builder.setNegativeButton(R.string.menu_exit, new DialogInterface.OnClickListener() {

					public void onClick(DialogInterface dialog, int id) {
						exitApp();
					}
				});
			}
			break;
			case 3: {
				builder = new AlertDialog.Builder(this);
				builder.setCancelable(false);
				builder.setMessage(R.string.no_connection);
				builder.setTitle(R.string.no_connection_title);
				builder.setPositiveButton(R.string.menu_settings, new DialogInterface.OnClickListener() {

					public void onClick(DialogInterface dialog, int which) {
						Intent intent = new Intent(android.provider.Settings.ACTION_WIRELESS_SETTINGS);
						((FragmentActivity) appContext).startActivityForResult(intent, 0);
					}
				});
				builder.setNegativeButton(R.string.menu_exit, new DialogInterface.OnClickListener() {

					public void onClick(DialogInterface dialog, int id) {
						exitApp();
					}
				});
			}
			break;
			case 5: {
				builder = new AlertDialog.Builder(this);
				builder.setCancelable(false);
				builder.setTitle(R.string.what_is_new_title);
				builder.setMessage(R.string.what_is_new_text);
				builder.setPositiveButton(R.string.dialog_ok, new DialogInterface.OnClickListener() {

					public void onClick(DialogInterface dialog, int id) {
						SharedPreferences.Editor editor = prefs.edit();
						editor.putInt("pref_what_new_" + appVersionCode, 1);
						// Confirming also sets the reminder state preference to false.
						editor.putBoolean(getString(R.string.pref_reminder_state), false);
						editor.apply();
					}
				});
			}
			break;
			case 6: {
				builder = new AlertDialog.Builder(this);
				builder.setCancelable(false);
				builder.setTitle(R.string.storage_error_title);
				builder.setMessage(R.string.storage_error_message);
				builder.setPositiveButton(R.string.storage_button, new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int id) {
						// Request code 1 sends the answer back to onRequestPermissionsResult,
						// which either loads the lesson or shows this dialog again.
						ActivityCompat.requestPermissions(hostActivity, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, 1);
					}
				});
				builder.setNegativeButton(R.string.menu_exit, new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int id) {
						exitApp();
					}
				});
			}
			break;
			default:
				return null;
		}
		builder.show();
		return null;
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		MenuInflater inflater = getMenuInflater();
		inflater.inflate(R.menu.main, menu);
		return true;
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		super.finish();
		closeDatabase();
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem menuItem) {
		switch (menuItem.getItemId()) {
			// Each case calls super afterwards through the shared return.
			case R.id.menu_current_lesson: {
				resetDates();
			}
			break;
			case R.id.menu_select_lesson: {
				// Before leaving for the selection screen, the page to save is reset to today's
				// weekday page.
				savedPage = LessonUtils.getDayOfWeek();
			    Intent selectLessonActivity = new Intent(Intent.ACTION_MAIN);
				selectLessonActivity.setClass(this, SelectLessonActivity.class);
				// Request code 4 returns the choice through onActivityResult.
				startActivityForResult(selectLessonActivity, 4);
			}
			break;
			case R.id.menu_audio_Lesson: {
				openAudioLesson();
			}
			break;
			case R.id.menu_video_lesson: {
                Intent videoLessonActivity = new Intent(Intent.ACTION_MAIN);
				videoLessonActivity.setClass(this, VideoActivity.class);
				startActivity(videoLessonActivity);
			}
			break;
			case R.id.menu_clear: {
                File locationDir;
                locationDir = new File(basePath);
				// Deletes every downloaded lesson under basePath, then applyLesson builds the
				// folders again and downloads the current week.
				LessonUtils.deleteRecursively(locationDir);
				Toast.makeText(appContext, R.string.cleaned, Toast.LENGTH_SHORT).show();
				applyLesson();
			}
			break;
			case R.id.menu_settings: {
                Intent prefsIntent = new Intent(getBaseContext(), UserSettings.class);
				startActivity(prefsIntent);
			}
			break;
			case R.id.menu_donate: {
                Intent donateIntent = new Intent(Intent.ACTION_VIEW, Uri.parse("https://www.paypal.com/cgi-bin/webscr?cmd=_donations&business=donations%40mail%2eexample&lc=BG&item_name=Sample%20Publisher&item_number=Support%20Web%20and%20Mobile%20development&currency_code=EUR&bn=PP%2dDonationsBF%3abtn_donate_SM%2egif%3aNonHosted"));
				startActivity(donateIntent);
			}
			break;
			case R.id.menu_info: {
                Intent infoActivity = new Intent(Intent.ACTION_MAIN);
				infoActivity.setClass(this, AboutActivity.class);
				startActivity(infoActivity);
			}
			break;
			case R.id.menu_story: {
                Intent storyActivity = new Intent(Intent.ACTION_MAIN);
				storyActivity.setClass(this, StoryActivity.class);
				startActivity(storyActivity);
			}
			break;
        }
		return super.onOptionsItemSelected(menuItem);
	}

	@Override
	protected void onPause() {
		super.onPause();
		closeDatabase();
		savePageState(savedPage);
	}

	@Override
	protected void onResume() {
		super.onResume();
		// onPause closed the notes database, and the page can still save a note.
		if (database != null) {
			database.open();
		}
	}

	@Override
	public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
		super.onRequestPermissionsResult(requestCode, permissions, grantResults);
		if(requestCode == 1) {
			if(grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
				if (isStarted == 0) {
					SharedPreferences.Editor editor = prefs.edit();
					editor.putInt("pref_bible_version_id", Integer.parseInt(getString(R.string.default_bible_id)));
					editor.putString("pref_bible_version", getString(R.string.default_bible_title));
					editor.apply();
					readPreferences(prefs);
				}
				refreshLesson();
			} else {
				showDialog(6);
				return;
			}
		}
	}

	@Override
	protected void onStart() {
	    super.onStart();
		loadPagePreferences();
		readPreferences(prefs);
		boolean permExists;
		if (ContextCompat.checkSelfPermission(appContext, Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
			permExists = false;
			ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, 1);
		} else {
			permExists = true;
		}
		// The action bar colour follows the day/night preference on Lollipop and later.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
			boolean isNight = PreferenceManager.getDefaultSharedPreferences(getBaseContext()).getBoolean(getString(R.string.pref_day_night), false);
			if (isNight) {
				Objects.requireNonNull(getSupportActionBar()).setBackgroundDrawable(new ColorDrawable(Color.parseColor("#13619E")));
			} else {
				Objects.requireNonNull(getSupportActionBar()).setBackgroundDrawable(new ColorDrawable(Color.parseColor("#FFFFFF")));
			}
		}
		if (reloadPending == 1) {
			loadLessonContent();
			reloadPending = 0;
		} else {
			if (permExists) {
				// Below Android M the permission is granted at install, so no callback arrives and
				// first-run defaults are stored here.
				if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
					if (isStarted == 0) {
						SharedPreferences.Editor editor = prefs.edit();
						editor.putInt("pref_bible_version_id", Integer.parseInt(getString(R.string.default_bible_id)));
						editor.putString("pref_bible_version", getString(R.string.default_bible_title));
						editor.apply();
						readPreferences(prefs);
					}
				}
				refreshLesson();
			}
		}
	}

	/**
	 * One pager page: a WebView that shows the page's HTML file, passes notes and the theme to the
	 * page script, and turns page alerts into dialogs.
	 */
	public static class SectionFragment  extends Fragment {
		private boolean darkTheme = false;

		private static String toJsStringLiteral(String value) {
			StringBuilder sb = new StringBuilder(value.length() + 16);
			for (int i = 0; i < value.length(); i++) {
				char c = value.charAt(i);
				switch (c) {
					case '\\': sb.append("\\\\"); break;
					case '\'': sb.append("\\'"); break;
					case '"': sb.append("\\\""); break;
					case '\n': sb.append("\\n"); break;
					case '\r': sb.append("\\r"); break;
					default:
						if (c < 0x20 || c == '<' || c == '>' || c == '%' || c == '&' || c == 0x2028 || c == 0x2029) {
							sb.append(String.format(Locale.US, "\\u%04X", (int) c));
						} else {
							sb.append(c);
						}
				}
			}
			return sb.toString();
		}

		@SuppressLint({"SetJavaScriptEnabled", "AddJavascriptInterface"})
		@Override
		public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
            SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(appContext);
            View rootView = inflater.inflate(R.layout.fragment_main_dummy, container, false);
			darkTheme = prefs.getBoolean(getString(R.string.pref_day_night), false);

            WebView webView = rootView.findViewById(R.id.section_web);

            webView.getSettings().setJavaScriptEnabled(true);
			webView.getSettings().setDefaultFontSize(fontSize);
			webView.addJavascriptInterface(new JsBridge(), "Android");
            webView.setWebChromeClient(new WebChromeClient());
			webView.setScrollBarStyle(View.SCROLLBARS_OUTSIDE_OVERLAY);
			webView.setScrollbarFadingEnabled(true);
			webView.getSettings().setCacheMode(WebSettings.LOAD_NORMAL);
			// This client replaces the plain WebChromeClient set just above.
			webView.setWebChromeClient(new WebChromeClient() {
				@Override
				@SuppressLint("ResourceType")
				public boolean onJsAlert(WebView view, final String url, final String message, final JsResult result) {
					// Theme id 0 keeps the default dialog theme.
					int themeResId = darkTheme ? R.style.MyDialogDarkTheme : 0;
					AlertDialog.Builder builder = new AlertDialog.Builder(appContext, themeResId);
					TextView titleText = new TextView(appContext);
					titleText.setText(R.string.dialog_alert_bible);
					titleText.setPadding(0, 10,0,0);
					titleText.setGravity(Gravity.CENTER);
					titleText.setTextSize(20);
					if (darkTheme) {
						titleText.setBackgroundColor(Color.parseColor(getString(R.color.primaryColor)));
						titleText.setTextColor(Color.parseColor(getString(R.color.nightDialogTitleColor)));
					}
					builder.setCustomTitle(titleText);
					// The alert text is read as HTML. Each button confirms the JsResult, which the
					// page's alert() call waits on.
					builder.setMessage(Html.fromHtml(message));
					builder.setNeutralButton("Сподели", new DialogInterface.OnClickListener() {

						public void onClick(DialogInterface dialog, int which) {
							String shareText = Html.fromHtml (message).toString();
							shareText += "\n\n" + getString(R.string.app_name) + ":\nhttps://play.google.com/store/apps/details?id=" + hostActivity.getPackageName();
							ShareCompat.IntentBuilder shareIntent = ShareCompat.IntentBuilder.from(hostActivity);
							shareIntent.setType("text/plain");
							shareIntent.setChooserTitle("Споделете Библейския текст:");
							shareIntent.setText(shareText);
							shareIntent.startChooser();
							result.confirm();
						}
					});
					builder.setPositiveButton(R.string.close, new DialogInterface.OnClickListener() {

						public void onClick(DialogInterface dialog, int which) {
							result.confirm();
						}
					});

					builder.setCancelable(false);
					AlertDialog dialog = builder.show();
					TextView messageText = dialog.findViewById(android.R.id.message);
					messageText.setGravity(Gravity.START);
					messageText.scrollTo(0, messageText.getLineCount());
					messageText.setTextSize(fontSize);
					messageText.setPadding(40, -5, 30, 10);
					messageText.setLineSpacing(1, 1.2f);
					if (darkTheme) {
						messageText.setBackgroundColor(Color.parseColor(getString(R.color.nightBackgroundColor)));
						messageText.setTextColor(Color.parseColor(getString(R.color.nightTextColor)));
					}

					dialog.setCancelable(false);
					dialog.show();
					dialog.getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
					return true;
				}
			});

            webView.setWebViewClient(new WebViewClient() {
                @Override
				public void onPageFinished(WebView view, String url) {
					//This is done to send the comments info to the WebView
					String commentsLiteral = toJsStringLiteral(commentsText);
					// evaluateJavascript exists from KitKat's successor onward; older versions run
					// the same call as a javascript: URL.
					if (Build.VERSION.SDK_INT > Build.VERSION_CODES.KITKAT) {
						view.evaluateJavascript("setUserVars('" + commentsLiteral + "', '"+darkTheme+"');", null);
					}
					else
					{
						view.loadUrl("javascript:setUserVars('" + commentsLiteral + "', '"+darkTheme+"');");
					}
				}

                @Override
                public boolean shouldOverrideUrlLoading(WebView view, String url) {
					try {
						if (url != null && url.equals("http://donate.do/")) {
							Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("https://www.paypal.com/cgi-bin/webscr?cmd=_donations&business=donations%40mail%2eexample&lc=BG&item_name=Sample%20Publisher&item_number=Support%20Web%20and%20Mobile%20development&currency_code=EUR&bn=PP%2dDonationsBF%3abtn_donate_SM%2egif%3aNonHosted"));
							startActivity(intent);
							return true;
						} else if (url != null && (url.startsWith("http://") || url.startsWith("https://") || url.startsWith("market://") || url.startsWith("vnd:youtube") || url.startsWith("tel:") || url.startsWith("mailto:"))) {
							startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
							return true;
						}
					} catch (Exception e) {
						Toast.makeText(appContext,"Възникна грешка, моля опитайте отново.",Toast.LENGTH_SHORT).show();
					}
					return false;
				}
            });

            webView.getSettings().setUseWideViewPort(false);

            webView.requestFocus(View.FOCUS_DOWN);
			
			// The week comes from preferences, as written by applyLesson, not from the activity's
			// fields.
			int year = prefs.getInt("year", 0);
			int quarter = prefs.getInt("quarter", 0);
			int week = prefs.getInt("lesson", 0);
			String filePath = String.valueOf(year) + File.separator + String.valueOf(quarter) + File.separator + String.valueOf(week) + File.separator;
			// Nothing is loaded unless external storage is mounted, so the page then stays blank.
			if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
				// section_number runs from 1 to 8 and matches the file names set in
				// buildLessonUrls.
				String fullFilePath = basePath + File.separator + filePath + getArguments().getInt("section_number") + ".html";
				if (new File(fullFilePath).exists()) {
					webView.loadUrl("file://" + fullFilePath);
				} else {
					//If the file doesn't exist
					String emptyHtml = "<!DOCTYPE html><html><head><meta http-equiv='content-type' content='text/html; charset=UTF-8' /></head><body style='font-family: verdana,arial,sans-serif; font-size: 20px;'><div align='center' style='text-align: center; font-weight: bold;'><br /><br /><br /><br /><br /><br />" + getString(R.string.text_empty_html) + "</div></body></html>";
					webView.loadDataWithBaseURL("file:///", emptyHtml, "text/html", "UTF-8", "");
				}
			}
			return rootView;
		}

	}
	/**
	 * Methods the page script calls as "Android"; the WebView runs them on its own thread, not the
	 * UI thread.
	 */
	public static class JsBridge {
		@JavascriptInterface
		public void showToast(String label, String text) {
			Toast.makeText(appContext, label + " : " + text, Toast.LENGTH_SHORT).show();
		}

		@JavascriptInterface
		public void writeComment(String quarter, String lesson, String date, String verse, String comment) {
			// Line breaks are removed so each stored note stays on one line in the "num:body^"
			// string passed back to the page. The static database must already have been opened by
			// loadLessonContent, and again by onResume after a pause.
			comment = comment.replace("\n", "");
			comment = comment.replace("\r", "");
			database.createOrUpdateNote(quarter, lesson, date, verse, comment);
		}
	}

	/**
	 * Always eight pages: Saturday to Friday with their date titles, then a story page with no
	 * date.
	 */
	public class LessonPagerAdapter extends FragmentStatePagerAdapter {
		public LessonPagerAdapter(FragmentManager fm) {
			super(fm);
		}
		@Override
		public Fragment getItem(int i) {
			// Each page is a new SectionFragment whose section_number is i + 1, so page 0 shows
			// 1.html.
			Fragment fragment = new SectionFragment();
			Bundle args = new Bundle();
			args.putInt("section_number", i + 1);
			fragment.setArguments(args);
			return fragment;
		}

		@Override
		public int getCount() {
			return 8;
		}

		@Override
		public CharSequence getPageTitle(int i) {
			switch (i) {
				case 0:return getString(R.string.title_sat).toUpperCase(locale) + " " + weekTitles[0];
				case 1:return getString(R.string.title_sun).toUpperCase(locale) + " " + weekTitles[1];
				case 2:return getString(R.string.title_mon).toUpperCase(locale) + " " + weekTitles[2];
				case 3:return getString(R.string.title_tue).toUpperCase(locale) + " " + weekTitles[3];
				case 4:return getString(R.string.title_wed).toUpperCase(locale) + " " + weekTitles[4];
				case 5:return getString(R.string.title_thu).toUpperCase(locale) + " " + weekTitles[5];
				case 6:return getString(R.string.title_fri).toUpperCase(locale) + " " + weekTitles[6];
				case 7:return getString(R.string.title_story).toUpperCase(locale);
			}
			return null;
		}

		@Override
		public Object instantiateItem(ViewGroup container, int position) {
			return super.instantiateItem(container, position);
		}
	}

	@SuppressLint("StaticFieldLeak")
	private class DownloadLessonTask extends AsyncTask<String, Void, String> {
		@Override
		protected String doInBackground(String... params) {
            // The params are queryStrings in order, so count gives the matching file name: query k
            // is saved as fileNames[k].
            int count = 0;
			for (String i : params) {
                String fullFileName = basePath + File.separator + year + File.separator + quarter + File.separator + lesson + File.separator + fileNames[count];
                String queryUrl = getString(R.string.DownloadURL) + i;
				File lessonFile = new File(fullFileName);
				// A file that fails to download, even part way, is left absent; the fragment then
				// shows the placeholder page.
				if (!lessonFile.exists()) {
					InputStream in = null;
					OutputStream output = null;
					HttpURLConnection urlConnection = null;
					try {
						URL url = new URL(queryUrl);
						urlConnection = (HttpURLConnection) url.openConnection();
						// Both timeouts come from integer resources.
						urlConnection.setConnectTimeout(getResources().getInteger(R.integer.default_time_out));
						urlConnection.setReadTimeout(getResources().getInteger(R.integer.default_read_time_out));
						in = urlConnection.getInputStream();
						output = new FileOutputStream(fullFileName);
						byte data[] = new byte[1024];
						int bytesRead = 0;
						while ((bytesRead = in.read(data)) != -1) {
							output.write(data, 0, bytesRead);
						}
						output.flush();
						output.close();
					} catch (IOException e) {
						lessonFile.delete();
					} finally {
						try {
							urlConnection.disconnect();
							in.close();
							output.close();
						} catch (Exception e) {
						}
					}
				}
				count++;
			}
			return "";
		}
		@Override
		protected void onPostExecute(String result) {
			progressDialog.dismiss();
			// Once the downloads finish, the audio folder is deleted, the page is reset to today's
			// weekday and the content loads.
			File locationDir = new File(basePath + File.separator + getString(R.string.AudioFolder));
			LessonUtils.deleteRecursively(locationDir);
            savedPage = LessonUtils.getDayOfWeek();
            loadLessonContent();
			Toast.makeText(appContext, R.string.cleaned_true, Toast.LENGTH_SHORT).show();
		}
		@Override
		protected void onPreExecute() {
			progressDialog.setMessage(getString(R.string.download_message));
			progressDialog.setIndeterminate(true);
			progressDialog.setCancelable(false);
			progressDialog.show();
		}
	}

	@SuppressLint("StaticFieldLeak")
	private class RegisterDeviceTask extends AsyncTask<String, Void, String> {
		@Override
		protected String doInBackground(String... params) {
			HttpURLConnection urlConnection = null;
			try {
				String deviceModel = android.os.Build.BOARD + ", " + android.os.Build.BOOTLOADER + ", " + android.os.Build.BRAND + ", " + android.os.Build.DEVICE + ", " + android.os.Build.FINGERPRINT + ", " + android.os.Build.HARDWARE + ", " + android.os.Build.HOST + ", " + android.os.Build.ID + ", " + android.os.Build.MANUFACTURER + ", " + android.os.Build.MODEL + ", " + android.os.Build.PRODUCT;
				Map<String,Object> postParams = new LinkedHashMap<>();
				postParams.put("uid", userId);
				postParams.put("brand", android.os.Build.BRAND);
				postParams.put("model", deviceModel);
				StringBuilder postData = new StringBuilder();
				for (Map.Entry<String,Object> param : postParams.entrySet()) {
					if (postData.length() != 0) {
						postData.append('&');
					}
					// Keys and values are URL-encoded as UTF-8, and Content-Length is the byte
					// count of the encoded body.
					postData.append(URLEncoder.encode(param.getKey(), "UTF-8"));
					postData.append('=');
					postData.append(URLEncoder.encode(String.valueOf(param.getValue()), "UTF-8"));
				}
				byte[] postDataBytes = postData.toString().getBytes(StandardCharsets.UTF_8);
				URL url = new URL(getString(R.string.RegisterURL));
				urlConnection = (HttpURLConnection) url.openConnection();
				urlConnection.setConnectTimeout(getResources().getInteger(R.integer.default_time_out));
				urlConnection.setReadTimeout(getResources().getInteger(R.integer.default_time_out));
				urlConnection.setRequestMethod("POST");
				urlConnection.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
				urlConnection.setRequestProperty("Content-Length", String.valueOf(postDataBytes.length));
				urlConnection.setDoOutput(true);
				urlConnection.getOutputStream().write(postDataBytes);
				if (urlConnection.getResponseCode() == HttpURLConnection.HTTP_OK) {
					String response = LessonUtils.readStream(urlConnection.getInputStream());
					if (response.equals(getString(R.string.RegisterConfirmationString))) {
						SharedPreferences.Editor editor = PreferenceManager.getDefaultSharedPreferences(getBaseContext()).edit();
						editor.putInt("pref_registered", 1);
						editor.apply();
					}
				}
			} catch (IOException e) {

			} finally {
				urlConnection.disconnect();
			}
			return "";
		}
	}	
}
