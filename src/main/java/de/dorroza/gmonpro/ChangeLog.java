package de.dorroza.gmonpro;

import android.content.Context;
import android.content.SharedPreferences;

import androidx.appcompat.app.AlertDialog;
import androidx.preference.PreferenceManager;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;

/**
 * The app's change log from R.raw.changelog. The version last started is kept in the default
 * preferences, so the first start after an install or an update can be told apart.
 */
public class ChangeLog {
    private static final String LAST_VERSION_KEY = "changelog_last_version";

    private final Context context;
    private final String lastVersion;

    public ChangeLog(Context context) {
        this.context = context;
        this.lastVersion = PreferenceManager.getDefaultSharedPreferences(context).getString(LAST_VERSION_KEY, "");
    }

    /**
     * True on the first start of this version; the version is then stored as seen.
     */
    public boolean firstRun() {
        if (lastVersion.equals(BuildConfig.VERSION_NAME)) {
            return false;
        }
        SharedPreferences.Editor editor = PreferenceManager.getDefaultSharedPreferences(context).edit();
        editor.putString(LAST_VERSION_KEY, BuildConfig.VERSION_NAME).apply();
        return true;
    }

    public AlertDialog getFullLogDialog() {
        StringBuilder log = new StringBuilder();
        try (BufferedReader reader = new BufferedReader(new InputStreamReader(context.getResources().openRawResource(R.raw.changelog)))) {
            String line;
            while ((line = reader.readLine()) != null) {
                log.append(line).append('\n');
            }
        } catch (IOException e) {
            log.append(e.getMessage());
        }
        return new AlertDialog.Builder(context)
                .setTitle(R.string.menu_changelog_title)
                .setMessage(log.toString().trim())
                .setPositiveButton(R.string.ok_big, null)
                .create();
    }
}
