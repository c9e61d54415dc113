/*
 * Lists the app's log files (.kml, .csv, .txt and .clf) from the external files directory, newest
 * first, and lets the user open, share, delete or import the selected one. A tap on a list entry
 * stores its name in selfile and enables the three action buttons, and every button handler builds
 * its path from selfile. Opening, viewing and mailing hand the file to other apps as a
 * FileProvider URI, while a .clf import is passed to the bound MainService and tracked by a
 * progress dialog. A one-second timer polls the service on the main thread, and when the service
 * raises its finished flag the timer replaces that dialog with an import report.
 */
package de.dorroza.gmonpro;

import android.app.ProgressDialog;
import android.content.ActivityNotFoundException;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.ServiceConnection;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.IBinder;
import android.preference.PreferenceManager;
import android.text.method.ScrollingMovementMethod;
import android.util.DisplayMetrics;
import android.util.Log;
import android.util.TypedValue;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.MimeTypeMap;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.core.content.FileProvider;

import com.google.android.material.floatingactionbutton.ExtendedFloatingActionButton;

import es.dmoral.toasty.Toasty;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.Locale;
import java.util.Timer;
import java.util.TimerTask;

/**
 * Reads its theme, language and default recipient from the default shared preferences only in
 * onCreate, so later preference changes take effect only when the activity is created again.
 */
public class LogBrowser extends AppCompatActivity {

    /**
     * Backing list of the adapter: file names in display order, or the single placeholder entry
     * when nothing matches. Click positions index into it.
     */
    ArrayList<String> myList;
    /**
     * Replaced on each loadListview run after the previous one has been cleared.
     */
    ArrayAdapter arrayAdapter;
    private static final String TAG = "G-MoN clfimport";
    Timer timer;
    TimerTask timerTask;
    /**
     * Recipient put into every share intent, read from pref_gen_email.
     */
    String defaultEmail;
    /**
     * Set by myConnection. isBound guards update(), so update() reads the service only after the
     * connection callback has run.
     */
    MainService myService;
    boolean isBound = false;
    TextView tv_lv;
    TextView tv_firsttext;
    Button emailBtn;
    Button delBtn;
    Button geBtn;
    ListView listview;
    /**
     * Text scale factor computed in onCreate. It is static, so the most recently created instance
     * sets it for all of them.
     */
    static public float dpfactor;
    /**
     * True while the list shows the placeholder instead of real files. The click listener then
     * leaves the buttons disabled.
     */
    boolean noclf = true;
    /**
     * Created in onCreate to match the chosen theme, shown when a .clf import starts, and
     * dismissed by update().
     */
    ProgressDialog clfimportProgressDialog = null;

    /**
     * Created when the activity is constructed on the main thread, so runnables posted from the
     * timer thread run there and may touch views.
     */
    final Handler handler = new Handler();
    /**
     * Name of the clicked entry, relative to the external files directory. It is empty until a
     * click and is reset by each reload.
     */
    String selfile = "";

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        //theme
        SharedPreferences prefs_theme = PreferenceManager.getDefaultSharedPreferences(this);
        defaultEmail = prefs_theme.getString("pref_gen_email", "");

