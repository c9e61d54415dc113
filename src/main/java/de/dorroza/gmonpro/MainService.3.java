package de.dorroza.gmonpro;

import android.app.Activity;
import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Color;
import android.hardware.Sensor;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.preference.PreferenceManager;
import android.telephony.PhoneStateListener;
import android.telephony.SubscriptionManager;
import android.telephony.TelephonyManager;
import android.util.Log;
import android.widget.Toast;

import androidx.annotation.RequiresApi;
import androidx.core.app.NotificationCompat;
import androidx.core.content.ContextCompat;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GoogleApiAvailability;
import com.google.android.gms.common.GooglePlayServicesUtil;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.location.LocationListener;
import com.google.android.gms.location.LocationRequest;
import com.google.android.gms.location.LocationServices;

import es.dmoral.toasty.Toasty;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.util.List;
import java.util.Locale;

import me.weishu.reflection.Reflection;

/**
 * Main service for gmonpro
 *
 * data processing
 */

public class MainService extends Service implements LocationListener {

    private SensorManager mSensorManager;
    int permission_coarse_location;
    int permission_fine_location;
    int permission_phone_state;
    int permission_write_external_storage;
    Process process;
    private Sensor sensorAccelerometer;
    private Sensor sensorMagneticField;
    TelephonyManager tm;
    TelephonyManager tm1;
    int phonetype = 0;
    int sim_overview = -1;
    int geoBearing = 0;
    int simcards = -1;
    int phonecount = 0;
    String clffilepath = "";
    String gmon_dir = "/sdcard/gmonpro";
    final Handler mHandler = new Handler();
    boolean isMediaTek = false;
    boolean gsmdb_da = false;
    boolean do_clf_scan = true;
    boolean isExynos = false;
    boolean isForeground = false;
    boolean isSim1Csv = true;
    boolean isSim2Csv = true;
    boolean isSim1Kml = true;
    boolean isSim2Kml = true;
    boolean isLogCat = false;
    float[] cell_distance; // filled by Location.distanceBetween
    float[] cell2_distance; // filled by Location.distanceBetween
    double fusedLatitude;
    double fusedLongitude;
    int fusedAccuracy;
    int fusedSpeed;
    int fusedBearing;
    int fusedAltitude;
    boolean isPSensor;
    DecimalFormatSymbols formatSymbols;
    DecimalFormat df1;
    DecimalFormat df2;
    DecimalFormat df4;
    DecimalFormat df5;
    DecimalFormat df6;

    TelephonyManager tm2;
    TelephonyManager tm3;
    SubscriptionManager sm;

    /** CLF object 1 */
    CLFCellData clfcell1;
    /** CLF object 2 */
    CLFCellData clfcell2;
    /** Sim 1 object */
    SimData Sim1;
    /** Sim 2 object */
    SimData Sim2;
    /** Sim 3 object */
    SimData Sim3;

    SensorEventListener sensorEventListenerAccelrometer;
    SensorEventListener sensorEventListenerMagneticField;
    Runnable runnable;
    private PhoneStateListener phoneListener;
    private PhoneStateListener phoneListener1;
    private PhoneStateListener phoneListener2;
    private PhoneStateListener phoneListener3;

    /**
     * Zero-pads a number to the given width, e.g. (7, 3) gives "007"; a minus sign counts toward
     * the width.
     */
    static String zeroPad(int value, int width) {
        return String.format("%0" + width + "d", value);
    }

    /**
     * Runs once the base context is attached, before onCreate, so the reflection calls made later
     * in onCreate can reach members outside the public SDK.
     */
    @Override
    protected void attachBaseContext(Context base) {
        super.attachBaseContext(base);
        Reflection.unseal(base);
    }

