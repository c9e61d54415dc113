/*
 * Hosts the app's main screen. It applies the stored theme and language, requires location and
 * phone-state permission (plus notification permission from API 33), and only then builds a
 * two-tab pager and runs startup(). startup() binds and starts MainService; the instance arrives
 * through myConnection and becomes the shared state behind the options menu, the logging
 * start/pause/stop dialogs and the SIM selector. A one-second Timer copies the selected tab index
 * into the service on the main thread. The exit dialogs stop the service and finish the activity,
 * while onDestroy only unbinds and cancels the timer.
 */
package de.dorroza.gmonpro;

import android.Manifest;
import android.app.ProgressDialog;
import android.content.ComponentName;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.ServiceConnection;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.graphics.Color;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.PowerManager;
import android.preference.PreferenceManager;
import android.provider.Settings;
import android.util.Log;
import android.util.TypedValue;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.core.app.ActivityCompat;
import androidx.viewpager.widget.ViewPager;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GoogleApiAvailability;
import com.google.android.gms.maps.MapsInitializer;
import com.google.android.gms.maps.OnMapsSdkInitializedCallback;
import com.google.android.material.snackbar.Snackbar;
import com.google.android.material.tabs.TabLayout;
import com.google.firebase.analytics.FirebaseAnalytics;

import es.dmoral.toasty.Toasty;

import java.util.Locale;
import java.util.Timer;
import java.util.TimerTask;

