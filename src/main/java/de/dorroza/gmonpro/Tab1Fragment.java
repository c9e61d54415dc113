/*
 * Shows live radio and location data read from a bound MainService: serving-cell identity fields,
 * signal measurements, fused position, a cell-location card with a beam-deviation colour, a
 * rotating arrow and a neighbour table. onCreateView finds every view, scales text by a
 * screen-width factor, sets the Toasty info colour from the theme preference, attaches click
 * handlers that flip service flags and persist them, binds to the service and starts a one-second
 * Timer. Each tick is posted to the main thread and runs only while bound with a non-null service
 * whose activeTab is 0. The four card updates run first, then the arrow, then the neighbour table.
 * The service's sim_overview field decides whose data every update reads, so the SIM-cycling click
 * handler steers all of them at once.
 */
package de.dorroza.gmonpro;

import android.annotation.SuppressLint;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.content.SharedPreferences;
import android.content.res.TypedArray;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.preference.PreferenceManager;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.RotateAnimation;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.fragment.app.Fragment;

import es.dmoral.toasty.Toasty;

import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.util.Arrays;
import java.util.Locale;
import java.util.Timer;
import java.util.TimerTask;

/**
 * Every displayed value is pulled from public fields and getters of myService on each tick.
 * Nothing is pushed into the fragment, so a value changed in the service appears on screen at most
 * about one second later.
 */
public class Tab1Fragment extends Fragment {

    private static final String TAG = "G-MoN Fragment1";
    /**
     * Used to fold an azimuth back into the circle in updateCLFCardView: a value above 360 has 360
     * subtracted once.
     */
    private static final int WHOLE_CIRCLE = 360;
    private static final int HALF_CIRCLE = 180;
    /**
     * Static, so it is shared by every instance and overwritten by whichever instance last ran
     * onCreateView. Each text size and autosize bound in onCreateView is multiplied by it.
     */
    public static float dpfactor;
    private float currentDegree = 0;
    /**
     * Null until the first onServiceConnected. Each click handler returns early while it is null,
     * and the timer tick also checks it before calling any update method.
     */
    private MainService myService;
    /**
     * Set true both in onServiceConnected and in onStart right after bindService, so it can be
     * true before myService is assigned. That is why the tick tests myService as well as this
     * flag.
     */
    private boolean isBound;
    /**
     * A new table object replaces each of these on every tick in showNeighborTable; only the one
     * last added to layMain is on screen.
     */
    private TableGenerator mTable;
    private TableGeneratorDark mTableDark;
    private ImageView compassView;
    /**
     * Two-element arrays from the service: index 0 is the angle the rotation starts from and index
     * 1 the angle it ends at. When both are equal no animation is started.
     */
    float[] cell_compass = new float[2];
    float[] cell2_compass = new float[2];
    float i = 0;
    float degree = 0;
    /**
     * Integer taken from the "pref_gen_theme" string preference. Values 0 to 5 each pick a Toasty
     * info colour. Value 2 also selects the black arrow drawable and the dark neighbour table.
     */
    int theme = 0;
    int primaryTextColor = 0;
    /**
     * The Timer fires on its own background thread, so it never touches views directly and instead
     * posts through handler.
     */
    Timer timer;
    TimerTask timerTask;
    /**
     * Created during field initialisation with the no-argument constructor, so it is tied to the
     * looper of the thread that constructs the fragment. Runnables posted from the Timer therefore
     * run on that thread, not on the Timer thread.
     */
    final Handler handler = new Handler();
    private LinearLayout clfView, cellView, neighbourView;
    private ScrollView layMain;
    /**
     * Six rows shown only on API 29+ when the serving cell is sys 4 with nrType 1, 3 or 4, and
     * removed from layout otherwise.
     */
    private LinearLayout nsa1, nsa2, nsa3, nsa4, nsa5,nsa6;
    TextView tv_clf_label_des, tv_clf_label, tv_clf_azi_des, tv_clf_azi, tv_clf_height, tv_clf_height_des, tv_clf_tilt_des, tv_clf_tilt, tv_clf_hbw, tv_clf_hbw_des, tv_clf_text, tv_clf_dist, tv_clf_speed, tv_clf_vbw, tv_clf_vbw_des, tv_clf_gpsacc, tv_clf_beam;
    TextView tv_field_net, tv_field_net_des, tv_field_state, tv_field_state_des, tv_field_reg_name, tv_field_rplmn, tv_field_reg_name_des, tv_field_rplmn_des, tv_field_mcc_des, tv_field_mcc, tv_field_mnc_des, tv_field_mnc, tv_field_roam_des, tv_field_roam, tv_field_cid_des, tv_field_cid, tv_field_lac_des, tv_field_lac, tv_field_rnc_des, tv_field_rnc, tv_field_arfcn_des, tv_field_arfcn, tv_field_pci_des, tv_field_pci, tv_field_type_des, tv_field_type, tv_field_band_des, tv_field_band, tv_field_bw_des, tv_field_bw, tv_field_cid_raw_des, tv_field_cid_raw, tv_field_band2_des, tv_field_band2, tv_field_bandwidth_des, tv_field_bandwidth, tv_field_bands_des, tv_field_bands;
    TextView tv_meas_rsrp, tv_meas_rsrp_des, tv_meas_rsrq, tv_meas_rsrq_des, tv_meas_cqi, tv_meas_cqi_des, tv_meas_ul, tv_meas_ul_des, tv_meas_rssi, tv_meas_rssi_des, tv_meas_snr, tv_meas_snr_des, tv_meas_ta, tv_meas_ta_des, tv_meas_dl, tv_meas_dl_des, tv_meas_ssrsrp, tv_meas_ssrsrp_des, tv_meas_ssrsrq, tv_meas_ssrsrq_des, tv_meas_sssinr, tv_meas_sssinr_des, tv_meas_csirsrp, tv_meas_csirsrp_des, tv_meas_csirsrq, tv_meas_csirsrq_des, tv_meas_csisinr, tv_meas_csisinr_des,tv_field_nrband,tv_field_nrband_des,tv_field_nrpci,tv_field_nrpci_des,tv_field_nrarfcn,tv_field_nrarfcn_des,tv_field_nrendc,tv_field_nrendc_des,tv_field_nr,tv_field_nr_des,tv_field_nrstate,tv_field_nrstate_des;
    TextView tv_gps_lat, tv_gps_lat_des, tv_gps_lon, tv_gps_lon_des, tv_gps_speed, tv_gps_speed_des, tv_gps_acc, tv_gps_acc_des;
    DecimalFormatSymbols formatSymbols = new DecimalFormatSymbols(Locale.getDefault());
    DecimalFormat df5 = new DecimalFormat("0.00000");
    /**
     * The IBinder is cast to the service's local binder, which only works when the service returns
     * that class. A different binder type would make the cast throw ClassCastException.
     */
    private ServiceConnection myConnection = new ServiceConnection() {

        public void onServiceConnected(ComponentName className, IBinder service) {

            MainService.MyLocalBinder binder = (MainService.MyLocalBinder) service;
            myService = binder.getService();
            isBound = true;
            // ServiceConnection callbacks run on the main thread, as does the timer's posted
            // runnable. A tick therefore cannot run between the assignment of myService and this
            // call.
            myService.updateSettings();

        }

        // Only clears the flag: myService keeps its old reference, so the click handlers, which
        // test only for null, still act on that object.
        public void onServiceDisconnected(ComponentName className) {
            isBound = false;

        }
    };

    /**
     * Fragments need a public no-argument constructor so the framework can recreate them, for
     * example after a configuration change.
     */
    public Tab1Fragment() {
    }

