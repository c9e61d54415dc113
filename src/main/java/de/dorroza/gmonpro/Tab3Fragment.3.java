package de.dorroza.gmonpro;
import android.content.res.ColorStateList;
import android.graphics.Color;
import android.os.AsyncTask;
import android.os.Handler;
import android.widget.Toast;

import androidx.fragment.app.Fragment;

import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.MapStyleOptions;
import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.google.maps.android.SphericalUtil;

import es.dmoral.toasty.Toasty;
import java.util.Timer;
import java.util.TimerTask;

public class Tab3Fragment extends Fragment {
    private MainService myService;
    private boolean isBound;
    private boolean followMe = false;
    private GoogleMap googleMap;

    boolean isMapBearing = false;
    boolean isMeasuring = false;
    boolean hasMeasured = false;
    boolean isAutoZoom = true;
    boolean setShow = false;
    boolean setHide = false;
    boolean setShow2 = false;
    boolean setHide2 = false;
    boolean canWeAnimate = false;
    Timer timer;
    TimerTask timerTask;
    /**
     * The no-argument Handler binds to the looper of the thread that constructs the fragment.
     * Timer ticks run on the Timer's own thread, so all view and map work is posted through this
     * handler.
     */
    final Handler handler = new Handler();
    boolean isDrawMarker = false;
    boolean isDrawMarkerRunning = false;
    FloatingActionButton fab;
    FloatingActionButton fab2;
    FloatingActionButton fab3;
    String sim1_mnc_old = "n/a";
    String sim1_mcc_old = "n/a";
    String sim2_mnc_old = "n/a";
    String sim2_mcc_old = "n/a";
    int sim_overview_old = 0;
    int cycle = 0;
    int sim1_sys_old = 0;
    int sim2_sys_old = 0;
    double dx = 0.0;
    /**
     * There are seven footprint widths. Only index 6 is filled in this class, from the cell's hbw.
     */
    int[] yellowBeamWidths = new int[7];
    int yellowFooprintChoice = 6;
    LatLng markerLocation;

