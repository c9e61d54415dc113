/*
 * Shows an integer setting as a seek bar with a title and a value label, and writes each chosen
 * value straight into the preference's shared preferences. Only the two-argument constructor reads
 * limits, default, step and offset from the XML attributes; the other constructors keep the field
 * defaults. onCreateView loads the stored value into the bar. After that, each progress change
 * snaps the value to the step, shows it shifted by the offset, and stores it unshifted.
 */
package de.dorroza.gmonpro;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Build;
import android.preference.Preference;
import android.util.AttributeSet;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.SeekBar;
import android.widget.TextView;

import java.util.Locale;

public class SeeekBarPreference extends Preference implements SeekBar.OnSeekBarChangeListener {

    private static final String androidns = "http://schemas.android.com/apk/res/android";
    private TextView textValue;
    /**
     * Read from the android:progress attribute rather than a dedicated step attribute; it must be
     * non-zero because onProgressChanged divides by it.
     */
    int mStepSize = 1;
    private int mMax = 10;
    private int mMin = 0;
    private int mDefault = 10;
    /**
     * Added only to the displayed number; the stored value and the bar's progress never include
     * it.
     */
    private int mOffset = 0;

    public SeeekBarPreference(Context context, AttributeSet attrs) {
        super(context,attrs);
        mMax = attrs.getAttributeIntValue(androidns,"max",50);
        mMin = attrs.getAttributeIntValue(androidns,"min",0);

        mDefault = attrs.getAttributeIntValue(androidns,"defaultValue", 5);
        mStepSize = attrs.getAttributeIntValue(androidns,"progress", 1);
        mOffset = attrs.getAttributeIntValue("http://schemas.android.com/apk/res-auto","offsetSeekbar", 0);
    }

    public SeeekBarPreference(Context context) {
        super(context);
    }

    public SeeekBarPreference(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public SeeekBarPreference(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
    }

    protected View onCreateView(ViewGroup parent) {
        super.onCreateView(parent);
        View seekBarPreference = LayoutInflater.from(getContext()).inflate(R.layout.sceekbar, parent, false);
        textValue = seekBarPreference.findViewById(R.id.textValue);
        TextView textTitle = seekBarPreference.findViewById(R.id.textTitle);
        textTitle.setText(getTitle());

        SeekBar seekBar = seekBarPreference.findViewById(R.id.seekBar);
        seekBar.incrementProgressBy(mStepSize);
        seekBar.setOnSeekBarChangeListener(this);
        SharedPreferences mSharedPref;
        mSharedPref = getSharedPreferences();
        // An unset key falls back to mDefault, which is 5 when the XML has no defaultValue.
        int sel = mSharedPref.getInt(getKey(),mDefault);
        Log.d("G-MoN","StepSize= "+mStepSize);
        textValue.setText(String.format(Locale.getDefault(),"%d",sel+mOffset));
        // The max is set before the progress so that setProgress is clamped against mMax.
        seekBar.setMax(mMax);
        seekBar.setProgress(sel);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            seekBar.setMin(mMin);
        }
        return seekBarPreference;
    }

    /**
     * Integer division truncates, so with step 5 a progress of 13 becomes 13/5 = 2, then 2*5 = 10;
     * with offset 1 the label shows 11 and 10 is stored. fromUser is not checked, so a
     * programmatic setProgress can also cause a write.
     */
    @Override
    public void onProgressChanged(SeekBar seek, int newInt, boolean fromUser) {
        // Snap the value to a multiple of the step size
        newInt/=mStepSize;
        newInt*=mStepSize;
        textValue.setText(String.format(Locale.getDefault(),"%d",newInt+mOffset));
        SharedPreferences.Editor editor = getEditor();
        editor.putInt(getKey(),newInt);
        editor.apply();
    }

    public void onStartTrackingTouch(SeekBar seek) {}
    public void onStopTrackingTouch(SeekBar seek) {
    }

}
