package de.dorroza.gmonpro;
import android.app.Service;
import android.content.SharedPreferences;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.media.Ringtone;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Build;
import android.preference.PreferenceManager;
import android.telephony.CellInfo;
import android.telephony.PhoneStateListener;
import android.telephony.TelephonyManager;
import com.google.android.gms.location.LocationListener;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;
import java.util.Timer;

public class MainService extends Service implements LocationListener {

    Set<String> lac_selections;
    Set<String> lac3G_selections;
    Set<String> log_selections;

    private PhoneStateListener phoneListener;
    private PhoneStateListener phoneListener1;
    private PhoneStateListener phoneListener2;

    private SensorManager mSensorManager;
    SensorEventListener sensorEventListenerAccelrometer;
    SensorEventListener sensorEventListenerMagneticField;

    Process   process;
    TelephonyManager tm, tm1, tm2, tm3;

    /**
     * MAX_VALUE marks a setting not yet loaded. updateSettings replaces all of these values.
     */
    int
            api_2g_rssi = Integer.MAX_VALUE,
            api_2g_qual = Integer.MAX_VALUE,
            api_3g_rscp = Integer.MAX_VALUE,
            api_4g_rssi = Integer.MAX_VALUE,
            api_3g_rsrq = Integer.MAX_VALUE,
            api_4g_rsrp = Integer.MAX_VALUE,
            api_4g_rsrq = Integer.MAX_VALUE,
            api_4g_rsnr = Integer.MAX_VALUE,
            api_5g_rsrp = Integer.MAX_VALUE,
            api_5g_rsrq = Integer.MAX_VALUE,
            api_5g_sinr = Integer.MAX_VALUE,
            api_4g_ta = Integer.MAX_VALUE,
            api_2g_ta = Integer.MAX_VALUE,
            api_4g_rssi2 = Integer.MAX_VALUE,
            api_4g_rsnr2 = Integer.MAX_VALUE,
            api_4g_cqi2 = Integer.MAX_VALUE,
            api_4g_cqi = Integer.MAX_VALUE,
            api_3g_psc = Integer.MAX_VALUE,
            api_4g_pci = Integer.MAX_VALUE
    ;

    Timer timer;
    double rsnr_factor;

    /**
     * These are start values only. updateSettings overwrites most of them from preferences, and
     * its defaults can differ from these.
     */
    int queryLACCriterion = 5,
            sim_overview = -1,
            simcards = -1,
            csvmode = -1,
            kmlplacemarkname = -1,
            logintervalcsv = 1,
            logintervalkml = 1,
            rxllog_value1 = -1,
            rxllog_value2 = -1,
            rxllog_value3 = -1,
            rxllog_value4 = -1,
            rxllog_value5 = -1,
            minDistance = 5,
            l1Color = 0, l2Color = 0, l3Color = 0, l4Color = 0, l5Color = 0, l6Color = 0,
            mapNeighbourRadius = 1000,
            oldmapNeighbourRadius = 1000
    ;

    boolean
            isBackwards,
            isShowClfLoc,
            isSysCriterion,
            isShowFreqInNeighbours
    ;

    /**
     * Matches the preference default used in updateSettings.
     */
    int gNBLength = 22; // Default
    String ringCell1Select = "DEFAULT_SOUND",
    ringCell2Select = "DEFAULT_SOUND",
    ringCell1Search = "DEFAULT_SOUND",
    ringCell2Search = "DEFAULT_SOUND",
    cid1Notify = "0",
    cid2Notify = "0"
    ;

    Ringtone rCell1Select, rCell2Select, rCell1Search, rCell2Search;
    boolean isNotifyC1Select = false, isNotifyC2Select = false, isNotifyC1Search = false, isNotifyC2Search = false;

    boolean mStopHandler = false, force_updates = false, refreshMap = false, isExynos = false, isSim1Csv = true, isSim2Csv = true, isSim1Kml = true, isSim2Kml = true,
    isSetMinDistance = true, isOnlyActiveSys = false, oldisOnlyActiveSys = false, showAllPlmnInMap = true;