        // Theme values 0 to 5 each pick a style, the Toasty colour for info, success and error
        // toasts, and the progress dialog. Only value 2 gives the dialog its own dark style. Any
        // other number sets neither theme nor dialog, and a non-numeric value makes parseInt
        // throw.
        if(Integer.parseInt(prefs_theme.getString("pref_gen_theme", "0")) == 0) {
            setTheme(R.style.AppTheme_Blue);
            clfimportProgressDialog = new ProgressDialog(LogBrowser.this);
            Toasty.Config.getInstance().setInfoColor(getResources().getColor(R.color.colorPrimaryDarkBlue)).setSuccessColor(getResources().getColor(R.color.colorPrimaryDarkBlue)).setErrorColor(getResources().getColor(R.color.colorPrimaryDarkBlue)).apply();
        } else if(Integer.parseInt(prefs_theme.getString("pref_gen_theme", "0")) == 1) {
            setTheme(R.style.AppTheme_Red);
            clfimportProgressDialog = new ProgressDialog(LogBrowser.this);
            Toasty.Config.getInstance().setInfoColor(getResources().getColor(R.color.colorPrimaryDarkRed)).setSuccessColor(getResources().getColor(R.color.colorPrimaryDarkRed)).setErrorColor(getResources().getColor(R.color.colorPrimaryDarkRed)).apply();
        } else if(Integer.parseInt(prefs_theme.getString("pref_gen_theme", "0")) == 2) {
            setTheme(R.style.AppTheme_Black);
            clfimportProgressDialog = new ProgressDialog(LogBrowser.this,R.style.AppTheme_Black_Dialog_Alert);
            Toasty.Config.getInstance().setInfoColor(android.graphics.Color.BLACK).setSuccessColor(android.graphics.Color.BLACK).setErrorColor(android.graphics.Color.BLACK).apply();
        } else if(Integer.parseInt(prefs_theme.getString("pref_gen_theme", "0")) == 3) {
            setTheme(R.style.AppTheme_Magenta);
            clfimportProgressDialog = new ProgressDialog(LogBrowser.this);
            Toasty.Config.getInstance().setInfoColor(getResources().getColor(R.color.colorPrimaryDarkMagenta)).setErrorColor(getResources().getColor(R.color.colorPrimaryDarkMagenta)).setSuccessColor(getResources().getColor(R.color.colorPrimaryDarkMagenta)).apply();
        } else if(Integer.parseInt(prefs_theme.getString("pref_gen_theme", "0")) == 4) {
            setTheme(R.style.AppTheme_Tef);
            clfimportProgressDialog = new ProgressDialog(LogBrowser.this);
            Toasty.Config.getInstance().setInfoColor(getResources().getColor(R.color.colorPrimaryDarkTef)).setErrorColor(getResources().getColor(R.color.colorPrimaryDarkTef)).setSuccessColor(getResources().getColor(R.color.colorPrimaryDarkTef)).apply();
        } else if(Integer.parseInt(prefs_theme.getString("pref_gen_theme", "0")) == 5) {
            setTheme(R.style.AppTheme_Iliad);
            clfimportProgressDialog = new ProgressDialog(LogBrowser.this);
            Toasty.Config.getInstance().setInfoColor(getResources().getColor(R.color.colorPrimaryIliad)).setErrorColor(getResources().getColor(R.color.colorPrimaryIliad)).setSuccessColor(getResources().getColor(R.color.colorPrimaryIliad)).apply();
        }
        // setTheme has already run before this call and before setContentView, so the chosen style
        // is in force when the layout is inflated.
        super.onCreate(savedInstanceState);



        // language
        SharedPreferences prefs_lang = PreferenceManager.getDefaultSharedPreferences(this);
        // "0" keeps the system language. Any other value is used as a language code, and the title
        // is then reloaded in that language.
        if (!prefs_lang.getString("pref_gen_language", "0").equals("0")) {
            setLocale(prefs_lang.getString("pref_gen_language", "0"));
            resetTitle();
        }

        // Inflated after setLocale, so strings in the layout resolve in the chosen language.
        setContentView(R.layout.logbrowser);

        Display display =  getWindowManager().getDefaultDisplay();
        DisplayMetrics outMetrics = new DisplayMetrics ();
        display.getMetrics(outMetrics);
        float density  = getResources().getDisplayMetrics().density;
        int height = outMetrics.heightPixels;
        // Width in dp divided by 411.42856. For example, 720 px at density 2.0 is 360 dp, which
        // gives about 0.875, so the 12-dip button text becomes about 10.5 dip.
        dpfactor = outMetrics.widthPixels / density / 411.42856f;

