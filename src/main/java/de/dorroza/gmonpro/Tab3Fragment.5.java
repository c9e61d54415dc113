package de.dorroza.gmonpro;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.preference.PreferenceManager;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import com.google.android.gms.maps.model.Marker;
import com.google.android.material.floatingactionbutton.FloatingActionButton;
import java.util.ArrayList;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;
import java.util.Timer;

/**
 * Map tab
 */
public class Tab3Fragment extends Fragment {
    FloatingActionButton fab3;
    private boolean isBound;
    CustomMapView mMapView;
    Set<String> maptype_selections;
    private MainService myService;
    Timer timer;
    //cardview fields
    TextView tv_clf_text;
    TextView tv_field_arfcn;
    TextView tv_field_arfcn_des;
    TextView tv_field_cid;
    TextView tv_field_cid_des;
    TextView tv_field_net;
    TextView tv_meas_deltaazi;
    TextView tv_meas_dist;
    TextView tv_meas_rsrp;
    TextView tv_meas_rsrp_des;
    TextView tv_meas_rsrq;
    TextView tv_meas_rsrq_des;
    private boolean doUpdateSettings = false;
    private boolean showTraffic = true;
    private boolean addClfText = false;
    boolean isAutoZoom = true;
    boolean isShow = false;
    boolean setShow = false;
    boolean setHide = false;
    boolean isFirstRun = false;
    boolean isShow2 = false;
    boolean setShow2 = false;
    boolean setHide2 = false;
    boolean isFirstRun2 = false;
    boolean isOnlyActiveSys = false;
    boolean isDrawMarker = false;
    String lastcid_raw1 = "n/a";
    String lastcid_raw2 = "n/a";
    List<Integer> mapTypeList = new ArrayList<>();
    int mapType = 1;
    int antSize = 1;
    int antSize_old = 1;
    int yellowFooprintChoice = 6;
    int mapBeamLength = 1500;
    int mapBeamLengthSet = 1500;
    int rxllog_value1 = 0;
    int rxllog_value2 = 0;
    int rxllog_value3 = 0;
    int rxllog_value4 = 0;
    int rxllog_value5 = 0;
    int mapPointSize = 50;
    int mapMaxPoints = 6000;
    /**
     * -1 until a SIM has been seen. 0 and 1 are the only values checkSimForMeasure1 and
     * checkSimForMeasure2 act on.
     */
    int nowSim = -1;
    int lastSim = -1;
    int l1Color = 0;
    int l2Color = 0;
    int l3Color = 0;
    int l4Color = 0;
    int l5Color = 0;
    int l6Color = 0;
    List<Marker> markers_clf;
    List<Marker> markers_measuring;
    List<Marker> markers_measuring2;
    private ServiceConnection myConnection;

