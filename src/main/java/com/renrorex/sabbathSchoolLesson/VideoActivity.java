/*
 * Shows an HTML page in a WebView that introduces three video programmes for the current lesson,
 * building the markup in a StringBuilder. When the system reports an active network, each
 * programme gets an iframe preview wrapped in a link plus a text link; with no active network only
 * the text links appear. The WebView's default font size comes from the same pref_font_size
 * setting used by the settings screen. ExternalLinkClient sends clicked web, store, YouTube, tel
 * and mailto links to other apps, and the WebView loads any other link itself.
 */
package com.renrorex.sabbathSchoolLesson;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import androidx.appcompat.app.AppCompatActivity;

public class VideoActivity extends AppCompatActivity {
	
	@Override
	public void onBackPressed() {
		// Back simply closes the activity.
		finish();
	}
	
	@SuppressLint("SetJavaScriptEnabled")
	@Override
	public void onCreate(Bundle savedInstanceState) {		
		super.onCreate(savedInstanceState);		
		setContentView(R.layout.video);
		
		// Same key and resource default as the settings slider, so the page follows the user's
		// chosen size.
		int fontSize = PreferenceManager.getDefaultSharedPreferences(getBaseContext()).
				getInt("pref_font_size",
				Integer.parseInt(getString(R.string.default_font_size)));
		
		WebView video = findViewById(R.id.videoWeb);
		// Set before loading so link clicks pass through ExternalLinkClient.
		video.setWebViewClient(new ExternalLinkClient());
		
		// getSupportActionBar can return null when the theme has no action bar; the exception is
		// swallowed so the page still loads.
		try {			
			getSupportActionBar().setDisplayHomeAsUpEnabled(true);			
			getSupportActionBar().setHomeButtonEnabled(true);			
		} catch(Exception e) {
		}
		
		ConnectivityManager cm = (ConnectivityManager) getSystemService(CONNECTIVITY_SERVICE);
		// Any non-null active network counts as online; this choice decides whether the iframe
		// previews are added.
		boolean networkStatus = (cm.getActiveNetworkInfo() != null);
		
		StringBuilder sb = new StringBuilder();
		sb.append("<html>");			
		sb.append("<head>");			
		sb.append("<meta http-equiv='content-type' content='text/html; charset=UTF-8' />");
		sb.append("</head>");
		sb.append("<body style='font-family: verdana,arial,sans-serif; text-align: justify'>");
	    sb.append("Приложението дава възможност да гледате три различни видео предавания свързани с текущия урок.<br />");
		sb.append("- <b>Любопитни факти</b> - издание на HopeTV.<br />");
		sb.append("- <b>Видео дискусия</b> - издание на VVV.<br />");
		sb.append("- <b>Въведение в тримесечието</b> - издание на HopeTV.");
		sb.append("<hr style='margin-top: 20px; margin-bottom: 20px;' />");
		
		if (networkStatus) {	
			// Curious facts
			sb.append("<a href='" + getString(R.string.Video_HopeTV_Url) + "' target=\"_blank\" style='font-weight: bold; font-size: 17px'>");
			// Each preview is an iframe inside the link, 100% wide with a height of 40% but at
			// least 250px.
			sb.append("<iframe style=\"width: 100%; height: 40%; min-height: 250px; border: none; \" src=\"" + getString(R.string.Video_HopeTV_Picture) + "\" allowfullscreen></iframe></a>");
			sb.append("<br /><center><a href='" + getString(R.string.Video_HopeTV_Url) + "' target=\"_blank\" style='font-weight: bold; font-size: 17px'>Отвори \"Любопитни факти\"</a></center>");
			sb.append("<hr style='margin-top: 20px; margin-bottom: 20px;' />");
			
			// Video discussion
			sb.append("<a href='" + getString(R.string.Video_VVV_Url) + "' target=\"_blank\" style='font-weight: bold; font-size: 17px'>");
			sb.append("<iframe style=\"width: 100%; height: 40%; min-height: 250px; border: none; \" src=\"" + getString(R.string.Video_VVV_Picture) + "\" allowfullscreen></iframe></a>");			
			sb.append("<br /><center><a href='" + getString(R.string.Video_VVV_Url) + "' target=\"_blank\" style='font-weight: bold; font-size: 17px'>Отвори \"Видео дискусия\"</a></center>");
			// The audio version of the discussion is offered as an extra red link in both
			// branches.
			sb.append("<br /><center><a href='" + getString(R.string.Video_VVV_Audio_Url) + "' target=\"_blank\" style='font-weight: bold; font-size: 17px; color: red;'>Аудио версия на \"Видео дискусия\"</a></center>");
			sb.append("<hr style='margin-top: 20px; margin-bottom: 20px;' />");
			
			// Introduction
			sb.append("<a href='" + getString(R.string.Video_HopeTV_Introduction_Url) + "' target=\"_blank\" style='font-weight: bold; font-size: 17px'>");
			sb.append("<iframe style=\"width: 100%; height: 40%; min-height: 250px; border: none; \" src=\"" + getString(R.string.Video_HopeTV_Introduction_Picture) + "\" allowfullscreen></iframe></a>");
			sb.append("<br /><center><a href='" + getString(R.string.Video_HopeTV_Introduction_Url) + "' target=\"_blank\" style='font-weight: bold; font-size: 17px'>Отвори \"Въведение в тримесечието\"</a></center>");
		} else {
			// Curious facts
			sb.append("<center><a href='" + getString(R.string.Video_HopeTV_Url) + "' target=\"_blank\" style='font-weight: bold; font-size: 17px'>Отвори \"Любопитни факти\"</a></center>");
			sb.append("<hr style='margin-top: 20px; margin-bottom: 20px;' />");
			// Video discussion
			sb.append("<center><a href='" + getString(R.string.Video_VVV_Url) + "' target=\"_blank\" style='font-weight: bold; font-size: 17px'>Отвори \"Видео дискусия\"</a></center>");
			sb.append("<br /><center><a href='" + getString(R.string.Video_VVV_Audio_Url) + "' target=\"_blank\" style='font-weight: bold; font-size: 17px; color: red;'>Аудио версия на \"Видео дискусия\"</a></center>");
			sb.append("<hr style='margin-top: 20px; margin-bottom: 20px;' />");			
			// Introduction
			sb.append("<center><a href='" + getString(R.string.Video_HopeTV_Introduction_Url) + "' target=\"_blank\" style='font-weight: bold; font-size: 17px'>Отвори \"Въведение в тримесечието\"</a></center>");
		}
		
		// Warning
		sb.append(
            "<hr style='margin-top: 20px; margin-bottom: 20px;' />" +
            "<span style='color: red; font-weight:bold;'>" +
			"Необходима ви е интернет връзка. " +
			"Гледането на видео или аудио файлове може да начисли трафик към вашият тарифен план, " +
			"ако използвате мобилен интернет!" +
			"</span>");
		
		// Disabled control by default.
		video.getSettings().setBuiltInZoomControls(false);	
		
		// Set fontSize
		video.getSettings().setDefaultFontSize(fontSize);
		video.setScrollBarStyle(WebView.SCROLLBARS_OUTSIDE_OVERLAY);
		video.setScrollbarFadingEnabled(true);
		
		// The HTML is loaded from the string with a file base URL; the final empty argument is the
		// history URL.
		video.loadDataWithBaseURL("file:///", sb.toString(), "text/html", "UTF-8", "");
	}
	
	
	/**
	 * Decides per URL whether another app or the WebView opens it.
	 */
	class ExternalLinkClient extends WebViewClient
	{
	    @Override
	    public boolean shouldOverrideUrlLoading(WebView view, String url)
	    {	    	
	    	try {
	    		 // hand these links over to the OS, keep the rest in the WebView
	             if (url.startsWith("http://") || url.startsWith("https://") || 
	            		 url.startsWith("market://") || url.startsWith("vnd:youtube") ||
	            		 url.startsWith("tel:") || url.startsWith("mailto:")) {
	            	 // Every matched prefix, including tel: and mailto:, is sent out with
	            	 // ACTION_VIEW.
	            	 Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
	            	 startActivity(intent);
	             } else {
	            	 // Returning false lets the WebView load URLs with any other scheme itself.
	            	 return false;
	             }
	    	}
	    	catch(Exception e) {
	    	}
	        // True both when the link was handed off and when startActivity threw, for example
	        // with no matching app, so in that case the link is not opened at all.
	        return true;
	    }
	}
}
