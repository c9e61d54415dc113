package de.dorroza.gmonpro;
import android.app.Service;
import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.hardware.Sensor;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.media.Ringtone;
import android.os.Binder;
import android.os.Handler;
import android.os.IBinder;
import android.telephony.CellInfo;
import android.telephony.PhoneStateListener;
import android.telephony.SubscriptionManager;
import android.telephony.TelephonyManager;
import android.telephony.gsm.GsmCellLocation;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.location.LocationListener;
import com.google.android.gms.location.LocationRequest;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.List;
import java.util.Set;
import java.util.Timer;
import java.util.TimerTask;

public class MainService extends Service implements LocationListener {
    /**
     * The binder hands the running service object straight to a client that binds in the same
     * process. It does not work across processes because no marshalling is involved.
     */
    public class MyLocalBinder extends Binder {
        MainService getService() {
            return MainService.this;
        }
    }
    /**
     * One binder is created per service instance, so every bind returns this same object.
     */
    private final IBinder myBinder = new MyLocalBinder();

    /**
     * Every field defaults to "--". A value that was never filled in therefore shows as "--" and
     * never as null.
     */
    public class CellCardValues {
        String net = "--";
        String state = "--";
        String mcc = "--";
        String mnc = "--";
        String roam = "--";
        String cid = "--";
        String lac = "--";
        String rnc = "--";
        String arfcn = "--";
        String code = "--";
        String type = "--";
        String rawcid = "--";
        String rawcid_old = "--";
        String band = "--";
        String bw = "--";
    }

    /**
     * Number fields start at -1 and text fields at "--", so callers can tell a SIM that has not
     * been read from one that has.
     */
    public class SimData {
        int subid = -1;
        int slotid = -1;
        int carrierid = -1;
        int cardid = -1;
        int subtype = -1;
        int state = -1;
        String simid = "--";
        String countryiso = "--";
        String displayname = "--";
        String carriername = "--";
        String mcc = "--";
        String mnc = "--";
        String number = "--";
        String mcc_str = "--";
        String mnc_str = "--";
        String carrieridname = "--";
    }

    /**
     * A fresh instance holds 0 in every number and an empty text, except cidraw, which starts as
     * "n/a".
     */
    public class CLFCellData {
        double lat = 0;
        double lon = 0;
        int rat = 0;
        String text = "";
        int sys = 0;
        String label = "";
        int azi = 0;
        float height = 0;
        int hbw = 0;
        int vbw = 0;
        int tilt = 0;
        String loc = "";
        int time = 0;
        String cidraw = "n/a";
    }

    /**
     * The constructor stores all nine values exactly as given and does no range or null checks.
     */
    public class CellDataNB {
        String plmn;
        int sys;
        String cid;
        String lac;
        int code;
        int ch;
        int rxl;
        int rxq;
        int cs;
        CellDataNB(String plmn, int sys, String cid, String lac, int code, int ch, int rxl, int rxq, int cs) {
            this.plmn = plmn;
            this.sys = sys;
            this.cid = cid;
            this.lac = lac;
            this.code = code;
            this.ch = ch;
            this.rxl = rxl;
            this.rxq = rxq;
            this.cs = cs;
        }
    }

    private static final String TAG = "G-MoN Service";
    private static final int PLAY_SERVICES_RESOLUTION_REQUEST = 9000;

    /**
     * The reference is taken at construction, but Context calls through it work only once the
     * system has attached the base context, which happens before onCreate. Use it from onCreate
     * onward.
     */
    Context context = this;
    TimerTask timerTask;
    Timer timer;
    Runnable runnable;
    /**
     * Each Handler binds to the Looper of the thread that constructs the service. For a service
     * created by the system that is the main thread, so anything posted through either one runs
     * there.
     */
    final Handler handler = new Handler();
    final Handler mHandler = new Handler();
    boolean mStopHandler = false;
    DBHelper dbHelper;
    SQLiteDatabase db;
    GsmCellLocation gsmloc;
    Process process;
    boolean isDualSim = false;
    TelephonyManager tm, tm1, tm2, tm3;

    private PhoneStateListener phoneListener, phoneListener1, phoneListener2, phoneListener3;
    SubscriptionManager sm;
    boolean isMediaTek = false;

    //Reflection-Felder
    Field fieldGsmTa,fieldLteSS,fieldWcdmaSS,fieldGsmSS,fieldRsnr,fieldGsmBer, fieldWcdmaEcno,fieldWcdmaBer,fieldRsrq, fieldCqi;