    /**
     * The style is cleared first, so that types 1-4 and the default do not keep an earlier custom
     * style. Values 5-10 load a raw JSON style over MAP_TYPE_NORMAL. 5, 7 and 8 tint the three
     * buttons gray and the rest white. Any other value gives MAP_TYPE_NONE. If googleMap or a
     * button is not yet set, the NullPointerException ends the call silently, possibly after part
     * of it has already run.
     */
    private void setMapType(int mapType) {
        try {
            googleMap.setMapStyle(null);
            switch (mapType) {
                case 1:
                    googleMap.setMapType(GoogleMap.MAP_TYPE_NORMAL);
                    fab.setBackgroundTintList(ColorStateList.valueOf(Color.WHITE));
                    fab2.setBackgroundTintList(ColorStateList.valueOf(Color.WHITE));
                    fab3.setBackgroundTintList(ColorStateList.valueOf(Color.WHITE));
                    Toasty.info(getActivity(), getString(R.string.pref_map_type_title) + ": " + getString(R.string.pref_array_entries_map_normal), Toast.LENGTH_SHORT, true).show();
                    break;
                case 2:
                    googleMap.setMapType(GoogleMap.MAP_TYPE_SATELLITE);
                    fab.setBackgroundTintList(ColorStateList.valueOf(Color.WHITE));
                    fab2.setBackgroundTintList(ColorStateList.valueOf(Color.WHITE));
                    fab3.setBackgroundTintList(ColorStateList.valueOf(Color.WHITE));
                    Toasty.info(getActivity(), getString(R.string.pref_map_type_title) + ": " + getString(R.string.pref_array_entries_map_satellite), Toast.LENGTH_SHORT, true).show();
                    break;
                case 3:
                    googleMap.setMapType(GoogleMap.MAP_TYPE_HYBRID);
                    fab.setBackgroundTintList(ColorStateList.valueOf(Color.WHITE));
                    fab2.setBackgroundTintList(ColorStateList.valueOf(Color.WHITE));
                    fab3.setBackgroundTintList(ColorStateList.valueOf(Color.WHITE));
                    Toasty.info(getActivity(), getString(R.string.pref_map_type_title) + ": " + getString(R.string.pref_array_entries_map_hybrid), Toast.LENGTH_SHORT, true).show();
                    break;
                case 4:
                    googleMap.setMapType(GoogleMap.MAP_TYPE_TERRAIN);
                    fab.setBackgroundTintList(ColorStateList.valueOf(Color.WHITE));
                    fab2.setBackgroundTintList(ColorStateList.valueOf(Color.WHITE));
                    fab3.setBackgroundTintList(ColorStateList.valueOf(Color.WHITE));
                    Toasty.info(getActivity(), getString(R.string.pref_map_type_title) + ": " + getString(R.string.pref_array_entries_map_terrain), Toast.LENGTH_SHORT, true).show();
                    break;
                case 5:
                    googleMap.setMapStyle(MapStyleOptions.loadRawResourceStyle(getActivity(), R.raw.mapstyle_night));
                    googleMap.setMapType(GoogleMap.MAP_TYPE_NORMAL);
                    fab.setBackgroundTintList(ColorStateList.valueOf(Color.GRAY));
                    fab2.setBackgroundTintList(ColorStateList.valueOf(Color.GRAY));
                    fab3.setBackgroundTintList(ColorStateList.valueOf(Color.GRAY));
                    Toasty.info(getActivity(), getString(R.string.pref_map_type_title) + ": " + getString(R.string.pref_array_entries_map_night), Toast.LENGTH_SHORT, true).show();
                    break;
                case 6:
                    googleMap.setMapStyle(MapStyleOptions.loadRawResourceStyle(getActivity(), R.raw.mapstyle_silver));
                    googleMap.setMapType(GoogleMap.MAP_TYPE_NORMAL);
                    fab.setBackgroundTintList(ColorStateList.valueOf(Color.WHITE));
                    fab2.setBackgroundTintList(ColorStateList.valueOf(Color.WHITE));
                    fab3.setBackgroundTintList(ColorStateList.valueOf(Color.WHITE));
                    Toasty.info(getActivity(), getString(R.string.pref_map_type_title) + ": " + getString(R.string.pref_array_entries_map_silver), Toast.LENGTH_SHORT, true).show();
                    break;
                case 7:
                    googleMap.setMapStyle(MapStyleOptions.loadRawResourceStyle(getActivity(), R.raw.mapstyle_dark));
                    googleMap.setMapType(GoogleMap.MAP_TYPE_NORMAL);
                    fab.setBackgroundTintList(ColorStateList.valueOf(Color.GRAY));
                    fab2.setBackgroundTintList(ColorStateList.valueOf(Color.GRAY));
                    fab3.setBackgroundTintList(ColorStateList.valueOf(Color.GRAY));
                    Toasty.info(getActivity(), getString(R.string.pref_map_type_title) + ": " + getString(R.string.pref_array_entries_map_dark), Toast.LENGTH_SHORT, true).show();
                    break;
                case 8:
                    googleMap.setMapStyle(MapStyleOptions.loadRawResourceStyle(getActivity(), R.raw.mapstyle_aubergine));
                    googleMap.setMapType(GoogleMap.MAP_TYPE_NORMAL);
                    fab.setBackgroundTintList(ColorStateList.valueOf(Color.GRAY));
                    fab2.setBackgroundTintList(ColorStateList.valueOf(Color.GRAY));
                    fab3.setBackgroundTintList(ColorStateList.valueOf(Color.GRAY));
                    Toasty.info(getActivity(), getString(R.string.pref_map_type_title) + ": " + getString(R.string.pref_array_entries_map_aubergine), Toast.LENGTH_SHORT, true).show();
                    break;
                case 9:
                    googleMap.setMapStyle(MapStyleOptions.loadRawResourceStyle(getActivity(), R.raw.mapstyle_retro));
                    googleMap.setMapType(GoogleMap.MAP_TYPE_NORMAL);
                    fab.setBackgroundTintList(ColorStateList.valueOf(Color.WHITE));
                    fab2.setBackgroundTintList(ColorStateList.valueOf(Color.WHITE));
                    fab3.setBackgroundTintList(ColorStateList.valueOf(Color.WHITE));
                    Toasty.info(getActivity(), getString(R.string.pref_map_type_title) + ": " + getString(R.string.pref_array_entries_map_retro), Toast.LENGTH_SHORT, true).show();
                    break;
                case 10:
                    googleMap.setMapStyle(MapStyleOptions.loadRawResourceStyle(getActivity(), R.raw.mapstyle_light));
                    googleMap.setMapType(GoogleMap.MAP_TYPE_NORMAL);
                    fab.setBackgroundTintList(ColorStateList.valueOf(Color.WHITE));
                    fab2.setBackgroundTintList(ColorStateList.valueOf(Color.WHITE));
                    fab3.setBackgroundTintList(ColorStateList.valueOf(Color.WHITE));
                    Toasty.info(getActivity(), getString(R.string.pref_map_type_title) + ": " + getString(R.string.pref_array_entries_map_light), Toast.LENGTH_SHORT, true).show();
                    break;
                default:
                    googleMap.setMapType(GoogleMap.MAP_TYPE_NONE);
                    fab.setBackgroundTintList(ColorStateList.valueOf(Color.WHITE));
                    fab2.setBackgroundTintList(ColorStateList.valueOf(Color.WHITE));
                    fab3.setBackgroundTintList(ColorStateList.valueOf(Color.WHITE));
                    Toasty.info(getActivity(), getString(R.string.pref_map_type_title) + ": " + getString(R.string.pref_array_entries_map_none), Toast.LENGTH_SHORT, true).show();
                    break;
            }
        } catch (NullPointerException ignore) {
        }
    }