    /* Save some settings (travel direction, CLF location, neighbour frequency, sim view)
     */
    public void saveSettings() {
        // The flags are written as "1" or "0" strings because updateSettings reads these keys back
        // with Integer.parseInt and compares with 1.
        SharedPreferences settingsPrefs = PreferenceManager.getDefaultSharedPreferences(this);
        SharedPreferences.Editor settingsPrefsEditor = settingsPrefs.edit();


        if (isBackwards) {
            settingsPrefsEditor.putString("pref_gen_travel_direction", "1");
        } else {
            settingsPrefsEditor.putString("pref_gen_travel_direction", "0");
        }

        if (isShowClfLoc) {
            settingsPrefsEditor.putString("pref_clf_show_loc", "1");
        } else {
            settingsPrefsEditor.putString("pref_clf_show_loc", "0");
        }

        if (isShowFreqInNeighbours) {
            settingsPrefsEditor.putString("pref_none_show_neigh_freq", "1");
        } else {
            settingsPrefsEditor.putString("pref_none_show_neigh_freq", "0");
        }

        settingsPrefsEditor.putString("pref_gen_sim", String.valueOf(sim_overview));
        // apply() writes asynchronously. A following updateSettings still sees the new values
        // through the same preferences object.
        settingsPrefsEditor.apply();
    }