    //Reflection-Methoden
    Method GsmRscpQdbm, GsmRssiQdbm,WcdmaRscp,WcdmaEcio,GsmDbm,GsmEcno,GsmSignalDbm,GsmSignalStrengthDbm,WcdmaRssi,GsmDbm_DRA,GsmEcio_DRA,GsmEcn0Qdbm;
    //Methoden für LTE
    Method LteSignalStrength,LteRsrp,LteRsrq,LteRssnr,LteCqi;
    Method Dbm;

    /**
     * These formatters are static and shared by every instance. SimpleDateFormat keeps mutable
     * state, so each one must be used from one thread at a time. All of them use the default
     * locale and time zone.
     */
    public static final SimpleDateFormat sdf_date = new SimpleDateFormat("yyyy/MM/dd"); // date
    public static final SimpleDateFormat log_date = new SimpleDateFormat("yyyy/MM/dd"); // date
    public static final SimpleDateFormat file_date = new SimpleDateFormat("yyyyMMdd"); // date
    public static final SimpleDateFormat log_time = new SimpleDateFormat("HH:mm:ss"); // time
    public static final SimpleDateFormat file_time = new SimpleDateFormat("HHmmss"); // time
    /**
     * The single X prints the zone as "Z" for UTC and as a signed hour offset otherwise. 12:35:07
     * UTC gives "2009-05-08T12:35:07Z", and the same instant at UTC+2 gives
     * "2009-05-08T14:35:07+02".
     */
    public static final SimpleDateFormat kml_time = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ssX"); //Format 2009-05-08T12:35:07Z

    List<Integer> cidList=new ArrayList<Integer>();
    List<Integer> lacList=new ArrayList<Integer>();
    List<Integer> arfcnList=new ArrayList<Integer>();
    List<Integer> pciList=new ArrayList<Integer>();
    List<Integer> sysList=new ArrayList<Integer>();
    List<Integer> levelList=new ArrayList<Integer>();
    List<Integer> mccList=new ArrayList<Integer>();
    List<Integer> mncList=new ArrayList<Integer>();
    List<Integer> bandwidthList=new ArrayList<Integer>();

    List<Boolean> regList=new ArrayList<Boolean>();
    List<Boolean> regList1=new ArrayList<Boolean>();
    List<Boolean> regList2=new ArrayList<Boolean>();
    List<Boolean> regList3=new ArrayList<Boolean>();

    List<Integer> serv_bandwidthList=new ArrayList<Integer>();
    List<Integer> serv_cidList=new ArrayList<Integer>();
    List<Integer> serv_lacList=new ArrayList<Integer>();
    List<Integer> serv_arfcnList=new ArrayList<Integer>();
    List<Integer> serv_pciList=new ArrayList<Integer>();
    List<Integer> serv_sysList=new ArrayList<Integer>();
    List<Integer> serv_levelList=new ArrayList<Integer>();
    List<Integer> serv_mccList=new ArrayList<Integer>();
    List<Integer> serv_mncList=new ArrayList<Integer>();
    List<Integer> serv_dbmList=new ArrayList<Integer>();
    List<Integer> serv_LteRsrqFieldList=new ArrayList<Integer>();
    List<Integer> serv_LteRsnrFieldList=new ArrayList<Integer>();
    List<Integer> serv_LteCqiFieldList=new ArrayList<Integer>();
    List<Integer> serv_LteTaFieldList=new ArrayList<Integer>();
    List<Integer> serv_GsmTaFieldList=new ArrayList<Integer>();
    List<Integer> serv_GsmBerFieldList=new ArrayList<Integer>();
    List<Integer> serv_WcdmaBerFieldList=new ArrayList<Integer>();
    List<Integer> serv_LteSSFieldList=new ArrayList<Integer>();
    List<Integer> serv_WcdmaSSFieldList=new ArrayList<Integer>();
    List<Integer> serv_GsmSSFieldList=new ArrayList<Integer>();

    ArrayList<String[]> neighborList=new ArrayList<String[]>();
    ArrayList<String[]> neighborList1=new ArrayList<String[]>();
    ArrayList<String[]> neighborList2=new ArrayList<String[]>();
    ArrayList<String[]> neighborList3=new ArrayList<String[]>();