    /**
     * If googleMap is not yet set, the call does nothing.
     */
    private void setTraffic(boolean Traffic) {

        try {
            googleMap.setTrafficEnabled(Traffic);
        } catch (NullPointerException ignore) {
        }
    }

    /**
     * The timer is created only once, so repeated calls do not schedule a second task. The first
     * tick comes after 1000 ms, then one every 1000 ms.
     */
    public void startTimer() {
        //set a new Timer
        if (timer == null) {
            timer = new Timer();

            //initialize the TimerTask's job
            initializeTimerTask();

            //schedule the timer, after the first 1000ms the TimerTask will run every 1000ms
            timer.schedule(timerTask, 1000, 1000);
        }
    }

    /**
     * This replaces timerTask with a fresh task. It has to run before the task is scheduled.
     */
    public void initializeTimerTask() {

        timerTask = new TimerTask() {
            public void run() {
                // The timer thread must not touch fab3, the map or the card views, so each tick's
                // whole body runs as a posted Runnable.
                handler.post(new Runnable() {
                    public void run() {

                        // fab3 is shown only while following the user with auto zoom on.
                        if (followMe && isAutoZoom) {
                            fab3.show();
                        } else {
                            fab3.hide();
                        }
                        // Measuring markers are updated while the service is in the foreground.
                        // They are also updated after a measurement has finished (hasMeasured), so
                        // pending show/hide requests still apply once the service has left the
                        // foreground.
                        if (isBound && myService != null && (myService.isForeground || hasMeasured)) {
                            // This shifts the sim_overview history: lastSim holds the previous
                            // tick's value and nowSim the current one. Both start at -1.
                            lastSim = nowSim;
                            nowSim = myService.sim_overview;
                            checkSimForMeasure1();
                            if (hasMeasured && setShow) {
                                setShow = false;
                                showMeasuringMarkers();
                            }
                            if (hasMeasured && setHide) {
                                setHide = false;
                                hideMeasuringMarkers();
                            }
                            // The second SIM's markers are handled only on devices reporting more
                            // than one SIM.
                            if (myService.simcards > 1) {
                                checkSimForMeasure2();
                                if (hasMeasured && setShow2) {
                                    setShow2 = false;
                                    showMeasuringMarkers2();
                                }
                                if (hasMeasured && setHide2) {
                                    setHide2 = false;
                                    hideMeasuringMarkers2();
                                }
                            }
                        }

                        if (isBound && myService != null && myService.isForeground) {
                            // isMeasuring is set before the tasks start. While it is true, later
                            // ticks do not start another pair.
                            if (myService.isForeground && !isMeasuring) {
                                isMeasuring = true;
                                (new DrawMeasuringMarkersTask()).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
                                if (myService.simcards > 1)
                                    (new DrawMeasuringMarkersTask2()).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
                            }
                        }
                        // This return only ends the current tick's Runnable; the timer keeps
                        // firing every second.
                        if (!isBound || myService == null)
                            return;

                        // Card views, beams and markers are refreshed only while activeTab is 1.
                        // The measuring work above runs on every tab.
                        if (myService.activeTab == 1) {
                            updateCardViews();
                            // Only one DrawMarkersTask runs at a time. isDrawMarker is cleared
                            // before the task starts, so a redraw requested while it runs stays
                            // pending for a later tick.
                            if (isDrawMarker && !isDrawMarkerRunning) {
                                isDrawMarker = false;
                                isDrawMarkerRunning = true;
                                (new DrawMarkersTask()).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
                            }

                            if (myService.sim_overview == 0) {
                                // The beam colour comes from the band's frequency, with inclusive
                                // upper bounds: ≤1000 red, ≤1700 green, ≤2300 (30,144,255), ≤3000
                                // yellow, ≤5000 (128,0,128), and above that (255,165,0). For
                                // example, 1800 gives (30,144,255).
                                freq1 = myService.int_check(myService.band2Freq(myService.CellDataS1BS.band));
                                if (freq1 <= 1000) {
                                    red1 = 255;
                                    green1 = 0;
                                    blue1 = 0;
                                } else if (freq1 <= 1700) {
                                    red1 = 0;
                                    green1 = 255;
                                    blue1 = 0;
                                } else if (freq1 <= 2300) {
                                    red1 = 30;
                                    green1 = 144;
                                    blue1 = 255;
                                } else if (freq1 <= 3000) {
                                    red1 = 255;
                                    green1 = 255;
                                    blue1 = 0;
                                } else if (freq1 <= 5000) {
                                    red1 = 128;
                                    green1 = 0;
                                    blue1 = 128;
                                } else {
                                    red1 = 255;
                                    green1 = 165;
                                    blue1 = 0;
                                }
                                if (yellowFooprintChoice == 6) {
                                    // The yellow beam width is twice hbw minus 10, kept to 0..170.
                                    // For example, hbw 35 gives 60, and hbw 90 gives 170, which is
                                    // kept. hbw 91 gives 172, and anything below 5 goes negative;
                                    // both fall back to 0. Only slot 6 is written, and only while
                                    // yellowFooprintChoice is 6.
                                    yellowBeamWidths[6] = 2 * myService.clfcell1.hbw - 10;
                                    if ((yellowBeamWidths[6] < 0) || (yellowBeamWidths[6] > 170))
                                        yellowBeamWidths[6] = 0;
                                }
                                drawBeam1();
                            } else {
                                freq2 = myService.int_check(myService.band2Freq(myService.CellDataS2BS.band));
                                if (freq2 <= 1000) {
                                    red2 = 255;
                                    green2 = 0;
                                    blue2 = 0;
                                } else if (freq2 <= 1700) {
                                    red2 = 0;
                                    green2 = 255;
                                    blue2 = 0;
                                } else if (freq2 <= 2300) {
                                    red2 = 30;
                                    green2 = 144;
                                    blue2 = 255;
                                } else if (freq2 <= 3000) {
                                    red2 = 255;
                                    green2 = 255;
                                    blue2 = 0;
                                } else if (freq2 <= 5000) {
                                    red2 = 128;
                                    green2 = 0;
                                    blue2 = 128;
                                } else {
                                    red2 = 255;
                                    green2 = 165;
                                    blue2 = 0;
                                }
                                if (yellowFooprintChoice == 6) {
                                    yellowBeamWidths[6] = 2 * myService.clfcell2.hbw - 10;
                                    if ((yellowBeamWidths[6] < 0) || (yellowBeamWidths[6] > 170))
                                        yellowBeamWidths[6] = 0;
                                }
                                drawBeam2();
                            }
                            // Switching the viewed SIM re-reads the cached mnc/mcc of both SIMs,
                            // requests a redraw and resets both last cell ids to "--".
                            if (myService.sim_overview != sim_overview_old) {
                                sim_overview_old = myService.sim_overview;
                                sim1_mnc_old = myService.CellDataS1BS.mnc;
                                sim1_mcc_old = myService.CellDataS1BS.mcc;
                                sim2_mnc_old = myService.CellDataS2BS.mnc;
                                sim2_mcc_old = myService.CellDataS2BS.mcc;
                                isDrawMarker = true;
                                lastcid_raw2 = lastcid_raw1 = "--";
                            }
                            if (myService.sim_overview == 0) {
                                // A change of sys, or of mnc or mcc, for the SIM being viewed
                                // requests a marker redraw and resets the last cell ids. mnc must
                                // not be null here, or equals throws on the main thread.
                                if (myService.CellDataS1BS.sys != sim1_sys_old) {
                                    sim1_sys_old = myService.CellDataS1BS.sys;
                                    sim1_mnc_old = myService.CellDataS1BS.mnc;
                                    sim1_mcc_old = myService.CellDataS1BS.mcc;
                                    isDrawMarker = true;
                                    lastcid_raw2 = lastcid_raw1 = "--";
                                } else {
                                    if (!myService.CellDataS1BS.mnc.equals(sim1_mnc_old) || !myService.CellDataS1BS.mcc.equals(sim1_mcc_old)) {
                                        sim1_mnc_old = myService.CellDataS1BS.mnc;
                                        sim1_mcc_old = myService.CellDataS1BS.mcc;
                                        isDrawMarker = true;
                                        lastcid_raw2 = lastcid_raw1 = "--";
                                    }
                                }
                            } else if (myService.sim_overview == 1) {
                                if (myService.CellDataS2BS.sys != sim2_sys_old) {
                                    sim2_sys_old = myService.CellDataS2BS.sys;
                                    sim2_mnc_old = myService.CellDataS2BS.mnc;
                                    sim2_mcc_old = myService.CellDataS2BS.mcc;
                                    isDrawMarker = true;
                                    lastcid_raw2 = lastcid_raw1 = "--";
                                } else {
                                    if (!myService.CellDataS2BS.mnc.equals(sim2_mnc_old) || !myService.CellDataS2BS.mcc.equals(sim2_mcc_old)) {
                                        sim2_mnc_old = myService.CellDataS2BS.mnc;
                                        sim2_mcc_old = myService.CellDataS2BS.mcc;
                                        isDrawMarker = true;
                                        lastcid_raw2 = lastcid_raw1 = "--";
                                    }
                                }
                            }

                            dx = SphericalUtil.computeDistanceBetween(new LatLng(myService.getFusedLatitude(), myService.getFusedLongitude()), markerLocation);
                            // The neighbours are refetched and redrawn once the fused position is
                            // more than half of mapNeighbourRadius from markerLocation. With a
                            // radius of 2000, that is past 1000 m (computeDistanceBetween returns
                            // metres). markerLocation has to be set before this tick runs.
                            if (dx > myService.mapNeighbourRadius / 2.0) {
                                isDrawMarker = true;
                                myService.getMapCLFNeighbours1();
                                if (myService.simcards > 1) {
                                    myService.getMapCLFNeighbours2();
                                }
                            }

                            // refreshMap is cleared here, so each request from the service causes
                            // one redraw.
                            if (myService.refreshMap) {
                                isDrawMarker = true;
                                myService.refreshMap = false;
                            }

                            if (canWeAnimate && followMe) {
                                // The check runs before the increment, so the first follow comes
                                // on the sixth tick (cycle 0..4 pass, then 5). After that it comes
                                // every fifth tick, because the reset to 0 is followed by cycle++
                                // to 1. cycle also counts while not following, so turning followMe
                                // on can fire on the very next tick.
                                if (cycle > 4) {
                                    cycle = 0;
                                    followUserB();
                                }
                            }
                            cycle++;
                        }
                    }
                });
            }
        };
    }

