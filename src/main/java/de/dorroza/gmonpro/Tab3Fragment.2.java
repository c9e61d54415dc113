package de.dorroza.gmonpro;

import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.content.SharedPreferences;
import android.content.res.TypedArray;
import android.graphics.Color;
import android.graphics.Typeface;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.fragment.app.Fragment;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.MapsInitializer;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.model.Marker;
import com.google.android.material.floatingactionbutton.FloatingActionButton;

import es.dmoral.toasty.Toasty;

import java.util.ArrayList;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

public class Tab3Fragment extends Fragment {

    //defines
    DisplayMetrics outMetrics;
    private GoogleMap googleMap;

    private boolean followMe = false;
    private boolean showTraffic = true;
    private boolean addClfText = false;
    boolean isMapBearing = false;
    boolean isOnlyActiveSys = false;
    List<Integer> mapTypeList = new ArrayList<Integer>();
    Set<String> maptype_selections;
    int maptoggle = 0;
    int theme = 0;
    int primaryTextColor = 0;
    int cycle = 0;
    int mapType = GoogleMap.MAP_TYPE_NORMAL;
    int antennenIcon [][][][] = new int[3][6][6][3];//[0-2] => type/ [0-5] => beamwidth/ [0-5] => system/ [0-2] => size
    int yellowBeamWidths [] = new int[7];
    int antSize = 1, antSize_old = 1;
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
    int l1Color=0;
    int l2Color=0;
    int l3Color=0;
    int l4Color=0;
    int l5Color=0;
    int l6Color=0;
    float autoZoomFactor = 0;
    public static float dpfactor;

    int WORLD_PX_HEIGHT;
    int WORLD_PX_WIDTH;

    //GUI elements
    CustomMapView mMapView;
    private ProgressBar progressBar;
    TextView tv_field_net_des, tv_field_net;
    TextView tv_field_cid_des, tv_field_cid;
    TextView tv_field_arfcn_des, tv_field_arfcn;
    TextView tv_clf_text;
    TextView tv_meas_rsrp_des, tv_meas_rsrp;
    TextView tv_meas_rsrq_des, tv_meas_rsrq;
    TextView tv_meas_dist_des, tv_meas_dist;
    TextView tv_meas_deltaazi_des, tv_meas_deltaazi;
    FloatingActionButton fab, fab2, fab3;

    private ServiceConnection myConnection;

    // Class Methods
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        View rootView = inflater.inflate(R.layout.fragment_tab3, container, false);

        // outMetrics is created and filled inside this call. It must run before dpfactor is
        // computed below.
        getActivity().getWindowManager().getDefaultDisplay().getMetrics(outMetrics = new DisplayMetrics()); //get screen size

        // 3 × 6 × 6 × 3 = 324 drawable ids are filled on every view creation. Sector icons come in
        // sizes 36, 48 and 60. The s65 middle size uses the resource without a size suffix.
        antennenIcon[0][0][0][0] = R.drawable.custom_s33_o_0g_36;
        antennenIcon[0][0][0][1] = R.drawable.custom_s33_o_0g_48;
        antennenIcon[0][0][0][2] = R.drawable.custom_s33_o_0g_60;
        antennenIcon[0][0][1][0] = R.drawable.custom_s33_o_2g_36;
        antennenIcon[0][0][1][1] = R.drawable.custom_s33_o_2g_48;
        antennenIcon[0][0][1][2] = R.drawable.custom_s33_o_2g_60;
        antennenIcon[0][0][2][0] = R.drawable.custom_s33_o_3g_36;
        antennenIcon[0][0][2][1] = R.drawable.custom_s33_o_3g_48;
        antennenIcon[0][0][2][2] = R.drawable.custom_s33_o_3g_60;
        antennenIcon[0][0][3][0] = R.drawable.custom_s33_o_4g_36;
        antennenIcon[0][0][3][1] = R.drawable.custom_s33_o_4g_48;
        antennenIcon[0][0][3][2] = R.drawable.custom_s33_o_4g_60;
        antennenIcon[0][0][4][0] = R.drawable.custom_s33_o_5g_36;
        antennenIcon[0][0][4][1] = R.drawable.custom_s33_o_5g_48;
        antennenIcon[0][0][4][2] = R.drawable.custom_s33_o_5g_60;
        antennenIcon[0][0][5][0] = R.drawable.custom_s33_o_6g_36;
        antennenIcon[0][0][5][1] = R.drawable.custom_s33_o_6g_48;
        antennenIcon[0][0][5][2] = R.drawable.custom_s33_o_6g_60;

        antennenIcon[0][1][0][0] = R.drawable.custom_s45_o_0g_36;
        antennenIcon[0][1][0][1] = R.drawable.custom_s45_o_0g_48;
        antennenIcon[0][1][0][2] = R.drawable.custom_s45_o_0g_60;
        antennenIcon[0][1][1][0] = R.drawable.custom_s45_o_2g_36;
        antennenIcon[0][1][1][1] = R.drawable.custom_s45_o_2g_48;
        antennenIcon[0][1][1][2] = R.drawable.custom_s45_o_2g_60;
        antennenIcon[0][1][2][0] = R.drawable.custom_s45_o_3g_36;
        antennenIcon[0][1][2][1] = R.drawable.custom_s45_o_3g_48;
        antennenIcon[0][1][2][2] = R.drawable.custom_s45_o_3g_60;
        antennenIcon[0][1][3][0] = R.drawable.custom_s45_o_4g_36;
        antennenIcon[0][1][3][1] = R.drawable.custom_s45_o_4g_48;
        antennenIcon[0][1][3][2] = R.drawable.custom_s45_o_4g_60;
        antennenIcon[0][1][4][0] = R.drawable.custom_s45_o_5g_36;
        antennenIcon[0][1][4][1] = R.drawable.custom_s45_o_5g_48;
        antennenIcon[0][1][4][2] = R.drawable.custom_s45_o_5g_60;
        antennenIcon[0][1][5][0] = R.drawable.custom_s45_o_6g_36;
        antennenIcon[0][1][5][1] = R.drawable.custom_s45_o_6g_48;
        antennenIcon[0][1][5][2] = R.drawable.custom_s45_o_6g_60;