    /**
     * The order inside matters: views are found and sized before the click handlers and the timer
     * are set up, because the first tick, one second after startTimer, writes to all of them.
     * showTable then fills layMain with a header-only table until that first tick replaces it.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        // attachToRoot is false because the fragment manager adds the returned view to the
        // container itself.
        final View rootView = (ViewGroup) inflater.inflate(R.layout.fragment_tab1, container, false);
        // Only widthPixels from these metrics feeds dpfactor; density comes from the resources'
        // metrics instead.
        Display display = getActivity().getWindowManager().getDefaultDisplay();
        DisplayMetrics outMetrics = new DisplayMetrics();
        display.getMetrics(outMetrics);

        SharedPreferences sharedPrefs = PreferenceManager.getDefaultSharedPreferences(getActivity());
        // Integer.parseInt throws NumberFormatException if the stored preference is not a plain
        // integer string. A missing preference falls back to "0", the blue info colour.
        theme = Integer.parseInt(sharedPrefs.getString("pref_gen_theme", "0"));

        // widthPixels is in raw pixels; dividing by density turns it into dp. For
        // example, 1080 px at density 2.625 is 411.43 dp, which gives a dpfactor of 1.0 and leaves
        // 16 dp text at 16. A 360 dp wide screen gives 0.875, so 16 dp text becomes 14.
        float density  = getResources().getDisplayMetrics().density;
        float heightPixels = outMetrics.heightPixels;
        float widthPixels  = outMetrics.widthPixels;

        // text scale relative to a reference screen width of 411.43 dp
        dpfactor=widthPixels/density/411.42856f;

        compassView = (ImageView) rootView.findViewById(R.id.imageViewCompass);

        // Themes 3, 4 and 5 are separate checks, while 2, 1 and 0 form one else-if chain. Each
        // value from 0 to 5 matches exactly one branch. Any other value leaves the Toasty colour
        // as it was.
        if (theme == 5) {
            // Toasty's Config is a singleton, so this colour applies to every info toast shown
            // afterwards, not only those from this fragment.
            Toasty.Config.getInstance().setInfoColor(getResources().getColor(R.color.colorPrimaryDarkIliad)).apply();
        }

        if (theme == 4) {
            Toasty.Config.getInstance().setInfoColor(getResources().getColor(R.color.colorPrimaryDarkTef)).apply();
        }

        if (theme == 3) {
            Toasty.Config.getInstance().setInfoColor(getResources().getColor(R.color.colorPrimaryDarkMagenta)).apply();
        }

        if (theme == 2) {
            // Only theme 2 swaps the arrow image. Every other theme keeps the drawable set in the
            // layout.
            compassView.setImageResource(R.drawable.up_arrow_black);
            Toasty.Config.getInstance().setInfoColor(Color.BLACK).apply();
        }
        else if (theme == 1) {
            Toasty.Config.getInstance().setInfoColor(getResources().getColor(R.color.colorPrimaryDarkRed)).apply();
        }
        else if (theme == 0) {
            Toasty.Config.getInstance().setInfoColor(getResources().getColor(R.color.colorPrimaryDarkBlue)).apply();
        }

        clfView = (LinearLayout) rootView.findViewById(R.id.linearView_clf);
        cellView = (LinearLayout) rootView.findViewById(R.id.cell_view);
        neighbourView = (LinearLayout) rootView.findViewById(R.id.neighbours);

        nsa1 = (LinearLayout) rootView.findViewById(R.id.lv_nsa1);
        nsa2 = (LinearLayout) rootView.findViewById(R.id.lv_nsa2);
        nsa3 = (LinearLayout) rootView.findViewById(R.id.lv_nsa3);
        nsa4 = (LinearLayout) rootView.findViewById(R.id.lv_nsa4);
        nsa5 = (LinearLayout) rootView.findViewById(R.id.lv_nsa5);
        nsa6 = (LinearLayout) rootView.findViewById(R.id.lv_nsa6);
        // The NSA rows start removed from layout; updateFieldCardViews shows them again only for a
        // qualifying cell.
        setNsaVisibility(false);

        // This ScrollView holds the neighbour table. Because a ScrollView accepts only one direct
        // child, every redraw removes the old table before adding the new one.
        layMain = (ScrollView) rootView.findViewById(R.id.neighbortable);

        TypedValue textColor = new TypedValue();
        // resolveRefs is true, so a reference to another resource is followed, and the resolved
        // data is then read back through obtainStyledAttributes.
        getActivity().getTheme().resolveAttribute(android.R.attr.textColorPrimary, textColor, true);
        TypedArray arr = getActivity().obtainStyledAttributes(textColor.data, new int[]{android.R.attr.textColorPrimary});
        // If the attribute does not resolve, the fallback is opaque white. This
        // colour restores the beam text after a red or orange warning.
        primaryTextColor = arr.getColor(0, Color.WHITE);
        // The TypedArray goes back to the framework's pool here, so it must not be read after this
        // line; the colour has already been copied into primaryTextColor.
        arr.recycle();

        //textviews
        tv_field_net_des = (TextView) rootView.findViewById(R.id.field_net_des_tv);
        tv_field_net = (TextView) rootView.findViewById(R.id.field_net_tv);
        tv_field_state_des = (TextView) rootView.findViewById(R.id.field_state_des_tv);
        tv_field_state = (TextView) rootView.findViewById(R.id.field_state_tv);
        tv_field_reg_name = (TextView) rootView.findViewById(R.id.field_rnet_tv);
        tv_field_rplmn = (TextView) rootView.findViewById(R.id.field_rplmn_tv);
        tv_field_reg_name_des = (TextView) rootView.findViewById(R.id.field_rnet_des_tv);
        tv_field_rplmn_des = (TextView) rootView.findViewById(R.id.field_rplmn_des_tv);
        tv_field_mcc_des = (TextView) rootView.findViewById(R.id.field_mcc_des_tv);
        tv_field_mcc = (TextView) rootView.findViewById(R.id.field_mcc_tv);
        tv_field_mnc_des = (TextView) rootView.findViewById(R.id.field_mnc_des_tv);
        tv_field_mnc = (TextView) rootView.findViewById(R.id.field_mnc_tv);
        tv_field_roam_des = (TextView) rootView.findViewById(R.id.field_roam_des_tv);
        tv_field_roam = (TextView) rootView.findViewById(R.id.field_roam_tv);
        tv_field_cid_des = (TextView) rootView.findViewById(R.id.field_cid_des_tv);
        tv_field_cid = (TextView) rootView.findViewById(R.id.field_cid_tv);
        tv_field_lac_des = (TextView) rootView.findViewById(R.id.field_lac_des_tv);
        tv_field_lac = (TextView) rootView.findViewById(R.id.field_lac_tv);
        tv_field_rnc_des = (TextView) rootView.findViewById(R.id.field_rnc_des_tv);
        tv_field_rnc = (TextView) rootView.findViewById(R.id.field_rnc_tv);
        tv_field_arfcn_des = (TextView) rootView.findViewById(R.id.field_arfcn_des_tv);
        tv_field_arfcn = (TextView) rootView.findViewById(R.id.field_arfcn_tv);
        tv_field_pci_des = (TextView) rootView.findViewById(R.id.field_pci_des_tv);
        tv_field_pci = (TextView) rootView.findViewById(R.id.field_pci_tv);
        tv_field_type_des = (TextView) rootView.findViewById(R.id.field_type_des_tv);
        tv_field_type = (TextView) rootView.findViewById(R.id.field_type_tv);
        tv_field_band_des = (TextView) rootView.findViewById(R.id.field_band_des_tv);
        tv_field_band = (TextView) rootView.findViewById(R.id.field_band_tv);
        tv_field_bw_des = (TextView) rootView.findViewById(R.id.field_bw_des_tv);
        tv_field_bw = (TextView) rootView.findViewById(R.id.field_bw_tv);
        tv_field_cid_raw_des = (TextView) rootView.findViewById(R.id.field_cid_raw_des_tv);
        tv_field_cid_raw = (TextView) rootView.findViewById(R.id.field_cid_raw_tv);
        tv_field_band2_des = (TextView) rootView.findViewById(R.id.field_band2_des_tv);
        tv_field_band2 = (TextView) rootView.findViewById(R.id.field_band2_tv);
        tv_field_bandwidth_des = (TextView) rootView.findViewById(R.id.field_bandwidth_des_tv);
        tv_field_bandwidth = (TextView) rootView.findViewById(R.id.field_bandwidth_tv);
        tv_field_bands_des = (TextView) rootView.findViewById(R.id.field_bands_des_tv);
        tv_field_bands = (TextView) rootView.findViewById(R.id.field_bands_tv);
        tv_field_nrband_des = (TextView) rootView.findViewById(R.id.field_nrband_des_tv);
        tv_field_nrband = (TextView) rootView.findViewById(R.id.field_nrband_tv);
        tv_field_nrpci_des = (TextView) rootView.findViewById(R.id.field_nrpci_des_tv);
        tv_field_nrpci = (TextView) rootView.findViewById(R.id.field_nrpci_tv);
        tv_field_nrarfcn_des = (TextView) rootView.findViewById(R.id.field_nrarfcn_des_tv);
        tv_field_nrarfcn = (TextView) rootView.findViewById(R.id.field_nrarfcn_tv);
        tv_field_nrendc_des = (TextView) rootView.findViewById(R.id.field_nrendc_des_tv);
        tv_field_nrendc = (TextView) rootView.findViewById(R.id.field_nrendc_tv);
        tv_field_nr_des = (TextView) rootView.findViewById(R.id.field_nr_des_tv);
        tv_field_nr = (TextView) rootView.findViewById(R.id.field_nr_tv);
        tv_field_nrstate_des = (TextView) rootView.findViewById(R.id.field_nrstate_des_tv);
        tv_field_nrstate = (TextView) rootView.findViewById(R.id.field_nrstate_tv);

        //measurements
        tv_meas_rsrp_des = (TextView) rootView.findViewById(R.id.meas_rsrp_des_tv);
        tv_meas_rsrp = (TextView) rootView.findViewById(R.id.meas_rsrp_tv);
        tv_meas_rsrq_des = (TextView) rootView.findViewById(R.id.meas_rsrq_des_tv);
        tv_meas_rsrq = (TextView) rootView.findViewById(R.id.meas_rsrq_tv);
        tv_meas_cqi_des = (TextView) rootView.findViewById(R.id.meas_cqi_des_tv);
        tv_meas_cqi = (TextView) rootView.findViewById(R.id.meas_cqi_tv);
        tv_meas_ul_des = (TextView) rootView.findViewById(R.id.meas_ul_des_tv);
        tv_meas_ul = (TextView) rootView.findViewById(R.id.meas_ul_tv);
        tv_meas_rssi_des = (TextView) rootView.findViewById(R.id.meas_rssi_des_tv);
        tv_meas_rssi = (TextView) rootView.findViewById(R.id.meas_rssi_tv);
        tv_meas_snr_des = (TextView) rootView.findViewById(R.id.meas_snr_des_tv);
        tv_meas_snr = (TextView) rootView.findViewById(R.id.meas_snr_tv);
        tv_meas_ta_des = (TextView) rootView.findViewById(R.id.meas_ta_des_tv);
        tv_meas_ta = (TextView) rootView.findViewById(R.id.meas_ta_tv);
        tv_meas_dl_des = (TextView) rootView.findViewById(R.id.meas_dl_des_tv);
        tv_meas_dl = (TextView) rootView.findViewById(R.id.meas_dl_tv);

        // No cast is needed here because findViewById is generic and infers TextView from the
        // field type.
        tv_meas_ssrsrp_des = rootView.findViewById(R.id.meas_ssrsrp_des_tv);
        tv_meas_ssrsrp = rootView.findViewById(R.id.meas_ssrsrp_tv);
        tv_meas_ssrsrq_des = rootView.findViewById(R.id.meas_ssrsrq_des_tv);
        tv_meas_ssrsrq = rootView.findViewById(R.id.meas_ssrsrq_tv);
        tv_meas_sssinr_des = rootView.findViewById(R.id.meas_sssinr_des_tv);
        tv_meas_sssinr = rootView.findViewById(R.id.meas_sssinr_tv);
        tv_meas_csirsrp_des = rootView.findViewById(R.id.meas_csirsrp_des_tv);
        tv_meas_csirsrp = rootView.findViewById(R.id.meas_csirsrp_tv);
        tv_meas_csirsrq_des = rootView.findViewById(R.id.meas_csirsrq_des_tv);
        tv_meas_csirsrq = rootView.findViewById(R.id.meas_csirsrq_tv);
        tv_meas_csisinr_des = rootView.findViewById(R.id.meas_csisinr_des_tv);
        tv_meas_csisinr = rootView.findViewById(R.id.meas_csisinr_tv);

        //gps
        tv_gps_lat_des = (TextView) rootView.findViewById(R.id.gps_lat_des_tv);
        tv_gps_lat = (TextView) rootView.findViewById(R.id.gps_lat_tv);
        tv_gps_lon_des = (TextView) rootView.findViewById(R.id.gps_lon_des_tv);
        tv_gps_lon = (TextView) rootView.findViewById(R.id.gps_lon_tv);
        tv_gps_acc_des = (TextView) rootView.findViewById(R.id.gps_acc_des_tv);
        tv_gps_acc = (TextView) rootView.findViewById(R.id.gps_acc_tv);
        tv_gps_speed_des = (TextView) rootView.findViewById(R.id.gps_speed_des_tv);
        tv_gps_speed = (TextView) rootView.findViewById(R.id.gps_speed_tv);

        //clf
        tv_clf_label_des = (TextView) rootView.findViewById(R.id.clf_label_des_tv);
        tv_clf_label = (TextView) rootView.findViewById(R.id.clf_label_tv);
        tv_clf_azi_des = (TextView) rootView.findViewById(R.id.clf_azi_des_tv);
        tv_clf_azi = (TextView) rootView.findViewById(R.id.clf_azi_tv);
        tv_clf_height_des = (TextView) rootView.findViewById(R.id.clf_height_des_tv);
        tv_clf_height = (TextView) rootView.findViewById(R.id.clf_height_tv);
        tv_clf_tilt_des = (TextView) rootView.findViewById(R.id.clf_tilt_des_tv);
        tv_clf_tilt = (TextView) rootView.findViewById(R.id.clf_tilt_tv);
        tv_clf_hbw_des = (TextView) rootView.findViewById(R.id.clf_hbw_des_tv);
        tv_clf_hbw = (TextView) rootView.findViewById(R.id.clf_hbw_tv);
        tv_clf_vbw_des = (TextView) rootView.findViewById(R.id.clf_vbw_des_tv);
        tv_clf_vbw = (TextView) rootView.findViewById(R.id.clf_vbw_tv);
        tv_clf_text = (TextView) rootView.findViewById(R.id.clf_text_tv);
        tv_clf_dist = (TextView) rootView.findViewById(R.id.clf_dist_tv);
        tv_clf_speed = (TextView) rootView.findViewById(R.id.clf_speed_tv);
        tv_clf_gpsacc = (TextView) rootView.findViewById(R.id.clf_gpsacc_tv);
        tv_clf_beam = (TextView) rootView.findViewById(R.id.clf_beam_tv);

        //header
        tv_field_net_des.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 16 * dpfactor);
        tv_field_net.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 16 * dpfactor);
        tv_field_state_des.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 16 * dpfactor);
        tv_field_state.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 16 * dpfactor);
        tv_field_reg_name.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 16 * dpfactor);
        tv_field_rplmn.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 16 * dpfactor);
        tv_field_reg_name_des.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 16 * dpfactor);
        tv_field_rplmn_des.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 16 * dpfactor);

        tv_field_mcc_des.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 16 * dpfactor);
        tv_field_mcc.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 16 * dpfactor);
        tv_field_mnc_des.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 16 * dpfactor);
        tv_field_mnc.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 16 * dpfactor);
        tv_field_roam_des.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 16 * dpfactor);
        tv_field_roam.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 16 * dpfactor);

        //main
        tv_field_cid_des.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 16 * dpfactor);
        tv_field_cid.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 16 * dpfactor);
        tv_field_lac_des.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 16 * dpfactor);
        tv_field_lac.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 16 * dpfactor);
        tv_field_rnc_des.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 16 * dpfactor);
        tv_field_rnc.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 16 * dpfactor);
        tv_field_arfcn_des.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 16 * dpfactor);
        tv_field_arfcn.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 16 * dpfactor);
        tv_field_pci_des.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 16 * dpfactor);
        tv_field_pci.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 16 * dpfactor);
        tv_field_type_des.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 16 * dpfactor);
        tv_field_type.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 16 * dpfactor);
        tv_field_band_des.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 16 * dpfactor);
        tv_field_band.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 16 * dpfactor);
        tv_field_bw_des.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 16 * dpfactor);

        // The bands value view itself is not sized here; it gets autosizing or a fixed size in the
        // API-level block below.
        tv_field_bands_des.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 16 * dpfactor);
        tv_field_bandwidth_des.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 16 * dpfactor);
        tv_field_bandwidth.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 16 * dpfactor);
        tv_field_band2_des.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 16 * dpfactor);
        tv_field_band2.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 16 * dpfactor);

        // These three values can be long, so on API 26+ they shrink between 10 and 16 scaled dp
        // instead of clipping. With dpfactor
        // 0.875 the range rounds to 9 to 14. Older versions get a fixed 16 scaled dp.
        if (android.os.Build.VERSION.SDK_INT >= 26) {
            tv_field_bw.setAutoSizeTextTypeUniformWithConfiguration(
                    Math.round(10 * dpfactor), Math.round(16 * dpfactor), 1, TypedValue.COMPLEX_UNIT_DIP);
            tv_field_cid_raw.setAutoSizeTextTypeUniformWithConfiguration(
                    Math.round(10 * dpfactor), Math.round(16 * dpfactor), 1, TypedValue.COMPLEX_UNIT_DIP);
            tv_field_bands.setAutoSizeTextTypeUniformWithConfiguration(
                    Math.round(10 * dpfactor), Math.round(16 * dpfactor), 1, TypedValue.COMPLEX_UNIT_DIP);
        } else {
            tv_field_bw.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 16 * dpfactor);
            tv_field_cid_raw.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 16 * dpfactor);
            tv_field_bands.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 16 * dpfactor);
        }
        tv_field_cid_raw_des.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 16 * dpfactor);

        tv_field_nrband_des.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 16 * dpfactor);
        tv_field_nrband.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 16 * dpfactor);
        tv_field_nrarfcn_des.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 16 * dpfactor);
        tv_field_nrarfcn.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 16 * dpfactor);
        tv_field_nrpci_des.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 16 * dpfactor);
        tv_field_nrpci.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 16 * dpfactor);
        tv_field_nrendc_des.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 16 * dpfactor);
        tv_field_nrendc.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 16 * dpfactor);
        tv_field_nr_des.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 16 * dpfactor);
        tv_field_nr.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 16 * dpfactor);
        tv_field_nrstate_des.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 16 * dpfactor);
        tv_field_nrstate.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 16 * dpfactor);

        //measurement
        tv_meas_rsrp_des.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 16 * dpfactor);
        tv_meas_rsrp.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 16 * dpfactor);
        tv_meas_rsrq_des.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 16 * dpfactor);
        tv_meas_rsrq.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 16 * dpfactor);
        tv_meas_cqi_des.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 16 * dpfactor);
        tv_meas_cqi.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 16 * dpfactor);
        tv_meas_ul_des.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 16 * dpfactor);
        tv_meas_ul.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 16 * dpfactor);
        tv_meas_rssi_des.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 16 * dpfactor);
        tv_meas_rssi.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 16 * dpfactor);
        tv_meas_snr_des.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 16 * dpfactor);
        tv_meas_snr.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 16 * dpfactor);
        tv_meas_ta_des.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 16 * dpfactor);
        tv_meas_ta.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 16 * dpfactor);
        tv_meas_dl_des.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 16 * dpfactor);
        tv_meas_dl.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 16 * dpfactor);

        tv_meas_ssrsrp_des.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 16 * dpfactor);
        tv_meas_ssrsrp.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 16 * dpfactor);
        tv_meas_ssrsrq_des.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 16 * dpfactor);
        tv_meas_ssrsrq.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 16 * dpfactor);
        tv_meas_sssinr_des.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 16 * dpfactor);
        tv_meas_sssinr.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 16 * dpfactor);
        tv_meas_csirsrp_des.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 16 * dpfactor);
        tv_meas_csirsrp.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 16 * dpfactor);
        tv_meas_csirsrq_des.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 16 * dpfactor);
        tv_meas_csirsrq.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 16 * dpfactor);
        tv_meas_csisinr_des.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 16 * dpfactor);
        tv_meas_csisinr.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 16 * dpfactor);

        //gps
        tv_gps_lat_des.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 16 * dpfactor);
        tv_gps_lat.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 16 * dpfactor);
        tv_gps_lon_des.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 16 * dpfactor);
        tv_gps_lon.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 16 * dpfactor);
        tv_gps_acc_des.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 16 * dpfactor);
        tv_gps_acc.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 16 * dpfactor);
        tv_gps_speed_des.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 16 * dpfactor);
        tv_gps_speed.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 16 * dpfactor);

        //clf
        tv_clf_label_des.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 16 * dpfactor);
        tv_clf_label.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 16 * dpfactor);
        tv_clf_azi_des.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 16 * dpfactor);
        tv_clf_azi.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 16 * dpfactor);
        tv_clf_height_des.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 16 * dpfactor);
        tv_clf_height.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 16 * dpfactor);
        tv_clf_tilt_des.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 16 * dpfactor);
        tv_clf_tilt.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 16 * dpfactor);
        tv_clf_hbw_des.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 16 * dpfactor);
        tv_clf_hbw.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 16 * dpfactor);
        tv_clf_vbw_des.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 16 * dpfactor);
        tv_clf_vbw.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 16 * dpfactor);
        tv_clf_text.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 16 * dpfactor);
        // The four detail lines of the cell-location card use a smaller base of 14 dp. At dpfactor
        // 0.875 that is 12.25 dp.
        tv_clf_dist.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 14 * dpfactor);
        tv_clf_speed.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 14 * dpfactor);
        tv_clf_gpsacc.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 14 * dpfactor);
        tv_clf_beam.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 14 * dpfactor);



        //click functions
        clfView.setOnClickListener(new OnClickListener() {
            public void onClick(View v) {
                // Like every click handler here, this does nothing until the service is
                // connected, because myService is assigned only in onServiceConnected. The toggle
                // is persisted through saveSettings. The card shows the change on the next timer
                // tick.
                if (myService == null) return;
                myService.isShowClfLoc = !myService.isShowClfLoc;
                if (myService.isShowClfLoc) {
                    Toasty.info(getActivity(), getString(R.string.clf_show_loc),
                            Toast.LENGTH_LONG).show();
                } else {
                    Toasty.info(getActivity(), getString(R.string.clf_show_cell),
                            Toast.LENGTH_LONG).show();
                }
                myService.saveSettings();
            }
        });

        // Flips the service flag that showNeighborTable reads to choose the sixth header label,
        // FREQ when true and RFC when false, and persists it through saveSettings.
        neighbourView.setOnClickListener(new OnClickListener() {
            public void onClick(View v) {
                if (myService == null) return;
                myService.isShowFreqInNeighbours = !myService.isShowFreqInNeighbours;
                if (myService.isShowFreqInNeighbours) {
                    Toasty.info(getActivity(), getString(R.string.neigh_show_freq),
                            Toast.LENGTH_LONG).show();
                } else {
                    Toasty.info(getActivity(), getString(R.string.neigh_show_arfcn),
                            Toast.LENGTH_LONG).show();
                }

                myService.saveSettings();
            }
        });

        // Cycles the SIM whose data every card shows. With two SIMs: 0 goes to 1 and back to 0.
        // With three SIMs (simcards == 3): 0 goes to 1, then 2, then back to 0 through the final
        // else. With one SIM, 0 falls to the else and stays 0. The boolean & and | operators here
        // evaluate both sides, which has no effect because the operands only read fields.
        cellView.setOnClickListener(new OnClickListener() {
            public void onClick(View v) {

                if (myService == null) return;
                // is2Sim or is3Sim must be set to leave SIM 1. simcards is consulted only when
                // leaving SIM 2, to decide between SIM 3 and SIM 1.
                if ((myService.sim_overview==0)&(myService.is2Sim|myService.is3Sim)){
                    myService.sim_overview = 1;
                    Toasty.info(getActivity(), getString(R.string.show_sim2),
                            Toast.LENGTH_LONG).show();

                } else if ((myService.sim_overview==1)&(myService.simcards<3)){
                    myService.sim_overview = 0;
                    Toasty.info(getActivity(), getString(R.string.show_sim1),
                            Toast.LENGTH_LONG).show();

                } else if ((myService.sim_overview==1)&(myService.simcards==3)) {
                    myService.sim_overview = 2;
                    Toasty.info(getActivity(), getString(R.string.show_sim3),
                            Toast.LENGTH_LONG).show();

                } else {
                    myService.sim_overview = 0;
                    Toasty.info(getActivity(), getString(R.string.show_sim1),
                            Toast.LENGTH_LONG).show();

                }
                myService.saveSettings();
            }
        });

        // Flips isBackwards in the service and persists it. Only the backward toast passes the
        // extra boolean argument to Toasty.info.
        compassView.setOnClickListener(new OnClickListener() {
            public void onClick(View v) {

                if (myService == null) return;
                myService.isBackwards = !myService.isBackwards;
                if (myService.isBackwards) {
                    Toasty.info(getActivity(), getString(R.string.travel_backward),
                            Toast.LENGTH_LONG, true).show();

                } else {
                    Toasty.info(getActivity(), getString(R.string.travel_forward),
                            Toast.LENGTH_LONG).show();
                }
                myService.saveSettings();
            }
        });


        // Binding to Local MyService
        getActivity().bindService(
                new Intent(getActivity(), MainService.class), myConnection,
                Context.BIND_AUTO_CREATE);

        // The timer is started before showTable, but its first run is delayed by 1000 ms. The
        // header-only placeholder table is therefore what the user sees first.
        startTimer();
        showTable();

        return rootView;
    }

    //-------------------------------------------------------------------------------


    private void showTable() {

        mTable = new TableGenerator(getActivity());
        String[] header = new String[]{
                "PLMN", "SYS", "Cell ID", "LAC", "Code", "RFCN", "RXL", "RXQ"
        };

        String[] row_1 = new String[]{
                "1", "5427060-24", "40745", "314", "6200", "-123 / -13"
        };

        String[] row_2 = new String[]{
                "2", "542706", "40", "314", "6200", "-123 / -13"
        };

        mTable.addRow(header);

        // removeAllViews must come first: adding a second child to a ScrollView throws
        // IllegalStateException.
        layMain.removeAllViews();
        layMain.addView(mTable.getTable());
    }

    @SuppressLint("SetTextI18n")
    private void showNeighborTable() {

        // A null myService or a null neighbour list raises NullPointerException, which is caught.
        // In that case the previous table stays in layMain, because removeAllViews is only reached
        // after every row has been added.
        try {
            if (theme == 2) {

                mTableDark = new TableGeneratorDark(getActivity());
                String[] header2;

                if (myService.isShowFreqInNeighbours) {
                    header2 = new String[]{
                            "PLMN", "SYS", "Cell ID", "LAC", "Code", "FREQ", "RXL", "RXQ"
                    };
                } else {
                    header2 = new String[]{
                            "PLMN", "SYS", "Cell ID", "LAC", "Code", "RFC", "RXL", "RXQ"
                    };
                }
                mTableDark.addRow(header2);

                // API 29 and above keep neighbours per SIM, so the list follows the SIM currently
                // selected by the cell card click.
                if (Build.VERSION.SDK_INT >= 29) {
                    if (myService.sim_overview == 0) {
                        for (String[] str : myService.neighborList1) {
                            mTableDark.addRow(str);
                        }
                    } else if (myService.sim_overview == 1) {
                        for (String[] str : myService.neighborList2) {
                            mTableDark.addRow(str);
                        }
                    } else if (myService.sim_overview == 2) {
                        for (String[] str : myService.neighborList3) {
                            mTableDark.addRow(str);
                        }
                    }
                } else {

                    for (String[] str : myService.neighborList) {
                        mTableDark.addRow(str);
                    }
                }

                layMain.removeAllViews();
                layMain.addView(mTableDark.getTable());

            } else {

                mTable = new TableGenerator(getActivity());
                String[] header2;

                if (myService.isShowFreqInNeighbours) {
                    header2 = new String[]{
                            "PLMN", "SYS", "Cell ID", "LAC", "Code", "FREQ", "RXL", "RXQ"
                    };
                } else {
                    header2 = new String[]{
                            "PLMN", "SYS", "Cell ID", "LAC", "Code", "RFC", "RXL", "RXQ"
                    };
                }
                mTable.addRow(header2);

                if (Build.VERSION.SDK_INT >= 29) {
                    if (myService.sim_overview == 0) {
                        for (String[] str : myService.neighborList1) {
                            mTable.addRow(str);
                        }
                    } else if (myService.sim_overview == 1) {
                        for (String[] str : myService.neighborList2) {
                            mTable.addRow(str);
                        }
                    } else if (myService.sim_overview == 2) {
                        for (String[] str : myService.neighborList3) {
                            mTable.addRow(str);
                        }
                    }
                } else {

                    for (String[] str : myService.neighborList) {
                        mTable.addRow(str);
                    }
                }

                layMain.removeAllViews();
                layMain.addView(mTable.getTable());

            }
        } catch (NullPointerException npe){
            npe.printStackTrace();
        }
    }

    /**
     * isBound is set true here without waiting for onServiceConnected. Until the connection
     * arrives, the tick's myService null check is what keeps the update methods from running.
     */
    @Override
    public void onStart() {
        // bind to Service
        getActivity().bindService(new Intent(getActivity(), MainService.class), myConnection,
                Context.BIND_AUTO_CREATE);
        isBound = true;
        super.onStart();
    }

