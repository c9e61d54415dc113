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
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.TypedArray;
import android.graphics.Color;
import android.graphics.Typeface;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.Toast;
import com.google.android.gms.maps.MapsInitializer;
import com.google.android.gms.maps.OnMapReadyCallback;
import es.dmoral.toasty.Toasty;
import java.util.LinkedHashSet;
import android.content.res.ColorStateList;
import android.os.AsyncTask;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.MapStyleOptions;
import com.google.maps.android.SphericalUtil;
import com.google.android.gms.maps.model.CircleOptions;
import com.google.android.gms.maps.model.LatLngBounds;
import com.google.android.gms.maps.model.PolygonOptions;
import android.util.Log;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.MarkerOptions;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.location.Location;




public class Tab3Fragment extends Fragment
{
    private static final String TAG = "G-MoN Fragment3";

    /**
     * Stays null until onMapReady stores it; setMapType and setTraffic catch the
     * NullPointerException that calls made before then raise.
     */
    private GoogleMap googleMap; // map = google maps
    /**
     * Turned on by fab2 and turned off only when a camera move starts from a user gesture;
     * together with canWeAnimate it lets the tick call followUserB.
     */
    private boolean followMe = false;
    /**
     * Cleared by the first DrawMarkersTask to finish, which then zooms once through
     * firstFollowUser; nothing sets it back to true, so later rebuilds leave the zoom alone.
     */
    private boolean doFirstZoom = true;
    /**
     * Set in onPause so the next onResume rereads the map preferences; onCreateView reads them
     * itself, so the onResume right after creation skips the reload.
     */
    private boolean doUpdateSettings = false;
    /**
     * Applied through setTraffic in onMapReady and again after a settings reload.
     */
    private boolean showTraffic = true;
    /**
     * When true the location text card shows label, loc and text of the clf cell joined by spaces;
     * otherwise it shows only the text.
     */
    private boolean addClfText=false;
    /**
     * Turned on by fab2's second press and off by its third press or by a gesture; when false the
     * follow camera uses bearing 0, north up.
     */
    boolean isMapBearing = false; // rotation of the map (based on bearing information or not)
    /**
     * Guards against starting the measuring tasks twice: the tick starts them only while this is
     * false, and each task's onPostExecute clears it once its loop has ended.
     */
    boolean isMeasuring = false;
    /**
     * Cleared when a measuring task starts and set when one ends; while true the tick keeps
     * running the SIM bookkeeping, so a finished track still switches visibility with the
     * displayed SIM.
     */
    boolean hasMeasured = false;
    /**
     * Only the reload block in onResume reads pref_map_autozoom, so until the first pause and
     * resume this keeps its initial true.
     */
    boolean isAutoZoom = true; // auto zoom feature for follow user on map
    /**
     * State of the SIM1 measuring layer: isShow is the visibility new dots get, while setShow and
     * setHide are one-shot requests written by checkSimForMeasure1 and consumed either by the tick
     * or by DrawMeasuringMarkersTask.onProgressUpdate.
     */
    boolean isShow=false, setShow=false, setHide=false, isFirstRun=false;
    /**
     * Same roles for the SIM2 layer, written by checkSimForMeasure2 and consumed by the tick or by
     * DrawMeasuringMarkersTask2.onProgressUpdate.
     */
    boolean isShow2=false, setShow2=false, setHide2=false, isFirstRun2=false;
    // indicate if Markers are changing
    boolean canWeAnimate = false;
    boolean isOnlyActiveSys = false;
    /**
     * Created together with the fragment, so it posts to the Looper of the thread that constructed
     * it; the timer hands each tick to it so that views and the map are touched there and not on
     * the Timer's own thread.
     */
    final Handler handler = new Handler();
    /**
     * Rebuild request for the nachbarn markers, raised by the tick on changes of SIM, system,
     * network code, position or refreshMap and by onResume when antSize changed; consumed when the
     * tick starts a DrawMarkersTask.
     */
    boolean isDrawMarker=false;
    /**
     * True from the start of a DrawMarkersTask until its onPostExecute; while true the tick leaves
     * isDrawMarker set instead of starting a second build.
     */
    boolean isDrawMarkerRunning=false;

    /**
     * Non-null only while ticking: startTimer creates it once, and onPause and onDestroy cancel it
     * and reset it to null, because a cancelled Timer accepts no new tasks.
     */
    Timer timer;
    /**
     * Recreated by initializeTimerTask for each new Timer, as a TimerTask can be scheduled only
     * once.
     */
    TimerTask timerTask;
    //cardview fields
    TextView tv_clf_text;
    /**
     * Caption and value views of the info card; the captions change with the system type, see
     * updateCardViews.
     */
    TextView tv_field_arfcn, tv_field_arfcn_des;
    TextView tv_field_cid, tv_field_cid_des;
    TextView tv_field_net, tv_field_net_des;
    TextView tv_meas_rsrp, tv_meas_rsrp_des;
    TextView tv_meas_rsrq, tv_meas_rsrq_des;
    TextView tv_meas_dist, tv_meas_dist_des;
    TextView tv_meas_deltaazi, tv_meas_deltaazi_des;

    /**
     * Cell id last drawn by drawBeam1; assigning "--" or "n/a" makes the next drawBeam1 call
     * redraw, unless clfcell1.cidraw holds that same text.
     */
    String lastcid_raw1="n/a";
    /**
     * Same role for drawBeam2 and clfcell2.cidraw.
     */
    String lastcid_raw2="n/a";
    /**
     * Network codes last seen per SIM; when the displayed SIM's pair changes the tick requests a
     * marker rebuild and a beam redraw.
     */
    String sim1_mnc_old="n/a";
    String sim1_mcc_old="n/a";
    String sim2_mnc_old="n/a";
    String sim2_mcc_old="n/a";

    //GUI elements
    CustomMapView mMapView;
    /**
     * fab cycles map types, fab2 cycles the follow modes and fab3 cycles autoZoomFactor; fab3 is
     * visible only while following with auto zoom on.
     */
    FloatingActionButton fab, fab2, fab3;

    private static final CharSequence[] MAP_TYPE_ITEMS =
            {"Road Map", "Hybrid", "Satellite", "Terrain"};
    /**
     * Names of the map types fab cycles through, as stored under pref_map_typetoggle; when nothing
     * is stored all eleven names are used.
     */
    Set<String> maptype_selections=null;

    /**
     * setMapType codes in the order fab applies them.
     */
    List<Integer> mapTypeList = new ArrayList<>();
    /**
     * Index of the entry fab applies next; it wraps to 0 once it passes the end of mapTypeList.
     */
    int maptoggle = 0;
    /**
     * Set in onServiceConnected; the tick and all drawing code read cell data, position and flags
     * from it.
     */
    private MainService myService;
    /**
     * Set by onServiceConnected and onResume, cleared by onServiceDisconnected and onPause; every
     * tick checks it together with myService.
     */
    private boolean isBound;
    /**
     * Shown while DrawMarkersTask builds markers and hidden when it ends.
     */
    private ProgressBar progressBar;

    /**
     * Grows by 14 per drawn nachbarn item, matching the 14 array entries each item takes, so it
     * runs up toward nachbarn.length, the bar's maximum.
     */
    private int progressStatus = 0;   // progress bar status
    /**
     * Theme code parsed from pref_gen_theme; codes 0 to 5 pick the toast colours in onCreateView.
     */
    int theme = 0;
    int primaryTextColor=0;
    /**
     * Last myService.sim_overview seen by the tick; a difference re-baselines the network codes
     * and requests a rebuild and a beam redraw.
     */
    int sim_overview_old = 0;
    /**
     * Ticks since the last follow move: followUserB runs once this exceeds 4 and resets it to 0,
     * so the camera moves about every five seconds; the FAB handlers set it to 5 to move on the
     * next tick.
     */
    int cycle = 0;
    /**
     * System codes last seen per SIM; a change has the same effect as a network code change.
     */
    int sim1_sys_old = 0;
    int sim2_sys_old = 0;
    /**
     * Current setMapType code, written back to pref_map_type each time fab is pressed.
     */
    int mapType=1;
    /**
     * Metres between the fused position and markerLocation, recomputed on each tick while
     * activeTab is 1.
     */
    double dx=0;

    //defines
    DisplayMetrics outMetrics;
    /**
     * Static, so every instance shares the value computed by the latest onCreateView.
     */
    public static float dpfactor;

    // icon resource ids, indexed by the neighbour's fields at offsets 13 and 12, the converted system type and antSize
    int[][][][] antennenIcon = new int[3][6][6][3];
    /**
     * Outer footprint widths in degrees, indexed by yellowFooprintChoice; entry 6 is overwritten
     * on each tick from the cell's hbw while that choice is 6.
     */
    int[] yellowBeamWidths = new int[7];
    /**
     * Last index of antennenIcon, 0 to 2, picking one of three icon sizes.
     */
    int antSize = 1;
    /**
     * Size in use when the markers were built; onResume compares it with the reloaded antSize.
     */
    int antSize_old = 1;
    int yellowFooprintChoice = 6; // index into yellowBeamWidths
    /**
     * Beam length in metres that is drawn; with mapBeamLengthSet 0 the drawBeam methods recompute
     * it from the cell distance, otherwise it keeps the preference value.
     */
    int mapBeamLength = 1500;
    /**
     * pref_map_beamlength as set by the user; 0 selects the automatic length.
     */
    int mapBeamLengthSet = 1500;
    /**
     * Bearing given to every camera update; followUser and followUserB refresh it, while
     * firstFollowUser and getZoomForMetersWide use whatever value it holds.
     */
    int mapbear = 0;
    /**
     * Frequencies of the two SIMs' cells, each choosing the beam colour stored in the matching
     * red, green and blue fields below.
     */
    int freq1 = 0;
    int freq2 = 0;
    int red1=0;
    int green1=0;
    int blue1=0;
    int red2=0;
    int green2=0;
    int blue2=0;

    /**
     * Signal thresholds, each a preference minus 140: defaults 60, 50, 40, 30 and 20 give -80,
     * -90, -100, -110 and -120; the measuring tasks test them from value1 downward.
     */
    int rxllog_value1 = 0;
    int rxllog_value2 = 0;
    int rxllog_value3 = 0;
    int rxllog_value4 = 0;
    int rxllog_value5 = 0;
	/**
	 * Diameter in pixels of a measuring dot, doubled for the first dot after a cell change;
	 * onCreateView replaces this initial 50 with the preference, default 40.
	 */
	int mapPointSize = 50;
	/**
	 * Most measuring dots kept per SIM; beyond it the oldest dot is removed. onCreateView replaces
	 * this initial 6000 with the preference, default 600.
	 */
	int mapMaxPoints = 6000;

    /**
     * -1 until the first tick that sees the service; each such tick moves nowSim into lastSim and
     * reads sim_overview, so checkSimForMeasure1 and 2 see this tick's transition.
     */
    int nowSim = -1;
    int lastSim = -1;
    /**
     * Cell distance at the last beam redraw; both drawBeam methods read and write it.
     */
    int oldCellDistance = -1;

    /**
     * Colours for the six signal levels, from l1 at or above rxllog_value1 down to l6 below
     * rxllog_value5 or for readings of 200 and above.
     */
    int l1Color=0;
    int l2Color=0;
    int l3Color=0;
    int l4Color=0;
    int l5Color=0;
    int l6Color=0;

    /**
     * Upper limit applied by getBoundsZoomLevel.
     */
    private static final int ZOOM_MAX = 21;
    private static final double LN2 = 0.6931471805599453;
    final int minimumBeamLength = 200;
    final int beamChangeTrigger = 25;

    /**
     * Multiplies the follow radius in followUserB, so larger values show more map around the user.
     */
    float autoZoomFactor = 1.f;
    /**
     * The three shapes are shared by drawBeam1 and drawBeam2, so either method removes the shapes
     * last drawn by the other.
     */
    Circle circ1; // only used when beam/cellsector is drawn as a circle (azimuth 360 or 720)
    Polygon poly1; // inner coloured area
    Polygon poly2; // accuracy/transparency area

    /**
     * Position at which the current nachbarn markers were built; it starts at 0,0, so unless the
     * user is near that point the first tick finds it far away and requests neighbours and a
     * rebuild.
     */
    LatLng markerLocation = new LatLng(0,0);
    /**
     * Markers added by DrawMarkersTask; all are removed before the next build.
     */
    List<Marker> markers_clf = new ArrayList<Marker>();
    /**
     * SIM1 measuring dots in creation order; index 0 is the oldest and goes first once
     * mapMaxPoints is exceeded.
     */
    List<Marker> markers_measuring = new ArrayList<Marker>();
    /**
     * Same for the SIM2 dots.
     */
    List<Marker> markers_measuring2 = new ArrayList<Marker>();

    /**
     * Flat String array taken from the service, 14 entries per item; set in
     * DrawMarkersTask.onPreExecute and read by its doInBackground.
     */
    String[] nachbarn;

    /**
     * World size in pixels at zoom 0 used by getBoundsZoomLevel; onCreateView sets both to 256
     * times the density, e.g. 672 at density 2.625.
     */
    int WORLD_PX_HEIGHT = 256;
    int WORLD_PX_WIDTH = 256;


    /**
     * Receives MainService's binder; the same object goes to bindService in onCreateView and
     * onResume and to unbindService in onPause.
     */
    private ServiceConnection myConnection = new ServiceConnection() {
        public void onServiceConnected(ComponentName className, IBinder service) {
            // A binder of any type other than MyLocalBinder would throw ClassCastException here.
            MainService.MyLocalBinder binder = (MainService.MyLocalBinder) service;
            myService = binder.getService();
            isBound = true;
            // Lets the service reload its settings on every connection.
            myService.updateSettings();
            // Copies the foreground state into isMeasuring, which the tick checks before starting
            // measuring tasks.
            isMeasuring = myService.isForeground;
        }
        // Clears only isBound; myService still refers to the old service object.
        public void onServiceDisconnected(ComponentName className) {
            isBound = false;
        }
    };

