/*
 * Lets the user pick a .clf file from the app's external files folder and hand it to the bound
 * MainService for import, with a way to copy such files in through the system document picker. On
 * creation the activity applies the chosen theme and language, binds to MainService, lists the
 * folder and starts a one-second timer. Tapping a listed file reveals the import button, which
 * calls the service and shows an indeterminate progress dialog. The service signals completion
 * only through its stop_clfimport_pro flag, which the timer polls on the main thread before
 * swapping the progress dialog for a report built from the service's counters and error text.
 * Copied-in files are written on a background thread and the list is reread on the main thread
 * afterwards.
 */
package de.dorroza.gmonpro;

import android.app.ProgressDialog;
import android.content.ComponentName;
import android.content.ContentResolver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.ServiceConnection;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.content.res.ColorStateList;
import android.content.res.Configuration;
import android.database.Cursor;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.IBinder;
import android.preference.PreferenceManager;
import android.provider.OpenableColumns;
import android.text.method.ScrollingMovementMethod;
import android.util.DisplayMetrics;
import android.util.Log;
import android.util.TypedValue;
import android.view.Display;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import com.google.android.material.floatingactionbutton.ExtendedFloatingActionButton;

import es.dmoral.toasty.Toasty;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Locale;
import java.util.Timer;
import java.util.TimerTask;

public class CLFImport extends AppCompatActivity {

    private final static String TAG = "G-MoN clfimport";

    ListView listview;
    ArrayAdapter arrayAdapter;
    Button read;
    Button copy;
    ArrayList<String> myList;
    ExtendedFloatingActionButton fab;
    MainService myService;
    boolean isBound = false;
    /**
     * True while the list shows only the placeholder entry, so tapping it must not reveal the
     * import button.
     */
    boolean noclf = true;
    /**
     * Bare file name of the last tapped entry, resolved against the external files folder when the
     * import starts.
     */
    String selFile = "";
    TextView tv_firsttext;
    /**
     * Scale for text sizes relative to a reference width in dp; it is static and public, so it
     * holds whatever value the last created instance computed.
     */
    public static float dpfactor;
    Timer timer;
    TimerTask timerTask;
    /**
     * Created in the theme branch below, because the black theme needs its own dialog style.
     */
    ProgressDialog clfimportProgressDialog = null;
    /**
     * Created on the main thread, so runnables posted from the timer and the copy thread run on
     * the UI thread.
     */
    final Handler handler = new Handler();

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        // Theme of app from preference
        SharedPreferences prefs_gen = PreferenceManager.getDefaultSharedPreferences(this);
        // Each theme branch calls setTheme before super.onCreate, which the framework needs for
        // the theme to reach the views inflated later, and recolours the Toasty toasts to match.
        if (Integer.parseInt(prefs_gen.getString("pref_gen_theme", "0")) == 0) {
            setTheme(R.style.AppTheme_Blue);
            clfimportProgressDialog = new ProgressDialog(this);
            Toasty.Config.getInstance()
                    .setInfoColor(getResources().getColor(R.color.colorPrimaryDarkBlue))
                    .setSuccessColor(getResources().getColor(R.color.colorPrimaryDarkBlue))
                    .setErrorColor(getResources().getColor(R.color.colorPrimaryDarkBlue))
                    .apply();
        }
        else if (Integer.parseInt(prefs_gen.getString("pref_gen_theme", "0")) == 1) {
            setTheme(R.style.AppTheme_Red);
            clfimportProgressDialog = new ProgressDialog(this);
            Toasty.Config.getInstance()
                    .setInfoColor(getResources().getColor(R.color.colorPrimaryDarkRed))
                    .setSuccessColor(getResources().getColor(R.color.colorPrimaryDarkRed))
                    .setErrorColor(getResources().getColor(R.color.colorPrimaryDarkRed))
                    .apply();
        }
        else if (Integer.parseInt(prefs_gen.getString("pref_gen_theme", "0")) == 2) {
            setTheme(R.style.AppTheme_Black);
            clfimportProgressDialog = new ProgressDialog(this, R.style.AppTheme_Black_Dialog_Alert);
            Toasty.Config.getInstance()
                    .setInfoColor(Color.BLACK)
                    .setSuccessColor(Color.BLACK)
                    .setErrorColor(Color.BLACK)
                    .apply();
        }
        else if (Integer.parseInt(prefs_gen.getString("pref_gen_theme", "0")) == 3) {
            setTheme(R.style.AppTheme_Magenta);
            clfimportProgressDialog = new ProgressDialog(this);
            Toasty.Config.getInstance()
                    .setInfoColor(getResources().getColor(R.color.colorPrimaryDarkMagenta))
                    .setErrorColor(getResources().getColor(R.color.colorPrimaryDarkMagenta))
                    .setSuccessColor(getResources().getColor(R.color.colorPrimaryDarkMagenta))
                    .apply();
        }
        else if (Integer.parseInt(prefs_gen.getString("pref_gen_theme", "0")) == 4) {
            setTheme(R.style.AppTheme_Tef);
            clfimportProgressDialog = new ProgressDialog(this);
            Toasty.Config.getInstance()
                    .setInfoColor(getResources().getColor(R.color.colorPrimaryDarkTef))
                    .setErrorColor(getResources().getColor(R.color.colorPrimaryDarkTef))
                    .setSuccessColor(getResources().getColor(R.color.colorPrimaryDarkTef))
                    .apply();
        }
        else if (Integer.parseInt(prefs_gen.getString("pref_gen_theme", "0")) == 5) {
            setTheme(R.style.AppTheme_Iliad);
            clfimportProgressDialog = new ProgressDialog(this);
            Toasty.Config.getInstance()
                    .setInfoColor(getResources().getColor(R.color.colorPrimaryIliad))
                    .setErrorColor(getResources().getColor(R.color.colorPrimaryIliad))
                    .setSuccessColor(getResources().getColor(R.color.colorPrimaryIliad))
                    .apply();
        }