    /**
     * Integer.MAX_VALUE marks "not reported yet", the same value the telephony API uses for an
     * unavailable CellInfo or SignalStrength field. Test for it before doing any arithmetic,
     * because MAX_VALUE + 1 wraps to -2147483648 and would look like a real reading.
     */
    int gsm_signalstrength = Integer.MAX_VALUE;
    int calcRssi = Integer.MAX_VALUE;
    int gsmBitErrorRate = Integer.MAX_VALUE;
    int serv_state = Integer.MAX_VALUE;
    int gsmSignalStrengthDbm = Integer.MAX_VALUE;
    /**
     * Unlike the signal fields, mnc starts at -1, so a check for MAX_VALUE will not catch an unset
     * value here.
     */
    int mnc = -1;
    int lteRssnr = Integer.MAX_VALUE;
    int gsmEcn0Qdbm = Integer.MAX_VALUE;
    int gsmDbm_DRA = Integer.MAX_VALUE;
    int gsmEcio_DRA = Integer.MAX_VALUE;
    int gsmRssiQdbm = Integer.MAX_VALUE;
    int api_2g_rssi = Integer.MAX_VALUE;
    int api_2g_qual = Integer.MAX_VALUE;
    int api_3g_rscp = Integer.MAX_VALUE;
    int api_4g_rssi = Integer.MAX_VALUE;
    int api_3g_rsrq = Integer.MAX_VALUE;
    int api_4g_rsrp = Integer.MAX_VALUE;
    int lteRsrp = Integer.MAX_VALUE;
    int api_4g_rsrq = Integer.MAX_VALUE;
    int lteRsrq = Integer.MAX_VALUE;
    int api_4g_rsnr = Integer.MAX_VALUE;
    int api_5g_rsrp = Integer.MAX_VALUE;
    int api_5g_rsrq = Integer.MAX_VALUE;
    int api_5g_sinr = Integer.MAX_VALUE;

    int api_4g_ta = Integer.MAX_VALUE;
    int api_2g_ta = Integer.MAX_VALUE;
    int api_4g_rssi2 = Integer.MAX_VALUE;
    int api_4g_rsnr2 = Integer.MAX_VALUE;
    int api_4g_cqi2 = Integer.MAX_VALUE;
    int gsmRscpQdbm = Integer.MAX_VALUE;
    int wcdmaRssi = Integer.MAX_VALUE;
    int lte_signalstrength = Integer.MAX_VALUE;
    int api_4g_cqi = Integer.MAX_VALUE;
    int lteCqi = Integer.MAX_VALUE;
    int nettype_1servS1 = 0;
    int nettype_1servS2 = 0;
    int phonetype = 0;
    /**
     * GsmCellLocation reports -1 for an unknown cid, lac or psc, so -1 is the "unknown" value
     * here, not MAX_VALUE as in the signal fields.
     */
    int gsmloc_cid = -1;
    int gsmloc_lac = -1;
    int gsmloc_psc = -1;
    int api_3g_psc = Integer.MAX_VALUE;
    int api_4g_pci = Integer.MAX_VALUE;
    int clf_ez = 0;
    int clf_z = 0;
    String str_1serv_state = "--";
    String str_1serv_opnum = "00000";
    String str_2serv_opnum = "00000";
    String str_1serv_opmnc = "--";
    String str_1serv_opmcc = "--";
    String  clffilepath="",str_2serv_opmnc = "--",str_2serv_opmcc = "--",gmon_dir="/sdcard/gmonpro",str_1serv_rawcid_old ="--",str_2serv_rawcid_old ="--",str_1serv_lac_old ="--",str_1serv_mcc_old ="--",str_1serv_mnc_old ="--";

    String cid1Notify="0";
    String cid2Notify="0";

    boolean isNotifyC1Select = false;
    boolean isNotifyC2Select = false;
    boolean isNotifyC1Search = false;
    boolean isNotifyC2Search = false;
    int kmlplacemarkname = -1;
    int minDistance = 5;
    private Sensor sensorAccelerometer;
    private Sensor sensorMagneticField;
    SensorEventListener sensorEventListenerAccelrometer;
    SensorEventListener sensorEventListenerMagneticField;
    /**
     * These arrays stay null until values are assigned to them, so code that reads them has to
     * handle null.
     */
    private float[] floatGravity;
    private float[] floatGeoMagnetic;
    private float[] floatOrientation;
    private float[] floatRotationMatrix;
    float[] cell_distance;
    float[] cell2_distance;
    float[] cell_compass;
    float[] cell2_compass;
    float degree;
    private float currentDegree,currentDegree2;

    boolean isBackwards;
    boolean isPSensor;
    /**
     * Each list stays null until a cell scan stores one, so readers must check for null as well as
     * for an empty list.
     */
    List<CellInfo> GlobalCellInfoList1 = null;
    List<CellInfo> GlobalCellInfoList2 = null;
    List<CellInfo> GlobalCellInfoList3 = null;