public class MainActivity extends AppCompatActivity implements
        OnMapsSdkInitializedCallback {

    /**
     * Request code handed to the Play services error dialog in checkPlayServices().
     */
    private static final int PLAY_SERVICES_RESOLUTION_REQUEST = 9000;
    private static final String[] screenName = {"Overview", "Drive", "Map", "Speedtest"};
    private static final String TAG = "G-MoN MainActivity";
    /**
     * Created in onCreate during theme selection, with the black dialog style only for theme 2,
     * and dismissed by update(). It stays null when the stored theme value is outside 0..5,
     * because no branch then assigns it.
     */
    ProgressDialog clfimportProgressDialog = null;
    /**
     * Service instance received in onServiceConnected. It is null until the connection arrives,
     * which is why the menu and timer code test it before use.
     */
    MainService myService;
    boolean isBound = false, isGooglePlayServices = false;
    Timer timer;
    TimerTask timerTask;
    /**
     * Created while the activity is constructed on the main thread, so runnables posted to it from
     * the Timer thread run on the main thread.
     */
    final Handler handler = new Handler();
    /**
     * Index of the tab the user last selected. The timer task copies it into myService.activeTab
     * every second.
     */
    int selectedTab = 0;
    /**
     * Service intent assigned in startup() just before bindService. The connection callback reuses
     * it for startService, and onDestroy treats a non-null value as proof that a bind was
     * attempted.
     */
    Intent intent;
    /**
     * Theme index from the "pref_gen_theme" setting. The blue branch never assigns it, so blue and
     * unknown values leave it at 0. The value 2 (black) makes every dialog set its button text to
     * white after showing.
     */
    int theme;
    /**
     * Action text colour for snackbars. It is taken from the theme's colorAccent in onCreate,
     * except for theme 5, which forces red.
     */
    int snack_color;
    protected EditText mExtensionText;
    private FirebaseAnalytics mFirebaseAnalytics;
    /**
     * Receives the bound service. The binder cast only works because MainService returns its local
     * binder class from an in-process bind.
     */
    private ServiceConnection myConnection = new ServiceConnection() {
        //Wird aufgerufen, wenn der Service sich verbindet
        public void onServiceConnected(ComponentName className,
                                       IBinder service) {
            //Instanz des Services holen
            MainService.MyLocalBinder binder = (MainService.MyLocalBinder) service;
            // myService is assigned before isBound becomes true, so any code that checks isBound
            // finds the service ready.
            myService = binder.getService();
            isBound = true;

            // Starting the already bound service turns it into a started service too. It therefore
            // keeps running after unbindService in onDestroy, until stopSelf is called from an
            // exit dialog.
            startService(intent);

            // Forces onPrepareOptionsMenu to run again now that myService exists, so the logging
            // and SIM items reflect the service state.
            invalidateOptionsMenu();
        }

        //Wird aufgerufen, wenn die Verbindung abstürzt/fehlschlägt
        public void onServiceDisconnected(ComponentName className) {
            // Only the flag is cleared; myService keeps its last reference.
            isBound = false;
        }
    };
    private ViewPager viewPager;

    /**
     * Callback from MapsInitializer.initialize in onCreate. It only logs which map renderer the
     * SDK chose; any other enum value falls through silently.
     */
    @Override
    public void onMapsSdkInitialized(MapsInitializer.Renderer renderer) {
        switch (renderer) {
            case LATEST:
                Log.d(TAG, "The latest version of the renderer is used.");
                break;
            case LEGACY:
                Log.d(TAG, "The legacy version of the renderer is used.");
                break;
        }
    }

    /**
     * Order matters here: the theme is set before super.onCreate and setContentView so that views
     * inflate with it, and the locale is applied before setContentView so that layout strings
     * resolve in that language. The tab UI and startup() run only when every required permission
     * is already granted.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {

        // Obtain the FirebaseAnalytics instance.
        mFirebaseAnalytics = FirebaseAnalytics.getInstance(this);

        // Asks the Maps SDK for the latest renderer; the choice is reported back through
        // onMapsSdkInitialized on this activity.
        MapsInitializer.initialize(getApplicationContext(), MapsInitializer.Renderer.LATEST, this);

        Bundle bundle = new Bundle();
        bundle.putString(FirebaseAnalytics.Param.ITEM_ID, "TestID");
        bundle.putString(FirebaseAnalytics.Param.ITEM_NAME, "Testname");
        bundle.putString(FirebaseAnalytics.Param.CONTENT_TYPE, "image");

        //bundle for model and manufactor
        Bundle bundle2 = new Bundle();
        // Device details sent with the "Theme" analytics event, e.g. Model becomes MODEL + " " +
        // PRODUCT + " " + BRAND + " " + RELEASE + " - " + ID.
        bundle2.putString("Manufacturer", android.os.Build.MANUFACTURER);
        bundle2.putString("Model", android.os.Build.MODEL + " " + android.os.Build.PRODUCT + " " + android.os.Build.BRAND + " " + android.os.Build.VERSION.RELEASE + " - " + android.os.Build.ID);

        //Load Theme
        SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(MainActivity.this);
        // The theme setting is stored as a numeric string and parsed again for each branch, so a
        // non-numeric value throws NumberFormatException here. Value 0, which is also the default
        // when the key is absent, selects blue and leaves the theme field at 0.
        if (Integer.parseInt(sp.getString("pref_gen_theme", "0")) == 0) {
            setTheme(R.style.AppTheme_Blue);
            clfimportProgressDialog = new ProgressDialog(MainActivity.this);
            bundle2.putString("Color", "blue");
            // Recolours Toasty's info and error toasts for the whole app to match the chosen
            // theme.
            Toasty.Config.getInstance().setInfoColor(getResources().getColor(R.color.colorPrimaryDarkBlue)).setErrorColor(getResources().getColor(R.color.colorPrimaryDarkBlue)).apply();
        } else if (Integer.parseInt(sp.getString("pref_gen_theme", "0")) == 1) {
            setTheme(R.style.AppTheme_Red);
            clfimportProgressDialog = new ProgressDialog(MainActivity.this);
            bundle2.putString("Color", "red");
            Toasty.Config.getInstance().setInfoColor(getResources().getColor(R.color.colorPrimaryDarkRed)).setErrorColor(getResources().getColor(R.color.colorPrimaryDarkRed)).apply();
            theme = 1;
        } else if (Integer.parseInt(sp.getString("pref_gen_theme", "0")) == 2) {
            setTheme(R.style.AppTheme_Black);
            // Only the black theme builds its progress dialog with an explicit dialog style; the
            // other themes use the default dialog style from the activity theme.
            clfimportProgressDialog = new ProgressDialog(MainActivity.this, R.style.AppTheme_Black_Dialog_Alert);
            bundle2.putString("Color", "black");
            Toasty.Config.getInstance().setInfoColor(Color.BLACK).setErrorColor(Color.BLACK).apply();
            theme = 2;
        } else if (Integer.parseInt(sp.getString("pref_gen_theme", "0")) == 3) {
            setTheme(R.style.AppTheme_Magenta);
            clfimportProgressDialog = new ProgressDialog(MainActivity.this);
            bundle2.putString("Color", "magenta");
            Toasty.Config.getInstance().setInfoColor(getResources().getColor(R.color.colorPrimaryDarkMagenta)).setErrorColor(getResources().getColor(R.color.colorPrimaryDarkMagenta)).apply();
            theme = 3;
        } else if (Integer.parseInt(sp.getString("pref_gen_theme", "0")) == 4) {
            setTheme(R.style.AppTheme_Tef);
            clfimportProgressDialog = new ProgressDialog(MainActivity.this);
            bundle2.putString("Color", "tef");
            Toasty.Config.getInstance().setInfoColor(getResources().getColor(R.color.colorPrimaryDarkTef)).setErrorColor(getResources().getColor(R.color.colorPrimaryDarkTef)).apply();
            theme = 4;
        } else if (Integer.parseInt(sp.getString("pref_gen_theme", "0")) == 5) {
            setTheme(R.style.AppTheme_Iliad);
            clfimportProgressDialog = new ProgressDialog(MainActivity.this);
            bundle2.putString("Color", "iliad");
            Toasty.Config.getInstance().setInfoColor(getResources().getColor(R.color.colorPrimaryIliad)).setErrorColor(getResources().getColor(R.color.colorPrimaryIliad)).apply();
            theme = 5;
        }

        // Resolves colorAccent from the theme just set; with resolveRefs true, data holds the
        // final colour int.
        TypedValue typedValue1 = new TypedValue();
        MainActivity.this.getTheme().resolveAttribute(android.R.attr.colorAccent, typedValue1, true);
        snack_color = typedValue1.data;
        // The Iliad theme (value 5) overrides the resolved accent with plain red for snackbar
        // actions.
        if (Integer.parseInt(sp.getString("pref_gen_theme", "0")) == 5) {
            snack_color = Color.RED;
        }


        super.onCreate(savedInstanceState);


        //Languageselection
        SharedPreferences sharedPrefs = PreferenceManager.getDefaultSharedPreferences(this);
        // "0" keeps the system language. Any other value is used directly as a language code for a
        // new Locale.
        if (!sharedPrefs.getString("pref_gen_language", "0").equals("0")) {
            setLocale(sharedPrefs.getString("pref_gen_language", "0"));
        }

        // From here on views exist. The analytics event that follows reports the theme colour and
        // the device details gathered above.
        setContentView(R.layout.activity_main);

        //FIREBASE ANALYTICS
        mFirebaseAnalytics.logEvent("Theme", bundle2);

        // Runs before the permission check, so a user-resolvable Play services problem shows its
        // dialog even when the tab UI is not built.
        checkPlayServices();

        // Find the toolbar view inside the activity layout
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);

        // Sets the Toolbar to act as the ActionBar for this Activity window.
        // Make sure the toolbar exists in the activity and is not null
        setSupportActionBar(toolbar);

        // Put on the toolbar after setSupportActionBar so the logo appears in the action bar.
        toolbar.setLogo(R.drawable.ic_action_gmonpro);

        // Indices 0 and 1 are checked on all API levels; index 2 (POST_NOTIFICATIONS) is checked
        // only from API 33. The whole array is requested in both dialogs.
        final String[] permissions = {
                Manifest.permission.ACCESS_FINE_LOCATION,
                Manifest.permission.READ_PHONE_STATE,
                Manifest.permission.POST_NOTIFICATIONS
        };

        // Non-short-circuit & and | evaluate every permission check. Because the two SDK
        // conditions exclude each other, at most one of the two flags can be true. Example: on API
        // 31 with location granted but phone state denied, noPermissions is true and
        // noPermissionsAndroid13 is false.
        boolean noPermissions = Build.VERSION.SDK_INT < 33 &
                (ActivityCompat.checkSelfPermission(this, permissions[0]) != PackageManager.PERMISSION_GRANTED |
                        ActivityCompat.checkSelfPermission(this, permissions[1]) != PackageManager.PERMISSION_GRANTED);

        boolean noPermissionsAndroid13 = Build.VERSION.SDK_INT >= 33 &
                (ActivityCompat.checkSelfPermission(this, permissions[0]) != PackageManager.PERMISSION_GRANTED |
                        ActivityCompat.checkSelfPermission(this, permissions[1]) != PackageManager.PERMISSION_GRANTED |
                        ActivityCompat.checkSelfPermission(this, permissions[2]) != PackageManager.PERMISSION_GRANTED);

        // In both permission branches viewPager stays unset and startup() does not run, so the
        // service is never bound in this launch. The only way forward is the permission result or
        // a restart.
        if (noPermissions) {
            AlertDialog.Builder builder = new AlertDialog.Builder(this);
            builder.setMessage(getString(R.string.permissions_text));
            builder.setTitle(getString(R.string.permissions_title));
            builder.setPositiveButton("OK", new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int which) {
                    // Request code 0 is the case handled in onRequestPermissionsResult.
                    ActivityCompat.requestPermissions(MainActivity.this, permissions, 0);
                }
            });
            builder.setNegativeButton(getString(R.string.btn_appset), new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    // Go to app settings activity
                    Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
                    // Opens this app's own details page in system settings so the user can grant
                    // permissions there.
                    intent.setData(Uri.fromParts("package", getPackageName(), null));
                    startActivityForResult(intent, 128);
                }
            });
            builder.show();
        } else if (noPermissionsAndroid13) {
            AlertDialog.Builder builder = new AlertDialog.Builder(this);
            builder.setMessage(getString(R.string.permissions_text));
            builder.setTitle(getString(R.string.permissions_title));
            builder.setPositiveButton("OK", new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int which) {
                    ActivityCompat.requestPermissions(MainActivity.this, permissions, 0);
                }
            });
            builder.setNegativeButton(getString(R.string.btn_appset), new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    // Go to app settings activity
                    Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
                    intent.setData(Uri.fromParts("package", getPackageName(), null));
                    startActivityForResult(intent, 128);
                }
            });
            builder.show();
        } else {
            //All Permission fine
            TabLayout tabLayout = (TabLayout) findViewById(R.id.tabs);
            // Exactly two tabs are added, and the count read from tabLayout below sizes the pager
            // adapter to match.
            tabLayout.addTab(tabLayout.newTab().setText(getString(R.string.title_tab1)));
            tabLayout.addTab(tabLayout.newTab().setText(getString(R.string.title_tab3)));


            viewPager = (ViewPager) findViewById(R.id.container);
            final TabPagerAdapter adapter = new TabPagerAdapter
                    (getSupportFragmentManager(), tabLayout.getTabCount());
            viewPager.setAdapter(adapter);

            // A limit of 2 keeps both pages and their fragments alive when the user switches tabs.
            viewPager.setOffscreenPageLimit(2);
            // Syncs the tab indicator when the user swipes the pager. The listener below does the
            // reverse and records the index for the timer.
            viewPager.addOnPageChangeListener(new TabLayout.TabLayoutOnPageChangeListener(tabLayout));
            tabLayout.addOnTabSelectedListener(new TabLayout.OnTabSelectedListener() {
                @Override
                public void onTabSelected(TabLayout.Tab tab) {
                    MainActivity.this.viewPager.setCurrentItem(tab.getPosition());
                    selectedTab = tab.getPosition();
                }

                @Override
                public void onTabUnselected(TabLayout.Tab tab) {

                }

                @Override
                public void onTabReselected(TabLayout.Tab tab) {

                }

            });

            // Reached only when all required permissions were granted before this launch.
            startup();
        }

    }

    /**
     * Replaces the JVM default locale and updates the base context's resources. Only strings
     * resolved after this call use the new language.
     */
    private void setLocale(String lang) {

        Locale myLocale = new Locale(lang);
        Locale.setDefault(myLocale);
        Configuration config = new Configuration();
        config.setLocale(myLocale);
        getBaseContext().getResources().updateConfiguration(config, getBaseContext().getResources().getDisplayMetrics());

    }

    // This listener should be called, when the user has select OK or does not allow a permission
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        switch (requestCode) {
            case 0: {

                // Only the first two results, location and phone state, decide success. On success
                // the app relaunches itself and System.exit(0) kills the process, so the next
                // onCreate runs fresh and takes the branch that builds the tabs and calls
                // startup().
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED
                        && grantResults[1] == PackageManager.PERMISSION_GRANTED) {

                    // Restart App to get reloaded with its original shape because the startup procedure must be executed
                    Intent i = getBaseContext().getPackageManager()
                            .getLaunchIntentForPackage(getBaseContext().getPackageName());
                    i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                    finish();
                    startActivity(i);
                    System.exit(0);

                } else {
                    //Show dialog about missing permissions
                    AlertDialog.Builder builder = new AlertDialog.Builder(this);
                    builder.setMessage(getString(R.string.miss_permissions_text));
                    builder.setTitle(getString(R.string.miss_permissions_title));
                    builder.setPositiveButton(getString(R.string.btn_restart), new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int which) {
                            // Restart App ot get reloaded with its original shape because the startup procedure must be executed
                            Intent i = getBaseContext().getPackageManager()
                                    .getLaunchIntentForPackage(getBaseContext().getPackageName());
                            i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                            finish();
                            startActivity(i);
                            System.exit(0);
                        }
                    });
                    builder.setNegativeButton(getString(R.string.btn_close), new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            // Closing ends the whole process, not just this activity.
                            System.exit(0);
                        }
                    });
                    builder.show();
                }
                return;

            }
        }
    }

    //This function will be called when user grant all permission needed (on fresh app start or by config in the app settings)
    private void startup() {
        //Check for battery optimization
        String packageName = getApplicationContext().getPackageName();
        // The snackbar below anchors on viewPager, which onCreate assigns before calling
        // startup(); calling startup() earlier would pass a null view.
        PowerManager pm = (PowerManager) getApplicationContext().getSystemService(POWER_SERVICE);

        if (pm.isIgnoringBatteryOptimizations(packageName))
            new Intent().setAction(Settings.ACTION_IGNORE_BATTERY_OPTIMIZATION_SETTINGS);
        else {
            // Shown only while the app is still subject to battery optimization. It stays for
            // 15000 ms, and its action opens the app details settings page.
            Snackbar.make(viewPager, getString(R.string.snack_text_battery_opt), 15000)
                    .setActionTextColor(snack_color)
                    .setAction(getString(R.string.snack_btn_battery_opt), new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            Intent intent = new Intent();
                            intent.setAction(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
                            Uri uri = Uri.fromParts("package", getPackageName(), null);
                            intent.setData(uri);
                            startActivity(intent);
                        }
                    }).show();
        }

        // Binde Service
        intent = new Intent(getApplicationContext(), MainService.class);
        // BIND_AUTO_CREATE creates the service if needed. The connection result arrives later on
        // the main thread, so myService is still null when the timer and menu first run.
        bindService(intent, myConnection, BIND_AUTO_CREATE);

        // The timer starts right after the bind request; its task skips the service until the
        // connection has arrived.
        startTimer();

        //Display Changelog
        final ChangeLog cl = new ChangeLog(this);
        // Shows the full changelog only on the first run that ChangeLog detects.
        if (cl.firstRun())
            cl.getFullLogDialog().show();

    }

    @Override
    public void onBackPressed() {
        // In the black theme the dialog is built with create() and then shown, because getButton
        // returns the buttons only after show(). Their text is then forced to white. Other themes
        // chain straight to show().
        if (theme == 2) {
            AlertDialog.Builder builder = new AlertDialog.Builder(this);
            builder.setTitle(getString(R.string.dialog_exit_title));
            builder.setMessage(getString(R.string.dialog_exit_question));
            builder.setPositiveButton(getString(R.string.yes_big), new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int which) {
                    // Clearing isForeground before stopSelf lets the service tell this
                    // user-requested stop apart from a normal stop; the guard skips both when no
                    // connection has arrived yet.
                    if (isBound && myService != null) {
                        myService.isForeground = false;
                        myService.stopSelf();
                    }
                    dialog.dismiss();
                    //Für den Fall, dass der User nur das Fenster Geschlossen hat
                    MainActivity.this.finish();
                }
            });
            builder.setNegativeButton(getString(R.string.no_big), new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    dialog.dismiss();
                }
            });
            AlertDialog alert = builder.create();
            alert.show();
            Button bq = alert.getButton(DialogInterface.BUTTON_POSITIVE);
            bq.setTextColor(Color.WHITE);
            Button bq2 = alert.getButton(DialogInterface.BUTTON_NEGATIVE);
            bq2.setTextColor(Color.WHITE);
        } else {
            new AlertDialog.Builder(this)
                    .setTitle(getString(R.string.dialog_exit_title))
                    .setMessage(getString(R.string.dialog_exit_question))
                    .setPositiveButton(getString(R.string.yes_big), new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int which) {
                            if (isBound && myService != null) {
                                myService.isForeground = false;
                                myService.stopSelf();
                            }
                            dialog.dismiss();
                            //Für den Fall, dass der User nur das Fenster Geschlossen hat
                            MainActivity.this.finish();
                        }
                    })
                    .setNegativeButton(getString(R.string.no_big), new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.dismiss();
                        }
                    })
                    .show();
        }
    }

    //Prüft beim Wechsel zurück in die App ob sich die Preferences verändert haben
    @Override
    public void onResume() {
        // Re-reads the language and brightness settings every time the activity returns, so
        // changes made in SettingsActivity take effect without a restart.
        SharedPreferences sharedPrefs = PreferenceManager.getDefaultSharedPreferences(this);
        if (!sharedPrefs.getString("pref_gen_language", "0").equals("0")) {
            setLocale(sharedPrefs.getString("pref_gen_language", "0"));
        }


        SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(MainActivity.this);

        // Brightness "0" clears keep-screen-on and restores the system brightness. "1", "2" and
        // "3" keep the screen on with no override, backlight off or full brightness. Any other
        // non-zero value keeps the screen on and leaves brightness unchanged.
        if (!sp.getString("pref_gen_brightness", "0").equals("0")) {
            WindowManager.LayoutParams layout = getWindow().getAttributes();
            layout.flags |= WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON;
            if (sp.getString("pref_gen_brightness", "0").equals("1"))
                layout.screenBrightness = WindowManager.LayoutParams.BRIGHTNESS_OVERRIDE_NONE;
            else if (sp.getString("pref_gen_brightness", "0").equals("2"))
                layout.screenBrightness = WindowManager.LayoutParams.BRIGHTNESS_OVERRIDE_OFF;
            else if (sp.getString("pref_gen_brightness", "0").equals("3"))
                layout.screenBrightness = WindowManager.LayoutParams.BRIGHTNESS_OVERRIDE_FULL;
            getWindow().setAttributes(layout);
        } else {
            WindowManager.LayoutParams layout = getWindow().getAttributes();
            getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
            // Setting brightness to default backlight
            layout.screenBrightness = WindowManager.LayoutParams.BRIGHTNESS_OVERRIDE_NONE;
            getWindow().setAttributes(layout);
        }
        super.onResume();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // The same menu is rebuilt in onPrepareOptionsMenu, which is where item states are
        // adjusted.
        getMenuInflater().inflate(R.menu.menu_main, menu);
        return true;
    }

    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {
        //RecreateMenu on every invalidateOptionsMenu()
        menu.clear();
        // Clearing and inflating again resets every item before the service state is applied, so
        // each invalidateOptionsMenu starts from the XML defaults.
        getMenuInflater().inflate(R.menu.menu_main, menu);

        //Readjust Menu


        MenuItem status = menu.findItem(R.id.menu_logging);

        try {
            // Before the service connects, myService is null. The NullPointerException is caught
            // and the logging item keeps its XML title and icon. Running shows the stop icon,
            // paused shows the pause icon, and stopped shows the record icon.
            if (myService.isForeground && !myService.isPaused) {
                status.setTitle("Stop Cell Log");
                status.setIcon(R.drawable.baseline_stop_white_24);
            } else if (myService.isForeground && myService.isPaused) {
                status.setTitle("Stop Cell Log");
                status.setIcon(R.drawable.baseline_pause_white_24);
            } else {
                status.setTitle("Start Cell Log");
                status.setIcon(R.drawable.baseline_fiber_manual_record_white_24);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        MenuItem menu_sim = menu.findItem(R.id.menu_sim);

        try {
            // The SIM selector is shown only when the service reports more than one phone slot.
            // Its icon follows sim_overview: 0 gives card 1, 1 gives card 2, any other value gives
            // card 3.
            if (myService.phonecount > 1) {
                menu_sim.setEnabled(true);
                menu_sim.setVisible(true);
                try {
                    if (myService.sim_overview == 0)
                        menu_sim.setIcon(R.drawable.baseline_sim_card1_white_24);
                    else if (myService.sim_overview == 1)
                        menu_sim.setIcon(R.drawable.baseline_sim_card2_white_24);
                    else
                        menu_sim.setIcon(R.drawable.baseline_sim_card3_white_24);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            } else {
                menu_sim.setEnabled(false);
                menu_sim.setVisible(false);
            }
        } catch (NullPointerException e) {
            e.printStackTrace();
        }


        // Returning the superclass result lets the platform decide whether to display the menu.
        return super.onPrepareOptionsMenu(menu);
    }

    //Menu
    @Override
    public boolean onOptionsItemSelected(final MenuItem item) {
        // Handle item selection
        int itemId = item.getItemId();
        //Mobile Networks
        if (itemId == R.id.menu_RadioInfo) {
            Intent radioInfoIntent = new Intent();
            // The RadioInfo screen lives in the settings package before API 30 and in the phone
            // package from API 30 on.
            if (Build.VERSION.SDK_INT < 30)
                radioInfoIntent.setClassName("com.android.settings", "com.android.settings.RadioInfo");
            else
                radioInfoIntent.setClassName("com.android.phone", "com.android.phone.settings.RadioInfo");
            try {
                // A SecurityException when launching shows an error toast instead of crashing.
                startActivity(radioInfoIntent);
            } catch (SecurityException se) {
                Toasty.error(MainActivity.this, getString(R.string.toast_adv_mob_net_set), Toast.LENGTH_LONG, true).show();
            }

            return true;
        }
        //Network settings main
        if (itemId == R.id.menu_NetworkSettings) {
            Intent intent = new Intent();
            // Opens the system data roaming settings as a new task, with the same
            // SecurityException handling as above.
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            intent.setAction(Settings.ACTION_DATA_ROAMING_SETTINGS);
            try {
                startActivity(intent);
            } catch (SecurityException se) {
                Toasty.error(MainActivity.this, getString(R.string.toast_adv_mob_net_set), Toast.LENGTH_LONG, true).show();
            }
            return true;
        }
        //Checkphone
        if (itemId == R.id.menu_checkphone) {
            Intent checkphoneIntent = new Intent();
            // Launches Checkphone by its class name inside this app's package; the log browser and
            // CLF import items below work the same way.
            checkphoneIntent.setClassName("de.dorroza.gmonpro", "de.dorroza.gmonpro.Checkphone");
            startActivity(checkphoneIntent);
            return true;
        }
        //Preferences
        if (itemId == R.id.menu_settings) {
            Intent settingsIntent = new Intent(MainActivity.this, SettingsActivity.class);
            startActivity(settingsIntent);
            return true;
        }
        //Log Browser
        if (itemId == R.id.menu_logbrowser) {
            Intent logBrowserIntent = new Intent();
            logBrowserIntent.setClassName("de.dorroza.gmonpro", "de.dorroza.gmonpro.LogBrowser");
            startActivity(logBrowserIntent);
            return true;
        }
        //CLF Importer
        if (itemId == R.id.menu_importclf) {
            Intent clfImportIntent = new Intent();
            clfImportIntent.setClassName("de.dorroza.gmonpro", "de.dorroza.gmonpro.CLFImport");
            startActivity(clfImportIntent);
            return true;
        }
        //Changelog
        if (itemId == R.id.menu_changelog) {
            final ChangeLog cl = new ChangeLog(this);
            // Unlike startup(), this shows the full changelog whenever the item is chosen, not
            // only on first run.
            cl.getFullLogDialog().show();
            return true;
        }
        //About
        if (itemId == R.id.menu_about) {
            AboutBox.Show(this);
            return true;
        }
        if (itemId == R.id.menu_logging) {
            //Start/Stop Service
            if (isBound && myService != null) {
                // Three service states drive this item. Running asks stop or pause, paused asks
                // stop or resume, and anything else starts logging at once. When the service is
                // not bound, nothing happens and the call falls through to the superclass.
                if (myService.isForeground && !myService.isPaused) {
                    if (theme == 2) {
                        AlertDialog.Builder builder = new AlertDialog.Builder(this);
                        builder.setMessage(getString(R.string.dialog_pause_question));
                        builder.setPositiveButton(getString(R.string.stop_big), new DialogInterface.OnClickListener() {

                            public void onClick(DialogInterface dialog, int which) {
                                // Stop moves the service out of the foreground, clears the pause
                                // flag, resets the icon to record and logs the logging duration to
                                // analytics.
                                myService.setToBackground();
                                myService.isPaused = false;
                                item.setIcon(R.drawable.baseline_fiber_manual_record_white_24);
                                Toasty.info(MainActivity.this, getString(R.string.toast_log_end), Toast.LENGTH_LONG, true).show();
                                Bundle bundle = new Bundle();
                                bundle.putDouble("Logdauer", myService.logduration);
                                mFirebaseAnalytics.logEvent("Logtime", bundle);
                                dialog.dismiss();
                            }
                        });
                        builder.setNegativeButton(getString(R.string.pause_big), new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                item.setIcon(R.drawable.baseline_pause_white_24);
                                // Pause only sets the service flag; the service stays in the
                                // foreground, so the menu later shows the pause icon.
                                myService.isPaused = true;
                                Toasty.info(MainActivity.this, getString(R.string.toast_log_paused), Toast.LENGTH_LONG, true).show();
                                dialog.dismiss();
                            }
                        });
                        AlertDialog alert = builder.create();
                        alert.show();
                        // As in the exit dialog, the white text is set after show(), when the
                        // buttons exist.
                        Button bq = alert.getButton(DialogInterface.BUTTON_POSITIVE);
                        bq.setTextColor(Color.WHITE);
                        Button bq2 = alert.getButton(DialogInterface.BUTTON_NEGATIVE);
                        bq2.setTextColor(Color.WHITE);
                    } else {
                        new AlertDialog.Builder(this)

                                .setMessage(getString(R.string.dialog_pause_question))
                                .setPositiveButton(getString(R.string.stop_big), new DialogInterface.OnClickListener() {

                                    public void onClick(DialogInterface dialog, int which) {
                                        myService.setToBackground();
                                        myService.isPaused = false;
                                        item.setIcon(R.drawable.baseline_fiber_manual_record_white_24);
                                        Toasty.info(MainActivity.this, getString(R.string.toast_log_end), Toast.LENGTH_LONG, true).show();
                                        Bundle bundle = new Bundle();
                                        bundle.putDouble("Logdauer", myService.logduration);
                                        mFirebaseAnalytics.logEvent("Logtime", bundle);
                                        dialog.dismiss();
                                    }
                                })
                                .setNegativeButton(getString(R.string.pause_big), new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {
                                        item.setIcon(R.drawable.baseline_pause_white_24);
                                        myService.isPaused = true;
                                        Toasty.info(MainActivity.this, getString(R.string.toast_log_paused), Toast.LENGTH_LONG, true).show();
                                        dialog.dismiss();
                                    }
                                })
                                .show();
                    }
                    return true;
                } else if (myService.isForeground && myService.isPaused) {
                    if (theme == 2) {
                        AlertDialog.Builder builder = new AlertDialog.Builder(this);
                        builder.setMessage(getString(R.string.dialog_unpause_question));
                        builder.setPositiveButton(getString(R.string.stop_big), new DialogInterface.OnClickListener() {

                            public void onClick(DialogInterface dialog, int which) {
                                // Same stop steps as above, without touching the pause flag.
                                myService.setToBackground();
                                item.setIcon(R.drawable.baseline_fiber_manual_record_white_24);
                                Toasty.info(MainActivity.this, getString(R.string.toast_log_end), Toast.LENGTH_LONG, true).show();
                                Bundle bundle = new Bundle();
                                bundle.putDouble("Logdauer", myService.logduration);
                                mFirebaseAnalytics.logEvent("Logtime", bundle);
                                dialog.dismiss();
                            }
                        });
                        builder.setNegativeButton(getString(R.string.unpause_big), new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                item.setIcon(R.drawable.baseline_stop_white_24);
                                // Resume clears the pause flag and sets the stop icon, matching
                                // the running state in onPrepareOptionsMenu.
                                myService.isPaused = false;
                                Toasty.info(MainActivity.this, getString(R.string.toast_log_unpaused), Toast.LENGTH_LONG, true).show();
                                dialog.dismiss();
                            }
                        });
                        AlertDialog alert = builder.create();
                        alert.show();
                        Button bq = alert.getButton(DialogInterface.BUTTON_POSITIVE);
                        bq.setTextColor(Color.WHITE);
                        Button bq2 = alert.getButton(DialogInterface.BUTTON_NEGATIVE);
                        bq2.setTextColor(Color.WHITE);
                    } else {
                        new AlertDialog.Builder(this)
                                .setMessage(getString(R.string.dialog_unpause_question))
                                .setPositiveButton(getString(R.string.stop_big), new DialogInterface.OnClickListener() {

                                    public void onClick(DialogInterface dialog, int which) {
                                        myService.setToBackground();
                                        item.setIcon(R.drawable.baseline_fiber_manual_record_white_24);
                                        Toasty.info(MainActivity.this, getString(R.string.toast_log_end), Toast.LENGTH_LONG, true).show();
                                        Bundle bundle = new Bundle();
                                        bundle.putDouble("Logdauer", myService.logduration);
                                        mFirebaseAnalytics.logEvent("Logtime", bundle);
                                        dialog.dismiss();
                                    }
                                })
                                .setNegativeButton(getString(R.string.unpause_big), new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {
                                        item.setIcon(R.drawable.baseline_stop_white_24);
                                        myService.isPaused = false;
                                        Toasty.info(MainActivity.this, getString(R.string.toast_log_unpaused), Toast.LENGTH_LONG, true).show();
                                        dialog.dismiss();
                                    }
                                })
                                .show();
                    }
                    return true;
                } else {
                    // Starting moves the service to the foreground and clears isPaused. It resets
                    // logduration to 0, so the duration logged at the next stop covers only this
                    // session.
                    myService.setToForeground();
                    item.setIcon(R.drawable.baseline_stop_white_24);
                    myService.isPaused = false;
                    Toasty.info(MainActivity.this, getString(R.string.toast_log_start), Toast.LENGTH_LONG, true).show();
                    myService.logduration = 0;
                    return true;
                }
            }
        }
        //Exit
        if (itemId == R.id.menu_exit) {

            // The exit item repeats the back-button dialog; the existing comment in it explains
            // the null check.
            if (theme == 2) {
                AlertDialog.Builder builder = new AlertDialog.Builder(this);
                builder.setTitle(getString(R.string.dialog_exit_title));
                builder.setMessage(getString(R.string.dialog_exit_question));
                builder.setPositiveButton(getString(R.string.yes_big), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // The exit path clears the foreground flag, stops the service and finishes
                        // the activity; before the service is bound there is none to stop.
                        if (myService != null) {
                            myService.isForeground = false;
                            myService.stopSelf();
                        }
                        dialog.dismiss();
                        //Für den Fall, dass der User nur das Fenster Geschlossen hat
                        MainActivity.this.finish();
                    }
                });
                builder.setNegativeButton(getString(R.string.no_big), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                });
                AlertDialog alert = builder.create();
                alert.show();
                Button bq = alert.getButton(DialogInterface.BUTTON_POSITIVE);
                bq.setTextColor(Color.WHITE);
                Button bq2 = alert.getButton(DialogInterface.BUTTON_NEGATIVE);
                bq2.setTextColor(Color.WHITE);
            } else {
                new AlertDialog.Builder(this)
                        .setTitle(getString(R.string.dialog_exit_title))
                        .setMessage(getString(R.string.dialog_exit_question))
                        .setPositiveButton(getString(R.string.yes_big), new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                if (myService != null) {
                                    myService.isForeground = false;
                                    myService.stopSelf();
                                }
                                dialog.dismiss();
                                //Für den Fall, dass der User nur das Fenster Geschlossen hat
                                MainActivity.this.finish();
                            }
                        })
                        .setNegativeButton(getString(R.string.no_big), new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                dialog.dismiss();
                            }
                        })
                        .show();
            }

            return true;
        }

        if (itemId == R.id.menu_sim) {
            if (isBound && myService != null) {
                // Non-short-circuit operators evaluate every field. Cycle traced: with three SIMs
                // 0→1→2→0 (2 reaches the final else); with two SIMs 0→1→0; with neither is2Sim nor
                // is3Sim set, 0 stays 0 through the final else. Each step updates the icon and
                // shows a toast.
                if (myService.sim_overview == 0 & (myService.is2Sim | myService.is3Sim)) {
                    myService.sim_overview = 1;
                    item.setIcon(R.drawable.baseline_sim_card2_white_24);
                    Toasty.info(MainActivity.this, getString(R.string.show_sim2), Toast.LENGTH_LONG).show();
                } else if (myService.sim_overview == 1 & myService.simcards < 3) {
                    myService.sim_overview = 0;
                    item.setIcon(R.drawable.baseline_sim_card1_white_24);
                    Toasty.info(MainActivity.this, getString(R.string.show_sim1), Toast.LENGTH_LONG).show();
                } else if (myService.sim_overview == 1 & myService.simcards == 3) {
                    myService.sim_overview = 2;
                    item.setIcon(R.drawable.baseline_sim_card3_white_24);
                    Toasty.info(MainActivity.this, getString(R.string.show_sim3), Toast.LENGTH_LONG).show();
                } else {
                    myService.sim_overview = 0;
                    item.setIcon(R.drawable.baseline_sim_card1_white_24);
                    Toasty.info(MainActivity.this, getString(R.string.show_sim1), Toast.LENGTH_LONG).show();
                }
                // Persists the new sim_overview through the service; it runs only on the bound
                // path.
                myService.saveSettings();
            } else
                Toasty.error(MainActivity.this, getString(R.string.toast_general_error), Toast.LENGTH_LONG).show();
            return true;
        }

        // Items not handled above, including the logging item while unbound, go to the default
        // handling.
        return super.onOptionsItemSelected(item);
    }

    //TimerTask for UI stuff
    public void startTimer() {
        //set a new Timer
        timer = new Timer();

        //initialize the TimerTask's job
        initializeTimerTask();

        // The first run comes after 1000 ms, then one every 1000 ms. Each startTimer call creates
        // a new Timer and task.
        timer.schedule(timerTask, 1000, 1000);

    }

    //Initialisiere TimerTask
    public void initializeTimerTask() {
        timerTask = new TimerTask() {
            public void run() {
                // TimerTask.run executes on the Timer's thread. Posting to the main-thread handler
                // keeps the reads of isBound, myService and selectedTab on the same thread as the
                // connection and tab callbacks.
                handler.post(new Runnable() {
                    public void run() {
                        if (isBound && myService != null)
                            myService.activeTab = selectedTab;
                    }
                });
            }
        };
    }

    public void update() {
        if (isBound) {
            // Dismisses the CLF import progress dialog once the service raises stop_clfimport_pro.
            // Any exception from dismiss, for example with a null dialog, is swallowed. Because
            // isBound turns true only after myService is assigned, myService is set whenever this
            // check runs.
            if (myService.stop_clfimport_pro) {
                try {
                    clfimportProgressDialog.dismiss();
                } catch (Exception ex) {
                }
            }
        }
    }

    //check whether playservices are available
    public void checkPlayServices() {
        // Sets isGooglePlayServices from the availability result. For a user-resolvable error it
        // also shows the platform's fix-up dialog with PLAY_SERVICES_RESOLUTION_REQUEST as request
        // code; other errors are only logged.
        GoogleApiAvailability apiAvailability = GoogleApiAvailability.getInstance();
        int resultCode = apiAvailability.isGooglePlayServicesAvailable(this);
        if (resultCode != ConnectionResult.SUCCESS) {
            if (apiAvailability.isUserResolvableError(resultCode)) {
                apiAvailability.getErrorDialog(this, resultCode, PLAY_SERVICES_RESOLUTION_REQUEST).show();
                Log.i(TAG, "Show Google Services API Dialog");

            } else {
                Log.i(TAG, "This device is not supported.");

            }
            isGooglePlayServices = false;
            Log.i(TAG, "google play services false.");

        } else {
            Log.i(TAG, "Google play services ok");
            isGooglePlayServices = true;
        }

    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Unbinding does not stop the service, because it was also started; only the exit dialogs
        // stop it. startup() sets intent just before bindService, so a binding whose connection
        // has not arrived yet is released too.
        if (intent != null)
            unbindService(myConnection);
        //timer cancel
        if (timer != null) {
            // Cancelling stops future ticks from reaching the handler after the activity is gone.
            // Setting the field to null makes a repeated destroy skip this step.
            timer.cancel();
            timer = null;
        }


    }

    /**
     * Holds a compile-time logging switch, fixed to false.
     */
    class MyDebug {
        static final boolean LOG = false;
    }

}