    /**
     * Does nothing while unbound. sim_overview 0 fills the card from SIM1 data and 1 from SIM2;
     * any other value leaves every view as it was.
     */
    public void updateCardViews() {
        // update cardview tab3

        if (isBound) {
                // One failing lookup aborts the rest of this update, so views after it keep their
                // previous text until the next call.
                try {
                    //exceptions of the following fields are caught below
                    if (myService.sim_overview == 0) {
                        // Only sys 1, 3, 4 and 5 set the CID and signal views; any other sys keeps
                        // the previous cell's values there.
                        if (myService.CellDataS1BS.sys == 1) {
                            // update CardViews SIM1 2G
                            tv_field_cid_des.setText("CID");
                            tv_field_cid.setText(myService.CellDataS1BS.cid);
                            //signal
                            tv_meas_rsrp_des.setText("RSSI");
                            tv_meas_rsrq_des.setText("QUAL");
                            tv_meas_rsrq.setText(myService.str_check(myService.CellDataS1BS.rsrq,1));
                            // For 2G the RSSI value goes into the rsrp view and the quality value
                            // into the rsrq view, matching the labels set above.
                            tv_meas_rsrp.setText(myService.str_check(myService.CellDataS1BS.rssi,1));
                        } else if (myService.CellDataS1BS.sys == 3) {
                            // update CardViews SIM1 3G
                            tv_field_cid_des.setText("CID");
                            tv_field_cid.setText(myService.CellDataS1BS.cid);
                            //signal
                            tv_meas_rsrp_des.setText("RSCP");
                            tv_meas_rsrq_des.setText("EcNo");
                            tv_meas_rsrq.setText(myService.str_check(myService.CellDataS1BS.rsrq,1));
                            tv_meas_rsrp.setText(myService.str_check(myService.CellDataS1BS.rsrp,1));
                        } else if (myService.CellDataS1BS.sys == 4) {
                            // update CardViews SIM1 4G
                            tv_field_cid.setText(myService.decode4GCid(myService.int_check(myService.CellDataS1BS.cid_raw))[2]);
                            tv_field_cid_des.setText("CID");
                            //signal
                            tv_meas_rsrp_des.setText("RSRP");
                            tv_meas_rsrq_des.setText("RSRQ");
                            tv_meas_rsrq.setText(myService.str_check(myService.CellDataS1BS.rsrq,1));
                            tv_meas_rsrp.setText(myService.str_check(myService.CellDataS1BS.rsrp,1));
                        } else if (myService.CellDataS1BS.sys == 5) {
                            // update CardViews SIM1 5G
                            tv_field_cid.setText(myService.CellDataS1BS.cid + "-" + myService.CellDataS1BS.cid_local);
                            tv_field_cid_des.setText("CID");
                            //signal
                            tv_meas_rsrp_des.setText("RSRP");
                            tv_meas_rsrq_des.setText("RSRQ");
                            tv_meas_rsrq.setText(myService.str_check(myService.CellDataS1BS.rsrq,1));
                            tv_meas_rsrp.setText(myService.str_check(myService.CellDataS1BS.rsrp,1));
                        }
                        //arfcn or frequency
                        if (myService.isShowFreqInNeighbours) {
                            tv_field_arfcn_des.setText("FRQ");
                            tv_field_arfcn.setText(myService.band2Freq(myService.CellDataS1BS.band));
                        } else {
                            tv_field_arfcn_des.setText("RFC");
                            tv_field_arfcn.setText(myService.CellDataS1BS.arfcn);
                        }
                        //add all gathered CellLocation to one String
                        if (addClfText) {
                            tv_clf_text.setText(myService.clfcell1.label + " " + myService.clfcell1.loc + " " + myService.clfcell1.text );
                        } else {
                            tv_clf_text.setText(myService.clfcell1.text);
                        }
                        //distance and azimuth difference
                        tv_meas_dist.setText(myService.str_check(myService.getCellDistance(),1, "m"));
                        tv_meas_deltaazi.setText(myService.str_check(myService.getHSRDiff(), 1, "°"));
                        //field for netcode (mcc+mnc) and system
                        tv_field_net.setText(myService.CellDataS1BS.mcc + myService.CellDataS1BS.mnc +"          " +myService.sys2str(myService.CellDataS1BS.sys));

                        // update CardViews SIM1 end

                    } else if (myService.sim_overview == 1) {
                        // update CardViews SIM2 start
                        tv_field_cid_des.setText(myService.CCValuesS2Lbl.cid);
                        // The label taken from CCValuesS2Lbl just above survives only when sys
                        // matches none of these branches; each branch overwrites it with CID.
                        if (myService.CellDataS2BS.sys == 4) {
                            // update CardViews SIM2 4G
                            tv_field_cid_des.setText("CID");
                            tv_field_cid.setText(myService.decode4GCid(myService.int_check(myService.CellDataS2BS.cid_raw))[2]);
                            //signal
                            tv_meas_rsrp_des.setText("RSRP");
                            tv_meas_rsrq_des.setText("RSRQ");
                            tv_meas_rsrq.setText(myService.str_check(myService.CellDataS2BS.rsrq,1));
                            tv_meas_rsrp.setText(myService.str_check(myService.CellDataS2BS.rsrp,1));
                        } else if (myService.CellDataS2BS.sys == 3) {
                            // update CardViews SIM2 3G
                            tv_field_cid_des.setText("CID");
                            tv_field_cid.setText(myService.CellDataS2BS.cid);
                            //signal
                            tv_meas_rsrp_des.setText("RSCP");
                            tv_meas_rsrq_des.setText("EcNo");
                            tv_meas_rsrq.setText(myService.str_check(myService.CellDataS2BS.rsrq,1));
                            tv_meas_rsrp.setText(myService.str_check(myService.CellDataS2BS.rsrp,1));
                        } else if (myService.CellDataS2BS.sys == 1) {
                            // update CardViews SIM2 2G
                            tv_field_cid_des.setText("CID");
                            tv_field_cid.setText(myService.CellDataS2BS.cid);
                            //signal
                            tv_meas_rsrp_des.setText("RSSI");
                            tv_meas_rsrq_des.setText("QUAL");
                            tv_meas_rsrq.setText(myService.str_check(myService.CellDataS2BS.rsrq,1));
                            tv_meas_rsrp.setText(myService.str_check(myService.CellDataS2BS.rssi,1));
                        } else if (myService.CellDataS2BS.sys == 5) {
                            // update CardViews SIM2 5G
                            tv_field_cid.setText(myService.CellDataS2BS.cid + "-" + myService.CellDataS2BS.cid_local);
                            tv_field_cid_des.setText("CID");
                            //signal
                            tv_meas_rsrp_des.setText("RSRP");
                            tv_meas_rsrq_des.setText("RSRQ");
                            tv_meas_rsrq.setText(myService.str_check(myService.CellDataS2BS.rsrq,1));
                            tv_meas_rsrp.setText(myService.str_check(myService.CellDataS2BS.rsrp,1));
                        }
                        //arfcn or frequency
                        if (myService.isShowFreqInNeighbours) {
                            tv_field_arfcn_des.setText("FRQ");
                            tv_field_arfcn.setText(myService.band2Freq(myService.CellDataS2BS.band));
                        } else {
                            tv_field_arfcn_des.setText("RFC");
                            tv_field_arfcn.setText(myService.CellDataS2BS.arfcn);
                        }
                        //add all gathered CellLocation to one String
                        if (addClfText) {
                            tv_clf_text.setText(myService.clfcell2.label + " " + myService.clfcell2.loc + " " + myService.clfcell2.text);
                        } else {
                            tv_clf_text.setText(myService.clfcell2.text);
                        }
                        //distance and azimuth difference
                        tv_meas_dist.setText(myService.str_check(myService.getCell2Distance(),1, "m"));
                        tv_meas_deltaazi.setText(myService.str_check(myService.getHSRDiff2(), 1, "°"));
                        //field for netcode (mcc+mnc) and system
                        tv_field_net.setText(myService.CellDataS2BS.mcc + myService.CellDataS2BS.mnc + "          " + myService.sys2str(myService.CellDataS2BS.sys));

                        // update CardViews SIM2 end
                    }

                } catch (Exception e) {
                    e.printStackTrace();
                }
        }

    } //updateCardViews

