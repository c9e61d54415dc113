/*
 * Presents an integer setting as a titled seek bar with a live value label and saves every change
 * directly to the preference's shared preferences. Step, limits, default and offset come from XML
 * only through the two-argument constructor; the others leave the field defaults in place.
 * onCreateView shows the stored value, and each later progress change is snapped to the step,
 * displayed with the offset added, and stored without it.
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

public class SeeekBarPreferenceLevel extends Preference implements SeekBar.OnSeekBarChangeListener {

    private static final String androidns = "http://schemas.android.com/apk/res/android";
    private TextView textValue;
    /**
     * Taken from the android:progress attribute; a value of 0 would make the division in
     * onProgressChanged throw ArithmeticException.
     */
    int mStepSize = 1;
    private int mMax = 10;
    private int mMin = 0;
    private int mDefault = 10;
    /**
     * Affects only the label text, never the stored integer or the bar position.
     */
    private int mOffset = 0;

    public SeeekBarPreferenceLevel(Context context, AttributeSet attrs) {
        super(context, attrs);
        mMax = attrs.getAttributeIntValue(androidns, "max", 50);
        mMin = attrs.getAttributeIntValue(androidns, "min", 0);

        mDefault = attrs.getAttributeIntValue(androidns, "defaultValue", 5);
        mStepSize = attrs.getAttributeIntValue(androidns, "progress", 1);
        mOffset = attrs.getAttributeIntValue("http://schemas.android.com/apk/res-auto", "offsetSeekbar", 0);
    }

    public SeeekBarPreferenceLevel(Context context) {
        super(context);
    }

    public SeeekBarPreferenceLevel(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public SeeekBarPreferenceLevel(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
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

        // Prameter zum Updaten der SeeekBar !!

        int sel = mSharedPref.getInt(getKey(), mDefault);
        // A missing key yields mDefault, which becomes 5 if the XML omits defaultValue.
        Log.d("G-MoN", "StepSize= " + mStepSize);
        textValue.setText(String.format(Locale.getDefault(),"%d",sel+mOffset));
        // Setting the max first keeps the following setProgress from being clamped to a smaller
        // range.
        seekBar.setMax(mMax);
        seekBar.setProgress(sel);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            seekBar.setMin(mMin);        }
        return seekBarPreference;
    }

    /**
     * Snapping truncates toward zero: with step 10, progress 27 gives 27/10 = 2 and then 20, which
     * is stored while the label shows 20 plus the offset. The handler runs whether or not the user
     * made the change.
     */
    @Override
    public void onProgressChanged(SeekBar seek, int newInt, boolean fromUser) {
        // Snap the value to a multiple of the step size
        newInt /= mStepSize;
        newInt *= mStepSize;
        textValue.setText(String.format(Locale.getDefault(),"%d",newInt+mOffset));
        SharedPreferences.Editor editor = getEditor();
        editor.putInt(getKey(), newInt);
        editor.apply();
    }

    public void onStartTrackingTouch(SeekBar seek) {
    }

    public void onStopTrackingTouch(SeekBar seek) {
    }

}