    /* Update settings from the shared preferences.
     */
    public void updateSettings() {
        SharedPreferences settingsPrefs = PreferenceManager.getDefaultSharedPreferences(MainService.this);
        // These preferences are stored as strings and parsed here. A non-numeric stored value
        // throws NumberFormatException, and the rest of the settings are then not read.
        api_2g_rssi = Integer.parseInt(settingsPrefs.getString("pref_meas_2g_rssi", "1"));
        api_2g_qual = Integer.parseInt(settingsPrefs.getString("pref_meas_2g_qual", "1"));
        api_3g_rscp = Integer.parseInt(settingsPrefs.getString("pref_meas_3g_rscp", "1"));
        api_3g_rsrq = Integer.parseInt(settingsPrefs.getString("pref_meas_3g_rsrq", "1"));
        api_3g_psc  = Integer.parseInt(settingsPrefs.getString("pref_meas_3g_psc", "1"));
        api_4g_pci  = Integer.parseInt(settingsPrefs.getString("pref_meas_4g_pci", "1"));
        api_4g_rssi = Integer.parseInt(settingsPrefs.getString("pref_meas_4g_rssi", "5"));
        api_4g_rssi2= Integer.parseInt(settingsPrefs.getString("pref_meas_4g_rssi2", "5"));
        api_4g_rsrp = Integer.parseInt(settingsPrefs.getString("pref_meas_4g_rsrp", "1"));
        api_4g_rsrq = Integer.parseInt(settingsPrefs.getString("pref_meas_4g_rsrq", "1"));
        api_4g_rsnr = Integer.parseInt(settingsPrefs.getString("pref_meas_4g_rsnr", "2"));
        api_4g_rsnr2= Integer.parseInt(settingsPrefs.getString("pref_meas_4g_rsnr2", "2"));
        api_5g_rsrp = Integer.parseInt(settingsPrefs.getString("pref_meas_5g_rsrp", "1"));
        api_5g_rsrq = Integer.parseInt(settingsPrefs.getString("pref_meas_5g_rsrq", "1"));
        api_5g_sinr = Integer.parseInt(settingsPrefs.getString("pref_meas_5g_rsnr", "1"));
        api_4g_cqi  = Integer.parseInt(settingsPrefs.getString("pref_meas_4g_cqi", "1"));
        api_4g_cqi2 = Integer.parseInt(settingsPrefs.getString("pref_meas_4g_cqi2", "0"));
        api_2g_ta   = Integer.parseInt(settingsPrefs.getString("pref_meas_2g_ta", "0"));
        api_4g_ta   = Integer.parseInt(settingsPrefs.getString("pref_meas_4g_ta", "0"));

        gNBLength   = Integer.parseInt(settingsPrefs.getString("pref_meas_5g_gnblength", "22"));

        // The preference holds a positive slider value that is shifted down by 140. For example,
        // the default 60 gives -80 and 20 gives -120.
        rxllog_value1 = settingsPrefs.getInt("pref_log_l1", 60) - 140;
        rxllog_value2 = settingsPrefs.getInt("pref_log_l2", 50) - 140;
        rxllog_value3 = settingsPrefs.getInt("pref_log_l3", 40) - 140;
        rxllog_value4 = settingsPrefs.getInt("pref_log_l4", 30) - 140;
        rxllog_value5 = settingsPrefs.getInt("pref_log_l5", 20) - 140;

        // Colours are ARGB ints with an alpha byte of FF, so every default is fully opaque.
        l1Color = settingsPrefs.getInt("l1color", 0xFFFF0000); // red
        l2Color = settingsPrefs.getInt("l2color", 0xFFFFA500); // orange
        l3Color = settingsPrefs.getInt("l3color", 0xFFFFFF00); // yellow
        l4Color = settingsPrefs.getInt("l4color", 0xFF00FF00); // green
        l5Color = settingsPrefs.getInt("l5color", 0xFF0000FF); // blue
        l6Color = settingsPrefs.getInt("l6color", 0xFF000000); // black

        csvmode = Integer.parseInt(settingsPrefs.getString("pref_log_csvmode", "2"));
        kmlplacemarkname = Integer.parseInt(settingsPrefs.getString("pref_log_kmlplacemarkname", "1"));

        /* Get some boolean settings */
        force_updates = settingsPrefs.getBoolean("pref_force_updates", false);
        isSysCriterion = settingsPrefs.getBoolean("pref_is_sys_criterion", true);
        isOnlyActiveSys = settingsPrefs.getBoolean("pref_map_isonlyactivesys", false);
        showAllPlmnInMap = settingsPrefs.getBoolean("pref_map_showallplmn", true);

        if (isExynos) {
            // Both branches read the same key, so a stored factor overrides either default. The
            // default is 1 when isExynos is set and 0.1 otherwise.
            rsnr_factor = Double.parseDouble(settingsPrefs.getString("pref_meas_4g_rsnr_factor", "1"));
        } else {
            rsnr_factor = Double.parseDouble(settingsPrefs.getString("pref_meas_4g_rsnr_factor", "0.1"));
        }

        sim_overview = Integer.parseInt(settingsPrefs.getString("pref_gen_sim", "0"));

        // The preference is multiplied by 1000. For example, the default 5 gives 5000.
        mapNeighbourRadius = settingsPrefs.getInt("pref_map_neighbourradius", 5) * 1000;

        // CSV and KML log interval
        logintervalcsv = settingsPrefs.getInt("pref_log_logintervalcsv", 1) * 1000;
        if (logintervalcsv < 1000) { logintervalcsv = 1000; }
        logintervalkml = settingsPrefs.getInt("pref_log_logintervalkml", 1) * 1000;
        if (logintervalkml < 1000) { logintervalkml = 1000; }

        isSetMinDistance = settingsPrefs.getBoolean("pref_log_setmindist", true);
        minDistance = settingsPrefs.getInt("pref_log_mindist", 10);

        isNotifyC1Select = settingsPrefs.getBoolean("pref_notify_c1select", false);
        ringCell1Select = settingsPrefs.getString("ringtone_cell1select", "DEFAULT_SOUND");
        isNotifyC2Select = settingsPrefs.getBoolean("pref_notify_c2select", false);
        ringCell2Select = settingsPrefs.getString("ringtone_cell2select", "DEFAULT_SOUND");

        isNotifyC1Search = settingsPrefs.getBoolean("pref_notify_c1search", false);
        ringCell1Search = settingsPrefs.getString("ringtone_cell1search", "DEFAULT_SOUND");
        isNotifyC2Search = settingsPrefs.getBoolean("pref_notify_c2search", false);
        ringCell2Search = settingsPrefs.getString("ringtone_cell2search", "DEFAULT_SOUND");

        cid1Notify = settingsPrefs.getString("pref_notify_cid1", "0");
        cid2Notify = settingsPrefs.getString("pref_notify_cid2", "0");


        // "DEFAULT_SOUND" selects the system notification sound. Any other stored string is parsed
        // as a ringtone URI.
        Uri sound = !ringCell1Select.equals("DEFAULT_SOUND") ? Uri.parse(ringCell1Select) : RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);
        rCell1Select = RingtoneManager.getRingtone(this, sound);