    String ringCell1Select="DEFAULT_SOUND";
    String ringCell2Select = "DEFAULT_SOUND";
    String ringCell1Search = "DEFAULT_SOUND";
    String ringCell2Search = "DEFAULT_SOUND";
    Ringtone rCell1Select,rCell2Select,rCell1Search,rCell2Search;

    int regCellCount = -1;
    SimData Sim1,Sim2, Sim3;
    int getDbm1 = Integer.MAX_VALUE;
    String[] nachbarn1, nachbarn2;
    int max_neighbors =0;
    int getDbm2 = Integer.MAX_VALUE;
    boolean isShowClfLoc,isSysCriterion,isShowFreqInNeighbours;
    boolean isOnlyActiveSys=false,oldisOnlyActiveSys = false;
    int l1Color = 0,l2Color = 0,l3Color = 0,l4Color = 0,l5Color = 0,l6Color = 0;
    int gNBLength =22;
    int bandwith = -1;
    boolean do_clf_scan = true;
    boolean stop_clfimport_pro = false;
    StringBuilder clf_error_lines = new StringBuilder();
    CLFCellData clfcell1,clfcell2;
    int geoBearing=0;
    int simcards = -1;
    int zeroregcell1 = 0, zeroregcell2 = 0, zeroregcell3 = 0;

    /**
     * These stay null until the first cell data for that SIM is built, so readers must check them
     * first.
     */
    CellData CellDataS1BS,CellDataS2BS,CellDataS3BS;
    CellCardValues CCValuesS1Lbl,CCValuesS2Lbl,CCValuesS3Lbl;
    ArrayList<CellDataNB> CellDataS1NB = new ArrayList<CellDataNB>();
    ArrayList<CellDataNB> CellDataS2NB = new ArrayList<CellDataNB>();
    ArrayList<CellDataNB> CellDataS3NB = new ArrayList<CellDataNB>();

    /**
     * These per-SIM values use the same MAX_VALUE "not reported" marker as the fields above, so
     * they need the same check before use.
     */
    int ss1Rssi = Integer.MAX_VALUE;
    int ss1Rssnr = Integer.MAX_VALUE;
    int ss1Rsrp = Integer.MAX_VALUE;
    int ss1Rsrq = Integer.MAX_VALUE;
    int ss1Cqi = Integer.MAX_VALUE;
    int ss1Ta = Integer.MAX_VALUE;
    int ss1Rscp = Integer.MAX_VALUE;
    int ss1Ecno = Integer.MAX_VALUE;
    int ss1Ber = Integer.MAX_VALUE;
    int ss2Rssi = Integer.MAX_VALUE;
    int ss2Rssnr = Integer.MAX_VALUE;
    int ss2Rsrp = Integer.MAX_VALUE;
    int ss2Rsrq = Integer.MAX_VALUE;
    int ss2Cqi = Integer.MAX_VALUE;
    int ss2Ta = Integer.MAX_VALUE;
    int ss2Rscp = Integer.MAX_VALUE;
    int ss2Ecno = Integer.MAX_VALUE;
    int ss2Ber = Integer.MAX_VALUE;
    int ss3Rssi = Integer.MAX_VALUE;
    int ss3Rssnr = Integer.MAX_VALUE;
    int ss3Rsrp = Integer.MAX_VALUE;
    int ss3Rsrq = Integer.MAX_VALUE;
    int ss3Cqi = Integer.MAX_VALUE;
    int ss3Ta = Integer.MAX_VALUE;
    int ss3Rscp = Integer.MAX_VALUE;
    int ss3Ecno = Integer.MAX_VALUE;
    int ss3Ber = Integer.MAX_VALUE;

    DecimalFormatSymbols formatSymbols;
    DecimalFormat df0,df1,df2,df4, df5,df6;

    /**
     * These are boxed Longs and stay null until assigned. Unboxing them in arithmetic before the
     * first assignment throws NullPointerException.
     */
    Long dlspeed_kbps, ulspeed_kbps, old_mobileTxBytes, old_mobileRxBytes;
    Long mobileRxBytes;
    Long mobileTxBytes;

    int wcdmaRscp = Integer.MAX_VALUE;
    int wcdmaEcio = Integer.MAX_VALUE;
    int gsmDbm = Integer.MAX_VALUE;
    int gsmEcno = Integer.MAX_VALUE;
    int gsmSignalDbm = Integer.MAX_VALUE;

    //Permission-Grund-Werte
    int permission_phone_state, permission_coarse_location, permission_fine_location, permission_write_external_storage;

    boolean isRoaming = false;
    boolean is2Sim = false;
    boolean is3Sim = false;
    boolean is1Sim = false;

