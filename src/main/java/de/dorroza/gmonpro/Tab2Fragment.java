/*
 * Shows fused location figures taken from MainService. The fragment binds to the service in
 * onStart and unbinds in onStop, and the connection callback stores the service instance and asks
 * it to refresh its settings. onCreateView finds the six value labels and starts a one-second
 * Timer whose task hands work to the Handler. updateViews copies values from the service into the
 * labels only while isBound is true.
 */
package de.dorroza.gmonpro;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import java.util.Timer;
import java.util.TimerTask;

public class Tab2Fragment extends Fragment {
    private static final String TAG = "G-MoN Fragment2";
    TextView longitudeValueBest;
    TextView latitudeValueBest;
    TextView longitudeValueGPS;
    TextView latitudeValueGPS;
    TextView longitudeValueNetwork;
    TextView latitudeValueNetwork;
    private MainService myService;
    Timer timer;
    TimerTask timerTask;
    double longitudeBest;
    double latitudeBest;
    double longitudeGPS;
    double latitudeGPS;
    double longitudeNetwork;
    double latitudeNetwork;
    private boolean isBound;
    /**
     * Created with the looper of the thread that constructs the fragment, so runnables posted from
     * the Timer thread run there instead of on the Timer's own thread.
     */
    final Handler handler = new Handler();
    private ServiceConnection myConnection = new ServiceConnection() {
        // Called when the connection with the service is established
        @Override
        public void onServiceConnected(ComponentName className, IBinder service) {
            // The cast requires MainService to hand back a MyLocalBinder, as happens with a local,
            // in-process binding.
            MainService.MyLocalBinder binder = (MainService.MyLocalBinder) service;
            myService = binder.getService();
            isBound = true;
            myService.updateSettings();
        }

        // Called when the connection with the service disconnects unexpectedly
        @Override
        public void onServiceDisconnected(ComponentName className) {
            // Only the flag is cleared; myService keeps its last reference.
            isBound = false;
        }
    };

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        final View rootView = inflater.inflate(R.layout.fragment_tab2, container, false);

        Display display = getActivity().getWindowManager().getDefaultDisplay();
        DisplayMetrics outMetrics = new DisplayMetrics();
        display.getMetrics(outMetrics);

        float density = getResources().getDisplayMetrics().density;
        int heightPixels = outMetrics.heightPixels;
        int widthPixels = outMetrics.widthPixels;

        longitudeValueBest = (TextView) rootView.findViewById(R.id.longitudeValueBest);
        latitudeValueBest = (TextView) rootView.findViewById(R.id.latitudeValueBest);
        longitudeValueGPS = (TextView) rootView.findViewById(R.id.longitudeValueGPS);
        latitudeValueGPS = (TextView) rootView.findViewById(R.id.latitudeValueGPS);
        longitudeValueNetwork = (TextView) rootView.findViewById(R.id.longitudeValueNetwork);
        latitudeValueNetwork = (TextView) rootView.findViewById(R.id.latitudeValueNetwork);

        startTimer();

        return rootView;
    }

    @Override
    public void onStart() {
        Intent intent = new Intent(getActivity(), MainService.class);

        // BIND_AUTO_CREATE starts the service if it is not already running; this binding is paired
        // with the unbindService call in onStop.
        getActivity().bindService(intent, myConnection, Context.BIND_AUTO_CREATE);
        isBound = true;
        super.onStart();
    }

    @Override
    public void onStop() {
        getActivity().unbindService(myConnection);
        isBound = false;
        super.onStop();
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Stops the ticks when the views go away; onCreateView starts a fresh Timer each time the
        // view is rebuilt.
        if (timer != null) {
            timer.cancel();
            timer = null;
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // The null check makes this a no-op when onDestroyView has already cancelled the timer.
        if (timer != null) {
            timer.cancel();
            timer = null;
        }
    }

    /**
     * Subtracts half a pixel and then divides by density: with density 2.0, an input of 21 gives
     * (21 - 0.5) / 2 = 10.25.
     */
    public float convertFromDp(int px) {
        return (px - 0.5f) / getResources().getDisplayMetrics().density;
    }

    public void startTimer() {
        //set a new Timer
        timer = new Timer();

        //initialize the TimerTask's job
        initializeTimerTask();

        //schedule the timer, after the first 1000ms the TimerTask will run every 1000ms
        timer.schedule(timerTask, 1000, 1000);
    }

    public void initializeTimerTask() {

        timerTask = new TimerTask() {
            // Runs on the Timer's background thread, so any work that touches views has to go
            // through handler.post.
            public void run() {

                handler.post(new Runnable() {
                    public void run() {
                    }
                });
            }
        };
    }

    /**
     * Despite their ids, the Network labels receive accuracy in metres and speed in km/h, and the
     * GPS labels receive bearing in degrees and altitude in metres; only the Best labels show
     * longitude and latitude.
     */
    public void updateViews() {
        if (isBound) {
            longitudeValueBest.setText(Double.toString(myService.getFusedLongitude()));
            latitudeValueBest.setText(Double.toString(myService.getFusedLatitude()));
            longitudeValueNetwork.setText(Integer.toString(myService.getFusedAccuracy())+"m");
            latitudeValueNetwork.setText(Integer.toString(myService.getFusedSpeed())+"km/h");
            longitudeValueGPS.setText(Integer.toString(myService.getFusedBearing())+"°");
            latitudeValueGPS.setText(Integer.toString(myService.getFusedAltitude())+"m");
        }
    }

}