    /**
     * Sets the show and hide flags for the SIM1 measuring markers from the transition lastSim to
     * nowSim, where -1 means no SIM seen yet. setShow and setHide are raised only on a switch
     * between 0 and 1; the first-run branches leave them as they were. lastSim is not advanced
     * here, and any pair not listed, such as nowSim -1, changes nothing.
     */
    public void checkSimForMeasure1() {
        if (lastSim == -1 && nowSim == 0) {
            isFirstRun = true;
            isShow = true;
        } else if (lastSim == -1 && nowSim == 1) {
            isFirstRun = true;
            isShow = false;
        } else if (lastSim == 0 && nowSim == 0) {
            isFirstRun = false;
            isShow = true;
            setShow = false;
            setHide = false;
        } else if (lastSim == 1 && nowSim == 1) {
            isFirstRun = false;
            isShow = false;
            setShow = false;
            setHide = false;
        } else if (lastSim == 0 && nowSim == 1) {
            isFirstRun = false;
            isShow = false;
            setShow = false;
            setHide = true;
        } else if (lastSim == 1 && nowSim == 0) {
            isFirstRun = false;
            isShow = true;
            setShow = true;
            setHide = false;
        }
    }

    /**
     * Mirror of checkSimForMeasure1 for SIM2. Markers show when nowSim is 1, and on a switch
     * setShow2 and setHide2 take the opposite roles to the SIM1 flags.
     */
    public void checkSimForMeasure2() {
        if (lastSim == -1 && nowSim == 0) {
            isFirstRun2 = true;
            isShow2 = false;
        } else if (lastSim == -1 && nowSim == 1) {
            isFirstRun2 = true;
            isShow2 = true;
        } else if (lastSim == 0 && nowSim == 0) {
            isFirstRun2 = false;
            isShow2 = false;
            setShow2 = false;
            setHide2 = false;
        } else if (lastSim == 1 && nowSim == 1) {
            isFirstRun2 = false;
            isShow2 = true;
            setShow2 = false;
            setHide2 = false;
        } else if (lastSim == 0 && nowSim == 1) {
            isFirstRun2 = false;
            isShow2 = true;
            setShow2 = true;
            setHide2 = false;
        } else if (lastSim == 1 && nowSim == 0) {
            isFirstRun2 = false;
            isShow2 = false;
            setShow2 = false;
            setHide2 = true;
        }
    }
    /**
     * left and right edge of a beam around an azimuth
     *
     * @return left and right edge in degrees
     */
    public int[] getBeamEdges(int deg, int beamWidth)
    {
        int[] beamEdges = new int[2];
        // Calculate BeamEdges
        float halfBeamWidth = (float) beamWidth / 2;
        int valueLeft = deg - Math.round(halfBeamWidth);
            // Only one wrap is applied, so deg is expected in 0..360 and half the width must not
            // exceed 360. Example: deg 10 and beamWidth 60 give a left edge of 340 and a right
            // edge of 40.
            if (valueLeft < 0) {
                valueLeft = valueLeft + 360;
            }
            beamEdges[0] = valueLeft;
        int valueRight = deg + Math.round(halfBeamWidth);
            // A right edge of exactly 360 stays 360 rather than wrapping to 0, while a left edge
            // of 0 stays 0.
            if (valueRight > 360) {
                valueRight = valueRight - 360;
            }
            beamEdges[1] = valueRight;
        return beamEdges;
    }

