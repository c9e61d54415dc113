/*
 * Settings screen built from preference headers. Before the window is created, it applies one of
 * six stored colour themes; it then optionally forces a stored app language and reloads its title,
 * and finally adds an Up button. Headers come from an XML resource and appear side by side with
 * their content on large screens. A header opens GeneralPreferenceFragment, which picks the
 * preference XML from its "settings" argument, while isValidFragment limits which fragment classes
 * a header may launch.
 */
package de.dorroza.gmonpro;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.os.Bundle;
import android.preference.PreferenceActivity;
import android.preference.PreferenceFragment;
import android.view.MenuItem;

import androidx.appcompat.app.ActionBar;
import androidx.preference.PreferenceManager;
import androidx.preference.SeekBarPreference;

import java.util.List;
import java.util.Locale;

/**
 * A {@link PreferenceActivity} that presents a set of application settings. On
 * handset devices, settings are presented as a single list. On tablets,
 * settings are split by category, with category headers shown to the left of
 * the list of settings.
 */
public class SettingsActivity extends AppCompatPreferenceActivity {

    /**
     * Masks out the size bits of screenLayout; large and xlarge screens both pass because xlarge
     * has the higher constant.
     */
    private static boolean isLargeTablet(Context context) {
        return (context.getResources().getConfiguration().screenLayout
                & Configuration.SCREENLAYOUT_SIZE_MASK)
                >= Configuration.SCREENLAYOUT_SIZE_LARGE;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The theme must be set before super.onCreate so the views created there use it. A missing
        // key parses as "0" in the first test and picks blue, so the "1" defaults in the later
        // tests are never used for a missing key. A stored value outside 0–5 keeps the manifest
        // theme, and a non-numeric string throws NumberFormatException.
        SharedPreferences sharedPref = PreferenceManager.getDefaultSharedPreferences(this);
        if (Integer.parseInt(sharedPref.getString("pref_gen_theme_settings", "0")) == 0) {
            setTheme(R.style.AppTheme_Blue_Pref);
        } else if (Integer.parseInt(sharedPref.getString("pref_gen_theme_settings", "1")) == 1) {
            setTheme(R.style.AppTheme_Red_Pref);
        } else if (Integer.parseInt(sharedPref.getString("pref_gen_theme_settings", "1")) == 2) {
            setTheme(R.style.AppTheme_Black_Pref);
        } else if (Integer.parseInt(sharedPref.getString("pref_gen_theme_settings", "1")) == 3) {
            setTheme(R.style.AppTheme_Magenta_Pref);
        } else if (Integer.parseInt(sharedPref.getString("pref_gen_theme_settings", "1")) == 4) {
            setTheme(R.style.AppTheme_Tef_Pref);
        } else if (Integer.parseInt(sharedPref.getString("pref_gen_theme_settings", "1")) == 5) {
            setTheme(R.style.AppTheme_Iliad_Pref);
        }
        super.onCreate(savedInstanceState);

        SharedPreferences prefs = android.preference.PreferenceManager.getDefaultSharedPreferences(this);
        // The value "0" means keep the device language; any other value is passed on as a language
        // code.
        if (!prefs.getString("pref_gen_language", "0").equals("0")) {
            setLocale(prefs.getString("pref_gen_language", "0"));
            resetTitle();
        }

        setupActionBar();
    }

    /**
     * Reloads the activity label so the title is resolved again under the locale just set; a
     * labelRes of 0 means there is no label resource, and an unknown component is ignored.
     */
    private void resetTitle() {
        try {
            int label = getPackageManager().getActivityInfo(getComponentName(),
                    PackageManager.GET_META_DATA).labelRes;
            if (label != 0) {
                setTitle(label);
            }
        } catch (PackageManager.NameNotFoundException e) {
            // Ignore
        }
    }

    /**
     * Changes the process-wide default locale as well as the base context's resources, so
     * resources loaded afterwards follow the new language.
     */
    private void setLocale(String lang) {
        Locale locale = new Locale(lang);
        Locale.setDefault(locale);
        Configuration config = new Configuration();
        config.setLocale(locale);
        getBaseContext().getResources().updateConfiguration(config, getBaseContext().getResources().getDisplayMetrics());
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        // The Up arrow is handled exactly like the Back button.
        if (id == android.R.id.home) {
            onBackPressed();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * Set up the {@link android.app.ActionBar}, if the API is available.
     */
    private void setupActionBar() {
        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            // Show the Up button in the action bar.
            actionBar.setDisplayHomeAsUpEnabled(true);
        }
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public boolean onIsMultiPane() {
        return isLargeTablet(this);
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void onBuildHeaders(List<Header> target) {
        loadHeadersFromResource(R.xml.pref_headers, target);
    }

    /**
     * Stops fragment injection by denying any unknown fragments.
     */
    @Override
    protected boolean isValidFragment(String fragmentName) {
        // Only the plain PreferenceFragment class and GeneralPreferenceFragment may be opened from
        // a header; every other class name is refused.
        return PreferenceFragment.class.getName().equals(fragmentName) ||
                de.dorroza.gmonpro.SettingsActivity.GeneralPreferenceFragment.class.getName().equals(fragmentName);
    }


    /**
     * Shows the preference screen selected by the "settings" argument.
     */
    public static class GeneralPreferenceFragment extends PreferenceFragment {
        private SeekBarPreference mSeekBarPreference;


        @Override
        public void onCreate(Bundle savedInstanceState) {
            super.onCreate(savedInstanceState);

            // Requires arguments that carry a "settings" string. The first three names match
            // ignoring case, the last three only exactly. Any other value leaves res at -1, which
            // names no XML resource.
            String settings = getArguments().getString("settings");
            int res = -1;
            if ("prefs_general".equalsIgnoreCase(settings)) {
                res = R.xml.pref_general;
            } else if ("prefs_map".equalsIgnoreCase(settings)) {
                res = R.xml.pref_map;
            } else if ("prefs_notification".equalsIgnoreCase(settings)) {
                res = R.xml.pref_notification;
            } else if ("prefs_measurements".equals(settings)) {
                res = R.xml.pref_measurements;
            } else if ("prefs_clf".equals(settings)) {
                res = R.xml.pref_clf;
            } else if ("prefs_log".equals(settings)) {
                res = R.xml.pref_log;
            }
            addPreferencesFromResource(res);
        }
    }
}