    /**
     * The framework recreates fragments through a public no-argument constructor, so no arguments
     * can be passed here.
     */
    public Tab3Fragment() {
        // Required empty public constructor
    }

    // Class Methods
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        // Builds the tab: fills the icon and width tables, reads preferences, scales text to the
        // screen, binds MainService, creates the MapView and wires the FABs; camera listeners,
        // info windows and the timer follow once the map arrives in onMapReady. attachToRoot is
        // false because the fragment manager attaches the returned view.
        View rootView = inflater.inflate(R.layout.fragment_tab3, container, false);

        // Stores the display metrics in outMetrics for dpfactor and the zoom maths.
        getActivity().getWindowManager().getDefaultDisplay().getMetrics(outMetrics = new DisplayMetrics()); //get screen size

        // First index 0 takes the _o_ drawables; the blocks further down fill the _s_ and _i_ sets
        // the same way. Within a set the second index runs s33, s45, s65, s90, s110, o360, the
        // third 0g, 2g, 3g, 4g, 5g, 6g, and the fourth three sizes.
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
        // The middle size of each s65 set uses the drawable without a size suffix.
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

        // Second index 5 holds the o360 drawables in sizes 54, 72 and 90; DrawMarkersTask draws
        // items whose field 12 is 5 unrotated and centred.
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

        // First index 1: the same grid with the _s_ drawables.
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

        // First index 2: the same grid with the _i_ drawables.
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
        // Entry 0 gives the outer area zero width, so both its edge points coincide; entry 6 is a
        // starting value that the tick replaces from hbw.
        yellowBeamWidths[1] = 33;
        yellowBeamWidths[2] = 45;
        yellowBeamWidths[3] = 65;
        yellowBeamWidths[4] = 90;
        yellowBeamWidths[5] = 120;
        yellowBeamWidths[6] = 170;

        //get settings from xml
        SharedPreferences sharedPrefs = PreferenceManager.getDefaultSharedPreferences(getActivity());
        // String preferences are parsed with Integer.parseInt, so a stored value that is not a
        // number throws NumberFormatException here.
        theme = Integer.parseInt(sharedPrefs.getString("pref_gen_theme", "0"));
        mapType = Integer.parseInt(sharedPrefs.getString("pref_map_type", "1"));
        showTraffic = sharedPrefs.getBoolean("pref_map_traffic",true);
        addClfText = sharedPrefs.getBoolean("pref_map_addclf",false);
        isOnlyActiveSys = sharedPrefs.getBoolean("pref_map_isonlyactivesys",false);
        // antSize has to stay within 0 to 2 and yellowFooprintChoice within 0 to 6, the bounds of
        // antennenIcon's last dimension and of yellowBeamWidths.
        antSize = Integer.parseInt(sharedPrefs.getString("pref_map_antsize", "1"));
        yellowFooprintChoice = Integer.parseInt(sharedPrefs.getString("pref_map_yellowfootprint", "6"));
        // Both start from pref_map_beamlength; its default 0 selects the automatic length in
        // drawBeam1 and drawBeam2.
        mapBeamLength = mapBeamLengthSet = (sharedPrefs.getInt("pref_map_beamlength",0));
        // These defaults, 40 pixels and 600 points, replace the field initialisers as soon as this
        // runs.
        mapPointSize = (sharedPrefs.getInt("pref_map_pointsize",40));   //get point size
        mapMaxPoints = (sharedPrefs.getInt("pref_map_maxpoints",600));   //get max points
        // Baseline for onResume, which requests a marker rebuild when the icon size changed.
        antSize_old = antSize;  //store old antsize

        rxllog_value1 = sharedPrefs.getInt("pref_log_l1", 60) - 140;    // default is 60 and -140 offset
        rxllog_value2 = sharedPrefs.getInt("pref_log_l2", 50) - 140;
        rxllog_value3 = sharedPrefs.getInt("pref_log_l3", 40) - 140;
        rxllog_value4 = sharedPrefs.getInt("pref_log_l4", 30) - 140;
        rxllog_value5 = sharedPrefs.getInt("pref_log_l5", 20) - 140;

        // logcolors
        l1Color = sharedPrefs.getInt("l1color", Color.RED);
        // Default colours from the best to the worst level: red, orange (0xFFFFA500), yellow,
        // green, blue and black.
        l2Color = sharedPrefs.getInt("l2color", 0xFFFFA500);
        l3Color = sharedPrefs.getInt("l3color", Color.YELLOW);
        l4Color = sharedPrefs.getInt("l4color", Color.GREEN);
        l5Color = sharedPrefs.getInt("l5color", Color.BLUE);
        l6Color = sharedPrefs.getInt("l6color", Color.BLACK);