        super.onCreate(savedInstanceState);

        // Language of app from preference
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(this);
        // The locale is switched before setContentView, so strings in the inflated layout and the
        // title come from the chosen language.
        if (!prefs.getString("pref_gen_language", "0").equals("0")) {
            setLocale(prefs.getString("pref_gen_language", "0"));
            resetTitle();
        }

        setContentView(R.layout.clfimport);

        final Display display = getWindowManager().getDefaultDisplay();
        DisplayMetrics outMetrics = new DisplayMetrics ();
        display.getMetrics(outMetrics);
        float density = getResources().getDisplayMetrics().density;
        float heightPixels = outMetrics.heightPixels;
        float widthPixels = outMetrics.widthPixels;
        // Example: a display 1080 px wide at density 2.625 is about 411.43 dp wide, giving
        // dpfactor 1.0 and a 16 dp first text; a wider display scales the text up in proportion.
        dpfactor = widthPixels / density / 411.42857142857144f;

        tv_firsttext = (TextView) findViewById(R.id.firsttext);
        tv_firsttext.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 16*dpfactor);

        // Toolbar
        Toolbar toolbar2 = (Toolbar) findViewById(R.id.toolbar2);
        setSupportActionBar(toolbar2);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        listview = (ListView) findViewById(R.id.list);
        read = (Button) findViewById(R.id.read);
        copy = (Button) findViewById(R.id.copy);

        myList = new ArrayList<String>();

        Intent intent = new Intent(this, MainService.class);
        // Binding is asynchronous, so myService stays null and isBound false until
        // onServiceConnected runs.
        bindService(intent, myConnection, Context.BIND_AUTO_CREATE);
        startTimer();

        fab = (ExtendedFloatingActionButton) findViewById(R.id.fab2);
        // Hidden until a real .clf entry is tapped in the list.
        fab.hide();

        // reread directory
        readFolder();

        if (Integer.parseInt(prefs_gen.getString("pref_gen_theme", "0")) == 5) {
            // Theme 5 also gets a fixed background colour on the import button.
            fab.setBackgroundTintList(ColorStateList.valueOf(Color.parseColor("#ca191c")));
        }

        // Import Button
        fab.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The service receives the absolute path; the progress dialog stays up until
                // update() sees the service's completion flag.
                myService.clf_import(getExternalFilesDir(null) + "/" + selFile);
                clfimportProgressDialog.setMessage(getString(R.string.clfimport_progress_message) + "\n" + selFile);
                clfimportProgressDialog.setTitle(getString(R.string.clfimport_progress_title));
                clfimportProgressDialog.setIndeterminate(true);
                clfimportProgressDialog.show();
            }
        });

        // Reread Button
        read.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                readFolder();
            }
        });

        // copy Button
        copy.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                openFile(null);
            }
        });

    }

    /**
     * Rebuilds the list of .clf names in the external files folder, newest name first by reverse
     * alphabetical order, and shows a placeholder when none exist.
     */
    public void readFolder() {

        String state = Environment.getExternalStorageState();
        if (arrayAdapter != null) {
            // The adapter was built on myList, so clearing it also empties myList; without this a
            // reread would append duplicate names.
            arrayAdapter.clear();
        }

        if (Environment.MEDIA_MOUNTED.equals(state)) {
            // Sdcard available
            File fileDir = new File(getExternalFilesDir(null) + "/");

            if (fileDir.exists()) {

                //get all files in the folder
                File[] fileList = fileDir.listFiles();

                //get only .clf
                for (int i = 0; i < fileList.length; i++) {
                    if (fileList[i].getName().endsWith(".clf")) myList.add(fileList[i].getName());
                }

                //sort it
                Collections.sort(myList);
                // Sorting then reversing gives descending order, e.g. b.clf, a.clf, 2.clf.
                Collections.reverse(myList);

                if (myList.size() == 0) {
                    // The placeholder sits in the same list as real names, so noclf is what keeps
                    // it from being imported.
                    myList.add("Not found");
                    fab.hide();
                    noclf = true;
                }
                else noclf = false;

                arrayAdapter = new ArrayAdapter<String>(this, R.layout.cl, myList);
                listview.setAdapter(arrayAdapter);

            }
        }

        // The listener is replaced on every reread; it reads from myList, so positions match
        // whatever is currently shown.
        listview.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, final View view, int position, long id) {
                selFile = myList.get(position);
                if (!noclf) fab.show();
            }
        });
    }

    /**
     * Copies the picked document into the external files folder, or into a subfolder when
     * newDirName is not empty, and returns the new path, or "error" when the display name does not
     * end in .clf.
     */
    private String copyFileToInternalStorage(Uri uri, String newDirName) {
        Cursor returnCursor = getContentResolver().query(uri, new String[]{
                OpenableColumns.DISPLAY_NAME, OpenableColumns.SIZE

        }, null, null, null);

        /*
         * Get the column indexes of the data in the Cursor,
         * move to the first row in the Cursor and get the data.
         */
        int nameIndex = returnCursor.getColumnIndex(OpenableColumns.DISPLAY_NAME);
        int sizeIndex = returnCursor.getColumnIndex(OpenableColumns.SIZE);
        // Only the first row is read, since the query targets a single document.
        returnCursor.moveToFirst();

        // Wrapping the display name in File and taking getName drops any path part, so the copy
        // always lands directly in the target folder.
        String name = (new File(returnCursor.getString(nameIndex)).getName());
        String size = (Long.toString(returnCursor.getLong(sizeIndex)));
        returnCursor.close();

        // give back error when not .clf
        if (name.endsWith(".clf")) {

            File output;
            // An empty newDirName, as passed by onActivityResult, writes beside the other .clf
            // files so readFolder picks the copy up.
            if (!newDirName.equals("")) {
                File dir = new File(getExternalFilesDir(null) + "/" + newDirName);
                if (!dir.exists()) {
                    dir.mkdir();
                }
                output = new File(getExternalFilesDir(null) + "/" + newDirName + "/" + name);
            } else {
                output = new File(getExternalFilesDir(null) + "/" + name);
            }
            try (InputStream inputStream = getContentResolver().openInputStream(uri);
                 FileOutputStream outputStream = new FileOutputStream(output)) {
                int read = 0;
                int bufferSize = 1024;
                final byte[] buffers = new byte[bufferSize];
                // Copies in 1024-byte chunks until read returns -1 at end of stream; the
                // try-with-resources closes both streams.
                while ((read = inputStream.read(buffers)) != -1) {
                    outputStream.write(buffers, 0, read);
                }

            } catch (Exception e) {

                // A failed copy is only logged; the output path is still returned, so the caller
                // shows no error toast.
                Log.e(TAG, e.getMessage());
            }

            return output.getPath();
        }
        else return "error";
    }

    /**
     * Starts the system document picker for any MIME type; request code 0 is the one
     * onActivityResult checks for.
     */
    private void openFile(Uri pickerInitialUri) {
        Intent intent = new Intent(Intent.ACTION_OPEN_DOCUMENT);
        intent.addCategory(Intent.CATEGORY_OPENABLE);
        intent.setType("*/*");
        intent.addFlags(Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
        intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);

        startActivityForResult(intent, 0);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent resultData) {

        super.onActivityResult(requestCode, resultCode, resultData);
        ContentResolver resolver = getContentResolver();

        // Other request codes and cancelled picks are ignored.
        if (requestCode == 0 && resultCode == RESULT_OK) {
            final Uri uri = resultData.getData();
            // Keeps read access to the picked URI beyond the picker's one-off grant.
            resolver.takePersistableUriPermission(uri, Intent.FLAG_GRANT_READ_URI_PERMISSION);
            // The copy runs off the main thread; the list refresh and toast are posted back
            // through handler because they touch views.
            new Thread(new Runnable() {
                public void run() {
                    final String path = copyFileToInternalStorage(uri, "");
                    handler.post(new Runnable() {
                        public void run() {
                            readFolder();
                            // Only a non-.clf name produces this toast; a valid file just appears
                            // in the reread list.
                            if (path.equals("error")) Toasty.error(CLFImport.this, getString(R.string.toast_file_unsupported_error), Toast.LENGTH_LONG, true).show();
                        }
                    });
                }
            }).start();

        }
    }

    /**
     * Reloads the activity label from its resource id so the title follows the locale set just
     * before; a zero id means no label resource, and a lookup failure leaves the title as it was.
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

    /**
     * Sets the default locale and updates the base context's resources, so later resource lookups
     * in this activity use the chosen language code.
     */
    private void setLocale(String lang) {
        Locale locale = new Locale(lang);
        Locale.setDefault(locale);
        Configuration config = new Configuration();
        config.setLocale(locale);
        getBaseContext().getResources().updateConfiguration(config,
                getBaseContext().getResources().getDisplayMetrics());
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Unbinding only when bound avoids unbinding a connection that is not registered.
        if(isBound){
            unbindService(myConnection);
        }
        // stop the timer
        if(timer != null) {
            // Cancelling stops further polls, so update() cannot run after the activity is gone.
            timer.cancel();
            timer = null;
        }
    }

    private ServiceConnection myConnection = new ServiceConnection() {

        @Override
        public void onServiceConnected(ComponentName className, IBinder service) {
            // The cast to MainService's own binder class works only when the service runs in this
            // process and returns that binder.
            MainService.MyLocalBinder binder = (MainService.MyLocalBinder) service;
            myService = binder.getService();
            isBound = true;
        }

        @Override
        public void onServiceDisconnected(ComponentName className) {
            // Clearing the flag makes update() stop reading the service.
            isBound = false;
        }
    };

    /**
     * Polls the service for import completion; the first run comes one second after start, then
     * every second.
     */
    public void startTimer() {
        //set a new Timer
        timer = new Timer();

        //initialize the TimerTask's job
        initializeTimerTask();

        //schedule the timer, after the first 1000ms the TimerTask will run every second
        timer.schedule(timerTask, 1000, 1000);

    }

    public void initializeTimerTask() {

        // Timer tasks run on the timer's own thread, so the work is posted to the main handler
        // before it touches the dialogs.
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
     * Turns the service's completion flag into UI: dismisses the progress dialog, shows the
     * report, and clears the flag so the report appears once per import.
     */
    public void update() {
        if (isBound) {
            if (myService.stop_clfimport_pro) {
                try {
                    clfimportProgressDialog.dismiss();
                    showImportReportDialog();
                } catch (Exception e) {
                    // On failure the flag is still cleared, so a broken dialog does not retry
                    // every second.
                    myService.stop_clfimport_pro = false;
                }
                myService.stop_clfimport_pro = false;
            }
        }
    }

    /**
     * Builds the import report, whose scrollable body holds the service's error line text.
     */
    public void showImportReportDialog() {
        //inflate layout with result text view
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        View customView = getLayoutInflater().inflate(R.layout.custom_dialog_clf, null);
        builder.setView(customView);
        TextView clf_result_tv = (TextView) customView.findViewById(R.id.clf_result_tv);
        clf_result_tv.setMovementMethod(new ScrollingMovementMethod());
        clf_result_tv.setText(myService.clf_error_lines);
        builder.setTitle(getString(R.string.clfimport_report_title));
        // The message starts with clf_z minus clf_ez followed by clf_z; for example 120 and 5 give
        // "115 ... 120 ...".
        builder.setMessage(myService.clf_z - myService.clf_ez + " " + getString(R.string.clfimport_report_message1) + " " + myService.clf_z + " " + getString(R.string.clfimport_report_message2));

        // The OK button only closes the dialog.
        builder.setPositiveButton(getString(R.string.ok_big), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
            }
        });
        //show dialog
        builder.create()
                .show();
    }

}