    boolean isGsmSignalStrengthDbmValid = false;
    boolean isGsmTaValid = false;
    boolean isLteRssnrValid = false;
    boolean isLteRsrpValid = false;
    boolean isLteRsrqValid = false;
    boolean isLteCqiValid = false;
    boolean isGsmEcn0QdbmValid = false;
    boolean isGsmRssiQdbmValid = false;
    boolean isGsmRscpQdbmValid = false;
    boolean isGsmBerValid = false;
    boolean force_updates = false;
    boolean isWcdmaBerValid = false;
    boolean isGsmDbm_DRAValid = false;
    boolean isGsmEcio_DRAValid = false;
    boolean isLteSignalStrengthValid = false;
    boolean isWcdmaSSValid = false;
    boolean isGsmSSValid = false;
    boolean gsmdb_da = false;
    boolean isWcdmaRscpValid = false;
    boolean isWcdmaEcioValid = false;
    boolean isGsmDbmValid = false;
    boolean isWcdmaRssiValid = false;
    boolean isGsmEcnoValid = false;
    boolean isGsmSignalDbmValid = false;
    boolean isWcdmaEcnoValid = false;
    boolean isDbmValid = false;

    int track_lte_ta = -1;
    int ss1SsRsrp = Integer.MAX_VALUE;
    int ss1SsRsrq = Integer.MAX_VALUE;
    int ss1SsSinr = Integer.MAX_VALUE;
    int ss1CsiRsrp = Integer.MAX_VALUE;
    int ss1CsiRsrq = Integer.MAX_VALUE;
    int ss1CsiSinr = Integer.MAX_VALUE;
    int ss2SsRsrp = Integer.MAX_VALUE;
    int ss2SsRsrq = Integer.MAX_VALUE;
    int ss2SsSinr = Integer.MAX_VALUE;
    int ss2CsiRsrp = Integer.MAX_VALUE;
    int ss2CsiRsrq = Integer.MAX_VALUE;
    int ss2CsiSinr = Integer.MAX_VALUE;
    int ss3SsRsrp = Integer.MAX_VALUE;
    int ss3SsRsrq = Integer.MAX_VALUE;
    int ss3SsSinr = Integer.MAX_VALUE;
    int ss3CsiRsrp = Integer.MAX_VALUE;
    int ss3CsiRsrq = Integer.MAX_VALUE;
    int ss3CsiSinr = Integer.MAX_VALUE;
    int track_gsm_ta = -1;
    int track_cqi = -1;
    int max_ca = -1;
    int track_ltea = -1;
    int track_duplex = -1;
    int sim_overview = -1;
    int track_cqi2 = -1;
    int track_gsm_ta2 = -1;
    int track_lte_ta2 = -1;
    int queryLACCriterion = 5;
    /**
     * This starts as an empty array rather than null, so its length can be read and looped over
     * before the first real value arrives.
     */
    int[] CACellBandwidths = new int[]{};
    int mapNeighbourRadius = 1000;
    int oldmapNeighbourRadius = 1000;
    int activeTab = 0;
    boolean isForeground=false;
    boolean isSim1Csv=true;
    boolean isSim2Csv=true;
    boolean isSim1Kml=true;
    boolean isSim2Kml=true;

    boolean refreshMap=false;
    boolean isPaused = false;
    boolean showAllPlmnInMap = true;
    boolean isDBOld = false;
    Set<String> lac_selections,lac3G_selections,log_selections;
    int logintervalcsv = 1,logintervalkml = 1;
    int phonecount = 0;
    boolean isExynos = false;
    int rxllog_value1 = -1,rxllog_value2 = -1,rxllog_value3 = -1,rxllog_value4 = -1,rxllog_value5 = -1,logduration = 0;

    boolean isFusedLocationMissing = false;
    int csvmode = -1;
    boolean isSetMinDistance = true;

    //CatLog-Schreiber
    boolean isLogCat = false;

    //für FL
    double rsnr_factor, fusedLatitude,fusedLongitude;
    int fusedAccuracy, fusedSpeed, fusedBearing, fusedAltitude;

    boolean isNewCell1Log = false,isNewCell2Log = false;
    boolean isNewCell1Marker = false,isNewCell2Marker = false;

    /**
     * Both values are in degrees and are used for angle arithmetic. For example, a bearing of -30
     * plus WHOLE_CIRCLE gives 330.
     */
    private static final int HALF_CIRCLE = 180;
    private static final int WHOLE_CIRCLE = 360;
    private GoogleApiClient mGoogleApiClient;
    private LocationRequest mLocationRequest;
    private SensorManager mSensorManager;

}
