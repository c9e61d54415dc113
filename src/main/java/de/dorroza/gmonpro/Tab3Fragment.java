package de.dorroza.gmonpro;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.Handler;
import android.os.IBinder;
import android.util.DisplayMetrics;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.model.Circle;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.Polygon;
import com.google.android.material.floatingactionbutton.FloatingActionButton;

import java.util.ArrayList;
import java.util.List;
import java.util.Set;
import java.util.Timer;
import java.util.TimerTask;

/**
 * Map tab state; MainService is reached only through the bound connection below, so every use of
 * myService depends on isBound.
 */
public class Tab3Fragment extends Fragment
{
    private static final String TAG = "G-MoN Fragment3";
    private GoogleMap googleMap;
    private boolean followMe = false;
    private boolean doFirstZoom = true;
    private boolean doUpdateSettings = false;
    private boolean showTraffic = true;
    private boolean addClfText=false;
    boolean isMapBearing = false;
    boolean isMeasuring = false;
    boolean hasMeasured = false;
    boolean isAutoZoom = true;
    boolean isShow=false, setShow=false, setHide=false, isFirstRun=false;
    boolean isShow2=false, setShow2=false, setHide2=false, isFirstRun2=false;
    boolean canWeAnimate = false;
    boolean isOnlyActiveSys = false;
    /**
     * A Handler built without a Looper uses the creating thread's Looper, and the constructor
     * throws if that thread has none.
     */
    final Handler handler = new Handler();
    boolean isDrawMarker=false;
    boolean isDrawMarkerRunning=false;

    Timer timer;
    TimerTask timerTask;

    TextView tv_clf_text;
    TextView tv_field_arfcn, tv_field_arfcn_des;
    TextView tv_field_cid, tv_field_cid_des;
    TextView tv_field_net, tv_field_net_des;
    TextView tv_meas_rsrp, tv_meas_rsrp_des;
    TextView tv_meas_rsrq, tv_meas_rsrq_des;
    TextView tv_meas_dist, tv_meas_dist_des;
    TextView tv_meas_deltaazi, tv_meas_deltaazi_des;

    String lastcid_raw1="n/a";
    String lastcid_raw2="n/a";
    String sim1_mnc_old="n/a";
    String sim1_mcc_old="n/a";
    String sim2_mnc_old="n/a";
    String sim2_mcc_old="n/a";

    CustomMapView mMapView;
    FloatingActionButton fab, fab2, fab3;

    private static final CharSequence[] MAP_TYPE_ITEMS =
            {"Road Map", "Hybrid", "Satellite", "Terrain"};
    Set<String> maptype_selections=null;

    List<Integer> mapTypeList = new ArrayList<>();
    int maptoggle = 0;
    private MainService myService;
    private boolean isBound;
    private ProgressBar progressBar;
    private int progressStatus = 0;
    int theme = 0;
    int primaryTextColor=0;
    int sim_overview_old = 0;
    int cycle = 0;
    int sim1_sys_old = 0;
    int sim2_sys_old = 0;
    int mapType=1;
    double dx=0;

    DisplayMetrics outMetrics;
    public static float dpfactor;

    int[][][][] antennenIcon = new int[3][6][6][3];
    int[] yellowBeamWidths = new int[7];

    int antSize = 1;
    int antSize_old = 1;
    int yellowFooprintChoice = 6;
    int mapBeamLength = 1500;
    int mapBeamLengthSet = 1500;
    int mapbear = 0;
    int freq1 = 0;
    int freq2 = 0;
    int red1=0;
    int green1=0;
    int blue1=0;
    int red2=0;
    int green2=0;
    int blue2=0;

    int rxllog_value1 = 0;
    int rxllog_value2 = 0;
    int rxllog_value3 = 0;
    int rxllog_value4 = 0;
    int rxllog_value5 = 0;

    int mapPointSize = 50;
    int mapMaxPoints = 6000;

    int nowSim = -1;
    int lastSim = -1;
    int oldCellDistance = -1;

    int l1Color=0;
    int l2Color=0;
    int l3Color=0;
    int l4Color=0;
    int l5Color=0;
    int l6Color=0;

    private static final int ZOOM_MAX = 21;
    /**
     * This is ln 2, so ln(x) / LN2 gives log base 2; for example, x = 1024 gives 10.
     */
    private static final double LN2 = 0.6931471805599453;
    final int minimumBeamLength = 200;
    final int beamChangeTrigger = 25;

    float autoZoomFactor = 1.f;

    Circle circ1;
    Polygon poly1;
    Polygon poly2;

    LatLng markerLocation = new LatLng(0,0);
    List<Marker> markers_clf = new ArrayList<Marker>();
    List<Marker> markers_measuring = new ArrayList<Marker>();
    List<Marker> markers_measuring2 = new ArrayList<Marker>();

    String[] nachbarn;

    /**
     * The Web Mercator world is 256 by 256 pixels at zoom 0 and doubles in size with each zoom
     * level.
     */
    int WORLD_PX_HEIGHT = 256;
    int WORLD_PX_WIDTH = 256;


    private ServiceConnection myConnection = new ServiceConnection() {
        // The cast works only for a binder from the same process; any other binder throws
        // ClassCastException.
        public void onServiceConnected(ComponentName className, IBinder service) {
            MainService.MyLocalBinder binder = (MainService.MyLocalBinder) service;
            myService = binder.getService();
            isBound = true;
            myService.updateSettings();
            // This value is copied once, when the service connects, and does not follow later
            // changes.
            isMeasuring = myService.isForeground;
        }
        // myService keeps its old reference here, so check isBound before using it.
        public void onServiceDisconnected(ComponentName arg0) {
            isBound = false;
        }
    };

    /**
     * The system recreates fragments through this no-argument constructor, so it must stay public
     * and empty.
     */
    public Tab3Fragment() {
        // Required empty public constructor
    }

}