    /**
     * Clearing isBound makes every later tick skip its updates. The Timer itself keeps firing
     * until onDestroyView or onDestroy cancels it.
     */
    @Override
    public void onStop() {
        // Unbind from the service
        getActivity().unbindService(myConnection);
        isBound = false;
        super.onStop();
    }

    /**
     * Cancels the timer when the view hierarchy goes away, so ticks stop touching views that are
     * no longer shown. Setting the field to null makes the same check in onDestroy a no-op.
     */
    @Override
    public void onDestroyView() {
        super.onDestroyView();
        if (timer != null) {
            timer.cancel();
            timer = null;
        }
    }

    /**
     * Covers the case where onDestroyView did not cancel the timer. A null field means there is
     * nothing left to cancel.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        if (timer != null) {
            timer.cancel();
            timer = null;
        }
    }

    /**
     * Subtracts half a unit and then divides by the density. For dp = 10 on a density of 2.0 this
     * returns (10 - 0.5) / 2.0 = 4.75.
     */
    public float convertFromDp(int dp) {
        float scale = getResources().getDisplayMetrics().density;
        return (dp - 0.5f) / scale;
    }

    //timer to update the views
    public void startTimer() {
        //set a new Timer
        timer = new Timer();

        //initialize the TimerTask's job
        initializeTimerTask();

        //schedule the timer to update in every 1000ms
        timer.schedule(timerTask, 1000, 1000);
    }