        antennenIcon[0][2][0][0] = R.drawable.custom_s65_o_0g_36;
        antennenIcon[0][2][0][1] = R.drawable.custom_s65_o_0g;
        antennenIcon[0][2][0][2] = R.drawable.custom_s65_o_0g_60;
        antennenIcon[0][2][1][0] = R.drawable.custom_s65_o_2g_36;
        antennenIcon[0][2][1][1] = R.drawable.custom_s65_o_2g;
        antennenIcon[0][2][1][2] = R.drawable.custom_s65_o_2g_60;
        antennenIcon[0][2][2][0] = R.drawable.custom_s65_o_3g_36;
        antennenIcon[0][2][2][1] = R.drawable.custom_s65_o_3g;
        antennenIcon[0][2][2][2] = R.drawable.custom_s65_o_3g_60;
        antennenIcon[0][2][3][0] = R.drawable.custom_s65_o_4g_36;
        antennenIcon[0][2][3][1] = R.drawable.custom_s65_o_4g;
        antennenIcon[0][2][3][2] = R.drawable.custom_s65_o_4g_60;
        antennenIcon[0][2][4][0] = R.drawable.custom_s65_o_5g_36;
        antennenIcon[0][2][4][1] = R.drawable.custom_s65_o_5g;
        antennenIcon[0][2][4][2] = R.drawable.custom_s65_o_5g_60;
        antennenIcon[0][2][5][0] = R.drawable.custom_s65_o_6g_36;
        antennenIcon[0][2][5][1] = R.drawable.custom_s65_o_6g;
        antennenIcon[0][2][5][2] = R.drawable.custom_s65_o_6g_60;

        antennenIcon[0][3][0][0] = R.drawable.custom_s90_o_0g_36;
        antennenIcon[0][3][0][1] = R.drawable.custom_s90_o_0g_48;
        antennenIcon[0][3][0][2] = R.drawable.custom_s90_o_0g_60;
        antennenIcon[0][3][1][0] = R.drawable.custom_s90_o_2g_36;
        antennenIcon[0][3][1][1] = R.drawable.custom_s90_o_2g_48;
        antennenIcon[0][3][1][2] = R.drawable.custom_s90_o_2g_60;
        antennenIcon[0][3][2][0] = R.drawable.custom_s90_o_3g_36;
        antennenIcon[0][3][2][1] = R.drawable.custom_s90_o_3g_48;
        antennenIcon[0][3][2][2] = R.drawable.custom_s90_o_3g_60;
        antennenIcon[0][3][3][0] = R.drawable.custom_s90_o_4g_36;
        antennenIcon[0][3][3][1] = R.drawable.custom_s90_o_4g_48;
        antennenIcon[0][3][3][2] = R.drawable.custom_s90_o_4g_60;
        antennenIcon[0][3][4][0] = R.drawable.custom_s90_o_5g_36;
        antennenIcon[0][3][4][1] = R.drawable.custom_s90_o_5g_48;
        antennenIcon[0][3][4][2] = R.drawable.custom_s90_o_5g_60;
        antennenIcon[0][3][5][0] = R.drawable.custom_s90_o_6g_36;
        antennenIcon[0][3][5][1] = R.drawable.custom_s90_o_6g_48;
        antennenIcon[0][3][5][2] = R.drawable.custom_s90_o_6g_60;

        antennenIcon[0][4][0][0] = R.drawable.custom_s110_o_0g_36;
        antennenIcon[0][4][0][1] = R.drawable.custom_s110_o_0g_48;
        antennenIcon[0][4][0][2] = R.drawable.custom_s110_o_0g_60;
        antennenIcon[0][4][1][0] = R.drawable.custom_s110_o_2g_36;
        antennenIcon[0][4][1][1] = R.drawable.custom_s110_o_2g_48;
        antennenIcon[0][4][1][2] = R.drawable.custom_s110_o_2g_60;
        antennenIcon[0][4][2][0] = R.drawable.custom_s110_o_3g_36;
        antennenIcon[0][4][2][1] = R.drawable.custom_s110_o_3g_48;
        antennenIcon[0][4][2][2] = R.drawable.custom_s110_o_3g_60;
        antennenIcon[0][4][3][0] = R.drawable.custom_s110_o_4g_36;
        antennenIcon[0][4][3][1] = R.drawable.custom_s110_o_4g_48;
        antennenIcon[0][4][3][2] = R.drawable.custom_s110_o_4g_60;
        antennenIcon[0][4][4][0] = R.drawable.custom_s110_o_5g_36;
        antennenIcon[0][4][4][1] = R.drawable.custom_s110_o_5g_48;
        antennenIcon[0][4][4][2] = R.drawable.custom_s110_o_5g_60;
        antennenIcon[0][4][5][0] = R.drawable.custom_s110_o_6g_36;
        antennenIcon[0][4][5][1] = R.drawable.custom_s110_o_6g_48;
        antennenIcon[0][4][5][2] = R.drawable.custom_s110_o_6g_60;

        // Index 5 of the second dimension uses the o360 icons, whose three sizes are 54, 72 and 90
        // rather than 36, 48 and 60.
        antennenIcon[0][5][0][0] = R.drawable.custom_o360_o_0g_54;
        antennenIcon[0][5][0][1] = R.drawable.custom_o360_o_0g_72;
        antennenIcon[0][5][0][2] = R.drawable.custom_o360_o_0g_90;
        antennenIcon[0][5][1][0] = R.drawable.custom_o360_o_2g_54;
        antennenIcon[0][5][1][1] = R.drawable.custom_o360_o_2g_72;
        antennenIcon[0][5][1][2] = R.drawable.custom_o360_o_2g_90;
        antennenIcon[0][5][2][0] = R.drawable.custom_o360_o_3g_54;
        antennenIcon[0][5][2][1] = R.drawable.custom_o360_o_3g_72;
        antennenIcon[0][5][2][2] = R.drawable.custom_o360_o_3g_90;
        antennenIcon[0][5][3][0] = R.drawable.custom_o360_o_4g_54;
        antennenIcon[0][5][3][1] = R.drawable.custom_o360_o_4g_72;
        antennenIcon[0][5][3][2] = R.drawable.custom_o360_o_4g_90;
        antennenIcon[0][5][4][0] = R.drawable.custom_o360_o_5g_54;
        antennenIcon[0][5][4][1] = R.drawable.custom_o360_o_5g_72;
        antennenIcon[0][5][4][2] = R.drawable.custom_o360_o_5g_90;
        antennenIcon[0][5][5][0] = R.drawable.custom_o360_o_6g_54;
        antennenIcon[0][5][5][1] = R.drawable.custom_o360_o_6g_72;
        antennenIcon[0][5][5][2] = R.drawable.custom_o360_o_6g_90;

