/*
 * Runs the app's settings screen: it loads the preference layout, fills in summaries and reacts to
 * edits with side effects such as scheduling reminders or deleting stored files. onCreate loads
 * the XML, applies defaults, walks the tree through setupPreferences and updateSummary, then fills
 * the Bible version list and the version summary. onResume registers this activity as the
 * shared-preference listener and onPause removes it, so onSharedPreferenceChanged runs only while
 * the screen is in front. That handler performs per-key actions, records lastChangedKey and then
 * calls updateSummary, which reads that field. Reminder times come from a TimePickerDialog whose
 * listener saves them and reschedules through ReminderUtil.
 */
package com.renrorex.sabbathSchoolLesson;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.TimePickerDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.preference.ListPreference;
import android.preference.Preference;
import android.preference.PreferenceActivity;
import android.preference.PreferenceCategory;
import android.preference.PreferenceManager;
import android.preference.PreferenceScreen;
import android.util.Log;
import android.widget.TimePicker;
import android.widget.Toast;

import com.renrorex.sabbathSchoolLesson.tools.ReminderUtil;
import com.renrorex.sabbathSchoolLesson.tools.SeekBarPreference;

import java.io.File;

public class UserSettings extends PreferenceActivity implements SharedPreferences.OnSharedPreferenceChangeListener {
	
	/**
	 * Set to this activity in onCreate and passed to ReminderUtil and LessonUtils, so those calls
	 * rely on onCreate having run first.
	 */
	public static Context appContext;
	
	/**
	 * Key last reported to onSharedPreferenceChanged; it stays null during onCreate, so the first
	 * summary pass never writes the Bible version index.
	 */
	String lastChangedKey = null;
	/**
	 * Assigned in onCreate; every helper below reads or writes through it.
	 */
	SharedPreferences prefs;
	ReminderUtil reminderUtil = new ReminderUtil();
	
	
	/**
	 * Stores the flag under the resource-defined key and writes it synchronously with commit.
	 */
	private void saveReminderState(boolean reminderState){
		SharedPreferences.Editor edit = prefs.edit();		
		edit.putBoolean(getString(R.string.pref_reminder_state), reminderState);
		edit.commit();
	}	
	
	/**
	 * Reads the stored hour and minute, falling back to defaults parsed from string resources
	 * (parseInt throws if they are not numeric), then schedules the reminder with them.
	 */
	private void restoreReminder() {
		int hour = prefs.getInt(getString(R.string.pref_reminder_hour), 
				Integer.parseInt(getString(R.string.pref_reminder_default_hour)));
		int min = prefs.getInt(getString(R.string.pref_reminder_min), 
				Integer.parseInt(getString(R.string.pref_reminder_default_min)));
		reminderUtil.setReminder(appContext, hour, min);
	}
	
	 /**
	  * Descends only into PreferenceCategory groups; any other preference, including a nested
	  * PreferenceScreen, goes straight to updateSummary as a leaf.
	  */
	 private void setupPreferences( Preference p )
	 {
	     if( p instanceof PreferenceCategory )
	     {
	         PreferenceCategory pc = (PreferenceCategory) p;
	         for(int i=0; i < pc.getPreferenceCount(); i++)
	         {
	             setupPreferences( pc.getPreference(i));
	         }
	     } else {
	         updateSummary(p);
	     }
	 }
	