    /**
     * The camera is centred on the fused position. Bearing 0 keeps north up unless isMapBearing is
     * set. Without auto zoom the current zoom is kept. myService and googleMap must be set,
     * because nothing here catches a null.
     */
    private void followUser() {
        LatLng latlng = new LatLng(myService.getFusedLatitude(), myService.getFusedLongitude());
        if (isMapBearing) {
            mapbear = myService.getMapBearing();
        } else {
            mapbear = 0;
        }
        if (isAutoZoom) {
            CameraPosition cameraPosition = new CameraPosition.Builder().target(latlng).zoom(getAutoZoomLevel()).bearing(mapbear).build();
            googleMap.animateCamera(CameraUpdateFactory.newCameraPosition(cameraPosition));
        } else {
            CameraPosition cameraPosition = new CameraPosition.Builder().target(latlng).zoom(googleMap.getCameraPosition().zoom).bearing(mapbear).build();
            googleMap.animateCamera(CameraUpdateFactory.newCameraPosition(cameraPosition));
        }
    }

    int mapbear = 0;
    int freq1 = 0, freq2 = 0, red1 = 0, green1 = 0, blue1 = 0, red2 = 0, green2 = 0, blue2 = 0;
    String lastcid_raw1 = "n/a", lastcid_raw2 = "n/a";

    /**
     * -1 means no tick has read sim_overview yet.
     */
    int nowSim = -1;
    int lastSim = -1;

}