        antennenIcon[1][0][0][0] = R.drawable.custom_s33_s_0g_36;
        antennenIcon[1][0][0][1] = R.drawable.custom_s33_s_0g_48;
        antennenIcon[1][0][0][2] = R.drawable.custom_s33_s_0g_60;
        antennenIcon[1][0][1][0] = R.drawable.custom_s33_s_2g_36;
        antennenIcon[1][0][1][1] = R.drawable.custom_s33_s_2g_48;
        antennenIcon[1][0][1][2] = R.drawable.custom_s33_s_2g_60;
        antennenIcon[1][0][2][0] = R.drawable.custom_s33_s_3g_36;
        antennenIcon[1][0][2][1] = R.drawable.custom_s33_s_3g_48;
        antennenIcon[1][0][2][2] = R.drawable.custom_s33_s_3g_60;
        antennenIcon[1][0][3][0] = R.drawable.custom_s33_s_4g_36;
        antennenIcon[1][0][3][1] = R.drawable.custom_s33_s_4g_48;
        antennenIcon[1][0][3][2] = R.drawable.custom_s33_s_4g_60;
        antennenIcon[1][0][4][0] = R.drawable.custom_s33_s_5g_36;
        antennenIcon[1][0][4][1] = R.drawable.custom_s33_s_5g_48;
        antennenIcon[1][0][4][2] = R.drawable.custom_s33_s_5g_60;
        antennenIcon[1][0][5][0] = R.drawable.custom_s33_s_6g_36;
        antennenIcon[1][0][5][1] = R.drawable.custom_s33_s_6g_48;
        antennenIcon[1][0][5][2] = R.drawable.custom_s33_s_6g_60;

        antennenIcon[1][1][0][0] = R.drawable.custom_s45_s_0g_36;
        antennenIcon[1][1][0][1] = R.drawable.custom_s45_s_0g_48;
        antennenIcon[1][1][0][2] = R.drawable.custom_s45_s_0g_60;
        antennenIcon[1][1][1][0] = R.drawable.custom_s45_s_2g_36;
        antennenIcon[1][1][1][1] = R.drawable.custom_s45_s_2g_48;
        antennenIcon[1][1][1][2] = R.drawable.custom_s45_s_2g_60;
        antennenIcon[1][1][2][0] = R.drawable.custom_s45_s_3g_36;
        antennenIcon[1][1][2][1] = R.drawable.custom_s45_s_3g_48;
        antennenIcon[1][1][2][2] = R.drawable.custom_s45_s_3g_60;
        antennenIcon[1][1][3][0] = R.drawable.custom_s45_s_4g_36;
        antennenIcon[1][1][3][1] = R.drawable.custom_s45_s_4g_48;
        antennenIcon[1][1][3][2] = R.drawable.custom_s45_s_4g_60;
        antennenIcon[1][1][4][0] = R.drawable.custom_s45_s_5g_36;
        antennenIcon[1][1][4][1] = R.drawable.custom_s45_s_5g_48;
        antennenIcon[1][1][4][2] = R.drawable.custom_s45_s_5g_60;
        antennenIcon[1][1][5][0] = R.drawable.custom_s45_s_6g_36;
        antennenIcon[1][1][5][1] = R.drawable.custom_s45_s_6g_48;
        antennenIcon[1][1][5][2] = R.drawable.custom_s45_s_6g_60;

        antennenIcon[1][2][0][0] = R.drawable.custom_s65_s_0g_36;
        antennenIcon[1][2][0][1] = R.drawable.custom_s65_s_0g;
        antennenIcon[1][2][0][2] = R.drawable.custom_s65_s_0g_60;
        antennenIcon[1][2][1][0] = R.drawable.custom_s65_s_2g_36;
        antennenIcon[1][2][1][1] = R.drawable.custom_s65_s_2g;
        antennenIcon[1][2][1][2] = R.drawable.custom_s65_s_2g_60;
        antennenIcon[1][2][2][0] = R.drawable.custom_s65_s_3g_36;
        antennenIcon[1][2][2][1] = R.drawable.custom_s65_s_3g;
        antennenIcon[1][2][2][2] = R.drawable.custom_s65_s_3g_60;
        antennenIcon[1][2][3][0] = R.drawable.custom_s65_s_4g_36;
        antennenIcon[1][2][3][1] = R.drawable.custom_s65_s_4g;
        antennenIcon[1][2][3][2] = R.drawable.custom_s65_s_4g_60;
        antennenIcon[1][2][4][0] = R.drawable.custom_s65_s_5g_36;
        antennenIcon[1][2][4][1] = R.drawable.custom_s65_s_5g;
        antennenIcon[1][2][4][2] = R.drawable.custom_s65_s_5g_60;
        antennenIcon[1][2][5][0] = R.drawable.custom_s65_s_6g_36;
        antennenIcon[1][2][5][1] = R.drawable.custom_s65_s_6g;
        antennenIcon[1][2][5][2] = R.drawable.custom_s65_s_6g_60;

        antennenIcon[1][3][0][0] = R.drawable.custom_s90_s_0g_36;
        antennenIcon[1][3][0][1] = R.drawable.custom_s90_s_0g_48;
        antennenIcon[1][3][0][2] = R.drawable.custom_s90_s_0g_60;
        antennenIcon[1][3][1][0] = R.drawable.custom_s90_s_2g_36;
        antennenIcon[1][3][1][1] = R.drawable.custom_s90_s_2g_48;
        antennenIcon[1][3][1][2] = R.drawable.custom_s90_s_2g_60;
        antennenIcon[1][3][2][0] = R.drawable.custom_s90_s_3g_36;
        antennenIcon[1][3][2][1] = R.drawable.custom_s90_s_3g_48;
        antennenIcon[1][3][2][2] = R.drawable.custom_s90_s_3g_60;
        antennenIcon[1][3][3][0] = R.drawable.custom_s90_s_4g_36;
        antennenIcon[1][3][3][1] = R.drawable.custom_s90_s_4g_48;
        antennenIcon[1][3][3][2] = R.drawable.custom_s90_s_4g_60;
        antennenIcon[1][3][4][0] = R.drawable.custom_s90_s_5g_36;
        antennenIcon[1][3][4][1] = R.drawable.custom_s90_s_5g_48;
        antennenIcon[1][3][4][2] = R.drawable.custom_s90_s_5g_60;
        antennenIcon[1][3][5][0] = R.drawable.custom_s90_s_6g_36;
        antennenIcon[1][3][5][1] = R.drawable.custom_s90_s_6g_48;
        antennenIcon[1][3][5][2] = R.drawable.custom_s90_s_6g_60;

        antennenIcon[1][4][0][0] = R.drawable.custom_s110_s_0g_36;
        antennenIcon[1][4][0][1] = R.drawable.custom_s110_s_0g_48;
        antennenIcon[1][4][0][2] = R.drawable.custom_s110_s_0g_60;
        antennenIcon[1][4][1][0] = R.drawable.custom_s110_s_2g_36;
        antennenIcon[1][4][1][1] = R.drawable.custom_s110_s_2g_48;
        antennenIcon[1][4][1][2] = R.drawable.custom_s110_s_2g_60;
        antennenIcon[1][4][2][0] = R.drawable.custom_s110_s_3g_36;
        antennenIcon[1][4][2][1] = R.drawable.custom_s110_s_3g_48;
        antennenIcon[1][4][2][2] = R.drawable.custom_s110_s_3g_60;
        antennenIcon[1][4][3][0] = R.drawable.custom_s110_s_4g_36;
        antennenIcon[1][4][3][1] = R.drawable.custom_s110_s_4g_48;
        antennenIcon[1][4][3][2] = R.drawable.custom_s110_s_4g_60;
        antennenIcon[1][4][4][0] = R.drawable.custom_s110_s_5g_36;
        antennenIcon[1][4][4][1] = R.drawable.custom_s110_s_5g_48;
        antennenIcon[1][4][4][2] = R.drawable.custom_s110_s_5g_60;
        antennenIcon[1][4][5][0] = R.drawable.custom_s110_s_6g_36;
        antennenIcon[1][4][5][1] = R.drawable.custom_s110_s_6g_48;
        antennenIcon[1][4][5][2] = R.drawable.custom_s110_s_6g_60;