    /**
     * The task body only posts a Runnable to handler. All view work therefore happens on the
     * handler's thread, and the Timer thread never touches a view.
     */
    public void initializeTimerTask() {
        timerTask = new TimerTask() {
            public void run() {
                //use a handler to update the views on the main thread
                handler.post(new Runnable() {
                    public void run() {
                        // All three conditions must hold. The service must be bound and assigned,
                        // and its activeTab must be 0; otherwise the tick leaves every view
                        // unchanged.
                        if (isBound && myService != null && myService.activeTab==0) {

                            // update the card views
                            updateFieldCardViews();
                            updateMeasurementCardViews();
                            updateGpsCardView();
                            updateCLFCardView();

                            // The arrow is handled only for sim_overview 0 and 1. With SIM 3
                            // selected the arrow is left as the previous tick set it.
                            if (myService.sim_overview==0) {
                                // A distance of -1 makes the tick hide the arrow instead of
                                // rotating it. clearAnimation also drops the rotation held by
                                // setFillAfter, so the arrow starts unrotated when it next
                                // appears.
                                if (myService.cell_distance[0] != -1) {
                                    updateCellCompass();
                                } else {
                                    compassView.clearAnimation();
                                    compassView.setVisibility(View.INVISIBLE);
                                }
                            } else if (myService.sim_overview==1) {
                                if (myService.cell2_distance[0] != -1) {
                                    updateCell2Compass();
                                } else {
                                    compassView.clearAnimation();
                                    compassView.setVisibility(View.INVISIBLE);
                                }
                            }

                            // Runs last on every tick, so the neighbour table is rebuilt once per
                            // second even when its contents are unchanged.
                            showNeighborTable();

                        }
                    }
                });
            }
        };

    }