	/**
	 * The three checks are independent ifs, not else-ifs, so one preference can pass more than one
	 * of them. For a null preference every instanceof check fails and nothing happens.
	 */
	private void updateSummary(Preference preference){  		 		
		 if (preference instanceof SeekBarPreference){
			 int sizeFont = prefs.getInt("pref_font_size",
					 Integer.parseInt(getString(R.string.default_font_size)));			 
	         // With a stored size of 16 the summary becomes the font_summary text followed by "
	         // 16px".
	         preference.setSummary(getString(R.string.font_summary)+ " "  + String.valueOf(sizeFont) + "px");
		 }
		 if (preference instanceof ListPreference){
			 ListPreference listPref = (ListPreference) preference;
			 
			 // Only a change to the Bible version stores its index; because
			 // onSharedPreferenceChanged sets lastChangedKey just before calling here, this is the
			 // key being updated.
			 if (lastChangedKey != null && lastChangedKey.equals("pref_bible_version")){	
	        	 String prefValue = listPref.getValue();	           	 
	        	 SharedPreferences.Editor editor = prefs.edit();	           	 
	           	 // Entries and values are the same strings, so the index is the position in the
	           	 // list: "Протестантски 1940" gives 1. findIndexOfValue returns -1 if the value is
	           	 // not in the list.
	           	 editor.putInt("pref_bible_version_id", listPref.findIndexOfValue(prefValue));
	           	 editor.commit();			        	 
	         } 			 
	         preference.setSummary(listPref.getValue());
		 }
		 // Always true for a non-null argument. This branch only disables the time preference when
		 // reminders are off; re-enabling it happens in onSharedPreferenceChanged.
		 if (preference instanceof Preference){
			 
			 // Key needed here because of disabling the preference!
			 String key  = preference.getKey();
			 if (key != null && key.equals("pref_daily_reminder_time")) {				 
				 if (!prefs.getBoolean("pref_reminder_state", false))					 
					 preference.setEnabled(false);
			 }
		 }
	}
	
	@Override
	public void onBackPressed() {
		Log.i("SSL", "Back button is pressed");
		// The toast is only a notice; Preference widgets write their own values as they change, so
		// nothing is saved here.
		Toast.makeText(this, getString(R.string.user_settings_saved), Toast.LENGTH_LONG).show();
		finish();
	}	
	
	@Override
	public void onCreate(Bundle savedInstanceState) {		
		super.onCreate(savedInstanceState);
		
		// Assigned before anything else so the helpers called during setup can use it.
		appContext = this;
		setContentView(R.layout.list);		
		
		// Load the preferences from an XML resource
		addPreferencesFromResource(R.xml.preferences);		
	    
		// Get preference object
		prefs = PreferenceManager.getDefaultSharedPreferences(getBaseContext());
		// With readAgain false, XML defaults are written only if defaults have not been applied
		// before, and existing user values are kept. The summary pass below then reads these
		// values.
		PreferenceManager.setDefaultValues(this, R.xml.preferences, false);

	    // Init pref summaries
	    for( int i=0; i < getPreferenceScreen().getPreferenceCount(); i++) {
	        // Walks only the top-level children; setupPreferences descends into categories.
	        setupPreferences( getPreferenceScreen().getPreference(i));
	    }
	    
	    // Set bible versions
	    String [] bibleList = new String[]{
	    		"Ревизирано издание 2015",
	    		"Протестантски 1940",
	    		"Цариградски 1871"
	    };
		PreferenceManager pm = getPreferenceManager();
	    // The cast assumes the XML declares this key as a ListPreference.
	    ListPreference list = (ListPreference) pm.findPreference("pref_bible_version");		
		list.setEntries(bibleList);
		// Using the display strings as values means the stored value and the summary are the
		// readable name, while updateSummary records the numeric index separately.
		list.setEntryValues(bibleList);

		// Display Application Version	
		PackageInfo info = null;
		try {	    
		    // The package's own versionName is shown as the summary of the version row.
		    info = getPackageManager().getPackageInfo(getPackageName(), 0);
		} catch (PackageManager.NameNotFoundException e) {}	
		String versionName = info.versionName;
		Preference version = pm.findPreference("pref_app_version");
		version.setSummary(versionName);
	} 
	
	@Override
    protected Dialog onCreateDialog(int id) {
        Dialog dialog = null;
        switch(id) {
        case 1:
        	AlertDialog.Builder builder = new AlertDialog.Builder(this);
        	builder.setCancelable(false); 
        	builder.setMessage(R.string.dialog_message);
        	builder.setTitle(R.string.dialog_title);
        	builder.setPositiveButton(R.string.dialog_ok, new DialogInterface.OnClickListener() {				
				@Override
				public void onClick(DialogInterface dialog, int which) {					
				}
			});
            break;

        default:
            dialog = null;
        }
        return dialog;
    }    
	
	@Override
	protected void onPause() {
		super.onPause();
	    // Mirrors the registration in onResume so changes made elsewhere while paused do not reach
	    // this listener.
	    PreferenceManager.getDefaultSharedPreferences(this).unregisterOnSharedPreferenceChangeListener(this);
	}
	