        antennenIcon[1][5][0][0] = R.drawable.custom_o360_s_0g_54;
        antennenIcon[1][5][0][1] = R.drawable.custom_o360_s_0g_72;
        antennenIcon[1][5][0][2] = R.drawable.custom_o360_s_0g_90;
        antennenIcon[1][5][1][0] = R.drawable.custom_o360_s_2g_54;
        antennenIcon[1][5][1][1] = R.drawable.custom_o360_s_2g_72;
        antennenIcon[1][5][1][2] = R.drawable.custom_o360_s_2g_90;
        antennenIcon[1][5][2][0] = R.drawable.custom_o360_s_3g_54;
        antennenIcon[1][5][2][1] = R.drawable.custom_o360_s_3g_72;
        antennenIcon[1][5][2][2] = R.drawable.custom_o360_s_3g_90;
        antennenIcon[1][5][3][0] = R.drawable.custom_o360_s_4g_54;
        antennenIcon[1][5][3][1] = R.drawable.custom_o360_s_4g_72;
        antennenIcon[1][5][3][2] = R.drawable.custom_o360_s_4g_90;
        antennenIcon[1][5][4][0] = R.drawable.custom_o360_s_5g_54;
        antennenIcon[1][5][4][1] = R.drawable.custom_o360_s_5g_72;
        antennenIcon[1][5][4][2] = R.drawable.custom_o360_s_5g_90;
        antennenIcon[1][5][5][0] = R.drawable.custom_o360_s_6g_54;
        antennenIcon[1][5][5][1] = R.drawable.custom_o360_s_6g_72;
        antennenIcon[1][5][5][2] = R.drawable.custom_o360_s_6g_90;

        antennenIcon[2][0][0][0] = R.drawable.custom_s33_i_0g_36;
        antennenIcon[2][0][0][1] = R.drawable.custom_s33_i_0g_48;
        antennenIcon[2][0][0][2] = R.drawable.custom_s33_i_0g_60;
        antennenIcon[2][0][1][0] = R.drawable.custom_s33_i_2g_36;
        antennenIcon[2][0][1][1] = R.drawable.custom_s33_i_2g_48;
        antennenIcon[2][0][1][2] = R.drawable.custom_s33_i_2g_60;
        antennenIcon[2][0][2][0] = R.drawable.custom_s33_i_3g_36;
        antennenIcon[2][0][2][1] = R.drawable.custom_s33_i_3g_48;
        antennenIcon[2][0][2][2] = R.drawable.custom_s33_i_3g_60;
        antennenIcon[2][0][3][0] = R.drawable.custom_s33_i_4g_36;
        antennenIcon[2][0][3][1] = R.drawable.custom_s33_i_4g_48;
        antennenIcon[2][0][3][2] = R.drawable.custom_s33_i_4g_60;
        antennenIcon[2][0][4][0] = R.drawable.custom_s33_i_5g_36;
        antennenIcon[2][0][4][1] = R.drawable.custom_s33_i_5g_48;
        antennenIcon[2][0][4][2] = R.drawable.custom_s33_i_5g_60;
        antennenIcon[2][0][5][0] = R.drawable.custom_s33_i_6g_36;
        antennenIcon[2][0][5][1] = R.drawable.custom_s33_i_6g_48;
        antennenIcon[2][0][5][2] = R.drawable.custom_s33_i_6g_60;

        antennenIcon[2][1][0][0] = R.drawable.custom_s45_i_0g_36;
        antennenIcon[2][1][0][1] = R.drawable.custom_s45_i_0g_48;
        antennenIcon[2][1][0][2] = R.drawable.custom_s45_i_0g_60;
        antennenIcon[2][1][1][0] = R.drawable.custom_s45_i_2g_36;
        antennenIcon[2][1][1][1] = R.drawable.custom_s45_i_2g_48;
        antennenIcon[2][1][1][2] = R.drawable.custom_s45_i_2g_60;
        antennenIcon[2][1][2][0] = R.drawable.custom_s45_i_3g_36;
        antennenIcon[2][1][2][1] = R.drawable.custom_s45_i_3g_48;
        antennenIcon[2][1][2][2] = R.drawable.custom_s45_i_3g_60;
        antennenIcon[2][1][3][0] = R.drawable.custom_s45_i_4g_36;
        antennenIcon[2][1][3][1] = R.drawable.custom_s45_i_4g_48;
        antennenIcon[2][1][3][2] = R.drawable.custom_s45_i_4g_60;
        antennenIcon[2][1][4][0] = R.drawable.custom_s45_i_5g_36;
        antennenIcon[2][1][4][1] = R.drawable.custom_s45_i_5g_48;
        antennenIcon[2][1][4][2] = R.drawable.custom_s45_i_5g_60;
        antennenIcon[2][1][5][0] = R.drawable.custom_s45_i_6g_36;
        antennenIcon[2][1][5][1] = R.drawable.custom_s45_i_6g_48;
        antennenIcon[2][1][5][2] = R.drawable.custom_s45_i_6g_60;

        antennenIcon[2][2][0][0] = R.drawable.custom_s65_i_0g_36;
        antennenIcon[2][2][0][1] = R.drawable.custom_s65_i_0g;
        antennenIcon[2][2][0][2] = R.drawable.custom_s65_i_0g_60;
        antennenIcon[2][2][1][0] = R.drawable.custom_s65_i_2g_36;
        antennenIcon[2][2][1][1] = R.drawable.custom_s65_i_2g;
        antennenIcon[2][2][1][2] = R.drawable.custom_s65_i_2g_60;
        antennenIcon[2][2][2][0] = R.drawable.custom_s65_i_3g_36;
        antennenIcon[2][2][2][1] = R.drawable.custom_s65_i_3g;
        antennenIcon[2][2][2][2] = R.drawable.custom_s65_i_3g_60;
        antennenIcon[2][2][3][0] = R.drawable.custom_s65_i_4g_36;
        antennenIcon[2][2][3][1] = R.drawable.custom_s65_i_4g;
        antennenIcon[2][2][3][2] = R.drawable.custom_s65_i_4g_60;
        antennenIcon[2][2][4][0] = R.drawable.custom_s65_i_5g_36;
        antennenIcon[2][2][4][1] = R.drawable.custom_s65_i_5g;
        antennenIcon[2][2][4][2] = R.drawable.custom_s65_i_5g_60;
        antennenIcon[2][2][5][0] = R.drawable.custom_s65_i_6g_36;
        antennenIcon[2][2][5][1] = R.drawable.custom_s65_i_6g;
        antennenIcon[2][2][5][2] = R.drawable.custom_s65_i_6g_60;

