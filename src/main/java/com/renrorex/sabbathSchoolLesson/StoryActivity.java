/*
 * Shows the web page named by the StoryURL resource in a WebView, using the font size the user
 * last chose, with Up navigation enabled in the action bar.
 */
package com.renrorex.sabbathSchoolLesson;

import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import androidx.appcompat.app.AppCompatActivity;

import java.util.Objects;

public class StoryActivity extends AppCompatActivity {
    @Override
    public void onBackPressed() {
        // Back only closes the screen and sets no result.
        finish();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.story);

        WebView storyView = findViewById(R.id.storyView);
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(getBaseContext());
        // The fallback size is the default_font_size string resource parsed to an int.
        int fontSize = prefs.getInt("pref_font_size",
                Integer.parseInt(getString(R.string.default_font_size)));

        // set up the action bar
        try {
            Objects.requireNonNull(getSupportActionBar()).setDisplayHomeAsUpEnabled(true);
            getSupportActionBar().setHomeButtonEnabled(true);
        } catch (Exception ignored) {
        }

        // navigate to the story page and set the font size to the last
        // used setting by the user
        storyView.setWebViewClient(new WebViewClient());
        storyView.getSettings().setDefaultFontSize(fontSize);
        storyView.setScrollBarStyle(View.SCROLLBARS_OUTSIDE_OVERLAY);
        storyView.setScrollbarFadingEnabled(true);
        // A plain WebViewClient was set, so this page and links followed from it load inside the
        // view.
        storyView.loadUrl(getString(R.string.StoryURL));
    }
}