    @Override
    public void onCreate() {
        super.onCreate();
        // "0" keeps the system language; any other stored value is applied as a locale code.
        sim_overview = Integer.parseInt(PreferenceManager.getDefaultSharedPreferences(this).getString("pref_gen_sim", "0"));
        isLogCat = false;
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(this);
        if (!prefs.getString("pref_gen_language", "0").equals("0")) {
            setLocale(prefs.getString("pref_gen_language", "0"));
        }
        if (Build.HARDWARE.startsWith("mt")) {
            isMediaTek = true;
        }
        String radioVersion = Build.getRadioVersion();
        if (Build.HARDWARE.contains("exynos") | (radioVersion != null && radioVersion.contains("g5123b"))) {
            isExynos = true;
        }
        if (isLogCat) {
            File logFile = new File(getExternalFilesDir(null), "logcat_" + System.currentTimeMillis() + ".txt");
            try {
                process = Runtime.getRuntime().exec("logcat -c");
                process = Runtime.getRuntime().exec("logcat -f " + logFile);
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        // Forces '.' as the decimal separator for every formatter so output does not change with
        // the device locale. The formatters must be set before any output is written.
        formatSymbols.setDecimalSeparator('.');
        df1.setDecimalFormatSymbols(formatSymbols);
        df2.setDecimalFormatSymbols(formatSymbols);
        df4.setDecimalFormatSymbols(formatSymbols);
        df5.setDecimalFormatSymbols(formatSymbols);
        df6.setDecimalFormatSymbols(formatSymbols);
        sm = (SubscriptionManager) getSystemService(Context.TELEPHONY_SUBSCRIPTION_SERVICE);
        tm = (TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE);
        // From API 30 the active modem count is read instead of the total phone count.
        if (Build.VERSION.SDK_INT >= 30) {
            phonecount = tm.getActiveModemCount();
        } else {
            phonecount = tm.getPhoneCount();
        }
        // Must run before the per-subscription managers are created, because they are built from
        // Sim1..Sim3.subid.
        getSimData();
        tm1 = tm.createForSubscriptionId(Sim1.subid);
        tm2 = tm.createForSubscriptionId(Sim2.subid);
        tm3 = tm.createForSubscriptionId(Sim3.subid);
        phonetype = tm.getPhoneType();
        // A value of 0 is PackageManager.PERMISSION_GRANTED in each of these checks.
        permission_coarse_location = ContextCompat.checkSelfPermission(this, "android.permission.ACCESS_COARSE_LOCATION");
        permission_fine_location = ContextCompat.checkSelfPermission(this, "android.permission.ACCESS_FINE_LOCATION");
        permission_phone_state = ContextCompat.checkSelfPermission(this, "android.permission.READ_PHONE_STATE");
        permission_write_external_storage = ContextCompat.checkSelfPermission(this, "android.permission.WRITE_EXTERNAL_STORAGE");
        if (permission_coarse_location == 0) {
            if (Build.VERSION.SDK_INT <= 28) {
                // service state, cell location, signal strengths and cell info
                tm.listen(phoneListener, 1297);
            } else {
                // as above, plus display info changes
                tm1.listen(phoneListener1, 1049873);
                // Second and third SIM listeners are registered only when that many SIM cards were
                // counted.
                if (simcards > 1) {
                    tm2.listen(phoneListener2, 1049873);
                }
                if (simcards > 2) {
                    tm3.listen(phoneListener3, 1049873);
                }
            }
        }
        SignalStrengthReflections();
        mSensorManager = (SensorManager) getSystemService(Context.SENSOR_SERVICE);
        sensorAccelerometer = mSensorManager.getDefaultSensor(Sensor.TYPE_ACCELEROMETER);
        sensorMagneticField = mSensorManager.getDefaultSensor(Sensor.TYPE_MAGNETIC_FIELD);
        for (Sensor sensor : mSensorManager.getSensorList(Sensor.TYPE_PRESSURE)) {
            isPSensor = true;
        }
        loadDatabase();
        // The carrier id name needs API 28; "--" marks it as unavailable, also when the call
        // throws or returns null.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
            try {
                Sim1.carrieridname = tm1.getSimCarrierIdName().toString();
            } catch (Exception e) {
                Sim1.carrieridname = "--";
            }
            try {
                Sim2.carrieridname = tm2.getSimCarrierIdName().toString();
            } catch (Exception e) {
                Sim2.carrieridname = "--";
            }
            try {
                Sim3.carrieridname = tm3.getSimCarrierIdName().toString();
            } catch (Exception e) {
                Sim3.carrieridname = "--";
            }
        } else {
            Sim1.carrieridname = "--";
            Sim2.carrieridname = "--";
            Sim3.carrieridname = "--";
        }
        if (checkPlayServices()) {
            startFusedLocation();
            registerRequestUpdate(this);
        }
        mSensorManager.registerListener(sensorEventListenerAccelrometer, sensorAccelerometer, SensorManager.SENSOR_DELAY_UI);
        mSensorManager.registerListener(sensorEventListenerMagneticField, sensorMagneticField, SensorManager.SENSOR_DELAY_UI);
        // The timer starts only when both fine location and phone state permissions are granted.
        if ((permission_fine_location == 0) & (permission_phone_state == 0)) {
            startTimer();
        }
        mHandler.post(runnable);
        Toasty.Config.getInstance().setErrorColor(Color.RED).apply();
    }

    private void setLocale(String language) {
        Locale locale = new Locale(language);
        Locale.setDefault(locale);
        Configuration config = new Configuration();
        config.setLocale(locale);
        getBaseContext().getResources().updateConfiguration(config, getBaseContext().getResources().getDisplayMetrics());
    }

    /**
     * From API 26 a notification channel is needed first; in both branches the enabled CSV and KML
     * logs are started after going to the foreground.
     */
    public void setToForeground() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            startMyOwnForeground();
            if (isSim1Csv){
                startLoggingSim1Csv();
            }
            if (isSim2Csv){
                startLoggingSim2Csv();
            }
            if (isSim1Kml) {
                startLoggingSim1Kml();
            }
            if (isSim2Kml) {
                startLoggingSim2Kml();
            }
        }else{
            startForeground(1,new Notification());
            if (isSim1Csv){
                startLoggingSim1Csv();
            }
            if (isSim2Csv){
                startLoggingSim2Csv();
            }
            if (isSim1Kml) {
                startLoggingSim1Kml();
            }
            if (isSim2Kml) {
                startLoggingSim2Kml();
            }
        }
    }

    /**
     * Removes the ongoing notification together with the foreground state.
     */
    public void setToBackground() {
        stopForeground(true);
        isForeground = false;
    }

    @RequiresApi(Build.VERSION_CODES.O)
    private void startMyOwnForeground(){
        String NOTIFICATION_CHANNEL_ID = "de.dorroza.gmonpro";
        String channelName = "G-MoN Pro Service9";
        // IMPORTANCE_NONE keeps the channel silent; the notification is still required to keep the
        // service in the foreground.
        NotificationChannel chan = new NotificationChannel(NOTIFICATION_CHANNEL_ID, channelName, NotificationManager.IMPORTANCE_NONE);
        chan.setLightColor(Color.BLUE);
        chan.setLockscreenVisibility(Notification.VISIBILITY_PRIVATE);
        NotificationManager manager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
        manager.createNotificationChannel(chan);

        // Reopens the app's launch activity, bringing an existing task to the front instead of
        // stacking a new one.
        Intent notificationIntent = getPackageManager().getLaunchIntentForPackage(getPackageName())
                .setPackage(null)
                .setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_RESET_TASK_IF_NEEDED);

        // FLAG_IMMUTABLE is required for PendingIntents targeting API 31 and later.
        PendingIntent pendingIntent = PendingIntent.getActivity(context, 0, notificationIntent, PendingIntent.FLAG_IMMUTABLE);

        NotificationCompat.Builder notificationBuilder = new NotificationCompat.Builder(this, NOTIFICATION_CHANNEL_ID);
        Notification notification = notificationBuilder.setOngoing(true)
                .setSmallIcon(R.drawable.ic_notify_gmonpro)
                .setContentTitle(getString(R.string.notification_start))
                .setPriority(NotificationCompat.PRIORITY_HIGH)
                .setCategory(Notification.CATEGORY_SERVICE)
                .setContentIntent(pendingIntent)
                .build();
        startForeground(48429, notification);
        isForeground = true;
    }

    /**
     * Copies the raw changelog resource into the app-specific external directory under the name
     * DemoFile.jpg, reading it in one call into a buffer sized by available().
     */
    void createExternalStoragePrivateFile() {
        File file = new File(getExternalFilesDir(null), "DemoFile.jpg");
        try {
            InputStream is = getResources().openRawResource(R.raw.changelog);
            OutputStream os = new FileOutputStream(file);
            byte[] data = new byte[is.available()];
            is.read(data);
            os.write(data);
            is.close();
            os.close();
        } catch (IOException e) {
            Log.e("ExternalStorage", "Error writing " + file, e);
        }
    }
    void deleteExternalStoragePrivateFile() {
        File file = new File(getExternalFilesDir(null), "DemoFile.jpg");
        file.delete();
    }
    boolean hasExternalStoragePrivateFile() {
        File file = new File(getExternalFilesDir(null), "DemoFile.jpg");
        return file.exists();
    }

    /** DBHelper */
    DBHelper dbHelper;
    SQLiteDatabase db;

    /**
     * Load the database
     */
    public void loadDatabase() {
        String dbState = Environment.getExternalStorageState();
        if (Environment.MEDIA_MOUNTED.equals(dbState)) {
            gmon_dir = getExternalFilesDir(null).toString();
            Log.v("G-MoN Service", "dir: "+ gmon_dir);
            File files = new File(gmon_dir);
            if (files.isDirectory()) {
                Log.v("G-MoN Service", "dir exists " );
            }else{
                files.mkdir();
                Log.v("G-MoN Service", "mkdir: " );
            }
            try {
                dbHelper = new DBHelper(getExternalFilesDir(null).toString());
                db = dbHelper.getWritableDatabase();
                gsmdb_da = true;
            } catch (Exception e) {
                gmon_dir = getExternalFilesDir(null).toString();
                Toast.makeText(this, "External storage not found!", Toast.LENGTH_LONG).show();
            }
        } else if (Environment.MEDIA_MOUNTED_READ_ONLY.equals(dbState)) {
            Toast.makeText(this, "External storage is read only!", Toast.LENGTH_LONG).show();
        } else {
            Toast.makeText(this, "External storage is not ready!", Toast.LENGTH_LONG).show();
        }
    }

    /**
     * Left-pads with zeros to the given length, e.g. ("42", 5) gives "00042". Input already that
     * long or longer is returned unchanged, which also avoids a "%00d" format.
     */
    public String leadingZeros(String input, int length) {
        if( input.length() >= length ) return input;
        return String.format("%0" + (length - input.length()) + "d%s" ,0,  input);
    }

    /**
     * Initialize import of clf
     *
     * runs in its own thread
     */
    public void clf_import(String clf_file) {
        do_clf_scan = false;
        clffilepath = clf_file;
        Thread Import_Thread = new clfimportThread();
        Import_Thread.start();
    }

    /**
     * Check google play services availability
     *
     * @return  boolean
     */
    public boolean isGooglePlayServicesAvailable(Activity activity) {
        GoogleApiAvailability googleApiAvailability = GoogleApiAvailability.getInstance();
        int status = googleApiAvailability.isGooglePlayServicesAvailable(activity);
        if(status != ConnectionResult.SUCCESS) {
            if(googleApiAvailability.isUserResolvableError(status)) {
                // 2404 is the request code handed back to the activity when the error dialog
                // returns.
                googleApiAvailability.getErrorDialog(activity, status, 2404).show();
            }else{
                Toast.makeText(getApplicationContext(), "This device is not supported.", Toast.LENGTH_LONG).show();
            }
            return false;
        }
        return true;
    }

    /**
     * Check google play services availability
     *
     * @return  boolean
     * @see  #startFusedLocation()
     */
    public boolean checkPlayServices() {
        GoogleApiAvailability googleApiAvailability = GoogleApiAvailability.getInstance();
        int status = googleApiAvailability.isGooglePlayServicesAvailable(this);
        if(status != ConnectionResult.SUCCESS) {
            if(googleApiAvailability.isUserResolvableError(status)) {
                Toast.makeText(getApplicationContext(), "This device is supported. Please download google play services", Toast.LENGTH_LONG).show();
                Log.i("G-MoN Service", "Show Google Services API Dialog");
            }else{
                Toast.makeText(getApplicationContext(), "This device is not supported.", Toast.LENGTH_LONG).show();
                Log.i("G-MoN Service", "This device is not supported.");
            }
            Log.i("G-MoN Service", "google play services false.");
            return false;
        }
        Log.i("G-MoN Service", "Google play services ok");
        return true;
    }

    private boolean checkPlayServices2() {
        int status = GooglePlayServicesUtil.isGooglePlayServicesAvailable(this);
        if(status != ConnectionResult.SUCCESS) {
            if(GooglePlayServicesUtil.isUserRecoverableError(status)) {
                Toast.makeText(getApplicationContext(),
                        "This device is supported. Please download google play services",
                        Toast.LENGTH_LONG).show();
            }else{
                Toast.makeText(getApplicationContext(), "This device is not supported.", Toast.LENGTH_LONG).show();
            }
            return false;
        }
        return true;
    }

    /**
     * Google API
     */
    private GoogleApiClient mGoogleApiClient;


    /**
     * Start google play fused location
     */
    public void startFusedLocation() {
        // An existing client is reused and only reconnected.
        if (mGoogleApiClient == null) {
            mGoogleApiClient = new GoogleApiClient.Builder(this)
                    .addApi(LocationServices.API)
                    .addConnectionCallbacks(new GoogleApiClient.ConnectionCallbacks() {

                        @Override
                        public void onConnected(Bundle bundle) { }
                        @Override
                        public void onConnectionSuspended(int i) {
                        }
                    }).addOnConnectionFailedListener(new GoogleApiClient.OnConnectionFailedListener() {
                        @Override
                        public void onConnectionFailed(ConnectionResult connectionResult) {
                        }
                    }).build();
            mGoogleApiClient.connect();
        }else{
            mGoogleApiClient.connect();
        }
    }

    /**
     * Stop google play fused location
     */
    public void stopFusedLocation() {
        if(mGoogleApiClient!= null) {
            mGoogleApiClient.disconnect();
        }
    }

    private LocationRequest mLocationRequest;
    /**
     * Requests high-accuracy updates every 1000 ms. The request is posted 1 s later to give the
     * client time to connect. On a failure other than SecurityException the client is reconnected
     * and the whole request is scheduled again, so it retries every second until it succeeds; a
     * SecurityException ends the attempts.
     */
    public void registerRequestUpdate(final LocationListener listener) {
        mLocationRequest = LocationRequest.create();
        mLocationRequest.setPriority(LocationRequest.PRIORITY_HIGH_ACCURACY);
        mLocationRequest.setInterval(1000);

        Handler handler = new Handler();
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                try {
                    LocationServices.FusedLocationApi.requestLocationUpdates(mGoogleApiClient, mLocationRequest, listener);
                } catch (SecurityException e) {
                    e.printStackTrace();
                }catch(Exception e){
                    e.printStackTrace();
                    if(!isGoogleApiClientConnected()) {
                        mGoogleApiClient.connect();
                    }
                    registerRequestUpdate(listener);
                }
            }
        },1000);
    }

    public boolean isGoogleApiClientConnected() {
        return mGoogleApiClient != null && mGoogleApiClient.isConnected();
    }


    /** Context */
    Context context=this;
    void getUserGeoInfo(double latit, double longit) {
        Geocoder geocoder = new Geocoder(context, Locale.getDefault());
        List<Address> addresses = null;
        if (Geocoder.isPresent()) {
            try {
                addresses = geocoder.getFromLocation(latit, longit, 1);
            } catch (IOException e) {
                e.printStackTrace();
            }
            if (addresses != null) {
                addresses.size();
            }
        }
    }

    @Override
    public void onLocationChanged(Location location) {
        if (location != null) {
            setFusedLatitude(location.getLatitude());
            setFusedLongitude(location.getLongitude());
            setFusedAccuracy(location.getAccuracy());
            setFusedSpeed(location.getSpeed());
            setFusedAltitude(location.getAltitude());
            setFusedBearing(location.getBearing());
            if(clfcell1.lat == 0 | clfcell1.lon == 0){
                cell_distance[0] = -1;
            }else{
                Location.distanceBetween(getFusedLatitude(),getFusedLongitude(),clfcell1.lat,clfcell1.lon, cell_distance);
            }
            if(clfcell2.lat == 0 | clfcell2.lon == 0){
                cell2_distance[0] = -1;
            }else{
                Location.distanceBetween(getFusedLatitude(),getFusedLongitude(),clfcell2.lat,clfcell2.lon, cell2_distance);
            }
        }
    }
    public void setFusedLatitude(double fusedLatitude) {
        this.fusedLatitude = fusedLatitude;
    }
    public void setFusedLongitude(double fusedLongitude) {
        this.fusedLongitude = fusedLongitude;
    }
    public void setFusedAccuracy(float fusedAccuracy) {
        this.fusedAccuracy = Math.round(fusedAccuracy);
    }
    /**
     * Converts m/s to km/h and rounds, e.g. 1.67 m/s gives 6. The speed checks against 6 elsewhere
     * therefore work in km/h.
     */
    public void setFusedSpeed(float fusedSpeed) {
        this.fusedSpeed = Math.round(fusedSpeed * 3.6f);
    }
    public void setFusedAltitude(double fusedAltitude) {
        this.fusedAltitude = (int) Math.round(fusedAltitude);
    }
    public void setFusedBearing(float fusedBearing) {
        this.fusedBearing = Math.round(fusedBearing);
    }
    public double getFusedLatitude() {
        return fusedLatitude;
    }
    public double getFusedLongitude() {
        return fusedLongitude;
    }
    public int getFusedAccuracy() {
        return fusedAccuracy;
    }
    public int getFusedSpeed() {
        return fusedSpeed;
    }
    public int getFusedAltitude() {
        return fusedAltitude;
    }
    public int getFusedBearing() {
        return fusedBearing;
    }

    /**
     * Distance in metres to the first CLF cell, or Integer.MAX_VALUE when it is unknown.
     */
    public int getCellDistance() {
        if(cell_distance.length > 1 && cell_distance[0] > -1) {
            return Math.round(cell_distance[0]);
        }else{
            return Integer.MAX_VALUE;
        }
    }

    /**
     * Initial bearing from the device to the first CLF cell in degrees, as written into
     * cell_distance[1] by Location.distanceBetween in the range -180..180. Whatever the speed, a
     * negative value is moved into 0..360, e.g. -90 becomes 270. Returns -1 when the array holds
     * no bearing.
     */
    public int getCellBearing() {
        int disspeed = getFusedSpeed();

        if(cell_distance.length > 1 ) {
            if (disspeed < 6) {
                if(cell_distance[1] < 0 ) {
                    return Math.round(cell_distance[1]+360);
                }else{
                    return Math.round(cell_distance[1]);
                }
            } else if (disspeed >= 6 && cell_distance[1] < 0 ) {
                return Math.round(cell_distance[1]+360);
            } else if(cell_distance[1] < 0 ) {
                return Math.round(cell_distance[1]+360);
            }else{
                return Math.round(cell_distance[1]);
            }
        }else{
            return -1;
        }

    }
    /**
     * Turns the bearing from device to cell into the bearing from cell to device, e.g. 30 gives
     * 210 and 200 gives 20; exactly 180 gives 360. A -1 from getCellBearing stays -1.
     */
    public int getUEAngle(){
        int thisdis = getCellBearing();
        if(thisdis > -1){
            return thisdis > 180 ? thisdis - 180 : thisdis + 180;
        }else{
            return -1;
        }
    }
    public int getUE2Angle(){
        int thisdis = getCell2Bearing();
        if(thisdis > -1){
            return thisdis > 180 ? thisdis - 180 : thisdis + 180;
        }else{
            return -1;
        }
    }

    /**
     * Signed angle between the first cell's antenna azimuth and the direction from that cell to
     * the device, in -180..180. Example: angle 350, azimuth 10 gives a difference of 340, folded
     * to 20, and -20 because 340 lies outside both accepted ranges. Angle 10, azimuth 350 gives
     * -340, folded to 20, and +20. Integer.MAX_VALUE means either input is negative.
     */
    public int getHSRDiff(){
        int bearing = getUEAngle();
        int antennaDirection = clfcell1.azi;

        // An azimuth above 360 is reduced only once, so 400 becomes 40 but 800 stays above 360.
        if(antennaDirection > 360){
            antennaDirection = antennaDirection - 360;
        }

        if((antennaDirection >= 0) & (bearing >= 0) == true){

            int difference = bearing - antennaDirection;

            int rawValue =  Math.abs(difference) % 360;

            int result = rawValue > 180 ? 360 - rawValue : rawValue;

            if((difference >= 0 & difference <= 180) | (difference <= -180 & difference >= -360) == true){
                return +1 * result;
            }else{
                return -1 * result;
            }

        }else{
            return Integer.MAX_VALUE;
        }
    }

    /**
     * Same calculation as getHSRDiff, for the second CLF cell and getUE2Angle.
     */
    public int getHSRDiff2(){
        int bearing = getUE2Angle();
        int antennaDirection = clfcell2.azi;

        if(antennaDirection > 360){
            antennaDirection = antennaDirection - 360;
        }

        if((antennaDirection >= 0) & (bearing >= 0) == true){

            int difference = bearing - antennaDirection;

            int rawValue =  Math.abs(difference) % 360;

            int result = rawValue > 180 ? 360 - rawValue : rawValue;

            if((difference >= 0 & difference <= 180) | (difference <= -180 & difference >= -360) == true){
                return +1 * result;
            }else{
                return -1 * result;
            }

        }else{
            return Integer.MAX_VALUE;
        }
    }

    public int getCell2Distance() {
        if(cell2_distance.length > 1 && cell2_distance[0] > -1) {
            return Math.round(cell2_distance[0]);
        }else{
            return Integer.MAX_VALUE;
        }
    }

    /**
     * Direction of the cell relative to the current heading in 0..360. Below 6 km/h geoBearing is
     * the heading, otherwise the fused bearing is. Example: cell bearing 30 and heading 300 give
     * -270, moved to 90.
     */
    public int getCellDirection() {
        if (getFusedSpeed() < 6) {
            double directionPre = getCellBearing() - geoBearing;
            if (directionPre < 0) {
                directionPre = directionPre + 360;
            }
            return (int) directionPre;
        } else {
            double directionPre = getCellBearing() - getFusedBearing();
            if (directionPre < 0) {
                directionPre = directionPre + 360;
            }
            return (int) directionPre;
        }
    }

    /**
     * Same speed rule as getCellDirection: geoBearing below 6 km/h, the fused bearing from 6 km/h
     * up.
     */
    public int getMapBearing() {
        if(getFusedSpeed() < 6) {
            return geoBearing;
        }else{
            return getFusedBearing();
        }
    }

}