        antennenIcon[2][3][0][0] = R.drawable.custom_s90_i_0g_36;
        antennenIcon[2][3][0][1] = R.drawable.custom_s90_i_0g_48;
        antennenIcon[2][3][0][2] = R.drawable.custom_s90_i_0g_60;
        antennenIcon[2][3][1][0] = R.drawable.custom_s90_i_2g_36;
        antennenIcon[2][3][1][1] = R.drawable.custom_s90_i_2g_48;
        antennenIcon[2][3][1][2] = R.drawable.custom_s90_i_2g_60;
        antennenIcon[2][3][2][0] = R.drawable.custom_s90_i_3g_36;
        antennenIcon[2][3][2][1] = R.drawable.custom_s90_i_3g_48;
        antennenIcon[2][3][2][2] = R.drawable.custom_s90_i_3g_60;
        antennenIcon[2][3][3][0] = R.drawable.custom_s90_i_4g_36;
        antennenIcon[2][3][3][1] = R.drawable.custom_s90_i_4g_48;
        antennenIcon[2][3][3][2] = R.drawable.custom_s90_i_4g_60;
        antennenIcon[2][3][4][0] = R.drawable.custom_s90_i_5g_36;
        antennenIcon[2][3][4][1] = R.drawable.custom_s90_i_5g_48;
        antennenIcon[2][3][4][2] = R.drawable.custom_s90_i_5g_60;
        antennenIcon[2][3][5][0] = R.drawable.custom_s90_i_6g_36;
        antennenIcon[2][3][5][1] = R.drawable.custom_s90_i_6g_48;
        antennenIcon[2][3][5][2] = R.drawable.custom_s90_i_6g_60;

        antennenIcon[2][4][0][0] = R.drawable.custom_s110_i_0g_36;
        antennenIcon[2][4][0][1] = R.drawable.custom_s110_i_0g_48;
        antennenIcon[2][4][0][2] = R.drawable.custom_s110_i_0g_60;
        antennenIcon[2][4][1][0] = R.drawable.custom_s110_i_2g_36;
        antennenIcon[2][4][1][1] = R.drawable.custom_s110_i_2g_48;
        antennenIcon[2][4][1][2] = R.drawable.custom_s110_i_2g_60;
        antennenIcon[2][4][2][0] = R.drawable.custom_s110_i_3g_36;
        antennenIcon[2][4][2][1] = R.drawable.custom_s110_i_3g_48;
        antennenIcon[2][4][2][2] = R.drawable.custom_s110_i_3g_60;
        antennenIcon[2][4][3][0] = R.drawable.custom_s110_i_4g_36;
        antennenIcon[2][4][3][1] = R.drawable.custom_s110_i_4g_48;
        antennenIcon[2][4][3][2] = R.drawable.custom_s110_i_4g_60;
        antennenIcon[2][4][4][0] = R.drawable.custom_s110_i_5g_36;
        antennenIcon[2][4][4][1] = R.drawable.custom_s110_i_5g_48;
        antennenIcon[2][4][4][2] = R.drawable.custom_s110_i_5g_60;
        antennenIcon[2][4][5][0] = R.drawable.custom_s110_i_6g_36;
        antennenIcon[2][4][5][1] = R.drawable.custom_s110_i_6g_48;
        antennenIcon[2][4][5][2] = R.drawable.custom_s110_i_6g_60;

        antennenIcon[2][5][0][0] = R.drawable.custom_o360_i_0g_54;
        antennenIcon[2][5][0][1] = R.drawable.custom_o360_i_0g_72;
        antennenIcon[2][5][0][2] = R.drawable.custom_o360_i_0g_90;
        antennenIcon[2][5][1][0] = R.drawable.custom_o360_i_2g_54;
        antennenIcon[2][5][1][1] = R.drawable.custom_o360_i_2g_72;
        antennenIcon[2][5][1][2] = R.drawable.custom_o360_i_2g_90;
        antennenIcon[2][5][2][0] = R.drawable.custom_o360_i_3g_54;
        antennenIcon[2][5][2][1] = R.drawable.custom_o360_i_3g_72;
        antennenIcon[2][5][2][2] = R.drawable.custom_o360_i_3g_90;
        antennenIcon[2][5][3][0] = R.drawable.custom_o360_i_4g_54;
        antennenIcon[2][5][3][1] = R.drawable.custom_o360_i_4g_72;
        antennenIcon[2][5][3][2] = R.drawable.custom_o360_i_4g_90;
        antennenIcon[2][5][4][0] = R.drawable.custom_o360_i_5g_54;
        antennenIcon[2][5][4][1] = R.drawable.custom_o360_i_5g_72;
        antennenIcon[2][5][4][2] = R.drawable.custom_o360_i_5g_90;
        antennenIcon[2][5][5][0] = R.drawable.custom_o360_i_6g_54;
        antennenIcon[2][5][5][1] = R.drawable.custom_o360_i_6g_72;
        antennenIcon[2][5][5][2] = R.drawable.custom_o360_i_6g_90;

        //yellow footprint beam widths in degrees
        yellowBeamWidths[0] = 0;
        // Seven entries, indexes 0 to 6. The default choice of 6 selects 170 degrees, and index 0
        // gives a zero-width footprint.
        yellowBeamWidths[1] = 33;
        yellowBeamWidths[2] = 45;
        yellowBeamWidths[3] = 65;
        yellowBeamWidths[4] = 90;
        yellowBeamWidths[5] = 120;
        yellowBeamWidths[6] = 170;

        //get settings from xml
        SharedPreferences sharedPrefs = PreferenceManager.getDefaultSharedPreferences(getActivity());
        // These string preferences must hold decimal integers, or parseInt throws
        // NumberFormatException and the view is never created.
        theme = Integer.parseInt(sharedPrefs.getString("pref_gen_theme", "0"));
        mapType = Integer.parseInt(sharedPrefs.getString("pref_map_type", "0"));
        showTraffic = sharedPrefs.getBoolean("pref_map_traffic",true);
        addClfText = sharedPrefs.getBoolean("pref_map_addclf",false);
        isOnlyActiveSys = sharedPrefs.getBoolean("pref_map_isonlyactivesys",false);
        antSize = Integer.parseInt(sharedPrefs.getString("pref_map_antsize", "1"));
        yellowFooprintChoice = Integer.parseInt(sharedPrefs.getString("pref_map_yellowfootprint", "6"));
        // The stored value overrides the 1500 initializers. With no stored value, both lengths
        // start at 0.
        mapBeamLength = mapBeamLengthSet = (sharedPrefs.getInt("pref_map_beamlength",0));
        // The field initializers above are overwritten here. The effective defaults are 40 points
        // and 600 max points, not 50 and 6000.
        mapPointSize = (sharedPrefs.getInt("pref_map_pointsize",40));   //get point size
        mapMaxPoints = (sharedPrefs.getInt("pref_map_maxpoints",600));   //get max points
        // This snapshot equals antSize at creation, so any later difference means the size changed
        // after this view was built.
        antSize_old = antSize;  //store old antsize