    /**
     * Reads the [from, to] angle pair for SIM 1 and animates only when they differ. The rotation
     * pivots on the view's centre (0.5 of its own width and height) and lasts 250 ms. setFillAfter
     * keeps the final angle after the animation ends. For example, a pair of [90, 120] turns the
     * image 30 degrees clockwise and holds it at 120.
     */
    public void updateCellCompass() {
        if (isBound & (myService != null)) {
            // get current degree and compare with old degrees to start rotation animation
            cell_compass = myService.getCellCompass();
            if (cell_compass[0] != cell_compass[1]) {
                RotateAnimation ra = new RotateAnimation(cell_compass[0], cell_compass[1], Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
                ra.setDuration(250);
                ra.setFillAfter(true);
                compassView.startAnimation(ra);
                compassView.setVisibility(View.INVISIBLE);
            }
        }

    }

    /**
     * Same as updateCellCompass but with the SIM 2 angle pair from getCell2Compass. The tick calls
     * it only while sim_overview is 1 and cell2_distance[0] is not -1.
     */
    public void updateCell2Compass() {

        if (isBound & (myService != null)) {
            // get current degree and compare with old degrees to start rotation animation

            cell2_compass = myService.getCell2Compass();
            if (cell2_compass[0] != cell2_compass[1]) {
                RotateAnimation ra = new RotateAnimation(cell2_compass[0], cell2_compass[1], Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
                ra.setDuration(250);
                ra.setFillAfter(true);
                compassView.startAnimation(ra);
                compassView.setVisibility(View.INVISIBLE);
            }
        }
    }


    /**
     * Only isBound is checked here; the tick has already made sure myService is non-null. Any
     * exception, for example a null clfcell, is printed and ends the update for this tick. Fields
     * already written keep their new values, and the rest keep their old ones. sim_overview 2
     * matches neither branch, so the card is left as it was.
     */
    public void updateCLFCardView() {

        if (isBound) {

            try {
                // update labels
                if (myService.sim_overview==0) {
                    // isShowClfLoc, toggled by tapping the card, decides whether the first line
                    // shows the location text or the cell label. The description label changes
                    // with it.
                    if (myService.isShowClfLoc) {
                        tv_clf_label.setText(myService.clfcell1.loc);
                        tv_clf_label_des.setText(getString(R.string.clf_loc_label_des));
                    } else {
                        tv_clf_label.setText(myService.clfcell1.label);
                        tv_clf_label_des.setText(getString(R.string.clf_cell_label_des));
                    }

                    //update other
                    int azimuth_small = myService.clfcell1.azi;
                    if (azimuth_small > WHOLE_CIRCLE) {
                        azimuth_small = azimuth_small - WHOLE_CIRCLE;
                    }
                    tv_clf_azi.setText(myService.str_check(azimuth_small, 1, "°", -1));
                    tv_clf_height.setText(myService.str_check_double(myService.clfcell1.height, 2, "m", -1));
                    tv_clf_tilt.setText(myService.str_check(myService.clfcell1.tilt, 1, "°", 99));
                    tv_clf_hbw.setText(myService.str_check(myService.clfcell1.hbw, 1, "°", -1));
                    tv_clf_vbw.setText(myService.str_check(myService.clfcell1.vbw, 1, "°", -1));
                    tv_clf_text.setText(myService.clfcell1.text);
                    tv_clf_dist.setText(myService.str_check(myService.getCellDistance(), 1, "m"));
                    tv_clf_speed.setText(myService.getFusedSpeed() + "km/h");

                    // The beam difference is first tested against hbw - 5 for red, then against
                    // half of hbw, rounded, for orange. For hbw 65, red means above 60 and orange
                    // means above 33 up to 60 (round(32.5) is 33). For hbw 8, red starts above 3,
                    // so the orange test above 4 can never be reached. Both tests also require the
                    // absolute value to be below Integer.MAX_VALUE.
                    if ((Math.abs(myService.getHSRDiff()) > (myService.clfcell1.hbw - 5)) & (Math.abs(myService.getHSRDiff()) < Integer.MAX_VALUE)) {
                        tv_clf_beam.setTextColor(getResources().getColor(R.color.colorRed));
                    } else if ((Math.abs(myService.getHSRDiff()) > (Math.round((double) (myService.clfcell1.hbw) / 2.0)) & (Math.abs(myService.getHSRDiff()) < Integer.MAX_VALUE))) {
                        tv_clf_beam.setTextColor(getResources().getColor(R.color.colorOrange));
                    } else {
                        // When neither threshold is crossed, the colour is reset to the theme's
                        // primary text colour. Without this reset a red or orange colour from an
                        // earlier tick would remain.
                        tv_clf_beam.setTextColor(primaryTextColor);
                    }
                    tv_clf_beam.setText(myService.str_check(myService.getHSRDiff(), 1, "°"));

                    tv_clf_gpsacc.setText(myService.getFusedAccuracy() + "m");
                }else if (myService.sim_overview == 1) {
                    if (myService.isShowClfLoc) {
                        tv_clf_label.setText(myService.clfcell2.loc);
                        tv_clf_label_des.setText(getString(R.string.clf_loc_label_des));
                    } else {
                        tv_clf_label.setText(myService.clfcell2.label);
                        tv_clf_label_des.setText(getString(R.string.clf_cell_label_des));
                    }

                    //update other
                    int azimuth_small = myService.clfcell2.azi;
                    // Same single-step fold as for SIM 1: for example 370 becomes 10.
                    if (azimuth_small > WHOLE_CIRCLE) {
                        azimuth_small = azimuth_small - WHOLE_CIRCLE;
                    }
                    tv_clf_azi.setText(myService.str_check(azimuth_small, 1, "°", -1));
                    tv_clf_height.setText(myService.str_check_double(myService.clfcell2.height, 2, "m", -1));
                    tv_clf_tilt.setText(myService.str_check(myService.clfcell2.tilt, 1, "°", 99));
                    tv_clf_hbw.setText(myService.str_check(myService.clfcell2.hbw, 1, "°", -1));
                    tv_clf_vbw.setText(myService.str_check(myService.clfcell2.vbw, 1, "°", -1));
                    tv_clf_text.setText(myService.clfcell2.text);
                    tv_clf_dist.setText(myService.str_check(myService.getCell2Distance(), 1, "m"));
                    tv_clf_speed.setText(myService.getFusedSpeed() + "km/h");

                    // Same thresholds as for SIM 1, but using getHSRDiff2 and clfcell2's
                    // horizontal beam width.
                    if ((Math.abs(myService.getHSRDiff2()) > (myService.clfcell2.hbw - 5)) & (Math.abs(myService.getHSRDiff2()) < Integer.MAX_VALUE)) {
                        tv_clf_beam.setTextColor(getResources().getColor(R.color.colorRed));
                    } else if ((Math.abs(myService.getHSRDiff2()) > (Math.round((double) (myService.clfcell2.hbw) / 2.0)) & (Math.abs(myService.getHSRDiff2()) < Integer.MAX_VALUE))) {
                        tv_clf_beam.setTextColor(getResources().getColor(R.color.colorOrange));
                    } else {
                        tv_clf_beam.setTextColor(primaryTextColor);
                    }
                    tv_clf_beam.setText(myService.str_check(myService.getHSRDiff2(), 1, "°"));
                    tv_clf_gpsacc.setText(myService.getFusedAccuracy() + "m");
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }



    /**
     * GONE removes the rows from layout, so the card shrinks instead of leaving blank space. It is
     * called once from onCreateView and on every field update on API 29+.
     */
    public void setNsaVisibility(boolean mVisible) {
        if (mVisible) {
            nsa1.setVisibility(View.VISIBLE);
            nsa2.setVisibility(View.VISIBLE);
            nsa3.setVisibility(View.VISIBLE);
            nsa4.setVisibility(View.VISIBLE);
            nsa5.setVisibility(View.VISIBLE);
            nsa6.setVisibility(View.VISIBLE);
        } else {
            nsa1.setVisibility(View.GONE);
            nsa2.setVisibility(View.GONE);
            nsa3.setVisibility(View.GONE);
            nsa4.setVisibility(View.GONE);
            nsa5.setVisibility(View.GONE);
            nsa6.setVisibility(View.GONE);
        }
    }

    /**
     * Two paths by API level. Up to 28, row labels come from the service's CCValuesS1Lbl /
     * CCValuesS2Lbl objects, and the NSA rows are never touched. From 29 on, labels are fixed
     * strings chosen by the cell's sys value, and NSA rows are shown or removed. Any exception is
     * printed and ends the update for this tick, with fields written so far keeping their new
     * values.
     */
    @SuppressLint("SetTextI18n")
    public void updateFieldCardViews() {
        // only update the views while bound to the service

        if (isBound) {
            try {

                if (Build.VERSION.SDK_INT <= 28) {

                    boolean isSIM1Selected = (myService.sim_overview == 0);

                    // A phone that is not dual-SIM always shows SIM 1, whatever sim_overview
                    // holds. On a dual-SIM phone, sim_overview 2 matches neither branch, and the
                    // card keeps its previous values.
                    if ((!myService.isDualSim) | isSIM1Selected) {

                        tv_field_cid.setText(myService.CellDataS1BS.cid);
                        tv_field_cid_des.setText(myService.CCValuesS1Lbl.cid);

                        // For sys 4 the second identity row shows cid_local instead of rnc; the
                        // label still comes from CCValuesS1Lbl.rnc.
                        if (myService.CellDataS1BS.sys == 4) {
                            tv_field_rnc.setText(myService.CellDataS1BS.cid_local);
                        } else {
                            tv_field_rnc.setText(myService.CellDataS1BS.rnc);
                        }

                        tv_field_rnc_des.setText(myService.CCValuesS1Lbl.rnc);

                        tv_field_pci_des.setText(myService.CCValuesS1Lbl.code);
                        tv_field_pci.setText(myService.CellDataS1BS.code);

                        tv_field_mcc.setText(myService.CellDataS1BS.mcc);
                        tv_field_mnc.setText(myService.CellDataS1BS.mnc);

                        tv_field_lac.setText(myService.CellDataS1BS.lac);
                        tv_field_lac_des.setText(myService.CCValuesS1Lbl.lac);

                        tv_field_arfcn.setText(myService.CellDataS1BS.arfcn);
                        tv_field_arfcn_des.setText(myService.CCValuesS1Lbl.arfcn);
                        tv_field_type.setText(myService.CellDataS1BS.type_text);

                        // The "(1) " and "(2) " prefixes appear only on dual-SIM phones, so the
                        // user can tell which SIM the network name belongs to.
                        if (myService.isDualSim) {
                            tv_field_net.setText("(1) " + myService.CellDataS1BS.network);
                        } else {
                            tv_field_net.setText(myService.CellDataS1BS.network);
                        }

                        tv_field_reg_name.setText(myService.CellDataS1BS.registered_network);
                        tv_field_rplmn.setText(myService.CellDataS1BS.registered_plmn);

                        tv_field_roam.setText(myService.CellDataS1BS.roaming);

                        // The SIM 1 state comes from a ready-made service string. The SIM 2 path
                        // converts CellDataS2BS.state with state2str.
                        tv_field_state.setText(myService.str_1serv_state);

                        tv_field_cid_raw.setText(myService.CellDataS1BS.cid_raw);
                        tv_field_cid_raw_des.setText(myService.CCValuesS1Lbl.rawcid);

                        tv_field_band.setText(myService.CellDataS1BS.band);
                        tv_field_bw.setText(myService.CellDataS1BS.bandwidths_text);

                    } else if (myService.sim_overview == 1) {
                        tv_field_cid.setText(myService.CellDataS2BS.cid);
                        tv_field_cid_des.setText(myService.CCValuesS2Lbl.cid);

                        if (myService.CellDataS2BS.sys == 4) {
                            tv_field_rnc.setText(myService.CellDataS2BS.cid_local);
                        } else {
                            tv_field_rnc.setText(myService.CellDataS2BS.rnc);
                        }
                        tv_field_rnc_des.setText(myService.CCValuesS2Lbl.rnc);

                        tv_field_pci_des.setText(myService.CCValuesS2Lbl.code);
                        tv_field_pci.setText(myService.CellDataS2BS.code);

                        tv_field_mcc.setText(myService.CellDataS2BS.mcc);
                        tv_field_mnc.setText(myService.CellDataS2BS.mnc);

                        tv_field_lac.setText(myService.CellDataS2BS.lac);
                        tv_field_lac_des.setText(myService.CCValuesS2Lbl.lac);

                        tv_field_arfcn.setText(myService.CellDataS2BS.arfcn);
                        tv_field_arfcn_des.setText(myService.CCValuesS2Lbl.arfcn);
                        tv_field_type.setText(myService.CellDataS2BS.type_text);

                        if (myService.isDualSim) {
                            tv_field_net.setText("(2) " + myService.CellDataS2BS.network);
                        } else {
                            tv_field_net.setText(myService.CellDataS2BS.network);
                        }

                        tv_field_reg_name.setText(myService.CellDataS2BS.registered_network);
                        tv_field_rplmn.setText(myService.CellDataS2BS.registered_plmn);

                        tv_field_roam.setText(myService.CellDataS2BS.roaming);

                        tv_field_state.setText(myService.state2str(myService.CellDataS2BS.state));

                        tv_field_cid_raw.setText(myService.CellDataS2BS.cid_raw);
                        tv_field_cid_raw_des.setText(myService.CCValuesS2Lbl.rawcid);

                        tv_field_band.setText(myService.CellDataS2BS.band);
                        tv_field_bw.setText(myService.CellDataS2BS.bandwidths_text);
                    }

                } else {
                    // API level 29 and up
                    if (myService.sim_overview == 0) {
                        tv_field_cid.setText(myService.CellDataS1BS.cid);
                        tv_field_lac.setText(myService.CellDataS1BS.lac);
                        // sys values 1, 3, 4 and 5 each set a complete label set for this path.
                        // Any other value writes only the rnc value and removes the NSA rows. It
                        // leaves the labels as the last tick set them.
                        if (myService.CellDataS1BS.sys == 1) {
                            tv_field_cid_des.setText("CID");
                            tv_field_rnc_des.setText("RNC");
                            tv_field_lac_des.setText("LAC");
                            tv_field_rnc.setText(myService.CellDataS1BS.rnc);
                            tv_field_pci_des.setText("BSIC");
                            tv_field_arfcn_des.setText("RFC");
                            tv_field_cid_raw_des.setText("CID");
                            setNsaVisibility(false);
                        } else if (myService.CellDataS1BS.sys == 3) {
                            tv_field_cid_des.setText("CID");
                            tv_field_lac_des.setText("LAC");
                            tv_field_rnc_des.setText("RNC");
                            tv_field_rnc.setText(myService.CellDataS1BS.rnc);
                            tv_field_pci_des.setText("PSC");
                            tv_field_arfcn_des.setText("RFC");
                            tv_field_cid_raw_des.setText("UCI");
                            setNsaVisibility(false);
                        } else if (myService.CellDataS1BS.sys == 4) {
                            // On a sys 4 cell only nrType 1, 3 or 4 shows the NSA rows and fills
                            // them. With any other nrType the rows are removed and their text
                            // views are not updated.
                            if ((myService.CellDataS1BS.nrType == 1) | (myService.CellDataS1BS.nrType == 3) | (myService.CellDataS1BS.nrType == 4)) {
                                setNsaVisibility(true);
                                if (myService.CellDataS1BS.isEnDcAvailable) {
                                    tv_field_nrendc.setText(getString(R.string.yes_big));
                                } else {
                                    tv_field_nrendc.setText(getString(R.string.no_big));
                                }
                                tv_field_nr.setText(myService.nrtype2str(myService.CellDataS1BS.nrType));
                                tv_field_nrstate.setText(myService.nrstate2str(myService.CellDataS1BS.nrState));
                                tv_field_nrpci.setText(myService.CellDataS1BS.nrPci);
                                tv_field_nrarfcn.setText(myService.CellDataS1BS.nrarfcn);
                                tv_field_nrband.setText(myService.CellDataS1BS.nrband);
                            } else {
                                setNsaVisibility(false);
                            }
                            // For sys 4 the CID row is relabelled eNB ID, LAC becomes TAC, and the
                            // RNC row shows cid_local as LCID.
                            tv_field_cid_des.setText("eNB ID");
                            tv_field_lac_des.setText("TAC");
                            tv_field_rnc_des.setText("LCID");
                            tv_field_rnc.setText(myService.CellDataS1BS.cid_local);
                            tv_field_pci_des.setText("PCI");
                            tv_field_arfcn_des.setText("RFC");
                            tv_field_cid_raw_des.setText("ECI");
                        } else if (myService.CellDataS1BS.sys == 5) {
                            setNsaVisibility(false);
                            tv_field_cid_des.setText("gNB ID");
                            tv_field_lac_des.setText("TAC");
                            tv_field_rnc_des.setText("LCID");
                            tv_field_rnc.setText(myService.CellDataS1BS.cid_local);
                            tv_field_pci_des.setText("PCI");
                            tv_field_arfcn_des.setText("RFC");
                            tv_field_cid_raw_des.setText("NCI");
                        } else {
                            tv_field_rnc.setText(myService.CellDataS1BS.rnc);
                            setNsaVisibility(false);
                        }
                        tv_field_pci.setText(myService.CellDataS1BS.code);
                        tv_field_mcc.setText(myService.CellDataS1BS.mcc);
                        tv_field_mnc.setText(myService.CellDataS1BS.mnc);
                        tv_field_arfcn.setText(myService.CellDataS1BS.arfcn);
                        tv_field_type.setText(myService.CellDataS1BS.type_text);
                        tv_field_net.setText(myService.CellDataS1BS.network);
                        tv_field_reg_name.setText(myService.CellDataS1BS.registered_network);
                        tv_field_rplmn.setText(myService.CellDataS1BS.registered_plmn);
                        tv_field_roam.setText(myService.CellDataS1BS.roaming);
                        tv_field_state.setText(myService.state2str(myService.CellDataS1BS.state));
                        tv_field_cid_raw.setText(myService.CellDataS1BS.cid_raw);
                        // The band view gets band2Freq's rendering of the band string. The second
                        // band view gets the part of the same string after its first space.
                        tv_field_band.setText(myService.band2Freq(myService.CellDataS1BS.band));
                        try {
                            // Takes everything after the first space: for "X Y" this is "Y". With
                            // no space, indexOf returns -1, so substring(0) yields the whole
                            // string. A null band throws NullPointerException, which the outer
                            // catch handles, ending this tick's update.
                            tv_field_band2.setText(myService.CellDataS1BS.band.substring(myService.CellDataS1BS.band.indexOf(" ") + 1));
                        } catch (StringIndexOutOfBoundsException sioobe) {
                            tv_field_band2.setText("--");
                        }
                        tv_field_bandwidth.setText(myService.str_check_kHz2MHz2(myService.CellDataS1BS.bandwidth));
                        // Commas become vertical bars, so "20,10" is shown as "20|10".
                        tv_field_bw.setText(myService.CellDataS1BS.bandwidths_text.replace(",", "|"));
                        // Arrays.toString gives "[3, 7, 20]". Removing spaces and brackets and
                        // turning commas into bars yields "3|7|20". A null array becomes the text
                        // "null" here, whereas the SIM 2 line below maps "null" to "--".
                        tv_field_bands.setText(Arrays.toString(myService.CellDataS1BS.cellBands).replace(" ", "").replace("[", "").replace("]", "").replace(",", "|"));
                    } else if (myService.sim_overview == 1) {
                        tv_field_cid.setText(myService.CellDataS2BS.cid);
                        // Unlike the SIM 1 path, the CID label is first taken from CCValuesS2Lbl.
                        // The sys branches below overwrite it for sys 1, 3, 4 and 5, so only other
                        // sys values keep that service-supplied label.
                        tv_field_cid_des.setText(myService.CCValuesS2Lbl.cid);
                        if (myService.CellDataS2BS.sys == 4) {
                            // yes, this is an LTE cell
                            if ((myService.CellDataS2BS.nrType == 1) | (myService.CellDataS2BS.nrType == 3) | (myService.CellDataS2BS.nrType == 4)) {
                                setNsaVisibility(true);
                                if (myService.CellDataS2BS.isEnDcAvailable) {
                                    tv_field_nrendc.setText(getString(R.string.yes_big));
                                } else {
                                    tv_field_nrendc.setText(getString(R.string.no_big));
                                }
                                tv_field_nr.setText(myService.nrtype2str(myService.CellDataS2BS.nrType));
                                tv_field_nrstate.setText(myService.nrstate2str(myService.CellDataS2BS.nrState));
                                tv_field_nrpci.setText(myService.CellDataS2BS.nrPci);
                                tv_field_nrarfcn.setText(myService.CellDataS2BS.nrarfcn);
                                tv_field_nrband.setText(myService.CellDataS2BS.nrband);
                            } else {
                                setNsaVisibility(false);
                            }
                            tv_field_rnc.setText(myService.CellDataS2BS.cid_local);
                            tv_field_cid_des.setText("eNB ID");
                            tv_field_lac_des.setText("TAC");
                            tv_field_rnc_des.setText("LCID");
                            tv_field_pci_des.setText("PCI");
                            tv_field_arfcn_des.setText("RFC");
                            tv_field_cid_raw_des.setText("ECI");
                        } else if (myService.CellDataS2BS.sys == 5) {
                            setNsaVisibility(false);
                            tv_field_cid_des.setText("gNB ID");
                            tv_field_lac_des.setText("TAC");
                            tv_field_rnc_des.setText("LCID");
                            tv_field_rnc.setText(myService.CellDataS2BS.cid_local);
                            tv_field_pci_des.setText("PCI");
                            tv_field_arfcn_des.setText("RFC");
                            tv_field_cid_raw_des.setText("NCI");
                        } else if (myService.CellDataS2BS.sys == 3) {
                            tv_field_cid_des.setText("CID");
                            tv_field_lac_des.setText("LAC");
                            tv_field_rnc_des.setText("RNC");
                            tv_field_rnc.setText(myService.CellDataS2BS.rnc);
                            tv_field_pci_des.setText("PSC");
                            tv_field_arfcn_des.setText("RFC");
                            tv_field_cid_raw_des.setText("UCI");
                            setNsaVisibility(false);
                        } else if (myService.CellDataS2BS.sys == 1) {
                            tv_field_cid_des.setText("CID");
                            tv_field_rnc_des.setText("RNC");
                            tv_field_lac_des.setText("LAC");
                            tv_field_rnc.setText(myService.CellDataS2BS.rnc);
                            tv_field_pci_des.setText("BSIC");
                            tv_field_arfcn_des.setText("RFC");
                            tv_field_cid_raw_des.setText("CID");
                            setNsaVisibility(false);
                        } else {
                            setNsaVisibility(false);
                        }
                        tv_field_mcc.setText(myService.CellDataS2BS.mcc);
                        tv_field_mnc.setText(myService.CellDataS2BS.mnc);
                        tv_field_lac.setText(myService.CellDataS2BS.lac);
                        tv_field_pci.setText(myService.CellDataS2BS.code);
                        tv_field_arfcn.setText(myService.CellDataS2BS.arfcn);
                        tv_field_type.setText(myService.CellDataS2BS.type_text);
                        tv_field_net.setText(myService.CellDataS2BS.network);
                        tv_field_reg_name.setText(myService.CellDataS2BS.registered_network);
                        tv_field_rplmn.setText(myService.CellDataS2BS.registered_plmn);
                        tv_field_roam.setText(myService.CellDataS2BS.roaming);
                        tv_field_state.setText(myService.state2str(myService.CellDataS2BS.state));
                        tv_field_cid_raw.setText(myService.CellDataS2BS.cid_raw);
                        tv_field_band.setText(myService.band2Freq(myService.CellDataS2BS.band));
                        try {
                            tv_field_band2.setText(myService.CellDataS2BS.band.substring(myService.CellDataS2BS.band.indexOf(" ") + 1));
                        } catch (StringIndexOutOfBoundsException sioobe) {
                            tv_field_band2.setText("--");
                        }
                        tv_field_bandwidth.setText(myService.str_check_kHz2MHz2(myService.CellDataS2BS.bandwidth));
                        tv_field_bw.setText(myService.CellDataS2BS.bandwidths_text.replace(",", "|"));
                        // The extra replace turns any "null" text into "--". This covers a null
                        // array, and also null elements if the array holds objects.
                        tv_field_bands.setText(Arrays.toString(myService.CellDataS2BS.cellBands).replace(" ", "").replace("[", "").replace("]", "").replace(",", "|").replace("null","--"));
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Only isBound is checked; the tick guarantees myService is set. Latitude and longitude are
     * formatted with five decimal places before the degree sign is appended. Accuracy and speed
     * are concatenated as returned by the fused getters.
     */
    @SuppressLint("SetTextI18n")
    public void updateGpsCardView() {

        if (isBound) {
            try {
                //update lat
                tv_gps_lat.setText(myService.str_check_double(myService.getFusedLatitude(), 5) + "°");
                tv_gps_lon.setText(myService.str_check_double(myService.getFusedLongitude(), 5) + "°");
                tv_gps_acc.setText(myService.getFusedAccuracy() + " m");
                tv_gps_speed.setText(myService.getFusedSpeed() + " km/h");
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Chooses labels and values by the selected SIM's sys value. sys 1 puts the quality value in
     * the RSRQ slot under "QUAL" and blanks RSRP, SNR and CQI. sys 3 relabels the slots RSCP and
     * EcNo. Any other sys fills the LTE and NR values. The NR value views are written only in that
     * last branch, so under sys 1 or 3 they keep earlier text.
     */
    public void updateMeasurementCardViews() {

        if (isBound) {
            try {

                if (myService.sim_overview == 0) {
                    if (myService.CellDataS1BS.sys == 1) {
                        tv_meas_rsrp_des.setText("RSRP");
                        tv_meas_rsrq_des.setText("QUAL");

                        tv_meas_rssi.setText(myService.str_check(myService.CellDataS1BS.rssi, 1));
                        tv_meas_rsrq.setText(myService.str_check(myService.CellDataS1BS.rsrq, 1));
                        tv_meas_rsrp.setText("--");
                        tv_meas_snr.setText("--");
                        tv_meas_cqi.setText("--");

                    } else if (myService.CellDataS1BS.sys == 3) {
                        tv_meas_rsrp_des.setText("RSCP");
                        tv_meas_rsrq_des.setText("EcNo");
                        tv_meas_rsrq.setText(myService.str_check(myService.CellDataS1BS.rsrq, 1));
                        tv_meas_rsrp.setText(myService.str_check(myService.CellDataS1BS.rsrp, 1));
                        // For SIM 1 on sys 3 the RSSI comes from the service's separate wcdmaRssi
                        // field. The SIM 2 branch shows "--" in that slot instead.
                        tv_meas_rssi.setText(myService.str_check(myService.wcdmaRssi, 1));
                        tv_meas_snr.setText("--");
                        tv_meas_cqi.setText("--");

                    } else {
                        tv_meas_rsrp_des.setText("RSRP");
                        tv_meas_rsrq_des.setText("RSRQ");
                        tv_meas_rssi.setText(myService.str_check(myService.CellDataS1BS.rssi, 1));
                        tv_meas_rsrq.setText(myService.str_check(myService.CellDataS1BS.rsrq, 1));
                        tv_meas_rsrp.setText(myService.str_check(myService.CellDataS1BS.rsrp, 1));
                        tv_meas_snr.setText(myService.str_check_double(myService.CellDataS1BS.snr, 1));
                        tv_meas_cqi.setText(myService.str_check(myService.CellDataS1BS.cqi, 1));
                        tv_meas_ssrsrp.setText(myService.str_check(myService.CellDataS1BS.nr_ss_rsrp,1));
                        tv_meas_ssrsrq.setText(myService.str_check(myService.CellDataS1BS.nr_ss_rsrq,1));
                        tv_meas_sssinr.setText(myService.str_check(myService.CellDataS1BS.nr_ss_snr,1));
                        tv_meas_csirsrp.setText(myService.str_check(myService.CellDataS1BS.nr_csi_rsrp,1));
                        tv_meas_csirsrq.setText(myService.str_check(myService.CellDataS1BS.nr_csi_rsrq,1));
                        tv_meas_csisinr.setText(myService.str_check(myService.CellDataS1BS.nr_csi_snr,1));
                    }
                    // Timing advance and the two throughput lines are written for every sys value.
                    // Throughput is appended to " kbps" without formatting.
                    tv_meas_ta.setText(myService.str_check(myService.CellDataS1BS.ta, 1));
                    tv_meas_dl.setText(myService.CellDataS1BS.dlspeed + " kbps");
                    tv_meas_ul.setText(myService.CellDataS1BS.ulspeed + " kbps");

                } else if (myService.sim_overview == 1) {

                    if (myService.CellDataS2BS.sys == 1) {
                        tv_meas_rsrp_des.setText("RSRP");
                        tv_meas_rsrq_des.setText("QUAL");

                        tv_meas_rssi.setText(myService.str_check(myService.CellDataS2BS.rssi, 1));
                        tv_meas_rsrq.setText(myService.str_check(myService.CellDataS2BS.rsrq, 1));
                        tv_meas_rsrp.setText("--");
                        tv_meas_snr.setText("--");
                        tv_meas_cqi.setText("--");

                    } else if (myService.CellDataS2BS.sys == 3) {
                        tv_meas_rsrp_des.setText("RSCP");
                        tv_meas_rsrq_des.setText("EcNo");
                        tv_meas_rsrq.setText(myService.str_check(myService.CellDataS2BS.rsrq, 1));
                        tv_meas_rsrp.setText(myService.str_check(myService.CellDataS2BS.rsrp, 1));
                        tv_meas_rssi.setText("--");
                        tv_meas_snr.setText("--");
                        tv_meas_cqi.setText("--");

                    } else {
                        tv_meas_rsrp_des.setText("RSRP");
                        tv_meas_rsrq_des.setText("RSRQ");
                        tv_meas_rssi.setText(myService.str_check(myService.CellDataS2BS.rssi, 1));
                        tv_meas_rsrq.setText(myService.str_check(myService.CellDataS2BS.rsrq, 1));
                        tv_meas_rsrp.setText(myService.str_check(myService.CellDataS2BS.rsrp, 1));
                        tv_meas_snr.setText(myService.str_check_double(myService.CellDataS2BS.snr, 1));
                        tv_meas_cqi.setText(myService.str_check(myService.CellDataS2BS.cqi, 1));
                        tv_meas_ssrsrp.setText(myService.str_check(myService.CellDataS2BS.nr_ss_rsrp,1));
                        tv_meas_ssrsrq.setText(myService.str_check(myService.CellDataS2BS.nr_ss_rsrq,1));
                        tv_meas_sssinr.setText(myService.str_check(myService.CellDataS2BS.nr_ss_snr,1));
                        tv_meas_csirsrp.setText(myService.str_check(myService.CellDataS2BS.nr_csi_rsrp,1));
                        tv_meas_csirsrq.setText(myService.str_check(myService.CellDataS2BS.nr_csi_rsrq,1));
                        tv_meas_csisinr.setText(myService.str_check(myService.CellDataS2BS.nr_csi_snr,1));
                    }
                    tv_meas_ta.setText(myService.str_check(myService.CellDataS2BS.ta, 1));
                    tv_meas_dl.setText(myService.CellDataS2BS.dlspeed + " kbps");
                    tv_meas_ul.setText(myService.CellDataS2BS.ulspeed + " kbps");
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Needs a non-null myService. serv_cidList.get(0) throws IndexOutOfBoundsException when the
     * list is empty.
     */
    public void showTime() {

        myService.getCurrentTime();
        myService.serv_cidList.get(0);

    }

}