        //get selections:
        maptype_selections = new LinkedHashSet<String>();
        //Simple for loop-Adding
        String[] prefseparators = {"none","normal","satellite","hybrid","terrain","night","silver","dark","aubergine","retro","light"};
        // Default selection with every map type name, used only when pref_map_typetoggle is not
        // stored.
        for (String separator : prefseparators) maptype_selections.add(separator);
        //getting selections:
        maptype_selections = sharedPrefs.getStringSet("pref_map_typetoggle", maptype_selections);
        // Emptied first so that a repeated onCreateView does not append to the list again.
        mapTypeList.clear();
        // Turns each stored name into a setMapType code in the set's iteration order, skipping
        // unknown names; GoogleMap's constants for none, normal and satellite equal 0, 1 and 2,
        // the codes onResume adds as literals, while hybrid and terrain use setMapType's own codes
        // 3 and 4.
        for (String thisMapType : maptype_selections) {
            if ("none".equals(thisMapType)) {mapTypeList.add(GoogleMap.MAP_TYPE_NONE);}
            if ("normal".equals(thisMapType)) {mapTypeList.add(GoogleMap.MAP_TYPE_NORMAL);}
            if ("satellite".equals(thisMapType)) {mapTypeList.add(GoogleMap.MAP_TYPE_SATELLITE);}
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
        float myDensity = getResources().getDisplayMetrics().density;
        int myHeight    = outMetrics .heightPixels;
        // E.g. 1080 px at density 2.625 is about 411.4 dp and gives 1.0; 720 px at density 2.0 is
        // 360 dp and gives 0.875.
        dpfactor = outMetrics.widthPixels / myDensity / 411.42856F;         //screen width in dp relative to a 411.42856dp wide reference screen

        //set resolution
        WORLD_PX_HEIGHT = (int) (256 * getResources().getDisplayMetrics().density);
        WORLD_PX_WIDTH = (int) (256 * getResources().getDisplayMetrics().density);

        //change toast colors according theme
        if (theme == 5) {
            // Toasty's configuration is global, so these colours also apply to toasts shown
            // elsewhere; theme codes outside 0 to 5 leave it unchanged.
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
        // Resolves textColorPrimary, then reads the colour from the resolved style; -1 is the
        // fallback when no colour is found.
        getActivity().getTheme().resolveAttribute(android.R.attr.textColorPrimary, typedValue, true);
        TypedArray arr = getActivity().obtainStyledAttributes(typedValue.data, new int[] { android.R.attr.textColorPrimary });
        primaryTextColor = arr.getColor(0, -1);

        //get progress bar
        progressBar = (ProgressBar) rootView.findViewById(R.id.progressBar);

        //bind service connection
        getActivity().bindService(new Intent(getActivity(), MainService.class), myConnection, Context.BIND_AUTO_CREATE);

        mMapView = (CustomMapView) rootView.findViewById(R.id.map);
        // MapView needs the host's lifecycle calls forwarded: onCreate goes here with the saved
        // state, and onResume, onPause, onDestroy and onLowMemory follow in the matching
        // callbacks.
        mMapView.onCreate(savedInstanceState);

        //hide progress bar at the start
        progressBar.setVisibility(View.GONE);

        mMapView.onResume(); // needed to get the map to display immediately

        // Initialises the Maps SDK before the map is used; a failure is only printed, so the view
        // is still returned.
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

        // Each card text is 16 dp times dpfactor, e.g. 14 dp on a 360 dp wide screen.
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
        // Steps through mapTypeList: with [1, 2, 5] and maptoggle 0, clicks apply 1, 2, 5, 1 and
        // so on, and the first click applies the first entry even if it is already showing. With
        // one entry or none only a warning appears, but mapType is still written to the
        // preference.
        fab.setOnClickListener(new View.OnClickListener() {
            @Override   //maptype chase (using array of map type integers)
            public void onClick(View view) {
                if (mapTypeList.size() > 1)  //as long as more than 1 maptype is enabled
                {
                    if (maptoggle > (mapTypeList.size() - 1)) maptoggle = 0; //reset if end of list is reached
                    setMapType(mapTypeList.get(maptoggle)); //per numerical maptype
                    mapType = mapTypeList.get(maptoggle);   //keep mem
                    maptoggle++;    //increment maptoggle var
                } else
                    Toasty.warning(getActivity(), getString(R.string.toast_map_no_typetoggle), Toast.LENGTH_LONG, true).show();
                //change pref entry immediately
                SharedPreferences sharedPrefs = PreferenceManager.getDefaultSharedPreferences(getActivity());
                // apply() stores asynchronously; the saved code is what onCreateView and the
                // onResume reload start from.
                SharedPreferences.Editor sE = sharedPrefs.edit();
                sE.putString("pref_map_type",String.valueOf(mapType));
                sE.apply();
            }
        });
        fab2 = (FloatingActionButton) rootView.findViewById(R.id.fab2);   //Follow Me
        // Cycles off, follow north-up, follow with bearing, follow north-up: once on, presses only
        // toggle the bearing, and only a gesture turns following off. cycle = 5 recentres on the
        // next tick.
        fab2.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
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
        // Setting cycle to 5 in each branch applies the new factor on the next tick instead of
        // after up to five seconds.
        fab3.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // autoZoomFactor starts at 1, so the cycle is 1 → 1.25 → 1.5 → 2 → 4 → 1. Exact
                // float comparison works because every value is assigned from a literal that
                // binary floating point holds exactly.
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

        // The map arrives asynchronously, so everything needing googleMap is attached here;
        // startTimer is called both here and in onResume, and its null check keeps that to one
        // Timer, ticking from whichever call comes first.
        mMapView.getMapAsync(new OnMapReadyCallback() {
            @Override
            public void onMapReady(GoogleMap mMap) {
                googleMap = mMap;

                // setMyLocationEnabled throws SecurityException without location permission; the
                // error toast is shown and the remaining setup still runs.
                try {
                    //show my location as Google Blue Circle
                    googleMap.setMyLocationEnabled(true);
                }
                catch (SecurityException except) { Toasty.error(getActivity(), getString(R.string.toast_sec_error), Toast.LENGTH_LONG, true).show(); }

                // Applies the type and traffic setting read in onCreateView now that googleMap
                // exists.
                setMapType(mapType); // map type
                setTraffic(showTraffic); //traffic visibility
                googleMap.getUiSettings().setMyLocationButtonEnabled(false); //we use custom recenter/tracking button

                //move layer button and myLocationButton (Google default)
                View locationButton = ((View) mMapView.findViewById(Integer.parseInt("1")).getParent()).findViewById(Integer.parseInt("4"));
                // The located view's existing layout params are edited in place: pinned to the top
                // with a 62 dp top margin, e.g. 163 px at density 2.625.
                RelativeLayout.LayoutParams rlp = (RelativeLayout.LayoutParams) locationButton.getLayoutParams();
                // position on top
                rlp.addRule(RelativeLayout.ALIGN_PARENT_TOP, RelativeLayout.TRUE);
                rlp.setMargins(0, Math.round(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 62, getResources().getDisplayMetrics())), 0, 0);
                //move GPS button
                ImageView locButton = ((View) mMapView.findViewById(1).getParent()).findViewById(2);
                // The map's own button gets the app icon and is pinned bottom right; setMargins
                // takes pixels, so the 30 is not scaled by density.
                locButton.setImageResource(R.drawable.outline_gps_fixed_black_24);
                rlp = (RelativeLayout.LayoutParams) locButton.getLayoutParams();
                rlp.addRule(RelativeLayout.ALIGN_PARENT_RIGHT, RelativeLayout.TRUE);
                rlp.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM, RelativeLayout.TRUE);
                rlp.setMargins(0, 0, 30, 30);
                locButton.setLayoutParams(rlp);

                //keep the default behaviour on OnMyLocationButtonClick()
                googleMap.setOnMyLocationButtonClickListener(new GoogleMap.OnMyLocationButtonClickListener() {
                    @Override
                    public boolean onMyLocationButtonClick() {
                        // Returning false keeps the library's default action of moving the camera
                        // to the user's location.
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
                        // Only gestures stop following; moves started by animateCamera in the
                        // follow methods report another reason and leave followMe on.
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

                //Overriding the InfoWindowAdapter to implement a rotatable custom info layout per Marker
                googleMap.setInfoWindowAdapter(new GoogleMap.InfoWindowAdapter() {
                    @Override
                    public View getInfoWindow(Marker marker) {
                        // Returning null here makes the library draw its default window frame
                        // around the view from getInfoContents.
                        return null;
                    }

                    @Override
                    public View getInfoContents(Marker marker) {
                        // The anchor moves on a circle of radius 0.5 around the icon centre,
                        // against the rounded marker rotation: rotation 0 gives (0.5, 0), the top
                        // centre; 90 gives (0, 0.5); 180 gives (0.5, 1).
                        double rad = (-Math.round(marker.getRotation())) * Math.PI / 180;

                        //rotate info
                        float anchorU = ((float) (0.5 * Math.sin(rad) + 0.5));    //note: factor 0.5 is to simulate circular rotation
                        float anchorV = ((float) (-(0.5 * Math.cos(rad) - 0.5)));
                        marker.setInfoWindowAnchor(anchorU, anchorV);

                        //graphise
                        LinearLayout info = new LinearLayout(getActivity().getApplicationContext());
                        info.setOrientation(LinearLayout.VERTICAL);

                        // Titles built in this class may hold two lines joined by a line break;
                        // the widths are fixed pixels, 480 for the title and 600 for the body.
                        TextView title = new TextView(getActivity().getApplicationContext());   //Title
                        title.setTextColor(Color.BLACK);
                        title.setGravity(Gravity.CENTER);
                        title.setTypeface(null, Typeface.BOLD);
                        title.setText(marker.getTitle());
                        title.setWidth(480);

                        TextView body = new TextView(getActivity().getApplicationContext());    //Body
                        body.setTextColor(Color.GRAY);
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

    /**
     * Applies a map type code: 1 normal, 2 satellite, 3 hybrid, 4 terrain, 5 to 10 normal tiles
     * with a raw style resource (night, silver, dark, aubergine, retro, light), any other code
     * including 0 no base map. Each branch tints all three FABs, grey for 5, 7 and 8 and white
     * otherwise, and toasts the type. Before onMapReady the first call throws on the null
     * googleMap and the catch skips the whole update, toast included.
     */
    private void setMapType(int mapType) {
        try {
            // Clears any style first so a style set for codes 5 to 10 does not remain on a plain
            // type.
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
     * Same null guard as setMapType, for calls made before the map is ready.
     */
    private void setTraffic(boolean Traffic) {

        try {
            googleMap.setTrafficEnabled(Traffic);
        } catch (NullPointerException ignore) {
        }
    }

    /**
     * Schedules the task from initializeTimerTask after 1000 ms and then every 1000 ms; while a
     * Timer exists, further calls do nothing.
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
     * Each run hands over to handler so the work happens on the handler's thread. Order within a
     * tick: fab3 visibility, SIM bookkeeping for the measuring layers, starting the measuring
     * tasks, then, only with the service present and activeTab 1, cards, a pending marker build,
     * beam colour and drawing, new rebuild requests and the follow camera.
     */
    public void initializeTimerTask() {

        timerTask = new TimerTask() {
            public void run() {
                handler.post(new Runnable() {
                    public void run() {

                        // Runs every tick, so it overrides the fab3 state set in onResume: fab3 is
                        // visible only while following with auto zoom.
                        if (followMe && isAutoZoom) {
                            fab3.show();
                        } else {
                            fab3.hide();
                        }
                        // Runs while the service is in the foreground and also after measuring
                        // ended, through hasMeasured, so SIM switches keep flipping the layers'
                        // visibility.
                        if (isBound && myService != null && (myService.isForeground || hasMeasured)) {
                            // The previous nowSim has to move to lastSim before nowSim is
                            // refreshed, so the pair describes this tick's change.
                            lastSim = nowSim;
                            nowSim = myService.sim_overview;
                            checkSimForMeasure1();
                            // Pending requests are applied here unless a running task's
                            // onProgressUpdate has already consumed them.
                            if (hasMeasured && setShow) {
                                setShow = false;
                                showMeasuringMarkers();
                            }
                            if (hasMeasured && setHide) {
                                setHide = false;
                                hideMeasuringMarkers();
                            }
                            // The second layer is handled only when the service reports more than
                            // one SIM.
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
                            // isMeasuring keeps the tasks from being started again until a task's
                            // onPostExecute, which follows the end of its isForeground loop.
                            // THREAD_POOL_EXECUTOR lets the long loops run side by side instead of
                            // waiting on AsyncTask's default serial executor.
                            if (myService.isForeground && !isMeasuring) {
                                isMeasuring = true;
                                (new DrawMeasuringMarkersTask()).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
                                if (myService.simcards > 1)
                                    (new DrawMeasuringMarkersTask2()).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
                            }
                        }
                        // The rest needs the service; without it the tick ends here.
                        if (!isBound || myService == null)
                            return;

                        // Cards, beam, rebuild requests and camera change only while the service
                        // reports activeTab 1.
                        if (myService.activeTab == 1) {
                            updateCardViews();
                            // This check runs before the code below raises new requests, so a
                            // request is picked up on a later tick; during a running build
                            // isDrawMarker stays set and is picked up after that build ends.
                            if (isDrawMarker && !isDrawMarkerRunning) {
                                isDrawMarker = false;
                                isDrawMarkerRunning = true;
                                (new DrawMarkersTask()).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
                            }

                            // Only the SIM chosen by sim_overview gets its beam drawn, in a colour
                            // chosen by its frequency.
                            if (myService.sim_overview == 0) {
                                // Colour bands: up to 1000 red, up to 1700 green, up to 2300 blue
                                // (30, 144, 255), up to 3000 yellow, up to 5000 purple (128, 0,
                                // 128), above that orange (255, 165, 0); e.g. 1800 falls in the
                                // blue band.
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
                                // Choice 6 follows the cell: width = 2 × hbw − 10 degrees, e.g.
                                // hbw 65 gives 120; results below 0 or above 170, e.g. hbw 100
                                // giving 190, become 0.
                                if (yellowFooprintChoice == 6) {
                                    yellowBeamWidths[6] = 2 * myService.clfcell1.hbw - 10;
                                    if ((yellowBeamWidths[6] < 0) || (yellowBeamWidths[6] > 170))
                                        yellowBeamWidths[6] = 0;
                                }
                                // Called every tick; drawBeam1 itself returns without drawing
                                // unless the cell or its distance changed enough.
                                drawBeam1();
                            } else {
                                // Same colour bands for the second SIM, stored in red2, green2 and
                                // blue2.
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
                                // Same rule for clfcell2: hbw 45 gives 80, and anything outside 0
                                // to 170 becomes 0.
                                if (yellowFooprintChoice == 6) {
                                    yellowBeamWidths[6] = 2 * myService.clfcell2.hbw - 10;
                                    if ((yellowBeamWidths[6] < 0) || (yellowBeamWidths[6] > 170))
                                        yellowBeamWidths[6] = 0;
                                }
                                drawBeam2();
                            }
                            // A change of displayed SIM re-baselines all four network codes,
                            // requests a rebuild and sets both lastcid values to "--" so the next
                            // drawBeam call redraws for that SIM.
                            if (myService.sim_overview != sim_overview_old) {
                                sim_overview_old = myService.sim_overview;
                                sim1_mnc_old = myService.CellDataS1BS.mnc;
                                sim1_mcc_old = myService.CellDataS1BS.mcc;
                                sim2_mnc_old = myService.CellDataS2BS.mnc;
                                sim2_mcc_old = myService.CellDataS2BS.mcc;
                                isDrawMarker = true;
                                lastcid_raw2 = lastcid_raw1 = "--";
                            }
                            // For the displayed SIM, a system change or a changed mcc/mnc pair
                            // also requests a rebuild and a beam redraw; the system branch stores
                            // mcc and mnc as well, so one change is not reported twice.
                            if (myService.sim_overview == 0) {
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

                            // Moving more than half of mapNeighbourRadius from markerLocation,
                            // e.g. 5000 m for a radius of 10000, calls the service's neighbour
                            // methods and requests a rebuild; markerLocation moves only when a
                            // build starts, so this repeats every tick until then.
                            dx = SphericalUtil.computeDistanceBetween(new LatLng(myService.getFusedLatitude(), myService.getFusedLongitude()), markerLocation);
                            if (dx > myService.mapNeighbourRadius / 2.0) {
                                isDrawMarker = true;
                                myService.getMapCLFNeighbours1();
                                if (myService.simcards > 1) {
                                    myService.getMapCLFNeighbours2();
                                }
                            }

                            // refreshMap is a one-shot flag in the service; clearing it here turns
                            // it into a single rebuild request.
                            if (myService.refreshMap) {
                                isDrawMarker = true;
                                myService.refreshMap = false;
                            }

                            // canWeAnimate is false while DrawMarkersTask runs, so the camera
                            // stays put during a build.
                            if (canWeAnimate && followMe) {
                                if (cycle > 4) {
                                    cycle = 0;
                                    followUserB();
                                }
                            }
                            // Incremented even while not following, so once following is back on
                            // and more than four ticks have passed, the next eligible tick moves
                            // the camera at once.
                            cycle++;
                        }
                    }
                });
            }
        };
    }

    /**
     * Recentres on the fused position at getAutoZoomLevel's zoom or at the current zoom, with the
     * service's bearing or 0.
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


    // Auto Zooming...
    private void followUserB() {

        // Follow move used by the tick: the displayed SIM's cell distance is clamped, scaled by
        // autoZoomFactor and doubled as the visible width; without auto zoom only position and
        // bearing change.
        LatLng mLocationB = new LatLng(myService.getFusedLatitude(), myService.getFusedLongitude()); // save current position (to be used with GoogleMap)
        int mRadiusB;
        int mRadiusRaw;

        if (myService.sim_overview == 0) {
            mRadiusRaw = myService.getCellDistance();
        } else {
            mRadiusRaw = myService.getCell2Distance();
        }

        if (mRadiusRaw > 75000) { // filter strange outliers/too big distances

            mRadiusRaw = 1000;

        }

        // The floors keep the view from zooming in too far: 200 m below a speed of 60 and 500 m
        // from 60 upward, in whatever unit getFusedSpeed returns.
        if (myService.getFusedSpeed() < 60) { // if below 60...
            if (mRadiusRaw < 200) {
                mRadiusRaw = 200;
            }
        } else { // if 60 or above
            if (mRadiusRaw < 500) {
                mRadiusRaw = 500;
            }
        }

        // E.g. 800 m at speed 10 with factor 1.5 gives 1200 m, and getZoomForMetersWide fits 2400
        // m across the map; at speed 70 a 300 m distance is first raised to 500.
        mRadiusB = Math.round(mRadiusRaw * autoZoomFactor); // scale radius by the auto zoom factor

        if (isMapBearing) {
            mapbear = myService.getMapBearing(); // current direction for use with the bearing feature of Google maps
        } else {
            mapbear = 0; // north up
        }

        if (isAutoZoom) {
            // Taking the smaller of height and width makes the doubled radius fit the shorter side
            // in either orientation.
            getZoomForMetersWide(googleMap, Math.min(mMapView.getMeasuredHeight(), mMapView.getMeasuredWidth()), mLocationB, mRadiusB * 2);
        } else {
            CameraPosition cameraPosition;
            cameraPosition = new CameraPosition.Builder()
                    .target(mLocationB) // location of mobile phone
                    .zoom(googleMap.getCameraPosition().zoom) // current zoom
                    .bearing(mapbear) // calculated direction
                    .build(); // creates a CameraPosition from the builder
            googleMap.animateCamera(CameraUpdateFactory.newCameraPosition(cameraPosition));
        }
    } // end of followUserB()


    // Zooms the map so that the given distance in meters spans the given number of pixels
    public void getZoomForMetersWide(GoogleMap googleMap1, int widthInPixels, LatLng myLatLng, int metersWide) {

        // 4.0075004E7 = Earth's equatorial circumference in meters, 256 = tile size; cos(...) compensates for the latitude
        double zoomLevel = Math.log(widthInPixels / outMetrics.density * 4.0075004E7f
                * Math.cos(myLatLng.latitude * Math.PI / 180) / (metersWide * 256.0)) / Math.log(2);

        // zoom = log2(width in dp × 40075004 × cos(latitude) / (metersWide × 256)). E.g. 1080 px
        // at density 2.625 is 411.4 dp; at the equator with 2000 m this is log2(411.4 × 40075004 /
        // 512000) ≈ log2(32203) ≈ 14.97. The double passes through a String into the float the
        // builder takes, and the bearing is the current mapbear.
        googleMap1.animateCamera(CameraUpdateFactory.newCameraPosition(new CameraPosition.Builder()
                .target(myLatLng)
                .zoom(Float.valueOf(String.valueOf(zoomLevel)))
                .bearing(mapbear)
                .build()));
    } // END OF (Auto)Zooming Section


    /**
     * zoom = 16 − log2(distance / 250), capped at 18: 1000 m gives 14, 4000 m gives 12, 100 m
     * about 17.3, and 20 m would give 19.6 and is capped. A distance of 0 makes the log −∞ and
     * also ends at 18; Integer.MAX_VALUE gives 13.
     */
    private float getAutoZoomLevel() {
        double radius = (myService.sim_overview == 0)
                ? myService.getCellDistance()
                : myService.getCell2Distance();
        double scaleTol = radius / 250.0;
        if (radius < Integer.MAX_VALUE) {
            float autoZoomLevel = (float) (16 - Math.log(scaleTol) / Math.log(2));
            return autoZoomLevel > 18f ? 18f : autoZoomLevel; // limit to zoom level 18
        }
        return 13f;
    }


    /**
     * Zoom that fits bounds into a map of the given pixel size: the latitude span is projected
     * through latRad, each span gets its own zoom, the smaller one wins and ZOOM_MAX caps it.
     */
    public int getBoundsZoomLevel(LatLngBounds bounds, int mapWidthPx, int mapHeightPx) {

        double latFraction = (latRad(bounds.northeast.latitude) - latRad(bounds.southwest.latitude)) / Math.PI; // = the latitude extent (normalized to 1)

        // E.g. northeast −170 and southwest 170 give −340, which the next line wraps to 20
        // degrees.
        double lngDiff = bounds.northeast.longitude - bounds.southwest.longitude;
        double lngFraction = ((lngDiff < 0) ? (lngDiff + 360) : lngDiff) / 360; // = the longitude extent (normalized to 1), bounds may cross the antimeridian

        double latZoom = zoom(mapHeightPx, WORLD_PX_HEIGHT, latFraction);
        double lngZoom = zoom(mapWidthPx, WORLD_PX_WIDTH, lngFraction);

        // Each zoom is truncated to int before the smaller one is taken.
        return Math.min(Math.min((int)latZoom, (int)lngZoom), ZOOM_MAX);
    }

    /**
     * Mercator-style value: half the log of (1 + sin) / (1 − sin), clamped to ±π and halved, so
     * results lie within ±π/2; latitude 0 gives 0, and the clamp bounds the values near the poles.
     */
    private double latRad(double lat) {
        double sin = Math.sin(lat * Math.PI / 180);
        double radX2 = Math.log((sin + 1) / (1 - sin)) / 2;
        return Math.max(Math.min(radX2, Math.PI), -Math.PI) / 2;
    }

    /**
     * Floors log2(mapPx / worldPx / fraction), the whole number of zoom steps at which the span
     * fits into mapPx.
     */
    private double zoom(int mapPx, int worldPx, double fraction) {
        return Math.floor(Math.log(mapPx / worldPx / fraction) / Math.log(2));
    }


    /**
     * Box containing loc1, loc2 and a point one cell distance from loc1 on the side away from
     * loc2, so loc1 has room on its far side; computeHeading returns −180 to 180 degrees and
     * getMirroredAngle turns it round.
     */
    private LatLngBounds getBounds(LatLng loc1, LatLng loc2) {
        int radius;
        radius = (myService.sim_overview == 0)
                ? myService.getCellDistance()
                : myService.getCell2Distance();

        LatLngBounds.Builder builder = new LatLngBounds.Builder();

        builder.include(loc1);
        builder.include(loc2);

        // point at cell distance from loc1, in the mirrored direction of loc2
        LatLng locAwayFromLoc2 = SphericalUtil.computeOffset(loc1, radius, getMirroredAngle(SphericalUtil.computeHeading(loc1, loc2)));
        builder.include(locAwayFromLoc2);

        return builder.build();
    }

    /**
     * Like getAutoZoomLevel with 400 m per zoom step and no cap: 1600 m gives 14, 400 m gives 16,
     * Integer.MAX_VALUE gives 18; the int cast truncates toward zero, e.g. 14.7 becomes 14.
     */
    private int getFirstZoomLevel() {
        double radius;
        if (myService.sim_overview == 0) {
            radius = myService.getCellDistance();
        } else {
            radius = myService.getCell2Distance();
        }
        double scaleTol = radius / 400.0;
        int scale;
        if (radius < Integer.MAX_VALUE) {
            //Return the zoom level
            scale = (int) (16 - (Math.log(scaleTol) / Math.log(2)));
        } else {
            scale = 18;
        }
        return scale;
    }


    /**
     * One-time zoom after the first marker build: same clamping as followUserB, then radius × 2.25
     * is passed as the full width without doubling, e.g. 150 m is raised to 200 and shown as 450 m
     * across the shorter side, at the last mapbear.
     */
    private void firstFollowUser() {

        LatLng mLocation = new LatLng(myService.getFusedLatitude(), myService.getFusedLongitude()); // save current position (to be used with GoogleMap)
        int mRadiusB;
        int mRadiusRaw;

        if (myService.sim_overview == 0) {
            mRadiusRaw = myService.getCellDistance();
        } else {
            mRadiusRaw = myService.getCell2Distance();
        }

        if (mRadiusRaw > 75000) { // filter strange outliers/too big distances

            mRadiusRaw = 1000;

        }

        if (myService.getFusedSpeed() < 60) { // if below 60...
            if (mRadiusRaw < 200) {
                mRadiusRaw = 200;
            }
        } else { // if 60 or above
            if (mRadiusRaw < 500) {
                mRadiusRaw = 500;
            }
        }

        mRadiusB = Math.round(mRadiusRaw * 2.25f); // make radius a bit bigger

        getZoomForMetersWide(googleMap, Math.min(mMapView.getMeasuredHeight(), mMapView.getMeasuredWidth()), mLocation, mRadiusB);
    } // end of firstFollowUser()

    /**
     * Runs every tick while SIM1 is displayed but redraws only when clfcell1.cidraw differs from
     * lastcid_raw1 or, with automatic length, when the distance moved over 25 m from
     * oldCellDistance and 1.25 × distance rounds above 200. E.g. old 400 m and now 430 m: change
     * 30, 1.25 × 430 rounds to 538, so it redraws.
     */
    private void drawBeam1() { // almost identical to drawBeam2...

        int actualCellDistance;
        actualCellDistance = myService.getCellDistance();

        if ((!myService.clfcell1.cidraw.equals(lastcid_raw1)) || ((mapBeamLengthSet == 0) && Math.abs(actualCellDistance - oldCellDistance) > 25 && Math.round(1.25f * actualCellDistance) > 200 )) {

            lastcid_raw1 = myService.clfcell1.cidraw; // actualize cidraw (id) of cell currently connected to
            // Stored on every redraw, including one caused by a cell change, so later movement is
            // measured from this distance.
            oldCellDistance = actualCellDistance; // to calculate the movement in relation to last cell distance

            if (mapBeamLengthSet == 0) { // if user didn't set any fixed beam length...

                if (myService.clfcell1.hbw > 0 && myService.clfcell1.hbw < 180) { // beam width between >0° and <180°
                    // The factor is hbw / 200 + 0.9: hbw 65 gives 1.225, so 1000 m becomes 1225 m.
                    mapBeamLength = Math.round(actualCellDistance * (myService.clfcell1.hbw / 2f * 0.01f + 1f - 0.1f)); // beam length derived from cell distance and beam width
                } else {
                    mapBeamLength = Math.round(actualCellDistance * 1.25f); // beam length if no beam width available
                }

                if (mapBeamLength < 200) { // minimum beam length
                    mapBeamLength = 200;
                }
            }

            // Removes the shapes held in the shared fields, whichever SIM drew them.
            if (poly1 != null) { // remove previous cell beam sector
                poly1.remove(); // remove Polygon currently displayed
            }
            if (poly2 != null) { // remove previous cell beam sector
                poly2.remove(); // remove Polygon currently displayed
            }
            if (circ1 != null) { // remove previous cell 360°
                circ1.remove(); // remove Circle currently displayed
            }


            LatLng cellLocationLatLng = new LatLng(myService.clfcell1.lat, myService.clfcell1.lon); // location of the cell in Google format LatLng

            // Azimuths above 360 are shifted by 360 for the edge maths, while the branches below
            // still test the raw azi.
            int beamAngle = myService.clfcell1.azi;
            if (beamAngle > 360) {
                beamAngle = beamAngle - 360;
            }
            if (myService.clfcell1.azi == 360) { // azimuth 360 = no sector, draw circle
                // With a fixed length the circle gets half of it; an automatic length is used in
                // full.
                int omniRadius = mapBeamLengthSet > 0 ? mapBeamLength / 2 : mapBeamLength;
                circ1 = googleMap.addCircle(new CircleOptions()
                        .center(cellLocationLatLng).radius(omniRadius)
                        .fillColor(Color.argb(80, red1, green1, blue1)).strokeWidth(0));
            } else if (myService.clfcell1.azi == 720) { // azimuth 720, draw smaller circle
                // A fixed length is quartered here; an automatic length is used in full.
                int wimaxRadius = mapBeamLengthSet > 0 ? mapBeamLength / 4 : mapBeamLength;
                circ1 = googleMap.addCircle(new CircleOptions()
                        .center(cellLocationLatLng).radius(wimaxRadius)
                        .fillColor(Color.argb(80, red1, green1, blue1)).strokeWidth(0));
            } else if (myService.clfcell1.azi < 360) { // sector with known azimuth
                // Two triangles from the cell position to a left and a right edge point: poly2,
                // faint at alpha 40, spans the footprint width from yellowBeamWidths and reaches
                // geta2(length, hbw, that width); poly1, stronger at alpha 80, spans hbw and
                // reaches mapBeamLength. With footprint width 0 both of poly2's edge points
                // coincide and it has no area.
                poly2 = googleMap.addPolygon(new PolygonOptions()
                        .clickable(true)
                        .add(cellLocationLatLng, // center
                                SphericalUtil.computeOffset(cellLocationLatLng, geta2(mapBeamLength, myService.clfcell1.hbw, yellowBeamWidths[yellowFooprintChoice]), getBeamEdges(beamAngle, yellowBeamWidths[yellowFooprintChoice])[0]), // left
                                SphericalUtil.computeOffset(cellLocationLatLng, geta2(mapBeamLength, myService.clfcell1.hbw, yellowBeamWidths[yellowFooprintChoice]), getBeamEdges(beamAngle, yellowBeamWidths[yellowFooprintChoice])[1])) // right
                        .fillColor(Color.argb(40, red1, green1, blue1))
                        .strokeWidth(0));
                poly1 = googleMap.addPolygon(new PolygonOptions()
                        .clickable(true)
                        .add(cellLocationLatLng, // center
                                SphericalUtil.computeOffset(cellLocationLatLng, mapBeamLength, getBeamEdges(beamAngle, myService.clfcell1.hbw)[0]), // left
                                SphericalUtil.computeOffset(cellLocationLatLng, mapBeamLength, getBeamEdges(beamAngle, myService.clfcell1.hbw)[1])) // right
                        .fillColor(Color.argb(80, red1, green1, blue1))
                        .strokeWidth(0));
            } else { // azimuth above 360 (shifted by 360), draw shorter sector
                // Shorter variant for other azimuths above 360: a fixed length is quartered, an
                // automatic one used in full, with the same two triangles.
                int unknownRadius = mapBeamLengthSet > 0 ? mapBeamLength / 4 : mapBeamLength;
                poly2 = googleMap.addPolygon(new PolygonOptions()
                        .clickable(true)
                        .add(cellLocationLatLng, // center
                                SphericalUtil.computeOffset(cellLocationLatLng, geta2(unknownRadius, myService.clfcell1.hbw, yellowBeamWidths[yellowFooprintChoice]), getBeamEdges(beamAngle, yellowBeamWidths[yellowFooprintChoice])[0]), // left
                                SphericalUtil.computeOffset(cellLocationLatLng, geta2(unknownRadius, myService.clfcell1.hbw, yellowBeamWidths[yellowFooprintChoice]), getBeamEdges(beamAngle, yellowBeamWidths[yellowFooprintChoice])[1])) // right
                        .fillColor(Color.argb(40, red1, green1, blue1))
                        .strokeWidth(0));
                poly1 = googleMap.addPolygon(new PolygonOptions()
                        .clickable(true)
                        .add(cellLocationLatLng, // center
                                SphericalUtil.computeOffset(cellLocationLatLng, unknownRadius, getBeamEdges(beamAngle, myService.clfcell1.hbw)[0]), // left
                                SphericalUtil.computeOffset(cellLocationLatLng, unknownRadius, getBeamEdges(beamAngle, myService.clfcell1.hbw)[1])) // right
                        .fillColor(Color.argb(80, red1, green1, blue1))
                        .strokeWidth(0));
            }
        }
    } // end of drawBeam1

    /**
     * Same steps as drawBeam1 for clfcell2, getCell2Distance and lastcid_raw2; oldCellDistance and
     * the shape fields are shared with drawBeam1.
     */
    private void drawBeam2() { // almost identical to drawBeam1...

        int actualCellDistance;
        actualCellDistance = myService.getCell2Distance();

        if ((!myService.clfcell2.cidraw.equals(lastcid_raw2)) || ((mapBeamLengthSet == 0) && Math.abs(actualCellDistance - oldCellDistance) > 25 && Math.round(1.25f * actualCellDistance) > 200 )) {

            lastcid_raw2 = myService.clfcell2.cidraw; // actualize cidraw (id) of cell currently connected to
            // Shared with drawBeam1, so after the displayed SIM changes the distance check starts
            // from the other SIM's last value.
            oldCellDistance = actualCellDistance; // to calculate the movement in relation to last cell distance

            if (mapBeamLengthSet == 0) { // if user didn't set any fixed beam length...

                if (myService.clfcell2.hbw > 0 && myService.clfcell2.hbw < 180) { // beam width between >0° and <180°
                    // E.g. hbw 90 gives factor 1.35, so 800 m becomes 1080 m.
                    mapBeamLength = Math.round(actualCellDistance * (myService.clfcell2.hbw / 2f * 0.01f + 1f - 0.1f)); // beam length derived from cell distance and beam width
                } else {
                    mapBeamLength = Math.round(actualCellDistance * 1.25f); // beam length if no beam width available
                }

                if (mapBeamLength < 200) { // minimum beam length
                    mapBeamLength = 200;
                }
            }

            if (poly1 != null) { // remove previous cell beam sector
                poly1.remove(); // remove Polygon currently displayed
            }
            if (poly2 != null) { // remove previous cell beam sector
                poly2.remove(); // remove Polygon currently displayed
            }
            if (circ1 != null) { // remove previous cell 360°
                circ1.remove(); // remove Circle currently displayed
            }


            LatLng cellLocationLatLng = new LatLng(myService.clfcell2.lat, myService.clfcell2.lon); // location of the cell in Google format LatLng

            int beamAngle = myService.clfcell2.azi;
            if (beamAngle > 360) {
                beamAngle = beamAngle - 360;
            }
            if (myService.clfcell2.azi == 360) { // azimuth 360 = no sector, draw circle
                int omniRadius = mapBeamLengthSet > 0 ? mapBeamLength / 2 : mapBeamLength;
                circ1 = googleMap.addCircle(new CircleOptions()
                        .center(cellLocationLatLng).radius(omniRadius)
                        .fillColor(Color.argb(80, red2, green2, blue2)).strokeWidth(0));
            } else if (myService.clfcell2.azi == 720) { // azimuth 720, draw smaller circle
                int wimaxRadius = mapBeamLengthSet > 0 ? mapBeamLength / 4 : mapBeamLength;
                circ1 = googleMap.addCircle(new CircleOptions()
                        .center(cellLocationLatLng).radius(wimaxRadius)
                        .fillColor(Color.argb(80, red2, green2, blue2)).strokeWidth(0));
            } else if (myService.clfcell2.azi < 360) { // sector with known azimuth
                // Same triangles as in drawBeam1, coloured from red2, green2 and blue2.
                poly2 = googleMap.addPolygon(new PolygonOptions()
                        .clickable(true)
                        .add(cellLocationLatLng, // center
                                SphericalUtil.computeOffset(cellLocationLatLng, geta2(mapBeamLength, myService.clfcell2.hbw, yellowBeamWidths[yellowFooprintChoice]), getBeamEdges(beamAngle, yellowBeamWidths[yellowFooprintChoice])[0]), // left
                                SphericalUtil.computeOffset(cellLocationLatLng, geta2(mapBeamLength, myService.clfcell2.hbw, yellowBeamWidths[yellowFooprintChoice]), getBeamEdges(beamAngle, yellowBeamWidths[yellowFooprintChoice])[1])) // right
                        .fillColor(Color.argb(40, red2, green2, blue2))
                        .strokeWidth(0));
                poly1 = googleMap.addPolygon(new PolygonOptions()
                        .clickable(true)
                        .add(cellLocationLatLng, // center
                                SphericalUtil.computeOffset(cellLocationLatLng, mapBeamLength, getBeamEdges(beamAngle, myService.clfcell2.hbw)[0]), // left
                                SphericalUtil.computeOffset(cellLocationLatLng, mapBeamLength, getBeamEdges(beamAngle, myService.clfcell2.hbw)[1])) // right
                        .fillColor(Color.argb(80, red2, green2, blue2))
                        .strokeWidth(0));
            } else { // azimuth above 360 (shifted by 360), draw shorter sector
                int unknownRadius = mapBeamLengthSet > 0 ? mapBeamLength / 4 : mapBeamLength;
                poly2 = googleMap.addPolygon(new PolygonOptions()
                        .clickable(true)
                        .add(cellLocationLatLng, // center
                                SphericalUtil.computeOffset(cellLocationLatLng, geta2(unknownRadius, myService.clfcell2.hbw, yellowBeamWidths[yellowFooprintChoice]), getBeamEdges(beamAngle, yellowBeamWidths[yellowFooprintChoice])[0]), // left
                                SphericalUtil.computeOffset(cellLocationLatLng, geta2(unknownRadius, myService.clfcell2.hbw, yellowBeamWidths[yellowFooprintChoice]), getBeamEdges(beamAngle, yellowBeamWidths[yellowFooprintChoice])[1])) // right
                        .fillColor(Color.argb(40, red2, green2, blue2))
                        .strokeWidth(0));
                poly1 = googleMap.addPolygon(new PolygonOptions()
                        .clickable(true)
                        .add(cellLocationLatLng, // center
                                SphericalUtil.computeOffset(cellLocationLatLng, unknownRadius, getBeamEdges(beamAngle, myService.clfcell2.hbw)[0]), // left
                                SphericalUtil.computeOffset(cellLocationLatLng, unknownRadius, getBeamEdges(beamAngle, myService.clfcell2.hbw)[1])) // right
                        .fillColor(Color.argb(80, red2, green2, blue2))
                        .strokeWidth(0));
            }
        }
    } // end of drawBeam2

    /**
     * Fills the card for the SIM chosen by sim_overview, with caption pairs by sys: 1 gives
     * RSSI/QUAL, 3 gives RSCP/EcNo, 4 and 5 give RSRP/RSRQ. Other sys values leave the previous
     * captions and signal values in place. An exception is printed and ends the update for this
     * tick, leaving the later fields unchanged.
     */
    public void updateCardViews() {
        // update cardview tab3

        if (isBound) {
                try {
                    //exceptions of the following fields are caught below
                    if (myService.sim_overview == 0) {
                        // For sys 1 the first signal field shows rssi; for the other systems it
                        // shows rsrp.
                        if (myService.CellDataS1BS.sys == 1) {
                            // update CardViews SIM1 2G
                            tv_field_cid_des.setText("CID");
                            tv_field_cid.setText(myService.CellDataS1BS.cid);
                            //signal
                            tv_meas_rsrp_des.setText("RSSI");
                            tv_meas_rsrq_des.setText("QUAL");
                            tv_meas_rsrq.setText(myService.str_check(myService.CellDataS1BS.rsrq,1));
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
                            // For sys 4 the id shown is element 2 of
                            // decode4GCid(int_check(cid_raw)); for sys 5 it is cid and cid_local
                            // joined by a hyphen.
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
                            // isShowFreqInNeighbours switches between band2Freq(band), captioned
                            // FRQ, and the raw arfcn, captioned RFC.
                            tv_field_arfcn_des.setText("FRQ");
                            tv_field_arfcn.setText(myService.band2Freq(myService.CellDataS1BS.band));
                        } else {
                            tv_field_arfcn_des.setText("RFC");
                            tv_field_arfcn.setText(myService.CellDataS1BS.arfcn);
                        }
                        //add all gathered CellLocation to one String
                        if (addClfText) {
                            // addClfText comes from pref_map_addclf.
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
                        // The CCValuesS2Lbl.cid caption set just above remains only for sys values
                        // other than 1, 3, 4 and 5, since each of those branches writes CID.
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
     * Sets the SIM1 layer from the pair (lastSim, nowSim): 0→0 keeps it visible and 1→1 keeps it
     * hidden, both dropping pending requests; 0→1 requests a hide and 1→0 a show; from −1 only
     * isShow and isFirstRun change, leaving any request untouched. Any other pair, such as nowSim
     * still −1, changes nothing.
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
     * Mirror image for the SIM2 layer: visible while nowSim is 1 and hidden while it is 0, with
     * the show and hide requests swapped relative to checkSimForMeasure1.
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
        // Half width is rounded half up: deg 10 with width 65 gives half 33, left −23 wrapped to
        // 337 and right 43. Only values above 360 wrap on the right, so deg 340 with width 40
        // gives 360, the same heading as 0 for computeOffset.
        int[] beamEdges = new int[2];
        // Calculate BeamEdges
        float halfBeamWidth = (float) beamWidth / 2;
        int valueLeft = deg - Math.round(halfBeamWidth);
            if (valueLeft < 0) {
                valueLeft = valueLeft + 360;
            }
            beamEdges[0] = valueLeft;
        int valueRight = deg + Math.round(halfBeamWidth);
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
        // Returns maxRange × sin(1.57 − deg × factor) / sin(1.57 − deg2 × factor). E.g. 1000 m
        // with deg 65 and deg2 170 gives sin(1.0031) ≈ 0.843 over sin(0.0872) ≈ 0.0871, about 9680
        // m; with deg2 0 the divisor is sin(1.57) ≈ 1, giving about 843 m.
        final float halfPi = 1.57F;
        final float factor = 0.008722222F;
        //calc sin
        double sin1 = Math.sin((double) halfPi - deg * factor);
        double sin2 = Math.sin(halfPi - deg2 * factor);
        return maxRange * (sin1/sin2);
    }

    /**
     * Removes each marker from the map, then empties the list so no removed markers are kept.
     */
    private void removeMarkers() {
        for (Marker marker : markers_clf){
            marker.remove();
        }
        markers_clf.clear();
    }

    /**
     * Called when a SIM1 measuring task starts, so each foreground period begins a new track.
     */
    private void removeMeasuringMarkers() {
        for (Marker marker : markers_measuring){
            marker.remove();
        }
        markers_measuring.clear();
    }

    /**
     * Only changes visibility; the markers stay on the map and in the list, so the track comes
     * back whole.
     */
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

    /**
     * Same for the SIM2 track, called from DrawMeasuringMarkersTask2.onPreExecute.
     */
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

    /**
     * Forwards to MapView, binds the service again, reloads preferences only after a pause, sets
     * fab3 from isAutoZoom and restarts the timer; both lastcid values become "n/a" so the first
     * drawBeam call after resuming redraws.
     */
    @Override
    public void onResume() {
        super.onResume();
        mMapView.onResume();
        Intent intent = new Intent(getActivity(), MainService.class);
        getActivity().bindService(intent, myConnection, Context.BIND_AUTO_CREATE);
        // Mirrors the reads in onCreateView, plus pref_map_autozoom, which only this block reads.
        if (doUpdateSettings) {
            SharedPreferences sharedPref = PreferenceManager.getDefaultSharedPreferences(getActivity());
            mapType = Integer.parseInt(sharedPref.getString("pref_map_type", "1"));
            showTraffic = sharedPref.getBoolean("pref_map_traffic",true);
            isAutoZoom = sharedPref.getBoolean("pref_map_autozoom",true);
            isOnlyActiveSys = sharedPref.getBoolean("pref_map_isonlyactivesys", false);
            addClfText = sharedPref.getBoolean("pref_map_addclf", false);
            antSize = Integer.parseInt(sharedPref.getString("pref_map_antsize", "1"));
            yellowFooprintChoice = Integer.parseInt(sharedPref.getString("pref_map_yellowfootprint", "6"));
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
                // Only an icon size change requests a marker rebuild here; thresholds are read by
                // the measuring loops on every pass, while colours and dot size are baked into
                // bitmaps when a measuring task starts.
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
            maptype_selections = sharedPref.getStringSet("pref_map_typetoggle", maptype_selections);
            //gen List from String
            mapTypeList.clear();
            // Same name-to-code translation as in onCreateView, written with literal codes.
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
            // The tick overrides this on its next run, showing fab3 only while following with auto
            // zoom.
            fab3.show();
        } else {
            fab3.hide();
        }
        // The tick also requires myService to be non-null, so until a connection has delivered the
        // service it still returns early.
        isBound = true;
        //begin timer
        lastcid_raw1 = "n/a";
        lastcid_raw2 = "n/a";
        // startTimer creates a Timer only when onPause has cleared the previous one.
        startTimer();
    }

    /**
     * Stops ticking, forwards to MapView, unbinds and marks preferences for reload; running
     * measuring tasks are not cancelled and keep looping while the service stays in the
     * foreground.
     */
    @Override
    public void onPause() {
        super.onPause();
        mMapView.onPause();
        // stop tasks
        if (timer != null) {
            timer.cancel();
            timer = null;
        }
        getActivity().unbindService(myConnection);
        //reset the rest
        isBound = false;
        doUpdateSettings = true; //reload settings on resume
    }

    /**
     * Forwards to MapView and cancels the timer if it still exists.
     */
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

    /**
     * Forwards the low-memory call to MapView.
     */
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
        // Turns a heading round by 180 degrees: 90 gives −90, −45 gives 135 and 0 gives 180;
        // inputs within −180 to 180 stay in that range.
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
     * Maps a system code to antennenIcon's third index: 0→0, 3→2, 4→3, 5→4, 6→5; 1, 2 and any
     * other code fall to 1, the 2g drawables.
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
     * Draw order for nachbarn markers from field 13 (sim) and field 4 (sys): sys 0 gets the top
     * value of its group (0.98, 0.99, 1); otherwise any other sim value (0.75 to 0.95) lies above
     * sim 1 (0.5 to 0.7), which lies above sim 0 (0.25 to 0.45), and inside a group the value
     * falls from the default through sys 3, 4 and 5 to 6.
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

    // Async drawing of nearby towers
    public class DrawMarkersTask extends AsyncTask<Void, MarkerOptions, Void> {

        /**
         * DrawMarkersTask rebuilds the nachbarn markers. Its onPreExecute runs on the UI thread
         * before the background part: it stops follow moves, shows the progress bar, records
         * markerLocation, picks nachbarn1 or nachbarn2 by sim_overview and removes the old
         * markers.
         */
        @Override
        protected void onPreExecute() {
            canWeAnimate = false;
            progressBar.setVisibility(View.VISIBLE);

            // Recorded before drawing, so the tick's distance check measures from where this build
            // started.
            markerLocation = new LatLng(myService.getFusedLatitude(), myService.getFusedLongitude());

            if(myService.sim_overview == 0) {
                nachbarn = myService.nachbarn1;
            } else {
                nachbarn = myService.nachbarn2;
            }
            if(nachbarn != null) {
                // Without an array the bar maximum is 0.
                progressBar.setMax(nachbarn.length);
            } else {
                progressBar.setMax(0);
            }

            Log.d("G-MoN Fragment3", "Markers remove start");
            removeMarkers();
            Log.d("G-MoN Fragment3", "Markers removed");

            // With an old database nachbarn is cleared, so the background part draws nothing; the
            // old markers are already gone.
            if(myService.isDBOld) {
                nachbarn = null;
                Toasty.warning(getActivity(), getString(R.string.old_DB_version_error), Toast.LENGTH_LONG).show();
            }
        }

        /**
         * Walks nachbarn in steps of 14 and hands one MarkerOptions per usable item to
         * onProgressUpdate.
         */
        @Override
        protected Void doInBackground(Void... param) {
            Log.d("G-MoN Fragment3", "start Marker thread2");
            long last_status = 0L;

            long startTime = System.currentTimeMillis();
            if(nachbarn != null) {
                progressBar.setMax(nachbarn.length);
                progressStatus = 0;
                // Resetting cycle makes the follow camera wait until cycle passes 4 again after
                // the build.
                cycle = 0;

                // each neighbour takes 14 entries of the array
                for (int n = 0; n < nachbarn.length; n = n + 14) {

                    // Items whose field 2, used as longitude, contains NaN are skipped without
                    // advancing progressStatus; field 1 is the latitude.
                    if (!nachbarn[n + 2].contains("NaN")) {
                        // Field 12 below 5 (sector icons) gives a flat marker turned by field 6
                        // with the library's default anchor; 5 or more takes the other branch, and
                        // antennenIcon holds only index 5 there, the o360 set, drawn unrotated and
                        // centred. The title is fields 5 and 11 on two lines, the snippet field 3.
                        if (Integer.parseInt(nachbarn[n + 12]) < 5) {
                            MarkerOptions markerOptions = new MarkerOptions()
                                    .position(new LatLng(Double.parseDouble(nachbarn[n + 1]), Double.parseDouble(nachbarn[n + 2])))
                                    .title(nachbarn[n + 5] + "\n" + nachbarn[n + 11])
                                    .snippet(nachbarn[n + 3])
                                    .icon(BitmapDescriptorFactory.fromResource(antennenIcon[Integer.parseInt(nachbarn[n + 13])][Integer.parseInt(nachbarn[n + 12])][sysConverter(Integer.parseInt(nachbarn[n + 4]))][antSize]))
                                    .rotation(Integer.parseInt(nachbarn[n + 6]))
                                    .zIndex(zIndexConverter(Integer.parseInt(nachbarn[n + 13]), Integer.parseInt(nachbarn[n + 4])))
                                    .flat(true);
                            // publishProgress passes the options to onProgressUpdate on the UI
                            // thread, where the marker is added to the map.
                            publishProgress(markerOptions);
                        } else {
                            MarkerOptions markerOptions = new MarkerOptions()
                                    .position(new LatLng(Double.parseDouble(nachbarn[n + 1]), Double.parseDouble(nachbarn[n + 2])))
                                    .title(nachbarn[n + 5] + "\n" + nachbarn[n + 11])
                                    .snippet(nachbarn[n + 3])
                                    .icon(BitmapDescriptorFactory.fromResource(antennenIcon[Integer.parseInt(nachbarn[n + 13])][Integer.parseInt(nachbarn[n + 12])][sysConverter(Integer.parseInt(nachbarn[n + 4]))][antSize]))
                                    .zIndex(zIndexConverter(Integer.parseInt(nachbarn[n + 13]), Integer.parseInt(nachbarn[n + 4])))
                                    .anchor(0.5f, 0.5f) // Stick markers in center
                                    .flat(true);
                            publishProgress(markerOptions);
                        }
                        // Counting 14 per drawn item lets the bar, whose maximum is
                        // nachbarn.length, end at the number of array entries drawn.
                        progressStatus = progressStatus + 14;
                        // yield briefly every 480 progress steps
                        try {
                            // Sleeps 1 ms each time progress passes the last mark by more than
                            // 480, i.e. after 35 drawn items (490), then 70 (980), and so on.
                            if (progressStatus > (40 * 12 + last_status)) {
                                Thread.sleep(1);
                                last_status = progressStatus;
                            }
                        } catch (InterruptedException e) {
                        }

                    }

                }
                long drawTime = System.currentTimeMillis() - startTime;
                Log.e("G-MoN Fragment3", "Time for CLF Marker: " + drawTime);
            } else {
                Log.v("G-MoN Fragment3", "no nachbarn!");
            }
            Log.v("G-MoN Fragment3", "end Marker thread2");
            return null;
        }

        @Override
        protected void onProgressUpdate(MarkerOptions... markerOptions) {
            // Adds each marker on the UI thread, keeps it for removeMarkers and advances the bar.
            Marker marker = googleMap.addMarker(markerOptions[0]);
            markers_clf.add(marker);
            progressBar.setProgress(progressStatus);
        }

        @Override
        protected void onPostExecute(Void params) {
            // Frees the next build, re-enables follow moves and, for the first build only, zooms
            // through firstFollowUser.
            progressBar.setVisibility(View.GONE);
            isDrawMarkerRunning = false;

            canWeAnimate = true;

            if (doFirstZoom) {
                doFirstZoom = false;
                firstFollowUser();
            }
        }

    }

	/**
	 * Loops in the background while the service is in the foreground, building one SIM2 dot per
	 * log interval coloured by signal level, and adds it on the UI thread in onProgressUpdate;
	 * counterpart of DrawMeasuringMarkersTask for CellDataS2BS, clfcell2 and markers_measuring2.
	 */
	public class DrawMeasuringMarkersTask2 extends AsyncTask<Void, MarkerOptions, Void> {
		/**
		 * distance[0] is written by Location.distanceBetween in the loop and read in
		 * onProgressUpdate: metres from the last placed dot to the current position.
		 */
		float[] distance = new float[3];
		/**
		 * Position of the last placed dot; starting at 0,0 makes the first distance large, so the
		 * first dot passes the minimum distance check.
		 */
		double oldLat = 0D;
		double oldLon = 0D;
		boolean isNewCell2MapMarker = false; // a new cell marker waits to be drawn

		@Override
		protected void onProgressUpdate(MarkerOptions... progress) {
			// Pending requests are applied before the new dot is added, so its visibility from
			// isShow2 matches the rest of the layer.
			if(setHide2) {
				setHide2 = false;
				hideMeasuringMarkers2();
			}
			if(setShow2) {
				setShow2 = false;
				showMeasuringMarkers2();
			}
			// The pause flag is read when the update runs, not when the dot was measured.
			boolean notPaused = !myService.isPaused; // App is not in pause state
			boolean skipDistanceCheck = isNewCell2MapMarker | !myService.isSetMinDistance; // if not use min. distance
			// Non-short-circuit & and | evaluate both sides and give the same result as && and ||
			// here: a dot is added when not paused and it is far enough from the last dot, is the
			// new-cell dot, or minimum distance is off. A skipped dot is dropped, not queued.
			if(notPaused & (distance[0] > myService.minDistance | skipDistanceCheck)) {
				Marker marker = googleMap.addMarker(progress[0]);
				// New dots take isShow2, so dots logged while SIM1 is displayed start hidden.
				marker.setVisible(isShow2);
				markers_measuring2.add(marker);
				oldLat = myService.getFusedLatitude();
				oldLon = myService.getFusedLongitude();
				isNewCell2MapMarker = false; // first new cell is printed on Map
			}
			// Each update adds at most one dot, so removing the single oldest dot holds the list
			// at mapMaxPoints.
			if(markers_measuring2.size() > mapMaxPoints) {
				markers_measuring2.get(0).remove();
				markers_measuring2.remove(0);
			}
		}

		@Override
		protected void onPostExecute(Void result) {
			// Runs after the loop ended; clearing isMeasuring lets the tick start new tasks in a
			// later foreground period, and hasMeasured keeps the visibility bookkeeping going.
			isMeasuring = false;
			hasMeasured = true;
			Log.v("G-MoN Fragment3", "end MeasuringMarker2 onPostExecute");
		}

		/**
		 * Builds the twelve circle bitmaps once, then loops: reads signal and id for the current
		 * sys, picks a bitmap by threshold, builds options at the fused position, measures the
		 * distance to the last dot, publishes and sleeps logintervalkml milliseconds.
		 */
		@Override
		protected Void doInBackground(Void... params) {
			Log.d("G-MoN Fragment3", "start MeasuringMarker thread22");

			// Starts at Integer.MAX_VALUE, which counts as invalid (200 or above), so dots use the
			// l6 colour until a sys of 1, 3, 4 or 5 is read; for other sys values the previous
			// reading and id are reused.
			int rssi = Integer.MAX_VALUE;
			String msgtxt = "";
			// Small bitmaps use mapPointSize and the large ones twice that; colours and size are
			// fixed for the life of this task.
			int mps2 = mapPointSize;

			Bitmap bmp1 = Bitmap.createBitmap(mps2, mps2, Bitmap.Config.ARGB_4444);
			Canvas canvas1 = new Canvas(bmp1);

			Bitmap bmp2 = Bitmap.createBitmap(mps2, mps2, Bitmap.Config.ARGB_4444);
			Canvas canvas2 = new Canvas(bmp2);

			Bitmap bmp3 = Bitmap.createBitmap(mps2, mps2, Bitmap.Config.ARGB_4444);
			Canvas canvas3 = new Canvas(bmp3);

			Bitmap bmp4 = Bitmap.createBitmap(mps2, mps2, Bitmap.Config.ARGB_4444);
			Canvas canvas4 = new Canvas(bmp4);

			Bitmap bmp5 = Bitmap.createBitmap(mps2, mps2, Bitmap.Config.ARGB_4444);
			Canvas canvas5 = new Canvas(bmp5);

			Bitmap bmp6 = Bitmap.createBitmap(mps2, mps2, Bitmap.Config.ARGB_4444);
			Canvas canvas6 = new Canvas(bmp6);


			Paint paint1 = new Paint(); paint1.setColor(l1Color);
			canvas1.drawCircle(mps2/2, mps2/2, mps2/2, paint1);

			Paint paint2 = new Paint(); paint2.setColor(l2Color);
			canvas2.drawCircle(mps2/2, mps2/2, mps2/2, paint2);

			Paint paint3 = new Paint(); paint3.setColor(l3Color);
			canvas3.drawCircle(mps2/2, mps2/2, mps2/2, paint3);

			Paint paint4 = new Paint(); paint4.setColor(l4Color);
			canvas4.drawCircle(mps2/2, mps2/2, mps2/2, paint4);

			Paint paint5 = new Paint(); paint5.setColor(l5Color);
			canvas5.drawCircle(mps2/2, mps2/2, mps2/2, paint5);

			Paint paint6 = new Paint(); paint6.setColor(l6Color);
			canvas6.drawCircle(mps2/2, mps2/2, mps2/2, paint6);


			mps2 = mapPointSize*2; // 2 times the size for the point
			Bitmap bmp1L = Bitmap.createBitmap(mps2, mps2, Bitmap.Config.ARGB_4444);
			Canvas canvas1L = new Canvas(bmp1L);

			Bitmap bmp2L = Bitmap.createBitmap(mps2, mps2, Bitmap.Config.ARGB_4444);
			Canvas canvas2L = new Canvas(bmp2L);

			Bitmap bmp3L = Bitmap.createBitmap(mps2, mps2, Bitmap.Config.ARGB_4444);
			Canvas canvas3L = new Canvas(bmp3L);

			Bitmap bmp4L = Bitmap.createBitmap(mps2, mps2, Bitmap.Config.ARGB_4444);
			Canvas canvas4L = new Canvas(bmp4L);

			Bitmap bmp5L = Bitmap.createBitmap(mps2, mps2, Bitmap.Config.ARGB_4444);
			Canvas canvas5L = new Canvas(bmp5L);

			Bitmap bmp6L = Bitmap.createBitmap(mps2, mps2, Bitmap.Config.ARGB_4444);
			Canvas canvas6L = new Canvas(bmp6L);


			paint1 = new Paint(); paint1.setColor(l1Color);
			canvas1L.drawCircle(mps2/2, mps2/2, mps2/2, paint1);

			paint2 = new Paint(); paint2.setColor(l2Color);
			canvas2L.drawCircle(mps2/2, mps2/2, mps2/2, paint2);

			paint3 = new Paint(); paint3.setColor(l3Color);
			canvas3L.drawCircle(mps2/2, mps2/2, mps2/2, paint3);

			paint4 = new Paint(); paint4.setColor(l4Color);
			canvas4L.drawCircle(mps2/2, mps2/2, mps2/2, paint4);

			paint5 = new Paint(); paint5.setColor(l5Color);
			canvas5L.drawCircle(mps2/2, mps2/2, mps2/2, paint5);

			paint6 = new Paint(); paint6.setColor(l6Color);
			canvas6L.drawCircle(mps2/2, mps2/2, mps2/2, paint6);


			while(myService.isForeground) {

				// sys 1 reports rssi, sys 3, 4 and 5 rsrp; the id text is cid, cid and cid_local
				// joined by a hyphen for 4, or cid_raw for 5.
				if(myService.CellDataS2BS.sys == 1) {
					rssi = myService.CellDataS2BS.rssi;
					msgtxt = myService.CellDataS2BS.cid;
				}
				else if(myService.CellDataS2BS.sys == 3) {
					rssi = myService.CellDataS2BS.rsrp;
					msgtxt = myService.CellDataS2BS.cid;
				}
				else if(myService.CellDataS2BS.sys == 4) {
					rssi = myService.CellDataS2BS.rsrp;
					msgtxt = myService.CellDataS2BS.cid + "-" + myService.CellDataS2BS.cid_local;
				}
				else if(myService.CellDataS2BS.sys == 5) {
					rssi = myService.CellDataS2BS.rsrp;
					msgtxt = myService.CellDataS2BS.cid_raw;
				}

				MarkerOptions mmarker = null;

				// Thresholds are tested from best to worst after this invalid check: with
				// defaults, −85 is below −80 but at least −90, so it gets bmp2 in the l2 colour.
				if(rssi >= 200) { // no valid value, drawn in the worst color
					// isNewCell2Marker is a service flag cleared here after one use; the new-cell
					// dot is twice as large, its title adds loc and its snippet adds RSRQ and the
					// cell distance, and isNewCell2MapMarker lets it bypass the minimum distance.
					if(myService.isNewCell2Marker) {
						mmarker = new MarkerOptions()
								.position(new LatLng(myService.getFusedLatitude(), myService.getFusedLongitude()))
								.title(myService.clfcell2.label + "\n" + myService.clfcell2.loc)
								.snippet(myService.sys2str(myService.CellDataS2BS.sys) + " " + myService.band2Freq(myService.CellDataS2BS.band) +
										"\nRXL: " + rssi + " / RSRQ: " + myService.CellDataS2BS.rsrq +
										"\nCID: " + msgtxt + "\nDIST: " + myService.getCell2Distance() + " m")
								.icon(BitmapDescriptorFactory.fromBitmap(bmp6L))
								.anchor(0.5f, 0.5f);
						myService.isNewCell2Marker = false;
						isNewCell2MapMarker = true;
					}
					else {
						mmarker = new MarkerOptions()
								.position(new LatLng(myService.getFusedLatitude(), myService.getFusedLongitude()))
								.title(myService.clfcell2.label)
								.snippet(myService.sys2str(myService.CellDataS2BS.sys) + " " +
										myService.band2Freq(myService.CellDataS2BS.band) + "\nRXL: " +
										rssi + "\nCID: " + msgtxt)
								.icon(BitmapDescriptorFactory.fromBitmap(bmp6))
								.anchor(0.5f, 0.5f);
					}
				}
				else if(rssi >= rxllog_value1) { // best Color
					if(myService.isNewCell2Marker) {
						mmarker = new MarkerOptions()
								.position(new LatLng(myService.getFusedLatitude(), myService.getFusedLongitude()))
								.title(myService.clfcell2.label + "\n" + myService.clfcell2.loc)
								.snippet(myService.sys2str(myService.CellDataS2BS.sys) + " " + myService.band2Freq(myService.CellDataS2BS.band) +
										"\nRXL: " + rssi + " / RSRQ: " + myService.CellDataS2BS.rsrq +
										"\nCID: " + msgtxt + "\nDIST: " + myService.getCell2Distance() + " m")
								.icon(BitmapDescriptorFactory.fromBitmap(bmp1L))
								.anchor(0.5f, 0.5f);
						myService.isNewCell2Marker = false;
						isNewCell2MapMarker = true;
					}
					else {
						mmarker = new MarkerOptions()
								.position(new LatLng(myService.getFusedLatitude(), myService.getFusedLongitude()))
								.title(myService.clfcell2.label)
								.snippet(myService.sys2str(myService.CellDataS2BS.sys) + " " +
										myService.band2Freq(myService.CellDataS2BS.band) + "\nRXL: " +
										rssi + "\nCID: " + msgtxt)
								.icon(BitmapDescriptorFactory.fromBitmap(bmp1))
								.anchor(0.5f, 0.5f);
					}
				}
				else if(rssi >= rxllog_value2) { // very good Color
					if(myService.isNewCell2Marker) {
						mmarker = new MarkerOptions()
								.position(new LatLng(myService.getFusedLatitude(), myService.getFusedLongitude()))
								.title(myService.clfcell2.label + "\n" + myService.clfcell2.loc)
								.snippet(myService.sys2str(myService.CellDataS2BS.sys) + " " + myService.band2Freq(myService.CellDataS2BS.band) +
										"\nRXL: " + rssi + " / RSRQ: " + myService.CellDataS2BS.rsrq +
										"\nCID: " + msgtxt + "\nDIST: " + myService.getCell2Distance() + " m")
								.icon(BitmapDescriptorFactory.fromBitmap(bmp2L))
								.anchor(0.5f, 0.5f);
						myService.isNewCell2Marker = false;
						isNewCell2MapMarker = true;
					}
					else {
						mmarker = new MarkerOptions()
								.position(new LatLng(myService.getFusedLatitude(), myService.getFusedLongitude()))
								.title(myService.clfcell2.label)
								.snippet(myService.sys2str(myService.CellDataS2BS.sys) + " " +
										myService.band2Freq(myService.CellDataS2BS.band) + "\nRXL: " +
										rssi + "\nCID: " + msgtxt)
								.icon(BitmapDescriptorFactory.fromBitmap(bmp2))
								.anchor(0.5f, 0.5f);
					}
				}
				else if(rssi >= rxllog_value3) { // good Color
					if(myService.isNewCell2Marker) {
						mmarker = new MarkerOptions()
								.position(new LatLng(myService.getFusedLatitude(), myService.getFusedLongitude()))
								.title(myService.clfcell2.label + "\n" + myService.clfcell2.loc)
								.snippet(myService.sys2str(myService.CellDataS2BS.sys) + " " + myService.band2Freq(myService.CellDataS2BS.band) +
										"\nRXL: " + rssi + " / RSRQ: " + myService.CellDataS2BS.rsrq +
										"\nCID: " + msgtxt + "\nDIST: " + myService.getCell2Distance() + " m")
								.icon(BitmapDescriptorFactory.fromBitmap(bmp3L))
								.anchor(0.5f, 0.5f);
						myService.isNewCell2Marker = false;
						isNewCell2MapMarker = true;
					}
					else {
						mmarker = new MarkerOptions()
								.position(new LatLng(myService.getFusedLatitude(), myService.getFusedLongitude()))
								.title(myService.clfcell2.label)
								.snippet(myService.sys2str(myService.CellDataS2BS.sys) + " " +
										myService.band2Freq(myService.CellDataS2BS.band) + "\nRXL: " +
										rssi + "\nCID: " + msgtxt)
								.icon(BitmapDescriptorFactory.fromBitmap(bmp3))
								.anchor(0.5f, 0.5f);
					}
				}
				else if(rssi >= rxllog_value4) { // medium Color
					if(myService.isNewCell2Marker) {
						mmarker = new MarkerOptions()
								.position(new LatLng(myService.getFusedLatitude(), myService.getFusedLongitude()))
								.title(myService.clfcell2.label + "\n" + myService.clfcell2.loc)
								.snippet(myService.sys2str(myService.CellDataS2BS.sys) + " " + myService.band2Freq(myService.CellDataS2BS.band) +
										"\nRXL: " + rssi + " / RSRQ: " + myService.CellDataS2BS.rsrq +
										"\nCID: " + msgtxt + "\nDIST: " + myService.getCell2Distance() + " m")
								.icon(BitmapDescriptorFactory.fromBitmap(bmp4L))
								.anchor(0.5f, 0.5f);
						myService.isNewCell2Marker = false;
						isNewCell2MapMarker = true;
					}
					else {
						mmarker = new MarkerOptions()
								.position(new LatLng(myService.getFusedLatitude(), myService.getFusedLongitude()))
								.title(myService.clfcell2.label)
								.snippet(myService.sys2str(myService.CellDataS2BS.sys) + " " +
										myService.band2Freq(myService.CellDataS2BS.band) + "\nRXL: " +
										rssi + "\nCID: " + msgtxt)
								.icon(BitmapDescriptorFactory.fromBitmap(bmp4))
								.anchor(0.5f, 0.5f);
					}
				}
				else if(rssi >= rxllog_value5) { // bad Color
					if(myService.isNewCell2Marker) {
						mmarker = new MarkerOptions()
								.position(new LatLng(myService.getFusedLatitude(), myService.getFusedLongitude()))
								.title(myService.clfcell2.label + "\n" + myService.clfcell2.loc)
								.snippet(myService.sys2str(myService.CellDataS2BS.sys) + " " + myService.band2Freq(myService.CellDataS2BS.band) +
										"\nRXL: " + rssi + " / RSRQ: " + myService.CellDataS2BS.rsrq +
										"\nCID: " + msgtxt + "\nDIST: " + myService.getCell2Distance() + " m")
								.icon(BitmapDescriptorFactory.fromBitmap(bmp5L))
								.anchor(0.5f, 0.5f);
						myService.isNewCell2Marker = false;
						isNewCell2MapMarker = true;
					}
					else {
						mmarker = new MarkerOptions()
								.position(new LatLng(myService.getFusedLatitude(), myService.getFusedLongitude()))
								.title(myService.clfcell2.label)
								.snippet(myService.sys2str(myService.CellDataS2BS.sys) + " " +
										myService.band2Freq(myService.CellDataS2BS.band) + "\nRXL: " +
										rssi + "\nCID: " + msgtxt)
								.icon(BitmapDescriptorFactory.fromBitmap(bmp5))
								.anchor(0.5f, 0.5f);
					}
				}
				else {  // worst Color
					if(myService.isNewCell2Marker) {
						mmarker = new MarkerOptions()
								.position(new LatLng(myService.getFusedLatitude(), myService.getFusedLongitude()))
								.title(myService.clfcell2.label + "\n" + myService.clfcell2.loc)
								.snippet(myService.sys2str(myService.CellDataS2BS.sys) + " " + myService.band2Freq(myService.CellDataS2BS.band) +
										"\nRXL: " + rssi + " / RSRQ: " + myService.CellDataS2BS.rsrq +
										"\nCID: " + msgtxt + "\nDIST: " + myService.getCell2Distance() + " m")
								.icon(BitmapDescriptorFactory.fromBitmap(bmp6L))
								.anchor(0.5f, 0.5f);
						myService.isNewCell2Marker = false;
						isNewCell2MapMarker = true;
					}
					else {
						mmarker = new MarkerOptions()
								.position(new LatLng(myService.getFusedLatitude(), myService.getFusedLongitude()))
								.title(myService.clfcell2.label)
								.snippet(myService.sys2str(myService.CellDataS2BS.sys) + " " +
										myService.band2Freq(myService.CellDataS2BS.band) + "\nRXL: " +
										rssi + "\nCID: " + msgtxt)
								.icon(BitmapDescriptorFactory.fromBitmap(bmp6))
								.anchor(0.5f, 0.5f);
					}
				}
				// Measured after building the options so onProgressUpdate can compare the current
				// position with the last placed dot.
				Location.distanceBetween(myService.getFusedLatitude(), myService.getFusedLongitude(),
						oldLat, oldLon, distance);
				publishProgress(mmarker);
				try {
					// The loop ends only when isForeground is seen false at the top of a pass, so
					// the task can outlast the foreground period by one sleep.
					Thread.sleep(myService.logintervalkml);
				} catch (InterruptedException e) { }
			}
			Log.v("G-MoN Fragment3", "end MeasuringMarker thread2");
			return null;
		}

	@Override
	protected void onPreExecute() {
	    // Clears hasMeasured and the previous SIM2 track before the loop starts.
	    hasMeasured = false;

	    Log.d("G-MoN Fragment3", "MeasuringMarkers2 remove start");
	    removeMeasuringMarkers2();
	    Log.d("G-MoN Fragment3", "MeasuringMarkers2 removed");
	}
	}

	/**
	 * SIM1 counterpart of DrawMeasuringMarkersTask2, reading CellDataS1BS, clfcell1,
	 * getCellDistance and the isNewCell1Marker flag and filling markers_measuring.
	 */
	public class DrawMeasuringMarkersTask extends AsyncTask<Void, MarkerOptions, Void>
	{

		float[] distance = new float[3];
		double oldLat = 0.0, oldLon = 0.0;
		boolean isNewCell1MapMarker = false;

		/**
		 * Runs on the UI thread before the loop; hasMeasured stays false until onPostExecute.
		 */
		protected void onPreExecute()
		{
			hasMeasured = false;
			Log.d("G-MoN Fragment3", "MeasuringMarkers remove start");
			removeMeasuringMarkers();
			Log.d("G-MoN Fragment3", "MeasuringMarkers removed");
		}

		/**
		 * Builds six normal and six double-size circle bitmaps in the level colours, then loops
		 * while the service is in the foreground.
		 */
		protected Void doInBackground(final Void... nothing)
		{
			Log.d("G-MoN Fragment3", "start MeasuringMarker thread");

			Bitmap.Config conf = Bitmap.Config.ARGB_4444;
			int sig = Integer.MAX_VALUE;
			String cid = "";

			//marker images size 1x
			Bitmap bmp1 = Bitmap.createBitmap(mapPointSize, mapPointSize, conf);
			// ARGB_4444 bitmaps, each a filled circle of diameter mapPointSize in one level
			// colour; preference changes to colours or size take effect in the next task.
			Canvas canvas1 = new Canvas(bmp1);
			Paint color1 = new Paint();
			color1.setColor(l1Color);
			//modify canvas
			canvas1.drawCircle(mapPointSize/2, mapPointSize/2, mapPointSize/2, color1);

			Bitmap bmp2 = Bitmap.createBitmap(mapPointSize, mapPointSize, conf);
			Canvas canvas2 = new Canvas(bmp2);
			Paint color2 = new Paint();
			color2.setColor(l2Color);
			//modify canvas
			canvas2.drawCircle(mapPointSize/2, mapPointSize/2, mapPointSize/2, color2);

			Bitmap bmp3 = Bitmap.createBitmap(mapPointSize, mapPointSize, conf);
			Canvas canvas3 = new Canvas(bmp3);
			Paint color3 = new Paint();
			color3.setColor(l3Color);
			//modify canvas
			canvas3.drawCircle(mapPointSize/2, mapPointSize/2, mapPointSize/2, color3);

			Bitmap bmp4 = Bitmap.createBitmap(mapPointSize, mapPointSize, conf);
			Canvas canvas4 = new Canvas(bmp4);
			Paint color4 = new Paint();
			color4.setColor(l4Color);
			//modify canvas
			canvas4.drawCircle(mapPointSize/2, mapPointSize/2, mapPointSize/2, color4);

			Bitmap bmp5 = Bitmap.createBitmap(mapPointSize, mapPointSize, conf);
			Canvas canvas5 = new Canvas(bmp5);
			Paint color5 = new Paint();
			color5.setColor(l5Color);
			//modify canvas
			canvas5.drawCircle(mapPointSize/2, mapPointSize/2, mapPointSize/2, color5);

			Bitmap bmp6 = Bitmap.createBitmap(mapPointSize, mapPointSize, conf);
			Canvas canvas6 = new Canvas(bmp6);
			Paint color6 = new Paint();
			color6.setColor(l6Color);
			//modify canvas
			canvas6.drawCircle(mapPointSize/2, mapPointSize/2, mapPointSize/2, color6);

			//marker images size 2x (for the marker of a new cell1)
			Bitmap bmp11 = Bitmap.createBitmap(mapPointSize*2, mapPointSize*2, conf);
			// Double-size versions, bmp11 to bmp16, for the first dot after a cell change, drawn
			// with radius mapPointSize around the centre.
			Canvas canvas11 = new Canvas(bmp11);
			Paint color11 = new Paint();
			color11.setColor(l1Color);
			//modify canvas
			canvas11.drawCircle(mapPointSize, mapPointSize, mapPointSize, color11);

			Bitmap bmp12 = Bitmap.createBitmap(mapPointSize*2, mapPointSize*2, conf);
			Canvas canvas12 = new Canvas(bmp12);
			Paint color12 = new Paint();
			color12.setColor(l2Color);
			//modify canvas
			canvas12.drawCircle(mapPointSize, mapPointSize, mapPointSize, color12);

			Bitmap bmp13 = Bitmap.createBitmap(mapPointSize*2, mapPointSize*2, conf);
			Canvas canvas13 = new Canvas(bmp13);
			Paint color13 = new Paint();
			color13.setColor(l3Color);
			//modify canvas
			canvas13.drawCircle(mapPointSize, mapPointSize, mapPointSize, color13);

			Bitmap bmp14 = Bitmap.createBitmap(mapPointSize*2, mapPointSize*2, conf);
			Canvas canvas14 = new Canvas(bmp14);
			Paint color14 = new Paint();
			color14.setColor(l4Color);
			//modify canvas
			canvas14.drawCircle(mapPointSize, mapPointSize, mapPointSize, color14);

			Bitmap bmp15 = Bitmap.createBitmap(mapPointSize*2, mapPointSize*2, conf);
			Canvas canvas15 = new Canvas(bmp15);
			Paint color15 = new Paint();
			color15.setColor(l5Color);
			//modify canvas
			canvas15.drawCircle(mapPointSize, mapPointSize, mapPointSize, color15);

			Bitmap bmp16 = Bitmap.createBitmap(mapPointSize*2, mapPointSize*2, conf);
			Canvas canvas16 = new Canvas(bmp16);
			Paint color16 = new Paint();
			color16.setColor(l6Color);
			//modify canvas
			canvas16.drawCircle(mapPointSize, mapPointSize, mapPointSize, color16);

			MarkerOptions mo;


			// Same level order as the SIM2 task: 200 or above uses the l6 bitmaps, then
			// rxllog_value1 to rxllog_value5 select bmp1 to bmp5 (bmp11 to bmp15 for a new cell),
			// and below value5 bmp6 or bmp16.
			while (myService.isForeground) {
				if (myService.CellDataS1BS.sys == 1) {
					sig = myService.CellDataS1BS.rssi;
					cid = myService.CellDataS1BS.cid;
				} else if (myService.CellDataS1BS.sys == 3) {
					sig = myService.CellDataS1BS.rsrp;
					cid = myService.CellDataS1BS.cid;
				} else if (myService.CellDataS1BS.sys == 4) {
					sig = myService.CellDataS1BS.rsrp;
					cid = myService.CellDataS1BS.cid + "-" + myService.CellDataS1BS.cid_local;
				} else if (myService.CellDataS1BS.sys == 5) {
					sig = myService.CellDataS1BS.rsrp;
					cid = myService.CellDataS1BS.cid_raw;
				}

				if (sig >= 200) {
					// The service flag is cleared after one use, while isNewCell1MapMarker lets
					// this dot skip the minimum distance check in onProgressUpdate.
					if (myService.isNewCell1Marker) {
						mo = new MarkerOptions().position(new LatLng(myService.getFusedLatitude(), myService.getFusedLongitude()))
								.title(myService.clfcell1.label + "\n" + myService.clfcell1.loc)
								.snippet(myService.sys2str(myService.CellDataS1BS.sys) + " " + myService.band2Freq(myService.CellDataS1BS.band) + "\nRXL: " + sig + " / " + "RSRQ: " + myService.CellDataS1BS.rsrq + "\nCID: " + cid + "\nDIST: " + myService.getCellDistance() + " m")
								.icon(BitmapDescriptorFactory.fromBitmap(bmp16))
								.anchor(0.5F, 0.5F);
						myService.isNewCell1Marker = false;
						isNewCell1MapMarker = true;

					} else {
						mo = new MarkerOptions().position(new LatLng(myService.getFusedLatitude(), myService.getFusedLongitude()))
								.title(myService.clfcell1.label)
								.snippet(myService.sys2str(myService.CellDataS1BS.sys) + " " + myService.band2Freq(myService.CellDataS1BS.band) + "\nRXL: " + sig + "\nCID: " + cid)
								.icon(BitmapDescriptorFactory.fromBitmap(bmp6))
								.anchor(0.5F, 0.5F);
					}
				} else if (sig >= rxllog_value1) {
					if (myService.isNewCell1Marker) {
						mo = new MarkerOptions().position(new LatLng(myService.getFusedLatitude(), myService.getFusedLongitude()))
								.title(myService.clfcell1.label + "\n" + myService.clfcell1.loc)
								.snippet(myService.sys2str(myService.CellDataS1BS.sys) + " " + myService.band2Freq(myService.CellDataS1BS.band) + "\nRXL: " + sig + " / " + "RSRQ: " + myService.CellDataS1BS.rsrq + "\nCID: " + cid + "\nDIST: " + myService.getCellDistance() + " m")
								.icon(BitmapDescriptorFactory.fromBitmap(bmp11))
								.anchor(0.5F, 0.5F);
						myService.isNewCell1Marker = false;
						isNewCell1MapMarker = true;

					} else {
						mo = new MarkerOptions().position(new LatLng(myService.getFusedLatitude(), myService.getFusedLongitude()))
								.title(myService.clfcell1.label)
								.snippet(myService.sys2str(myService.CellDataS1BS.sys) + " " + myService.band2Freq(myService.CellDataS1BS.band) + "\nRXL: " + sig + "\nCID: " + cid)
								.icon(BitmapDescriptorFactory.fromBitmap(bmp1))
								.anchor(0.5F, 0.5F);
					}
				} else if (sig >= rxllog_value2) {
					if (myService.isNewCell1Marker) {
						mo = new MarkerOptions().position(new LatLng(myService.getFusedLatitude(), myService.getFusedLongitude()))
								.title(myService.clfcell1.label + "\n" + myService.clfcell1.loc)
								.snippet(myService.sys2str(myService.CellDataS1BS.sys) + " " + myService.band2Freq(myService.CellDataS1BS.band) + "\nRXL: " + sig + " / " + "RSRQ: " + myService.CellDataS1BS.rsrq + "\nCID: " + cid + "\nDIST: " + myService.getCellDistance() + " m")
								.icon(BitmapDescriptorFactory.fromBitmap(bmp12))
								.anchor(0.5F, 0.5F);
						myService.isNewCell1Marker = false;
						isNewCell1MapMarker = true;

					} else {
						mo = new MarkerOptions().position(new LatLng(myService.getFusedLatitude(), myService.getFusedLongitude()))
								.title(myService.clfcell1.label)
								.snippet(myService.sys2str(myService.CellDataS1BS.sys) + " " + myService.band2Freq(myService.CellDataS1BS.band) + "\nRXL: " + sig + "\nCID: " + cid)
								.icon(BitmapDescriptorFactory.fromBitmap(bmp2))
								.anchor(0.5F, 0.5F);
					}
				} else if (sig >= rxllog_value3) {
					if (myService.isNewCell1Marker) {
						mo = new MarkerOptions().position(new LatLng(myService.getFusedLatitude(), myService.getFusedLongitude()))
								.title(myService.clfcell1.label + "\n" + myService.clfcell1.loc)
								.snippet(myService.sys2str(myService.CellDataS1BS.sys) + " " + myService.band2Freq(myService.CellDataS1BS.band) + "\nRXL: " + sig + " / " + "RSRQ: " + myService.CellDataS1BS.rsrq + "\nCID: " + cid + "\nDIST: " + myService.getCellDistance() + " m")
								.icon(BitmapDescriptorFactory.fromBitmap(bmp13))
								.anchor(0.5F, 0.5F);
						myService.isNewCell1Marker = false;
						isNewCell1MapMarker = true;

					} else {
						mo = new MarkerOptions().position(new LatLng(myService.getFusedLatitude(), myService.getFusedLongitude()))
								.title(myService.clfcell1.label)
								.snippet(myService.sys2str(myService.CellDataS1BS.sys) + " " + myService.band2Freq(myService.CellDataS1BS.band) + "\nRXL: " + sig + "\nCID: " + cid)
								.icon(BitmapDescriptorFactory.fromBitmap(bmp3))
								.anchor(0.5F, 0.5F);
					}
				} else if (sig >= rxllog_value4) {
					if (myService.isNewCell1Marker) {
						mo = new MarkerOptions().position(new LatLng(myService.getFusedLatitude(), myService.getFusedLongitude()))
								.title(myService.clfcell1.label + "\n" + myService.clfcell1.loc)
								.snippet(myService.sys2str(myService.CellDataS1BS.sys) + " " + myService.band2Freq(myService.CellDataS1BS.band) + "\nRXL: " + sig + " / " + "RSRQ: " + myService.CellDataS1BS.rsrq + "\nCID: " + cid + "\nDIST: " + myService.getCellDistance() + " m")
								.icon(BitmapDescriptorFactory.fromBitmap(bmp14))
								.anchor(0.5F, 0.5F);
						myService.isNewCell1Marker = false;
						isNewCell1MapMarker = true;

					} else {
						mo = new MarkerOptions().position(new LatLng(myService.getFusedLatitude(), myService.getFusedLongitude()))
								.title(myService.clfcell1.label)
								.snippet(myService.sys2str(myService.CellDataS1BS.sys) + " " + myService.band2Freq(myService.CellDataS1BS.band) + "\nRXL: " + sig + "\nCID: " + cid)
								.icon(BitmapDescriptorFactory.fromBitmap(bmp4))
								.anchor(0.5F, 0.5F);
					}
				} else if (sig >= rxllog_value5) {
					if (myService.isNewCell1Marker) {
						mo = new MarkerOptions().position(new LatLng(myService.getFusedLatitude(), myService.getFusedLongitude()))
								.title(myService.clfcell1.label + "\n" + myService.clfcell1.loc)
								.snippet(myService.sys2str(myService.CellDataS1BS.sys) + " " + myService.band2Freq(myService.CellDataS1BS.band) + "\nRXL: " + sig + " / " + "RSRQ: " + myService.CellDataS1BS.rsrq + "\nCID: " + cid + "\nDIST: " + myService.getCellDistance() + " m")
								.icon(BitmapDescriptorFactory.fromBitmap(bmp15))
								.anchor(0.5F, 0.5F);
						myService.isNewCell1Marker = false;
						isNewCell1MapMarker = true;

					} else {
						mo = new MarkerOptions().position(new LatLng(myService.getFusedLatitude(), myService.getFusedLongitude()))
								.title(myService.clfcell1.label)
								.snippet(myService.sys2str(myService.CellDataS1BS.sys) + " " + myService.band2Freq(myService.CellDataS1BS.band) + "\nRXL: " + sig + "\nCID: " + cid)
								.icon(BitmapDescriptorFactory.fromBitmap(bmp5))
								.anchor(0.5F, 0.5F);
					}
				} else {
					if (myService.isNewCell1Marker) {
						mo = new MarkerOptions().position(new LatLng(myService.getFusedLatitude(), myService.getFusedLongitude()))
								.title(myService.clfcell1.label + "\n" + myService.clfcell1.loc)
								.snippet(myService.sys2str(myService.CellDataS1BS.sys) + " " + myService.band2Freq(myService.CellDataS1BS.band) + "\nRXL: " + sig + " / " + "RSRQ: " + myService.CellDataS1BS.rsrq + "\nCID: " + cid + "\nDIST: " + myService.getCellDistance() + " m")
								.icon(BitmapDescriptorFactory.fromBitmap(bmp16))
								.anchor(0.5F, 0.5F);
						myService.isNewCell1Marker = false;
						isNewCell1MapMarker = true;

					} else {
						mo = new MarkerOptions().position(new LatLng(myService.getFusedLatitude(), myService.getFusedLongitude()))
								.title(myService.clfcell1.label)
								.snippet(myService.sys2str(myService.CellDataS1BS.sys) + " " + myService.band2Freq(myService.CellDataS1BS.band) + "\nRXL: " + sig + "\nCID: " + cid)
								.icon(BitmapDescriptorFactory.fromBitmap(bmp6))
								.anchor(0.5F, 0.5F);
					}

				}

				// Measured before publishing, against the position of the last dot actually
				// placed.
				Location.distanceBetween(myService.getFusedLatitude(), myService.getFusedLongitude(), oldLat, oldLon, distance);
				publishProgress(mo);
				try {
					Thread.sleep(myService.logintervalkml);
				} catch (InterruptedException e) {
				}
			}
			Log.v("G-MoN Fragment3", "end MeasuringMarker thread2");
			return null;
		}

		/**
		 * Applies pending hide and show requests first, then adds the dot with visibility isShow
		 * when allowed, records its position as the new reference, and trims the oldest dot beyond
		 * mapMaxPoints.
		 */
		protected void onProgressUpdate(MarkerOptions... marker)
		{
			final Marker m2;
			if (setHide) {
				setHide = false;
				hideMeasuringMarkers();
			}

			if (setShow) {
				setShow = false;
				showMeasuringMarkers();
			}

			// Same condition as in the SIM2 task: not paused, and either far enough, the new-cell
			// dot, or minimum distance off.
			if((!myService.isPaused) & ((distance[0] > myService.minDistance) | (isNewCell1MapMarker | !myService.isSetMinDistance))) {
				m2 = googleMap.addMarker(marker[0]);
				// New dots take isShow, so dots logged while SIM2 is displayed start hidden.
				m2.setVisible(isShow);
				markers_measuring.add(m2);
				oldLat = myService.getFusedLatitude();
				oldLon = myService.getFusedLongitude();
				isNewCell1MapMarker = false;
			}

			if(markers_measuring.size() > mapMaxPoints) {
				markers_measuring.get(0).remove();
				markers_measuring.remove(0);
			}
		}

		/**
		 * Marks measuring as finished so the tick may start new tasks, and keeps the SIM
		 * bookkeeping active through hasMeasured.
		 */
		protected void onPostExecute(Void nothing)
		{
			isMeasuring = false;
			hasMeasured = true;
			Log.v("G-MoN Fragment3", "end MeasuringMarker onPostExecute");
		}
	}

}