        // The stored value is offset by -140. The defaults 60, 50, 40, 30 and 20 give thresholds
        // of -80, -90, -100, -110 and -120.
        rxllog_value1 = sharedPrefs.getInt("pref_log_l1", 60) - 140;    // default is 60 and -140 offset
        rxllog_value2 = sharedPrefs.getInt("pref_log_l2", 50) - 140;
        rxllog_value3 = sharedPrefs.getInt("pref_log_l3", 40) - 140;
        rxllog_value4 = sharedPrefs.getInt("pref_log_l4", 30) - 140;
        rxllog_value5 = sharedPrefs.getInt("pref_log_l5", 20) - 140;

        // logcolors
        l1Color = sharedPrefs.getInt("l1color", Color.RED);
        // Opaque ARGB literal, used because Color has no named constant for this value.
        l2Color = sharedPrefs.getInt("l2color", 0xFFFFA500);
        l3Color = sharedPrefs.getInt("l3color", Color.YELLOW);
        l4Color = sharedPrefs.getInt("l4color", Color.GREEN);
        l5Color = sharedPrefs.getInt("l5color", Color.BLUE);
        l6Color = sharedPrefs.getInt("l6color", Color.BLACK);

        //get selections:
        maptype_selections = new LinkedHashSet<String>();
        //Simple for loop-Adding
        String[] prefseparators = {"none","normal","satellite","hybrid","terrain","night","silver","dark","aubergine","retro","light"};
        for (String separator : prefseparators) maptype_selections.add(separator);
        //getting selections:
        maptype_selections = sharedPrefs.getStringSet("pref_map_typetoggle", maptype_selections);
        // The list is cleared first so that a second onCreateView on the same fragment instance
        // does not append duplicate types.
        mapTypeList.clear();
        // Cycle order follows this set's iteration order. The default set keeps the order listed
        // above, but a set stored in preferences comes back in whatever order it has.
        for (String thisMapType : maptype_selections) {
            if ("none".equals(thisMapType)) {mapTypeList.add(GoogleMap.MAP_TYPE_NONE);}
            if ("normal".equals(thisMapType)) {mapTypeList.add(GoogleMap.MAP_TYPE_NORMAL);}
            if ("satellite".equals(thisMapType)) {mapTypeList.add(GoogleMap.MAP_TYPE_SATELLITE);}
            // "hybrid" adds 3 and "terrain" adds 4. Values 5 to 10 lie beyond GoogleMap's own
            // map-type constants and mean something only to setMapType.
            if ("hybrid".equals(thisMapType)) {mapTypeList.add(3);}
            if ("terrain".equals(thisMapType)) {mapTypeList.add(4);}

            if ("night".equals(thisMapType)) {mapTypeList.add(5);} //night
            if ("silver".equals(thisMapType)) {mapTypeList.add(6);} //silver
            if ("dark".equals(thisMapType)) {mapTypeList.add(7);} //dark
            if ("aubergine".equals(thisMapType)) {mapTypeList.add(8);} //aubergine
            if ("retro".equals(thisMapType)) {mapTypeList.add(9);} //retro
            if ("light".equals(thisMapType)) {mapTypeList.add(10);} //light
        }

        //get display params for scaling according screen size
        float myDensity = (float) (getResources().getDisplayMetrics().density);
        int myHeight    = (int) (outMetrics .heightPixels);
        // Width in dp divided by the reference width. For example, 1080 px at density 2.625 is
        // 411.43 dp, giving a factor of 1.0. 720 px at density 2 is 360 dp, giving 0.875, so the
        // 16 dp labels become 14 dp. The field is static, so the most recent onCreateView sets it
        // for every instance.
        dpfactor = outMetrics.widthPixels / myDensity / 411.42856F;         //screen width in dp relative to a 411.42856dp wide reference screen

        //set resolution
        WORLD_PX_HEIGHT = (int) (256 * getResources().getDisplayMetrics().density);
        WORLD_PX_WIDTH = (int) (256 * getResources().getDisplayMetrics().density);

        //change toast colors according theme
        if (theme == 5) {
            Toasty.Config.getInstance()
                    .setInfoColor(getResources().getColor(R.color.colorPrimaryDarkIliad))  // optional
                    .setErrorColor(getResources().getColor(R.color.colorPrimaryIliad))  // optional
                    .setWarningColor(getResources().getColor(R.color.colorPrimaryIliad))  // optional
                    .apply();
        }
        if (theme == 3) {
            Toasty.Config.getInstance()
                    .setInfoColor(getResources().getColor(R.color.colorPrimaryDarkMagenta))  // optional
                    .setErrorColor(getResources().getColor(R.color.colorPrimaryDarkMagenta))  // optional
                    .setWarningColor(getResources().getColor(R.color.colorPrimaryDarkMagenta))  // optional
                    .apply();
        }
        if (theme == 4) {
            Toasty.Config.getInstance()
                    .setInfoColor(getResources().getColor(R.color.colorPrimaryDarkTef))  // optional
                    .setErrorColor(getResources().getColor(R.color.colorPrimaryDarkTef))  // optional
                    .setWarningColor(getResources().getColor(R.color.colorPrimaryDarkTef))  // optional
                    .apply();
        }
        if (theme == 2) {
            Toasty.Config.getInstance()
                    .setInfoColor(Color.BLACK)  // optional
                    .setErrorColor(Color.BLACK)  // optional
                    .setWarningColor(Color.BLACK)  // optional
                    .apply();
        }
        if (theme == 1) {
            Toasty.Config.getInstance()
                    .setInfoColor(getResources().getColor(R.color.colorPrimaryDarkRed))  // optional
                    .setErrorColor(getResources().getColor(R.color.colorPrimaryDarkRed))  // optional
                    .setWarningColor(getResources().getColor(R.color.colorPrimaryDarkRed))  // optional
                    .apply();
        }
        if (theme == 0) {
            Toasty.Config.getInstance()
                    .setInfoColor(getResources().getColor(R.color.colorPrimaryDarkBlue))  // optional
                    .setErrorColor(getResources().getColor(R.color.colorPrimaryDarkBlue))  // optional
                    .setWarningColor(getResources().getColor(R.color.colorPrimaryDarkBlue))  // optional
                    .apply();
        }