        Toolbar myToolbar = (Toolbar) findViewById(R.id.toolbar2);
        setSupportActionBar(myToolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        // get ListView handle
        listview = (ListView) findViewById(R.id.list);

        geBtn = (Button) findViewById(R.id.ge_btn);
        emailBtn = (Button) findViewById(R.id.email_btn);
        delBtn = (Button) findViewById(R.id.delete_btn);



        delBtn.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 12*dpfactor);
        emailBtn.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 12*dpfactor);
        geBtn.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 12*dpfactor);

        // ready logbrowser listview
        myList = new ArrayList<String>();

        // BIND_AUTO_CREATE starts MainService if needed. myService stays null until
        // onServiceConnected runs, which happens later on the main thread.
        Intent serviceIntent = new Intent(this, MainService.class);
        bindService(serviceIntent, myConnection,
                Context.BIND_AUTO_CREATE);

        // Starts the one-second poll that watches for the end of a .clf import. onDestroy cancels
        // it.
        startTimer();

        ExtendedFloatingActionButton fab = (ExtendedFloatingActionButton) findViewById(R.id.fab2);
        // The floating button is hidden at once. Its handler passes the selected file straight to
        // openKmlInGoogleEarth.
        fab.hide();
        fab.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                String path = new File(getExternalFilesDir(null), selfile).getAbsolutePath();
                openKmlInGoogleEarth(path);
            }
        });


        geBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String path = new File(getExternalFilesDir(null), selfile).getAbsolutePath();
                // Extensions are tested in the order kml, csv, txt, clf using contains, so the
                // first one found anywhere in the name decides the action.
                if(selfile.contains(".kml")) {
                    openKmlInGoogleEarth(path);
                } else if(selfile.contains(".csv")) {
                    openCsvFile(path);
                } else if(selfile.contains(".txt")) {
                    openTxtFile(path);
                } else if(selfile.contains(".clf")) {
                    // The service performs the import. This side only shows an indeterminate
                    // dialog, which update() closes once the service sets stop_clfimport_pro.
                    // myService must already be bound here.
                    myService.clf_import(getExternalFilesDir(null) + "/" + selfile);
                    clfimportProgressDialog.setMessage(getString(R.string.clfimport_progress_message) + "\n" + selfile);
                    clfimportProgressDialog.setTitle(getString(R.string.clfimport_progress_title));
                    clfimportProgressDialog.setIndeterminate(true);
                    clfimportProgressDialog.show();
                }
            }
        });
        // All three buttons start faded and unclickable until the list click listener enables
        // them.
        geBtn.setAlpha(0.25f);
        geBtn.setClickable(false);

        emailBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                sendEmail();
            }
        });
        emailBtn.setAlpha(0.25f);
        emailBtn.setClickable(false);

        delBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Asks for confirmation before deleting. Only the positive button touches the
                // file.
                new AlertDialog.Builder(LogBrowser.this)
                        .setTitle(getString(R.string.dialog_delete_title))
                        .setMessage(getString(R.string.dialog_delete_question))
                        .setPositiveButton(getString(R.string.yes_big), new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int which) {
                                File file = new File(getExternalFilesDir(null), selfile );
                                // File.delete returns false rather than throwing when the file is
                                // missing or cannot be removed, and that leads to the error toast.
                                if (file.delete()) {
                                    Toasty.success(LogBrowser.this, getString(R.string.toast_file_deleted), Toast.LENGTH_LONG, true).show();
                                    // Reloading also clears selfile and disables the buttons, so
                                    // the deleted name cannot be acted on again.
                                    loadListview();
                                } else {
                                    Toasty.error(LogBrowser.this, getString(R.string.toast_file_deleted_error), Toast.LENGTH_LONG, true).show();
                                }
                            }
                        })
                        .setNegativeButton(getString(R.string.no_big), new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int which) {

                                dialog.dismiss();
                            }
                        })
                        .show();


            }
        });
        delBtn.setAlpha(0.25f);
        delBtn.setClickable(false);


        // Fills the list once at start. In this class, later reloads happen only after a delete.
        loadListview();
    }

    /**
     * Reloads the activity's label resource after a locale change so the title follows the new
     * language. With no label resource (labelRes 0) the current title stays, and a failed lookup
     * is ignored.
     */
    private void resetTitle() {
        try {
            int label = getPackageManager().getActivityInfo(getComponentName(), PackageManager.GET_META_DATA).labelRes;
            if (label != 0) {
                setTitle(label);
            }
        } catch (PackageManager.NameNotFoundException e) {
        }
    }

    private void setLocale(String lang) {

        // lang is passed straight to Locale, so it must be a language code such as "de".
        Locale myLocale = new Locale(lang);
        Locale.setDefault(myLocale);
        Configuration config = new Configuration();
        config.setLocale(myLocale);
        // Changes the configuration of the base context's resources, which is why onCreate calls
        // this before setContentView.
        getBaseContext().getResources().updateConfiguration(config, getBaseContext().getResources().getDisplayMetrics());

    }

    /**
     * Rebuilds the file list from the external files directory and installs a new item click
     * listener, replacing the previous one. It is called from onCreate and after a delete.
     */
    public void loadListview() {
        String state = Environment.getExternalStorageState();

        // clear() empties myList, the list this adapter was built on, so the names below go into
        // an empty list instead of being appended to the old ones.
        if(arrayAdapter != null) {
            arrayAdapter.clear();
        }

        // If storage is not mounted or the directory is missing, the list stays empty and no new
        // adapter is set.
        if (Environment.MEDIA_MOUNTED.equals(state)) {
            File dir = new File(getExternalFilesDir(null)+"/");

            if (dir.exists()) {

                // sort by size
                Comparator<File> sizeComparator = new Comparator<File>() {
                    public int compare(File f1, File f2) {
                        return Long.compare(f1.length(), f2.length());
                    }
                };

                // sort by time
                Comparator<File> lastModifiedFileComparator = new Comparator<File>() {
                    // Orders files by lastModified in ascending order. reversed() flips this for
                    // the sort below.
                    public int compare(File f1, File f2) {
                        return Long.compare(f1.lastModified(), f2.lastModified());
                    }
                };

                Log.d("path",dir.toString());
                File[] files = dir.listFiles();
                // newest first
                Arrays.sort(files, lastModifiedFileComparator.reversed());
                for (int i = 0; i < files.length; i++){
                    // Only the four listed extensions pass, matched case-sensitively at the end of
                    // the name, so "TRACK.KML" is skipped. Sorting runs before filtering, so the
                    // kept names stay newest first.
                    if (files[i].getName().endsWith(".kml") || files[i].getName().endsWith(".csv") || files[i].getName().endsWith(".txt") || files[i].getName().endsWith(".clf")) {
                        myList.add(files[i].getName());
                    }
                }

                // A new list clears the selection and disables all three buttons; an empty result
                // shows a single "Not found" entry. noclf records whether real files are listed.
                selfile = "";
                geBtn.setAlpha(0.25f);
                geBtn.setClickable(false);
                emailBtn.setAlpha(0.25f);
                emailBtn.setClickable(false);
                delBtn.setAlpha(0.25f);
                delBtn.setClickable(false);
                if(myList.size() == 0) {
                    myList.add("Not found");
                    noclf = true;
                } else {
                    noclf = false;
                }

                // load data into listiew
                arrayAdapter = new ArrayAdapter(this,
                        R.layout.logbrowserlv, myList) {

                    // Each row's text size scales with dpfactor. With a factor of 0.875, for
                    // example, 16 dip becomes 14 dip.
                    @Override
                    public View getView(int position, View convertView,
                                        ViewGroup parent) {
                        // Get the Item from ListView
                        TextView tv = (TextView) super.getView(position, convertView, parent);

                        // Set the text size 16 dip (scaled) for ListView each item
                        tv.setTextSize(TypedValue.COMPLEX_UNIT_DIP,16 * dpfactor);

                        // Return the view
                        return tv;
                    }
                };

                listview.setAdapter(arrayAdapter);
            }
        }

        // ListView Item Click Listener
        listview.setOnItemClickListener(new AdapterView.OnItemClickListener() {



            // Stores the clicked name in selfile and sets the buttons according to that name and
            // to noclf.
            @Override
            public void onItemClick(AdapterView<?> parent, View view,
                                    int position, long id) {

                Log.e("value",myList.get(position));

                // Positions index myList, which the adapter shows, so position 0 is the newest
                // file or the placeholder.
                selfile = myList.get(position);

                // When noclf is true the only entry is the placeholder, which ends in neither .kml
                // nor .clf, so no branch below enables anything.
                if(!noclf) {
                    geBtn.setAlpha(1.0f);
                    geBtn.setClickable(true);
                    geBtn.setText(getString(R.string.logbrowser_ge_btn));
                    emailBtn.setAlpha(1.0f);
                    emailBtn.setClickable(true);
                    delBtn.setAlpha(1.0f);
                    delBtn.setClickable(true);
                }

                // A .kml name gets the open label and enabled buttons, the same state the block
                // above sets for any real file.
                if (selfile.endsWith(".kml")) {
                    geBtn.setAlpha(1.0f);
                    geBtn.setClickable(true);
                    geBtn.setText(getString(R.string.logbrowser_ge_btn));
                    emailBtn.setAlpha(1.0f);
                    emailBtn.setClickable(true);
                    delBtn.setAlpha(1.0f);
                    delBtn.setClickable(true);
                }

                // A .clf selection relabels the main button as import; every other real file
                // restores the open label, and the "Not found" entry leaves the buttons off. This
                // branch runs last, so its result is what finally applies.
                if (selfile.endsWith(".clf")) {
                    geBtn.setAlpha(1.0f);
                    geBtn.setClickable(true);
                    geBtn.setText(getString(R.string.clfimport_import_btn));
                    emailBtn.setAlpha(1.0f);
                    emailBtn.setClickable(true);
                    delBtn.setAlpha(1.0f);
                    delBtn.setClickable(true);
                } else if (!noclf) {
                    geBtn.setAlpha(1.0f);
                    geBtn.setClickable(true);
                    geBtn.setText(getString(R.string.logbrowser_ge_btn));
                    emailBtn.setAlpha(1.0f);
                    emailBtn.setClickable(true);
                    delBtn.setAlpha(1.0f);
                    delBtn.setClickable(true);
                }

            }

        });
    }

    /**
     * Called once from onCreate. The timer field is kept so onDestroy can cancel it.
     */
    public void startTimer() {
        //set a new Timer
        timer = new Timer();

        //initialize the TimerTask's job
        initializeTimerTask();

        //schedule the timer, after the first 1000ms the TimerTask will run every 1000ms
        timer.schedule(timerTask, 1000, 1000);
    }

    /**
     * The TimerTask runs on the Timer's own background thread, so it only posts update() to
     * handler, which runs it on the main thread where views may be changed.
     */
    public void initializeTimerTask() {

        timerTask = new TimerTask() {
            public void run() {

                handler.post(new Runnable() {
                    public void run() {
                        update();
                    }
                });
            }
        };
    }


    /**
     * Shares the selected file with an ACTION_SEND intent. The FileProvider content URI goes into
     * EXTRA_STREAM, and the read grant flag lets the receiving app open it.
     */
    public void sendEmail() {
        File filelocation = new File(getExternalFilesDir(null), selfile);
        String path = filelocation.getAbsolutePath();
        // The authority string must match the app's declared provider. getUriForFile throws
        // IllegalArgumentException for a file outside that provider's configured paths.
        Uri uri = FileProvider.getUriForFile(LogBrowser.this,"de.dorroza.gmonpro.provider",filelocation);

        Intent emailIntent = new Intent(Intent.ACTION_SEND);

        // set the type to 'email'
        emailIntent .setType("plain/text");
        // The single recipient is the address read from pref_gen_email.
        String to[] = {defaultEmail};
        emailIntent .putExtra(Intent.EXTRA_EMAIL, to);
        // The file name serves as both the subject and the body text.
        emailIntent.putExtra(Intent.EXTRA_SUBJECT, selfile);
        emailIntent.putExtra(Intent.EXTRA_STREAM,uri);
        emailIntent.putExtra(Intent.EXTRA_TEXT,selfile);
        emailIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);

        try
        {
            // When no app can handle the intent, ActivityNotFoundException is raised and shown as
            // an error toast.
            startActivity(emailIntent);
        }
        catch (android.content.ActivityNotFoundException ex)
        {
            Toasty.error(LogBrowser.this, getString(R.string.toast_app_missing), Toast.LENGTH_LONG, true).show();
        }

    }

    /**
     * Opens the file in a viewer through ACTION_VIEW, using the fixed type text/csv and a
     * FileProvider URI. A missing viewer gives the same toast as sendEmail.
     */
    public void openCsvFile(String filepath) {
        String extension = "";

        // Splits on literal dots and keeps the last part; the backslashes are needed because split
        // takes a regex. For example, "/data/log.v2.csv" yields "csv", and a path with no dot
        // leaves the extension empty.
        String[] part = filepath.split("\\.");
        if(part.length >= 2) {
            extension = part[part.length-1];
        }

        String mimeType = MimeTypeMap.getSingleton().getMimeTypeFromExtension(extension);

        File file = new File(filepath);

        Intent i = new Intent(Intent.ACTION_VIEW);

        Uri uri = FileProvider.getUriForFile(LogBrowser.this,"de.dorroza.gmonpro.provider",file);


        i.setDataAndType(uri , "text/csv");
        // NEW_TASK starts the viewer in its own task, and the grant flag gives it read access to
        // the content URI.
        i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        i.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        try {
            startActivity(i);
        } catch (android.content.ActivityNotFoundException ex)
        {
            Toasty.error(LogBrowser.this, getString(R.string.toast_app_missing), Toast.LENGTH_LONG, true).show();
        }

    }

    /**
     * Follows the same steps as openCsvFile, but with the type text/plain.
     */
    public void openTxtFile(String filepath) {
        String extension = "";

        String[] part = filepath.split("\\.");
        if(part.length >= 2) {
            extension = part[part.length-1];
        }

        String mimeType = MimeTypeMap.getSingleton().getMimeTypeFromExtension(extension);

        File file = new File(filepath);

        Intent i = new Intent(Intent.ACTION_VIEW);

        Uri uri = FileProvider.getUriForFile(LogBrowser.this,"de.dorroza.gmonpro.provider",file);


        i.setDataAndType(uri , "text/plain");
        i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        i.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        try {
            startActivity(i);
        } catch (android.content.ActivityNotFoundException ex)
        {
            Toasty.error(LogBrowser.this, getString(R.string.toast_app_missing), Toast.LENGTH_LONG, true).show();
        }

    }

    /**
     * Opens a file with ACTION_VIEW using the MIME type derived from its extension, so which app
     * handles it depends on which apps claim that type. Both failure cases end in a toast and a
     * log entry.
     */
    public void openKmlInGoogleEarth(String filepath) {
        try {
            String extension = "";

            String[] part = filepath.split("\\.");
            if(part.length >= 2) {
                extension = part[part.length-1];
            }

            // getMimeTypeFromExtension returns null for an extension it does not know, and
            // setDataAndType then sends the intent without a type.
            String mimeType = MimeTypeMap.getSingleton().getMimeTypeFromExtension(extension);

            final File file = new File(filepath);

            final Uri uri;

            if (Build.VERSION.SDK_INT < 24) {
                uri = Uri.fromFile(file);
            }
            else {
                uri = FileProvider.getUriForFile(LogBrowser.this,"de.dorroza.gmonpro.provider",file);
            }


            final Intent intent = new Intent(Intent.ACTION_VIEW);
            intent.setDataAndType(uri, mimeType);
            intent.putExtra("com.google.earth.EXTRA.tour_feature_id", "");

            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

            intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
            startActivity(intent);

        } catch (ActivityNotFoundException e) {
            Toasty.error(LogBrowser.this, getString(R.string.toast_googleeartherror), Toast.LENGTH_LONG, true).show();
            Log.e(TAG, "Activity not found exception openKmlInGoogleEarth", e);
        } catch (IllegalArgumentException e) {
            Toasty.error(LogBrowser.this, getString(R.string.toast_googleeartherroria), Toast.LENGTH_LONG, true).show();
            Log.e(TAG, "IllegalArgument exception openKmlInGoogleEarth", e);
        }
    }

    /**
     * Runs on the main thread once a second and does nothing until the service is bound and has
     * set stop_clfimport_pro.
     */
    public void update() {
        if(isBound) {
            if(myService.stop_clfimport_pro) {

                // Any exception while dismissing the dialog or building the report is swallowed.
                // The flag is cleared on both paths, so the report is not attempted again on the
                // next tick.
                try {
                    clfimportProgressDialog.dismiss();
                    showImportReportDialog();
                } catch(Exception e) {
                    myService.stop_clfimport_pro = false;
                }
                myService.stop_clfimport_pro = false;
            }
        }
    }

    /**
     * Builds the report from the service's fields: clf_error_lines fills a scrollable TextView,
     * and the message subtracts clf_ez from clf_z. For example, clf_z 120 and clf_ez 5 read "115
     * of 120 cells were imported".
     */
    public void showImportReportDialog() {

        AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(this);
        LayoutInflater inflater = this.getLayoutInflater();
        final View dialogView = inflater.inflate(R.layout.custom_dialog_clf, null);

        dialogBuilder.setView(dialogView);

        final TextView textView = (TextView) dialogView.findViewById(R.id.clf_result_tv);
        // ScrollingMovementMethod lets a long error text scroll inside the TextView.
        textView.setMovementMethod(new ScrollingMovementMethod());
        textView.setText(myService.clf_error_lines);


        dialogBuilder.setTitle("CLF Import Report");
        // Evaluation runs left to right, so the int subtraction happens before any string
        // concatenation. Putting the string first would concatenate the numbers instead.
        dialogBuilder.setMessage(myService.clf_z-myService.clf_ez + " of " + myService.clf_z + " cells were imported");
        // The OK handler is empty; the dialog closes itself when the button is pressed.
        dialogBuilder.setPositiveButton("OK", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int whichButton) {
            }
        });


        AlertDialog b = dialogBuilder.create();
        b.show();

    }

    /**
     * Casts the binder to MainService.MyLocalBinder, so the service must hand out that binder
     * type. The service reference it yields is kept for update() and for the import button.
     */
    private ServiceConnection myConnection = new ServiceConnection() {
        @Override
        public void onServiceConnected(ComponentName className,
                                       IBinder binder) {

            MainService.MyLocalBinder mylocalbinder = (MainService.MyLocalBinder) binder;
            myService = mylocalbinder.getService();
            isBound = true;
        }

        @Override
        public void onServiceDisconnected(ComponentName name) {
            // Only the flag is cleared. myService keeps its last reference, but update() stops
            // reading it because isBound is false.
            isBound = false;
        }
    };

    @Override
    protected void onDestroy() {
        super.onDestroy();

        // Unbinds only when the connection is up, and cancels the timer so no further update()
        // calls are scheduled. Runnables already posted to handler can still run.
        if(isBound)
        {
            unbindService(myConnection);
        }

        if (timer != null) {
            timer.cancel();
            timer = null;
        }
    }
}