    /**
     * scales a range by the ratio of the sines of two angles
     * @return scaled range
     */
    private double geta2(int maxRange, int deg, int deg2)
    {
        // halfPi is π/2 rounded to 1.57 and factor is 3.14/360, so deg * factor is half the angle
        // in radians and each sine equals the cosine of half its angle. Example: maxRange 1500,
        // deg 60, deg2 0 gives 1500 * cos(30°) / cos(0°), about 1299.
        final float halfPi = 1.57F;
        final float factor = 0.008722222F;
        //calc sin
        double sin1 = Math.sin((double) halfPi - deg * factor);
        double sin2 = Math.sin(halfPi - deg2 * factor);
        // As deg2 nears 180, sin2 nears zero and the result grows without bound; at exactly 180
        // the division by 0.0 yields Infinity, or NaN if sin1 is zero too.
        return maxRange * (sin1/sin2);
    }

    /**
     * remove() takes each marker off the map and the list is then cleared, so the list never holds
     * removed markers. The hide and show helpers keep markers in their lists and only toggle
     * visibility.
     */
    private void removeMarkers() {
        for (Marker marker : markers_clf){
            marker.remove();
        }
        markers_clf.clear();
    }

    private void removeMeasuringMarkers() {
        for (Marker marker : markers_measuring){
            marker.remove();
        }
        markers_measuring.clear();
    }

    private void hideMeasuringMarkers() {
        for (Marker marker : markers_measuring){
            marker.setVisible(false);
        }
    }
    private void showMeasuringMarkers() {
        for (Marker marker : markers_measuring){
            marker.setVisible(true);
        }
    }