	@Override
	public boolean onPreferenceTreeClick(PreferenceScreen preferenceScreen, Preference preference)
	{	
		// Falls back to "N/A" if the package lookup fails; the value only goes into the feedback
		// e-mail subject.
		String myVersion = "N/A";
		try {
			myVersion = getPackageManager().getPackageInfo(getPackageName(), 0).versionName;
		} catch (Exception e) {
			// Nothing.
		}
	    // Dispatches on the preference key; each matching branch starts its action, and super is
	    // still called at the end.
	    if(preference.getKey().equals("pref_feedback")){	    	
	    	Intent emailIntent;
	    	// ACTION_SENDTO with a mailto URI limits the chooser to e-mail apps; the subject
	    	// carries the app version.
	    	emailIntent = new Intent(android.content.Intent.ACTION_SENDTO, 
	    			Uri.fromParts("mailto","office@mail.example", null));
	    	emailIntent.putExtra(Intent.EXTRA_SUBJECT, 
	    			"Съобщение от приложението: SSL v." + myVersion);

	    	Intent intent =Intent.createChooser(emailIntent,
			        "Изпрати имейл:");
			startActivity(intent);			
	    }
	    else if (preference.getKey().equals("pref_mobile")){
            Intent intent = new Intent(Intent.ACTION_DIAL, Uri.fromParts("tel", "+000000000000", null)); 
            startActivity(intent);
	    }
	    else if (preference.getKey().equals("pref_clean")){
	    	// Clean files.
	    	File file = new File(LessonUtils.getDataDirectory(appContext));			    	
	    	// Removes the whole data directory reported by LessonUtils, then confirms with a short
	    	// toast.
	    	LessonUtils.deleteRecursively(file);
	    	
	    	Toast.makeText(appContext, R.string.cleaned, Toast.LENGTH_SHORT).show();
	    }
	    else if (preference.getKey().equals("pref_website")){
	    	Intent intent = new Intent(Intent.ACTION_VIEW, 
	    			Uri.parse("http://website.example"));                            
	    	startActivity(intent);
	    }	    
	    else if (preference.getKey().equals("pref_donate")){
	    	Intent intent = new Intent(Intent.ACTION_VIEW,         Uri.parse("https://www.paypal.com/cgi-bin/webscr?cmd=_donations&business=donations%40mail%2eexample&lc=BG&item_name=App%20Developers&item_number=Support%20Web%20and%20Mobile%20development&currency_code=EUR&bn=PP%2dDonationsBF%3abtn_donate_SM%2egif%3aNonHosted"));                            
	    	startActivity(intent);
	    }
	    else if (preference.getKey().equals("pref_daily_reminder_time")){
	        SharedPreferences settings = PreferenceManager.getDefaultSharedPreferences(this);
	        int hour = settings.getInt(getString(R.string.pref_reminder_hour), 
	        		Integer.parseInt(getString(R.string.pref_reminder_default_hour)));
	        int min = settings.getInt(getString(R.string.pref_reminder_min), 
	        		Integer.parseInt(getString(R.string.pref_reminder_default_min)));
			// Opens a 24-hour picker preset to the stored time (or the resource defaults); the
			// chosen time is handled by timeSetListener.
			TimePickerDialog tp = new TimePickerDialog(this, timeSetListener, hour, min, true);
			tp.show(); 
	    }
	    // Always delegates too, so the framework's default click handling still runs after any
	    // custom action.
	    return super.onPreferenceTreeClick(preferenceScreen, preference);
	}
	
	@Override
	protected void onResume() {	 
	    super.onResume();
	 
	    // Set up a listener whenever a key changes            
	    PreferenceManager.getDefaultSharedPreferences(this).registerOnSharedPreferenceChangeListener(this);
	}
	