        sound = !ringCell2Select.equals("DEFAULT_SOUND") ? Uri.parse(ringCell2Select) : RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);
        rCell2Select = RingtoneManager.getRingtone(this, sound);

        sound = !ringCell1Search.equals("DEFAULT_SOUND") ? Uri.parse(ringCell1Search) : RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);
        rCell1Search = RingtoneManager.getRingtone(this, sound);

        sound = !ringCell2Search.equals("DEFAULT_SOUND") ? Uri.parse(ringCell2Search) : RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);
        rCell2Search = RingtoneManager.getRingtone(this, sound);

        // Reload map neighbours only if radius or system filter has changed, run in a different thread
        if (mapNeighbourRadius != oldmapNeighbourRadius || isOnlyActiveSys != oldisOnlyActiveSys) {
            // The old values are updated before the thread starts, so an immediate second call
            // with the same settings does not start another load.
            oldmapNeighbourRadius = mapNeighbourRadius;
            oldisOnlyActiveSys = isOnlyActiveSys;
            new Thread(new Runnable() {
                @Override
                public void run() {
                    MainService.this.getMapCLFNeighbours1();
                    if (MainService.this.simcards > 1) { MainService.this.getMapCLFNeighbours2(); }
                }
            }).start();

            // Set as soon as the thread is started, not when it finishes, so the loads may still
            // be running when refreshMap is seen.
            refreshMap = true;
        }

        // Check again if a non existing sim card has been set
        if (sim_overview >= simcards) {
            sim_overview = 0;
        }

        queryLACCriterion = Integer.parseInt(settingsPrefs.getString("pref_clf_lacquery", "5"));

        if (Integer.parseInt(settingsPrefs.getString("pref_gen_travel_direction", "0")) == 1) {
            isBackwards = true;
        } else {
            isBackwards = false;
        }

        if (Integer.parseInt(settingsPrefs.getString("pref_clf_show_loc", "0")) == 1) {
            isShowClfLoc = true;
        } else {
            isShowClfLoc = false;
        }

        if (Integer.parseInt(settingsPrefs.getString("pref_none_show_neigh_freq", "1")) == 1) {
            isShowFreqInNeighbours = true;
        } else {
            isShowFreqInNeighbours = false;
        }

        // LinkedHashSet keeps the defaults in insertion order. The same default set is used for
        // both the 2G and 3G LAC selections.
        Set<String> my_lac_defaults = new LinkedHashSet<>();
        my_lac_defaults.add("1.");
        my_lac_defaults.add("2.");
        my_lac_defaults.add("3.");
        my_lac_defaults.add("4.");
        my_lac_defaults.add("5.");

        Set<String> my_log_defaults = new LinkedHashSet<>();
        my_log_defaults.add("sim1csv");
        my_log_defaults.add("sim2csv");
        my_log_defaults.add("sim1kml");
        my_log_defaults.add("sim2kml");

        // The set returned by getStringSet belongs to SharedPreferences and is only read here.
        lac_selections = settingsPrefs.getStringSet("pref_clf_lac", my_lac_defaults);
        lac3G_selections = settingsPrefs.getStringSet("pref_clf_lac3G", my_lac_defaults);
        log_selections = settingsPrefs.getStringSet("pref_log_what", my_log_defaults);

        // All four flags are cleared first so that entries removed from the selection turn off.
        // The loop then sets only the ones present.
        isSim1Csv = false;
        isSim2Csv = false;
        isSim1Kml = false;
        isSim2Kml = false;
        for (String log_selection : log_selections) {
            if ("sim1csv".equals(log_selection)) {
                isSim1Csv = true;
            }
            if ("sim2csv".equals(log_selection)) {
                isSim2Csv = true;
            }

            if ("sim1kml".equals(log_selection)) {
                isSim1Kml = true;
            }

            if ("sim2kml".equals(log_selection)) {
                isSim2Kml = true;
            }
        }

        getCLFCellData();
        // With one SIM or fewer, SIM 2 logging is forced off whatever was selected.
        if (simcards > 1) {
            getCLFCellData2();
        } else {
            isSim2Csv = false;
            isSim2Kml = false;
        }
    }


    /* Stop timer, process, phone state listeners, location updates and sensor listeners */
    @Override
    public void onDestroy() {
        super.onDestroy();
        // trackEvents runs before the timer, process and listeners are stopped.
        trackEvents();

        if(timer != null) {
            timer.cancel();
            timer = null;
        }
        if (process != null) {
            process.destroy();
        }
        mStopHandler = true;
        // Up to API 28, only the listener on tm is cleared. From API 29 onward there is one
        // manager per SIM, and tm2 is used only with two or more SIMs.
        if (Build.VERSION.SDK_INT <= 28) {
            tm.listen(phoneListener, PhoneStateListener.LISTEN_NONE);
        } else {
            tm1.listen(phoneListener1, PhoneStateListener.LISTEN_NONE);

            if (simcards > 1) {
                tm2.listen(phoneListener2, PhoneStateListener.LISTEN_NONE);
            }

            if (simcards > 2) {
                tm3.listen(phoneListener2, PhoneStateListener.LISTEN_NONE);
            }
        }
        stopFusedLocation();
        // Both sensor listeners are unregistered from the same SensorManager.
        mSensorManager.unregisterListener(sensorEventListenerAccelrometer);
        mSensorManager.unregisterListener(sensorEventListenerMagneticField);
    }



    /**
     * Codes 0 to 3 follow the ServiceState numbering (in service, out of service, emergency only,
     * power off). Any other value gives "--".
     */
    public String state2str(int state) {
        switch (state) {
            case 0:
                return "In Service";
            case 1:
                return "No Service";
            case 2:
                return "!Emergency";
            case 3:
                return "Power OFF";
        }
        return "--";
    }


    /* Get network type string */
    public String nettype2str(int ntype) {
        switch (ntype) {
            case 0:
                return "--";
            case 1:
                return "GPRS";
            case 2:
                return "EDGE";
            case 3:
                return "UMTS";
            case 8:
                return "HSDPA";
            case 9:
                return "HSUPA";
            case 10:
                return "HSPA";
            case 4:
                return "CDMA";
            case 5:
                return "EVDO0";
            case 6:
                return "EVDOA";
            case 12:
                return "EVDOB";
            case 14:
                return "eHRPD";
            case 7:
                return "1xRTT";
            case 11:
                return "iDen";
            case 15:
                return "HSPA+";
            case 13:
                return "LTE";
            case 19:
                return "LTE+";
            case 16:
                return "GSM";
            case 17:
                return "TDMA";
            case 18:
                return "IWLAN";
            case 20:
                return "NR SA";
        }
        return "N/A";
    }


    /* Get system generation string */
    public String sys2str(int sys) {
        // Any value outside 1 to 5 gives "--".
        switch (sys) {
            case 1:
                return "2G";
            case 2:
                return "CG";
            case 3:
                return "3G";
            case 4:
                return "4G";
            case 5:
                return "5G";
        }
        return "--";
    }


    /* Get NR state */
    public String nrstate2str(int nrstate) {
        // Any value outside 0 to 3 gives "--".
        switch (nrstate) {
            case 0:
                return "none";
            case 1:
                return "restricted";
            case 2:
                return "not_restricted";
            case 3:
                return "connected";
        }
        return "--";
    }


    /* Get NR Network type */
    public String nrtype2str(int nrtype) {
        // Any value outside 0 to 4 gives "--".
        switch (nrtype) {
            case 0:
                return "None";
            case 1:
                return "NSA";
            case 2:
                return "SA";
            case 3:
                return "NSA_MW";
            case 4:
                return "NSA+";
        }
        return "--";
    }



    public void trackEvents() {
    }

    /**
     * Turns the asynchronous cell info request into a blocking wait with a timeout. onCellInfo
     * stores the list and wakes all waiters.
     */
    private class CellInfoResultsCallback extends TelephonyManager.CellInfoCallback {
        public List<CellInfo> cellInfo;

        @Override
        public synchronized void onCellInfo(List<CellInfo> cell) {
            // A null list leaves cellInfo null, so a later wait still blocks for the full timeout.
            cellInfo = cell;
            notifyAll();
        }

        /**
         * Overloads Object.wait with an int parameter, so an int literal timeout picks this
         * version and a long argument goes to Object.wait(long), which skips the null check. It
         * returns with cellInfo still null if nothing arrives before the timeout, so callers must
         * check the field afterwards.
         */
        public synchronized void wait(int timeout) throws InterruptedException {
            // Only waits while no result is stored. A result delivered before the wait is
            // therefore not missed, since both methods lock the same callback.
            if (cellInfo == null) {
                super.wait(timeout);
            }
        }
    }
}
