/*
 * A dialog preference that picks an integer font size with a seek bar built in code. The
 * constructor reads the label suffix from the android:text XML attribute and the default and
 * maximum sizes from string resources. onCreateDialogView builds the title, value label and seek
 * bar and loads the persisted value; each slider move then updates the label, persists the value
 * and notifies the change listener.
 */
package com.renrorex.sabbathSchoolLesson.tools;

import android.content.Context;
import android.graphics.Color;
import android.preference.DialogPreference;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import com.renrorex.sabbathSchoolLesson.R;

public class SeekBarPreference extends DialogPreference implements SeekBar.OnSeekBarChangeListener {
    
    private TextView titleView;
    private SeekBar seekBar;
    private TextView valueView;
    private String   dialogTitle;

    private int      currentValue = 0;
    private String   suffix;

    private int      maxFontSize;
    private int      defaultFontSize;

    private Context  context;

    public SeekBarPreference(Context context, AttributeSet attrs) {
    	super(context,attrs);

    	this.context = context;
    	dialogTitle = context.getString(R.string.font_dialog);
        // Null when the attribute is absent, in which case the label shows the bare number.
        suffix = attrs.getAttributeValue("http://schemas.android.com/apk/res/android","text");
        defaultFontSize = Integer.parseInt(context.getString(R.string.default_font_size));
        maxFontSize = Integer.parseInt(context.getString(R.string.default_font_size_max));
    }

    @Override 
    protected void onBindDialogView(View v) {

    	super.onBindDialogView(v);

        // Runs each time the dialog view is bound, resetting the bar to the range 0 to maxFontSize
        // and the last stored value.
        seekBar.setMax(maxFontSize);
        seekBar.setProgress(currentValue);
    }
    
    @Override 
    protected View onCreateDialogView() {
        // Create a new linear layout
        LinearLayout.LayoutParams params;
        
        LinearLayout layout = new LinearLayout(context);
        layout.setOrientation(LinearLayout.VERTICAL);
        layout.setPadding(15,15,15,15);
        layout.setBackgroundColor(Color.WHITE);
        
        titleView = new TextView(context);
        
        if (dialogTitle != null)
        	titleView.setText(dialogTitle);
        
        layout.addView(titleView);

        // The label must exist before the bar's listener is attached, since onProgressChanged
        // writes into it.
        valueView = new TextView(context);
        valueView.setGravity(Gravity.CENTER_HORIZONTAL);
        valueView.setTextSize(24);
        valueView.setTextColor(Color.GRAY);
        
        params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.FILL_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        layout.addView(valueView, params);
       
        seekBar = new SeekBar(context);
        seekBar.setOnSeekBarChangeListener(this);
        layout.addView(seekBar, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.FILL_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));
        
        // Reloads the persisted size, or the default size if none was saved, before the bar shows
        // it.
        if (shouldPersist())
            currentValue = getPersistedInt(defaultFontSize);

        seekBar.setMax(maxFontSize);
        seekBar.setProgress(currentValue);
        
        return layout;
    }
    
    @Override 
    public void onProgressChanged(SeekBar seek, int value, boolean fromTouch) {

        // Persists on every move rather than on dialog confirmation, so cancelling keeps the last
        // value; value 18 with suffix "sp" shows "18sp".
        String t= String.valueOf(value);
        valueView.setText(suffix == null ? t : t.concat(suffix));
        if (shouldPersist())
            persistInt(value);
        callChangeListener(value);
    }
    
    @Override 
    public void onStartTrackingTouch(SeekBar seek) {}
    
    @Override 
    public void onStopTrackingTouch(SeekBar seek) {}

    @Override 
    protected void onSetInitialValue(boolean restore, Object defaultValue) {

        super.onSetInitialValue(restore, defaultValue);

        // On restore the persisted size is used, or 0 if the preference does not persist;
        // otherwise the supplied default is cast to Integer.
        if (restore)
            currentValue = shouldPersist() ? getPersistedInt(defaultFontSize) : 0;
        else 
            currentValue = (Integer)defaultValue;
    }
}