	/**
	 * Here we're changing some basic settings.
	 */
	@Override
	public void onSharedPreferenceChanged(SharedPreferences sharedPreferences,
	      String key) { 		
		
		Log.d("SSL", "Key: " + key); 
		// If we are changing Bible Versions.
		if (key.equals("pref_bible_version")) {
			// A Bible version change only shows a non-cancelable notice whose OK button does
			// nothing; the value itself was already saved by the ListPreference.
			AlertDialog.Builder builder = new AlertDialog.Builder(this);
			builder.setCancelable(false);
			builder.setMessage(R.string.dialog_message);
			builder.setTitle(R.string.dialog_title);
			builder.setPositiveButton(R.string.dialog_ok, new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
				}
			}).show();
		}
		else {
			// If we are changing Day/Night mode
			if (key.equals("pref_day_night")) {			
				Preference preference = findPreference(key);
				// Summary toggles between the two night-mode strings; a missing value counts as
				// off.
				boolean nightMode = sharedPreferences.getBoolean(key, false);
				String summaryMode = nightMode ? getString(R.string.night_mode_enabled) : 
					getString(R.string.night_mode_disabled);
				preference.setSummary(summaryMode);			
			}
			// If we are changing Checkbox comments
			else if (key.equals("pref_comment_checkbox")) {
				Preference preference = findPreference(key);
				boolean commentsEnabled = sharedPreferences.getBoolean(key, false);
				String summaryCheckBox = commentsEnabled ? getString(R.string.comment_checkbox_enabled) : 
					getString(R.string.comment_checkbox_disabled);
				preference.setSummary(summaryCheckBox);
				// Delete stored files.
				File file = new File(LessonUtils.getDataDirectory(appContext));			    	
				// Toggling comments, on or off, deletes all stored lesson data in the same way as
				// the clean action.
				LessonUtils.deleteRecursively(file);
			}
			// If we are changing reminder
			else if (key.equals("pref_reminder_state")) {
				Preference reminderPref = findPreference(key);
				boolean reminderState = sharedPreferences.getBoolean(key, false);				
				// Turning reminders on schedules them at the stored time and enables the time row;
				// turning them off cancels them and disables it.
				if (reminderState) {
					restoreReminder();
					reminderPref.setSummary(getString(R.string.daily_reminder_on));		
					getPreferenceScreen().findPreference("pref_daily_reminder_time").setEnabled(true);
				} else {
					reminderUtil.cancelReminder(appContext);
					reminderPref.setSummary(getString(R.string.daily_reminder_off));
					getPreferenceScreen().findPreference("pref_daily_reminder_time").setEnabled(false);
				}
				// Writes the same flag again under the resource-defined key.
				saveReminderState(reminderState);
			}
			// If we are changing reminder time
			else if (key.equals("pref_reminder_hour") || key.equals("pref_reminder_min")) {
				Preference timePref = findPreference("pref_daily_reminder_time");
				int hour = sharedPreferences.getInt(getString(R.string.pref_reminder_hour), 
		        		Integer.parseInt(getString(R.string.pref_reminder_default_hour)));
		        int min = sharedPreferences.getInt(getString(R.string.pref_reminder_min), 
		        		Integer.parseInt(getString(R.string.pref_reminder_default_min)));		        
		        // Pads only the minute: 7 and 5 give "7:05", while hour 9 stays "9", not "09".
		        String minText = (min < 10) ? "0" + min : String.valueOf(min); 
		        String summary = hour + ":" + minText;
		        timePref.setSummary(summary);
			}			
		}
		
		// An empty key is never recorded as the last change.
		if (key.length() > 0) {
			lastChangedKey = key;			
		}		
		// Load preference summary.			
		Preference preference = findPreference(key);
		// Runs after the key-specific handling so updateSummary sees the new lastChangedKey.
		updateSummary(preference);
	}
	
	/**
	 * Saves the picked hour and minute first, then replaces the scheduled reminder only if
	 * reminders are switched on; otherwise the new time is just stored for later.
	 */
	private TimePickerDialog.OnTimeSetListener timeSetListener = new TimePickerDialog.OnTimeSetListener() {		
		@Override
		public void onTimeSet(TimePicker arg0, int hourOfDay, int minute) {
			// Set settings
			SharedPreferences.Editor edit = prefs.edit();
			edit.putInt(getString(R.string.pref_reminder_hour), hourOfDay);
			edit.putInt(getString(R.string.pref_reminder_min), minute);
			edit.commit();
			
			// Reset reminder
			if (prefs.getBoolean(getString(R.string.pref_reminder_state), false)) {
				// The existing reminder is cancelled before the new time is scheduled.
				reminderUtil.cancelReminder(appContext);
				reminderUtil.setReminder(appContext, hourOfDay, minute);
			}
		}
	};
}