        //get primary color
        TypedValue typedValue = new TypedValue();
        // With resolveRefs set to true, typedValue.data holds the resolved value. That value is
        // then passed as the style argument to look up the same attribute.
        getActivity().getTheme().resolveAttribute(android.R.attr.textColorPrimary, typedValue, true);
        TypedArray arr = getActivity().obtainStyledAttributes(typedValue.data, new int[] { android.R.attr.textColorPrimary });
        // If the attribute cannot be read, -1 is returned, which is opaque white as an ARGB int.
        primaryTextColor = arr.getColor(0, -1);

        //get progress bar
        progressBar = (ProgressBar) rootView.findViewById(R.id.progressBar);

        //bind service connection
        getActivity().bindService(new Intent(getActivity(), MainService.class), myConnection, Context.BIND_AUTO_CREATE);

        mMapView = (CustomMapView) rootView.findViewById(R.id.map);
        // MapView needs the fragment's lifecycle calls forwarded to it. onCreate must come before
        // onResume and getMapAsync.
        mMapView.onCreate(savedInstanceState);

        //hide progress bar at the start
        progressBar.setVisibility(View.GONE);

        // Calling onResume right after onCreate starts rendering at once instead of waiting for
        // the fragment's own onResume.
        mMapView.onResume(); // needed to get the map to display immediately

        // A failure here is only printed. Setup continues, and the map may still come up through
        // getMapAsync.
        try {
            MapsInitializer.initialize(getActivity().getApplicationContext());
        } catch (Exception e) {
            e.printStackTrace();
        }

        mMapView.setClickable(true);
        mMapView.setFocusable(true);
        mMapView.setDuplicateParentStateEnabled(false);

        //find text fields
        tv_field_net_des = (TextView) rootView.findViewById(R.id.field_net_des_tv);
        tv_field_net = (TextView) rootView.findViewById(R.id.field_net_tv);

        tv_field_cid_des = (TextView) rootView.findViewById(R.id.field_cid_des_tv);
        tv_field_cid = (TextView) rootView.findViewById(R.id.field_cid_tv);

        tv_field_arfcn_des = (TextView) rootView.findViewById(R.id.field_arfcn_des_tv);
        tv_field_arfcn = (TextView) rootView.findViewById(R.id.field_arfcn_tv);

        tv_clf_text = (TextView) rootView.findViewById(R.id.clf_text_tv);

        tv_meas_rsrp_des = (TextView) rootView.findViewById(R.id.meas_rsrp_des_tv);
        tv_meas_rsrp = (TextView) rootView.findViewById(R.id.meas_rsrp_tv);

        tv_meas_rsrq_des = (TextView) rootView.findViewById(R.id.meas_rsrq_des_tv);
        tv_meas_rsrq = (TextView) rootView.findViewById(R.id.meas_rsrq_tv);

        tv_meas_dist_des = (TextView) rootView.findViewById(R.id.meas_dist_des_tv);
        tv_meas_dist = (TextView) rootView.findViewById(R.id.meas_dist_tv);

        tv_meas_deltaazi_des = (TextView) rootView.findViewById(R.id.meas_deltaazi_des_tv);
        tv_meas_deltaazi = (TextView) rootView.findViewById(R.id.meas_deltaazi_tv);