    private void removeMeasuringMarkers2() {
        for (Marker marker : markers_measuring2){
            marker.remove();
        }
        markers_measuring2.clear();
    }

    private void hideMeasuringMarkers2() {
        for (Marker marker : markers_measuring2){
            marker.setVisible(false);
        }
    }
    private void showMeasuringMarkers2() {
        for (Marker marker : markers_measuring2){
            marker.setVisible(true);
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        mMapView.onResume();
        Intent intent = new Intent(getActivity(), MainService.class);
        getActivity().bindService(intent, myConnection, Context.BIND_AUTO_CREATE);
        // doUpdateSettings starts false, so the first resume skips this block and the field
        // initial values apply. They differ from the defaults below: mapMaxPoints 6000 against
        // 600, mapPointSize 50 against 40, mapBeamLength 1500 against 0. onPause sets the flag, so
        // preferences are read on every later resume.
        if (doUpdateSettings) {
            SharedPreferences sharedPref = PreferenceManager.getDefaultSharedPreferences(getActivity());
            // Integer.parseInt throws NumberFormatException if a stored string is not a whole
            // number, which aborts the rest of onResume.
            mapType = Integer.parseInt(sharedPref.getString("pref_map_type", "1"));
            showTraffic = sharedPref.getBoolean("pref_map_traffic",true);
            isAutoZoom = sharedPref.getBoolean("pref_map_autozoom",true);
            isOnlyActiveSys = sharedPref.getBoolean("pref_map_isonlyactivesys", false);
            addClfText = sharedPref.getBoolean("pref_map_addclf", false);
            antSize = Integer.parseInt(sharedPref.getString("pref_map_antsize", "1"));
            yellowFooprintChoice = Integer.parseInt(sharedPref.getString("pref_map_yellowfootprint", "4"));
            mapBeamLength = sharedPref.getInt("pref_map_beamlength",0);
            mapBeamLengthSet = mapBeamLength;
            mapPointSize = sharedPref.getInt("pref_map_pointsize",40);
            mapMaxPoints = sharedPref.getInt("pref_map_maxpoints",600);
            //get logarithm custom value
            rxllog_value1 = sharedPref.getInt("pref_log_l1",60) - 140;
            rxllog_value2 = sharedPref.getInt("pref_log_l2",50) - 140;
            rxllog_value3 = sharedPref.getInt("pref_log_l3",40) - 140;
            rxllog_value4 = sharedPref.getInt("pref_log_l4",30) - 140;
            rxllog_value5 = sharedPref.getInt("pref_log_l5",20) - 140;
            //logaritmic colors
            l1Color = sharedPref.getInt("l1color",Color.RED);
            l2Color = sharedPref.getInt("l2color",0xFFFFA500); // Color.ORANGE not available
            l3Color = sharedPref.getInt("l3color",Color.YELLOW);
            l4Color = sharedPref.getInt("l4color",Color.GREEN);
            l5Color = sharedPref.getInt("l5color",Color.BLUE);
            l6Color = sharedPref.getInt("l6color",Color.BLACK);
            //reset all footprints if antSize was changed
            if (antSize != antSize_old) {
                isDrawMarker = true;
                antSize_old = antSize;
            }

            //default map type toggle selection
            maptype_selections = new LinkedHashSet<>();
            maptype_selections.add("none");
            maptype_selections.add("normal");
            maptype_selections.add("satellite");
            maptype_selections.add("hybrid");
            maptype_selections.add("terrain");
            maptype_selections.add("night");
            maptype_selections.add("silver");
            maptype_selections.add("dark");
            maptype_selections.add("aubergine");
            maptype_selections.add("retro");
            maptype_selections.add("light");
            // The LinkedHashSet is used only when nothing is stored. mapTypeList follows the
            // iteration order of whichever set is returned, and that set is only read here, as
            // SharedPreferences requires.
            maptype_selections = sharedPref.getStringSet("pref_map_typetoggle", maptype_selections);
            //gen List from String
            mapTypeList.clear();
            for (String s : maptype_selections) {
                if ("none".equals(s)) mapTypeList.add(0);
                if ("normal".equals(s)) mapTypeList.add(1);
                if ("satellite".equals(s)) mapTypeList.add(2);
                if ("hybrid".equals(s)) mapTypeList.add(3);
                if ("terrain".equals(s)) mapTypeList.add(4);
                if ("night".equals(s)) mapTypeList.add(5);
                if ("silver".equals(s)) mapTypeList.add(6);
                if ("dark".equals(s)) mapTypeList.add(7);
                if ("aubergine".equals(s)) mapTypeList.add(8);
                if ("retro".equals(s)) mapTypeList.add(9);
                if ("light".equals(s)) mapTypeList.add(10);
            }
            //update the map
            setMapType(mapType);
            setTraffic(showTraffic);
            doUpdateSettings = false;
        }
        //fab autozoom
        if (isAutoZoom) {
            fab3.show();
        } else {
            fab3.hide();
        }
        // isBound becomes true as soon as binding is requested above.
        isBound = true;
        //begin timer
        lastcid_raw1 = "n/a";
        lastcid_raw2 = "n/a";
        startTimer();
    }

    @Override
    public void onPause() {
        super.onPause();
        mMapView.onPause();
        // stop tasks
        if (timer != null) {
            timer.cancel();
            timer = null;
        }
        // Pairs with the bindService call in every onResume. Unbinding without a matching bind
        // throws IllegalArgumentException.
        getActivity().unbindService(myConnection);
        //reset the rest
        isBound = false;
        doUpdateSettings = true; //reload settings on resume
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        mMapView.onDestroy();
        // kill task
        if (timer != null) {
            timer.cancel();
            timer = null;
        }
    }

    @Override
    public void onLowMemory() {
        super.onLowMemory();
        mMapView.onLowMemory();
    }
    /**
     * get mirrored angle
     * @param a angle
     * @return mirror angle
     */
    private double getMirroredAngle(double a) {
        double result;
        if (a > 0) {
            result = a - 180;
        } else {
            //a <= 0
            result = a + 180;
        }
        return result;
    }
    /**
     * sys 1, 2 and any unlisted code all map to 1. Codes 3 to 6 shift down by one, and 0 stays 0.
     */
    private int sysConverter(int sys) {
        switch (sys) {
            case 0:
                return 0;
            case 3:
                return 2;
            case 4:
                return 3;
            case 5:
                return 4;
            case 6:
                return 5;
            default:
                return 1;
        }
    }

    /**
     * A higher z-index draws above a lower one. SIM 0 lands in 0.25..0.45 (0.98 for sys 0), SIM 1
     * in 0.5..0.7 (0.99 for sys 0), and any other SIM value in 0.75..1. Within each SIM, sys 0 is
     * on top, then unlisted sys, then 3, 4, 5 and 6. The bands must stay apart or layers from
     * different SIMs interleave.
     */
    private float zIndexConverter(int sim, int sys) {
        float result;
        if (sim == 0) {
            switch (sys) {
                case 0:
                    result = 0.98f;
                    break;
                case 3:
                    result = 0.4f;
                    break;
                case 4:
                    result = 0.35f;
                    break;
                case 5:
                    result = 0.3f;
                    break;
                case 6:
                    result = 0.25f;
                    break;
                default:
                    result = 0.45f;
                    break;
            }

        } else if (sim == 1) {
            switch (sys) {
                case 0:
                    result = 0.99f;
                    break;
                case 3:
                    result = 0.65f;
                    break;
                case 4:
                    result = 0.6f;
                    break;
                case 5:
                    result = 0.55f;
                    break;
                case 6:
                    result = 0.5f;
                    break;
                default:
                    result = 0.7f;
                    break;
            }
        } else {
            switch (sys) {
                case 0:
                    result = 1f;
                    break;
                case 3:
                    result = 0.9f;
                    break;
                case 4:
                    result = 0.85f;
                    break;
                case 5:
                    result = 0.8f;
                    break;
                case 6:
                    result = 0.75f;
                    break;
                default:
                    result = 0.95f;
                    break;
            }
        }
        return result;
    }
}
