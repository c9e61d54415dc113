/*
 * Shows a text report about the phone, built from public fields of the bound MainService. onCreate
 * applies the theme chosen in the preferences, sets up the toolbar with an up arrow and binds the
 * service. The report is built only once onServiceConnected runs, so the text view stays empty
 * until the connection arrives. showPhone lists the slot and SIM counts, one line per SIM (up to
 * three), the chipset flags, then every field of MainService whose name matches is…Valid, and last
 * the fused-location flag.
 */
package de.dorroza.gmonpro;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.IBinder;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.preference.PreferenceManager;

import java.lang.reflect.Field;

/**
 * Lists what the service has found out about this phone: SIM slots and cards, the chipset flags,
 * which signal values the phone reports (the is*Valid flags of the service's reflection pass) and
 * whether fused location is missing.
 */
public class Checkphone extends AppCompatActivity {

    /**
     * Indexed by the pref_gen_theme preference, which is stored as a string; the values "0" to "5"
     * select these six styles in order.
     */
    private static final int[] THEMES = {R.style.AppTheme_Blue, R.style.AppTheme_Red, R.style.AppTheme_Black,
            R.style.AppTheme_Magenta, R.style.AppTheme_Tef, R.style.AppTheme_Iliad};

    MainService myService;
    /**
     * Set by the connection callbacks; onDestroy reads it to decide whether to unbind.
     */
    boolean isBound = false;
    TextView tv_checkphone;

    private ServiceConnection myConnection = new ServiceConnection() {
        public void onServiceConnected(ComponentName className, IBinder service) {
            myService = ((MainService.MyLocalBinder) service).getService();
            isBound = true;
            showPhone();
        }

        public void onServiceDisconnected(ComponentName className) {
            isBound = false;
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(this);
        // setTheme runs before super.onCreate and setContentView so the chosen style applies to
        // the views inflated afterwards.
        setTheme(THEMES[Integer.parseInt(prefs.getString("pref_gen_theme", "0"))]);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.checkphone);

        Toolbar toolbar2 = (Toolbar) findViewById(R.id.toolbar2);
        setSupportActionBar(toolbar2);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        tv_checkphone = (TextView) findViewById(R.id.checkphone_text);

        // BIND_AUTO_CREATE starts the service if it is not running; the text is filled in later,
        // from the connection callback.
        bindService(new Intent(this, MainService.class), myConnection, Context.BIND_AUTO_CREATE);
    }

    void showPhone() {
        StringBuilder text = new StringBuilder();
        line(text, getString(R.string.checkphone_slots), String.valueOf(myService.phonecount));
        line(text, getString(R.string.checkphone_simcards), String.valueOf(myService.simcards));
        // Slot data and presence flags sit in parallel arrays, so index i is SIM i+1; an absent
        // slot prints "--" and its SimData is not read.
        MainService.SimData[] sims = {myService.Sim1, myService.Sim2, myService.Sim3};
        boolean[] present = {myService.is1Sim, myService.is2Sim, myService.is3Sim};
        for (int i = 0; i < sims.length; i++) {
            // Carrier name followed by mcc and mnc joined without a separator, e.g. mcc "123" and
            // mnc "45" give "(12345)".
            line(text, getString(R.string.checkphone_sim, i + 1), present[i] ? sims[i].carriername + " (" + sims[i].mcc + sims[i].mnc + ")" : "--");
        }
        line(text, getString(R.string.checkphone_dualsim), yesNo(myService.isDualSim));
        line(text, getString(R.string.checkphone_mediatek), yesNo(myService.isMediaTek));
        line(text, getString(R.string.checkphone_exynos), yesNo(myService.isExynos));
        text.append('\n').append(getString(R.string.checkphone_signal_values)).append(":\n");
        // The signal flags are found by name through reflection, so any field named is…Valid shows
        // up here without a change to this class; getDeclaredFields does not promise declaration
        // order.
        for (Field field : MainService.class.getDeclaredFields()) {
            if (field.getName().matches("is\\w+Valid")) {
                try {
                    // The label drops the leading "is" and the trailing "Valid": a field
                    // isFooValid prints as "Foo". A field that cannot be read is left out after
                    // its stack trace is printed.
                    line(text, field.getName().substring(2, field.getName().length() - 5), yesNo(field.getBoolean(myService)));
                } catch (IllegalAccessException e) {
                    e.printStackTrace();
                }
            }
        }
        text.append('\n');
        line(text, getString(R.string.checkphone_fused_missing), yesNo(myService.isFusedLocationMissing));
        tv_checkphone.setText(text);
    }

    /**
     * Every report line reads "label: value" and ends with a newline.
     */
    private void line(StringBuilder text, String label, String value) {
        text.append(label).append(": ").append(value).append('\n');
    }

    private String yesNo(boolean value) {
        return getString(value ? R.string.yes_big : R.string.no_big);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Unbinds only after a connection was reported, then clears the flag.
        if (isBound) {
            unbindService(myConnection);
            isBound = false;
        }
    }
}