        // All labels share one size: 16 dp scaled by dpfactor, so the text keeps the same share of
        // screen width across devices.
        tv_field_net_des.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 16*dpfactor);
        tv_field_net.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 16*dpfactor);

        tv_field_cid_des.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 16*dpfactor);
        tv_field_cid.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 16*dpfactor);

        tv_field_arfcn_des.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 16*dpfactor);
        tv_field_arfcn.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 16*dpfactor);

        tv_clf_text.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 16*dpfactor);

        tv_meas_rsrp_des.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 16*dpfactor);
        tv_meas_rsrp.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 16*dpfactor);

        tv_meas_rsrq_des.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 16*dpfactor);
        tv_meas_rsrq.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 16*dpfactor);

        tv_meas_dist_des.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 16*dpfactor);
        tv_meas_dist.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 16*dpfactor);

        tv_meas_deltaazi_des.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 16*dpfactor);
        tv_meas_deltaazi.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 16*dpfactor);

        //setup FABs..
        fab = (FloatingActionButton) rootView.findViewById(R.id.fab);   //Map Type Chase
        fab.setOnClickListener(new View.OnClickListener() {
            @Override   //maptype chase (using array of map type integers)
            public void onClick(View view) {
                // With one or no types enabled, the map type is left unchanged and only a warning
                // is shown.
                if (mapTypeList.size() > 1)  //as long as more than 1 maptype is enabled
                {
                    // The bounds check runs before each read, so maptoggle stays a valid index
                    // even if the field kept a larger value across a rebuilt list. With list [1,
                    // 2, 4], presses give 1, 2, 4, 1, ...
                    if (maptoggle > (mapTypeList.size() - 1)) maptoggle = 0; //reset if end of list is reached
                    setMapType(mapTypeList.get(maptoggle)); //per numerical maptype
                    mapType = mapTypeList.get(maptoggle);   //keep mem
                    maptoggle++;    //increment maptoggle var
                } else
                    Toasty.warning(getActivity(), getString(R.string.toast_map_no_typetoggle), Toast.LENGTH_LONG, true).show();
                //change pref entry immediately
                SharedPreferences sharedPrefs = PreferenceManager.getDefaultSharedPreferences(getActivity());
                SharedPreferences.Editor sE = sharedPrefs.edit();
                sE.putString("pref_map_type",String.valueOf(mapType));
                sE.apply();
            }
        });
        fab2 = (FloatingActionButton) rootView.findViewById(R.id.fab2);   //Follow Me
        fab2.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Three states: off → follow, follow → follow with bearing, bearing → follow
                // without bearing. This button never turns following off. Only a camera gesture
                // does.
                if (!followMe) {
                    followMe = true;    //toggle on
                    cycle = 5;
                    fab2.setImageResource(R.drawable.outline_gps_fixed_black_24);
                } else if (!isMapBearing) {
                    followMe = true;
                    isMapBearing = true;
                    cycle = 5;
                    fab2.setImageResource(R.drawable.outline_explore_black_24);
                } else {
                    isMapBearing = false;
                    followMe = true; //keep on
                    cycle = 5;
                    fab2.setImageResource(R.drawable.outline_gps_fixed_black_24);
                }
            }
        });
        fab3 = (FloatingActionButton) rootView.findViewById(R.id.fab3);   //Auto Zoom
        fab3.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // autoZoomFactor starts at 0, so the first press takes the else branch. The cycle
                // is then 0 → 1 → 1.25 → 1.5 → 2 → 4 → 1. Exact float comparison works because
                // every value is assigned from a literal that binary floating point holds exactly.
                if (autoZoomFactor == 1) {
                    autoZoomFactor = 1.25f;
                    cycle = 5;
                }
                else if (autoZoomFactor == 1.25f) {
                    autoZoomFactor = 1.5f;
                    cycle = 5;
                }
                else if (autoZoomFactor == 1.5f) {
                    autoZoomFactor = 2.0f;
                    cycle = 5;
                }
                else if (autoZoomFactor == 2) {
                    autoZoomFactor = 4f;
                    cycle = 5;
                }
                else {
                    autoZoomFactor = 1;     //reset
                    cycle = 5;
                }
            }
        });

        mMapView.getMapAsync(new OnMapReadyCallback() {
            @Override
            public void onMapReady(GoogleMap mMap) {
                googleMap = mMap;

                // setMyLocationEnabled throws SecurityException without location permission. Only
                // a toast is shown and the rest of the map setup still runs.
                try {
                    //show my location as Google Blue Circle
                    googleMap.setMyLocationEnabled(true);
                }
                catch (SecurityException except) { Toasty.error(getActivity(), getString(R.string.toast_sec_error), Toast.LENGTH_LONG, true).show(); }

                setMapType(mapType); // map type
                setTraffic(showTraffic); //traffic visibility
                // This hides the map's built-in location button. The fab2 button handles
                // recentering instead.
                googleMap.getUiSettings().setMyLocationButtonEnabled(false); //we use custom recenter/tracking button

                //move layer button and myLocationButton (Google default)
                View locationButton = ((View) mMapView.findViewById(Integer.parseInt("1")).getParent()).findViewById(Integer.parseInt("4"));
                RelativeLayout.LayoutParams rlp = (RelativeLayout.LayoutParams) locationButton.getLayoutParams();
                // position on top
                rlp.addRule(RelativeLayout.ALIGN_PARENT_TOP, RelativeLayout.TRUE);
                // 62 dp is converted to pixels, e.g. 62 × 2.625 = 162.75, rounded to 163 px. The
                // rule is added to the button's existing params object in place.
                rlp.setMargins(0, Math.round(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 62, getResources().getDisplayMetrics())), 0, 0);
                //move GPS button
                ImageView locButton = ((View) mMapView.findViewById(1).getParent()).findViewById(2);
                // The same icon fab2 uses while following, so both buttons look alike.
                locButton.setImageResource(R.drawable.outline_gps_fixed_black_24);
                rlp = (RelativeLayout.LayoutParams) locButton.getLayoutParams();
                rlp.addRule(RelativeLayout.ALIGN_PARENT_RIGHT, RelativeLayout.TRUE);
                rlp.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM, RelativeLayout.TRUE);
                // These margins are raw pixels, not dp, so the gap shrinks on denser screens.
                rlp.setMargins(0, 0, 30, 30);
                locButton.setLayoutParams(rlp);

                //keep the default behaviour on OnMyLocationButtonClick()
                googleMap.setOnMyLocationButtonClickListener(new GoogleMap.OnMyLocationButtonClickListener() {
                    @Override
                    public boolean onMyLocationButtonClick() {
                        // Returning false lets the map run its own default action for this button.
                        return false;
                    }
                });

                googleMap.setOnCameraIdleListener(new GoogleMap.OnCameraIdleListener() {
                    @Override
                    public void onCameraIdle() {    //no such actions
                    }
                });
                //disable followMe by move (gesture)
                googleMap.setOnCameraMoveStartedListener(new GoogleMap.OnCameraMoveStartedListener() {//cancel follow when map is moved manually
                    @Override
                    public void onCameraMoveStarted(int i) {
                        // Only user gestures cancel following. Camera moves the app makes itself
                        // report another reason, so they never switch follow-me off.
                        if (i == GoogleMap.OnCameraMoveStartedListener.REASON_GESTURE) {
                            followMe = false;
                            isMapBearing = false;
                            fab2.setImageResource(R.drawable.outline_location_searching_black_24);
                        }
                    }
                });

                googleMap.setOnCameraMoveListener(new GoogleMap.OnCameraMoveListener() {
                    @Override
                    public void onCameraMove() {
                    }
                });

                googleMap.setOnCameraMoveCanceledListener(new GoogleMap.OnCameraMoveCanceledListener() {
                    @Override
                    public void onCameraMoveCanceled() {
                    }
                });

                //Overriding MapInfoLayout to implement a rotatable custom info layout per Marker
                googleMap.setInfoWindowAdapter(new GoogleMap.InfoWindowAdapter() {
                    @Override
                    public View getInfoWindow(Marker marker) {
                        // Returning null keeps the map's default window frame, so only
                        // getInfoContents supplies the content.
                        return null;
                    }

                    @Override
                    public View getInfoContents(Marker marker) {
                        // The anchor follows a point on a circle of radius 0.5 centred in the
                        // icon, so the window stays at the icon's rotated top edge. Rotation 0
                        // gives (0.5, 0), the top centre; 90 gives (0, 0.5); 180 gives (0.5, 1),
                        // the bottom centre. The rotation is rounded to whole degrees and negated
                        // before conversion to radians.
                        double rad = (-Math.round(marker.getRotation())) * Math.PI / 180;

                        //rotate info
                        float yco = ((float) (0.5 * Math.sin(rad) + 0.5));    //note: factor 0.5 is to simulate circular rotation
                        float xco = ((float) (-(0.5 * Math.cos(rad) - 0.5)));
                        // The first argument is the horizontal anchor and the second the vertical
                        // one, which is why yco goes first here.
                        marker.setInfoWindowAnchor(yco, xco);

                        //graphise
                        LinearLayout info = new LinearLayout(getActivity().getApplicationContext());
                        info.setOrientation(LinearLayout.VERTICAL);

                        TextView title = new TextView(getActivity().getApplicationContext());   //Title
                        title.setTextColor(0xFF000000); //black
                        title.setGravity(Gravity.CENTER);
                        title.setTypeface(null, Typeface.BOLD);
                        title.setText(marker.getTitle());
                        // Widths are raw pixels. Colours are fixed black and grey regardless of
                        // the app theme.
                        title.setWidth(480);

                        TextView body = new TextView(getActivity().getApplicationContext());    //Body
                        body.setTextColor(0xFF888888); //grey
                        body.setText(marker.getSnippet());
                        body.setWidth(600);

                        //content
                        info.addView(title);
                        info.addView(body);

                        return info;
                    }
                });

                googleMap.setOnInfoWindowClickListener(new GoogleMap.OnInfoWindowClickListener() {
                    @Override
                    public void onInfoWindowClick(Marker marker) {
                    }
                });

                //start timer
                startTimer();
            }
        });
        return rootView;
    }
}
