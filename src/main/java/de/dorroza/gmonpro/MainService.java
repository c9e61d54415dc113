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
import android.hardware.SensorEvent;
import android.net.TrafficStats;
import android.os.Build;
import android.telephony.CellLocation;
import android.telephony.ServiceState;
import android.telephony.SignalStrength;
import android.telephony.TelephonyDisplayInfo;
import java.lang.reflect.InvocationTargetException;
import java.util.Locale;
import android.app.Activity;
import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.graphics.Color;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.os.Bundle;
import android.os.Environment;
import android.preference.PreferenceManager;
import android.util.Log;
import android.widget.Toast;
import androidx.annotation.RequiresApi;
import androidx.core.app.NotificationCompat;
import androidx.core.content.ContextCompat;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GoogleApiAvailability;
import com.google.android.gms.common.GooglePlayServicesUtil;
import com.google.android.gms.location.LocationServices;
import es.dmoral.toasty.Toasty;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import me.weishu.reflection.Reflection;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.telephony.SubscriptionInfo;
import java.io.BufferedWriter;
import java.io.OutputStreamWriter;
import java.util.Date;
import java.math.BigDecimal;
import java.math.RoundingMode;
import android.telephony.CellSignalStrengthGsm;
import android.telephony.CellSignalStrengthLte;
import android.telephony.CellSignalStrengthWcdma;
import android.telephony.CellIdentityLte;
import android.telephony.CellIdentityNr;
import android.telephony.CellInfoGsm;
import android.telephony.CellInfoLte;
import android.telephony.CellInfoNr;
import android.telephony.CellInfoWcdma;
import android.telephony.CellSignalStrengthNr;
import android.telephony.NetworkRegistrationInfo;
import android.media.RingtoneManager;
import android.net.Uri;
import java.util.LinkedHashSet;
import android.content.ContentValues;
import java.io.BufferedReader;
import java.io.FileInputStream;
import java.io.InputStreamReader;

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

    /** DBHelper */
    DBHelper dbHelper;
    SQLiteDatabase db;
    GsmCellLocation gsmloc;
    Process process;
    boolean isDualSim = false;
    TelephonyManager tm, tm1, tm2, tm3;

    private PhoneStateListener phoneListener, phoneListener1, phoneListener2, phoneListener3;
    SubscriptionManager sm;
  /**
   * When true, several readings are taken as raw indices and converted: ASU - 113 for 2G/3G
   * levels, and the offset and scale formulas for NR.
   */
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

    /**
     * The api_ fields choose the conversion mode. At Integer.MAX_VALUE no numbered mode matches,
     * so the else or default branch applies.
     */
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
    /**
     * 0 takes the UMTS code from gsmloc_psc and 1 from serv_pciList. Any other value, including
     * this default, keeps the code already set from serv_pciList.
     */
    int api_3g_psc   = Integer.MAX_VALUE;
    /**
     * Same rule as api_3g_psc, applied to the first LTE cell only.
     */
    int api_4g_pci   = Integer.MAX_VALUE;
    int clf_ez = 0;
    int clf_z = 0;
    String str_1serv_state = "--";
    String str_1serv_opnum = "00000";
    String str_2serv_opnum = "00000";

    /**
     * "--" marks a missing text value throughout; arfcn2band and uarfcn2band return it unchanged.
     */
    String str_1serv_opmnc = "--";
    String str_1serv_opmcc = "--";
    String  clffilepath="",str_2serv_opmnc = "--",str_2serv_opmcc = "--",gmon_dir="/sdcard/gmonpro",str_1serv_rawcid_old ="--",str_2serv_rawcid_old ="--",str_1serv_lac_old ="--",str_1serv_mcc_old ="--",str_1serv_mnc_old ="--";

    String cid1Notify="0";
    String cid2Notify="0";

    boolean isNotifyC1Select = false;
    boolean isNotifyC2Select = false;
    boolean isNotifyC1Search = false;
    boolean isNotifyC2Search = false;
    /**
     * Chooses what the first placemark after a new-cell flag is named; see the selection in the
     * logging loops.
     */
    int kmlplacemarkname = -1;
    /**
     * Metres that must be exceeded (strictly greater) since the last written row before a new row
     * is written.
     */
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
    float[] cell_distance; // filled by Location.distanceBetween
    float[] cell2_distance; // filled by Location.distanceBetween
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
    /**
     * Stays at -1 until the first parse reaches the end of the loop.
     */
    int regCellCount = -1;
    SimData Sim1,Sim2, Sim3;
  /**
   * Readings set outside CellInfoParser1 and used when an api_* selector points at them.
   * Integer.MAX_VALUE, the same value as CellInfo.UNAVAILABLE, means not available.
   */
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

    /**
     * These flags decide whether the matching reading may be copied. A value is ignored when its
     * flag is false, even if the value itself is set.
     */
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

    /**
     * The trackers start at -1 so that any real reading replaces them.
     */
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
    volatile boolean isForeground=false;
    boolean isSim1Csv=true;
    boolean isSim2Csv=true;
    boolean isSim1Kml=true;
    boolean isSim2Kml=true;

    boolean refreshMap=false;
    /**
     * While set, the loops keep polling but write no rows; each logging thread resets it to false
     * when it ends.
     */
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
    /**
     * True gates writing on minDistance and polls every 100 ms; false writes on every poll.
     */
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

    /**
     * Google API
     */
    private GoogleApiClient mGoogleApiClient;
    private LocationRequest mLocationRequest;
    private SensorManager mSensorManager;

    /**
     * Builds all state, formatters and listeners. Nothing is registered or started here, so the
     * sensor, phone and timer callbacks run only once other code hooks them up.
     */
    public MainService() {
        Long zero = 0L;
        old_mobileRxBytes = zero;
        old_mobileTxBytes = zero;
        dlspeed_kbps = zero;
        ulspeed_kbps = zero;
        // Sized for SensorManager: 3-axis sensor vectors, a 3 × 3 rotation matrix held in nine
        // elements, and azimuth, pitch and roll in floatOrientation.
        floatGravity = new float[3];
        floatGeoMagnetic = new float[3];
        floatOrientation = new float[3];
        floatRotationMatrix = new float[9];

        cell_distance = new float[3];
        cell2_distance = new float[3];

        cell_compass = new float[2];
        cell2_compass = new float[2];

        fusedLatitude = 0.0;
        fusedLongitude = 0.0;
        rsnr_factor = 0.1;
        fusedAccuracy = 0;
        fusedSpeed = 0;
        fusedBearing = 0;
        fusedAltitude = 0;

        degree = 0.0f;
        currentDegree = 0.0f;
        currentDegree2 = 0.0f;

        isBackwards = false;
        isPSensor = false;
        isShowClfLoc = false;
        isSysCriterion = true;
        isShowFreqInNeighbours = true;
        formatSymbols = new DecimalFormatSymbols(Locale.getDefault());
        df0 = new DecimalFormat("0");
        df1 = new DecimalFormat("0.0");
        df2 = new DecimalFormat("0.00");
        df4 = new DecimalFormat("0.0000");
        df5 = new DecimalFormat("0.00000");
        df6 = new DecimalFormat("0.000000");

        // One object per SIM slot. Index 1 to 3 pairs with tm1 to tm3 and with phoneListener1 to
        // phoneListener3.
        clfcell1 = new CLFCellData();
        clfcell2 = new CLFCellData();

        // CellInfo Values
        CellDataS1BS = new CellData();
        CellDataS2BS = new CellData();
        CellDataS3BS = new CellData();

        Sim1 = new SimData();
        Sim2 = new SimData();
        Sim3 = new SimData();

        CCValuesS1Lbl = new CellCardValues();
        CCValuesS2Lbl = new CellCardValues();
        CCValuesS3Lbl = new CellCardValues();

        sensorEventListenerAccelrometer = new SensorEventListener() {
            @Override
            public void onSensorChanged(SensorEvent event) {
                // The event's value array is kept by reference, not copied. Until both sensors
                // have reported once, the other input is still the zero-filled array made in the
                // constructor.
                floatGravity = event.values;
                SensorManager.getRotationMatrix(floatRotationMatrix, null, floatGravity, floatGeoMagnetic);
                SensorManager.getOrientation(floatRotationMatrix, floatOrientation);
            }

            @Override
            public void onAccuracyChanged(Sensor sensor, int accuracy) {
            }
        };
        sensorEventListenerMagneticField = new SensorEventListener() {
            @Override
            public void onSensorChanged(SensorEvent event) {
                // geoBearing is recomputed only on magnetic field events. Accelerometer events
                // refresh the matrix and orientation but leave geoBearing unchanged until the next
                // magnetic sample.
                floatGeoMagnetic = event.values;
                SensorManager.getRotationMatrix(floatRotationMatrix, null, floatGravity, floatGeoMagnetic);
                SensorManager.getOrientation(floatRotationMatrix, floatOrientation);
                // getOrientation gives the azimuth in radians from −π to π. This converts it to
                // whole degrees, and the next step folds negatives into 0 to 359; for example
                // −1.5708 rad gives −90 and then 270.
                geoBearing = (int) Math.round(floatOrientation[0] * 180 / 3.14159);
                if (geoBearing < 0)
                    geoBearing = geoBearing + 360;
            }

            @Override
            public void onAccuracyChanged(Sensor sensor, int accuracy) {
            }
        };


        runnable = new Runnable() {//calls every 1000 ms repeatedly
            @Override
            public void run() {
                //calculating speed

                mobileRxBytes = TrafficStats.getMobileRxBytes();
                mobileTxBytes = TrafficStats.getMobileTxBytes();
                // Turns the byte delta since the previous tick into kilobits per tick: 128000
                // bytes in one second gives 128000 × 8 / 1024 = 1000 kbps. On the first tick the
                // old counters are still 0 from the constructor, so they start at the current ones.
                if (old_mobileRxBytes == 0L) old_mobileRxBytes = mobileRxBytes;
                if (old_mobileTxBytes == 0L) old_mobileTxBytes = mobileTxBytes;
                dlspeed_kbps = (mobileRxBytes - old_mobileRxBytes) * 8L / 1024L;
                ulspeed_kbps = (mobileTxBytes - old_mobileTxBytes) * 8L / 1024L;
                old_mobileRxBytes = mobileRxBytes;
                old_mobileTxBytes = mobileTxBytes;

                // The runnable reposts itself only while mStopHandler is false. Setting it true
                // ends the loop after the run in progress, not immediately.
                if (!mStopHandler)
                    mHandler.postDelayed(this, 1000);//1 second delay
            }
        };

        phoneListener = new PhoneStateListener() {

            @Override
            public void onSignalStrengthsChanged(SignalStrength signalStrength) {
                gsm_signalstrength = signalStrength.getGsmSignalStrength();
                // Converts the ASU reading to dBm as 2 × ASU − 113, so ASU 31 gives −51 dBm and
                // ASU 0 gives −113 dBm.
                gsm_signalstrength = (2 * gsm_signalstrength) - 113; //-> dBm

                // The unknown ASU value 99 maps to 2 × 99 − 113 = 85, so 85 is turned back into
                // Integer.MAX_VALUE, the class-wide marker for "no reading".
                if (gsm_signalstrength == 85)
                    gsm_signalstrength = Integer.MAX_VALUE;

                gsmBitErrorRate = signalStrength.getGsmBitErrorRate();


                // Each reflective reading is fetched only when its is...Valid flag is set;
                // otherwise the field keeps whatever value it had before. A reflection failure
                // resets the field to Integer.MAX_VALUE.
                if (isGsmSignalStrengthDbmValid) {
                    try {
                        gsmSignalStrengthDbm = Integer.parseInt(GsmSignalStrengthDbm.invoke(signalStrength).toString());
                    } catch (IllegalArgumentException | IllegalAccessException | InvocationTargetException e) {
                        e.printStackTrace();
                        gsmSignalStrengthDbm = Integer.MAX_VALUE;
                    }
                }

                if (isGsmEcn0QdbmValid) {
                    try {
                        // Quarter-dBm readings are divided by 4 and rounded with Math.round, which
                        // rounds halves up: −398 gives −99.5 and then −99.
                        gsmEcn0Qdbm = Math.round(Integer.parseInt(GsmEcn0Qdbm.invoke(signalStrength).toString()) / 4.0f);
                    } catch (IllegalArgumentException | IllegalAccessException | InvocationTargetException e) {
                        e.printStackTrace();
                        gsmEcn0Qdbm = Integer.MAX_VALUE;
                    }
                }

                if (isGsmRscpQdbmValid) {
                    try {
                        gsmRscpQdbm = Math.round(Integer.parseInt(GsmRscpQdbm.invoke(signalStrength).toString()) / 4.0f);
                    } catch (IllegalArgumentException | IllegalAccessException | InvocationTargetException e) {
                        e.printStackTrace();
                        gsmRscpQdbm = Integer.MAX_VALUE;
                    }
                }

                if (isLteRsrpValid) {
                    try {
                        lteRsrp = Integer.parseInt(LteRsrp.invoke(signalStrength).toString());
                    } catch (IllegalArgumentException | IllegalAccessException | InvocationTargetException e) {
                        e.printStackTrace();
                        lteRsrp = Integer.MAX_VALUE;
                    }
                }

                if (isLteRsrqValid) {
                    try {
                        lteRsrq = Integer.parseInt(LteRsrq.invoke(signalStrength).toString());
                    } catch (IllegalArgumentException | IllegalAccessException | InvocationTargetException e) {
                        e.printStackTrace();
                        lteRsrq = Integer.MAX_VALUE;
                    }
                }

                if (isLteRssnrValid) {
                    try {
                        lteRssnr = Integer.parseInt(LteRssnr.invoke(signalStrength).toString());
                    } catch (IllegalArgumentException | IllegalAccessException | InvocationTargetException e) {
                        e.printStackTrace();
                        lteRssnr = Integer.MAX_VALUE;
                    }
                }

                if (isLteCqiValid) {
                    try {
                        lteCqi = (Integer.parseInt(LteCqi.invoke(signalStrength).toString()));
                    } catch (IllegalArgumentException | IllegalAccessException | InvocationTargetException e) {
                        e.printStackTrace();
                        lteCqi = Integer.MAX_VALUE;
                    }
                }

                if (isGsmDbm_DRAValid) {
                    try {
                        gsmDbm_DRA = Integer.parseInt(GsmDbm_DRA.invoke(signalStrength).toString());
                    } catch (IllegalArgumentException | IllegalAccessException | InvocationTargetException e) {
                        e.printStackTrace();
                        gsmDbm_DRA = Integer.MAX_VALUE;
                    }
                }

                if (isGsmEcio_DRAValid) {
                    try {
                        // Integer division truncates toward zero, so −125 becomes −12, not −13.
                        gsmEcio_DRA = Integer.parseInt(GsmEcio_DRA.invoke(signalStrength).toString()) / 10;
                    } catch (IllegalArgumentException | IllegalAccessException | InvocationTargetException e) {
                        e.printStackTrace();
                        gsmEcio_DRA = Integer.MAX_VALUE;
                    }
                }

                if (isLteSignalStrengthValid) {
                    try {
                        lte_signalstrength = Integer.parseInt(LteSignalStrength.invoke(signalStrength).toString());
                        lte_signalstrength = (2 * lte_signalstrength) - 113; //-> dBm
                    } catch (IllegalArgumentException | IllegalAccessException | InvocationTargetException e) {
                        e.printStackTrace();
                        lte_signalstrength = Integer.MAX_VALUE;
                    }
                }

                if (isGsmRssiQdbmValid) {
                    try {
                        gsmRssiQdbm = Math.round(Integer.parseInt(GsmRssiQdbm.invoke(signalStrength).toString()) / 4.0f);
                    } catch (IllegalArgumentException | IllegalAccessException | InvocationTargetException e) {
                        e.printStackTrace();
                        gsmRssiQdbm = Integer.MAX_VALUE;
                    }
                }

                if (isWcdmaRscpValid) {
                    try {
                        wcdmaRscp = Integer.parseInt(WcdmaRscp.invoke(signalStrength).toString());
                        // Here 0 counts as no reading.
                        if (wcdmaRscp == 0)
                            wcdmaRscp = Integer.MAX_VALUE;
                    } catch (IllegalArgumentException | IllegalAccessException | InvocationTargetException e) {
                        e.printStackTrace();
                        wcdmaRscp = Integer.MAX_VALUE;
                    }
                }

                if (isWcdmaEcioValid) {
                    try {
                        wcdmaEcio = Integer.parseInt(WcdmaEcio.invoke(signalStrength).toString());
                        // Here 255 counts as no reading.
                        if (wcdmaEcio == 255)
                            wcdmaEcio = Integer.MAX_VALUE;
                    } catch (IllegalArgumentException | IllegalAccessException | InvocationTargetException e) {
                        e.printStackTrace();
                        wcdmaEcio = Integer.MAX_VALUE;
                    }
                }

                if (isGsmDbmValid) {
                    try {
                        gsmDbm = Integer.parseInt(GsmDbm.invoke(signalStrength).toString());
                        if (gsmDbm == -1)
                            gsmDbm = Integer.MAX_VALUE;
                    } catch (IllegalArgumentException | IllegalAccessException | InvocationTargetException e) {
                        e.printStackTrace();
                        gsmDbm = Integer.MAX_VALUE;
                    }
                }

                if (isGsmSignalDbmValid) {
                    try {
                        gsmSignalDbm = Integer.parseInt(GsmSignalDbm.invoke(signalStrength).toString());
                        if (gsmSignalDbm == -1)
                            gsmSignalDbm = Integer.MAX_VALUE;
                    } catch (IllegalArgumentException | IllegalAccessException | InvocationTargetException e) {
                        e.printStackTrace();
                        gsmSignalDbm = Integer.MAX_VALUE;
                    }
                }

                if (isGsmEcnoValid) {
                    try {
                        gsmEcno = Integer.parseInt(GsmEcno.invoke(signalStrength).toString());
                        // Both −1 and 99 count as no reading.
                        if (((gsmEcno == -1) | (gsmEcno == 99)))
                            gsmEcno = Integer.MAX_VALUE;
                    } catch (IllegalArgumentException | IllegalAccessException | InvocationTargetException e) {
                        e.printStackTrace();
                        gsmEcno = Integer.MAX_VALUE;
                    }
                }

                if (isWcdmaRssiValid) {
                    try {
                        wcdmaRssi = Integer.parseInt(WcdmaRssi.invoke(signalStrength).toString());
                        // Anything above 98 counts as no reading, which also covers 99.
                        if (wcdmaRssi > 98)
                            wcdmaRssi = Integer.MAX_VALUE;
                    } catch (IllegalArgumentException | IllegalAccessException | InvocationTargetException e) {
                        e.printStackTrace();
                        wcdmaRssi = Integer.MAX_VALUE;
                    }
                }
            }
            @Override
            public void onCellLocationChanged(CellLocation location) {
                super.onCellLocationChanged(location);

            }

            @Override
            public void onServiceStateChanged(ServiceState serviceState) {

                // isRoaming is shared by the listeners, so whichever slot reported last decides
                // its value.
                isRoaming = serviceState.getRoaming();
                // Refreshes the SIM data on every service state change, before any field below is
                // read.
                getSimData();

                serv_state = serviceState.getState();

                str_1serv_state = state2str(serv_state);

                str_1serv_opnum = tm1.getNetworkOperator();

                // The second SIM's operator is parsed only when is2Sim is set. Otherwise the str_2
                // fields keep their earlier values.
                if (is2Sim) {

                    str_2serv_opnum = tm2.getNetworkOperator();
                    try {
                        // The operator string splits into its first three digits and the rest; for
                        // example "12345" gives "123" and "45". A null, empty or shorter string
                        // throws, and both parts become "--".
                        str_2serv_opmcc = str_2serv_opnum.substring(0, 3);
                        str_2serv_opmnc = str_2serv_opnum.substring(3, str_2serv_opnum.length());
                    } catch (Exception e) {

                        str_2serv_opmnc = "--";
                        str_2serv_opmcc = "--";

                    }

                }

                try {
                    str_1serv_opmcc = str_1serv_opnum.substring(0, 3);
                    str_1serv_opmnc = str_1serv_opnum.substring(3, str_1serv_opnum.length());
                } catch (Exception e) {

                    str_1serv_opmnc = "--";
                    str_1serv_opmcc = "--";

                }
            }

            public void onCellInfoChanged(CellInfo cellInfo) {

            }
        };

        phoneListener1 = new PhoneStateListener() {

            // onDisplayInfoChanged exists from API 30 (R), so on older devices the NR codes are
            // never set from here.
            @Override
            public void onDisplayInfoChanged(TelephonyDisplayInfo telephonyDisplayInfo) {
                super.onDisplayInfoChanged(telephonyDisplayInfo);

                // Maps the override network type to nrState and nrType codes: NSA gives type 1,
                // NSA mmWave 3, NR advanced 4, and the LTE-only types 0. Only NONE also blanks the
                // NR band, PCI, ARFCN and cell ID strings. LTE_CA and LTE_ADVANCED_PRO leave those
                // strings as they were.
                if (telephonyDisplayInfo.getOverrideNetworkType() == TelephonyDisplayInfo.OVERRIDE_NETWORK_TYPE_NR_NSA) {
                    CellDataS1BS.nrState = 3;
                    CellDataS1BS.nrType = 1;
                }

                if (telephonyDisplayInfo.getOverrideNetworkType() == TelephonyDisplayInfo.OVERRIDE_NETWORK_TYPE_NR_NSA_MMWAVE) {
                    CellDataS1BS.nrState = 3;
                    CellDataS1BS.nrType = 3;
                }

                if (telephonyDisplayInfo.getOverrideNetworkType() == TelephonyDisplayInfo.OVERRIDE_NETWORK_TYPE_NR_ADVANCED) {
                    CellDataS1BS.nrState = 3;
                    CellDataS1BS.nrType = 4;
                }

                if (telephonyDisplayInfo.getOverrideNetworkType() == TelephonyDisplayInfo.OVERRIDE_NETWORK_TYPE_LTE_ADVANCED_PRO) {
                    CellDataS1BS.nrState = 0;
                    CellDataS1BS.nrType = 0;
                }

                if (telephonyDisplayInfo.getOverrideNetworkType() == TelephonyDisplayInfo.OVERRIDE_NETWORK_TYPE_LTE_CA) {
                    CellDataS1BS.nrState = 0;
                    CellDataS1BS.nrType = 0;
                }

                if (telephonyDisplayInfo.getOverrideNetworkType() == TelephonyDisplayInfo.OVERRIDE_NETWORK_TYPE_NONE) {
                    CellDataS1BS.nrState = 0;
                    CellDataS1BS.nrType = 0;
                    CellDataS1BS.nrband = "--";
                    CellDataS1BS.nrPci = "--";
                    CellDataS1BS.nrarfcn = "--";
                    CellDataS1BS.nr_cid_raw = "--";
                    CellDataS1BS.nr_cid = "--";
                }

                // Runs after the override checks so type 20 always wins. nrType becomes 2 and the
                // NR identity strings are blanked, whatever the override type said.
                if (CellDataS1BS.type == TelephonyManager.NETWORK_TYPE_NR) {
                    CellDataS1BS.nrType = 2;
                    CellDataS1BS.nrband = "--";
                    CellDataS1BS.nrPci = "--";
                    CellDataS1BS.nrarfcn = "--";
                    CellDataS1BS.nr_cid_raw = "--";
                    CellDataS1BS.nr_cid = "--";

                }
            }

            @Override
            public void onSignalStrengthsChanged(SignalStrength signalStrength) {

                // getCellSignalStrengths needs API 29 (Q). On older versions this callback touches
                // none of the ss1 or NR fields.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {

                    // getDbm1 is read only when isDbmValid is set, and −1 counts as no reading.
                    if (isDbmValid) {
                        try {
                            getDbm1 = Integer.parseInt(Dbm.invoke(signalStrength).toString());
                            if (getDbm1 == -1)
                                getDbm1 = Integer.MAX_VALUE;
                        } catch (IllegalArgumentException | IllegalAccessException | InvocationTargetException e) {
                            e.printStackTrace();
                            getDbm1 = Integer.MAX_VALUE;
                        }
                    }

                    // Each value is parsed from the text form of the whole strength list, so every
                    // result depends on the format that toString produces.
                    ss1Rscp = getRscp(signalStrength.getCellSignalStrengths().toString());
                    ss1Ecno = getEcNo(signalStrength.getCellSignalStrengths().toString());
                    ss1Ber = getBer(signalStrength.getCellSignalStrengths().toString());
                    ss1Ta = getTa(signalStrength.getCellSignalStrengths().toString());
                    ss1Cqi = getCqi(signalStrength.getCellSignalStrengths().toString());
                    ss1Rsrp = getRsrp(signalStrength.getCellSignalStrengths().toString());
                    ss1Rssnr = getRssnr(signalStrength.getCellSignalStrengths().toString());
                    ss1Rsrq = getRsrq(signalStrength.getCellSignalStrengths().toString());
                    ss1Rssi = getRssi(signalStrength.getCellSignalStrengths().toString());
                    ss1SsRsrp = getSsRsrp(signalStrength.getCellSignalStrengths().toString());
                    ss1SsRsrq = getSsRsrq(signalStrength.getCellSignalStrengths().toString());
                    ss1SsSinr = getSsSinr(signalStrength.getCellSignalStrengths().toString());
                    ss1CsiRsrp = getCsiRsrp(signalStrength.getCellSignalStrengths().toString());
                    ss1CsiRsrq = getCsiRsrq(signalStrength.getCellSignalStrengths().toString());
                    ss1CsiSinr = getCsiSinr(signalStrength.getCellSignalStrengths().toString());

                    // For NR types 1, 3 and 4 a new sample replaces the stored one only when it is
                    // present and above its floor: −140 for RSRP, −20 for RSRQ, −23 for SINR. A
                    // missing or out-of-range sample therefore keeps the last good value. In every
                    // other case the raw values are copied as they are, Integer.MAX_VALUE
                    // included.
                    if ((CellDataS1BS.nrType == 1) | (CellDataS1BS.nrType == 3) | (CellDataS1BS.nrType == 4)) {

                        if (ss1SsRsrp != Integer.MAX_VALUE && ss1SsRsrp > -140)
                            CellDataS1BS.nr_ss_rsrp = ss1SsRsrp;
                        if (ss1SsRsrq != Integer.MAX_VALUE && ss1SsRsrq > -20)
                            CellDataS1BS.nr_ss_rsrq = ss1SsRsrq;
                        if (ss1SsSinr != Integer.MAX_VALUE && ss1SsSinr > -23)
                            CellDataS1BS.nr_ss_snr = ss1SsSinr;
                        if (ss1CsiRsrp != Integer.MAX_VALUE && ss1CsiRsrp > -140)
                            CellDataS1BS.nr_csi_rsrp = ss1CsiRsrp;
                        if (ss1CsiRsrq != Integer.MAX_VALUE && ss1CsiRsrq > -20)
                            CellDataS1BS.nr_csi_rsrq = ss1CsiRsrq;
                        if (ss1CsiSinr != Integer.MAX_VALUE && ss1CsiSinr > -23)
                            CellDataS1BS.nr_csi_snr = ss1CsiSinr;

                    } else {

                        CellDataS1BS.nr_csi_rsrp = ss1CsiRsrp;
                        CellDataS1BS.nr_csi_rsrq = ss1CsiRsrq;
                        CellDataS1BS.nr_csi_snr = ss1CsiSinr;
                        CellDataS1BS.nr_ss_rsrp = ss1SsRsrp;
                        CellDataS1BS.nr_ss_rsrq = ss1SsRsrq;
                        CellDataS1BS.nr_ss_snr = ss1SsSinr;
                    }


                }

            }

            @Override
            public void onCellLocationChanged(CellLocation location) {
                super.onCellLocationChanged(location);

            }


            @Override
            public void onServiceStateChanged(ServiceState serviceState) {

                getSimData();

                // These flags come from matching the text of ServiceState.toString. The search
                // strings must match that text exactly, spacing and operator included, or the flag
                // stays false.
                if (tm1.getServiceState() != null && tm1.getServiceState().toString().contains("isNrAvailable = true")) {
                    CellDataS1BS.isNrAvailable = true;
                } else
                    CellDataS1BS.isNrAvailable = false;

                if (tm1.getServiceState() != null && tm1.getServiceState().toString().contains("isEnDcAvailable = true")) {
                    CellDataS1BS.isEnDcAvailable = true;
                } else
                    CellDataS1BS.isEnDcAvailable = false;

                if (tm1.getServiceState() != null && tm1.getServiceState().toString().contains("isDcNrRestricted = true")) {
                    CellDataS1BS.isDcNrRestricted = true;
                } else {
                    CellDataS1BS.isDcNrRestricted = false;
                }


                // Below API 31 the NR state is read from the ServiceState text.
                // "nrState=RESTRICTED" is not a substring of "nrState=NOT_RESTRICTED", so the
                // order of the first two checks does not change the result.
                if (Build.VERSION.SDK_INT < 31) { // Android 12 = Build.VERSION_CODES.S

                    try {
                        // Unlike the flag checks above, a null ServiceState is not tested first
                        // here. The resulting NullPointerException is caught and treated the same
                        // as "no NR".
                        if (tm1.getServiceState().toString().contains("nrState=RESTRICTED")) {
                            CellDataS1BS.nrState = 1;// condition to check connection state.
                        } else if (tm1.getServiceState().toString().contains("nrState=NOT_RESTRICTED")) {
                            CellDataS1BS.nrState = 2;// condition to check connection state.
                        } else if (tm1.getServiceState().toString().contains("nrState=CONNECTED")) {
                            CellDataS1BS.nrState = 3;// condition to check connection state.
                        } else {
                            CellDataS1BS.nrState = 0;
                            CellDataS1BS.nrband = "--";
                            CellDataS1BS.nrPci = "--";
                            CellDataS1BS.nrarfcn = "--";
                            CellDataS1BS.nr_cid_raw = "--";
                            CellDataS1BS.nr_cid = "--";
                        }
                    } catch (NullPointerException e) {
                        CellDataS1BS.nrState = 0;
                        CellDataS1BS.nrband = "--";
                        CellDataS1BS.nrPci = "--";
                        CellDataS1BS.nrarfcn = "--";
                        CellDataS1BS.nr_cid_raw = "--";
                        CellDataS1BS.nr_cid = "--";
                        e.printStackTrace();

                    }

                    // nrType is derived from nrState. Any NR state on a type other than 20 is
                    // taken as NSA (1), type 20 gives 2 regardless of nrState, and anything else
                    // gives 0. On API 31 and above this branch is skipped, so nrType there comes
                    // only from onDisplayInfoChanged and the type 20 check below.
                    if (CellDataS1BS.nrState > 0 && CellDataS1BS.type != TelephonyManager.NETWORK_TYPE_NR) {
                        CellDataS1BS.nrType = 1;//NSA Assume
                    } else if (CellDataS1BS.type == TelephonyManager.NETWORK_TYPE_NR) {
                        CellDataS1BS.nrType = 2;
                    } else
                        CellDataS1BS.nrType = 0;

                }

                // Applies on every API level, after the version-specific branch, so type 20 always
                // ends with nrType 2 and blank NR identity strings.
                if (CellDataS1BS.type == TelephonyManager.NETWORK_TYPE_NR) {
                    CellDataS1BS.nrType = 2;
                    CellDataS1BS.nrband = "--";
                    CellDataS1BS.nrPci = "--";
                    CellDataS1BS.nrarfcn = "--";
                    CellDataS1BS.nr_cid_raw = "--";
                    CellDataS1BS.nr_cid = "--";


                }

            }

            @Override
            public void onCellInfoChanged(List<CellInfo> cellinfos) {

            }


        };


        phoneListener2 = new PhoneStateListener() {

            @Override
            public void onDisplayInfoChanged(TelephonyDisplayInfo telephonyDisplayInfo) {
                super.onDisplayInfoChanged(telephonyDisplayInfo);

                if (telephonyDisplayInfo.getOverrideNetworkType() == TelephonyDisplayInfo.OVERRIDE_NETWORK_TYPE_NR_NSA) {
                    CellDataS2BS.nrState = 3;
                    CellDataS2BS.nrType = 1;
                }

                if (telephonyDisplayInfo.getOverrideNetworkType() == TelephonyDisplayInfo.OVERRIDE_NETWORK_TYPE_NR_NSA_MMWAVE) {
                    CellDataS2BS.nrState = 3;
                    CellDataS2BS.nrType = 3;
                }

                if (telephonyDisplayInfo.getOverrideNetworkType() == TelephonyDisplayInfo.OVERRIDE_NETWORK_TYPE_NR_ADVANCED) {
                    CellDataS2BS.nrState = 3;
                    CellDataS2BS.nrType = 4;
                }

                if (telephonyDisplayInfo.getOverrideNetworkType() == TelephonyDisplayInfo.OVERRIDE_NETWORK_TYPE_LTE_ADVANCED_PRO) {
                    CellDataS2BS.nrState = 0;
                    CellDataS2BS.nrType = 0;
                }

                if (telephonyDisplayInfo.getOverrideNetworkType() == TelephonyDisplayInfo.OVERRIDE_NETWORK_TYPE_LTE_CA) {
                    CellDataS2BS.nrState = 0;
                    CellDataS2BS.nrType = 0;
                }

                if (telephonyDisplayInfo.getOverrideNetworkType() == TelephonyDisplayInfo.OVERRIDE_NETWORK_TYPE_NONE) {
                    CellDataS2BS.nrState = 0;
                    CellDataS2BS.nrType = 0;
                    CellDataS2BS.nrband = "--";
                    CellDataS2BS.nrPci = "--";
                    CellDataS2BS.nrarfcn = "--";
                    CellDataS2BS.nr_cid_raw = "--";
                    CellDataS2BS.nr_cid = "--";
                }

                if (CellDataS2BS.type == TelephonyManager.NETWORK_TYPE_NR) {
                    CellDataS2BS.nrType = 2;
                    CellDataS2BS.nrband = "--";
                    CellDataS2BS.nrPci = "--";
                    CellDataS2BS.nrarfcn = "--";
                    CellDataS2BS.nr_cid_raw = "--";
                    CellDataS2BS.nr_cid = "--";
                }
            }

            @Override
            public void onSignalStrengthsChanged(SignalStrength signalStrength) {

                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {

                    if (isDbmValid) {
                        try {
                            getDbm2 = Integer.parseInt(Dbm.invoke(signalStrength).toString());
                            if (getDbm2 == -1)
                                getDbm2 = Integer.MAX_VALUE;
                        } catch (IllegalArgumentException | IllegalAccessException | InvocationTargetException e) {
                            e.printStackTrace();
                            getDbm2 = Integer.MAX_VALUE;
                        }
                    }

                    ss2Rscp = getRscp(signalStrength.getCellSignalStrengths().toString());
                    ss2Ecno = getEcNo(signalStrength.getCellSignalStrengths().toString());
                    ss2Ber = getBer(signalStrength.getCellSignalStrengths().toString());
                    ss2Ta = getTa(signalStrength.getCellSignalStrengths().toString());
                    ss2Cqi = getCqi(signalStrength.getCellSignalStrengths().toString());
                    ss2Rsrp = getRsrp(signalStrength.getCellSignalStrengths().toString());
                    ss2Rssnr = getRssnr(signalStrength.getCellSignalStrengths().toString());
                    ss2Rsrq = getRsrq(signalStrength.getCellSignalStrengths().toString());
                    ss2Rssi = getRssi(signalStrength.getCellSignalStrengths().toString());
                    ss2SsRsrp = getSsRsrp(signalStrength.getCellSignalStrengths().toString());
                    ss2SsRsrq = getSsRsrq(signalStrength.getCellSignalStrengths().toString());
                    ss2SsSinr = getSsSinr(signalStrength.getCellSignalStrengths().toString());
                    ss2CsiRsrp = getCsiRsrp(signalStrength.getCellSignalStrengths().toString());
                    ss2CsiRsrq = getCsiRsrq(signalStrength.getCellSignalStrengths().toString());
                    ss2CsiSinr = getCsiSinr(signalStrength.getCellSignalStrengths().toString());

                    if ((CellDataS2BS.nrType == 1) | (CellDataS2BS.nrType == 3) | (CellDataS2BS.nrType == 4)) {

                        if (ss2SsRsrp != Integer.MAX_VALUE && ss2SsRsrp > -140)
                            CellDataS2BS.nr_ss_rsrp = ss2SsRsrp;
                        if (ss2SsRsrq != Integer.MAX_VALUE && ss2SsRsrq > -20)
                            CellDataS2BS.nr_ss_rsrq = ss2SsRsrq;
                        if (ss2SsSinr != Integer.MAX_VALUE && ss2SsSinr > -23)
                            CellDataS2BS.nr_ss_snr = ss2SsSinr;
                        if (ss2CsiRsrp != Integer.MAX_VALUE && ss2CsiRsrp > -140)
                            CellDataS2BS.nr_csi_rsrp = ss2CsiRsrp;
                        if (ss2CsiRsrq != Integer.MAX_VALUE && ss2CsiRsrq > -20)
                            CellDataS2BS.nr_csi_rsrq = ss2CsiRsrq;
                        if (ss2CsiSinr != Integer.MAX_VALUE && ss2CsiSinr > -23)
                            CellDataS2BS.nr_csi_snr = ss2CsiSinr;

                    } else {

                        CellDataS2BS.nr_csi_rsrp = ss2CsiRsrp;
                        CellDataS2BS.nr_csi_rsrq = ss2CsiRsrq;
                        CellDataS2BS.nr_csi_snr = ss2CsiSinr;
                        CellDataS2BS.nr_ss_rsrp = ss2SsRsrp;
                        CellDataS2BS.nr_ss_rsrq = ss2SsRsrq;
                        CellDataS2BS.nr_ss_snr = ss2SsSinr;
                    }
                }
            }

            @Override
            public void onCellLocationChanged(CellLocation location) {
                super.onCellLocationChanged(location);

            }


            @Override
            public void onServiceStateChanged(ServiceState serviceState) {

                isRoaming = serviceState.getRoaming();
                getSimData();
                // Below API 29 this is SIM 2's state for the overview; from 29 on each tick reads it.
                CellDataS2BS.state = serviceState.getState();

                if (tm2.getServiceState() != null && tm2.getServiceState().toString().contains("isNrAvailable = true")) {
                    CellDataS2BS.isNrAvailable = true;
                } else
                    CellDataS2BS.isNrAvailable = false;

                if (tm2.getServiceState() != null && tm2.getServiceState().toString().contains("isEnDcAvailable = true")) {
                    CellDataS2BS.isEnDcAvailable = true;
                } else
                    CellDataS2BS.isEnDcAvailable = false;

                if (tm2.getServiceState() != null && tm2.getServiceState().toString().contains("isDcNrRestricted = true")) {
                    CellDataS2BS.isDcNrRestricted = true;
                } else
                    CellDataS2BS.isDcNrRestricted = false;


                if (Build.VERSION.SDK_INT < 31) { // Android 12 = Build.VERSION_CODES.S

                    try {
                        if (tm2.getServiceState().toString().contains("nrState=RESTRICTED")) {
                            CellDataS2BS.nrState = 1;// condition to check connection state.
                        } else if (tm2.getServiceState().toString().contains("nrState=NOT_RESTRICTED")) {
                            CellDataS2BS.nrState = 2;// condition to check connection state.
                        } else if (tm2.getServiceState().toString().contains("nrState=CONNECTED")) {
                            CellDataS2BS.nrState = 3;// condition to check connection state.
                        } else {
                            CellDataS2BS.nrState = 0;
                            CellDataS2BS.nrband = "--";
                            CellDataS2BS.nrPci = "--";
                            CellDataS2BS.nrarfcn = "--";
                            CellDataS2BS.nr_cid_raw = "--";
                            CellDataS2BS.nr_cid = "--";
                        }
                    } catch (NullPointerException e) {
                        CellDataS2BS.nrState = 0;
                        CellDataS2BS.nrband = "--";
                        CellDataS2BS.nrPci = "--";
                        CellDataS2BS.nrarfcn = "--";
                        CellDataS2BS.nr_cid_raw = "--";
                        CellDataS2BS.nr_cid = "--";
                        e.printStackTrace();
                    }

                    if (CellDataS2BS.nrState > 0 && CellDataS2BS.type != TelephonyManager.NETWORK_TYPE_NR) {
                        CellDataS2BS.nrType = 1;//NSA Assume
                    } else if (CellDataS2BS.type == TelephonyManager.NETWORK_TYPE_NR) {
                        CellDataS2BS.nrType = 2;
                    } else
                        CellDataS2BS.nrType = 0;

                }

                if (CellDataS2BS.type == TelephonyManager.NETWORK_TYPE_NR) {
                    CellDataS2BS.nrType = 2;
                    CellDataS2BS.nrband = "--";
                    CellDataS2BS.nrPci = "--";
                    CellDataS2BS.nrarfcn = "--";
                    CellDataS2BS.nr_cid_raw = "--";
                    CellDataS2BS.nr_cid = "--";
                }

            }

            @Override
            public void onCellInfoChanged(List<CellInfo> cellinfos) {

            }


        };

        phoneListener3 = new PhoneStateListener() {

            @Override
            public void onDisplayInfoChanged(TelephonyDisplayInfo telephonyDisplayInfo) {
                super.onDisplayInfoChanged(telephonyDisplayInfo);

                if (telephonyDisplayInfo.getOverrideNetworkType() == TelephonyDisplayInfo.OVERRIDE_NETWORK_TYPE_NR_NSA) {
                    CellDataS3BS.nrState = 3;
                    CellDataS3BS.nrType = 1;
                }

                if (telephonyDisplayInfo.getOverrideNetworkType() == TelephonyDisplayInfo.OVERRIDE_NETWORK_TYPE_NR_NSA_MMWAVE) {
                    CellDataS3BS.nrState = 3;
                    CellDataS3BS.nrType = 3;
                }

                if (telephonyDisplayInfo.getOverrideNetworkType() == TelephonyDisplayInfo.OVERRIDE_NETWORK_TYPE_NR_ADVANCED) {
                    CellDataS3BS.nrState = 3;
                    CellDataS3BS.nrType = 4;
                }

                if (telephonyDisplayInfo.getOverrideNetworkType() == TelephonyDisplayInfo.OVERRIDE_NETWORK_TYPE_LTE_ADVANCED_PRO) {
                    CellDataS3BS.nrState = 0;
                    CellDataS3BS.nrType = 0;
                }

                if (telephonyDisplayInfo.getOverrideNetworkType() == TelephonyDisplayInfo.OVERRIDE_NETWORK_TYPE_LTE_CA) {
                    CellDataS3BS.nrState = 0;
                    CellDataS3BS.nrType = 0;
                }

                if (telephonyDisplayInfo.getOverrideNetworkType() == TelephonyDisplayInfo.OVERRIDE_NETWORK_TYPE_NONE) {
                    CellDataS3BS.nrState = 0;
                    CellDataS3BS.nrType = 0;
                    CellDataS3BS.nrband = "--";
                    CellDataS3BS.nrPci = "--";
                    CellDataS3BS.nrarfcn = "--";
                    CellDataS3BS.nr_cid_raw = "--";
                    CellDataS3BS.nr_cid = "--";
                }

                if (CellDataS3BS.type == TelephonyManager.NETWORK_TYPE_NR) {
                    CellDataS3BS.nrType = 2;
                    CellDataS3BS.nrband = "--";
                    CellDataS3BS.nrPci = "--";
                    CellDataS3BS.nrarfcn = "--";
                    CellDataS3BS.nr_cid_raw = "--";
                    CellDataS3BS.nr_cid = "--";
                }
            }

            @Override
            public void onSignalStrengthsChanged(SignalStrength signalStrength) {

                // Slot 3 parses the values here with no reflective dBm reading, NR values as for
                // slot 2.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {

                    ss3Rscp = getRscp(signalStrength.getCellSignalStrengths().toString());
                    ss3Ecno = getEcNo(signalStrength.getCellSignalStrengths().toString());
                    ss3Ber = getBer(signalStrength.getCellSignalStrengths().toString());
                    ss3Ta = getTa(signalStrength.getCellSignalStrengths().toString());
                    ss3Cqi = getCqi(signalStrength.getCellSignalStrengths().toString());
                    ss3Rsrp = getRsrp(signalStrength.getCellSignalStrengths().toString());
                    ss3Rssnr = getRssnr(signalStrength.getCellSignalStrengths().toString());
                    ss3Rsrq = getRsrq(signalStrength.getCellSignalStrengths().toString());
                    ss3Rssi = getRssi(signalStrength.getCellSignalStrengths().toString());
                    ss3SsRsrp = getSsRsrp(signalStrength.getCellSignalStrengths().toString());
                    ss3SsRsrq = getSsRsrq(signalStrength.getCellSignalStrengths().toString());
                    ss3SsSinr = getSsSinr(signalStrength.getCellSignalStrengths().toString());
                    ss3CsiRsrp = getCsiRsrp(signalStrength.getCellSignalStrengths().toString());
                    ss3CsiRsrq = getCsiRsrq(signalStrength.getCellSignalStrengths().toString());
                    ss3CsiSinr = getCsiSinr(signalStrength.getCellSignalStrengths().toString());


                    if ((CellDataS3BS.nrType == 1) | (CellDataS3BS.nrType == 3) | (CellDataS3BS.nrType == 4)) {

                        if (ss3SsRsrp != Integer.MAX_VALUE && ss3SsRsrp > -140)
                            CellDataS3BS.nr_ss_rsrp = ss3SsRsrp;
                        if (ss3SsRsrq != Integer.MAX_VALUE && ss3SsRsrq > -20)
                            CellDataS3BS.nr_ss_rsrq = ss3SsRsrq;
                        if (ss3SsSinr != Integer.MAX_VALUE && ss3SsSinr > -23)
                            CellDataS3BS.nr_ss_snr = ss3SsSinr;
                        if (ss3CsiRsrp != Integer.MAX_VALUE && ss3CsiRsrp > -140)
                            CellDataS3BS.nr_csi_rsrp = ss3CsiRsrp;
                        if (ss3CsiRsrq != Integer.MAX_VALUE && ss3CsiRsrq > -20)
                            CellDataS3BS.nr_csi_rsrq = ss3CsiRsrq;
                        if (ss3CsiSinr != Integer.MAX_VALUE && ss3CsiSinr > -23)
                            CellDataS3BS.nr_csi_snr = ss3CsiSinr;

                    } else {

                        CellDataS3BS.nr_csi_rsrp = ss3CsiRsrp;
                        CellDataS3BS.nr_csi_rsrq = ss3CsiRsrq;
                        CellDataS3BS.nr_csi_snr = ss3CsiSinr;
                        CellDataS3BS.nr_ss_rsrp = ss3SsRsrp;
                        CellDataS3BS.nr_ss_rsrq = ss3SsRsrq;
                        CellDataS3BS.nr_ss_snr = ss3SsSinr;
                    }
                }

            }

            @Override
            public void onCellLocationChanged(CellLocation location) {
                super.onCellLocationChanged(location);

            }


            @Override
            public void onServiceStateChanged(ServiceState serviceState) {
                isRoaming = serviceState.getRoaming();
                getSimData();

                if (tm3.getServiceState() != null && tm3.getServiceState().toString().contains("isNrAvailable = true")) {
                    CellDataS3BS.isNrAvailable = true;
                } else
                    CellDataS3BS.isNrAvailable = false;

                if (tm3.getServiceState() != null && tm3.getServiceState().toString().contains("isEnDcAvailable = true")) {
                    CellDataS3BS.isEnDcAvailable = true;
                } else
                    CellDataS3BS.isEnDcAvailable = false;

                if (tm3.getServiceState() != null && tm3.getServiceState().toString().contains("isDcNrRestricted = true")) {
                    CellDataS3BS.isDcNrRestricted = true;
                } else
                    CellDataS3BS.isDcNrRestricted = false;


                if (Build.VERSION.SDK_INT < 31) { // Android 12 = Build.VERSION_CODES.S

                    try {
                        if (tm3.getServiceState().toString().contains("nrState=RESTRICTED")) {
                            CellDataS3BS.nrState = 1;// condition to check connection state.
                        } else if (tm3.getServiceState().toString().contains("nrState=NOT_RESTRICTED")) {
                            CellDataS3BS.nrState = 2;// condition to check connection state.
                        } else if (tm3.getServiceState().toString().contains("nrState=CONNECTED")) {
                            CellDataS3BS.nrState = 3;// condition to check connection state.
                        } else {
                            CellDataS3BS.nrState = 0;
                            CellDataS3BS.nrband = "--";
                            CellDataS3BS.nrPci = "--";
                            CellDataS3BS.nrarfcn = "--";
                            CellDataS3BS.nr_cid_raw = "--";
                            CellDataS3BS.nr_cid = "--";
                        }
                    } catch (NullPointerException e) {
                        CellDataS3BS.nrState = 0;
                        CellDataS3BS.nrband = "--";
                        CellDataS3BS.nrPci = "--";
                        CellDataS3BS.nrarfcn = "--";
                        CellDataS3BS.nr_cid_raw = "--";
                        CellDataS3BS.nr_cid = "--";
                        e.printStackTrace();
                    }

                    // Here type 20 yields nrType 2 only when nrState is above 0; with nrState 0
                    // the result is 0, and this listener has no later type 20 override.
                    if (CellDataS3BS.nrState > 0 && CellDataS3BS.type != TelephonyManager.NETWORK_TYPE_NR) {
                        CellDataS3BS.nrType = 1;//NSA Assume
                    } else if (CellDataS3BS.nrState > 0 && CellDataS3BS.type == TelephonyManager.NETWORK_TYPE_NR) {
                        CellDataS3BS.nrType = 2;//SA detected
                    } else
                        CellDataS3BS.nrType = 0;

                }
            }

            public void onCellInfoChanged(CellInfo info) {

            }


        };
    }

    /**
     * Zero-pads a number to the given width, e.g. (7, 3) gives "007"; a minus sign counts toward
     * the width.
     */
    static String zeroPad(int value, int width) {
        return String.format("%0" + width + "d", value);
    }

    /**
     * Runs once the base context is attached, before onCreate, so the reflection calls made later
     * in onCreate can reach members outside the public SDK.
     */
    @Override
    protected void attachBaseContext(Context base) {
        super.attachBaseContext(base);
        Reflection.unseal(base);
    }

    @Override
    public void onCreate() {
        super.onCreate();
        // "0" keeps the system language; any other stored value is applied as a locale code.
        sim_overview = Integer.parseInt(PreferenceManager.getDefaultSharedPreferences(this).getString("pref_gen_sim", "0"));
        isLogCat = false;
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(this);
        if (!prefs.getString("pref_gen_language", "0").equals("0")) {
            setLocale(prefs.getString("pref_gen_language", "0"));
        }
        if (Build.HARDWARE.startsWith("mt")) {
            isMediaTek = true;
        }
        String radioVersion = Build.getRadioVersion();
        if (Build.HARDWARE.contains("exynos") | (radioVersion != null && radioVersion.contains("g5123b"))) {
            isExynos = true;
        }
        if (isLogCat) {
            File logFile = new File(getExternalFilesDir(null), "logcat_" + System.currentTimeMillis() + ".txt");
            try {
                process = Runtime.getRuntime().exec("logcat -c");
                process = Runtime.getRuntime().exec("logcat -f " + logFile);
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        // Forces '.' as the decimal separator for every formatter so output does not change with
        // the device locale. The formatters must be set before any output is written.
        formatSymbols.setDecimalSeparator('.');
        df1.setDecimalFormatSymbols(formatSymbols);
        df2.setDecimalFormatSymbols(formatSymbols);
        df4.setDecimalFormatSymbols(formatSymbols);
        df5.setDecimalFormatSymbols(formatSymbols);
        df6.setDecimalFormatSymbols(formatSymbols);
        sm = (SubscriptionManager) getSystemService(Context.TELEPHONY_SUBSCRIPTION_SERVICE);
        tm = (TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE);
        // From API 30 the active modem count is read instead of the total phone count.
        if (Build.VERSION.SDK_INT >= 30) {
            phonecount = tm.getActiveModemCount();
        } else {
            phonecount = tm.getPhoneCount();
        }
        // Must run before the per-subscription managers are created, because they are built from
        // Sim1..Sim3.subid.
        getSimData();
        tm1 = tm.createForSubscriptionId(Sim1.subid);
        tm2 = tm.createForSubscriptionId(Sim2.subid);
        tm3 = tm.createForSubscriptionId(Sim3.subid);
        phonetype = tm.getPhoneType();
        permission_coarse_location = ContextCompat.checkSelfPermission(this, "android.permission.ACCESS_COARSE_LOCATION");
        permission_fine_location = ContextCompat.checkSelfPermission(this, "android.permission.ACCESS_FINE_LOCATION");
        permission_phone_state = ContextCompat.checkSelfPermission(this, "android.permission.READ_PHONE_STATE");
        permission_write_external_storage = ContextCompat.checkSelfPermission(this, "android.permission.WRITE_EXTERNAL_STORAGE");
        if (permission_coarse_location == PackageManager.PERMISSION_GRANTED) {
            if (Build.VERSION.SDK_INT <= 28) {
                tm.listen(phoneListener, PhoneStateListener.LISTEN_SERVICE_STATE | PhoneStateListener.LISTEN_CELL_LOCATION | PhoneStateListener.LISTEN_SIGNAL_STRENGTHS | PhoneStateListener.LISTEN_CELL_INFO);
            } else {
                tm1.listen(phoneListener1, PhoneStateListener.LISTEN_SERVICE_STATE | PhoneStateListener.LISTEN_CELL_LOCATION | PhoneStateListener.LISTEN_SIGNAL_STRENGTHS | PhoneStateListener.LISTEN_CELL_INFO | PhoneStateListener.LISTEN_DISPLAY_INFO_CHANGED);
                // Second and third SIM listeners are registered only when that many SIM cards were
                // counted.
                if (simcards > 1) {
                    tm2.listen(phoneListener2, PhoneStateListener.LISTEN_SERVICE_STATE | PhoneStateListener.LISTEN_CELL_LOCATION | PhoneStateListener.LISTEN_SIGNAL_STRENGTHS | PhoneStateListener.LISTEN_CELL_INFO | PhoneStateListener.LISTEN_DISPLAY_INFO_CHANGED);
                }
                if (simcards > 2) {
                    tm3.listen(phoneListener3, PhoneStateListener.LISTEN_SERVICE_STATE | PhoneStateListener.LISTEN_CELL_LOCATION | PhoneStateListener.LISTEN_SIGNAL_STRENGTHS | PhoneStateListener.LISTEN_CELL_INFO | PhoneStateListener.LISTEN_DISPLAY_INFO_CHANGED);
                }
            }
        }
        SignalStrengthReflections();
        mSensorManager = (SensorManager) getSystemService(Context.SENSOR_SERVICE);
        sensorAccelerometer = mSensorManager.getDefaultSensor(Sensor.TYPE_ACCELEROMETER);
        sensorMagneticField = mSensorManager.getDefaultSensor(Sensor.TYPE_MAGNETIC_FIELD);
        for (Sensor sensor : mSensorManager.getSensorList(Sensor.TYPE_PRESSURE)) {
            isPSensor = true;
        }
        loadDatabase();
        // The carrier id name needs API 28; "--" marks it as unavailable, also when the call
        // throws or returns null.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
            try {
                Sim1.carrieridname = tm1.getSimCarrierIdName().toString();
            } catch (Exception e) {
                Sim1.carrieridname = "--";
            }
            try {
                Sim2.carrieridname = tm2.getSimCarrierIdName().toString();
            } catch (Exception e) {
                Sim2.carrieridname = "--";
            }
            try {
                Sim3.carrieridname = tm3.getSimCarrierIdName().toString();
            } catch (Exception e) {
                Sim3.carrieridname = "--";
            }
        } else {
            Sim1.carrieridname = "--";
            Sim2.carrieridname = "--";
            Sim3.carrieridname = "--";
        }
        if (checkPlayServices()) {
            startFusedLocation();
            registerRequestUpdate(this);
        }
        mSensorManager.registerListener(sensorEventListenerAccelrometer, sensorAccelerometer, SensorManager.SENSOR_DELAY_UI);
        mSensorManager.registerListener(sensorEventListenerMagneticField, sensorMagneticField, SensorManager.SENSOR_DELAY_UI);
        // The timer starts only when both fine location and phone state permissions are granted.
        if ((permission_fine_location == PackageManager.PERMISSION_GRANTED) & (permission_phone_state == PackageManager.PERMISSION_GRANTED)) {
            startTimer();
        }
        mHandler.post(runnable);
        Toasty.Config.getInstance().setErrorColor(Color.RED).apply();
    }

    private void setLocale(String language) {
        Locale locale = new Locale(language);
        Locale.setDefault(locale);
        Configuration config = new Configuration();
        config.setLocale(locale);
        getBaseContext().getResources().updateConfiguration(config, getBaseContext().getResources().getDisplayMetrics());
    }

    /**
     * From API 26 a notification channel is needed first; in both branches the enabled CSV and KML
     * logs are started after going to the foreground.
     */
    public void setToForeground() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            startMyOwnForeground();
            if (isSim1Csv){
                startLoggingSim1Csv();
            }
            if (isSim2Csv){
                startLoggingSim2Csv();
            }
            if (isSim1Kml) {
                startLoggingSim1Kml();
            }
            if (isSim2Kml) {
                startLoggingSim2Kml();
            }
        }else{
            startForeground(1,new Notification());
            if (isSim1Csv){
                startLoggingSim1Csv();
            }
            if (isSim2Csv){
                startLoggingSim2Csv();
            }
            if (isSim1Kml) {
                startLoggingSim1Kml();
            }
            if (isSim2Kml) {
                startLoggingSim2Kml();
            }
        }
    }

    /**
     * Removes the ongoing notification together with the foreground state.
     */
    public void setToBackground() {
        stopForeground(true);
        isForeground = false;
    }

    @RequiresApi(Build.VERSION_CODES.O)
    private void startMyOwnForeground(){
        String NOTIFICATION_CHANNEL_ID = "de.dorroza.gmonpro";
        String channelName = "G-MoN Pro Service9";
        // IMPORTANCE_NONE keeps the channel silent; the notification is still required to keep the
        // service in the foreground.
        NotificationChannel chan = new NotificationChannel(NOTIFICATION_CHANNEL_ID, channelName, NotificationManager.IMPORTANCE_NONE);
        chan.setLightColor(Color.BLUE);
        chan.setLockscreenVisibility(Notification.VISIBILITY_PRIVATE);
        NotificationManager manager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
        manager.createNotificationChannel(chan);

        // Reopens the app's launch activity, bringing an existing task to the front instead of
        // stacking a new one.
        Intent notificationIntent = getPackageManager().getLaunchIntentForPackage(getPackageName())
                .setPackage(null)
                .setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_RESET_TASK_IF_NEEDED);

        // FLAG_IMMUTABLE is required for PendingIntents targeting API 31 and later.
        PendingIntent pendingIntent = PendingIntent.getActivity(context, 0, notificationIntent, PendingIntent.FLAG_IMMUTABLE);

        NotificationCompat.Builder notificationBuilder = new NotificationCompat.Builder(this, NOTIFICATION_CHANNEL_ID);
        Notification notification = notificationBuilder.setOngoing(true)
                .setSmallIcon(R.drawable.ic_notify_gmonpro)
                .setContentTitle(getString(R.string.notification_start))
                .setPriority(NotificationCompat.PRIORITY_HIGH)
                .setCategory(Notification.CATEGORY_SERVICE)
                .setContentIntent(pendingIntent)
                .build();
        startForeground(48429, notification);
        isForeground = true;
    }

    /**
     * Copies the raw changelog resource into the app-specific external directory under the name
     * DemoFile.jpg, reading it in one call into a buffer sized by available().
     */
    void createExternalStoragePrivateFile() {
        File file = new File(getExternalFilesDir(null), "DemoFile.jpg");
        try {
            InputStream is = getResources().openRawResource(R.raw.changelog);
            OutputStream os = new FileOutputStream(file);
            byte[] data = new byte[is.available()];
            is.read(data);
            os.write(data);
            is.close();
            os.close();
        } catch (IOException e) {
            Log.e("ExternalStorage", "Error writing " + file, e);
        }
    }
    void deleteExternalStoragePrivateFile() {
        File file = new File(getExternalFilesDir(null), "DemoFile.jpg");
        file.delete();
    }
    boolean hasExternalStoragePrivateFile() {
        File file = new File(getExternalFilesDir(null), "DemoFile.jpg");
        return file.exists();
    }

    /**
     * Load the database
     */
    public void loadDatabase() {
        String dbState = Environment.getExternalStorageState();
        if (Environment.MEDIA_MOUNTED.equals(dbState)) {
            gmon_dir = getExternalFilesDir(null).toString();
            Log.v("G-MoN Service", "dir: "+ gmon_dir);
            File files = new File(gmon_dir);
            if (files.isDirectory()) {
                Log.v("G-MoN Service", "dir exists " );
            }else{
                files.mkdir();
                Log.v("G-MoN Service", "mkdir: " );
            }
            try {
                dbHelper = new DBHelper(getExternalFilesDir(null).toString());
                db = dbHelper.getWritableDatabase();
                gsmdb_da = true;
            } catch (Exception e) {
                gmon_dir = getExternalFilesDir(null).toString();
                Toast.makeText(this, "External storage not found!", Toast.LENGTH_LONG).show();
            }
        } else if (Environment.MEDIA_MOUNTED_READ_ONLY.equals(dbState)) {
            Toast.makeText(this, "External storage is read only!", Toast.LENGTH_LONG).show();
        } else {
            Toast.makeText(this, "External storage is not ready!", Toast.LENGTH_LONG).show();
        }
    }

    /**
     * Left-pads with zeros to the given length, e.g. ("42", 5) gives "00042". Input already that
     * long or longer is returned unchanged, which also avoids a "%00d" format.
     */
    public String leadingZeros(String input, int length) {
        if( input.length() >= length ) return input;
        return String.format("%0" + (length - input.length()) + "d%s" ,0,  input);
    }

    /**
     * Initialize import of clf
     *
     * runs in its own thread
     */
    public void clf_import(String clf_file) {
        do_clf_scan = false;
        clffilepath = clf_file;
        Thread Import_Thread = new clfimportThread();
        Import_Thread.start();
    }

    /**
     * Check google play services availability
     *
     * @return  boolean
     */
    public boolean isGooglePlayServicesAvailable(Activity activity) {
        GoogleApiAvailability googleApiAvailability = GoogleApiAvailability.getInstance();
        int status = googleApiAvailability.isGooglePlayServicesAvailable(activity);
        if(status != ConnectionResult.SUCCESS) {
            if(googleApiAvailability.isUserResolvableError(status)) {
                // 2404 is the request code handed back to the activity when the error dialog
                // returns.
                googleApiAvailability.getErrorDialog(activity, status, 2404).show();
            }else{
                Toast.makeText(getApplicationContext(), "This device is not supported.", Toast.LENGTH_LONG).show();
            }
            return false;
        }
        return true;
    }

    /**
     * Check google play services availability
     *
     * @return  boolean
     * @see  #startFusedLocation()
     */
    public boolean checkPlayServices() {
        GoogleApiAvailability googleApiAvailability = GoogleApiAvailability.getInstance();
        int status = googleApiAvailability.isGooglePlayServicesAvailable(this);
        if(status != ConnectionResult.SUCCESS) {
            if(googleApiAvailability.isUserResolvableError(status)) {
                Toast.makeText(getApplicationContext(), "This device is supported. Please download google play services", Toast.LENGTH_LONG).show();
                Log.i("G-MoN Service", "Show Google Services API Dialog");
            }else{
                Toast.makeText(getApplicationContext(), "This device is not supported.", Toast.LENGTH_LONG).show();
                Log.i("G-MoN Service", "This device is not supported.");
            }
            Log.i("G-MoN Service", "google play services false.");
            return false;
        }
        Log.i("G-MoN Service", "Google play services ok");
        return true;
    }

    private boolean checkPlayServices2() {
        int status = GooglePlayServicesUtil.isGooglePlayServicesAvailable(this);
        if(status != ConnectionResult.SUCCESS) {
            if(GooglePlayServicesUtil.isUserRecoverableError(status)) {
                Toast.makeText(getApplicationContext(),
                        "This device is supported. Please download google play services",
                        Toast.LENGTH_LONG).show();
            }else{
                Toast.makeText(getApplicationContext(), "This device is not supported.", Toast.LENGTH_LONG).show();
            }
            return false;
        }
        return true;
    }


    /**
     * Start google play fused location
     */
    public void startFusedLocation() {
        // An existing client is reused and only reconnected.
        if (mGoogleApiClient == null) {
            mGoogleApiClient = new GoogleApiClient.Builder(this)
                    .addApi(LocationServices.API)
                    .addConnectionCallbacks(new GoogleApiClient.ConnectionCallbacks() {

                        @Override
                        public void onConnected(Bundle bundle) { }
                        @Override
                        public void onConnectionSuspended(int i) {
                        }
                    }).addOnConnectionFailedListener(new GoogleApiClient.OnConnectionFailedListener() {
                        @Override
                        public void onConnectionFailed(ConnectionResult connectionResult) {
                        }
                    }).build();
            mGoogleApiClient.connect();
        }else{
            mGoogleApiClient.connect();
        }
    }

    /**
     * Stop google play fused location
     */
    public void stopFusedLocation() {
        if(mGoogleApiClient!= null) {
            mGoogleApiClient.disconnect();
        }
    }
    /**
     * Requests high-accuracy updates every 1000 ms. The request is posted 1 s later to give the
     * client time to connect. On a failure other than SecurityException the client is reconnected
     * and the whole request is scheduled again, so it retries every second until it succeeds; a
     * SecurityException ends the attempts.
     */
    public void registerRequestUpdate(final LocationListener listener) {
        mLocationRequest = LocationRequest.create();
        mLocationRequest.setPriority(LocationRequest.PRIORITY_HIGH_ACCURACY);
        mLocationRequest.setInterval(1000);

        Handler handler = new Handler();
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                try {
                    LocationServices.FusedLocationApi.requestLocationUpdates(mGoogleApiClient, mLocationRequest, listener);
                } catch (SecurityException e) {
                    e.printStackTrace();
                }catch(Exception e){
                    e.printStackTrace();
                    if(!isGoogleApiClientConnected()) {
                        mGoogleApiClient.connect();
                    }
                    registerRequestUpdate(listener);
                }
            }
        },1000);
    }

    public boolean isGoogleApiClientConnected() {
        return mGoogleApiClient != null && mGoogleApiClient.isConnected();
    }
    void getUserGeoInfo(double latit, double longit) {
        Geocoder geocoder = new Geocoder(context, Locale.getDefault());
        List<Address> addresses = null;
        if (Geocoder.isPresent()) {
            try {
                addresses = geocoder.getFromLocation(latit, longit, 1);
            } catch (IOException e) {
                e.printStackTrace();
            }
            if (addresses != null) {
                addresses.size();
            }
        }
    }

    @Override
    public void onLocationChanged(Location location) {
        if (location != null) {
            setFusedLatitude(location.getLatitude());
            setFusedLongitude(location.getLongitude());
            setFusedAccuracy(location.getAccuracy());
            setFusedSpeed(location.getSpeed());
            setFusedAltitude(location.getAltitude());
            setFusedBearing(location.getBearing());
            if(clfcell1.lat == 0 | clfcell1.lon == 0){
                cell_distance[0] = -1;
            }else{
                Location.distanceBetween(getFusedLatitude(),getFusedLongitude(),clfcell1.lat,clfcell1.lon, cell_distance);
            }
            if(clfcell2.lat == 0 | clfcell2.lon == 0){
                cell2_distance[0] = -1;
            }else{
                Location.distanceBetween(getFusedLatitude(),getFusedLongitude(),clfcell2.lat,clfcell2.lon, cell2_distance);
            }
        }
    }
    public void setFusedLatitude(double fusedLatitude) {
        this.fusedLatitude = fusedLatitude;
    }
    public void setFusedLongitude(double fusedLongitude) {
        this.fusedLongitude = fusedLongitude;
    }
    public void setFusedAccuracy(float fusedAccuracy) {
        this.fusedAccuracy = Math.round(fusedAccuracy);
    }
    /**
     * Converts m/s to km/h and rounds, e.g. 1.67 m/s gives 6. The speed checks against 6 elsewhere
     * therefore work in km/h.
     */
    public void setFusedSpeed(float fusedSpeed) {
        this.fusedSpeed = Math.round(fusedSpeed * 3.6f);
    }
    public void setFusedAltitude(double fusedAltitude) {
        this.fusedAltitude = (int) Math.round(fusedAltitude);
    }
    public void setFusedBearing(float fusedBearing) {
        this.fusedBearing = Math.round(fusedBearing);
    }
    public double getFusedLatitude() {
        return fusedLatitude;
    }
    public double getFusedLongitude() {
        return fusedLongitude;
    }
    public int getFusedAccuracy() {
        return fusedAccuracy;
    }
    public int getFusedSpeed() {
        return fusedSpeed;
    }
    public int getFusedAltitude() {
        return fusedAltitude;
    }
    public int getFusedBearing() {
        return fusedBearing;
    }

    /**
     * Distance in metres to the first CLF cell, or Integer.MAX_VALUE when it is unknown.
     */
    public int getCellDistance() {
        if(cell_distance.length > 1 && cell_distance[0] > -1) {
            return Math.round(cell_distance[0]);
        }else{
            return Integer.MAX_VALUE;
        }
    }

    /**
     * Initial bearing from the device to the first CLF cell in degrees, as written into
     * cell_distance[1] by Location.distanceBetween in the range -180..180. Whatever the speed, a
     * negative value is moved into 0..360, e.g. -90 becomes 270. Returns -1 when the array holds
     * no bearing.
     */
    public int getCellBearing() {
        int disspeed = getFusedSpeed();

        if(cell_distance.length > 1 ) {
            if (disspeed < 6) {
                if(cell_distance[1] < 0 ) {
                    return Math.round(cell_distance[1]+360);
                }else{
                    return Math.round(cell_distance[1]);
                }
            } else if (disspeed >= 6 && cell_distance[1] < 0 ) {
                return Math.round(cell_distance[1]+360);
            } else if(cell_distance[1] < 0 ) {
                return Math.round(cell_distance[1]+360);
            }else{
                return Math.round(cell_distance[1]);
            }
        }else{
            return -1;
        }

    }
    /**
     * Turns the bearing from device to cell into the bearing from cell to device, e.g. 30 gives
     * 210 and 200 gives 20; exactly 180 gives 360. A -1 from getCellBearing stays -1.
     */
    public int getUEAngle(){
        int cellBearing = getCellBearing();
        if(cellBearing > -1){
            return cellBearing > 180 ? cellBearing - 180 : cellBearing + 180;
        }else{
            return -1;
        }
    }
    public int getUE2Angle(){
        int cellBearing = getCell2Bearing();
        if(cellBearing > -1){
            return cellBearing > 180 ? cellBearing - 180 : cellBearing + 180;
        }else{
            return -1;
        }
    }

    /**
     * Signed angle between the first cell's antenna azimuth and the direction from that cell to
     * the device, in -180..180. Example: angle 350, azimuth 10 gives a difference of 340, folded
     * to 20, and -20 because 340 lies outside both accepted ranges. Angle 10, azimuth 350 gives
     * -340, folded to 20, and +20. Integer.MAX_VALUE means either input is negative.
     */
    public int getHSRDiff(){
        int bearing = getUEAngle();
        int antennaDirection = clfcell1.azi;

        // An azimuth above 360 is reduced only once, so 400 becomes 40 but 800 stays above 360.
        if(antennaDirection > 360){
            antennaDirection = antennaDirection - 360;
        }

        if((antennaDirection >= 0) & (bearing >= 0) == true){

            int difference = bearing - antennaDirection;

            int rawValue =  Math.abs(difference) % 360;

            int result = rawValue > 180 ? 360 - rawValue : rawValue;

            if((difference >= 0 & difference <= 180) | (difference <= -180 & difference >= -360) == true){
                return +1 * result;
            }else{
                return -1 * result;
            }

        }else{
            return Integer.MAX_VALUE;
        }
    }

    /**
     * Same calculation as getHSRDiff, for the second CLF cell and getUE2Angle.
     */
    public int getHSRDiff2(){
        int bearing = getUE2Angle();
        int antennaDirection = clfcell2.azi;

        if(antennaDirection > 360){
            antennaDirection = antennaDirection - 360;
        }

        if((antennaDirection >= 0) & (bearing >= 0) == true){

            int difference = bearing - antennaDirection;

            int rawValue =  Math.abs(difference) % 360;

            int result = rawValue > 180 ? 360 - rawValue : rawValue;

            if((difference >= 0 & difference <= 180) | (difference <= -180 & difference >= -360) == true){
                return +1 * result;
            }else{
                return -1 * result;
            }

        }else{
            return Integer.MAX_VALUE;
        }
    }

    public int getCell2Distance() {
        if(cell2_distance.length > 1 && cell2_distance[0] > -1) {
            return Math.round(cell2_distance[0]);
        }else{
            return Integer.MAX_VALUE;
        }
    }

    /**
     * Direction of the cell relative to the current heading in 0..360. Below 6 km/h geoBearing is
     * the heading, otherwise the fused bearing is. Example: cell bearing 30 and heading 300 give
     * -270, moved to 90.
     */
    public int getCellDirection() {
        if (getFusedSpeed() < 6) {
            double directionPre = getCellBearing() - geoBearing;
            if (directionPre < 0) {
                directionPre = directionPre + 360;
            }
            return (int) directionPre;
        } else {
            double directionPre = getCellBearing() - getFusedBearing();
            if (directionPre < 0) {
                directionPre = directionPre + 360;
            }
            return (int) directionPre;
        }
    }

    /**
     * Same speed rule as getCellDirection: geoBearing below 6 km/h, the fused bearing from 6 km/h
     * up.
     */
    public int getMapBearing() {
        if(getFusedSpeed() < 6) {
            return geoBearing;
        }else{
            return getFusedBearing();
        }
    }
   public int getCell2Bearing() /*Calc Cell Bearing*/{

        // Returns -1 when cell2_distance holds fewer than two values. A negative bearing is moved
        // into 0..360, so -45 becomes 315 before rounding.
        if( cell2_distance.length>1){
            float cdegree = cell2_distance[1];
            if (cdegree < 0) {
                cdegree = cdegree+360;
            }
            cdegree=Math.round (cdegree);
            return (int)cdegree;
        }
        return -1;
    }
    public int getCell2Direction(){
       /*Calc direction from geo bearing*/
        if (getFusedSpeed() < 6) {
            // Below speed 6 the geoBearing field is used as the reference instead of the fused
            // bearing. A single +360 is enough while both values are in 0..360. For example, a
            // cell at 30 with a heading of 300 gives -270, which becomes 90.
            int cbear=getCell2Bearing()-geoBearing;
            if(cbear<0){ cbear=cbear+360;}
            return cbear;
        }
        else {
            int cbear=getCell2Bearing()-getFusedBearing();
            if(cbear<0){ cbear=cbear+360;}
            return cbear;
        }
    }
    public float[] getCellCompass(){
        degree=getCellDirection();
        if(isBackwards){  if (getFusedSpeed() >= 6 ){
            /*reverse if backwards*/
            if (degree >= 180.0) { degree = degree-180.0f; }else { degree = degree+180.0f; }
            }
        }
        /*Fix Turnover from 360 to 0 and Backwards */
        float c =Math.min(degree,currentDegree);
        // When the new heading and the previous one differ by more than 180, one end of the pair
        // is shifted by 360 so the turn goes the short way. From 350 to 10, the pair is [350,
        // 370]; from 10 to 350, it is [370, 350].
        if( Math.abs(degree-currentDegree) >180){if(c==currentDegree){ cell_compass[0]= currentDegree+ 360f; cell_compass[1]= degree; }else{cell_compass[0]= currentDegree; cell_compass[1]= degree+ 360f;}}
        else { /*Setze Strahl Von Aktuelle Position in Richtung Cell*/
            cell_compass[0]= currentDegree;   cell_compass[1]= degree;
        }     currentDegree = degree;
        return cell_compass;
    }
    public float[] getCell2Compass(){
        degree=getCell2Direction();
        // When isBackwards is set, the heading is only flipped by 180 at fused speed 6 or more.
        // The result stays within 0..360.
        if(isBackwards){  if (getFusedSpeed() >= 6 ){
            /*reverse if backwards*/
            if (degree >= 180.0) { degree = degree-180.0f; }else { degree = degree+180.0f; }
        }
        }
        /*Fix Turnover from 360° to 0° and Backwards */
        float c =Math.min(degree,currentDegree2);
        // Same short-way rule as getCellCompass, kept in currentDegree2 so the two needles do not
        // share state. currentDegree2 keeps the plain, unshifted heading, so the next call
        // compares against a 0..360 value.
        if( Math.abs(degree-currentDegree2) >180){
            if(c==currentDegree2){/*turn clock wise first*/
                cell2_compass[0]= currentDegree2+ 360f;
                cell2_compass[1]= degree; }else{ /*turn down clock wise first*/
                cell2_compass[0]= currentDegree2;
                cell2_compass[1]= degree+ 360f;}}
        else { /*Setze Strahl Von Aktuelle Position in Richtung Cell*/
            cell2_compass[0]= currentDegree2;
            cell2_compass[1]= degree;
        }     currentDegree2 = degree;
        return cell2_compass;
    }
    public String getCurrentTime() {
        SimpleDateFormat sdf = new SimpleDateFormat("HH:mm:ss MM/dd/yyyy", Locale.US);
        String currentDateTime="";
        if (permission_coarse_location == (PackageManager.PERMISSION_GRANTED)) {
            currentDateTime = tm.getCallState() + "";
        }
        currentDateTime = sdf.format(new Date());
        return currentDateTime;
    }

    @Override
    public IBinder onBind(Intent intent) { return myBinder; }
    public int getEcNo(String name) { int value = Integer.MAX_VALUE;
        int position = name.indexOf("ecno=");
        // Returns Integer.MAX_VALUE when the key is absent, sits at index 0, or its value cannot
        // be parsed. The value runs up to the next space, so a value at the very end of the string
        // also gives MAX_VALUE.
        if (position > 0) { try {name = name.substring(position, name.length()); value = Integer.parseInt(name.substring(5, name.indexOf(" "))); } catch (Exception nfe) { } }
        return value; }
    public int getRssnr(String name) { int value = Integer.MAX_VALUE;
        int position = name.indexOf("rssnr=");
        if (position > 0) { try {name = name.substring(position, name.length()); value = Integer.parseInt(name.substring(6, name.indexOf(" "))); } catch (Exception nfe) { } }
        return value; }
    public int getRssi(String name) { int value = Integer.MAX_VALUE;
        int position = name.indexOf("rssi=");
        if (position > 0) { try {name = name.substring(position, name.length()); value = Integer.parseInt(name.substring(5, name.indexOf(" "))); } catch (Exception nfe) { } }
        return value; }
    public int getBer(String name) { int value = Integer.MAX_VALUE;
        int position = name.indexOf("ber=");
        if (position > 0) { try {name = name.substring(position, name.length());value = Integer.parseInt(name.substring(4, name.indexOf(" ")));} catch (Exception nfe) { } }
        return value; }
    public int getRscp(String name) { int value = Integer.MAX_VALUE;
        int position = name.indexOf("rscp=");
        if (position > 0) { try {name = name.substring(position, name.length());value = Integer.parseInt(name.substring(5, name.indexOf(" ")));} catch (Exception nfe) { } }
        return value; }
    public int getRsrq(String name) { int value = Integer.MAX_VALUE;
        // The leading space stops a longer key that merely ends in rsrq= from matching. position +
        // 1 skips that space before the 5-character key is cut off.
        int position = name.indexOf(" rsrq=");
        if (position > 0) { try {name = name.substring(position + 1, name.length());value = Integer.parseInt(name.substring(5, name.indexOf(" ")));} catch (Exception nfe) { } }
        return value; }
    public int getSsRsrq(String name) { int value = Integer.MAX_VALUE;
        int position = name.indexOf("ssRsrq = ");
        // These keys use the "key = value" layout. The offset is the key length including both
        // spaces, 9 here and 10 for the csi variants.
        if (position > 0) { try {name = name.substring(position + 9, name.length());value = Integer.parseInt(name.substring(0, name.indexOf(" ")));} catch (Exception nfe) { } }
        return value; }
    public int getCsiRsrq(String name) { int value = Integer.MAX_VALUE;
        int position = name.indexOf("csiRsrq = ");
        if (position > 0) { try {name = name.substring(position + 10, name.length());value = Integer.parseInt(name.substring(0, name.indexOf(" ")));} catch (Exception nfe) { } }
        return value; }
    public String getRPlmn(String name) { String value ="--";
        // Takes the key plus the six characters after it and keeps only digits, so "rRplmn=26201 "
        // gives "26201". A missing key makes indexOf return -1, substring throws, and "--" is
        // returned.
        try {name = name.substring(name.indexOf("rRplmn="), name.indexOf("rRplmn=")+7+6).replaceAll("\\D+","");value=name;} catch (IndexOutOfBoundsException nfe) { }
        return value; }

    public int getSsRsrp(String name) { int value = Integer.MAX_VALUE;
        int position = name.indexOf("ssRsrp = ");
        if (position > 0) { try {name = name.substring(position + 9, name.length());value = Integer.parseInt(name.substring(0, name.indexOf(" ")));} catch (Exception nfe) { } }
        return value; }
    public int getCsiRsrp(String name) { int value = Integer.MAX_VALUE;
        int position = name.indexOf("csiRsrp = ");
        if (position > 0) { try {name = name.substring(position + 10, name.length());value = Integer.parseInt(name.substring(0, name.indexOf(" ")));} catch (Exception nfe) { } }
        return value; }
    public int getSsSinr(String name) { int value = Integer.MAX_VALUE;
        int position = name.indexOf("ssSinr = ");
        if (position > 0) { try {name = name.substring(position + 9, name.length());value = Integer.parseInt(name.substring(0, name.indexOf(" ")));} catch (Exception nfe) { } }
        return value; }
    public int getCsiSinr(String name) { int value = Integer.MAX_VALUE;
        int position = name.indexOf("csiSinr = ");
        if (position > 0) { try {name = name.substring(position + 10, name.length());value = Integer.parseInt(name.substring(0, name.indexOf(" ")));} catch (Exception nfe) { } }
        return value; }
    public int getRsrp(String name) { int value = Integer.MAX_VALUE;
        int position = name.indexOf(" rsrp=");
        if (position > 0) {   try {name = name.substring(position + 1, name.length());value = Integer.parseInt(name.substring(5, name.indexOf(" ")));} catch (Exception nfe) { } }
        return value; }

    public String band2Freq(String name) {
        String value = "--";
        // Returns the text before the first space. It returns "--" when there is no space or the
        // string starts with one.
        int position = name.indexOf(" ");
        if (position > 0) {
            try {
                value = name.substring(0, position);
            } catch (Exception nfe) {
                value = "FF";
            }
        }
        return value;
    }

    public int getCqi(String name) { int value = Integer.MAX_VALUE;
        int position = name.indexOf("cqi=");
        if (position > 0) { try {name = name.substring(position, name.length());value = Integer.parseInt(name.substring(4, name.indexOf(" ")));} catch (Exception nfe) { } }
        return value; }
    public int getTa(String name) { int value = Integer.MAX_VALUE;
        int position = name.indexOf("ta=");
        if (position > 0) { try {name = name.substring(position, name.length());value = Integer.parseInt(name.substring(3, name.indexOf(" ")));} catch (Exception nfe) { } }
        return value; }
    public void getSimStates() {
        Sim1.state = tm1.getSimState();
        Sim2.state = tm2.getSimState();
        Sim3.state = tm3.getSimState();
    }
    public void getSimData() {
        try {
            // Entries are mapped by list position, not by SIM slot, so Sim1 is the first active
            // subscription whatever its slot. Any entry after the third is ignored.
            List<SubscriptionInfo> subscription = SubscriptionManager.from(getApplicationContext()).getActiveSubscriptionInfoList();
            if (subscription != null) {simcards = subscription.size();
                for (int i = 0; i < subscription.size(); i++) {
                    SubscriptionInfo info = subscription.get(i);
                    if (i == 0) {
                        try { Sim1.carriername = info.getCarrierName().toString(); }catch(NullPointerException e){Sim1.carriername="--"; }
                        try { Sim1.displayname =info.getDisplayName().toString(); }catch(NullPointerException e){Sim1.displayname="--"; }
                        Sim1.subid= info.getSubscriptionId();
                        Sim1.mcc=str_check(info.getMcc(),1);
                        Sim1.mnc=str_check(info.getMnc(),2);
                        Sim1.countryiso=info.getCountryIso();
                        Sim1.slotid=info.getSimSlotIndex();
                        Sim1.number=info.getNumber();
                        Sim1.simid=info.getIccId();
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                            Sim1.carrierid=info.getCarrierId();
                            Sim1.mcc_str = info.getMccString();
                            Sim1.mnc_str = info.getMncString();
                            // Below Q, the carrier name is also stored as the network name in the
                            // matching CellData.
                            Sim1.subtype = info.getSubscriptionType();}else{CellDataS1BS.network=Sim1.carriername; }
                        // The is*Sim flags are only ever set to true in this class.
                        is1Sim=true;
                    } else if (i == 1) {
                        try { Sim2.carriername = info.getCarrierName().toString(); }catch(NullPointerException e){Sim2.carriername="--"; }
                        try { Sim2.displayname =info.getDisplayName().toString(); }catch(NullPointerException e){Sim2.displayname="--"; }
                        Sim2.subid= info.getSubscriptionId();
                        Sim2.mcc=str_check(info.getMcc(),1);
                        Sim2.mnc=str_check(info.getMnc(),2);
                        Sim2.countryiso=info.getCountryIso();
                        Sim2.slotid=info.getSimSlotIndex();
                        Sim2.number=info.getNumber();
                        Sim2.simid=info.getIccId();
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                            Sim2.carrierid=info.getCarrierId();
                            Sim2.mcc_str = info.getMccString();
                            Sim2.mnc_str = info.getMncString();
                            Sim2.subtype = info.getSubscriptionType();}else{ CellDataS2BS.network=Sim2.carriername; }
                        is2Sim=true;
                    }else if (i == 2) {
                        try { Sim3.carriername = info.getCarrierName().toString(); }catch(NullPointerException e){Sim3.carriername="--"; }
                        // Unlike Sim1 and Sim2, the fallback display name here is an empty string.
                        try { Sim3.displayname =info.getDisplayName().toString(); }catch(NullPointerException e){Sim3.displayname=""; }
                        Sim3.subid= info.getSubscriptionId();
                        Sim3.mcc=str_check(info.getMcc(),1);
                        Sim3.mnc=str_check(info.getMnc(),2);
                        Sim3.countryiso=info.getCountryIso();
                        Sim3.slotid=info.getSimSlotIndex();
                        Sim3.number=info.getNumber();
                        Sim3.simid=info.getIccId();
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                            Sim3.carrierid=info.getCarrierId();
                            Sim3.mcc_str = info.getMccString();
                            Sim3.mnc_str = info.getMncString();
                            Sim3.subtype = info.getSubscriptionType();}else{CellDataS3BS.network=Sim3.carriername; }
                        is3Sim=true;
                    }
                }
            } else   simcards=0;
        } catch (SecurityException exception) {Toasty.error(getApplicationContext(), getString(R.string.toast_sec_error), Toast.LENGTH_LONG, true).show();}
    }
    public void startTimer() {
        timer = new Timer();
        initializeTimerTask();
        // The first run happens after one second, then every second after that. Each call creates
        // a new Timer.
        timer.schedule(timerTask, 1000, 1000);
    }
    int getDefaultDataSubscriptionId(SubscriptionManager subscriptionManager) {
        // From N onward the public API is tried first. An invalid id, or an older release, falls
        // back to the hidden getDefaultDataSubId through reflection. -1 is returned when that
        // lookup or call fails.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N){int subId = SubscriptionManager.getDefaultDataSubscriptionId();
            if (subId != SubscriptionManager.INVALID_SUBSCRIPTION_ID){ return subId;}
        }
        Class clz = null;
        try {clz = Class.forName(subscriptionManager.getClass().getName());} catch (ClassNotFoundException e) { e.printStackTrace(); }
        if (clz != null) { Method method = null;try {method = clz.getMethod("getDefaultDataSubId"); } catch (NoSuchMethodException e) { e.printStackTrace();}
            if (method != null) { Object subId = null;try {subId = method.invoke(subscriptionManager); } catch (IllegalAccessException e) { e.printStackTrace(); return -1; } catch (InvocationTargetException e)
            { e.printStackTrace(); return -1; }    return (Integer) subId;}}
        return -1;}
    public static String isInternetConnected(Context ctx) {
        ConnectivityManager connectivityMgr = (ConnectivityManager) ctx.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo wifi = connectivityMgr.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
        NetworkInfo mobile = connectivityMgr.getNetworkInfo(ConnectivityManager.TYPE_MOBILE);
        // Wi-Fi is reported ahead of mobile when both are connected.
        if (wifi != null && wifi.isConnected()) {return "wifi";}
        else if (mobile != null && mobile.isConnected()) {return "mobile";}
        else {return "none";}}

    private static String getNetworkTypeReflection(TelephonyManager telephonyManager, String method,int slotId,boolean isPrivate) {
        String networkType = null;
        try {Method m;
            Class clz =Class.forName(telephonyManager.getClass().getName());
            Class[] parameter = new Class[1];
            parameter[0] = int.class;
            // An INVALID_SUBSCRIPTION_ID slot selects the no-argument overload; any other value
            // selects the int overload. isPrivate uses getDeclaredMethod, which sees only the
            // class's own members, while getMethod sees public ones including inherited.
            if(slotId != SubscriptionManager.INVALID_SUBSCRIPTION_ID){ if(isPrivate){m = clz.getDeclaredMethod(method,parameter); }
            else{m = clz.getMethod(method,parameter);} } else {if (isPrivate){  m = clz.getDeclaredMethod(method); } else{ m = clz.getMethod(method); }}
            Object[] param = new Object[1]; param[0] = slotId;
            if(m!=null) {
                Object object;if(slotId!= SubscriptionManager.INVALID_SUBSCRIPTION_ID){ object = m.invoke(telephonyManager,param); } else{
                    object = m.invoke(telephonyManager);}
                if(object!= null){ networkType = object.toString(); }
            }
        }catch(Exception e){}
        return networkType;
    }

    public void startLoggingSim1Csv(){
        new Thread(new Runnable() {
            @Override
            public void run() {
                String filename_date = file_date.format(new Date());
                String filename_time = file_time.format(new Date());
                float []distance_fl = new float[3];
                // Starting at 0,0 makes the first distance the one from 0,0 to the current fix,
                // which is normally far above minDistance, so the first row comes right away.
                double latLast = 0, lonLast = 0;

                BufferedWriter bufferedWriter = null;
                try {
                    // Name pattern gmonpro_<yyyyMMdd>_<HHmmss>_Sim1_<mcc><mnc>.csv; if the
                    // directory is missing the open throws, the catch below runs and no file is
                    // written.
                    bufferedWriter = new BufferedWriter(new OutputStreamWriter(new FileOutputStream( gmon_dir + "/gmonpro_" + filename_date + "_" + filename_time + "_Sim1_" + Sim1.mcc_str + Sim1.mnc_str + ".csv")));
                    // 42 semicolon-separated columns; the row built below must keep the same count
                    // and order.
                    bufferedWriter.write("PLMN;SYSTEM;XCI;xNBID;LOCAL_CID;LAC/TAC;PCI/PSC/BSIC;ARFCN;BAND;RSSI;RSRP/RSCP;RSRQ/ECIO;SNR;CQI;TA;DISTANCE;DELTA_AZI;LAT;LON;SPEED;GPS_ACCURACY;UL;DL;BANDWIDTH;BANDWIDTHS;CA;NR_STATE;NARFCN;NR_BAND;NR_PCI;NR_SS_RSRP;NR_SS_RSRQ;NR_SS_SINR;NR_CSI_RSRP;NR_CSI_RSRQ;NR_CSI_SINR;CLF_LABEL;CLF_LOC;CLF_DESC;DATE;TIME;ROAMING");
                    bufferedWriter.newLine();
                    // Flushed at once so the file holds the header even if no row is ever written.
                    bufferedWriter.flush();

                    while (isForeground) {
                        // distanceBetween gives metres in distance_fl[0]; the array has three
                        // slots because it may also fill the bearings.
                        Location.distanceBetween(getFusedLatitude(), getFusedLongitude(), latLast, lonLast, distance_fl);
                        // The plain & and | evaluate both sides, but both sides have no side
                        // effects, so the result is the same as with && and ||.
                        if (!isPaused & (!isSetMinDistance | distance_fl[0] > minDistance)) {
                            //feed CSV
                            String dt = log_time.format(new Date());
                            String dat = log_date.format(new Date());
                            String text = str_check_log(CellDataS1BS.mcc + CellDataS1BS.mnc, csvmode) + ";" + CellDataS1BS.sys + ";" + str_check_log(CellDataS1BS.cid_raw, csvmode) + ";" +
                                    str_check_log(CellDataS1BS.cid, csvmode) + ";" + str_check_log(CellDataS1BS.cid_local, csvmode) + ";" + str_check_log(CellDataS1BS.lac, csvmode) + ";" +
                                    str_check_log(CellDataS1BS.code, csvmode) + ";" + str_check_log(CellDataS1BS.arfcn, csvmode) + ";" + str_check_log(CellDataS1BS.band, csvmode) + ";" +
                                    str_check(CellDataS1BS.rssi, 1, csvmode) + ";" + str_check(CellDataS1BS.rsrp, 1, csvmode) + ";" +
                                    str_check(CellDataS1BS.rsrq, 1, csvmode) + ";" + str_check_double_log(CellDataS1BS.snr, 1, csvmode) + ";" + str_check(CellDataS1BS.cqi, 1, csvmode) + ";" + str_check(CellDataS1BS.ta, 1, csvmode) + ";" +
                                    str_check(getCellDistance(), 1, csvmode) + ";" + str_check(getHSRDiff(), 1, csvmode) + ";" +
                                    str_check_double_log(getFusedLatitude(), 6, csvmode) + ";" + str_check_double_log(getFusedLongitude(), 6, csvmode) + ";" +
                                    str_check(getFusedSpeed(), 1, csvmode) + ";" + str_check(getFusedAccuracy(), 1, csvmode) + ";" +
                                    str_check(CellDataS1BS.ulspeed.longValue(), 1) + ";" + str_check(CellDataS1BS.dlspeed.longValue(), 1) + ";" + str_check(CellDataS1BS.bandwidth, 1, csvmode) + ";" + str_check_log(CellDataS1BS.bandwidths_text, csvmode) + ";" +
                                    str_check(CellDataS1BS.ca_nr, 1, csvmode) + ";" + nrstate2str(CellDataS1BS.nrState) + ";" + str_check_log(CellDataS1BS.nrarfcn, csvmode) + ";" +
                                    str_check_log(CellDataS1BS.nrband, csvmode) + ";" + str_check_log(CellDataS1BS.nrPci, csvmode) + ";" +
                                    str_check(CellDataS1BS.nr_ss_rsrp, 1, csvmode) + ";" + str_check(CellDataS1BS.nr_ss_rsrq, 1, csvmode) + ";" + str_check(CellDataS1BS.nr_ss_snr, 1, csvmode) + ";" +
                                    str_check(CellDataS1BS.nr_csi_rsrp, 1, csvmode) + ";" + str_check(CellDataS1BS.nr_csi_rsrq, 1, csvmode) + ";" + str_check(CellDataS1BS.nr_csi_snr, 1, csvmode) + ";" +
                                    clfcell1.label + ";" + clfcell1.loc + ";" + clfcell1.text + ";" +
                                    dat + ";" + dt + ";" + CellDataS1BS.roaming;


                            bufferedWriter.write(text);
                            bufferedWriter.newLine();
                            // Flushed per row so every written row is on disk even if the thread
                            // or process stops without reaching close.
                            bufferedWriter.flush();
                            // position of the last entry, for the distance check
                            latLast = getFusedLatitude();
                            lonLast = getFusedLongitude();
                        }
                        try {
                            // With the distance check on, the loop polls every 100 ms; otherwise
                            // it waits logintervalcsv ms.
                            if(isSetMinDistance){
                                // less demand, we check only Distance change
                                Thread.sleep(100);
                            }else{
                                // high demand
                                Thread.sleep(logintervalcsv);
                            }
                        } catch (InterruptedException e) {
                            // An interrupt only skips the rest of this sleep; the loop still runs
                            // until isForeground is cleared.
                            e.printStackTrace();
                        }
                    }
                    bufferedWriter.close();
                    // Resets the pause so the next logging session starts unpaused, also after a
                    // write failure below.
                    isPaused = false;
                } catch (IOException e) {
                    e.printStackTrace();
                    try { if (bufferedWriter != null) bufferedWriter.close(); } catch (IOException e2) { }
                    isPaused = false;
                }
            }
        }).start();
    }

    /**
     * Same loop as startLoggingSim1Csv for the second SIM; its columns must stay in step with the
     * Sim1 header and row.
     */
    public void startLoggingSim2Csv(){
        new Thread(new Runnable() {
            @Override
            public void run() {
                String filename_date = file_date.format(new Date());
                String filename_time = file_time.format(new Date());
                float[] distance_fl = new float[3];
                double latLast = 0, lonLast = 0;

                BufferedWriter bufferedWriter = null;
                try {
                    bufferedWriter = new BufferedWriter(new OutputStreamWriter(new FileOutputStream(gmon_dir + "/gmonpro_" + filename_date + "_" + filename_time + "_Sim2_" + Sim2.mcc_str + Sim2.mnc_str + ".csv")));
                    bufferedWriter.write("PLMN;SYSTEM;XCI;xNBID;LOCAL_CID;LAC/TAC;PCI/PSC/BSIC;ARFCN;BAND;RSSI;RSRP/RSCP;RSRQ/ECIO;SNR;CQI;TA;DISTANCE;DELTA_AZI;LAT;LON;SPEED;GPS_ACCURACY;UL;DL;BANDWIDTH;BANDWIDTHS;CA;NR_STATE;NARFCN;NR_BAND;NR_PCI;NR_SS_RSRP;NR_SS_RSRQ;NR_SS_SINR;NR_CSI_RSRP;NR_CSI_RSRQ;NR_CSI_SINR;CLF_LABEL;CLF_LOC;CLF_DESC;DATE;TIME;ROAMING");
                    bufferedWriter.newLine();
                    bufferedWriter.flush();

                    while (isForeground) {
                        Location.distanceBetween(getFusedLatitude(), getFusedLongitude(), latLast, lonLast, distance_fl);
                        if (!isPaused & (!isSetMinDistance | distance_fl[0] > minDistance)) {
                            //feed CSV
                            String dt = log_time.format(new Date());
                            String dat = log_date.format(new Date());
                            String text = str_check_log(CellDataS2BS.mcc + CellDataS2BS.mnc, csvmode) + ";" + CellDataS2BS.sys + ";" + str_check_log(CellDataS2BS.cid_raw, csvmode) + ";" +
                                    str_check_log(CellDataS2BS.cid, csvmode) + ";" + str_check_log(CellDataS2BS.cid_local, csvmode) + ";" + str_check_log(CellDataS2BS.lac, csvmode) + ";" +
                                    str_check_log(CellDataS2BS.code, csvmode) + ";" + str_check_log(CellDataS2BS.arfcn, csvmode) + ";" + str_check_log(CellDataS2BS.band, csvmode) + ";" +
                                    str_check(CellDataS2BS.rssi, 1, csvmode) + ";" + str_check(CellDataS2BS.rsrp, 1, csvmode) + ";" +
                                    str_check(CellDataS2BS.rsrq, 1, csvmode) + ";" + str_check_double_log(CellDataS2BS.snr, 1, csvmode) + ";" + str_check(CellDataS2BS.cqi, 1, csvmode) + ";" + str_check(CellDataS2BS.ta, 1, csvmode) + ";" +
                                    str_check(getCell2Distance(), 1, csvmode) + ";" + str_check(getHSRDiff2(), 1, csvmode) + ";" +
                                    str_check_double_log(getFusedLatitude(), 6, csvmode) + ";" + str_check_double_log(getFusedLongitude(), 6, csvmode) + ";" +
                                    str_check(getFusedSpeed(), 1, csvmode) + ";" + str_check(getFusedAccuracy(), 1, csvmode) + ";" +
                                    str_check(CellDataS2BS.ulspeed.longValue(), 1) + ";" + str_check(CellDataS2BS.dlspeed.longValue(), 1) + ";" + str_check(CellDataS2BS.bandwidth, 1, csvmode) + ";" + str_check_log(CellDataS2BS.bandwidths_text, csvmode) + ";" +
                                    str_check(CellDataS2BS.ca_nr, 1, csvmode) + ";" + nrstate2str(CellDataS2BS.nrState) + ";" + str_check_log(CellDataS2BS.nrarfcn, csvmode) + ";" +
                                    str_check_log(CellDataS2BS.nrband, csvmode) + ";" + str_check_log(CellDataS2BS.nrPci, csvmode) + ";" +
                                    str_check(CellDataS2BS.nr_ss_rsrp, 1, csvmode) + ";" + str_check(CellDataS2BS.nr_ss_rsrq, 1, csvmode) + ";" + str_check(CellDataS2BS.nr_ss_snr, 1, csvmode) + ";" +
                                    str_check(CellDataS2BS.nr_csi_rsrp, 1, csvmode) + ";" + str_check(CellDataS2BS.nr_csi_rsrq, 1, csvmode) + ";" + str_check(CellDataS2BS.nr_csi_snr, 1, csvmode) + ";" +
                                    clfcell2.label + ";" + clfcell2.loc + ";" + clfcell2.text + ";" +
                                    dat + ";" + dt + ";" + CellDataS2BS.roaming;
                            bufferedWriter.write(text);
                            bufferedWriter.newLine();
                            bufferedWriter.flush();
                            // position of the last entry, for the distance check
                            latLast = getFusedLatitude();
                            lonLast = getFusedLongitude();
                        }
                        try {
                            if(isSetMinDistance){
                                // less demand, we check only Distance change
                                Thread.sleep(100);
                            }else{
                                // high demand
                                Thread.sleep(logintervalcsv);
                            }
                        } catch (InterruptedException e) {
                            e.printStackTrace();
                        }
                    }
                    bufferedWriter.close();
                    isPaused = false;
                } catch (IOException e) {
                    e.printStackTrace();
                    try { if (bufferedWriter != null) bufferedWriter.close(); } catch (IOException e2) { }
                    isPaused = false;
                }
            }
        }).start();
    }
    
    /**
     * Swaps the last three byte pairs of an 8-digit hex colour, e.g. "FF112233" becomes
     * "FF332211", the aabbggrr order used by KML; input shorter than 6 characters throws.
     */
    public String color2Kml(String color) {
    	return color.substring(0, 2) + color.substring(6) + color.substring(4, 6) + color.substring(2, 4);
	}

    public void startLoggingSim1Kml() {
        new Thread(new Runnable() {
            @Override
            public void run() {

                String destfileDate = file_date.format(new Date());
                String destfileTime = file_time.format(new Date());
                kml_time.format(new Date());
                float[] distance = new float[3];
                // Colours are converted once here, so changes to l1Color to l6Color take effect
                // only with the next log file. Integer.toHexString omits leading zeros: 0 gives
                // "0", while 0xFF00FF00 gives "ff00ff00".
                String cl1Color = color2Kml(Integer.toHexString(l1Color));
                String cl2Color = color2Kml(Integer.toHexString(l2Color));
                String cl3Color = color2Kml(Integer.toHexString(l3Color));
                String cl4Color = color2Kml(Integer.toHexString(l4Color));
                String cl5Color = color2Kml(Integer.toHexString(l5Color));
                String cl6Color = color2Kml(Integer.toHexString(l6Color));

                BufferedWriter m_os = null;
                try {
                    // The name carries a start time with one-second resolution, as
                    // gmonpro_<yyyyMMdd>_<HHmmss>_Sim1_<mcc><mnc>.kml. FileOutputStream truncates
                    // an existing file, so two starts in the same second on the same network share
                    // one file. If gmon_dir does not exist, the constructor throws
                    // FileNotFoundException, the IOException catch below handles it, and no log
                    // runs.
                    m_os = new BufferedWriter(new OutputStreamWriter(
                            new FileOutputStream(gmon_dir + "/gmonpro_" + destfileDate + "_" + destfileTime + "_Sim1_" + Sim1.mcc_str + Sim1.mnc_str + ".kml")));
                    // Each placemark refers to these style ids through styleUrl. The six rxl
                    // styles take cl1Color to cl6Color in the same order as the threshold ladder
                    // below.
                    String header = "<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n" +
                            "<kml xmlns=\"http://www.opengis.net/kml/2.2\">\n" +
                            "<Document>\n" +
                            "<Style id='rxl69'>\n" +
                            "  <IconStyle>\n" +
                            "  <color>" + cl1Color + "</color>\n" +
                            "\t<scale>0.5</scale>\n" +
                            "\t<Icon>\n" +
                            "\t  <href>https://kmlicons.example/home/iconrxl.png</href>\n" +
                            "\t</Icon>\n" +
                            "  </IconStyle>\n" +
                            "</Style>\n" +
                            "<Style id='rxl76'>\n" +
                            "  <IconStyle>\n" +
                            "  <color>" + cl2Color + "</color>\n" +
                            "\t<scale>0.5</scale>\n" +
                            "\t<Icon>\n" +
                            "\t  <href>https://kmlicons.example/home/iconrxl.png</href>\n" +
                            "\t</Icon>\n" +
                            "  </IconStyle>\n" +
                            "</Style>\n" +
                            "<Style id='rxl80'>\n" +
                            "  <IconStyle>\n" +
                            "  <color>" + cl3Color + "</color>\n" +
                            "\t<scale>0.5</scale>\n" +
                            "\t<Icon>\n" +
                            "\t  <href>https://kmlicons.example/home/iconrxl.png</href>\n" +
                            "\t</Icon>\n" +
                            "  </IconStyle>\n" +
                            "</Style>\n" +
                            "<Style id='rxl92'>\n" +
                            "  <IconStyle>\n" +
                            "  <color>" + cl4Color + "</color>\n" +
                            "\t<scale>0.5</scale>\n" +
                            "\t<Icon>\n" +
                            "\t  <href>https://kmlicons.example/home/iconrxl.png</href>\n" +
                            "\t</Icon>\n" +
                            "  </IconStyle>\n" +
                            "</Style>\n" +
                            "<Style id='rxl105'>\n" +
                            "  <IconStyle>\n" +
                            "  <color>" + cl5Color + "</color>\n" +
                            "\t<scale>0.5</scale>\n" +
                            "\t<Icon>\n" +
                            "\t  <href>https://kmlicons.example/home/iconrxl.png</href>\n" +
                            "\t</Icon>\n" +
                            "  </IconStyle>\n" +
                            "</Style>\n" +
                            "<Style id='rxl113'>\n" +
                            "  <IconStyle>\n" +
                            "  <color>" + cl6Color + "</color>\n" +
                            "\t<scale>0.5</scale>\n" +
                            "\t<Icon>\n" +
                            "\t  <href>https://kmlicons.example/home/iconrxl.png</href>\n" +
                            "\t</Icon>\n" +
                            "  </IconStyle>\n" +
                            "</Style>\n" +
                            "<Style id='handover'>\n" +
                            "  <IconStyle>\n" +
                            "  <color>ffffffff</color>\n" +
                            "\t<scale>4.0</scale>\n" +
                            "\t<Icon>\n" +
                            "\t  <href>https://kmlicons.example/home/iconrxl.png</href>\n" +
                            "\t</Icon>\n" +
                            "  </IconStyle>\n" +
                            "</Style>\n";
                    m_os.write(header);
                    // Flushing the header and each placemark keeps the file readable up to the
                    // last point. If the thread stops before the footer, only the closing tags are
                    // missing.
                    m_os.flush();
                    // Set before the loop so the first placemark written to each file is named.
                    isNewCell1Log = true;
                    int rxLevel = Integer.MAX_VALUE;
                    String cid = "";
                    String cl_str = "";
                    // Starting at 0,0 makes the first span run from that point to the current fix,
                    // which normally exceeds minDistance, so the first placemark is written on the
                    // first poll.
                    double last_lat = 0;
                    double last_lon = 0;
                    // The loop runs until isForeground is false. isPaused only skips writing, so
                    // the file stays open while paused.
                    while (isForeground) {
                        // Only distance[0], the span in metres, is read; distanceBetween puts the
                        // bearings in [1] and [2]. The span is measured from the last written
                        // point, not the last poll, so small steps add up. With minDistance 5,
                        // three 2 m steps in a straight line log on the third poll, at 6 m.
                        Location.distanceBetween(getFusedLatitude(), getFusedLongitude(), last_lat, last_lon, distance);

                        // Logs only when not paused and either the distance gate is off or the fix
                        // has moved strictly more than minDistance metres from the last written
                        // point. The single & and | evaluate every operand, which changes nothing
                        // here because each one is a plain field or array read.
                        if (!isPaused & (!isSetMinDistance | distance[0] > minDistance)) {
                            //Get current log and KML time
                            String currentlogTime = log_time.format(new Date());
                            String currentlogDate = log_date.format(new Date());
                            // The X pattern appends the zone offset, such as Z or +02.
                            String currentTimeStamp = kml_time.format(new Date());

                            //Update last lat and lon
                            last_lat = getFusedLatitude();
                            last_lon = getFusedLongitude();

                            // Only sys values 1, 3, 4 and 5 update rxLevel and cid. Any other value
                            // keeps the previous point's reading and id, or MAX_VALUE and an empty
                            // id before the first match.
                            if (CellDataS1BS.sys == 1) {
                                rxLevel = CellDataS1BS.rssi;
                                cid = CellDataS1BS.cid;

                            } else if (CellDataS1BS.sys == 3) {
                                rxLevel = CellDataS1BS.rsrp;
                                cid = CellDataS1BS.cid;

                            } else if (CellDataS1BS.sys == 4) {
                                rxLevel = CellDataS1BS.rsrp;
                                // Here the id joins two fields: cid "123" and cid_local "4" give
                                // "123-4".
                                cid = CellDataS1BS.cid + "-" + CellDataS1BS.cid_local;

                            } else if (CellDataS1BS.sys == 5) {
                                rxLevel = CellDataS1BS.rsrp;
                                cid = CellDataS1BS.cid_raw;
                            }


                            //Get parameter that should display on Label/Name in KML log
                            if (isNewCell1Log) {
                                // Selects the placemark name: 1 cell id, 2 system plus frequency,
                                // 3 clfcell1 text, 4 clfcell1 label, 5 frequency. Any other value,
                                // including the default -1, leaves it empty.
                                if (kmlplacemarkname == 1) {
                                    cl_str = cid;

                                } else if (kmlplacemarkname == 2) {
                                    cl_str = sys2str(CellDataS1BS.sys) + " " + band2Freq(CellDataS1BS.band);

                                } else if (kmlplacemarkname == 3) {
                                    cl_str = clfcell1.text;

                                } else if (kmlplacemarkname == 4) {
                                    cl_str = clfcell1.label;

                                } else if (kmlplacemarkname == 5) {
                                    cl_str = band2Freq(CellDataS1BS.band);

                                } else {
                                    cl_str = "";
                                }
                                // Clearing the flag means only the first placemark after it is set
                                // carries a name. Later ones get an empty name until isNewCell1Log
                                // is set true again.
                                isNewCell1Log = false;
                            } else {
                                cl_str = "";
                            }

                            //Set icon color depend on signal strength
                            String style;
                            // rxLevel stays Integer.MAX_VALUE until a handled sys value is seen, and
                            // any reading of 200 or more lands here. A missing reading therefore
                            // gets the same rxl113 style as the weakest band.
                            if (rxLevel >= 200) {
                                style = "rxl113";
                            } else if (rxLevel >= rxllog_value1) {
                                style = "rxl69";
                            } else if (rxLevel >= rxllog_value2) {
                                style = "rxl76";
                            } else if (rxLevel >= rxllog_value3) {
                                style = "rxl80";
                            } else if (rxLevel >= rxllog_value4) {
                                style = "rxl92";
                            } else if (rxLevel >= rxllog_value5) {
                                style = "rxl105";
                            } else {
                                style = "rxl113";
                            }

                            //Create information row
                            String label = clfcell1.label;
                            String lac = CellDataS1BS.lac;
                            String band = CellDataS1BS.band;
                            String code = CellDataS1BS.code;
                            String plmn_mcc = CellDataS1BS.mcc;
                            String plmn_mnc = CellDataS1BS.mnc;
                            String type = CellDataS1BS.type_text;
                            String level = str_check(rxLevel, 1);
                            String qual = str_check(CellDataS1BS.rsrq, 1);
                            // KML coordinates put longitude first, then latitude, matching the
                            // order written below.
                            String lon = str_check_double(getFusedLongitude(), 6);
                            String lat = str_check_double(getFusedLatitude(), 6);
                            // The description sits in CDATA so its <b> and <br/> tags reach the
                            // viewer as HTML instead of being parsed as KML elements.
                            String body =
                                    "  <Placemark>\n" +
                                            "  <name>" + cl_str + "</name>\n" +
                                            "\t<description><![CDATA[" +
                                            "LABEL: <b>" + label + "</b><br/>" +
                                            "CELL_ID: <b>" + cid + "</b><br/>" +
                                            "LAC/TAC: <b>" + lac + "</b><br/>" +
                                            "BAND: <b>" + band + "</b><br/>" +
                                            "PSC/PCI: <b>" + code + "</b><br/>" +
                                            "PLMN: <b>" + plmn_mcc + plmn_mnc + "</b><br/>" +
                                            "TYPE: <b>" + type + "</b><br/>" +
                                            "RxLev: <b>" + level + " dBm</b><br/>" +
                                            "RxQual: <b>" + qual + "</b><br/>" +
                                            "TIME: <b>" + currentlogTime + " " + currentlogDate + "</b>" +
                                            "]]></description>\n" +
                                            "\t<styleUrl>#" + style + "</styleUrl>\n" +
                                            "\t<TimeStamp>\n" +
                                            "    <when>" + currentTimeStamp + "</when>\n" +
                                            "   </TimeStamp>\n" +
                                            "\t <Point>\n" +
                                            "\t  <coordinates>" + lon + "," + lat + "</coordinates>\n" +
                                            "\t </Point>\n" +
                                            "  </Placemark>\n";
                            m_os.write(body);
                            m_os.flush();
                        }
                        try {
                            // Sleep times are in milliseconds: 100 with the distance gate,
                            // otherwise logintervalkml, which defaults to 1.
                            if (isSetMinDistance) {
                                Thread.sleep(100);
                            } else {
                                Thread.sleep(logintervalkml);
                            }
                        } catch (InterruptedException e) {
                            // An interrupt is logged and the loop carries on; only isForeground
                            // going false ends the log.
                            e.printStackTrace();
                        }
                    }

                    // Closes the Document and kml elements opened by the header. It is written
                    // only when the loop ends without an IOException.
                    String footer = "</Document>\n" +
                            "</kml>";
                    m_os.write(footer);
                    m_os.flush();
                    m_os.close();
                    // isPaused is reset on both exits so the next log does not start paused. The
                    // field is shared with the Sim2 logger, so this also clears its pause.
                    isPaused = false;

                } catch (IOException e) {
                    e.printStackTrace();
                    try { if (m_os != null) m_os.close(); } catch (IOException e2) { }
                    isPaused = false;

                }

            }
        }).start();
    }

    /**
     * Same loop as the Sim1 logger but reads CellDataS2BS, clfcell2, Sim2 and isNewCell2Log. It
     * shares isForeground, isPaused, the thresholds, the colours and the distance settings with
     * that logger.
     */
    public void startLoggingSim2Kml() {
        new Thread(new Runnable() {
            @Override
            public void run() {

                String destfileDate = file_date.format(new Date());
                String destfileTime = file_time.format(new Date());
                kml_time.format(new Date());
                float[] distance = new float[3];
                String cl1Color = color2Kml(Integer.toHexString(l1Color));
                String cl2Color = color2Kml(Integer.toHexString(l2Color));
                String cl3Color = color2Kml(Integer.toHexString(l3Color));
                String cl4Color = color2Kml(Integer.toHexString(l4Color));
                String cl5Color = color2Kml(Integer.toHexString(l5Color));
                String cl6Color = color2Kml(Integer.toHexString(l6Color));

                BufferedWriter m_os = null;
                try {
                    // Same naming as the Sim1 file, with _Sim2_ and the Sim2 network codes.
                    m_os = new BufferedWriter(new OutputStreamWriter(
                            new FileOutputStream(gmon_dir + "/gmonpro_" + destfileDate + "_" + destfileTime + "_Sim2_" + Sim2.mcc_str + Sim2.mnc_str + ".kml")));
                    String header = "<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n" +
                            "<kml xmlns=\"http://www.opengis.net/kml/2.2\">\n" +
                            "<Document>\n" +
                            "<Style id='rxl69'>\n" +
                            "  <IconStyle>\n" +
                            "  <color>" + cl1Color + "</color>\n" +
                            "\t<scale>0.5</scale>\n" +
                            "\t<Icon>\n" +
                            "\t  <href>https://kmlicons.example/home/iconrxl.png</href>\n" +
                            "\t</Icon>\n" +
                            "  </IconStyle>\n" +
                            "</Style>\n" +
                            "<Style id='rxl76'>\n" +
                            "  <IconStyle>\n" +
                            "  <color>" + cl2Color + "</color>\n" +
                            "\t<scale>0.5</scale>\n" +
                            "\t<Icon>\n" +
                            "\t  <href>https://kmlicons.example/home/iconrxl.png</href>\n" +
                            "\t</Icon>\n" +
                            "  </IconStyle>\n" +
                            "</Style>\n" +
                            "<Style id='rxl80'>\n" +
                            "  <IconStyle>\n" +
                            "  <color>" + cl3Color + "</color>\n" +
                            "\t<scale>0.5</scale>\n" +
                            "\t<Icon>\n" +
                            "\t  <href>https://kmlicons.example/home/iconrxl.png</href>\n" +
                            "\t</Icon>\n" +
                            "  </IconStyle>\n" +
                            "</Style>\n" +
                            "<Style id='rxl92'>\n" +
                            "  <IconStyle>\n" +
                            "  <color>" + cl4Color + "</color>\n" +
                            "\t<scale>0.5</scale>\n" +
                            "\t<Icon>\n" +
                            "\t  <href>https://kmlicons.example/home/iconrxl.png</href>\n" +
                            "\t</Icon>\n" +
                            "  </IconStyle>\n" +
                            "</Style>\n" +
                            "<Style id='rxl105'>\n" +
                            "  <IconStyle>\n" +
                            "  <color>" + cl5Color + "</color>\n" +
                            "\t<scale>0.5</scale>\n" +
                            "\t<Icon>\n" +
                            "\t  <href>https://kmlicons.example/home/iconrxl.png</href>\n" +
                            "\t</Icon>\n" +
                            "  </IconStyle>\n" +
                            "</Style>\n" +
                            "<Style id='rxl113'>\n" +
                            "  <IconStyle>\n" +
                            "  <color>" + cl6Color + "</color>\n" +
                            "\t<scale>0.5</scale>\n" +
                            "\t<Icon>\n" +
                            "\t  <href>https://kmlicons.example/home/iconrxl.png</href>\n" +
                            "\t</Icon>\n" +
                            "  </IconStyle>\n" +
                            "</Style>\n" +
                            "<Style id='handover'>\n" +
                            "  <IconStyle>\n" +
                            "  <color>ffffffff</color>\n" +
                            "\t<scale>4.0</scale>\n" +
                            "\t<Icon>\n" +
                            "\t  <href>https://kmlicons.example/home/iconrxl.png</href>\n" +
                            "\t</Icon>\n" +
                            "  </IconStyle>\n" +
                            "</Style>\n";
                    m_os.write(header);
                    m_os.flush();
                    // Set before the loop so the first placemark of each Sim2 file is named.
                    isNewCell2Log = true;
                    int rxLevel = Integer.MAX_VALUE;
                    String cid = "";
                    String cl_str = "";
                    double last_lat = 0;
                    double last_lon = 0;
                    while (isForeground) {
                        Location.distanceBetween(getFusedLatitude(), getFusedLongitude(), last_lat, last_lon, distance);

                        if (!isPaused & (!isSetMinDistance | distance[0] > minDistance)) {
                            //Get current log and KML time
                            String currentlogTime = log_time.format(new Date());
                            String currentlogDate = log_date.format(new Date());
                            String currentTimeStamp = kml_time.format(new Date());

                            //Update last lat and lon
                            last_lat = getFusedLatitude();
                            last_lon = getFusedLongitude();

                            if (CellDataS2BS.sys == 1) {
                                rxLevel = CellDataS2BS.rssi;
                                cid = CellDataS2BS.cid;

                            } else if (CellDataS2BS.sys == 3) {
                                rxLevel = CellDataS2BS.rsrp;
                                cid = CellDataS2BS.cid;

                            } else if (CellDataS2BS.sys == 4) {
                                rxLevel = CellDataS2BS.rsrp;
                                cid = CellDataS2BS.cid + "-" + CellDataS2BS.cid_local;

                            } else if (CellDataS2BS.sys == 5) {
                                rxLevel = CellDataS2BS.rsrp;
                                cid = CellDataS2BS.cid_raw;
                            }


                            //Get parameter that should display on Label/Name in KML log
                            if (isNewCell2Log) {
                                if (kmlplacemarkname == 1) {
                                    cl_str = cid;

                                } else if (kmlplacemarkname == 2) {
                                    cl_str = sys2str(CellDataS2BS.sys) + " " + band2Freq(CellDataS2BS.band);

                                } else if (kmlplacemarkname == 3) {
                                    cl_str = clfcell2.text;

                                } else if (kmlplacemarkname == 4) {
                                    cl_str = clfcell2.label;

                                } else if (kmlplacemarkname == 5) {
                                    cl_str = band2Freq(CellDataS2BS.band);

                                } else {
                                    cl_str = "";
                                }
                                // Clearing the flag leaves later Sim2 placemarks unnamed until
                                // isNewCell2Log is set true again.
                                isNewCell2Log = false;
                            } else {
                                cl_str = "";
                            }

                            //Set icon color depend on signal strength
                            String style;
                            if (rxLevel >= 200) {
                                style = "rxl113";
                            } else if (rxLevel >= rxllog_value1) {
                                style = "rxl69";
                            } else if (rxLevel >= rxllog_value2) {
                                style = "rxl76";
                            } else if (rxLevel >= rxllog_value3) {
                                style = "rxl80";
                            } else if (rxLevel >= rxllog_value4) {
                                style = "rxl92";
                            } else if (rxLevel >= rxllog_value5) {
                                style = "rxl105";
                            } else {
                                style = "rxl113";
                            }

                            //Create information row
                            String label = clfcell2.label;
                            String lac = CellDataS2BS.lac;
                            String band = CellDataS2BS.band;
                            String code = CellDataS2BS.code;
                            String plmn_mcc = CellDataS2BS.mcc;
                            String plmn_mnc = CellDataS2BS.mnc;
                            String type = CellDataS2BS.type_text;
                            String level = str_check(rxLevel, 1);
                            String qual = str_check(CellDataS2BS.rsrq, 1);
                            String lon = str_check_double(getFusedLongitude(), 6);
                            String lat = str_check_double(getFusedLatitude(), 6);
                            String body =
                                    "  <Placemark>\n" +
                                            "  <name>" + cl_str + "</name>\n" +
                                            "\t<description><![CDATA[" +
                                            "LABEL: <b>" + label + "</b><br/>" +
                                            "CELL_ID: <b>" + cid + "</b><br/>" +
                                            "LAC/TAC: <b>" + lac + "</b><br/>" +
                                            "BAND: <b>" + band + "</b><br/>" +
                                            "PSC/PCI: <b>" + code + "</b><br/>" +
                                            "PLMN: <b>" + plmn_mcc + plmn_mnc + "</b><br/>" +
                                            "TYPE: <b>" + type + "</b><br/>" +
                                            "RxLev: <b>" + level + " dBm</b><br/>" +
                                            "RxQual: <b>" + qual + "</b><br/>" +
                                            "TIME: <b>" + currentlogTime + " " + currentlogDate + "</b>" +
                                            "]]></description>\n" +
                                            "\t<styleUrl>#" + style + "</styleUrl>\n" +
                                            "\t<TimeStamp>\n" +
                                            "    <when>" + currentTimeStamp + "</when>\n" +
                                            "   </TimeStamp>\n" +
                                            "\t <Point>\n" +
                                            "\t  <coordinates>" + lon + "," + lat + "</coordinates>\n" +
                                            "\t </Point>\n" +
                                            "  </Placemark>\n";
                            m_os.write(body);
                            m_os.flush();
                        }
                        try {
                            if (isSetMinDistance) {
                                Thread.sleep(100);
                            } else {
                                Thread.sleep(logintervalkml);
                            }
                        } catch (InterruptedException e) {
                            e.printStackTrace();
                        }
                    }
                    String footer = "</Document>\n" +
                            "</kml>";
                    m_os.write(footer);
                    m_os.flush();
                    m_os.close();
                    // Also clears the pause for the Sim1 logger, since isPaused is shared.
                    isPaused = false;

                } catch (IOException e) {
                    e.printStackTrace();
                    try { if (m_os != null) m_os.close(); } catch (IOException e2) { }
                    isPaused = false;
                }
            }
        }).start();
    }

    /**
     * Builds the task but does not schedule it. Each run only posts its body to handler, so the
     * field updates happen on the handler's thread and not on the timer thread.
     */
    public void initializeTimerTask() {
        timerTask = new TimerTask() {
            public void run() {
                handler.post(new Runnable() {
                    public void run() {

                        // logduration counts ticks, and only while isForeground is set.
                        if (isForeground) {
                            logduration++;
                        }

                        // All refreshing depends on coarse location permission. Without it, a tick
                        // only advances logduration.
                        if (permission_coarse_location == PackageManager.PERMISSION_GRANTED) {
                            // With force_updates the phone listener is removed at the start of the
                            // tick and registered again at the end, so every tick re-subscribes
                            // it.
                            if (force_updates) {
                                tm.listen(phoneListener, PhoneStateListener.LISTEN_NONE);
                            }
                            // Before API 29 only network type and speeds are set. The SIM 2 branch
                            // is taken only when SIM 2 is the default data subscription, the
                            // device is dual SIM and regCellCount has left its initial -1.
                            if (Build.VERSION.SDK_INT < 29) {
                                if (Sim2.subid == getDefaultDataSubscriptionId(sm) & (isDualSim & (regCellCount > -1))) {
                                    CellDataS2BS.type = tm2.getNetworkType();
                                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                                        if (tm2.getServiceState() != null) {
                                            if (tm2.getServiceState().toString().contains("sUsingCarrierAggregation=true")) {
                                                // LTE with carrier aggregation
                                                CellDataS2BS.type = 19;
                                            }
                                        }
                                    }
                                    // The SIM that is not the default data SIM gets type 0 and
                                    // zero speeds, so only one entry carries the measured values.
                                    CellDataS1BS.type = 0;
                                    CellDataS2BS.ulspeed = ulspeed_kbps;
                                    CellDataS2BS.dlspeed = dlspeed_kbps;
                                    CellDataS1BS.ulspeed = (long) 0;
                                    CellDataS1BS.dlspeed = (long) 0;
                                } else {
                                    // This branch also covers single-SIM devices and the time
                                    // before regCellCount has been set.
                                    CellDataS1BS.type = tm.getNetworkType();
                                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                                        if (tm1.getServiceState() != null) {
                                            if (tm1.getServiceState().toString().contains("sUsingCarrierAggregation=true")) {
                                                CellDataS1BS.type = 19;
                                            }
                                        }
                                    }
                                    CellDataS2BS.type = 0;
                                    CellDataS1BS.ulspeed = ulspeed_kbps;
                                    CellDataS1BS.dlspeed = dlspeed_kbps;
                                    CellDataS2BS.ulspeed = (long) 0;
                                    CellDataS2BS.dlspeed = (long) 0;
                                }

                                // A type of IWLAN is replaced by the voice network type, which
                                // needs API 24 (N).
                                if (CellDataS1BS.type == TelephonyManager.NETWORK_TYPE_IWLAN & Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                                    CellDataS1BS.type = tm1.getVoiceNetworkType();
                                }

                                // When SIM 2 carries data but the device is not treated as dual
                                // SIM, its network name is copied to the first entry, which is the
                                // one shown in that case.
                                if ((Sim2.subid == getDefaultDataSubscriptionId(sm)) & ((regCellCount > -1) & !isDualSim)) {
                                    CellDataS1BS.network = CellDataS2BS.network;
                                }
                            } else {
                                try {
                                    // 99 is stored whenever the service state cannot be read, so
                                    // the field is never left with the previous tick's value.
                                    CellDataS1BS.state = tm1.getServiceState().getState();
                                } catch (Exception e){
                                    CellDataS1BS.state = 99;
                                }
                                // Only 1, 2 or 3 SIMs get per-SIM state. Any other value, such as
                                // the initial -1, skips this block, but cell parsing and the
                                // lookups below still run.
                                if (simcards == 1) {
                                    try {
                                        // Integer.MAX_VALUE marks a duplex mode that could not be
                                        // read because the service state was null.
                                        CellDataS1BS.duplex = tm1.getServiceState().getDuplexMode();
                                    } catch (java.lang.NullPointerException e) {
                                        CellDataS1BS.duplex = Integer.MAX_VALUE;
                                    }
                                    try {
                                        // The registered PLMN is taken from the last entry of the
                                        // registration info list. An empty list throws
                                        // IndexOutOfBoundsException and a runtime without the
                                        // method throws NoSuchMethodError. Both fall back to "--",
                                        // like a null service state.
                                        CellDataS1BS.registered_plmn = tm1.getServiceState().getNetworkRegistrationInfoList().get(tm1.getServiceState().getNetworkRegistrationInfoList().size()-1).getRegisteredPlmn();
                                    } catch (NullPointerException | IndexOutOfBoundsException | NoSuchMethodError e) {
                                        CellDataS1BS.registered_plmn = "--";
                                    }
                                    try {
                                        CellDataS1BS.registered_network = tm1.getServiceState().getOperatorAlphaLong();
                                    } catch (NullPointerException e) {
                                        CellDataS1BS.registered_network = "--";
                                    }
                                    // Only the default data SIM reports its data network type.
                                    // When that type is IWLAN, the voice network type is used
                                    // instead. SIMs that are not the default data SIM always
                                    // report their voice type.
                                    if (Sim1.subid == getDefaultDataSubscriptionId(sm)) {
                                        if (tm1.getDataNetworkType() == TelephonyManager.NETWORK_TYPE_IWLAN) {
                                            CellDataS1BS.type = tm1.getVoiceNetworkType();
                                        } else {
                                            CellDataS1BS.type = tm1.getDataNetworkType();
                                        }
                                    } else {
                                        CellDataS1BS.type = tm1.getVoiceNetworkType();
                                    }
                                    // The carrier aggregation check comes after the type is set,
                                    // so a match always overrides it with 19. It depends on the
                                    // exact text "sUsingCarrierAggregation=true" in
                                    // ServiceState.toString().
                                    try {
                                        if(tm1.getServiceState().toString().contains("sUsingCarrierAggregation=true")) {
                                            CellDataS1BS.type = 19;
                                        }
                                    } catch (NullPointerException e) { /* Ignore */ }
                                    // type_text is built only after the override, so it reflects
                                    // the final type. When ca_nr is 3, for example, " 3xCA" is
                                    // appended; a ca_nr of 0 or 1 adds nothing.
                                    CellDataS1BS.type_text = nettype2str(CellDataS1BS.type);
                                    if (CellDataS1BS.ca_nr > 1){
                                        CellDataS1BS.type_text = CellDataS1BS.type_text + " " + CellDataS1BS.ca_nr + "xCA";
                                        }
                                    // The measured speeds belong only to the default data SIM. The
                                    // other SIMs are set to 0 so they don't show the previous
                                    // values.
                                    CellDataS1BS.ulspeed = ulspeed_kbps;
                                    CellDataS1BS.dlspeed = dlspeed_kbps;
                                    CellDataS2BS.ulspeed = (long) 0;
                                    CellDataS2BS.dlspeed = (long) 0;
                                    CellDataS3BS.ulspeed = (long) 0;
                                    CellDataS3BS.dlspeed = (long) 0;
                                } else if (simcards == 2) {
                                    try {
                                        CellDataS1BS.state = tm1.getServiceState().getState();
                                    } catch (NullPointerException e){
                                        CellDataS1BS.state = 99;
                                    }
                                    try {
                                        CellDataS2BS.state = tm2.getServiceState().getState();
                                    } catch (NullPointerException e){
                                        CellDataS2BS.state = 99;
                                    }
                                    try {
                                        CellDataS1BS.duplex = tm1.getServiceState().getDuplexMode();
                                    } catch (java.lang.NullPointerException e) {
                                        CellDataS1BS.duplex = Integer.MAX_VALUE;
                                    }
                                    try {
                                        CellDataS2BS.duplex = tm2.getServiceState().getDuplexMode();
                                    } catch (java.lang.NullPointerException  e) {
                                        CellDataS2BS.duplex = Integer.MAX_VALUE;
                                    }
                                    try {
                                        CellDataS1BS.registered_plmn = tm1.getServiceState().getNetworkRegistrationInfoList().get(tm1.getServiceState().getNetworkRegistrationInfoList().size()-1).getRegisteredPlmn();
                                    } catch (NullPointerException | IndexOutOfBoundsException | NoSuchMethodError e) {
                                        CellDataS1BS.registered_plmn = "--";
                                    }
                                    try {
                                        CellDataS2BS.registered_plmn = tm2.getServiceState().getNetworkRegistrationInfoList().get(tm2.getServiceState().getNetworkRegistrationInfoList().size()-1).getRegisteredPlmn();
                                    } catch (NullPointerException | IndexOutOfBoundsException | NoSuchMethodError e) {
                                        CellDataS2BS.registered_plmn = "--";
                                    }
                                    try {
                                        CellDataS1BS.registered_network = tm1.getServiceState().getOperatorAlphaLong();
                                    } catch (NullPointerException e) {
                                        CellDataS1BS.registered_network = "--";
                                    }
                                    try {
                                        CellDataS2BS.registered_network = tm2.getServiceState().getOperatorAlphaLong();
                                    } catch (NullPointerException e) {
                                        CellDataS2BS.registered_network = "--";
                                    }
                                    if (Sim1.subid == getDefaultDataSubscriptionId(sm)) {
                                        if (tm1.getDataNetworkType() == TelephonyManager.NETWORK_TYPE_IWLAN) {
                                            CellDataS1BS.type = tm1.getVoiceNetworkType();
                                            CellDataS2BS.type = tm2.getVoiceNetworkType();
                                        } else {
                                            CellDataS1BS.type = tm1.getDataNetworkType();
                                            CellDataS2BS.type = tm2.getVoiceNetworkType();
                                        }
                                        CellDataS1BS.ulspeed = ulspeed_kbps;
                                        CellDataS1BS.dlspeed = dlspeed_kbps;
                                        CellDataS2BS.ulspeed = (long) 0;
                                        CellDataS2BS.dlspeed = (long) 0;
                                        CellDataS3BS.ulspeed = (long) 0;
                                        CellDataS3BS.dlspeed = (long) 0;
                                    } else if (Sim2.subid == getDefaultDataSubscriptionId(sm)) {
                                        if (tm2.getDataNetworkType() == TelephonyManager.NETWORK_TYPE_IWLAN) {
                                            CellDataS2BS.type = tm2.getVoiceNetworkType();
                                            CellDataS1BS.type = tm1.getVoiceNetworkType();
                                        } else {
                                            CellDataS1BS.type = tm1.getVoiceNetworkType();
                                            CellDataS2BS.type = tm2.getDataNetworkType();
                                        }
                                        CellDataS2BS.ulspeed = ulspeed_kbps;
                                        CellDataS2BS.dlspeed = dlspeed_kbps;
                                        CellDataS1BS.ulspeed = (long) 0;
                                        CellDataS1BS.dlspeed = (long) 0;
                                        CellDataS3BS.ulspeed = (long) 0;
                                        CellDataS3BS.dlspeed = (long) 0;
                                    } else {
                                        CellDataS2BS.type = tm2.getVoiceNetworkType();
                                        CellDataS1BS.type = tm1.getVoiceNetworkType();
                                    }
                                    try {
                                        if(tm1.getServiceState().toString().contains("sUsingCarrierAggregation=true")) {
                                            CellDataS1BS.type = 19;
                                        }
                                    } catch (NullPointerException e) { /* Ignore */ }
                                    try {
                                        if(tm2.getServiceState().toString().contains("sUsingCarrierAggregation=true")) {
                                            CellDataS2BS.type = 19;
                                        }
                                    } catch (NullPointerException e) { /* Ignore */ }
                                    CellDataS1BS.type_text = nettype2str(CellDataS1BS.type);
                                    if (CellDataS1BS.ca_nr > 1) {
                                        CellDataS1BS.type_text = CellDataS1BS.type_text + " " + CellDataS1BS.ca_nr + "xCA";
                                        }
                                    CellDataS2BS.type_text = nettype2str(CellDataS2BS.type);
                                    if (CellDataS2BS.ca_nr > 1) {
                                        CellDataS2BS.type_text = CellDataS2BS.type_text + " " + CellDataS2BS.ca_nr + "xCA";
                                    }
                                } else if (simcards == 3) {
                                    try {
                                        CellDataS1BS.state = tm1.getServiceState().getState();
                                    } catch (NullPointerException e) {
                                        CellDataS1BS.state = 99;
                                    }
                                    try {
                                        CellDataS2BS.state = tm2.getServiceState().getState();
                                    } catch (NullPointerException e){
                                        CellDataS2BS.state = 99;
                                    }
                                    try {
                                        CellDataS3BS.state = tm3.getServiceState().getState();
                                    } catch (NullPointerException e){
                                        CellDataS3BS.state = 99;
                                    }
                                    try {
                                        CellDataS1BS.duplex = tm1.getServiceState().getDuplexMode();
                                    } catch (java.lang.NullPointerException e) {
                                        CellDataS1BS.duplex = Integer.MAX_VALUE;
                                    }
                                    try {
                                        CellDataS2BS.duplex = tm2.getServiceState().getDuplexMode();
                                    } catch (java.lang.NullPointerException e) {
                                        CellDataS2BS.duplex = Integer.MAX_VALUE;
                                    }
                                    try {
                                        CellDataS3BS.duplex = tm3.getServiceState().getDuplexMode();
                                    } catch (java.lang.NullPointerException e) {
                                        CellDataS3BS.duplex = Integer.MAX_VALUE;
                                    }
                                    try {
                                        CellDataS1BS.registered_plmn = tm1.getServiceState().getNetworkRegistrationInfoList().get(tm1.getServiceState().getNetworkRegistrationInfoList().size()-1).getRegisteredPlmn();
                                    } catch (NullPointerException | IndexOutOfBoundsException | NoSuchMethodError e) {
                                        CellDataS1BS.registered_plmn = "--";
                                    }
                                    try {
                                        CellDataS1BS.registered_network = tm1.getServiceState().getOperatorAlphaLong();
                                    } catch (NullPointerException e) {
                                        CellDataS1BS.registered_network = "--";
                                    }
                                    try {
                                        CellDataS2BS.registered_plmn = tm2.getServiceState().getNetworkRegistrationInfoList().get(tm2.getServiceState().getNetworkRegistrationInfoList().size()-1).getRegisteredPlmn();
                                    } catch (NullPointerException | IndexOutOfBoundsException | NoSuchMethodError e) {
                                        CellDataS2BS.registered_plmn = "--";
                                    }
                                    try {
                                        CellDataS2BS.registered_network = tm2.getServiceState().getOperatorAlphaLong();
                                    } catch (NullPointerException e) {
                                        CellDataS2BS.registered_network = "--";
                                    }
                                    try {
                                        CellDataS3BS.registered_plmn = tm3.getServiceState().getNetworkRegistrationInfoList().get(tm3.getServiceState().getNetworkRegistrationInfoList().size()-1).getRegisteredPlmn();
                                    } catch (NullPointerException | IndexOutOfBoundsException | NoSuchMethodError e) {
                                        CellDataS3BS.registered_plmn = "--";
                                    }
                                    try {
                                        CellDataS3BS.registered_network = tm3.getServiceState().getOperatorAlphaLong();
                                    } catch (NullPointerException e) {
                                        CellDataS3BS.registered_network = "--";
                                    }
                                    if (Sim1.subid == getDefaultDataSubscriptionId(sm)) {
                                        if (tm1.getDataNetworkType() == TelephonyManager.NETWORK_TYPE_IWLAN) {
                                            CellDataS1BS.type = tm1.getVoiceNetworkType();
                                        } else {
                                            CellDataS1BS.type = tm1.getDataNetworkType();
                                        }
                                        CellDataS2BS.type = tm2.getVoiceNetworkType();
                                        CellDataS3BS.type = tm3.getVoiceNetworkType();
                                        CellDataS1BS.ulspeed = ulspeed_kbps;
                                        CellDataS1BS.dlspeed = dlspeed_kbps;
                                        CellDataS2BS.ulspeed = (long) 0;
                                        CellDataS2BS.dlspeed = (long) 0;
                                        CellDataS3BS.ulspeed = (long) 0;
                                        CellDataS3BS.dlspeed = (long) 0;
                                    } else if (Sim2.subid == getDefaultDataSubscriptionId(sm)) {
                                        CellDataS1BS.type = tm1.getVoiceNetworkType();
                                        if (tm2.getDataNetworkType() == TelephonyManager.NETWORK_TYPE_IWLAN) {
                                            CellDataS2BS.type = tm2.getVoiceNetworkType();
                                        } else {
                                            CellDataS2BS.type = tm2.getDataNetworkType();
                                        }
                                        CellDataS3BS.type = tm3.getVoiceNetworkType();
                                        CellDataS2BS.ulspeed = ulspeed_kbps;
                                        CellDataS2BS.dlspeed = dlspeed_kbps;
                                        CellDataS1BS.ulspeed = (long) 0;
                                        CellDataS1BS.dlspeed = (long) 0;
                                        CellDataS3BS.ulspeed = (long) 0;
                                        CellDataS3BS.dlspeed = (long) 0;
                                    } else  if (Sim3.subid == getDefaultDataSubscriptionId(sm)) {
                                        CellDataS1BS.type = tm1.getVoiceNetworkType();
                                        CellDataS2BS.type = tm2.getVoiceNetworkType();
                                        if (tm3.getDataNetworkType() == TelephonyManager.NETWORK_TYPE_IWLAN) {
                                            CellDataS3BS.type = tm3.getVoiceNetworkType();
                                        } else {
                                            CellDataS3BS.type = tm3.getDataNetworkType();
                                        }
                                        CellDataS3BS.ulspeed = ulspeed_kbps;
                                        CellDataS3BS.dlspeed = dlspeed_kbps;
                                        CellDataS2BS.ulspeed = (long) 0;
                                        CellDataS2BS.dlspeed = (long) 0;
                                        CellDataS1BS.ulspeed = (long) 0;
                                        CellDataS1BS.dlspeed = (long) 0;
                                    }
                                    try {
                                        if(tm1.getServiceState().toString().contains("sUsingCarrierAggregation=true")) {
                                            CellDataS1BS.type = 19;
                                        }
                                    } catch (NullPointerException e) { /* Ignore */ }
                                    try {
                                        if(tm2.getServiceState().toString().contains("sUsingCarrierAggregation=true")) {
                                            CellDataS2BS.type = 19;
                                        }
                                    } catch (NullPointerException e) { /* Ignore */ }
                                    try {
                                        if(tm3.getServiceState().toString().contains("sUsingCarrierAggregation=true")) {
                                            CellDataS3BS.type = 19;
                                        }
                                    } catch (NullPointerException e) { /* Ignore */ }
                                    CellDataS1BS.type_text = nettype2str(CellDataS1BS.type);
                                    if (CellDataS1BS.ca_nr > 1) {
                                        CellDataS1BS.type_text = CellDataS1BS.type_text + " " + CellDataS1BS.ca_nr + "xCA";
                                        }
                                    CellDataS2BS.type_text = nettype2str(CellDataS2BS.type);
                                    if (CellDataS2BS.ca_nr > 1) {
                                        CellDataS2BS.type_text = CellDataS2BS.type_text + " " + CellDataS2BS.ca_nr + "xCA";
                                    }
                                    CellDataS3BS.type_text = nettype2str(CellDataS3BS.type);
                                    if (CellDataS3BS.ca_nr > 1) {
                                        CellDataS3BS.type_text = CellDataS3BS.type_text + " " + CellDataS3BS.ca_nr + "xCA";
                                    }
                                }
                            }
                            // From API 29 the lists are parsed as they stand, and only then is a
                            // background refresh started. A list fetched during this tick is
                            // therefore parsed on a later tick, not this one.
                            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                                CellInfoParser1(GlobalCellInfoList1);
                                if (simcards > 1) {
                                    CellInfoParser2(GlobalCellInfoList2);
                                }
                                new Thread() {
                                    public void run() {
                                        getCellInfo1();
                                        if (simcards > 1) {
                                            getCellInfo2();
                                        }
                                    }
                                }.start();
                            } else {
                                CellInfoParser();
                                GsmLocationData();
                                get1stServCellInfoData();
                                get1stServSignalStrengths();
                                if (isDualSim) {
                                    get1stServSignalStrengthsDS();
                                }
                            }
                            // Cell database lookups run only when the serving cell changes, not
                            // every tick. Roaming is checked with checkRoamingNew from API 30 (R)
                            // and with checkRoaming before that.
                            if (hasCellChanged()) {
                                new Thread() {
                                    public void run() {
                                        getCLFCellData();
                                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
                                            checkRoamingNew();
                                        } else {
                                            checkRoaming();
                                        }
                                        getMapCLFNeighbours1();
                                    }
                                }.start();
                            }
                            // Same as for the first SIM, but these lookups fill the second SIM's
                            // data and its neighbour list.
                            if (hasCell2Changed()) {
                                new Thread() {
                                    public void run() {
                                        getCLFCellData2();
                                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
                                            checkRoamingNew();
                                        } else {
                                            checkRoaming();
                                        }
                                        getMapCLFNeighbours2();
                                    }
                                }.start();
                            }
                            // Bandwidth and SIM states are refreshed every tick off the handler's
                            // thread, so their results reach the CellData fields no earlier than
                            // the next tick.
                            new Thread() {
                                public void run() {
                                    getBandwidth();
                                    getSimStates();
                                }
                            }.start();
                            // The neighbour search waits for a fused position. A latitude or
                            // longitude of exactly 0 counts as no fix yet.
                            if (isFusedLocationMissing) {
                                if (getFusedLatitude() != 0 && getFusedLongitude() != 0) {
                                    new Thread() {
                                        public void run() {
                                            // The flag is cleared as the search starts, so later
                                            // ticks don't run this block again.
                                            isFusedLocationMissing = false;
                                            nachbarn1 = DBHelper.searchCellTowerNeighbours(
                                                    db,
                                                    getFusedLatitude(),
                                                    getFusedLongitude(),
                                                    CellDataS1BS.sys,
                                                    int_check(CellDataS1BS.mcc + CellDataS1BS.mnc),
                                                    mapNeighbourRadius,
                                                    showAllPlmnInMap);
                                            // A second neighbour list is built only when there is
                                            // more than one SIM. Otherwise nachbarn2 keeps its
                                            // earlier value.
                                            if (simcards > 1) {
                                                nachbarn2 = DBHelper.searchCellTowerNeighbours(
                                                        db,
                                                        getFusedLatitude(),
                                                        getFusedLongitude(),
                                                        CellDataS2BS.sys,
                                                        int_check(CellDataS2BS.mcc + CellDataS2BS.mnc),
                                                        mapNeighbourRadius,
                                                        showAllPlmnInMap);
                                            }
                                        }
                                    }.start();
                                }
                            }
                            // Re-registers the listener removed at the start of the tick, but only
                            // when force_updates is set.
                            if (force_updates){
                                tm1.listen(phoneListener, PhoneStateListener.LISTEN_SERVICE_STATE | PhoneStateListener.LISTEN_CELL_LOCATION | PhoneStateListener.LISTEN_SIGNAL_STRENGTHS | PhoneStateListener.LISTEN_CELL_INFO | PhoneStateListener.LISTEN_DISPLAY_INFO_CHANGED);
                            }
                        }
                    }
                });
            }
        };
    }

  private class CellInfoResultsCallback extends TelephonyManager.CellInfoCallback {
    public List<CellInfo> cellInfo;

    @Override
    public synchronized void onCellInfo(List<CellInfo> cells) {
      cellInfo = cells;
      notifyAll();
    }

    /**
     * Overloads Object.wait rather than overriding it, so callers passing an int land here. If
     * onCellInfo already ran, it returns at once instead of sleeping for the full timeout.
     * Otherwise the notifyAll in onCellInfo or the timeout ends the wait, and on timeout cellInfo
     * stays null.
     */
    public synchronized void wait(int timeoutMillis) throws InterruptedException {
      if (cellInfo == null) super.wait(timeoutMillis); // do not wait if list already available
    }
  }

  public void getMapCLFNeighbours1() {

    // A latitude or longitude of exactly 0.0 is read as no fix; nachbarn1 then keeps its previous
    // result.
    if (getFusedLatitude()!=0.0 && getFusedLongitude()!=0.0) {
      isFusedLocationMissing = false;
      // With isOnlyActiveSys the search is limited to the serving cell's system; otherwise 0 is
      // passed as sys.
      if (isOnlyActiveSys){
        nachbarn1 = DBHelper.searchCellTowerNeighbours(db, getFusedLatitude(), getFusedLongitude(),
            CellDataS1BS.sys, int_check(CellDataS1BS.mcc+CellDataS1BS.mnc), mapNeighbourRadius, showAllPlmnInMap);
      } else {
        nachbarn1 = DBHelper.searchCellTowerNeighbours(db, getFusedLatitude(), getFusedLongitude(),
            0, int_check(CellDataS1BS.mcc+CellDataS1BS.mnc), mapNeighbourRadius, showAllPlmnInMap);
      }

      // isDBOld follows the flag DBHelper leaves after this search.
      if (DBHelper.isDBOldVersion){isDBOld=true;}else{isDBOld=false;}
    } else {
      isFusedLocationMissing = true;
    }
  }

  public void getMapCLFNeighbours2() {
    if (getFusedLatitude()!=0.0 && getFusedLongitude()!=0.0) {
      isFusedLocationMissing = false;
      if (isOnlyActiveSys){
        nachbarn2 = DBHelper.searchCellTowerNeighbours(db, getFusedLatitude(), getFusedLongitude(),
            CellDataS2BS.sys, int_check(CellDataS2BS.mcc+CellDataS2BS.mnc), mapNeighbourRadius, showAllPlmnInMap);
      } else{
        nachbarn2 = DBHelper.searchCellTowerNeighbours(db, getFusedLatitude(), getFusedLongitude(),
            0, int_check(CellDataS2BS.mcc+CellDataS2BS.mnc), mapNeighbourRadius, showAllPlmnInMap);
      }
      if (DBHelper.isDBOldVersion){isDBOld=true;}else{isDBOld=false;}
    } else {
      isFusedLocationMissing = true;
    }
  }


  public void getBandwidth() {
    int loops = 0;

    // getCellBandwidths needs API 28; below it no field changes.
    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {

      try {
        CellDataS1BS.cellBandwidths = tm1.getServiceState().getCellBandwidths();
        CellDataS1BS.ca_nr = CellDataS1BS.cellBandwidths.length;

        if (simcards>1) {
          CellDataS2BS.cellBandwidths = tm2.getServiceState().getCellBandwidths();
          CellDataS2BS.ca_nr = CellDataS2BS.cellBandwidths.length;
        }

        if (simcards>2) {
          CellDataS3BS.cellBandwidths = tm3.getServiceState().getCellBandwidths();
          CellDataS3BS.ca_nr = CellDataS3BS.cellBandwidths.length;
        }

      } catch (NullPointerException e) {
        // Any null along the way zeroes ca_nr for all three slots, yet cellBandwidths already set
        // for an earlier slot is kept and still formatted below.
        CellDataS1BS.ca_nr = 0;
        CellDataS2BS.ca_nr = 0;
        CellDataS3BS.ca_nr = 0;
      }

      // All three CellData objects must exist even with one SIM, since this formatting and the
      // catch touch every slot regardless of simcards. Entries are joined with commas, e.g. two
      // bandwidths give "a,b" of their converted values. A null or empty array falls back to the
      // single bandwidth field.
      if (CellDataS1BS.cellBandwidths != null && CellDataS1BS.cellBandwidths.length > 0) {
        loops = CellDataS1BS.cellBandwidths.length;

        for (int i=0;i<loops;i++){
          if (i == 0){
            CellDataS1BS.bandwidths_text = str_check_kHz2MHz(CellDataS1BS.cellBandwidths[i]);
          } else {
            CellDataS1BS.bandwidths_text = CellDataS1BS.bandwidths_text + "," + str_check_kHz2MHz(CellDataS1BS.cellBandwidths[i]);
          }
        }
      } else {
        CellDataS1BS.bandwidths_text = str_check_kHz2MHz(CellDataS1BS.bandwidth);
      }

      if (CellDataS2BS.cellBandwidths != null && CellDataS2BS.cellBandwidths.length > 0) {
        loops = CellDataS2BS.cellBandwidths.length;

        for (int i=0;i<loops;i++){
          if (i == 0){
            CellDataS2BS.bandwidths_text = str_check_kHz2MHz(CellDataS2BS.cellBandwidths[i]);
          } else {
            CellDataS2BS.bandwidths_text = CellDataS2BS.bandwidths_text + "," + str_check_kHz2MHz(CellDataS2BS.cellBandwidths[i]);
          }
        }
      } else {
        CellDataS2BS.bandwidths_text = str_check_kHz2MHz(CellDataS2BS.bandwidth);
      }

      if (CellDataS3BS.cellBandwidths != null && CellDataS3BS.cellBandwidths.length > 0) {
        loops = CellDataS3BS.cellBandwidths.length;

        for (int i=0;i<loops;i++){
          if (i == 0){
            CellDataS3BS.bandwidths_text = str_check_kHz2MHz(CellDataS3BS.cellBandwidths[i]);
          } else {
            CellDataS3BS.bandwidths_text = CellDataS3BS.bandwidths_text + "," + str_check_kHz2MHz(CellDataS3BS.cellBandwidths[i]);
          }
        }
      } else {
        CellDataS3BS.bandwidths_text = str_check_kHz2MHz(CellDataS3BS.bandwidth);
      }
    }
  }

  private List<CellInfo> getCellInfo() {

    CellInfoResultsCallback callback = new CellInfoResultsCallback();
    // The executor runs the callback on whatever thread delivers it, and that can happen before
    // wait is entered; the null check in wait covers that case. The result is null if nothing
    // arrives within 900 ms or the wait is interrupted.
    tm.requestCellInfoUpdate(runnable -> runnable.run(), callback);
    try {
      callback.wait(900);
    } catch (InterruptedException e) {
      Log.e("G-MoN Service", "CellInfoCallback was interrupted: " + e);
    }

    return callback.cellInfo;
  }

  private List<CellInfo> getCellInfo1() {
    System.currentTimeMillis();

    CellInfoResultsCallback callback = new CellInfoResultsCallback();
    tm1.requestCellInfoUpdate(runnable -> runnable.run(), callback);
    try {
      callback.wait(900);
    } catch (InterruptedException e) {
      Log.e("G-MoN Service", "CellInfoCallback was interrupted: " + e);
    }

    // Stores the result even when it is null, so a timed-out request clears GlobalCellInfoList1.
    copyCellInfoList1(callback.cellInfo);

    return callback.cellInfo;
  }

  private void copyCellInfoList1(List<CellInfo> x) {
    GlobalCellInfoList1 = x;
  }

  private void copyCellInfoList2(List<CellInfo> x) {
    GlobalCellInfoList2 = x;
  }

  private List<CellInfo> getCellInfo2() {
    CellInfoResultsCallback callback = new CellInfoResultsCallback();
    tm2.requestCellInfoUpdate(runnable -> runnable.run(), callback);
    try {
      callback.wait(900);
    } catch (InterruptedException e) {
      Log.e("G-MoN Service", "CellInfoCallback was interrupted: " + e);
    }

    copyCellInfoList2(callback.cellInfo);

    return callback.cellInfo;
  }

  private List<CellInfo> getCellInfo3() {
    CellInfoResultsCallback callback = new CellInfoResultsCallback();
    tm3.requestCellInfoUpdate(runnable -> runnable.run(), callback);
    try {
      callback.wait(900);
    } catch (InterruptedException e) {
      Log.e("G-MoN Service", "CellInfoCallback was interrupted: " + e);
    }

    // Unlike slots 1 and 2, the third slot's result is not kept in a field.
    return callback.cellInfo;
  }

  public void checkRoaming() {
    Log.i("G-MoN Service", "1 Sim: checkroaming test ");
    // simcards starts at -1, so nothing is classified until the SIM count is set.
    if (simcards > 0) {
      Log.i("G-MoN Service", "1 Sim: checkroaming ");

      // Home needs both mcc and mnc to match, National only the mcc; anything else is "Yes".
      if ((Sim1.mcc.equals(CellDataS1BS.mcc) & (Sim1.mnc.equals(CellDataS1BS.mnc)))) {
        CellDataS1BS.roaming = "Home";
      } else if ((Sim1.mcc.equals(CellDataS1BS.mcc))) {
        CellDataS1BS.roaming = "National";
      } else {
        CellDataS1BS.roaming = "Yes";
      }
    }
    if (simcards > 1) {
      Log.i("G-MoN Service", "2 Sim: checkroaming");

      if ((Sim2.mcc.equals(CellDataS2BS.mcc) & (Sim2.mnc.equals(CellDataS2BS.mnc)))) {
        CellDataS2BS.roaming = "Home";
      } else if ((Sim2.mcc.equals(CellDataS2BS.mcc))) {
        CellDataS2BS.roaming = "National";
      } else {
        CellDataS2BS.roaming = "Yes";
      }
    }
    if (simcards > 2) {
      Log.i("G-MoN Service", "3 Sim: checkroaming");
      if ((Sim3.mcc.equals(CellDataS3BS.mcc) & (Sim3.mnc.equals(CellDataS3BS.mnc)))) {
        CellDataS3BS.roaming = "Home";
      } else if ((Sim3.mcc.equals(CellDataS3BS.mcc))) {
        CellDataS3BS.roaming = "National";
      } else {
        CellDataS3BS.roaming = "Yes";
      }
    }
  }

  public void checkRoamingNew() {
    if (simcards > 0) {
      Log.i("G-MoN Service", "1 Sim: checkroamingnew ");
      // The platform roaming flag decides first. When not roaming, the mcc is never compared.
      if(tm1.isNetworkRoaming()) {
        if ((Sim1.mcc.equals(CellDataS1BS.mcc))) {
          CellDataS1BS.roaming = "NATL";
        } else {
          CellDataS1BS.roaming = "INTL";
        }
      } else {
        if ((Sim1.mnc.equals(CellDataS1BS.mnc))) {
          CellDataS1BS.roaming = "HOME";
        } else {
          // Not roaming but with a different mnc: if the registered PLMN still ends in the cell's
          // mnc, e.g. "26202" with "02", it counts as home; otherwise it is reported as MOCN.
          if(CellDataS1BS.registered_plmn.endsWith(CellDataS1BS.mnc)) {
            CellDataS1BS.roaming = "HOME";
          } else {
            CellDataS1BS.roaming = "MOCN";
          }
        }
      }
    }

    if (simcards > 1) {
      Log.i("G-MoN Service", "2 Sim: checkroamingnew");

      if(tm2.isNetworkRoaming()) {
        if ((Sim2.mcc.equals(CellDataS2BS.mcc))) {
          CellDataS2BS.roaming = "NATL";
        } else {
          CellDataS2BS.roaming = "INTL";
        }
      } else {
        if ((Sim2.mnc.equals(CellDataS2BS.mnc))) {
          CellDataS2BS.roaming = "HOME";
        } else {
          if(CellDataS2BS.registered_plmn.endsWith(CellDataS2BS.mnc)) {
            CellDataS2BS.roaming = "HOME";
          } else {
            CellDataS2BS.roaming = "MOCN";
          }
        }
      }
    }

    if (simcards > 2) {
      Log.i("G-MoN Service", "3 Sim: checkroamingnew");
      if(tm3.isNetworkRoaming()) {
        if ((Sim3.mcc.equals(CellDataS3BS.mcc))) {
          CellDataS3BS.roaming = "NATL";
        } else {
          CellDataS3BS.roaming = "INTL";
        }
      } else {
        if ((Sim3.mnc.equals(CellDataS3BS.mnc))) {
          CellDataS3BS.roaming = "HOME";
        } else {
          if(CellDataS3BS.registered_plmn.endsWith(CellDataS3BS.mnc)) {
            CellDataS3BS.roaming = "HOME";
          } else {
            CellDataS3BS.roaming = "MOCN";
          }
        }
      }
    }
  }

  // Replaces the selected digits of a five-digit LAC with SQL wildcards
  public String queryLAC(String dez, int tech) {
    // Only five-character LACs are masked; any other length comes back unchanged. Selections "1."
    // to "5." map to positions 0 to 4 and other entries are ignored, so "12345" with {"2.","5."}
    // becomes "1_34_". Each "_" matches one character in a SQL LIKE.
    StringBuffer sb =  new StringBuffer(dez);
    if (sb.length() == 5) {
      // tech 1 uses lac_selections; every other system value uses lac3G_selections.
      if (tech == 1) {
        for (String s : lac_selections) {
          if ("1.".equals(s)) {
            sb.replace(0,1,"_");
          }
          if ("2.".equals(s)) {
            sb.replace(1,2,"_");
          }
          if ("3.".equals(s)) {
            sb.replace(2,3,"_");
          }
          if ("4.".equals(s)) {
            sb.replace(3,4,"_");
          }
          if ("5.".equals(s)) {
            sb.replace(4,5,"_");
          }
        }
      } else {
        for (String s : lac3G_selections) {
          if ("1.".equals(s)) {
            sb.replace(0,1,"_");
          }
          if ("2.".equals(s)) {
            sb.replace(1,2,"_");
          }
          if ("3.".equals(s)) {
            sb.replace(2,3,"_");
          }
          if ("4.".equals(s)) {
            sb.replace(3,4,"_");
          }
          if ("5.".equals(s)) {
            sb.replace(4,5,"_");
          }
        }
      }
    }
    return sb.toString();
  }


  public void getCLFCellData() {
    try {
      String[] querry;

      if (isSysCriterion) {
        // For sys 4 and 5 the lookup keys on cid_raw and passes five wildcards, so any
        // five-character LAC matches and the LAC plays no part.
        if (CellDataS1BS.sys == 4 || CellDataS1BS.sys == 5) {
          // The PLMN key is the mcc and mnc strings joined before conversion, e.g. "262" and "01"
          // give "26201".
          querry = DBHelper.searchCellTower(this, db, int_check(CellDataS1BS.mcc+CellDataS1BS.mnc),
              long_check(CellDataS1BS.cid_raw), "_____", CellDataS1BS.sys);
        } else {
          querry = DBHelper.searchCellTower(this, db, int_check(CellDataS1BS.mcc+CellDataS1BS.mnc),
              long_check(CellDataS1BS.cid), queryLAC(CellDataS1BS.lac,CellDataS1BS.sys), CellDataS1BS.sys);
        }
      } else {
        if (CellDataS1BS.sys == 4 || CellDataS1BS.sys == 5) {
          querry = DBHelper.searchCellTowerWithoutSys(this, db, int_check(CellDataS1BS.mcc+CellDataS1BS.mnc),
              long_check(CellDataS1BS.cid_raw), "_____", CellDataS1BS.sys);
        } else {
          querry = DBHelper.searchCellTowerWithoutSys(this, db, int_check(CellDataS1BS.mcc+CellDataS1BS.mnc),
              long_check(CellDataS1BS.cid), queryLAC(CellDataS1BS.lac,CellDataS1BS.sys), CellDataS1BS.sys);
        }
      }

      // The result must hold at least 12 entries in this fixed order. A NumberFormatException
      // leaves clfcell1 half updated: fields before the bad entry take new values, and the rest
      // keep the old ones; text then shows the database error, as on a null result.
      clfcell1.text = querry[0];
      clfcell1.lat = Float.parseFloat(querry[1]);
      clfcell1.lon = Float.parseFloat(querry[2]);
      clfcell1.rat = Integer.parseInt(querry[3]);
      clfcell1.sys = Integer.parseInt(querry[4]);
      clfcell1.label = querry[5];
      clfcell1.azi = Integer.parseInt(querry[6]);
      clfcell1.height = Float.parseFloat(querry[7]);
      clfcell1.hbw = Integer.parseInt(querry[8]);
      clfcell1.vbw = Integer.parseInt(querry[9]);
      clfcell1.tilt = Integer.parseInt(querry[10]);
      clfcell1.loc = querry[11];
      clfcell1.cidraw = CellDataS1BS.cid_raw;
    }
    catch (NumberFormatException nfe) {
      nfe.printStackTrace();
      clfcell1.text = getString(R.string.clf_error_db);
    } catch (NullPointerException error) {
      // A null result ends here; only text changes, and the other clfcell1 fields keep the
      // previous cell's values.
      error.printStackTrace();
      clfcell1.text = getString(R.string.clf_error_db);
    }
  }

  public void getCLFCellData2() {
    try {
      String[] querry2;

      if (isSysCriterion) {
        if (CellDataS2BS.sys == 4 || CellDataS2BS.sys == 5) {
          querry2 = DBHelper.searchCellTower(this, db, int_check(CellDataS2BS.mcc+CellDataS2BS.mnc),
              long_check(CellDataS2BS.cid_raw), "_____", CellDataS2BS.sys);
        } else {
          querry2 = DBHelper.searchCellTower(this, db, int_check(CellDataS2BS.mcc+CellDataS2BS.mnc),
              long_check(CellDataS2BS.cid), queryLAC(CellDataS2BS.lac,CellDataS2BS.sys), CellDataS2BS.sys);
        }
      } else {
        if (CellDataS2BS.sys == 4 || CellDataS2BS.sys == 5){
          querry2 = DBHelper.searchCellTowerWithoutSys(this, db, int_check(CellDataS2BS.mcc+CellDataS2BS.mnc),
              long_check(CellDataS2BS.cid_raw), "_____", CellDataS2BS.sys);
        } else {
          querry2 = DBHelper.searchCellTowerWithoutSys(this, db, int_check(CellDataS2BS.mcc+CellDataS2BS.mnc),
              long_check(CellDataS2BS.cid), queryLAC(CellDataS2BS.lac,CellDataS2BS.sys), CellDataS2BS.sys);
        }
      }

      clfcell2.text = querry2[0];
      clfcell2.lat = Float.parseFloat(querry2[1]);
      clfcell2.lon = Float.parseFloat(querry2[2]);
      clfcell2.rat = Integer.parseInt(querry2[3]);
      clfcell2.sys = Integer.parseInt(querry2[4]);
      clfcell2.label = querry2[5];
      clfcell2.azi = Integer.parseInt(querry2[6]);
      clfcell2.height = Float.parseFloat(querry2[7]);
      clfcell2.hbw = Integer.parseInt(querry2[8]);
      clfcell2.vbw = Integer.parseInt(querry2[9]);
      clfcell2.tilt = Integer.parseInt(querry2[10]);
      clfcell2.loc = querry2[11];
      clfcell2.cidraw = CellDataS2BS.cid_raw;

    }
    catch (NumberFormatException nfe) {
      nfe.printStackTrace();
      clfcell2.text = getString(R.string.clf_error_db);
    } catch (NullPointerException error) {
      error.printStackTrace();
      clfcell2.text = getString(R.string.clf_error_db);
    }
  }

  public boolean hasCellChanged(){
    // Uses & rather than &&, so every equals call runs and cid_raw, lac, mnc and mcc must all be
    // non-null. A change counts only when the cell id, system or LAC differs and none of cid_raw,
    // mnc or mcc is the "--" placeholder.
    if ((!CellDataS1BS.cid_raw.equals(str_1serv_rawcid_old) || CellDataS1BS.sys != CellDataS1BS.sys_old
        || !CellDataS1BS.lac.equals(CellDataS1BS.lac_old)) & (!CellDataS1BS.cid_raw.equals("--") &
        !CellDataS1BS.mnc.equals("--") & !CellDataS1BS.mcc.equals("--"))){
      // Stores the new identity first so the next call compares against this cell.
      str_1serv_rawcid_old = CellDataS1BS.cid_raw;
      CellDataS1BS.lac_old = CellDataS1BS.lac;
      CellDataS1BS.sys_old = CellDataS1BS.sys;
      // Integer.MAX_VALUE marks the timing advance as unknown until a value for the new cell is
      // read.
      CellDataS1BS.ta = Integer.MAX_VALUE;
      isNewCell1Log = true;
      isNewCell1Marker = true;

      if (isNotifyC1Select) {
        rCell1Select.play();
      }
      // The search tone plays only when the new cell's cid_raw equals cid1Notify.
      if (isNotifyC1Search && CellDataS1BS.cid_raw.equals(cid1Notify)) {
        rCell1Search.play();
      }
      return true;

    } else {
      return false;
    }
  }

  public boolean hasCell2Changed(){
    if ((!CellDataS2BS.cid_raw.equals(str_2serv_rawcid_old) || CellDataS2BS.sys != CellDataS2BS.sys_old
        || !CellDataS2BS.lac.equals(CellDataS2BS.lac_old)) & (!CellDataS2BS.cid_raw.equals("--") &
        !CellDataS2BS.mnc.equals("--") & !CellDataS2BS.mcc.equals("--"))){
      str_2serv_rawcid_old = CellDataS2BS.cid_raw;
      CellDataS2BS.lac_old = CellDataS2BS.lac;
      CellDataS2BS.sys_old = CellDataS2BS.sys;
      CellDataS2BS.ta = Integer.MAX_VALUE;
      isNewCell2Log = true;
      isNewCell2Marker = true;
      if (isNotifyC2Select) {
        rCell2Select.play();
      }
      if (isNotifyC2Search  && CellDataS2BS.cid_raw.equals(cid2Notify)) {
        rCell2Search.play();
      }
      return true;

    } else {
      return false;
    }
  }

  public void GsmLocationData() {
    if (phonetype == TelephonyManager.PHONE_TYPE_GSM) {

      try {
        // Any failure here, including a null location or one of another type, sets all three ids
        // to Integer.MAX_VALUE, the same value used for non-GSM phones.
        gsmloc = (GsmCellLocation) tm.getCellLocation();
        // The update request does not block; the ids below come from the location already read.
        GsmCellLocation.requestLocationUpdate();

        gsmloc_cid = gsmloc.getCid();
        gsmloc_lac = gsmloc.getLac();
        gsmloc_psc = gsmloc.getPsc();
      } catch (Exception e) {
        gsmloc_psc = Integer.MAX_VALUE;
        gsmloc_lac = Integer.MAX_VALUE;
        gsmloc_cid = Integer.MAX_VALUE;
      }
    } else {
      gsmloc_psc = Integer.MAX_VALUE;
      gsmloc_lac = Integer.MAX_VALUE;
      gsmloc_cid = Integer.MAX_VALUE;
    }
  }

    // Fills the first serving cell's signal strength, quality, SNR, CQI and timing advance
    // from the sources selected by the api_* settings.
    public void get1stServSignalStrengths() {
        // TelephonyManager types 1, 2 and 16 are GPRS, EDGE and GSM. The non-short-circuit & and |
        // evaluate every operand, which has no side effect here.
        if ((((CellDataS1BS.type > 0) & (CellDataS1BS.type < 3)) | (CellDataS1BS.type == TelephonyManager.NETWORK_TYPE_GSM)) | (nettype_1servS1 == 1)) {
            CellDataS1BS.sys = 1; // mit GSM/BCCH-Nummern arbeiten.
            // Only rssi and rsrq are filled on the GSM path, so the other fields are cleared so
            // that values from an earlier network type do not remain.
            CellDataS1BS.rsrp = Integer.MAX_VALUE;
            CellDataS1BS.snr = Integer.MAX_VALUE;
            CellDataS1BS.cqi = Integer.MAX_VALUE;

            // An api_2g_rssi value outside 0 to 5 leaves rssi as it was from the previous call.
            // The same holds for every api_* chain below.
            if (api_2g_rssi == 0) {
                CellDataS1BS.rssi = gsm_signalstrength;
            } else if (api_2g_rssi == 1) {
                // Every serv_* list is read at index 0 but guarded only by the size of
                // serv_cidList, so each list must hold at least as many entries as serv_cidList.
                if (serv_cidList.size() > 0) {
                    CellDataS1BS.rssi = serv_dbmList.get(0);
                } else {
                    CellDataS1BS.rssi = Integer.MAX_VALUE;
                }
            } else if (api_2g_rssi == 2) {
                if (isGsmRssiQdbmValid == true) {
                    CellDataS1BS.rssi = gsmRssiQdbm;
                } else {
                    CellDataS1BS.rssi = Integer.MAX_VALUE;
                }
            } else if (api_2g_rssi == 3) {
                if (serv_cidList.size() > 0) {
                    // The field is in ASU, as for LTE before Q: 20 gives 20 * 2 - 113 = -73.
                    CellDataS1BS.rssi = serv_GsmSSFieldList.get(0) * 2 - 113;
                } else {
                    CellDataS1BS.rssi = Integer.MAX_VALUE;
                }
            } else if (api_2g_rssi == 4) {
                if (isGsmDbm_DRAValid == true) {
                    CellDataS1BS.rssi = gsmDbm_DRA;
                } else {
                    CellDataS1BS.rssi = Integer.MAX_VALUE;
                }
            } else if (api_2g_rssi == 5) {
                if (isGsmSignalDbmValid == true) {
                    if (gsmSignalDbm != Integer.MAX_VALUE) {
                        // Forces a negative dBm whatever sign the source reports, so 85 and -85
                        // both become -85.
                        CellDataS1BS.rssi = -Math.abs(gsmSignalDbm);
                    } else {
                        CellDataS1BS.rssi = Integer.MAX_VALUE;
                    }
                } else {
                    CellDataS1BS.rssi = Integer.MAX_VALUE;
                }
            }

            if (api_2g_qual == 0) {
                // Bit error rates above 98 are treated as no reading.
                if (gsmBitErrorRate > 98) {
                    CellDataS1BS.rsrq = Integer.MAX_VALUE;
                } else {
                    CellDataS1BS.rsrq = gsmBitErrorRate;
                }
            } else if (api_2g_qual == 1) {
                if (serv_cidList.size() > 0) {
                    if (serv_GsmBerFieldList.get(0) > 98) {
                        CellDataS1BS.rsrq = Integer.MAX_VALUE;
                    } else {
                        CellDataS1BS.rsrq = serv_GsmBerFieldList.get(0);
                    }
                } else {
                    CellDataS1BS.rsrq = Integer.MAX_VALUE;
                }
            } else if (api_2g_qual == 2) {
                if (isGsmEcn0QdbmValid == true) {
                    // Ec/N0 values above 40 are treated as no reading.
                    if (gsmEcn0Qdbm > 40) {
                        CellDataS1BS.rsrq = Integer.MAX_VALUE;
                    } else {
                        CellDataS1BS.rsrq = gsmEcn0Qdbm;
                    }
                } else {
                    CellDataS1BS.rsrq = Integer.MAX_VALUE;
                }
            } else if (api_2g_qual == 3) {
                if (serv_cidList.size() > 0) {
                    if (serv_GsmBerFieldList.get(0) > 98) {
                        CellDataS1BS.rsrq = Integer.MAX_VALUE;
                    } else {
                        // Integer division, so 27 becomes 6.
                        CellDataS1BS.rsrq = serv_GsmBerFieldList.get(0) / 4;
                    }
                } else {
                    CellDataS1BS.rsrq = Integer.MAX_VALUE;
                }
            } else if (api_2g_qual == 4) {
                if (isGsmEcio_DRAValid == true) {
                    if (gsmEcio_DRA > 98) {
                        CellDataS1BS.rsrq = Integer.MAX_VALUE;
                    } else {
                        CellDataS1BS.rsrq = gsmEcio_DRA;
                    }
                } else {
                    CellDataS1BS.rsrq = Integer.MAX_VALUE;
                }
            } else if (api_2g_qual == 5) {
                if (isGsmEcnoValid == true) {
                    // Math.abs leaves Integer.MAX_VALUE unchanged, so the marker passes through
                    // either branch.
                    if (gsmEcno == Integer.MAX_VALUE) {
                        CellDataS1BS.rsrq = gsmEcno;
                    } else {
                        CellDataS1BS.rsrq = Math.abs(gsmEcno);
                    }
                } else {
                    CellDataS1BS.rsrq = Integer.MAX_VALUE;
                }
            }

        } else if ((CellDataS1BS.type != TelephonyManager.NETWORK_TYPE_LTE) && (nettype_1servS1 != 4)) {
            CellDataS1BS.sys = 3; // mit Cell_UMTS Nrs. arbeiten.
            // Only rsrp and rsrq are filled on the UMTS path, so the other fields are cleared.
            CellDataS1BS.rssi = Integer.MAX_VALUE;
            CellDataS1BS.snr = Integer.MAX_VALUE;
            CellDataS1BS.cqi = Integer.MAX_VALUE;

            if (api_3g_rscp == 0) {
                CellDataS1BS.rsrp = gsm_signalstrength;
            } else if (api_3g_rscp == 1) {
                if (serv_cidList.size() > 0) {
                    CellDataS1BS.rsrp = serv_dbmList.get(0);
                } else {
                    CellDataS1BS.rsrp = Integer.MAX_VALUE;
                }
            } else if (api_3g_rscp == 2) {
                if (isGsmRscpQdbmValid == true) {
                    CellDataS1BS.rsrp = gsmRscpQdbm;
                } else {
                    CellDataS1BS.rsrp = Integer.MAX_VALUE;
                }
            } else if (api_3g_rscp == 3) {
                if (serv_cidList.size() > 0) {
                    // Example: field value 30 gives 30 - 116 = -86.
                    CellDataS1BS.rsrp = serv_WcdmaSSFieldList.get(0) - 116;
                } else {
                    CellDataS1BS.rsrp = Integer.MAX_VALUE;
                }
            } else if (api_3g_rscp == 4) {
                if (isGsmDbm_DRAValid == true) {
                    CellDataS1BS.rsrp = gsmDbm_DRA;
                } else {
                    CellDataS1BS.rsrp = Integer.MAX_VALUE;
                }
            } else if (api_3g_rscp == 5) {
                if (isGsmSignalDbmValid == true) {
                    if (gsmSignalDbm != Integer.MAX_VALUE) {
                        CellDataS1BS.rsrp = -Math.abs(gsmSignalDbm);
                    } else {
                        CellDataS1BS.rsrp = Integer.MAX_VALUE;
                    }
                } else {
                    CellDataS1BS.rsrp = Integer.MAX_VALUE;
                }
            } else if (api_3g_rscp == 6) {
                if (isWcdmaRscpValid == true) {
                    CellDataS1BS.rsrp = wcdmaRscp;
                } else {
                    CellDataS1BS.rsrp = Integer.MAX_VALUE;
                }
            } else if (api_3g_rscp == 7) {
                if (isGsmDbmValid == true) {
                    if (gsmDbm != Integer.MAX_VALUE) {
                        CellDataS1BS.rsrp = -Math.abs(gsmDbm);
                    } else {
                        CellDataS1BS.rsrp = Integer.MAX_VALUE;
                    }
                } else {
                    CellDataS1BS.rsrp = Integer.MAX_VALUE;
                }
            }

            if (api_3g_rsrq == 0) {
                CellDataS1BS.rsrq = gsmBitErrorRate;
            } else if (api_3g_rsrq == 1) {
                if (serv_cidList.size() > 0) {
                    CellDataS1BS.rsrq = serv_WcdmaBerFieldList.get(0);
                } else {
                    CellDataS1BS.rsrq = Integer.MAX_VALUE;
                }
            } else if (api_3g_rsrq == 2) {
                if (isGsmEcn0QdbmValid == true) {
                    CellDataS1BS.rsrq = gsmEcn0Qdbm;
                } else {
                    CellDataS1BS.rsrq = Integer.MAX_VALUE;
                }
            } else if (api_3g_rsrq == 3) {
                if (serv_cidList.size() > 0) {
                    // Math.round on a float rounds halves up, so 19 gives round(9.5) - 25 = 10 -
                    // 25 = -15.
                    CellDataS1BS.rsrq = Math.round(serv_WcdmaBerFieldList.get(0) / 2.0f) - 25;
                } else {
                    CellDataS1BS.rsrq = Integer.MAX_VALUE;
                }
            } else if (api_3g_rsrq == 4) {
                if (isGsmEcio_DRAValid == true) {
                    CellDataS1BS.rsrq = gsmEcio_DRA;
                } else {
                    CellDataS1BS.rsrq = Integer.MAX_VALUE;
                }
            } else if (api_3g_rsrq == 5) {
                if (isGsmEcnoValid == true) {
                    CellDataS1BS.rsrq = gsmEcno == Integer.MAX_VALUE ? gsmEcno : -Math.abs(gsmEcno);
                } else {
                    CellDataS1BS.rsrq = Integer.MAX_VALUE;
                }
            } else if (api_3g_rsrq == 6) {
                if (isWcdmaEcioValid == true) {
                    CellDataS1BS.rsrq = wcdmaEcio;
                } else {
                    CellDataS1BS.rsrq = Integer.MAX_VALUE;
                }
            } else if (api_3g_rsrq == 7) {
                if (isGsmEcnoValid == true) {
                    // Same scaling as api_3g_rsrq 3. An Ec/No of 19 gives -15.
                    CellDataS1BS.rsrq = Math.round(gsmEcno / 2.0f) - 25;
                } else {
                    CellDataS1BS.rsrq = Integer.MAX_VALUE;
                }
            }

        } else {
            CellDataS1BS.sys = 4; // mit Cell_LTE Nummern arbeiten.

            if (api_4g_rsrp == 0) {
                CellDataS1BS.rsrp = lteRsrp;
            } else if (api_4g_rsrp == 1) {
                // api_4g_rsrp values 1, 2 and 3 all take the first serving dBm entry.
                if (serv_cidList.size() > 0) {
                    CellDataS1BS.rsrp = serv_dbmList.get(0);
                } else {
                    CellDataS1BS.rsrp = Integer.MAX_VALUE;
                }
            } else if (api_4g_rsrp == 2) {
                if (serv_cidList.size() > 0) {
                    CellDataS1BS.rsrp = serv_dbmList.get(0);
                } else {
                    CellDataS1BS.rsrp = Integer.MAX_VALUE;
                }
            } else if (api_4g_rsrp == 3) {
                if (serv_cidList.size() > 0) {
                    CellDataS1BS.rsrp = serv_dbmList.get(0);
                } else {
                    CellDataS1BS.rsrp = Integer.MAX_VALUE;
                }
            } else if (api_4g_rsrp == 4) {
                if (isGsmDbm_DRAValid == true) {
                    CellDataS1BS.rsrp = gsmDbm_DRA;
                } else {
                    CellDataS1BS.rsrp = Integer.MAX_VALUE;
                }
            }

            if (api_4g_rsrq == 0) {
                CellDataS1BS.rsrq = lteRsrq;
            } else if (api_4g_rsrq == 1) {
                if (serv_cidList.size() > 0) {
                    CellDataS1BS.rsrq = serv_LteRsrqFieldList.get(0);
                } else {
                    CellDataS1BS.rsrq = Integer.MAX_VALUE;
                }
            } else if (api_4g_rsrq == 2) {
                if (serv_cidList.size() > 0) {
                    CellDataS1BS.rsrq = serv_LteRsrqFieldList.get(0);
                } else {
                    CellDataS1BS.rsrq = Integer.MAX_VALUE;
                }
            } else if (api_4g_rsrq == 3) {
                if (serv_cidList.size() > 0) {
                    CellDataS1BS.rsrq = serv_LteRsrqFieldList.get(0);
                } else {
                    CellDataS1BS.rsrq = Integer.MAX_VALUE;
                }
            }

            // LTE-SNR
            if (api_4g_rsnr == 0) {
                if (lteRssnr == Integer.MAX_VALUE) {
                    CellDataS1BS.snr = Double.MAX_VALUE;
                } else {
                    CellDataS1BS.snr = lteRssnr * rsnr_factor;
                }
            } else if (api_4g_rsnr == 1) {
                if (serv_cidList.size() > 0) {
                    // Both Integer.MAX_VALUE and 268435455 count as no reading here.
                    if ((serv_LteRsnrFieldList.get(0) == Integer.MAX_VALUE) | (serv_LteRsnrFieldList.get(0) == 268435455)) {
                        CellDataS1BS.snr = Double.MAX_VALUE;
                    } else {
                        CellDataS1BS.snr = serv_LteRsnrFieldList.get(0) * rsnr_factor;
                    }
                } else {
                    CellDataS1BS.snr = Double.MAX_VALUE;
                }
            }


            // LTE-CQI
            if (api_4g_cqi == 0) {
                CellDataS1BS.cqi = lteCqi;
            } else if (api_4g_cqi == 1) {
                if (serv_cidList.size() > 0) {
                    CellDataS1BS.cqi = serv_LteCqiFieldList.get(0);
                } else {
                    CellDataS1BS.cqi = Integer.MAX_VALUE;
                }
            }

            // LTE-RSSI
            if (api_4g_rssi == 0) {
                CellDataS1BS.rssi = lte_signalstrength;
                // A value of exactly 85 is treated as no reading.
                if (CellDataS1BS.rssi == 85){
                    CellDataS1BS.rssi = Integer.MAX_VALUE;
                }

            } else if (api_4g_rssi == 1) {
                if (serv_cidList.size() > 0) {
                    // From Android Q on, the field is used as reported. Before that it is scaled,
                    // so 20 gives 20 * 2 - 113 = -73.
                    if (android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                        CellDataS1BS.rssi = serv_LteSSFieldList.get(0);
                    } else {
                        CellDataS1BS.rssi = serv_LteSSFieldList.get(0) * 2 - 113;
                    }
                } else {
                    CellDataS1BS.rssi = Integer.MAX_VALUE;
                }
            } else if (api_4g_rssi == 2) {
                if (isGsmSignalStrengthDbmValid == true) {
                    // This takes the same dBm value that the GSM path names signal strength. It is
                    // used only when its validity flag is set.
                    CellDataS1BS.rssi = gsmSignalStrengthDbm;
                } else {
                    CellDataS1BS.rssi = Integer.MAX_VALUE;
                }
            } else if (api_4g_rssi == 3) {
                if ((CellDataS1BS.rsrp != Integer.MAX_VALUE) & (CellDataS1BS.rsrq != Integer.MAX_VALUE)) {
                    // Needs rsrp and rsrq already filled above, so this block must stay after
                    // them. Example: rsrp -100 and rsrq -10 give -100 + 18 + 10 = -72.
                    CellDataS1BS.rssi = CellDataS1BS.rsrp + 18 - CellDataS1BS.rsrq;
                } else {
                    CellDataS1BS.rssi = Integer.MAX_VALUE;
                }
            } else if (api_4g_rssi == 4) {
                if (serv_cidList.size() > 0) {
                    // Example: 20 gives -93, with no version-dependent doubling.
                    CellDataS1BS.rssi = serv_LteSSFieldList.get(0) - 113;
                } else {
                    CellDataS1BS.rssi = Integer.MAX_VALUE;
                }
            }


            // Only values below 16 are tracked, which excludes the Integer.MAX_VALUE marker.
            // track_cqi is updated only on the LTE path and holds the latest value, not the
            // largest.
            if (CellDataS1BS.cqi < 16) {
                track_cqi = CellDataS1BS.cqi;
            }

        }

        // Timing advance:
        if (serv_cidList.size() > 0) {
            // The LTE timing advance is preferred. The GSM field is read only when the LTE field
            // is at or above 268435455, which marks it as having no reading.
            if (serv_LteTaFieldList.get(0) < 268435455) {
                // LTE-TA
                switch (api_4g_ta) {
                    case 0:
                        CellDataS1BS.ta = serv_LteTaFieldList.get(0);
                        break;
                    case 1:
                        // Example with field 3: case 1 gives 234, case 2 gives round(3.5 * 78) =
                        // 273, case 3 gives 312. Cases 4 to 6 use 156 per step in the same way.
                        CellDataS1BS.ta = serv_LteTaFieldList.get(0)*78;
                        break;
                    case 2:
                        CellDataS1BS.ta = (int)Math.round((serv_LteTaFieldList.get(0) + 0.5)*78);
                        break;
                    case 3:
                        CellDataS1BS.ta = Math.round((serv_LteTaFieldList.get(0) + 1)*78);
                        break;
                    case 4:
                        CellDataS1BS.ta = serv_LteTaFieldList.get(0)*156;
                        break;
                    case 5:
                        CellDataS1BS.ta = (int)Math.round((serv_LteTaFieldList.get(0) + 0.5)*156);
                        break;
                    case 6:
                        CellDataS1BS.ta = Math.round((serv_LteTaFieldList.get(0) + 1)*156);
                        break;
                    default:
                        CellDataS1BS.ta = serv_LteTaFieldList.get(0);
                }
                // This keeps the largest LTE value seen across calls. The start value of -1 lets
                // the first reading replace it.
                if (track_lte_ta < CellDataS1BS.ta) {
                    track_lte_ta = CellDataS1BS.ta;
                }

            } else if (serv_GsmTaFieldList.get(0) < 268435455) {
                switch (api_2g_ta) {
                    case 0:
                        CellDataS1BS.ta = serv_GsmTaFieldList.get(0);
                        break;
                    case 1:
                        // Example with field 2: case 1 gives 550, case 2 gives round(2.5 * 275) =
                        // 688, case 3 gives 825. Cases 4 to 6 use 550 per step.
                        CellDataS1BS.ta = serv_GsmTaFieldList.get(0)*275;
                        break;
                    case 2:
                        CellDataS1BS.ta = (int)Math.round((serv_GsmTaFieldList.get(0) + 0.5)*275);
                        break;
                    case 3:
                        CellDataS1BS.ta = Math.round((serv_GsmTaFieldList.get(0) + 1)*275);
                        break;
                    case 4:
                        CellDataS1BS.ta = serv_GsmTaFieldList.get(0)*550;
                        break;
                    case 5:
                        CellDataS1BS.ta = (int)Math.round((serv_GsmTaFieldList.get(0) + 0.5)*550);
                        break;
                    case 6:
                        CellDataS1BS.ta = Math.round((serv_GsmTaFieldList.get(0) + 1)*550);
                        break;
                    default:
                        CellDataS1BS.ta = serv_GsmTaFieldList.get(0);
                }
                { // GSM
                    if (track_gsm_ta < CellDataS1BS.ta) {
                        track_gsm_ta = CellDataS1BS.ta;
                    }
                }
            } else if (serv_sysList.get(0) == 3) { // W-CDMA
                CellDataS1BS.ta = Integer.MAX_VALUE;
            }
        }

    }

    /**
     * Copies entry 1 of each serv_ list into CellDataS2BS. Every list read here must have at least
     * two entries whenever serv_cidList does, or get(1) throws IndexOutOfBoundsException.
     * Integer.MAX_VALUE means "no value" throughout.
     */
    public void get1stServSignalStrengthsDS() {
        if (nettype_1servS2 == 1) {//GSM
            CellDataS2BS.sys = 1;
            CellDataS2BS.rsrp = Integer.MAX_VALUE;
            CellDataS2BS.snr = Integer.MAX_VALUE;
            CellDataS2BS.cqi = Integer.MAX_VALUE;
            if (api_2g_rssi == 3) {
                if (serv_cidList.size() > 1) {
                    // ASU to dBm: 20 gives -73.
                    CellDataS2BS.rssi = serv_GsmSSFieldList.get(1) * 2 - 113;
                } else {
                    CellDataS2BS.rssi = Integer.MAX_VALUE;
                }
            } else {
                if (serv_cidList.size() > 1) {
                    CellDataS2BS.rssi = serv_dbmList.get(1);
                } else {
                    CellDataS2BS.rssi = Integer.MAX_VALUE;
                }
            }
            if (api_2g_qual == 3) {
                if (serv_cidList.size() > 1) {
                    if (serv_GsmBerFieldList.get(1) == 99) {//invalid value
                        CellDataS2BS.rsrq = Integer.MAX_VALUE;
                    } else {
                        // Integer division, so 7 gives 1. 99 is checked first because it marks an
                        // unknown value.
                        CellDataS2BS.rsrq = serv_GsmBerFieldList.get(1) / 4;
                    }
                } else {
                    CellDataS2BS.rsrq = Integer.MAX_VALUE;
                }
            } else {
                if (serv_cidList.size() > 1) {
                    CellDataS2BS.rsrq = serv_GsmBerFieldList.get(1);
                    if (CellDataS2BS.rsrq == 99) {//invalid value
                        CellDataS2BS.rsrq = Integer.MAX_VALUE;
                    }
                } else {
                    CellDataS2BS.rsrq = Integer.MAX_VALUE;
                }
            }
        } else if (nettype_1servS2 == 4) {//LTE
            CellDataS2BS.sys = 4;
            if (api_4g_rsrp == 3) {
                if (serv_cidList.size() > 1) {
                    CellDataS2BS.rsrp = serv_dbmList.get(1);
                } else {
                    CellDataS2BS.rsrp = Integer.MAX_VALUE;
                }
            } else {
                if (serv_cidList.size() > 1) {
                    CellDataS2BS.rsrp = serv_dbmList.get(1);
                } else {
                    CellDataS2BS.rsrp = Integer.MAX_VALUE;
                }
            }
            if (api_4g_rsrq == 3) {
                if (serv_cidList.size() > 1) {
                    CellDataS2BS.rsrq = serv_LteRsrqFieldList.get(1);
                } else {
                    CellDataS2BS.rsrq = Integer.MAX_VALUE;
                }
            } else {
                if (serv_cidList.size() > 1) {
                    CellDataS2BS.rsrq = serv_LteRsrqFieldList.get(1);
                } else {
                    CellDataS2BS.rsrq = Integer.MAX_VALUE;
                }
            }
            if (serv_cidList.size() > 1) {
                // Both Integer.MAX_VALUE and 268435455 mark a missing RSNR. The snr then uses
                // Double.MAX_VALUE, not Integer.MAX_VALUE.
                boolean isNotValid = ((serv_LteRsnrFieldList.get(1) == Integer.MAX_VALUE) | (serv_LteRsnrFieldList.get(1) == 268435455));
                if (isNotValid) {//error value
                    CellDataS2BS.snr = Double.MAX_VALUE;
                } else {
                    CellDataS2BS.snr = serv_LteRsnrFieldList.get(1) * rsnr_factor;
                }
            } else {
                CellDataS2BS.snr = Double.MAX_VALUE;
            }
            if (serv_cidList.size() > 1) {
                CellDataS2BS.cqi = serv_LteCqiFieldList.get(1);
            } else {
                CellDataS2BS.cqi = Integer.MAX_VALUE;
            }
            if (api_4g_rssi == 3) {//calc from other signal values
                if ((CellDataS2BS.rsrp != Integer.MAX_VALUE) & (CellDataS2BS.rsrq != Integer.MAX_VALUE)) {
                    // Derives RSSI from RSRP and RSRQ. For example, -100 + 18 - (-10) gives -72.
                    // Both inputs must be set, or the result is unset.
                    CellDataS2BS.rssi = CellDataS2BS.rsrp + 18 - CellDataS2BS.rsrq;
                } else {//invalid value
                    CellDataS2BS.rssi = Integer.MAX_VALUE;
                }
            } else if ((api_4g_rssi == 2) | (api_4g_rssi == 4)) {
                if (serv_cidList.size() > 1) {
                    CellDataS2BS.rssi = serv_LteSSFieldList.get(1) - 113;
                } else {
                    CellDataS2BS.rssi = Integer.MAX_VALUE;
                }
            } else {
                if (serv_cidList.size() > 1) {
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                        CellDataS2BS.rssi = serv_LteSSFieldList.get(1);//valid dBm value already returned
                    } else {
                        // Before Q the field is in ASU: 20 gives -73.
                        CellDataS2BS.rssi = serv_LteSSFieldList.get(1) * 2 - 113;//returns ASU value
                    }
                } else {
                    CellDataS2BS.rssi = Integer.MAX_VALUE;
                }
            }
            // Integer.MAX_VALUE never passes this check, so a missing CQI leaves track_cqi2
            // unchanged. It is only recorded for dual SIM.
            if (CellDataS2BS.cqi < 16) {
                if (isDualSim) {
                    track_cqi2 = CellDataS2BS.cqi;
                }
            }
        } else {//WCDMA
            // Any nettype_1servS2 other than 1 or 4 is handled as WCDMA.
            CellDataS2BS.sys = 3;
            CellDataS2BS.rssi = Integer.MAX_VALUE;
            CellDataS2BS.snr = Integer.MAX_VALUE;
            CellDataS2BS.cqi = Integer.MAX_VALUE;
            if ((api_3g_rscp == 2) | (api_3g_rscp == 3)) {
                if (serv_cidList.size() > 1) {
                    // 30 gives -86.
                    CellDataS2BS.rsrp = serv_WcdmaSSFieldList.get(1) - 116;
                } else {
                    CellDataS2BS.rsrp = Integer.MAX_VALUE;
                }
            } else {
                if (serv_cidList.size() > 1) {
                    CellDataS2BS.rsrp = serv_dbmList.get(1);
                } else {
                    CellDataS2BS.rsrp = Integer.MAX_VALUE;
                }
            }
            if ((api_3g_rsrq == 3) | (api_3g_rsrq == 2)) {
                if (serv_cidList.size() > 1) {
                    // Halves with rounding, then offsets: 11 gives round(5.5) - 25 = -19.
                    CellDataS2BS.rsrq = Math.round(serv_WcdmaBerFieldList.get(1) / 2f) - 25;
                } else {
                    CellDataS2BS.rsrq = Integer.MAX_VALUE;
                }
            } else {
                if (serv_cidList.size() > 1) {
                    CellDataS2BS.rsrq = serv_WcdmaBerFieldList.get(1);
                } else {//invalid value
                    CellDataS2BS.rsrq = Integer.MAX_VALUE;
                }
            }
        }


        // Timing advance runs after the per-type block for every network type. LTE TA is used
        // first, and GSM TA only when LTE TA is 268435455 or above.
        if (serv_cidList.size() > 1) {
            if (serv_LteTaFieldList.get(1) < 268435455) {
                switch (api_4g_ta) {
                    case 0:
                        CellDataS2BS.ta = serv_LteTaFieldList.get(1);
                        break;
                    case 1:
                        // LTE TA steps count 78 per unit in modes 1-3 and 156 in modes 4-6. For TA
                        // 3: mode 1 gives 234, mode 2 gives 273 (3.5*78), mode 3 gives 312.
                        CellDataS2BS.ta = serv_LteTaFieldList.get(1) * 78;//exact distance
                        break;
                    case 2:
                        CellDataS2BS.ta = (int) Math.round((serv_LteTaFieldList.get(1) + 0.5) * 78);//center of range
                        break;
                    case 3:
                        CellDataS2BS.ta = Math.round((serv_LteTaFieldList.get(1) + 1) * 78);//highest limit
                        break;
                    case 4:
                        CellDataS2BS.ta = serv_LteTaFieldList.get(1) * 156;//exact distance
                        break;
                    case 5:
                        CellDataS2BS.ta = (int) Math.round((serv_LteTaFieldList.get(1) + 0.5) * 156);//center of range
                        break;
                    case 6:
                        CellDataS2BS.ta = Math.round((serv_LteTaFieldList.get(1) + 1) * 156);//highest limit
                        break;
                    default:
                        CellDataS2BS.ta = serv_LteTaFieldList.get(1);
                        break;
                }
                // Keeps the largest TA seen across calls. The start value of -1 lets the first
                // valid TA replace it.
                if (track_lte_ta2 < CellDataS2BS.ta) {
                    track_lte_ta2 = CellDataS2BS.ta;
                }
            } else {
                if (serv_GsmTaFieldList.get(1) < 268435455) {
                    switch (api_2g_ta) {
                        case 0:
                            CellDataS2BS.ta = serv_GsmTaFieldList.get(1);
                            break;
                        case 1:
                            // GSM steps count 275 or 550 per unit. For TA 2: mode 2 gives 688
                            // (2.5*275), mode 6 gives 1650.
                            CellDataS2BS.ta = serv_GsmTaFieldList.get(1) * 275;//exact distance
                            break;
                        case 2:
                            CellDataS2BS.ta = (int) Math.round((serv_GsmTaFieldList.get(1) + 0.5) * 275);//center of range
                            break;
                        case 3:
                            CellDataS2BS.ta = Math.round((serv_GsmTaFieldList.get(1) + 1) * 275);//highest limit
                            break;
                        case 4:
                            CellDataS2BS.ta = serv_GsmTaFieldList.get(1) * 550;//exact distance
                            break;
                        case 5:
                            CellDataS2BS.ta = (int) Math.round((serv_GsmTaFieldList.get(1) + 0.5) * 550);//center of range
                            break;
                        case 6:
                            CellDataS2BS.ta = Math.round((serv_GsmTaFieldList.get(1) + 1) * 550);//highest limit
                            break;
                        default:
                            CellDataS2BS.ta = serv_GsmTaFieldList.get(1);
                            break;
                    }
                    if (track_gsm_ta2 < CellDataS2BS.ta) {
                        track_gsm_ta2 = CellDataS2BS.ta;
                    }
                } else {
                    // If neither TA is usable and the system is not 3, CellDataS2BS.ta keeps its
                    // earlier value.
                    if (serv_sysList.get(1) == 3) {//no timing advance for WCDMA
                        CellDataS2BS.ta = Integer.MAX_VALUE;
                    }
                }
            }
        }
    }

    public void get1stServCellInfoData(){

        // type_text is built here, before the system branches. The branches overwrite it only when
        // type is 0, so moving this block after them would replace "GSM", "UMTS" or "LTE". With
        // ca_nr 3, " 3xCA" is appended to the network type name.
        if ( CellDataS1BS.type > -1 ) {
            CellDataS1BS.type_text = nettype2str(CellDataS1BS.type);
            if ( CellDataS1BS.ca_nr > 1 ){
                CellDataS1BS.type_text = CellDataS1BS.type_text + " " + CellDataS1BS.ca_nr + "xCA";
            }
        }

        if ( serv_cidList.size() > 0 ) {
            CellDataS1BS.cid_raw = str_check(serv_cidList.get(0), 1);
            CellDataS1BS.lac     = str_check(serv_lacList.get(0), 5);
            CellDataS1BS.mnc     = str_check(serv_mncList.get(0), 2);
            CellDataS1BS.mcc     = str_check(serv_mccList.get(0), 1);
            CellDataS1BS.arfcn   = str_check(serv_arfcnList.get(0), 1);
            CellDataS1BS.code    = str_check(serv_pciList.get(0), 1);

            // sys 1, 3 and 4 select GSM, UMTS and LTE. Any other value leaves sys, band, cid and
            // the labels as they were from the previous call.
            if ( serv_sysList.get(0) == 1 ){
                //GSM
                CellDataS1BS.sys = 1;
                if ( CellDataS1BS.type == 0 ) { CellDataS1BS.type_text = "GSM"; };
                CellDataS1BS.cid            = CellDataS1BS.cid_raw;
                CellDataS1BS.band           = arfcn2band(CellDataS1BS.arfcn);
                CellDataS1BS.bandwidth      = 200;
                CellDataS1BS.bandwidths_text = "0.2";
                CCValuesS1Lbl.code    = "BSIC";
                CCValuesS1Lbl.cid     = "CID";
                CCValuesS1Lbl.rawcid  = "CID";
                CCValuesS1Lbl.rnc     = "RNC";
                CellDataS1BS.rnc            = "--";
                CellDataS1BS.cid_local      = "--";
                CCValuesS1Lbl.lac     = "LAC";
                CCValuesS1Lbl.arfcn   = "RFC";

            } else if ( serv_sysList.get(0) == 3 ) {
                CellDataS1BS.sys            = 3;
                if ( CellDataS1BS.type == 0 ) { CellDataS1BS.type_text = "UMTS"; };
                // Index 0 of the decoded array is stored as cid and index 1 as rnc.
                CellDataS1BS.cid            = decode3GCid(serv_cidList.get(0))[0];
                CellDataS1BS.rnc            = decode3GCid(serv_cidList.get(0))[1];

                if ( api_3g_psc == 0 ) { CellDataS1BS.code = str_check(gsmloc_psc, 1);}
                else if ( api_3g_psc == 1 ) { CellDataS1BS.code = str_check(serv_pciList.get(0), 1); }

                CellDataS1BS.band           = uarfcn2band(CellDataS1BS.arfcn);
                CellDataS1BS.bandwidth      = 5000;
                CellDataS1BS.bandwidths_text = "5";
                CellDataS1BS.cid_local      = "--";
                CCValuesS1Lbl.rnc     = "RNC";
                CCValuesS1Lbl.code    = "PSC";
                CCValuesS1Lbl.cid     = "CID";
                CCValuesS1Lbl.lac     = "LAC";
                CCValuesS1Lbl.arfcn   = "RFC";
                CCValuesS1Lbl.rawcid  = "UCI";

            } else if ( serv_sysList.get(0) == 4 ){
                CellDataS1BS.sys            = 4;
                if ( CellDataS1BS.type == 0 ) { CellDataS1BS.type_text = "LTE"; };
                CellDataS1BS.cid            = decode4GCid(serv_cidList.get(0))[0];
                CellDataS1BS.cid_local      = decode4GCid(serv_cidList.get(0))[1];

                CellDataS1BS.bandwidth      = serv_bandwidthList.get(0);
                // Only the first cell updates the field bandwith, and only with values strictly
                // between 0 and the invalid marker. Otherwise the previous value stays.
                if ( (CellDataS1BS.bandwidth > 0) & (CellDataS1BS.bandwidth < Integer.MAX_VALUE) ) { bandwith = CellDataS1BS.bandwidth; } // Integer.MAX_VALUE is for invalid results
                if ( api_4g_pci == 0 ) { CellDataS1BS.code = str_check(gsmloc_psc, 1);}
                else if ( api_4g_pci == 1 ) { CellDataS1BS.code = str_check(serv_pciList.get(0), 1); }
                CellDataS1BS.band           = earfcn2band(CellDataS1BS.arfcn);
                CellDataS1BS.rnc            = "--";
                CCValuesS1Lbl.code    = "PCI";
                CCValuesS1Lbl.cid     = "eNB ID";
                CCValuesS1Lbl.rnc     = "LCID";
                CCValuesS1Lbl.lac     = "TAC";
                CCValuesS1Lbl.arfcn   = "RFC";
                CCValuesS1Lbl.rawcid  = "ECI";
            }
        }



        // The second cell gets its type_text only inside this block. With a single list entry,
        // CellDataS2BS keeps whatever it held before.
        if ( serv_cidList.size() > 1 ) {
            if ( CellDataS2BS.type > -1 ) {
                CellDataS2BS.type_text = nettype2str(CellDataS2BS.type);
                if ( CellDataS2BS.ca_nr > 1 ){
                    CellDataS2BS.type_text = CellDataS2BS.type_text + " " + CellDataS2BS.ca_nr + "xCA";
                }
            }
            CellDataS2BS.cid_raw = str_check(serv_cidList.get(1), 1);
            CellDataS2BS.lac     = str_check(serv_lacList.get(1), 5);
            CellDataS2BS.mnc     = str_check(serv_mncList.get(1), 2);
            CellDataS2BS.mcc     = str_check(serv_mccList.get(1), 1);
            CellDataS2BS.arfcn   = str_check(serv_arfcnList.get(1), 1);
            CellDataS2BS.code    = str_check(serv_pciList.get(1), 1);

            // Unlike the first cell, the UMTS and LTE branches here always take the code from
            // serv_pciList, whatever api_3g_psc or api_4g_pci say.
            if ( serv_sysList.get(1) == 1 ){
                //GSM
                CellDataS2BS.cid            = CellDataS2BS.cid_raw;
                CellDataS2BS.band           = arfcn2band(CellDataS2BS.arfcn);
                CellDataS2BS.bandwidth      = 200;
                CellDataS2BS.bandwidths_text = "0.2";
                if ( CellDataS2BS.type == 0 ) { CellDataS2BS.type_text = "GSM"; };
                CellDataS2BS.rnc            = "--";
                CellDataS2BS.cid_local      = "--";
                CellDataS2BS.sys            = 1;
                CCValuesS2Lbl.code    = "BSIC";
                CCValuesS2Lbl.cid     = "CID";
                CCValuesS2Lbl.rawcid  = "CID";
                CCValuesS2Lbl.rnc     = "RNC";
                CCValuesS2Lbl.lac     = "LAC";
                CCValuesS2Lbl.arfcn   = "RFC";

            } else if ( serv_sysList.get(1) == 3 ) {
                CellDataS2BS.cid            = decode3GCid(serv_cidList.get(1))[0];
                CellDataS2BS.rnc            = decode3GCid(serv_cidList.get(1))[1];
                CellDataS2BS.code           = str_check(serv_pciList.get(1), 1);
                CellDataS2BS.band           = uarfcn2band(CellDataS2BS.arfcn);
                CellDataS2BS.bandwidth      = 5000;
                CellDataS2BS.bandwidths_text = "5";
                CellDataS2BS.cid_local      = "--";
                CellDataS2BS.sys            = 3;
                if ( CellDataS2BS.type == 0 ) { CellDataS2BS.type_text = "UMTS"; };
                CCValuesS2Lbl.rnc     = "RNC";
                CCValuesS2Lbl.code    = "PSC";
                CCValuesS2Lbl.cid     = "CID";
                CCValuesS2Lbl.lac     = "LAC";
                CCValuesS2Lbl.arfcn   = "RFC";
                CCValuesS2Lbl.rawcid  = "UCI";
            } else if ( serv_sysList.get(1) == 4 ){
                CellDataS2BS.cid            = decode4GCid(serv_cidList.get(1))[0];
                CellDataS2BS.cid_local      = decode4GCid(serv_cidList.get(1))[1];
                CellDataS2BS.bandwidth      = serv_bandwidthList.get(1);

                CellDataS2BS.code           = str_check(serv_pciList.get(1), 1);
                CellDataS2BS.band           = earfcn2band(CellDataS2BS.arfcn);
                CellDataS2BS.sys            = 4;
                if ( CellDataS2BS.type == 0 ) { CellDataS2BS.type_text = "LTE"; };
                CCValuesS2Lbl.code    = "PCI";
                CCValuesS2Lbl.cid     = "eNB ID";
                CCValuesS2Lbl.rnc     = "LCID";
                CellDataS2BS.rnc            = "--";
                CCValuesS2Lbl.lac     = "TAC";
                CCValuesS2Lbl.arfcn   = "RFC";
                CCValuesS2Lbl.rawcid  = "ECI";
            }
        }

        // Fallback used only when the cell lists are empty. cqi and ta get Integer.MAX_VALUE
        // because no value is available here. The type_text block at the top has still run for the
        // first cell.
        if ( serv_cidList.size() == 0 ) {
            CellDataS1BS.cid_raw = str_check(gsmloc_cid, 1);
            CellDataS1BS.mcc     = str_1serv_opmcc;
            CellDataS1BS.mnc     = str_1serv_opmnc;
            CellDataS1BS.lac     = str_check(gsmloc_lac, 5);
            CellDataS1BS.arfcn   = "--";
            CellDataS1BS.band    = "--";
            CellDataS1BS.code    = str_check(gsmloc_psc, 1);
            CellDataS1BS.cqi     = Integer.MAX_VALUE;
            CellDataS1BS.ta      = Integer.MAX_VALUE;

            // GERAN network types
            if ( (CellDataS1BS.type < 3) | (CellDataS1BS.type == TelephonyManager.NETWORK_TYPE_GSM) ) {
                // Types below 3, which includes 0 and the -1 default, and type 16 are handled as
                // GSM.
                CellDataS1BS.sys             = 1;
                CellDataS1BS.cid             = CellDataS1BS.cid_raw;
                CellDataS1BS.bandwidth       = 200;
                CellDataS1BS.bandwidths_text = "0.2";
                CCValuesS1Lbl.code     = "BSIC";
                CCValuesS1Lbl.cid      = "CID";
                CCValuesS1Lbl.rnc      = "RNC";
                CellDataS1BS.rnc             = "--";
                CCValuesS1Lbl.lac      = "LAC";
                CCValuesS1Lbl.arfcn    = "RFC";
                CellDataS1BS.cid_local       = "--";
                CCValuesS1Lbl.rawcid   = "CID";

                // This must follow the 200/"0.2" assignment above, since for type 0 it replaces
                // them with the invalid marker and "--".
                if (CellDataS1BS.type == 0 ) {
                    CellDataS1BS.bandwidth = Integer.MAX_VALUE;
                    CellDataS1BS.bandwidths_text = "--";
                }

            // 4G
            } else if (CellDataS1BS.type == TelephonyManager.NETWORK_TYPE_LTE){
                // Type 13 is the only one handled as LTE in the fallback; the cell id is split
                // with decode4GCid.
                CellDataS1BS.sys            = 4;
                CellDataS1BS.cid             = decode4GCid(gsmloc_cid)[0];
                CellDataS1BS.cid_local       = decode4GCid(gsmloc_cid)[1];
                CellDataS1BS.bandwidth       = Integer.MAX_VALUE;
                CellDataS1BS.bandwidths_text = "--";
                CCValuesS1Lbl.rnc      = "LCID";
                CCValuesS1Lbl.code     = "PCI";
                CCValuesS1Lbl.cid      = "eNB ID";
                CCValuesS1Lbl.lac      = "TAC";
                CCValuesS1Lbl.arfcn    = "RFC";
                CellDataS1BS.rnc = "--";
                CCValuesS1Lbl.rawcid   = "ECI";

            } else { //Default zu 3G
                // Every type not matched above lands here, so an unlisted type is shown as UMTS
                // with a 5 MHz bandwidth.
                CellDataS1BS.sys            = 3;
                CellDataS1BS.cid            = decode3GCid(gsmloc_cid)[0];
                CellDataS1BS.rnc            = decode3GCid(gsmloc_cid)[1];
                CellDataS1BS.bandwidth      = 5000;
                CellDataS1BS.bandwidths_text = "5";
                CCValuesS1Lbl.code    = "PSC";
                CCValuesS1Lbl.cid     = "CID";
                CCValuesS1Lbl.rnc     = "RNC";
                CCValuesS1Lbl.lac     = "LAC";
                CCValuesS1Lbl.arfcn   = "RFC";
                CellDataS1BS.cid_local      = "--";
                CCValuesS1Lbl.rawcid  = "UCI";
            }

        }


    }


    //region --- Utility Functions ---

    public String arfcn2band(String arfcn){
        // Maps a GSM channel number to a band name; the checks run in order and the first match
        // wins. For example, 1 gives "900 P", 0 and 1000 give "900 E", 600 gives "1800 DCS", and
        // 252 gives "unknown".
        if ( arfcn.equals("--") ){
            return arfcn;
        } else {
            int arfcn_int = int_check(arfcn);
            if ( ((arfcn_int >= 1) & (arfcn_int <= 124)) ) {
                return "900 P";
            } else if ( (((arfcn_int >= 975) & (arfcn_int <= 1023)) | (arfcn_int == 0)) ) {
                return "900 E";
            } else if ( ((arfcn_int >= 512) & (arfcn_int <= 885)) ) {
                return "1800 DCS";
            } else if ( ((arfcn_int >= 955) & (arfcn_int <= 974)) ) {
                return "900 R";
            } else if ( ((arfcn_int >= 128) & (arfcn_int <= 251)) ) {
                return "850";
            } else if ( ((arfcn_int >= 259) & (arfcn_int <= 293)) ) {
                return "450";
            } else if ( ((arfcn_int >= 306) & (arfcn_int <= 340)) ) {
                return "480";
            } else if ( ((arfcn_int >= 438) & (arfcn_int <= 511)) ) {
                return "750";
            } else {
                return "unknown";
            }
        }
    }

    /**
     * Maps a UMTS channel number to a band name. Most bands match a contiguous range plus a list
     * of single extra channels. Checks run in order, so a number listed under two bands would
     * return the earlier one. For example, 10700 gives "2100 B1", 437 gives "1900 B2", 3000 gives
     * "900 B8", and 100 gives "unknown".
     */
    public String uarfcn2band(String uarfcn){
        if (uarfcn.equals("--")) {
            return uarfcn;
        } else {
            int uarfcn_int = int_check(uarfcn);
            if ( ((uarfcn_int >= 10562) & (uarfcn_int <= 10838)) ) {
                return "2100 B1";
            } else if ( ((uarfcn_int >= 9662) & (uarfcn_int <= 9938)) | (uarfcn_int == 412) | (uarfcn_int == 437) | (uarfcn_int == 462)
                    | (uarfcn_int == 487) | (uarfcn_int == 512) | (uarfcn_int == 537) | (uarfcn_int == 562) | (uarfcn_int == 587)
                    | (uarfcn_int == 612) | (uarfcn_int == 637) | (uarfcn_int == 662) | (uarfcn_int == 687) ) {
                return "1900 B2";
            } else if ( ((uarfcn_int >= 1162) & (uarfcn_int <= 1513)) ) {
                return "1800 B3";
            } else if ( ((uarfcn_int >= 1537) & (uarfcn_int <= 1738)) | (uarfcn_int == 1887) | (uarfcn_int == 1912) | (uarfcn_int == 1937)
                    | (uarfcn_int == 1962) | (uarfcn_int == 1987) | (uarfcn_int == 2012) | (uarfcn_int == 2037) | (uarfcn_int == 2062)
                    | (uarfcn_int == 2087)) {
                return "1700 B4";
            } else if ( ((uarfcn_int >= 4357) & (uarfcn_int <= 4458)) | (uarfcn_int == 1007) | (uarfcn_int == 1012) | (uarfcn_int == 1032)
                    | (uarfcn_int == 1037) | (uarfcn_int == 1062) | (uarfcn_int == 1087)) {
                return "850 B4&5";
            } else if ( ((uarfcn_int >= 2237) & (uarfcn_int <= 2563)) | (uarfcn_int == 2587) | (uarfcn_int == 2612) | (uarfcn_int == 2637)
                    | (uarfcn_int == 2662) | (uarfcn_int == 2687) | (uarfcn_int == 2712) | (uarfcn_int == 2737) | (uarfcn_int == 2762)
                    | (uarfcn_int == 2787) | (uarfcn_int == 2812) | (uarfcn_int == 2837) | (uarfcn_int == 2862) | (uarfcn_int == 2887)
                    | (uarfcn_int == 2912) ) {
                return "2600 B7";
            } else if ( ((uarfcn_int >= 2937) & (uarfcn_int <= 3088)) ) {
                return "900 B8";
            } else if ( ((uarfcn_int >= 9237) & (uarfcn_int <= 9387)) ) {
                return "1800 B9";
            } else if ( ((uarfcn_int >= 3112) & (uarfcn_int <= 3388)) | (uarfcn_int == 3412) | (uarfcn_int == 3437) | (uarfcn_int == 3462)
                    | (uarfcn_int == 3487) | (uarfcn_int == 3512) | (uarfcn_int == 3537) | (uarfcn_int == 3562) | (uarfcn_int == 3587)
                    | (uarfcn_int == 3612) | (uarfcn_int == 3637) | (uarfcn_int == 3662) | (uarfcn_int == 3687)  ) {
                return "1700 B10";
            } else if ( ((uarfcn_int >= 3712) & (uarfcn_int <= 3787)) ) {
                return "1500 B11";
            } else if ( ((uarfcn_int >= 3842) & (uarfcn_int <= 3903)) | (uarfcn_int == 3932) | (uarfcn_int == 3957) | (uarfcn_int == 3962)
                    | (uarfcn_int == 3987) | (uarfcn_int == 3992) ) {
                return "700 B12";
            } else if ( ((uarfcn_int >= 4017) & (uarfcn_int <= 4043)) | (uarfcn_int == 4067) | (uarfcn_int == 4092) ) {
                return "700 B13";
            } else if ( ((uarfcn_int >= 4117) & (uarfcn_int <= 4143)) | (uarfcn_int == 4167) | (uarfcn_int == 4192) ) {
                return "700 B14";
            } else if ( ((uarfcn_int >= 712) & (uarfcn_int <= 763)) | (uarfcn_int == 787) | (uarfcn_int == 812) | (uarfcn_int == 837) ) {
                return "800 B19";
            } else if ( ((uarfcn_int >= 4512) & (uarfcn_int <= 4638)) ) {
                return "800 B20";
            } else if ( ((uarfcn_int >= 862) & (uarfcn_int <= 912)) ) {
                return "1500 B21";
            } else if ( ((uarfcn_int >= 4662) & (uarfcn_int <= 5038)) ) {
                return "3500 B22";
            } else if ( ((uarfcn_int >= 5112) & (uarfcn_int <= 5413)) | (uarfcn_int == 6292) | (uarfcn_int == 6317) | (uarfcn_int == 6342)
                    | (uarfcn_int == 6367) | (uarfcn_int == 6392) | (uarfcn_int == 6417) | (uarfcn_int == 6442) | (uarfcn_int == 6467)
                    | (uarfcn_int == 6492) | (uarfcn_int == 6517) | (uarfcn_int == 6542) | (uarfcn_int == 6567) | (uarfcn_int == 6592) ) {
                return "1900 B25";
            } else if ( ((uarfcn_int >= 5762) & (uarfcn_int <= 5913)) | (uarfcn_int == 5937) | (uarfcn_int == 5962) | (uarfcn_int == 5987)
                    | (uarfcn_int == 5992) | (uarfcn_int == 6012) | (uarfcn_int == 6017) | (uarfcn_int == 6037) | (uarfcn_int == 6042)
                    | (uarfcn_int == 6062) | (uarfcn_int == 6067) | (uarfcn_int == 6087) ) {
                return "850 B26";
            } else if ( (uarfcn_int == 6837) | (uarfcn_int == 6862) | (uarfcn_int == 6887) | (uarfcn_int == 6912) | (uarfcn_int == 6937)
                    | (uarfcn_int == 6962) | (uarfcn_int == 6987) | (uarfcn_int == 7012) | ((uarfcn_int >= 6617) & (uarfcn_int <= 6813)) ) {
                return "1500 B32";
            } else {
                return "unknown";
            }
        }
    }


    //endregion


    // Maps an LTE EARFCN to "<frequency> <band>", or "unknown" if it lies in no known band.
    public String earfcn2band(String earfcn) {
        // "--" passes through unchanged. A null argument throws NullPointerException.
        if (earfcn.equals("--"))
            return earfcn;
        String band;
        final int earfcnInt;
        // Input that is not a number becomes Integer.MAX_VALUE here, which matches no range and
        // yields "unknown".
        earfcnInt = int_check(earfcn);
        // A value that falls in a gap between ranges, for example 4950 to 5009, returns "unknown".
        // Example: 6300 returns "800 B20".
        if (earfcnInt >= 0 & earfcnInt <= 599)
            band = "2100 B1";
        else if (earfcnInt >= 600 & earfcnInt <= 1199)
            band = "1900 B2";
        else if (earfcnInt >= 1200 & earfcnInt <= 1949)
            band = "1800 B3";
        else if (earfcnInt >= 1950 & earfcnInt <= 2399)
            band = "2100 B4";
        else if (earfcnInt >= 2400 & earfcnInt <= 2649)
            band = "850 B5";
        else if (earfcnInt >= 2650 & earfcnInt <= 2749)
            band = "850 B6";
        else if (earfcnInt >= 2750 & earfcnInt <= 3449)
            band = "2600 B7";
        else if (earfcnInt >= 3450 & earfcnInt <= 3799)
            band = "900 B8";
        else if (earfcnInt >= 3800 & earfcnInt <= 4149)
            band = "1800 B9";
        else if (earfcnInt >= 4150 & earfcnInt <= 4749)
            band = "2100 B10";
        else if (earfcnInt >= 4750 & earfcnInt <= 4949)
            band = "1500 B11";
        else if (earfcnInt >= 5010 & earfcnInt <= 5179)
            band = "700 B12";
        else if (earfcnInt >= 5180 & earfcnInt <= 5279)
            band = "700 B13";
        else if (earfcnInt >= 5280 & earfcnInt <= 5379)
            band = "750 B14";
        else if (earfcnInt >= 5730 & earfcnInt <= 5849)
            band = "700 B17";
        else if (earfcnInt >= 5850 & earfcnInt <= 5999)
            band = "850 B18";
        else if (earfcnInt >= 6000 & earfcnInt <= 6149)
            band = "850 B19";
        else if (earfcnInt >= 6150 & earfcnInt <= 6449)
            band = "800 B20";
        else if (earfcnInt >= 6450 & earfcnInt <= 6599)
            band = "1500 B21";
        else if (earfcnInt >= 6600 & earfcnInt <= 7399)
            band = "3500 B22";
        else if (earfcnInt >= 7500 & earfcnInt <= 7699)
            band = "2200 B23";
        else if (earfcnInt >= 7700 & earfcnInt <= 8039)
            band = "1600 B24";
        else if (earfcnInt >= 8040 & earfcnInt <= 8689)
            band = "1900 B25";
        else if (earfcnInt >= 8690 & earfcnInt <= 9039)
            band = "850 B26";
        else if (earfcnInt >= 9040 & earfcnInt <= 9209)
            band = "800 B27";
        else if (earfcnInt >= 9210 & earfcnInt <= 9659)
            band = "700 B28";
        else if (earfcnInt >= 9660 & earfcnInt <= 9769)
            band = "700 B29";
        else if (earfcnInt >= 9770 & earfcnInt <= 9869)
            band = "2300 B30";
        else if (earfcnInt >= 9870 & earfcnInt <= 9919)
            band = "450 B31";
        else if (earfcnInt >= 9920 & earfcnInt <= 10359)
            band = "1500 B32";
        else if (earfcnInt >= 36000 & earfcnInt <= 36199)
            band = "1900 TD B33";
        else if (earfcnInt >= 36200 & earfcnInt <= 36349)
            band = "2000 TD B34";
        else if (earfcnInt >= 36350 & earfcnInt <= 36949)
            band = "1900 TD B35";
        else if (earfcnInt >= 36950 & earfcnInt <= 37549)
            band = "1900 TD B36";
        else if (earfcnInt >= 37550 & earfcnInt <= 37749)
            band = "1900 TD B37";
        else if (earfcnInt >= 37750 & earfcnInt <= 38249)
            band = "2600 TD B38";
        else if (earfcnInt >= 38250 & earfcnInt <= 38649)
            band = "1900 TD B39";
        else if (earfcnInt >= 38650 & earfcnInt <= 39649)
           band = "2300 TD B40";
        else if (earfcnInt >= 39650 & earfcnInt <= 41589)
            band = "2500 TD B41";
        else if (earfcnInt >= 41590 & earfcnInt <= 43589)
          band = "3500 TD B42";
        else if (earfcnInt >= 43590 & earfcnInt <= 45589)
            band = "3700 TD B43";
        else if (earfcnInt >= 45590 & earfcnInt <= 46589)
            band = "700 TD B44";
        else if (earfcnInt >= 46590 & earfcnInt <= 46789)
            band = "1500 TD B45";
        else if (earfcnInt >= 46790 & earfcnInt <= 54539)
            band = "5200 TD B46";
        else if (earfcnInt >= 54540 & earfcnInt <= 55239)
            band = "5900 TD B47";
        else if (earfcnInt >= 55240 & earfcnInt <= 56739)
            band = "3600 TD B48";
        else if (earfcnInt >= 56740 & earfcnInt <= 58239)
            band = "3600 TD B49";
        else if (earfcnInt >= 58240 & earfcnInt <= 59089)
            band = "1500 TD B50";
        else if (earfcnInt >= 59090 & earfcnInt <= 59139)
            band = "1500 TD B51";
        else if (earfcnInt >= 59140 & earfcnInt <= 60139)
            band = "3300 TD B52";
        else if (earfcnInt >= 65536 & earfcnInt <= 66435)
            band = "2100 B65";
        else if (earfcnInt >= 66436 & earfcnInt <= 67335)
            band = "2100 B66";
        else if (earfcnInt >= 67336 & earfcnInt <= 67535)
            band = "750 B67";
        else if (earfcnInt >= 67536 & earfcnInt <= 67835)
            band = "750 B68";
        else if (earfcnInt >= 67836 & earfcnInt <= 68335)
            band = "2600 B69";
        else if (earfcnInt >= 68336 & earfcnInt <= 68585)
            band = "2000 B70";
        else if (earfcnInt >= 68586 & earfcnInt <= 68935)
            band = "600 B71";
        else if (earfcnInt >= 68936 & earfcnInt <= 68985)
            band = "450 B72";
        else if (earfcnInt >= 68986 & earfcnInt <= 69035)
            band = "450 B73";
        else if (earfcnInt >= 69036 & earfcnInt <= 69465)
            band = "1500 B74";
        else if (earfcnInt >= 69466 & earfcnInt <= 70315)
            band = "1500 B75";
        else if (earfcnInt >= 70316 & earfcnInt <= 70365)
            band = "1500 B76";
        else if (earfcnInt >= 70366 & earfcnInt <= 70545)
            band = "700 B85";
        else if (earfcnInt >= 255144 & earfcnInt <= 256143)
            band = "5200 B252";
        else if (earfcnInt >= 260894 & earfcnInt <= 262143)
            band = "5700 B255";
        else
            band = "unknown";
        return band;
    }

    // Maps an NR-ARFCN to "<frequency> <band>", or "unknown" if it lies in no known band.
    public String nrarfcn2band(String arfcn) {
        if (arfcn.equals("--"))
            return arfcn;
        String band;
        final int nrarfcnInt;
        nrarfcnInt = int_check(arfcn);
        // The ranges overlap, so the first match wins and reordering changes results. For example,
        // 530000 lies in both n7 and n41 and returns "2600 n7"; 655000 lies in both n77 and n78
        // and returns "3700 n77". Because n50 is checked first, 286400 itself is reported as n50.
        if (nrarfcnInt >= 422000 & nrarfcnInt <= 434000)
            band = "2100 n1";
        else if (nrarfcnInt >= 386000 & nrarfcnInt <= 398000)
            band = "1900 n2";
        else if (nrarfcnInt >= 361000 & nrarfcnInt <= 376000)
            band = "1800 n3";
        else if (nrarfcnInt >= 173800 & nrarfcnInt <= 178800)
            band = "850 n5";
        else if (nrarfcnInt >= 524000 & nrarfcnInt <= 538000)
            band = "2600 n7";
        else if (nrarfcnInt >= 185000 & nrarfcnInt <= 192000)
            band = "900 n8";
        else if (nrarfcnInt >= 145800 & nrarfcnInt <= 149200)
            band = "700 n12";
        else if (nrarfcnInt >= 158200 & nrarfcnInt <= 164200)
            band = "800 n20";
        else if (nrarfcnInt >= 151600 & nrarfcnInt <= 160600)
            band = "700 n28";
        else if (nrarfcnInt >= 514002 & nrarfcnInt <= 523998)
            band = "2600 n38";
        else if (nrarfcnInt >= 460000 & nrarfcnInt <= 480000)
            band = "2300 n40";
        else if (nrarfcnInt >= 499200 & nrarfcnInt <= 537999)
            band = "2500 n41";
        else if (nrarfcnInt >= 286400 & nrarfcnInt <= 303400)
            band = "1500 n50";
        else if (nrarfcnInt <= 286400 & nrarfcnInt >= 285400)
            band = "1500 n51";
        else if (nrarfcnInt >= 434001 & nrarfcnInt <= 440000)
            band = "2100 n66";
        else if (nrarfcnInt >= 123400 & nrarfcnInt <= 130400)
            band = "600 n71";
        else if (nrarfcnInt >= 653334 & nrarfcnInt <= 680000)
            band = "3700 n77";
        else if (nrarfcnInt >= 620000 & nrarfcnInt <= 665333)
            band = "3500 n78";
        else if (nrarfcnInt >= 693334 & nrarfcnInt <= 733333)
            band = "4700 n79";
        else if (nrarfcnInt >= 2054166 & nrarfcnInt <= 2104165)
            band = "28G n257";
        else if (nrarfcnInt >= 2016667 & nrarfcnInt <= 2070831)
            band = "26G n258";
        else if (nrarfcnInt >= 2270832 & nrarfcnInt <= 2337499)
            band = "41G n259";
        else if (nrarfcnInt >= 2229166 & nrarfcnInt <= 2279165)
            band = "39G n260";
        else if (nrarfcnInt >= 2070833 & nrarfcnInt <= 2084999)
            band = "28G n261";
        else
            band = "unknown";
        return band;
    }

    // Splits an LTE cell id into eNB id (all but the last two hex digits) and local cell id.
    public String[] decode4GCid(int cid_int) {
        String[] cids4G = new String[3];
        final String cid_hex = Integer.toHexString(cid_int);
        String CIDHex;
        String eNB_hex;
        // Integer.MAX_VALUE and 268435455 mean the id is unavailable, so all three fields become
        // "--".
        if (cid_int == Integer.MAX_VALUE | cid_int == 268435455) {
            cids4G[0] = "--";
            cids4G[1] = "--";
            cids4G[2] = "--";
        } else {
            // Ids of one or two hex digits have no eNB part, so it is forced to 0. A negative id
            // becomes eight hex digits, for example -1 gives eNB 16777215 and local id 255.
            if (cid_hex.length() <= 2) {
                CIDHex = cid_hex;
                eNB_hex = "0";
            } else {
                CIDHex = cid_hex.substring(cid_hex.length() - 2);
                eNB_hex = cid_hex.substring(0, cid_hex.length() - 2);
            }
            // Example: 0x1A2B3C (1715004) splits into "1a2b" and "3c", giving "6699", "60" and
            // "6699-60".
            int eNB_int = Integer.parseInt(eNB_hex, 16);
            int CIDDec = Integer.parseInt(CIDHex, 16);
            String eNB_String = String.valueOf(eNB_int);
            String CID_String = String.valueOf(CIDDec);
            cids4G[0] = eNB_String;
            cids4G[1] = CID_String;
            cids4G[2] = eNB_String + "-" + CID_String;
        }
        return cids4G;
    }

    // Splits an NR cell id into gNB id and local cell id; the local cell id takes the low (36 - gNBLength) bits.
    public String[] decode5GCid(long cid_long) {
        String[] cids5G = new String[3];
        String cid_bin = Long.toBinaryString(cid_long);
        String gNB_bin, gNB_String;
        String localCID_bin, localCID_String;
        final String errString = "err";
        // Long.MAX_VALUE is the only sentinel here; the int sentinels are not checked for 5G ids.
        if (cid_long == Long.MAX_VALUE) {
            cids5G[0] = "--";
            cids5G[1] = "--";
            cids5G[2] = "--";
        } else {
            try {
                // The binary string has no leading zeros, so the gNB part is whatever lies above
                // the low (36 - gNBLength) bits. With gNBLength 22: 81927 is "101" followed by 14
                // bits of 7, which gives "5-7". An id of 14 bits or fewer makes this substring
                // empty or out of range, so the result is "error".
                gNB_bin = cid_bin.substring(0, (cid_bin.length() - (36 - gNBLength)));
                gNB_String = String.valueOf(Integer.parseInt(gNB_bin, 2));
            } catch (Exception e) {
                Log.e("G-MoN Service", "5G gNB id decoding", e);
                gNB_String = "error";
            }
            try {
                localCID_bin = cid_bin.substring((cid_bin.length() - (36 - gNBLength)));
                localCID_String = String.valueOf(Integer.parseInt(localCID_bin, 2));
            } catch (Exception e) {
                Log.e("G-MoN Service", "5G local cell  id decoding", e);
                // This failure text is "err", while the gNB failure text is "error", so the two
                // halves can show different markers.
                localCID_String = errString;
            }
            cids5G[0] = gNB_String;
            cids5G[1] = localCID_String;
            cids5G[2] = gNB_String + "-" + localCID_String;
        }
        return cids5G;
    }

    public String str_check(int integer, int min_digits) {
        // The zero padding counts the minus sign, so -5 with three digits gives "-05".
        if (integer == Integer.MAX_VALUE | integer == Integer.MIN_VALUE | integer == -2147483647 | integer == 268435455) {
            return "--";
        } else
            return String.format("%0"+min_digits+"d", integer);
    }
    public String str_check(long lng, int min_digits) {
        // Only Long.MAX_VALUE counts as missing; other int sentinels print as numbers.
        if (lng == Long.MAX_VALUE) {
            return "--";
        } else
            return String.format("%0"+min_digits+"d", lng);
    }


    public String str_check(int integer, int min_digits, String unit) {
        if (integer == Integer.MAX_VALUE | integer == Integer.MIN_VALUE | integer == -2147483647 | integer == 268435455) {
            return "--";
        } else
            return String.format("%0"+min_digits+"d", integer)+unit;
    }

    public String str_check(int integer, int min_digits, int log_code) {
        String strSignalFail;
        // log_code 1 gives "--", log_code 2 gives an empty string, and any other value gives the
        // text "2147483647".
        if (log_code == 1) {
            strSignalFail = "--";
        } else if (log_code == 2){
            strSignalFail = "";
        } else {
            // This fallback writes the sentinel back as the text "2147483647", which int_check
            // parses back to Integer.MAX_VALUE, so the "no reading" state survives a round trip.
            strSignalFail = String.valueOf(Integer.MAX_VALUE);
        }

        if (integer == Integer.MAX_VALUE | integer == Integer.MIN_VALUE | integer == -2147483647 | integer == 268435455) {
            return strSignalFail;
        } else
            return String.format("%0"+min_digits+"d", integer);
    }

    public String str_check_log(String int_str, int log_code) {
        String strSignalFail = "";
        // The match is on "--" anywhere in the string, so a value such as "-- dBm" is replaced as
        // well. A null argument throws.
        if (int_str.contains("--")) {
            if (log_code == 1) {
                strSignalFail = "--";
            } else if (log_code == 2){
                strSignalFail = "";
            } else {
                strSignalFail = String.valueOf(Integer.MAX_VALUE);
            }
            return strSignalFail;
        }
        return int_str;
    }

    public String str_check(int integer, int min_digits, String unit, int input_check) {
        // input_check adds a caller-chosen sentinel, for example 0, on top of the fixed ones.
        if (integer == input_check |integer == Integer.MAX_VALUE | integer == Integer.MIN_VALUE | integer == -2147483647 | integer == 268435455) {
            return "--";
        } else
            return String.format("%0"+min_digits+"d", integer)+unit;
    }

    public String str_check_kHz2MHz(int inputdata) {
        double conversion;

        if (inputdata == Integer.MAX_VALUE | inputdata == Integer.MIN_VALUE | inputdata == -2147483647 | inputdata == 268435455) {
            return "--";
        } else
            conversion = ((double)inputdata)/1000;
            // A whole number of MHz uses df0 and any fraction uses df1. For example, 1800000 kHz
            // becomes df0's form of 1800 and 1842500 kHz becomes df1's form of 1842.5.
            if (conversion%1==0) {
                return (df0.format(conversion));
            } else {
                return (df1.format(conversion));
            }

    }

    public String str_check_kHz2MHz2(int inputdata) {
        double conversion;

        if (inputdata == Integer.MAX_VALUE | inputdata == Integer.MIN_VALUE | inputdata == -2147483647 | inputdata == 268435455) {
            return "--";
        } else
            conversion = ((double)inputdata)/1000;
        if (conversion%1==0) {
            return (df0.format(conversion)+" MHz");
        } else {
            return (df1.format(conversion)+" MHz");
        }

    }


    public String str_check_double(double dbl, int x_digits) {
        // Double.MIN_VALUE is the smallest positive double, not the most negative one. Negative
        // readings pass through unless they equal -Double.MAX_VALUE.
        if (dbl == Double.MAX_VALUE | dbl == Double.MIN_VALUE | dbl == -Double.MAX_VALUE | dbl == 268435455) {
            return "--";
        } else {
            // Any digit count other than 1, 2, 4 or 5, including 3, falls through to df6.
            if (x_digits == 1)
                return df1.format(dbl);
            else if (x_digits == 2)
                return df2.format(dbl);
            else if (x_digits == 4)
                return df4.format(dbl);
            else if (x_digits == 5)
                return df5.format(dbl);
            else
                return df6.format(dbl);
        }
    }


    public String str_check_double_log(double dbl, int x_digits, int log_code) {
        String strSignalFail;
        if (log_code == 1) {
            strSignalFail = "--";
        } else if (log_code == 2){
            strSignalFail = "";
        } else {
            strSignalFail = String.valueOf(Integer.MAX_VALUE);
        }
        // Unlike str_check_double, this also treats Integer.MAX_VALUE as "no reading", which
        // matches what int_check returns for bad input.
        if (dbl == Double.MAX_VALUE | dbl == Double.MIN_VALUE | dbl == -Double.MAX_VALUE | dbl == 268435455 | dbl == Integer.MAX_VALUE) {
            return strSignalFail;
        } else {
            if (x_digits == 1)
                return df1.format(dbl);
            else if (x_digits == 2)
                return df2.format(dbl);
            else if (x_digits == 4)
                return df4.format(dbl);
            else if (x_digits == 5)
                return df5.format(dbl);
            else
                return df6.format(dbl);
        }
    }

    public String str_check_double(double dbl, int x_digits, String unit) {
        if (dbl == Double.MAX_VALUE | dbl == Double.MIN_VALUE | dbl == -Double.MAX_VALUE | dbl == 268435455) {
            return "--";
        } else {
            if (x_digits == 1)
                return df1.format(dbl)+unit;
            else if (x_digits == 2)
                return df2.format(dbl)+unit;
            else if (x_digits == 4)
                return df4.format(dbl)+unit;
            else if (x_digits == 5)
                return df5.format(dbl)+unit;
            else
                return df6.format(dbl)+unit;
        }
    }

    /**
     * input_check is a float widened to double. It only equals dbl when dbl holds exactly that
     * float value; for example, 0.1f does not equal 0.1.
     */
    public String str_check_double(double dbl, int x_digits, String unit, float input_check) {
        if (dbl == input_check | dbl == Double.MAX_VALUE | dbl == Double.MIN_VALUE | dbl == -Double.MAX_VALUE | dbl == 268435455) {
            return "--";
        } else {
            if (x_digits == 1)
                return df1.format(dbl)+unit;
            else if (x_digits == 2)
                return df2.format(dbl)+unit;
            else if (x_digits == 4)
                return df4.format(dbl)+unit;
            else if (x_digits == 5)
                return df5.format(dbl)+unit;
            else
                return df6.format(dbl)+unit;
        }
    }

    public int int_check(String str) {
        int int_number;
        // "--" and unparsable text both map to Integer.MAX_VALUE, the same value the formatters
        // treat as "no reading". A null argument throws.
        if (str.equals("--"))
            int_number = Integer.MAX_VALUE;
        else {
            try {
                int_number = Integer.parseInt(str);
            } catch (Exception e) {
                int_number = Integer.MAX_VALUE;
            }
        }
        return int_number;
    }

    public long long_check(String str) {
        long long_int;
        // "--" and unparsable text both map to Long.MAX_VALUE, which str_check(long, int) turns
        // back into "--".
        if (str.equals("--"))
            long_int = Long.MAX_VALUE;
        else {
            try {
                long_int = Long.parseLong(str);
            } catch (Exception e) {
                long_int = Long.MAX_VALUE;
            }
        }
        return long_int;
    }

    public static double round(double value, int places){
        // A negative scale is rejected before BigDecimal sees it.
        if (places < 0) throw new IllegalArgumentException();

        // new BigDecimal(double) keeps the exact binary value, so HALF_UP acts on that value.
        // round(2.675, 2) gives 2.67, because 2.675 is stored slightly below itself. NaN or
        // infinity throws NumberFormatException.
        BigDecimal bd = new BigDecimal(value);
        bd = bd.setScale(places, RoundingMode.HALF_UP);
        return bd.doubleValue();
    }

    // Splits a UMTS cell id above 65535 into the low 16 bits (cell id) and the RNC id above them.
    public String[] decode3GCid(int cid_int) {
        String[] cids3G = new String[2];

        if(cid_int == Integer.MAX_VALUE) {
            cids3G[0] = "--";
            cids3G[1] = "--";
        } else {
            cids3G[0] = String.valueOf(cid_int);
            cids3G[1] = "--";
            // Only ids above 16 bits carry an upper part. The low four hex digits form the cell id
            // and the rest form the upper id.
            if (cid_int > 65535) {
                final String cellID = Integer.toHexString(cid_int);
                final String CIDHex = cellID.substring(cellID.length() - 4);
                final String rnc_hex = cellID.substring(0, cellID.length() - 4);
                final int CIDDec = Integer.parseInt(CIDHex, 16);
                final int rnc_int = Integer.parseInt(rnc_hex, 16);
                final String CIDStr = String.valueOf(CIDDec);
                final String rnc_String = String.valueOf(rnc_int);
                // Unlike the 4G and 5G results, index 0 here holds the local cell id and index 1
                // the upper part. For example, 0x2A1234 gives ["4660", "42"]. Ids of 65535 or
                // below, including negatives, stay as the raw decimal with "--" beside it.
                cids3G[0] = CIDStr;
                cids3G[1] = rnc_String;
            }
        }
        return cids3G;
    }

    // Looks up hidden signal strength fields and methods via reflection (only below API 31),
    // records which of them are usable and logs failures.
    public void SignalStrengthReflections(){

        // Each lookup has its own guard and try block, so one missing member does not stop the
        // others. On API 31 and above the whole method does nothing.
        if (Build.VERSION.SDK_INT < 31 ){
            try {
                // getDeclaredField sees only fields declared in CellSignalStrengthLte itself, not
                // inherited ones. Only NoSuchFieldException and IllegalArgumentException are
                // caught, so any other runtime exception from setAccessible leaves this method and
                // skips every lookup after it.
                fieldRsrq = CellSignalStrengthLte.class.getDeclaredField("mRsrq");
                // The LTE field lookups set no validity flag, so a null field is the only sign
                // that the lookup failed.
                fieldRsrq.setAccessible(true);
            } catch (NoSuchFieldException | IllegalArgumentException e) { Log.e("G-MoN Service", "getRsrq Could not get Rsrq", e); }
        }
        if (Build.VERSION.SDK_INT < 31 ){
            try {
                fieldRsnr = CellSignalStrengthLte.class.getDeclaredField("mRssnr");
                fieldRsnr.setAccessible(true);
            } catch (NoSuchFieldException | IllegalArgumentException  e) { Log.e("G-MoN Service", "getRsnr Could not get Rsnr", e); }
        }
        if (Build.VERSION.SDK_INT < 31 ){
            try {
                fieldCqi = CellSignalStrengthLte.class.getDeclaredField("mCqi");
                fieldCqi.setAccessible(true);
            } catch (NoSuchFieldException | IllegalArgumentException  e) { Log.e("G-MoN Service", "getCqi Could not get Cqi", e); }
        }
        if (Build.VERSION.SDK_INT < 31 ){
            try {
                fieldLteSS = CellSignalStrengthLte.class.getDeclaredField("mSignalStrength");
                fieldLteSS.setAccessible(true);
            } catch (NoSuchFieldException | IllegalArgumentException  e) { Log.e("G-MoN Service", "getLteSS Could not get", e); }
        }
        if (Build.VERSION.SDK_INT < 31 ){
            try {
                // Timing advance is looked up on CellSignalStrengthGsm, not CellSignalStrengthLte.
                // This member must be declared directly in that class to be found.
                fieldGsmTa = CellSignalStrengthGsm.class.getDeclaredField("mTimingAdvance");
                fieldGsmTa.setAccessible(true);
                // The flag is set only after setAccessible returns. A true flag therefore means
                // the field was found and can be read.
                isGsmTaValid = true;
            } catch (NoSuchFieldException | IllegalArgumentException  e) {
                // This is set back to false explicitly so a repeated call cannot leave an earlier
                // true in place.
                isGsmTaValid = false;
                Log.e("G-MoN Service", "getGsmTa Could not get GsmTa", e);
            }
        }
        if (Build.VERSION.SDK_INT < 31 ){
            try {
                fieldGsmBer = CellSignalStrengthGsm.class.getDeclaredField("mBitErrorRate");
                fieldGsmBer.setAccessible(true);
                isGsmBerValid = true;
            } catch (NoSuchFieldException | IllegalArgumentException  e) {
                isGsmBerValid = false;
                Log.e("G-MoN Service", "getGsmBer Could not get GsmBer", e); }
        }
        if (Build.VERSION.SDK_INT < 31 ){
            try {
                fieldGsmSS = CellSignalStrengthGsm.class.getDeclaredField("mSignalStrength");
                fieldGsmSS.setAccessible(true);
                isGsmSSValid = true;
            } catch (NoSuchFieldException | IllegalArgumentException  e) {
                isGsmSSValid = false;
                Log.e("G-MoN Service", "getGsmSS Could not get GsmSS", e); }
        }
        if (Build.VERSION.SDK_INT < 31 ){
            try {
                fieldWcdmaBer = CellSignalStrengthWcdma.class.getDeclaredField("mBitErrorRate");
                fieldWcdmaBer.setAccessible(true);
                isWcdmaBerValid = true;
            } catch (NoSuchFieldException | IllegalArgumentException  e) {
                isWcdmaBerValid = false;
                Log.e("G-MoN Service", "getWcdmaBer Could not get", e); }
        }
        if (Build.VERSION.SDK_INT < 31 ){
            try {
                // This is the only lookup that also logs success. That gives one info line to
                // confirm the reflection pass reached this point.
                fieldWcdmaEcno = CellSignalStrengthWcdma.class.getDeclaredField("mEcNo");
                fieldWcdmaEcno.setAccessible(true);
                isWcdmaEcnoValid = true;
                Log.i("G-MoN Service","getWcdmaEcno");
            } catch (NoSuchFieldException | IllegalArgumentException  e) {
                isWcdmaEcnoValid = false;
                Log.e("G-MoN Service", "getWcdmaEcno Could not get", e); }
        }
        if (Build.VERSION.SDK_INT < 31 ){
            try {
                fieldWcdmaSS = CellSignalStrengthWcdma.class.getDeclaredField("mSignalStrength");
                fieldWcdmaSS.setAccessible(true);
                isWcdmaSSValid = true;
            } catch (NoSuchFieldException | IllegalArgumentException  e) {
                isWcdmaSSValid = false;
                Log.e("G-MoN Service", "getWcdmaSS Could not get", e);}
        }
        // Hidden SignalStrength getters
        if (Build.VERSION.SDK_INT < 31 ){
            try {
                // getMethod returns public methods only, including inherited ones. A getter
                // missing on the running release throws NoSuchMethodException.
                GsmSignalStrengthDbm = SignalStrength.class.getMethod("getGsmSignalStrengthDbm");
                GsmSignalStrengthDbm.setAccessible(true);
                isGsmSignalStrengthDbmValid = true;
            } catch (Exception e) {
                isGsmSignalStrengthDbmValid = false;
                e.printStackTrace();
            }
        }
        if (Build.VERSION.SDK_INT < 31 ){
            try {
                // The LTE getters are looked up on SignalStrength as a whole. This is separate
                // from the per-technology fields read above.
                LteRssnr = SignalStrength.class.getMethod("getLteRssnr");
                LteRssnr.setAccessible(true);
                isLteRssnrValid = true;
            } catch (Exception e) {
                isLteRssnrValid = false;
                e.printStackTrace();
            }
        }
        if (Build.VERSION.SDK_INT < 31 ){
            try {
                LteRsrp = SignalStrength.class.getMethod("getLteRsrp");
                LteRsrp.setAccessible(true);
                isLteRsrpValid = true;
            } catch (Exception e) {
                isLteRsrpValid = false;
                e.printStackTrace();
            }
        }
        if (Build.VERSION.SDK_INT < 31 ){
            try {
                LteRsrq = SignalStrength.class.getMethod("getLteRsrq");
                LteRsrq.setAccessible(true);
                isLteRsrqValid = true;
            } catch (Exception e) {
                isLteRsrqValid = false;
                e.printStackTrace();
            }
        }
        if (Build.VERSION.SDK_INT < 31 ){
            try {
                LteCqi = SignalStrength.class.getMethod("getLteCqi");
                LteCqi.setAccessible(true);
                isLteCqiValid = true;
            } catch (Exception e) {
                isLteCqiValid = false;
                e.printStackTrace();
            }
        }
        if (Build.VERSION.SDK_INT < 31 ){
            try {
                GsmEcn0Qdbm = SignalStrength.class.getMethod("getGsmEcn0Qdbm");
                GsmEcn0Qdbm.setAccessible(true);
                isGsmEcn0QdbmValid = true;
            } catch (Exception e) {
                isGsmEcn0QdbmValid = false;
                e.printStackTrace();
            }
        }
        if (Build.VERSION.SDK_INT < 31 ){
            try {
                GsmRssiQdbm = SignalStrength.class.getMethod("getGsmRssiQdbm");
                GsmRssiQdbm.setAccessible(true);
                isGsmRssiQdbmValid = true;
            } catch (Exception e) {
                isGsmRssiQdbmValid = false;
                e.printStackTrace();
            }
        }
        if (Build.VERSION.SDK_INT < 31 ){
            try {
                GsmRscpQdbm = SignalStrength.class.getMethod("getGsmRscpQdbm");
                GsmRscpQdbm.setAccessible(true);
                isGsmRscpQdbmValid = true;
            } catch (Exception e) {
                isGsmRscpQdbmValid = false;
                e.printStackTrace();
            }
        }
        if (Build.VERSION.SDK_INT < 31 ){
            try {
                GsmDbm_DRA = SignalStrength.class.getMethod("getGsmDbm_DRA");
                GsmDbm_DRA.setAccessible(true);
                isGsmDbm_DRAValid = true;
            } catch (Exception e) {
                isGsmDbm_DRAValid = false;
                e.printStackTrace();
            }
        }
        if (Build.VERSION.SDK_INT < 31 ){
            try {
                GsmEcio_DRA = SignalStrength.class.getMethod("getGsmEcio_DRA");
                GsmEcio_DRA.setAccessible(true);
                isGsmEcio_DRAValid = true;
            } catch (Exception e) {
                isGsmEcio_DRAValid = false;
                e.printStackTrace();
            }
        }
        if (Build.VERSION.SDK_INT < 31 ){
            try {
                LteSignalStrength = SignalStrength.class.getMethod("getLteSignalStrength");
                LteSignalStrength.setAccessible(true);
                isLteSignalStrengthValid = true;
            } catch (Exception e) {
                isLteSignalStrengthValid = false;
                e.printStackTrace();
            }
        }
        if (Build.VERSION.SDK_INT < 31 ){
            try {
                // From here on, failures are neither logged nor printed. The false flag is the
                // only trace of a missing getter.
                WcdmaRscp = SignalStrength.class.getMethod("getWcdmaRscp");
                WcdmaRscp.setAccessible(true);
                isWcdmaRscpValid = true;
            } catch (Exception e) {
                isWcdmaRscpValid = false;
            }
        }
        if (Build.VERSION.SDK_INT < 31 ){
            try {
                WcdmaEcio = SignalStrength.class.getMethod("getWcdmaEcio");
                WcdmaEcio.setAccessible(true);
                isWcdmaEcioValid = true;
            } catch (Exception e) {
                isWcdmaEcioValid = false;
            }
        }
        if (Build.VERSION.SDK_INT < 31 ){
            try {
                GsmSignalDbm = SignalStrength.class.getMethod("getGsmSignalDbm");
                GsmSignalDbm.setAccessible(true);
                isGsmSignalDbmValid = true;
            } catch (Exception e) {
                isGsmSignalDbmValid = false;
            }
        }
        if (Build.VERSION.SDK_INT < 31 ){
            try {
                GsmDbm = SignalStrength.class.getMethod("getGsmDbm");
                GsmDbm.setAccessible(true);
                isGsmDbmValid = true;
            } catch (Exception e) {
                isGsmDbmValid = false;
            }
        }
        if (Build.VERSION.SDK_INT < 31 ){
            try {
                GsmEcno = SignalStrength.class.getMethod("getGsmEcno");
                GsmEcno.setAccessible(true);
                isGsmEcnoValid = true;
            } catch (Exception e) {
                isGsmEcnoValid = false;
            }
        }
        if (Build.VERSION.SDK_INT < 31 ){
            try {
                WcdmaRssi = SignalStrength.class.getMethod("getWcdmaRssi");
                WcdmaRssi.setAccessible(true);
                isWcdmaRssiValid = true;
            } catch (Exception e) {
                isWcdmaRssiValid = false;
            }
        }
        if (Build.VERSION.SDK_INT < 31 ){
            try {
                // getDbm is looked up last. A failure here leaves only isDbmValid false and does
                // not affect the flags set earlier.
                Dbm = SignalStrength.class.getMethod("getDbm");
                Dbm.setAccessible(true);
                isDbmValid = true;
            } catch (Exception e) {
                isDbmValid = false;
            }
        }

    } // public void SignalStrengthReflections()
  /**
   * Rebuilds the neighbour lists from one CellInfo snapshot and updates CellDataS1BS from the
   * registered cell. Lists are cleared first so they hold only this snapshot. Any exception stops
   * parsing, leaving the rows added so far.
   */
  public void CellInfoParser1(List<CellInfo> cellInfo) {
    try {
      System.currentTimeMillis();

      CellDataS1NB.clear();
      regList1.clear();

      if (cellInfo != null) {

        // An empty snapshot clears the serving cell before the loop once the counter is already
        // above 3.
        if (cellInfo.size() == 0 & zeroregcell1 > 3) {
          CellDataS1BS.cid = "--";
          CellDataS1BS.cid_local = "--";
          CellDataS1BS.cid_raw       = "--";
          CellDataS1BS.lac  = "--";
          CellDataS1BS.code = "--";
          CellDataS1BS.arfcn = "--";
          CellDataS1BS.ca_nr = 0;
          CellDataS1BS.type = -1;
          CellDataS1BS.mcc = "--";
          CellDataS1BS.mnc = "--";
          CellDataS1BS.type = 0;
          CellDataS1BS.type_text = "--";
          CellDataS1BS.bandwidths_text = "--";
          CellDataS1BS.cellBandwidths = null;
          CellDataS1BS.cellBands = null;
          CellDataS1BS.roaming = "--";
          CellDataS1BS.sys = 0;
          CellDataS1BS.sys_old = 0;
          CellDataS1BS.band = "--";
          CellDataS1BS.rnc = "--";
          CellDataS1BS.cqi = Integer.MAX_VALUE;
          CellDataS1BS.rsrp = Integer.MAX_VALUE;
          CellDataS1BS.rsrq = Integer.MAX_VALUE;
          CellDataS1BS.rssi = Integer.MAX_VALUE;
          CellDataS1BS.snr = Double.MAX_VALUE;
          CellDataS1BS.ta = Integer.MAX_VALUE;
          CellDataS1BS.duplex = Integer.MAX_VALUE;
          CellDataS1BS.bandwidth = Integer.MAX_VALUE;
        }
      }

      neighborList1.clear();

      int repeatNrGNB = 0;
      // Every entry adds one eight-slot row to neighborList1, registered or not. A null entry or
      // an unhandled technology adds a row whose slots are all null. When several entries are
      // registered, each one overwrites CellDataS1BS, so the last in list order wins. With a null
      // list this for-each throws; the outer catch prints it, the lists stay empty and the counter
      // does not advance.
      for (CellInfo info : cellInfo) {
        // Row layout: 0 PLMN, 1 generation label, 2 cell id, 3 LAC/TAC, 4 BSIC/PSC/PCI, 5 channel
        // number or frequency, 6 level, 7 quality.
        String[] ncell = new String[8];

        if (info != null && info instanceof CellInfoGsm) {

          final CellSignalStrengthGsm gsm = ((CellInfoGsm) info).getCellSignalStrength();
          if (((CellInfoGsm) info).isRegistered()) {

            regList1.add(true);

            CellDataS1BS.cid = CellDataS1BS.cid_raw     = str_check(((CellInfoGsm) info).getCellIdentity().getCid(), 1);
            CellDataS1BS.lac       = str_check(((CellInfoGsm) info).getCellIdentity().getLac(), 5);
            CellDataS1BS.sys       = 1;

            // An absent or empty operator name falls back to TelephonyManager's network operator
            // name.
            if (((CellInfoGsm) info).getCellIdentity().getOperatorAlphaLong() != null) {
              CellDataS1BS.network     = ((CellInfoGsm) info).getCellIdentity().getOperatorAlphaLong().toString();

              if (CellDataS1BS.network.length() == 0) {
                CellDataS1BS.network     = tm1.getNetworkOperatorName();
              }

            } else {
              CellDataS1BS.network     = tm1.getNetworkOperatorName();
            }
            // The numeric getter is used only when the string getter throws.
            try {
              CellDataS1BS.mcc = ((CellInfoGsm) info).getCellIdentity().getMccString();
            } catch (Exception e) {
              CellDataS1BS.mcc = str_check(((CellInfoGsm) info).getCellIdentity().getMcc(), 1);
            }

            try {
              CellDataS1BS.mnc = ((CellInfoGsm) info).getCellIdentity().getMncString();
            } catch (Exception e) {
              CellDataS1BS.mnc = str_check(((CellInfoGsm) info).getCellIdentity().getMnc(), 1);
            }
            // A null MCC marks both codes as unknown.
            if ( CellDataS1BS.mcc == null | CellDataS1BS == null) {
              CellDataS1BS.mcc = "--";
              CellDataS1BS.mnc = "--";
            }

            // The 2G quality is the bit error rate, stored in rsrq. 99 is its "not known" value.
            CellDataS1BS.rsrq = ((CellInfoGsm) info).getCellSignalStrength().getBitErrorRate();

            if (CellDataS1BS.rsrq == 99) {
              CellDataS1BS.rsrq = Integer.MAX_VALUE;
            }

            // Mode 0 takes the level from getDbm1 instead of the platform reading.
            if (api_2g_rssi == 0) {
              CellDataS1BS.rssi = getDbm1;
              ncell[6] = str_check(getDbm1, 1);
            } else {
              CellDataS1BS.rssi = ((CellInfoGsm) info).getCellSignalStrength().getDbm();
              ncell[6] = str_check(CellDataS1BS.rssi, 1);
            }

            CellDataS1BS.arfcn = str_check(((CellInfoGsm) info).getCellIdentity().getArfcn(), 1);
            CellDataS1BS.band = arfcn2band(CellDataS1BS.arfcn);

            CellDataS1BS.code = str_check(((CellInfoGsm) info).getCellIdentity().getBsic(), 1);
            CellDataS1BS.rnc = "--";
            CellDataS1BS.cid_local = "--";

            // LTE
            CellDataS1BS.rsrp = Integer.MAX_VALUE;
            CellDataS1BS.snr = Double.MAX_VALUE;
            CellDataS1BS.cqi = Integer.MAX_VALUE;

            // A reading of 268435455 or more is skipped, so ta keeps whatever value it held
            // before.
            if (((CellInfoGsm) info).getCellSignalStrength().getTimingAdvance() < 268435455) {

              // api_2g_ta picks how the raw timing advance index is scaled. For an index of 3:
              // mode 0 gives 3, mode 1 gives 825, mode 2 gives round(3.5 × 275) = 963, mode 3
              // gives 1100, mode 4 gives 1650 and mode 5 gives round(3.5 × 550) = 1925. Unknown
              // modes keep the raw index.
              switch (api_2g_ta) {
              case 0:
                CellDataS1BS.ta = ((CellInfoGsm) info).getCellSignalStrength().getTimingAdvance();
                break;

              case 1:
                CellDataS1BS.ta = (((CellInfoGsm) info).getCellSignalStrength().getTimingAdvance()) * 275;
                break;

              case 2: // calculated Max. value
                CellDataS1BS.ta = (int) Math.round((((CellInfoGsm) info).getCellSignalStrength().getTimingAdvance() + 0.5) * 275.0);
                break;

              case 3: // calculated Max. value
                CellDataS1BS.ta = Math.round((((CellInfoGsm) info).getCellSignalStrength().getTimingAdvance() + 1) * 275);
                break;

              case 4:
                CellDataS1BS.ta = (((CellInfoGsm) info).getCellSignalStrength().getTimingAdvance()) * 550;
                break;

              case 5: // calculated Max. value
                CellDataS1BS.ta = (int) Math.round((((CellInfoGsm) info).getCellSignalStrength().getTimingAdvance() + 0.5) * 550.0);
                break;

              case 6: // calculated Max. value
                CellDataS1BS.ta = Math.round((((CellInfoGsm) info).getCellSignalStrength().getTimingAdvance() + 1) * 550);
                break;

              default:
                CellDataS1BS.ta = ((CellInfoGsm) info).getCellSignalStrength().getTimingAdvance();
                break;
              }
            }
            // Bandwidth is in kHz, as CellIdentityLte.getBandwidth() reports it; 200 kHz is shown
            // as 0.2 MHz.
            CellDataS1BS.bandwidths_text = "0.2";
            CellDataS1BS.bandwidth = 200;

            CellDataS1BS.cellBandwidths = null;
            CellDataS1BS.cellBands = null;

            CellDataS1BS.ca_nr = 0;

          } else {
            // The PLMN is joined from the string getters; a null part adds the text "null" to it.
            CellDataS1NB.add(new CellDataNB(((CellInfoGsm) info).getCellIdentity().getMccString() + ((CellInfoGsm) info).getCellIdentity().getMncString(), 1,
                                             str_check(((CellInfoGsm) info).getCellIdentity().getCid(), 1),
                                             str_check(((CellInfoGsm) info).getCellIdentity().getLac(), 1),
                                             ((CellInfoGsm) info).getCellIdentity().getBsic(),
                                             ((CellInfoGsm) info).getCellIdentity().getArfcn(),
                                             ((CellInfoGsm) info).getCellSignalStrength().getDbm(),
                                             ((CellInfoGsm) info).getCellSignalStrength().getBitErrorRate(),
                                             ((CellInfoGsm) info).getCellConnectionStatus()));

            // Example: ASU 20 shows as -93.
            if (isMediaTek) {
              ncell[6] = str_check(gsm.getAsuLevel()-113, 1); // Hack for MediaTek
            } else {
              ncell[6] = str_check(gsm.getDbm(), 1);
            }
          }

          ncell[4] = str_check(((CellInfoGsm) info).getCellIdentity().getBsic(), 1);
          if (isShowFreqInNeighbours) {
            ncell[5] = band2Freq(arfcn2band(str_check(((CellInfoGsm) info).getCellIdentity().getArfcn(), 1)));
          } else {
            ncell[5] = str_check(((CellInfoGsm) info).getCellIdentity().getArfcn(), 1);
          }
          ncell[2] = str_check(((CellInfoGsm) info).getCellIdentity().getCid(), 1);
          ncell[3] = str_check(((CellInfoGsm) info).getCellIdentity().getLac(), 1);
          ncell[1] = "2G";
          // When both parts come back as "--", the joined "----" collapses to a single "--".
          ncell[0] = str_check(((CellInfoGsm) info).getCellIdentity().getMcc(), 1) + str_check(((CellInfoGsm) info).getCellIdentity().getMnc(), 2);
            if (ncell[0].equals("----")) {
              ncell[0] = "--";
            }

          ncell[7] = str_check(((CellInfoGsm) info).getCellSignalStrength().getBitErrorRate(), 1);
            if (ncell[7].equals("99")) {
              ncell[7] = "--";
            }
        }


    // 3G
        if (info != null && info instanceof CellInfoWcdma) {

          CellSignalStrengthWcdma wcdma = ((CellInfoWcdma) info).getCellSignalStrength();
          if (((CellInfoWcdma) info).isRegistered()) {

            regList1.add(true);

            CellDataS1BS.cid_raw = str_check(           ((CellInfoWcdma) info).getCellIdentity().getCid(), 1);
            CellDataS1BS.cid = decode3GCid(((CellInfoWcdma) info).getCellIdentity().getCid())[0];
            CellDataS1BS.rnc       = decode3GCid(((CellInfoWcdma) info).getCellIdentity().getCid())[1];
            CellDataS1BS.lac       = str_check(((CellInfoWcdma) info).getCellIdentity().getLac(), 5);
            CellDataS1BS.sys       = 3;

            if (((CellInfoWcdma) info).getCellIdentity().getOperatorAlphaLong() != null) {
              CellDataS1BS.network = ((CellInfoWcdma) info).getCellIdentity().getOperatorAlphaLong().toString();

              if (CellDataS1BS.network.length() == 0) {
                CellDataS1BS.network = tm1.getNetworkOperatorName();
              }

            } else {
              CellDataS1BS.network = tm1.getNetworkOperatorName();
            }
            try {
              CellDataS1BS.mcc = ((CellInfoWcdma) info).getCellIdentity().getMccString();
            } catch (Exception e) {
              CellDataS1BS.mcc = str_check(((CellInfoWcdma) info).getCellIdentity().getMcc(), 1);
            }

            try {
              CellDataS1BS.mnc = ((CellInfoWcdma) info).getCellIdentity().getMncString();
            } catch (Exception e) {
              CellDataS1BS.mnc = str_check(((CellInfoWcdma) info).getCellIdentity().getMnc(), 1);
            }
            if ( CellDataS1BS.mcc == null | CellDataS1BS == null) {
              CellDataS1BS.mcc = "--";
              CellDataS1BS.mnc = "--";
            }

            // Mode 8 uses ss1Ecno. WCDMA getEcNo() exists only from API 30, so older platforms
            // store the unavailable marker.
            if (api_3g_rsrq == 8) {
              CellDataS1BS.rsrq = ss1Ecno;
            } else {
              if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
                CellDataS1BS.rsrq = wcdma.getEcNo();
              } else {
                CellDataS1BS.rsrq = Integer.MAX_VALUE;
              }
            }

            // For 3G the RSCP goes into rsrp, and rssi is left unavailable.
            CellDataS1BS.rssi = Integer.MAX_VALUE;
            CellDataS1BS.arfcn = str_check(((CellInfoWcdma) info).getCellIdentity().getUarfcn(), 1);
            CellDataS1BS.band = uarfcn2band(CellDataS1BS.arfcn);

            CellDataS1BS.code = str_check(((CellInfoWcdma) info).getCellIdentity().getPsc(), 1);

            if (api_3g_rscp == 8) {
              CellDataS1BS.rsrp = ss1Rscp;
            } else {
              CellDataS1BS.rsrp = wcdma.getDbm();
            }

            // LTE
            CellDataS1BS.snr = Double.MAX_VALUE;
            CellDataS1BS.cqi = Integer.MAX_VALUE;
            CellDataS1BS.ta = Integer.MAX_VALUE;

            CellDataS1BS.cid_local = "--";
            // 5000 kHz, shown as 5 MHz.
            CellDataS1BS.bandwidths_text = "5";
            CellDataS1BS.bandwidth = 5000;
            CellDataS1BS.cellBandwidths = null;
            CellDataS1BS.cellBands = null;

            CellDataS1BS.ca_nr = 0;

            // The serving 3G row's quality comes from ss1Ecno, not from the platform's Ec/No.
            ncell[7] = str_check(ss1Ecno, 1);
            if (ncell[7].equals("99")) {
              ncell[7] = "--";
            }

          } else {
            CellDataS1NB.add(new CellDataNB(((CellInfoWcdma) info).getCellIdentity().getMccString() + ((CellInfoWcdma) info).getCellIdentity().getMncString(), 3,
                                             decode3GCid(((CellInfoWcdma) info).getCellIdentity().getCid())[0],
                                             str_check(((CellInfoWcdma) info).getCellIdentity().getLac(), 1),
                                             ((CellInfoWcdma) info).getCellIdentity().getPsc(),
                                             ((CellInfoWcdma) info).getCellIdentity().getUarfcn(),
                                             ((CellInfoWcdma) info).getCellSignalStrength().getDbm(),
                                             Build.VERSION.SDK_INT >= Build.VERSION_CODES.R ? wcdma.getEcNo() : Integer.MAX_VALUE,
                                             ((CellInfoWcdma) info).getCellConnectionStatus()));

            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
              ncell[7] = str_check(wcdma.getEcNo(), 1);
              if (ncell[7].equals("99")) {
                ncell[7] = "--";
              }
            } else {
              ncell[7] = "--";
            }
          }

          ncell[4] = str_check(((CellInfoWcdma) info).getCellIdentity().getPsc(), 1);
          if (isShowFreqInNeighbours) {
            ncell[5] = band2Freq(uarfcn2band(str_check(((CellInfoWcdma) info).getCellIdentity().getUarfcn(), 1)));
          } else {
            ncell[5] = str_check(((CellInfoWcdma) info).getCellIdentity().getUarfcn(), 1);
          }

          ncell[2] = decode3GCid(((CellInfoWcdma) info).getCellIdentity().getCid())[0];
          ncell[3] = str_check(((CellInfoWcdma) info).getCellIdentity().getLac(), 1);
          ncell[1] = "3G";
          ncell[0] = str_check(((CellInfoWcdma) info).getCellIdentity().getMcc(), 1) + str_check(((CellInfoWcdma) info).getCellIdentity().getMnc(), 2);
            if (ncell[0].equals("----")) {
              ncell[0] = "--";
            }

          if (isMediaTek) {
            ncell[6] = str_check(wcdma.getAsuLevel()-113, 1); // Hack for MediaTek
          } else {
            ncell[6] = str_check(wcdma.getDbm(), 1);
          }

        }

 // 4G
        if (info != null && info instanceof CellInfoLte) {

          final CellSignalStrengthLte lte = ((CellInfoLte) info).getCellSignalStrength();
          if (((CellInfoLte) info).isRegistered()) {

            regList1.add(true);

            // Serving cells use parts 0 and 1 of the decoded id, while neighbour rows use part 2.
            CellDataS1BS.cid_raw = str_check(((CellInfoLte) info).getCellIdentity().getCi(), 1);
            CellDataS1BS.cid = decode4GCid(((CellInfoLte) info).getCellIdentity().getCi())[0];
            CellDataS1BS.cid_local = decode4GCid(((CellInfoLte) info).getCellIdentity().getCi())[1];
            CellDataS1BS.rnc       = "--";
            CellDataS1BS.lac       = str_check(((CellInfoLte) info).getCellIdentity().getTac(), 1);
            CellDataS1BS.sys       = 4;

            if (((CellInfoLte) info).getCellIdentity().getOperatorAlphaLong() != null) {
              CellDataS1BS.network = ((CellInfoLte) info).getCellIdentity().getOperatorAlphaLong().toString();

              if (CellDataS1BS.network.length() == 0) {
                CellDataS1BS.network = tm1.getNetworkOperatorName();
              }

            } else {
              CellDataS1BS.network = tm1.getNetworkOperatorName();
            }

            try {
              CellDataS1BS.mcc = ((CellInfoLte) info).getCellIdentity().getMccString();
            } catch (Exception e) {
              CellDataS1BS.mcc = str_check(((CellInfoLte) info).getCellIdentity().getMcc(), 1);
            }

            try {
              CellDataS1BS.mnc = ((CellInfoLte) info).getCellIdentity().getMncString();
            } catch (Exception e) {
              CellDataS1BS.mnc = str_check(((CellInfoLte) info).getCellIdentity().getMnc(), 1);
            }
            if ( CellDataS1BS.mcc == null | CellDataS1BS == null) {
              CellDataS1BS.mcc = "--";
              CellDataS1BS.mnc = "--";
            }

            CellDataS1BS.code = str_check(((CellInfoLte) info).getCellIdentity().getPci(), 1);
            CellDataS1BS.arfcn = str_check(((CellInfoLte) info).getCellIdentity().getEarfcn(), 1);
            CellDataS1BS.band = earfcn2band(CellDataS1BS.arfcn);
            CellDataS1BS.bandwidth = ((CellInfoLte) info).getCellIdentity().getBandwidth();

            // getBands() exists only from API 30.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
              CellDataS1BS.cellBands = ((CellInfoLte) info).getCellIdentity().getBands();
            } else {
              CellDataS1BS.cellBands = null;
            }

            if (((CellInfoLte) info).getCellSignalStrength().getTimingAdvance() < 268435455) {

              // Same modes as the 2G switch with steps of 78 and 156. For an index of 10: mode 1
              // gives 780, mode 2 gives round(10.5 × 78) = 819, mode 3 gives 858 and mode 4 gives
              // 1560.
              switch (api_4g_ta) {
              case 0:
                CellDataS1BS.ta = ((CellInfoLte) info).getCellSignalStrength().getTimingAdvance();
                break;

              case 1:
                CellDataS1BS.ta = (((CellInfoLte) info).getCellSignalStrength().getTimingAdvance()) * 78;
                break;

              case 2: // calculated Max. value
                CellDataS1BS.ta = (int) Math.round((((CellInfoLte) info).getCellSignalStrength().getTimingAdvance() + 0.5) * 78.0);
                break;

              case 3: // calculated Max. value
                CellDataS1BS.ta = Math.round((((CellInfoLte) info).getCellSignalStrength().getTimingAdvance() + 1) * 78);
                break;

              case 4:
                CellDataS1BS.ta = (((CellInfoLte) info).getCellSignalStrength().getTimingAdvance()) * 156;
                break;

              case 5: // calculated Max. value
                CellDataS1BS.ta = (int) Math.round((((CellInfoLte) info).getCellSignalStrength().getTimingAdvance() + 0.5) * 156.0);
                break;

              case 6: // calculated Max. value
                CellDataS1BS.ta = Math.round((((CellInfoLte) info).getCellSignalStrength().getTimingAdvance() + 1) * 156);
                break;

              default:
                CellDataS1BS.ta = ((CellInfoLte) info).getCellSignalStrength().getTimingAdvance();
                break;
              }
            }

            // In mode 1, an unavailable platform CQI leaves cqi at its previous value. Every other
            // mode copies ss1Cqi, including its Integer.MAX_VALUE.
            if (api_4g_cqi == 1) {
              if (((CellInfoLte) info).getCellSignalStrength().getCqi() < 268435455) {
                CellDataS1BS.cqi = ((CellInfoLte) info).getCellSignalStrength().getCqi();
              }
            } else {
              CellDataS1BS.cqi = ss1Cqi;
            }

            // Mode 2 uses ss1Rsrq, and any other value uses the platform RSRQ.
            if (api_4g_rsrq == 2) {
              CellDataS1BS.rsrq = ss1Rsrq;
            } else {
              CellDataS1BS.rsrq = ((CellInfoLte) info).getCellSignalStrength().getRsrq();
            }

            // Mode 2 uses ss1Rsrp, mode 1 the platform RSRP, and anything else getDbm().
            if (api_4g_rsrp == 2) {
              CellDataS1BS.rsrp = ss1Rsrp;
            } else if (api_4g_rsrp == 1) {
                CellDataS1BS.rsrp = ((CellInfoLte) info).getCellSignalStrength().getRsrp();
            } else {
                CellDataS1BS.rsrp = ((CellInfoLte) info).getCellSignalStrength().getDbm();
            }

            // api_4g_rssi selects the source: 1 is the platform RSSI, 3 is derived, 5 is ss1Rssi,
            // and anything else is getDbm1. This has to run after rsrp and rsrq are set, because
            // mode 3 reads them.
            if (api_4g_rssi == 1) {
              CellDataS1BS.rssi = ((CellInfoLte) info).getCellSignalStrength().getRssi();
            } else if (api_4g_rssi == 3) {
              // calculated RSSI from RSRP and RSRQ
              if (CellDataS1BS.rsrp != Integer.MAX_VALUE & CellDataS1BS.rsrq != Integer.MAX_VALUE) {
                // Example: RSRP -100 and RSRQ -10 give -100 + 18 + 10 = -72.
                CellDataS1BS.rssi = CellDataS1BS.rsrp + 18  - CellDataS1BS.rsrq;
              } else {
                CellDataS1BS.rssi = Integer.MAX_VALUE;
              }
            } else if (api_4g_rssi == 5) {
              CellDataS1BS.rssi = ss1Rssi;
            } else {
              CellDataS1BS.rssi = getDbm1;
            }

            // SNR is held as a double with Double.MAX_VALUE as the unavailable marker. Both
            // sources are scaled by rsnr_factor, so a factor of 0.1 turns 150 into 15.0.
            if (api_4g_rsnr == 2) {

              if (ss1Rssnr == Integer.MAX_VALUE) {
                CellDataS1BS.snr = Double.MAX_VALUE;
              } else {
                CellDataS1BS.snr = ss1Rssnr * rsnr_factor;
              }
            } else {

              if (((CellInfoLte) info).getCellSignalStrength().getRssnr() == Integer.MAX_VALUE) {
                CellDataS1BS.snr = Double.MAX_VALUE;
              } else {
                CellDataS1BS.snr = ((CellInfoLte) info).getCellSignalStrength().getRssnr() * rsnr_factor;
              }
            }

          } else {

            CellDataS1NB.add(new CellDataNB(((CellInfoLte) info).getCellIdentity().getMccString() + ((CellInfoLte) info).getCellIdentity().getMncString(), 4,
                                             decode4GCid(((CellInfoLte) info).getCellIdentity().getCi())[2],
                                             str_check(((CellInfoLte) info).getCellIdentity().getTac(), 1),
                                             ((CellInfoLte) info).getCellIdentity().getPci(),
                                             ((CellInfoLte) info).getCellIdentity().getEarfcn(),
                                             ((CellInfoLte) info).getCellSignalStrength().getDbm(),
                                             ((CellInfoLte) info).getCellSignalStrength().getRsrq(),
                                             ((CellInfoLte) info).getCellConnectionStatus()));
          }

          ncell[2] = decode4GCid(((CellInfoLte) info).getCellIdentity().getCi())[2];
          ncell[3] = str_check(((CellInfoLte) info).getCellIdentity().getTac(), 1);
          ncell[4] = str_check(((CellInfoLte) info).getCellIdentity().getPci(), 1);
          if (isShowFreqInNeighbours) {
            ncell[5] = band2Freq(earfcn2band(str_check(((CellInfoLte) info).getCellIdentity().getEarfcn(), 1)));
          } else {
            ncell[5] = str_check(((CellInfoLte) info).getCellIdentity().getEarfcn(), 1);
          }

          ncell[6] = str_check(lte.getDbm(), 1);
          ncell[7] = str_check(((CellInfoLte) info).getCellSignalStrength().getRsrq(), 1);

          ncell[1] = "4G";
          ncell[0] = str_check(((CellInfoLte) info).getCellIdentity().getMcc(), 1) + str_check(((CellInfoLte) info).getCellIdentity().getMnc(), 2);
          if (ncell[0].equals("----")) {
            ncell[0] = "--";
          }

          if (ncell[7].equals("99")) {
            ncell[7] = "--";
          }

        }

        // 5G
        if (info != null && info instanceof CellInfoNr) {
          CellSignalStrengthNr signalStrengthNr;
          CellIdentityNr cellIdentityNr;
          signalStrengthNr = (CellSignalStrengthNr)((CellInfoNr) info).getCellSignalStrength();
          cellIdentityNr = (CellIdentityNr)((CellInfoNr) info).getCellIdentity();
          // Counts NR entries in list order, so the first one seen gets the value 1.
          repeatNrGNB++;

          // The first NR entry is handled as the serving cell even when isRegistered() is false.
          // Only unregistered NR entries after it become neighbours.
          if (!((CellInfoNr) info).isRegistered() && repeatNrGNB != 1) {
            if (isMediaTek) {
              // MediaTek readings are converted here: RSRP is raw - 156, so 60 gives -96. RSRQ is
              // raw × 0.5 - 42.5, and the int cast truncates before Math.round, so a raw 50 gives
              // -17.5, which becomes -17.
              CellDataS1NB.add(new CellDataNB(cellIdentityNr.getMccString() + cellIdentityNr.getMncString(), 5,
                                               str_check(cellIdentityNr.getNci(), 1),
                                               str_check(cellIdentityNr.getTac(), 1),
                                               cellIdentityNr.getPci(),
                                               cellIdentityNr.getNrarfcn(),
                                               ((CellSignalStrengthNr) ((CellInfoNr) info).getCellSignalStrength()).getSsRsrp()-156,
                                               Math.round((int) (((CellSignalStrengthNr) ((CellInfoNr) info).getCellSignalStrength()).getSsRsrq() * 0.5 + -42.5)),
                                               ((CellInfoNr) info).getCellConnectionStatus()));
            }  else {
            // The quality stored for non-MediaTek NR neighbours is CSI RSRQ, while row slot 7
            // below shows SS RSRQ.
            CellDataS1NB.add(new CellDataNB(cellIdentityNr.getMccString() + cellIdentityNr.getMncString(), 5,
                                             decode5GCid(cellIdentityNr.getNci())[2],
                                             str_check(cellIdentityNr.getTac(), 1),
                                             cellIdentityNr.getPci(),
                                             cellIdentityNr.getNrarfcn(),
                                             ((CellInfoNr) info).getCellSignalStrength().getDbm(),
                                             ((CellSignalStrengthNr) ((CellInfoNr) info).getCellSignalStrength()).getCsiRsrq(),
                                             ((CellInfoNr) info).getCellConnectionStatus()));
            }

          } else if (((CellInfoNr) info).isRegistered() || repeatNrGNB == 1) {

            regList1.add(true);

            // nrType values 1, 3 and 4 are handled as non-standalone. The serving cell stays LTE
            // (sys 4), its identity comes from the anchor cell, and the NR details go only into
            // the nr* fields.
            boolean isNsa = (CellDataS1BS.nrType == 1 || CellDataS1BS.nrType == 3 || CellDataS1BS.nrType == 4);

            if (isNsa) {
              CellDataS1BS.sys = 4;

              CellDataS1BS.nrPci = str_check(cellIdentityNr.getPci(), 1);
              CellDataS1BS.nrarfcn = str_check(cellIdentityNr.getNrarfcn(), 1);
              CellDataS1BS.nrband = nrarfcn2band(CellDataS1BS.nrarfcn);
              CellDataS1BS.nr_cid_raw = str_check(cellIdentityNr.getNci(), 1);

              // Only NullPointerException is absorbed here. An empty registration list makes
              // get(-1) throw, and a last entry that is not CellIdentityLte throws
              // ClassCastException; both reach the outer handler and end the whole snapshot,
              // leaving later NR fields and neighbour rows unfilled.
              try {
                // LTE anchor cell is the last entry of the registration info list
                CellIdentityLte cellIdentityLte;
                List<NetworkRegistrationInfo> list;
                list = tm1.getServiceState().getNetworkRegistrationInfoList();
                cellIdentityLte = (CellIdentityLte) list.get(list.size()-1).getCellIdentity();

                CellDataS1BS.cid_raw = str_check(cellIdentityLte.getCi(), 1);
                CellDataS1BS.cid = decode4GCid(cellIdentityLte.getCi())[0];
                CellDataS1BS.cid_local = decode4GCid(cellIdentityLte.getCi())[1];
                CellDataS1BS.rnc       = "--";
                CellDataS1BS.lac       = str_check(cellIdentityLte.getTac(), 1);

                if (cellIdentityLte.getOperatorAlphaLong() != null) {
                  CellDataS1BS.network = cellIdentityLte.getOperatorAlphaLong().toString();

                  if (CellDataS1BS.network.length() == 0) {
                    CellDataS1BS.network = tm1.getNetworkOperatorName();
                  }

                } else {
                  CellDataS1BS.network = tm1.getNetworkOperatorName();
                }

                try {
                  CellDataS1BS.mcc = cellIdentityLte.getMccString();
                } catch (Exception e) {
                  CellDataS1BS.mcc = str_check(cellIdentityLte.getMcc(), 1);
                }

                try {
                  CellDataS1BS.mnc = cellIdentityLte.getMncString();
                } catch (Exception e) {
                  CellDataS1BS.mnc = str_check(cellIdentityLte.getMnc(), 1);
                }
                if ( CellDataS1BS.mcc == null | CellDataS1BS == null) {
                  CellDataS1BS.mcc = "--";
                  CellDataS1BS.mnc = "--";
                }

                CellDataS1BS.code = str_check(cellIdentityLte.getPci(), 1);
                CellDataS1BS.arfcn = str_check(cellIdentityLte.getEarfcn(), 1);
                CellDataS1BS.band = earfcn2band(CellDataS1BS.arfcn);
                CellDataS1BS.bandwidth = cellIdentityLte.getBandwidth();

                // A zero bandwidth falls back to the first entry of cellBandwidths. A null or
                // empty array leaves it at 0.
                if (CellDataS1BS.bandwidth == 0) {
                  try {
                    CellDataS1BS.bandwidth = CellDataS1BS.cellBandwidths[0];
                  } catch (Exception e) {
                  }
                }

                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R && cellIdentityLte.getBands() != null) {
                  if (cellIdentityLte.getBands().length > 0) {
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
                      CellDataS1BS.cellBands = cellIdentityLte.getBands();
                    }
                  }
                }

              } catch (NullPointerException e) {
              }

              CellDataS1BS.rssi = ss1Rssi;
              CellDataS1BS.rsrp = ss1Rsrp;
              CellDataS1BS.rsrq = ss1Rsrq;
              CellDataS1BS.snr = ss1Rssnr == Integer.MAX_VALUE ? Double.MAX_VALUE : ss1Rssnr * rsnr_factor;
              CellDataS1BS.cqi = ss1Cqi;
              CellDataS1BS.ta = ss1Ta;
              // SS SINR is copied only when available, so an unavailable reading keeps the
              // previous nr_ss_snr.
              if (!isMediaTek) {
                CellDataS1BS.nr_ss_rsrp = ((CellSignalStrengthNr) ((CellInfoNr) info).getCellSignalStrength()).getSsRsrp();
                CellDataS1BS.nr_ss_rsrq = ((CellSignalStrengthNr) ((CellInfoNr) info).getCellSignalStrength()).getSsRsrq();

                if (((CellSignalStrengthNr) ((CellInfoNr) info).getCellSignalStrength()).getSsSinr() < Integer.MAX_VALUE) {
                  CellDataS1BS.nr_ss_snr = ((CellSignalStrengthNr) ((CellInfoNr) info).getCellSignalStrength()).getSsSinr();
                }
              }

            } else if (CellDataS1BS.type == TelephonyManager.NETWORK_TYPE_NR) {
              CellDataS1BS.sys = 5;

              CellDataS1BS.cid_raw = str_check(cellIdentityNr.getNci(), 1);
              CellDataS1BS.cid = decode5GCid(cellIdentityNr.getNci())[0];
              CellDataS1BS.cid_local = decode5GCid(cellIdentityNr.getNci())[1];
              CellDataS1BS.rnc       = "--";
              CellDataS1BS.lac       = str_check(cellIdentityNr.getTac(), 1);

              if (cellIdentityNr.getOperatorAlphaLong() != null) {
                CellDataS1BS.network = cellIdentityNr.getOperatorAlphaLong().toString();

                if (CellDataS1BS.network.length() == 0) {
                  CellDataS1BS.network = tm1.getNetworkOperatorName();
                }

              } else {
                CellDataS1BS.network = tm1.getNetworkOperatorName();
              }

              try {
                CellDataS1BS.mcc = cellIdentityNr.getMccString();
              } catch (Exception e) {
                CellDataS1BS.mcc = "--";
              }

              try {
                CellDataS1BS.mnc = cellIdentityNr.getMncString();
              } catch (Exception e) {
                CellDataS1BS.mnc = "--";
              }
              if ( CellDataS1BS.mcc == null | CellDataS1BS == null) {
                CellDataS1BS.mcc = "--";
                CellDataS1BS.mnc = "--";
              }

              CellDataS1BS.code = str_check(cellIdentityNr.getPci(), 1);
              CellDataS1BS.arfcn = str_check(cellIdentityNr.getNrarfcn(), 1);
              CellDataS1BS.band = nrarfcn2band(CellDataS1BS.arfcn);
              // No NR bandwidth is read, so it is marked unavailable.
              CellDataS1BS.bandwidth = Integer.MAX_VALUE;

              if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
                CellDataS1BS.cellBands = cellIdentityNr.getBands();
              } else {
                CellDataS1BS.cellBands = null;
              }

              // Mode 1 uses ss1SsRsrp and mode 0 reads the platform, subtracting 156 on MediaTek.
              // Any other mode value leaves rsrp unchanged from the previous snapshot; the same
              // holds for rsrq and snr below.
              if (api_5g_rsrp == 1) {
                CellDataS1BS.rsrp = ss1SsRsrp;
              } else if (api_5g_rsrp == 0 & !isMediaTek) {
                CellDataS1BS.rsrp = ((CellSignalStrengthNr) ((CellInfoNr) info).getCellSignalStrength()).getSsRsrp();
              } else if (api_5g_rsrp == 0 & isMediaTek) {
                CellDataS1BS.rsrp = ((CellSignalStrengthNr) ((CellInfoNr) info).getCellSignalStrength()).getSsRsrp() - 156;
              }

              if (api_5g_rsrq == 1) {
                CellDataS1BS.rsrq = ss1SsRsrq;
              } else if (api_5g_rsrq == 0 & !isMediaTek) {

                CellDataS1BS.rsrq = ((CellSignalStrengthNr) ((CellInfoNr) info).getCellSignalStrength()).getSsRsrq();

              } else if (api_5g_rsrq == 0 & isMediaTek) {
                CellDataS1BS.rsrq = Math.round((int) (((CellSignalStrengthNr) ((CellInfoNr) info).getCellSignalStrength()).getSsRsrq() * 0.5 + -42.5)); // SS RSRQ
              }

              if (api_5g_sinr == 1) {
                CellDataS1BS.snr = ss1SsSinr;
              } else if (api_5g_sinr == 0 & !isMediaTek) {

                CellDataS1BS.snr = ((CellSignalStrengthNr) ((CellInfoNr) info).getCellSignalStrength()).getSsSinr();

              } else if (api_5g_sinr == 0 & isMediaTek) {

                // Example: a raw value of 60 gives -23.5 + 30 = 6.5.
                CellDataS1BS.snr = -23.5 + 0.5*((CellSignalStrengthNr) ((CellInfoNr) info).getCellSignalStrength()).getSsSinr(); //SS SINR
              }
            }
          }

          ncell[2] = decode5GCid(cellIdentityNr.getNci())[2];
          ncell[3] = str_check(cellIdentityNr.getTac(), 1);
          ncell[4] = str_check(cellIdentityNr.getPci(), 1);
          if (isShowFreqInNeighbours) {
            ncell[5] = band2Freq(nrarfcn2band(str_check(cellIdentityNr.getNrarfcn(), 1)));
          } else {
            ncell[5] = str_check(cellIdentityNr.getNrarfcn(), 1);
          }

          if (isMediaTek) {
            ncell[6] = str_check(((CellSignalStrengthNr) ((CellInfoNr) info).getCellSignalStrength()).getSsRsrp()-156, 1); // SS RSRP
            if (((CellSignalStrengthNr) ((CellInfoNr) info).getCellSignalStrength()).getSsRsrq() == 255) {
              ncell[7] = str_check(Integer.MAX_VALUE, 1); // SS RSRQ not available
            } else {
              ncell[7] = str_check(Math.round((int) (((CellSignalStrengthNr) ((CellInfoNr) info).getCellSignalStrength()).getSsRsrq() * 0.5 + -42.5)), 1); // SS RSRQ
            }
          } else {
            ncell[6] = str_check(((CellInfoNr) info).getCellSignalStrength().getDbm(), 1);
            ncell[7] = str_check(((CellSignalStrengthNr) ((CellInfoNr) info).getCellSignalStrength()).getSsRsrq(), 1);
          }

          ncell[1] = "5G";
          // NR uses the string getters directly, so null parts come out as "nullnull" and are
          // mapped to "--" below.
          ncell[0] = cellIdentityNr.getMccString() + cellIdentityNr.getMncString();
          if (ncell[0].equals("----")) {
            ncell[0] = "--";
          } else if (ncell[0].equals("nullnull")) {
            ncell[0] = "--";
          }

          if (ncell[7].equals("99")) {
            ncell[7] = "--";
          }
        }

        // Added even when no branch filled the row.
        neighborList1.add(ncell);

      }

      // zeroregcell1 counts consecutive snapshots with no registered cell, and any registered cell
      // resets it. On empty snapshots the count goes 1, 2, 3 with the last values kept; the fourth
      // exceeds 3, clears the serving cell and restarts the count at 0.
      if (regList1.size() == 0) {
        zeroregcell1++;
      } else {
        zeroregcell1 = 0;
      }

      // Unlike the reset before the loop, this one also clears the nr* fields filled in
      // non-standalone mode.
      if ( regList1.size() == 0 & zeroregcell1 > 3 ) {
        zeroregcell1 = 0;
        CellDataS1BS.cid = "--";
        CellDataS1BS.cid_local = "--";
        CellDataS1BS.cid_raw       = "--";
        CellDataS1BS.lac  = "--";
        CellDataS1BS.code = "--";
        CellDataS1BS.arfcn = "--";
        CellDataS1BS.ca_nr = 0;
        CellDataS1BS.type = -1;
        CellDataS1BS.mcc = "--";
        CellDataS1BS.mnc = "--";
        CellDataS1BS.type = 0;
        CellDataS1BS.type_text = "--";
        CellDataS1BS.bandwidths_text = "--";
        CellDataS1BS.cellBandwidths = null;
        CellDataS1BS.bandwidth = Integer.MAX_VALUE;
        CellDataS1BS.roaming = "--";
        CellDataS1BS.sys = 0;
        CellDataS1BS.sys_old = 0;
        CellDataS1BS.band = "--";
        CellDataS1BS.rnc = "--";
        CellDataS1BS.cqi = Integer.MAX_VALUE;
        CellDataS1BS.rsrp = Integer.MAX_VALUE;
        CellDataS1BS.rsrq = Integer.MAX_VALUE;
        CellDataS1BS.rssi = Integer.MAX_VALUE;
        CellDataS1BS.snr = Double.MAX_VALUE;
        CellDataS1BS.ta = Integer.MAX_VALUE;
        CellDataS1BS.duplex = Integer.MAX_VALUE;

        CellDataS1BS.nrPci = "--";
        CellDataS1BS.nr_cid_raw = "--";
        CellDataS1BS.nrarfcn = "--";
        CellDataS1BS.nrband = "--";
      }

    } catch (Exception e) {
      e.printStackTrace();
    }

  }

    /**
     * Parses one snapshot of cells. neighborList2, CellDataS2NB and regList2 are rebuilt from
     * scratch; CellDataS2BS is updated in place for each registered cell. Any field the matching
     * branch does not write keeps its value from earlier calls. If several cells are registered,
     * the later one in the list overwrites the earlier. Any exception is logged and ends the pass,
     * leaving the lists partly filled. A null list skips the reset block, then fails at the loop
     * and is caught the same way.
     */
    public void CellInfoParser2(List<CellInfo> celldata) {

        try {

            // Cleared first so a pass that throws leaves short lists, not entries from the
            // previous pass.
            CellDataS2NB.clear();
            regList2.clear();
            if (celldata != null) {
                // Uses the empty-pass count carried over from earlier calls, before this pass is
                // counted below.
                if (celldata.size() == 0 & zeroregcell2 > 3) {
                    CellDataS2BS.cid = "--";
                    CellDataS2BS.cid_local = "--";
                    CellDataS2BS.cid_raw = "--";
                    CellDataS2BS.lac = "--";
                    CellDataS2BS.code = "--";
                    CellDataS2BS.arfcn = "--";
                    CellDataS2BS.ca_nr = 0;
                    CellDataS2BS.type = -1;
                    CellDataS2BS.mcc = "--";
                    CellDataS2BS.mnc = "--";
                    CellDataS2BS.type = 0;
                    CellDataS2BS.type_text = "--";
                    CellDataS2BS.bandwidths_text = "--";
                    CellDataS2BS.cellBandwidths = null;
                    CellDataS2BS.cellBands = null;
                    CellDataS2BS.roaming = "--";
                    CellDataS2BS.sys = 0;
                    CellDataS2BS.sys_old = 0;
                    CellDataS2BS.band = "--";
                    CellDataS2BS.rnc = "--";
                    CellDataS2BS.cqi = Integer.MAX_VALUE;
                    CellDataS2BS.rsrp = Integer.MAX_VALUE;
                    CellDataS2BS.rsrq = Integer.MAX_VALUE;
                    CellDataS2BS.rssi = Integer.MAX_VALUE;
                    CellDataS2BS.snr = Double.MAX_VALUE;
                    CellDataS2BS.ta = Integer.MAX_VALUE;
                    CellDataS2BS.duplex = Integer.MAX_VALUE;
                    CellDataS2BS.bandwidth = Integer.MAX_VALUE;
                }
            }
            neighborList2.clear();
            int nr_loop_counter = 0;
            for (CellInfo cell : celldata) {

                // Columns: 0 PLMN, 1 generation label, 2 cell id, 3 LAC/TAC, 4 BSIC/PSC/PCI, 5
                // channel or frequency, 6 level, 7 quality. One row is added per list entry, so a
                // null entry or an unhandled cell type adds a row of nulls.
                String[] rowData = new String[8];

                /***********************************************************************************
                 *                              GSM
                 ***********************************************************************************/
                if (cell != null && cell instanceof CellInfoGsm) {
                    CellInfoGsm gsm = (CellInfoGsm) cell;
                    gsm.getCellSignalStrength();

                    if (gsm.isRegistered()) {

                        regList2.add(true);

                        // For 2G, cid and cid_raw hold the same text.
                        CellDataS2BS.cid = CellDataS2BS.cid_raw = str_check(gsm.getCellIdentity().getCid(), 1);
                        CellDataS2BS.lac = str_check(gsm.getCellIdentity().getLac(), 5);

                        CellDataS2BS.sys = 1;
                        if (gsm.getCellIdentity().getOperatorAlphaLong() != null) {
                            CellDataS2BS.network = gsm.getCellIdentity().getOperatorAlphaLong().toString();
                            if (CellDataS2BS.network.length() == 0) {
                                // An empty or missing operator name from the cell identity falls
                                // back to the name reported by tm2.
                                CellDataS2BS.network = tm2.getNetworkOperatorName();
                            }
                        } else {
                            CellDataS2BS.network = tm2.getNetworkOperatorName();
                        }

                        try {
                            // If the string getter throws, the numeric MCC is used through
                            // str_check instead; the MNC below works the same way.
                            CellDataS2BS.mcc = gsm.getCellIdentity().getMccString();
                        } catch (Exception ignored) {
                            CellDataS2BS.mcc = str_check(gsm.getCellIdentity().getMcc(), 1);
                        }
                        try {
                            CellDataS2BS.mnc = gsm.getCellIdentity().getMncString();
                        } catch (Exception ignored) {
                            CellDataS2BS.mnc = str_check(gsm.getCellIdentity().getMnc(), 1);
                        }
                        if (CellDataS2BS.mcc == null | CellDataS2BS == null) {
                            CellDataS2BS.mcc = "--";
                            CellDataS2BS.mnc = "--";
                        }

                        CellDataS2BS.rsrq = gsm.getCellSignalStrength().getBitErrorRate();
                        // A bit error rate of 99 means unknown, so it is mapped to the MAX_VALUE
                        // sentinel.
                        if (CellDataS2BS.rsrq == 99) {
                            CellDataS2BS.rsrq = Integer.MAX_VALUE;
                        }

                        // With api_2g_rssi 0 the level comes from getDbm2; otherwise it comes from
                        // the cell's own getDbm.
                        if (api_2g_rssi == 0) {
                            CellDataS2BS.rssi = getDbm2;
                            rowData[6] = str_check(getDbm2, 1);
                        } else {
                            CellDataS2BS.rssi = gsm.getCellSignalStrength().getDbm();
                            rowData[6] = str_check(CellDataS2BS.rssi, 1);
                        }

                        CellDataS2BS.arfcn = str_check(gsm.getCellIdentity().getArfcn(), 1);
                        CellDataS2BS.band = arfcn2band(CellDataS2BS.arfcn);
                        CellDataS2BS.code = str_check(gsm.getCellIdentity().getBsic(), 1);


                        // 2G has none of these values; they are cleared so readings from a
                        // previous 3G/4G/5G serving cell do not remain on display.
                        CellDataS2BS.rnc = "--";
                        CellDataS2BS.cid_local = "--";
                        CellDataS2BS.rsrp = Integer.MAX_VALUE;
                        CellDataS2BS.snr = Double.MAX_VALUE;
                        CellDataS2BS.cqi = Integer.MAX_VALUE;

                        // A timing advance at or above 268435455 is skipped, leaving ta at its
                        // previous value.
                        if (gsm.getCellSignalStrength().getTimingAdvance() < 268435455) {
                            // api_2g_ta picks the scaling of the raw TA. For example, with TA 3:
                            // case 1 gives 3*275 = 825, case 2 gives round(3.5*275) = 963, case 3
                            // gives 4*275 = 1100, and case 4 gives 3*550 = 1650.
                            switch (api_2g_ta) {
                                case 0:
                                    CellDataS2BS.ta = gsm.getCellSignalStrength().getTimingAdvance();
                                    break;
                                case 1:
                                    CellDataS2BS.ta = gsm.getCellSignalStrength().getTimingAdvance() * 275;
                                    break;
                                case 2:
                                    CellDataS2BS.ta = (int) Math.round((gsm.getCellSignalStrength().getTimingAdvance() + 0.5) * 275);
                                    break;
                                case 3:
                                    CellDataS2BS.ta = Math.round((gsm.getCellSignalStrength().getTimingAdvance() + 1) * 275);
                                    break;
                                case 4:
                                    CellDataS2BS.ta = gsm.getCellSignalStrength().getTimingAdvance() * 550;
                                    break;
                                case 5:
                                    CellDataS2BS.ta = (int) Math.round((gsm.getCellSignalStrength().getTimingAdvance() + 0.5) * 550);
                                    break;
                                case 6:
                                    CellDataS2BS.ta = Math.round((gsm.getCellSignalStrength().getTimingAdvance() + 1) * 550);
                                    break;
                                default:
                                    CellDataS2BS.ta = gsm.getCellSignalStrength().getTimingAdvance();
                                    break;
                            }
                        }

                        // A GSM channel is fixed at 200 kHz, stored as text in MHz ("0.2") and as
                        // a number in kHz.
                        CellDataS2BS.bandwidths_text = "0.2";
                        CellDataS2BS.bandwidth = 200;
                        CellDataS2BS.cellBandwidths = null;
                        CellDataS2BS.cellBands = null;
                        CellDataS2BS.ca_nr = 0;

                    } else {
                        // The PLMN is joined from the string getters; if both are null, Java
                        // concatenation yields "nullnull".
                        CellDataS2NB.add(new CellDataNB(gsm.getCellIdentity().getMccString() + gsm.getCellIdentity().getMncString(), 1, str_check(gsm.getCellIdentity().getCid(), 1), str_check(gsm.getCellIdentity().getLac(), 1), gsm.getCellIdentity().getBsic(), gsm.getCellIdentity().getArfcn(), gsm.getCellSignalStrength().getDbm(), gsm.getCellSignalStrength().getBitErrorRate(), gsm.getCellConnectionStatus()));
                        if (isMediaTek) {
                            // On MediaTek the neighbour level is derived from ASU, e.g. ASU 20
                            // gives 20 - 113 = -93.
                            rowData[6] = str_check(gsm.getCellSignalStrength().getAsuLevel() - 113, 1);
                        } else {
                            rowData[6] = str_check(gsm.getCellSignalStrength().getDbm(), 1);
                        }
                    }

                    rowData[4] = str_check(gsm.getCellIdentity().getBsic(), 1);
                    if (isShowFreqInNeighbours) {
                        rowData[5] = band2Freq(arfcn2band(str_check(gsm.getCellIdentity().getArfcn(), 1)));
                    } else {
                        rowData[5] = str_check(gsm.getCellIdentity().getArfcn(), 1);
                    }
                    rowData[2] = str_check(gsm.getCellIdentity().getCid(), 1);
                    rowData[3] = str_check(gsm.getCellIdentity().getLac(), 1);
                    rowData[1] = "2G";
                    // When MCC and MNC both come back as "--", the joined "----" is collapsed to
                    // one "--".
                    rowData[0] = str_check(gsm.getCellIdentity().getMcc(),1)+str_check(gsm.getCellIdentity().getMnc(),2);
                    if (rowData[0].equals("----")) { rowData[0] = "--";}

                    rowData[7] = str_check(gsm.getCellSignalStrength().getBitErrorRate(), 1);
                    if (rowData[7].equals("99")) {
                        rowData[7] = "--";
                    }
                }

                /***********************************************************************************
                 *                              3G/WCDMA
                 ***********************************************************************************/
                if (cell != null && cell instanceof CellInfoWcdma) {
                    CellInfoWcdma wcdma = (CellInfoWcdma) cell;
                    wcdma.getCellSignalStrength();

                    if (wcdma.isRegistered()) {

                        regList2.add(true);

                        CellDataS2BS.cid_raw = str_check(wcdma.getCellIdentity().getCid(), 1);
                        CellDataS2BS.cid = decode3GCid(wcdma.getCellIdentity().getCid())[0];
                        CellDataS2BS.rnc = decode3GCid(wcdma.getCellIdentity().getCid())[1];

                        CellDataS2BS.lac = str_check(wcdma.getCellIdentity().getLac(), 5);

                        CellDataS2BS.sys = 3;
                        if (wcdma.getCellIdentity().getOperatorAlphaLong() != null) {
                            CellDataS2BS.network = wcdma.getCellIdentity().getOperatorAlphaLong().toString();
                            if (CellDataS2BS.network.length() == 0) {
                                CellDataS2BS.network = tm2.getNetworkOperatorName();
                            }
                        } else {
                            CellDataS2BS.network = tm2.getNetworkOperatorName();
                        }

                        try {
                            CellDataS2BS.mcc = wcdma.getCellIdentity().getMccString();
                        } catch (Exception ignored) {
                            CellDataS2BS.mcc = str_check(wcdma.getCellIdentity().getMcc(), 1);
                        }
                        try {
                            CellDataS2BS.mnc = wcdma.getCellIdentity().getMncString();
                        } catch (Exception ignored) {
                            CellDataS2BS.mnc = str_check(wcdma.getCellIdentity().getMnc(), 1);
                        }
                        if (CellDataS2BS.mcc == null | CellDataS2BS == null) {
                            CellDataS2BS.mcc = "--";
                            CellDataS2BS.mnc = "--";
                        }

                        // With api_3g_rsrq 8, the value comes from ss2Ecno. Otherwise, on R and
                        // later rsrq keeps whatever it held before this pass, and below R it is
                        // cleared to the sentinel.
                        if (api_3g_rsrq == 8) {
                            CellDataS2BS.rsrq = ss2Ecno;
                        } else {
                            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
                            } else {
                                CellDataS2BS.rsrq = Integer.MAX_VALUE;
                            }
                        }

                        // WCDMA reports no RSSI here; it is cleared so an older value is not
                        // shown.
                        CellDataS2BS.rssi = Integer.MAX_VALUE;
                        CellDataS2BS.arfcn = str_check(wcdma.getCellIdentity().getUarfcn(), 1);
                        CellDataS2BS.band = uarfcn2band(CellDataS2BS.arfcn);
                        CellDataS2BS.code = str_check(wcdma.getCellIdentity().getPsc(), 1);
                        if (api_3g_rscp == 8) {
                            CellDataS2BS.rsrp = ss2Rscp;
                        } else {
                            CellDataS2BS.rsrp = wcdma.getCellSignalStrength().getDbm();
                        }
                        CellDataS2BS.snr = Double.MAX_VALUE;
                        CellDataS2BS.cqi = Integer.MAX_VALUE;
                        CellDataS2BS.ta = Integer.MAX_VALUE;
                        CellDataS2BS.cid_local = "--";
                        // A WCDMA channel is fixed at 5 MHz, stored as "5" and 5000.
                        CellDataS2BS.bandwidths_text = "5";
                        CellDataS2BS.bandwidth = 5000;
                        CellDataS2BS.cellBandwidths = null;
                        CellDataS2BS.cellBands = null;
                        CellDataS2BS.ca_nr = 0;

                            // The serving 3G quality column comes from ss2Ecno, with 99 shown as
                            // "--".
                            rowData[7] = str_check(ss2Ecno, 1);
                            if (rowData[7].equals("99")) {
                                rowData[7] = "--";
                            }
                    } else {

                      CellDataS2NB.add(new CellDataNB(wcdma.getCellIdentity().getMccString() + wcdma.getCellIdentity().getMncString(), 3, decode3GCid(wcdma.getCellIdentity().getCid())[0], str_check(wcdma.getCellIdentity().getLac(), 1), wcdma.getCellIdentity().getPsc(), wcdma.getCellIdentity().getUarfcn(), wcdma.getCellSignalStrength().getDbm(), Build.VERSION.SDK_INT >= Build.VERSION_CODES.R ? wcdma.getCellSignalStrength().getEcNo() : Integer.MAX_VALUE, wcdma.getCellConnectionStatus()));

                        // rowData[7] is still null for a 3G neighbour, so both branches end with
                        // "--".
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
                            if (rowData[7] == null || rowData[7].equals("99")) {
                                rowData[7] = "--";
                            }
                        } else {
                            rowData[7] = "--";
                        }
                    }

                    rowData[4] = str_check(wcdma.getCellIdentity().getPsc(), 1);
                    if (isShowFreqInNeighbours) {
                        rowData[5] = band2Freq(uarfcn2band(str_check(wcdma.getCellIdentity().getUarfcn(), 1)));
                    } else {
                        rowData[5] = str_check(wcdma.getCellIdentity().getUarfcn(), 1);
                    }
                    rowData[2] = decode3GCid(wcdma.getCellIdentity().getCid())[0];
                    rowData[3] = str_check(wcdma.getCellIdentity().getLac(), 1);
                    rowData[1] = "3G";
                    rowData[0] = str_check(wcdma.getCellIdentity().getMcc(),1)+str_check(wcdma.getCellIdentity().getMnc(),2);
                    if (rowData[0].equals("----")) { rowData[0] = "--";}

                    if (isMediaTek) {
                        rowData[6] = str_check(wcdma.getCellSignalStrength().getAsuLevel() - 113, 1);
                    } else {
                        rowData[6] = str_check(wcdma.getCellSignalStrength().getDbm(), 1);
                    }
                }
                /***********************************************************************************
                 *                                  4G/LTE
                 **********************************************************************************/
                if (cell != null && cell instanceof CellInfoLte) {
                    CellInfoLte lte = (CellInfoLte) cell;
                    lte.getCellSignalStrength();

                    if (lte.isRegistered()) {

                        regList2.add(true);
                        CellDataS2BS.cid_raw = str_check(lte.getCellIdentity().getCi(), 1);
                        CellDataS2BS.cid = decode4GCid(lte.getCellIdentity().getCi())[0];
                        CellDataS2BS.cid_local = decode4GCid(lte.getCellIdentity().getCi())[1];
                        CellDataS2BS.rnc = "--";


                        CellDataS2BS.lac = str_check(lte.getCellIdentity().getTac(), 1);

                        CellDataS2BS.sys = 4;
                        if (lte.getCellIdentity().getOperatorAlphaLong() != null) {
                            CellDataS2BS.network = lte.getCellIdentity().getOperatorAlphaLong().toString();

                            if (CellDataS2BS.network.length() == 0) {
                                CellDataS2BS.network = tm2.getNetworkOperatorName();
                            }
                        } else {
                            CellDataS2BS.network = tm2.getNetworkOperatorName();
                        }

                        try {
                            CellDataS2BS.mcc = lte.getCellIdentity().getMccString();
                        } catch (Exception ignored) {
                            CellDataS2BS.mcc = str_check(lte.getCellIdentity().getMcc(), 1);
                        }
                        try {
                            CellDataS2BS.mnc = lte.getCellIdentity().getMncString();
                        } catch (Exception ignored) {
                            CellDataS2BS.mnc = str_check(lte.getCellIdentity().getMnc(), 1);
                        }
                        if (CellDataS2BS.mcc == null | CellDataS2BS == null) {
                            CellDataS2BS.mcc = "--";
                            CellDataS2BS.mnc = "--";
                        }

                        CellDataS2BS.code = str_check(lte.getCellIdentity().getPci(), 1);
                        CellDataS2BS.arfcn = str_check(lte.getCellIdentity().getEarfcn(), 1);
                        CellDataS2BS.band = earfcn2band(CellDataS2BS.arfcn);
                        CellDataS2BS.bandwidth = lte.getCellIdentity().getBandwidth();
                        // getBands needs API level R; below it the band list is cleared.
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
                            CellDataS2BS.cellBands = lte.getCellIdentity().getBands();
                        } else {
                            CellDataS2BS.cellBands = null;
                        }

                        if (lte.getCellSignalStrength().getTimingAdvance() < 268435455) {
                            // api_4g_ta picks the scaling of the raw TA. For example, with TA 3:
                            // case 1 gives 3*78 = 234, case 2 gives round(3.5*78) = 273, case 3
                            // gives 4*78 = 312, case 4 gives 3*156 = 468, and case 5 gives
                            // round(3.5*156) = 546.
                            switch (api_4g_ta) {
                                case 0:
                                    CellDataS2BS.ta = lte.getCellSignalStrength().getTimingAdvance();
                                    break;
                                case 1:
                                    CellDataS2BS.ta = lte.getCellSignalStrength().getTimingAdvance() * 78;
                                    break;
                                case 2:
                                    CellDataS2BS.ta = (int) Math.round((lte.getCellSignalStrength().getTimingAdvance() + 0.5) * 78);
                                    break;
                                case 3:
                                    CellDataS2BS.ta = Math.round((lte.getCellSignalStrength().getTimingAdvance() + 1) * 78);
                                    break;
                                case 4:
                                    CellDataS2BS.ta = lte.getCellSignalStrength().getTimingAdvance() * 156;
                                    break;
                                case 5:
                                    CellDataS2BS.ta = (int) Math.round((lte.getCellSignalStrength().getTimingAdvance() + 0.5) * 156);
                                    break;
                                case 6:
                                    CellDataS2BS.ta = Math.round((lte.getCellSignalStrength().getTimingAdvance() + 1) * 156);
                                    break;
                                default:
                                    CellDataS2BS.ta = lte.getCellSignalStrength().getTimingAdvance();
                                    break;
                            }
                        }

                        if (api_4g_cqi2 == 1) {
                            // CQI at or above 268435455 is ignored, so cqi keeps its previous
                            // value.
                            if (lte.getCellSignalStrength().getCqi() < 268435455) {
                                CellDataS2BS.cqi = lte.getCellSignalStrength().getCqi();
                            }
                        } else {
                            CellDataS2BS.cqi = ss2Cqi;
                        }

                        if (api_4g_rsrq == 2) {
                            CellDataS2BS.rsrq = ss2Rsrq;
                        } else {
                            CellDataS2BS.rsrq = lte.getCellSignalStrength().getRsrq();
                        }

                        // 2 takes ss2Rsrp, 1 takes getRsrp, and anything else falls back to
                        // getDbm.
                        if (api_4g_rsrp == 2) {
                            CellDataS2BS.rsrp = ss2Rsrp;
                        } else if (api_4g_rsrp == 1) {
                            CellDataS2BS.rsrp = lte.getCellSignalStrength().getRsrp();
                        } else {
                            CellDataS2BS.rsrp = lte.getCellSignalStrength().getDbm();
                        }

                        if (api_4g_rssi2 == 1) {
                            CellDataS2BS.rssi = lte.getCellSignalStrength().getRssi();
                        } else if (api_4g_rssi2 == 3) {
                            if ((CellDataS2BS.rsrp != Integer.MAX_VALUE) & (CellDataS2BS.rsrq != Integer.MAX_VALUE)) {
                                // RSSI derived from RSRP and RSRQ, e.g. RSRP -100 and RSRQ -10
                                // give -100 + 18 + 10 = -72. Both inputs must be real values, or
                                // the sentinel arithmetic would produce a meaningless number.
                                CellDataS2BS.rssi = CellDataS2BS.rsrp + 18 - CellDataS2BS.rsrq;
                            } else {
                                CellDataS2BS.rssi = Integer.MAX_VALUE;
                            }
                        } else if (api_4g_rssi2 == 5) {
                            CellDataS2BS.rssi = ss2Rssi;
                        } else {
                            CellDataS2BS.rssi = getDbm2;
                        }

                        if (api_4g_rsnr2 == 2) {
                            if (ss2Rssnr == Integer.MAX_VALUE) {
                                CellDataS2BS.snr = Double.MAX_VALUE;
                            } else {
                                // The raw RSSNR is scaled by rsnr_factor, e.g. 150 with a factor
                                // of 0.1 gives 15.0. The MAX_VALUE sentinel is mapped to
                                // Double.MAX_VALUE rather than scaled.
                                CellDataS2BS.snr = ss2Rssnr * rsnr_factor;
                            }
                        } else {
                            if (lte.getCellSignalStrength().getRssnr() == Integer.MAX_VALUE) {
                                CellDataS2BS.snr = Double.MAX_VALUE;
                            } else {
                                CellDataS2BS.snr = lte.getCellSignalStrength().getRssnr() * rsnr_factor;
                            }
                        }

                    } else {

                        // Neighbours use index 2 of decode4GCid, the same form shown in
                        // rowData[2]; the serving cell uses indexes 0 and 1.
                        CellDataS2NB.add(new CellDataNB(lte.getCellIdentity().getMccString() + lte.getCellIdentity().getMncString(), 4, decode4GCid(lte.getCellIdentity().getCi())[2], str_check(lte.getCellIdentity().getTac(), 1), lte.getCellIdentity().getPci(), lte.getCellIdentity().getEarfcn(), lte.getCellSignalStrength().getDbm(), lte.getCellSignalStrength().getRsrq(), lte.getCellConnectionStatus()));
                    }

                    rowData[2] = decode4GCid(lte.getCellIdentity().getCi())[2];
                    rowData[3] = str_check(lte.getCellIdentity().getTac(), 1);
                    rowData[4] = str_check(lte.getCellIdentity().getPci(), 1);
                    if (isShowFreqInNeighbours) {
                        rowData[5] = band2Freq(earfcn2band(str_check(lte.getCellIdentity().getEarfcn(), 1)));
                    } else {
                        rowData[5] = str_check(lte.getCellIdentity().getEarfcn(), 1);
                    }
                    rowData[6] = str_check(lte.getCellSignalStrength().getDbm(), 1);
                    rowData[7] = str_check(lte.getCellSignalStrength().getRsrq(), 1);
                    rowData[1] = "4G";
                    rowData[0] = str_check(lte.getCellIdentity().getMcc(),1)+str_check(lte.getCellIdentity().getMnc(),2);
                    if (rowData[0].equals("----")) { rowData[0] = "--";}
                    if (rowData[7].equals("99")) {
                        rowData[7] = "--";
                    }
                }
                /**********************************************************************************
                 *                                  5G/NR
                 **********************************************************************************/
                if (cell != null && cell instanceof CellInfoNr) {
                    CellInfoNr nr = (CellInfoNr) cell;
                    CellSignalStrengthNr css = (CellSignalStrengthNr) nr.getCellSignalStrength();
                    CellIdentityNr id = (CellIdentityNr) nr.getCellIdentity();

                    // Counts the NR entries seen in this pass so the first one can be recognised.
                    nr_loop_counter = nr_loop_counter + 1;

                    // The first NR entry of each pass is always handled as the serving cell, even
                    // when it does not report itself registered; only the second and later
                    // unregistered NR entries become neighbours. Either way it adds to regList2,
                    // so any pass with an NR entry resets the empty-pass counter.
                    if (nr.isRegistered() || nr_loop_counter == 1) {
                        regList2.add(true);

                        // For nrType 1, 3 or 4, sys stays 4. The NR cell only fills the nr*
                        // fields, and the LTE fields (cid, lac, code, arfcn, band) are taken from
                        // tm1's service state instead.
                        if (CellDataS2BS.nrType == 1 | CellDataS2BS.nrType == 3 | CellDataS2BS.nrType == 4) {

                            CellDataS2BS.sys = 4;
                            CellDataS2BS.nrPci = str_check(id.getPci(), 1);
                            CellDataS2BS.nrarfcn = str_check(id.getNrarfcn(), 1);
                            CellDataS2BS.nrband = nrarfcn2band(CellDataS2BS.nrarfcn);
                            CellDataS2BS.nr_cid_raw = str_check(id.getNci(), 1);

                            try {
                                // Uses the last entry of tm1's registration info list, cast to an
                                // LTE identity. A null service state or identity throws
                                // NullPointerException, which the catch below swallows, so the LTE
                                // fields keep their values from the previous pass.
                                CellIdentityLte id4G = (CellIdentityLte) (tm1.getServiceState().getNetworkRegistrationInfoList().get(tm1.getServiceState().getNetworkRegistrationInfoList().size() - 1)).getCellIdentity();
                                CellDataS2BS.cid_raw = str_check(id4G.getCi(), 1);
                                CellDataS2BS.cid = decode4GCid(id4G.getCi())[0];
                                CellDataS2BS.cid_local = decode4GCid(id4G.getCi())[1];
                                CellDataS2BS.rnc = "--";

                                CellDataS2BS.lac = str_check(id4G.getTac(), 1);

                                if (id4G.getOperatorAlphaLong() != null) {
                                    CellDataS2BS.network = id4G.getOperatorAlphaLong().toString();

                                    if (CellDataS2BS.network.length() == 0) {
                                        CellDataS2BS.network = tm2.getNetworkOperatorName();
                                    }
                                } else {
                                    CellDataS2BS.network = tm2.getNetworkOperatorName();
                                }

                                try {
                                    CellDataS2BS.mcc = id4G.getMccString();
                                } catch (Exception ignored) {
                                    CellDataS2BS.mcc = str_check(id4G.getMcc(), 1);
                                }
                                try {
                                    CellDataS2BS.mnc = id4G.getMncString();
                                } catch (Exception ignored) {
                                    CellDataS2BS.mnc = str_check(id4G.getMnc(), 1);
                                }
                                if ((CellDataS2BS.mcc == null) | (CellDataS2BS == null)) {
                                    CellDataS2BS.mcc = "--";
                                    CellDataS2BS.mnc = "--";
                                }
                                CellDataS2BS.code = str_check(id4G.getPci(), 1);
                                CellDataS2BS.arfcn = str_check(id4G.getEarfcn(), 1);
                                CellDataS2BS.band = earfcn2band(CellDataS2BS.arfcn);
                                CellDataS2BS.bandwidth = id4G.getBandwidth();
                                // A reported bandwidth of 0 falls back to the first entry of
                                // cellBandwidths. If that array is null or empty, the exception is
                                // ignored and bandwidth stays 0.
                                if (CellDataS2BS.bandwidth == 0) {
                                    try {
                                        CellDataS2BS.bandwidth = CellDataS2BS.cellBandwidths[0];
                                    } catch (Exception ignored) {
                                    }
                                }
                                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R && id4G.getBands() != null && id4G.getBands().length > 0) {
                                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
                                        CellDataS2BS.cellBands = id4G.getBands();
                                    }
                                }
                            } catch (NullPointerException e) {
                            }

                            // NSA signal values all come from the ss2* fields, not from the NR
                            // cell itself.
                            CellDataS2BS.rssi = ss2Rssi;
                            CellDataS2BS.rsrp = ss2Rsrp;
                            CellDataS2BS.rsrq = ss2Rsrq;
                            CellDataS2BS.snr = ss2Rssnr == Integer.MAX_VALUE ? Double.MAX_VALUE : ss2Rssnr * rsnr_factor;
                            CellDataS2BS.cqi = ss2Cqi;
                            CellDataS2BS.ta = ss2Ta;

                            if (!isMediaTek) {
                                CellDataS2BS.nr_ss_rsrp = css.getSsRsrp();
                                CellDataS2BS.nr_ss_rsrq = css.getSsRsrq();
                                // SS-SINR is copied only when the API reports a value; otherwise
                                // nr_ss_snr keeps its previous value.
                                if (css.getSsSinr() < Integer.MAX_VALUE) {
                                    CellDataS2BS.nr_ss_snr = css.getSsSinr();
                                }
                            }

                        } else {

                            // Only type 20 fills the serving record from the NR cell. For any
                            // other type, a registered NR cell updates nothing here beyond
                            // regList2.
                            if (CellDataS2BS.type == TelephonyManager.NETWORK_TYPE_NR) {
                                CellDataS2BS.sys = 5;
                                CellDataS2BS.cid_raw = str_check(id.getNci(), 1);
                                CellDataS2BS.cid = decode5GCid(id.getNci())[0];
                                CellDataS2BS.cid_local = decode5GCid(id.getNci())[1];
                                CellDataS2BS.rnc = "--";

                                CellDataS2BS.lac = str_check(id.getTac(), 1);

                                if (id.getOperatorAlphaLong() != null) {
                                    CellDataS2BS.network = id.getOperatorAlphaLong().toString();

                                    if (CellDataS2BS.network.length() == 0) {
                                        CellDataS2BS.network = tm2.getNetworkOperatorName();
                                    }
                                } else {
                                    CellDataS2BS.network = tm2.getNetworkOperatorName();
                                }

                                try {
                                    CellDataS2BS.mcc = id.getMccString();
                                } catch (Exception ignored) {
                                    CellDataS2BS.mcc = "--";
                                }
                                try {
                                    CellDataS2BS.mnc = id.getMncString();
                                } catch (Exception ignored) {
                                    CellDataS2BS.mnc = "--";
                                }
                                if ((CellDataS2BS.mcc == null) | (CellDataS2BS == null)) {
                                    CellDataS2BS.mcc = "--";
                                    CellDataS2BS.mnc = "--";
                                }

                                CellDataS2BS.code = str_check(id.getPci(), 1);
                                CellDataS2BS.arfcn = str_check(id.getNrarfcn(), 1);
                                CellDataS2BS.band = nrarfcn2band(CellDataS2BS.arfcn);
                                // No bandwidth is taken for SA NR; the sentinel marks it as
                                // unknown.
                                CellDataS2BS.bandwidth = Integer.MAX_VALUE;
                                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
                                    CellDataS2BS.cellBands = id.getBands();
                                } else {
                                    CellDataS2BS.cellBands = null;
                                }

                                if (api_5g_rsrp == 1) {
                                    CellDataS2BS.rsrp = ss2SsRsrp;
                                } else if (api_5g_rsrp == 0 && !isMediaTek) {
                                    CellDataS2BS.rsrp = css.getSsRsrp();
                                } else if (api_5g_rsrp == 0 && isMediaTek)  {
                                    // MediaTek raw SS-RSRP is shifted by 156, e.g. 60 gives -96.
                                    CellDataS2BS.rsrp = css.getSsRsrp() - 156;
                                }

                                if (api_5g_rsrq == 1) {
                                    CellDataS2BS.rsrq = ss2SsRsrq;
                                } else if (api_5g_rsrq == 0 && !isMediaTek) {
                                    CellDataS2BS.rsrq = css.getSsRsrq();
                                } else if (api_5g_rsrq == 0 && isMediaTek) {
                                    // MediaTek raw SS-RSRQ is halved and offset. For example, 50
                                    // gives 25 - 42.5 = -17.5, and the int cast truncates it to
                                    // -17 before rounding.
                                    CellDataS2BS.rsrq = Math.round((int) (css.getSsRsrq() * 0.5 + -42.5));
                                }

                                if (api_5g_sinr == 1) {
                                    CellDataS2BS.snr = ss2SsSinr;
                                } else if (api_5g_sinr == 0 && !isMediaTek) {
                                    CellDataS2BS.snr = css.getSsSinr();
                                } else if (api_5g_sinr == 0 && isMediaTek) {
                                    // MediaTek raw SS-SINR is halved and offset, e.g. 60 gives 30
                                    // - 23.5 = 6.5.
                                    CellDataS2BS.snr = (css.getSsSinr() * 0.5f) + -23.5f;
                                }
                            }
                        }
                    } else {
                        if (isMediaTek) {
                            // On MediaTek the neighbour record holds the raw NCI and converted SS
                            // values; otherwise it holds the decoded NCI, getDbm and CSI-RSRQ.
                            CellDataS2NB.add(new CellDataNB(id.getMccString() + id.getMncString(), 5,
                                    str_check(id.getNci(), 1), str_check(id.getTac(), 1),
                                    id.getPci(), id.getNrarfcn(),
                                    ((CellSignalStrengthNr) nr.getCellSignalStrength()).getSsRsrp() - 156,
                                    Math.round(
                                            (int) (((CellSignalStrengthNr) nr.getCellSignalStrength()).getSsRsrq() * 0.5 + -42.5)),
                                    nr.getCellConnectionStatus()));
                        } else {
                            CellDataS2NB.add(new CellDataNB(id.getMccString() + id.getMncString(), 5,
                                    decode5GCid(id.getNci())[2], str_check(id.getTac(), 1),
                                    id.getPci(), id.getNrarfcn(),
                                    nr.getCellSignalStrength().getDbm(),
                                    ((CellSignalStrengthNr) nr.getCellSignalStrength()).getCsiRsrq(),
                                    nr.getCellConnectionStatus()));
                        }
                    }

                    rowData[2] = decode5GCid(id.getNci())[2];
                    rowData[3] = str_check(id.getTac(), 1);
                    rowData[4] = str_check(id.getPci(), 1);
                    rowData[5] = str_check(id.getNrarfcn(), 1);

                    if (isShowFreqInNeighbours) {
                        rowData[5] = band2Freq(nrarfcn2band(str_check(id.getNrarfcn(), 1)));
                    } else {
                        rowData[5] = str_check(id.getNrarfcn(), 1);
                    }
                    if(isMediaTek) {
                        rowData[6] = str_check(((CellSignalStrengthNr) nr.getCellSignalStrength()).getSsRsrp() - 156,1);
                        // A raw SS-RSRQ of 255 is treated as no value and passed on as the
                        // Integer.MAX_VALUE sentinel instead of being converted.
                        if (((CellSignalStrengthNr) nr.getCellSignalStrength()).getSsRsrq() == 255) {
                            rowData[7] = str_check(Integer.MAX_VALUE,1);
                        } else {
                            rowData[7] = str_check(Math.round((int) (((CellSignalStrengthNr) nr.getCellSignalStrength()).getSsRsrq() * 0.5 + -42.5)),1);
                        }
                    } else {
                        rowData[6] = str_check(nr.getCellSignalStrength().getDbm(), 1);
                        rowData[7] = str_check(((CellSignalStrengthNr) nr.getCellSignalStrength()).getSsRsrq(), 1);
                    }
                    rowData[1] = "5G";
                    // The string getters may return null, which concatenates to "nullnull"; both
                    // that and "----" are shown as "--".
                    rowData[0] = id.getMccString()+id.getMncString();
                    if (rowData[0].equals("----")) {
                        rowData[0]="--";
                    } else if (rowData[0].equals("nullnull")) {
                        rowData[0]="--";
                    }

                    if (rowData[7].equals("99")) {
                        rowData[7] = "--";
                    }
                }
                neighborList2.add(rowData);
            }
            // Counts consecutive passes with no serving cell; any registered cell resets the
            // count.
            if(regList2.size() == 0) {
                zeroregcell2 = zeroregcell2 + 1;
            } else {zeroregcell2 = 0;}

            // On the fourth consecutive pass without a serving cell, the serving record is reset
            // to placeholders and the count starts again at 0. Unlike the block above, this also
            // clears the NSA fields.
            if (regList2.size() == 0 & zeroregcell2 > 3) {
                zeroregcell2 = 0;
                CellDataS2BS.cid = "--";
                CellDataS2BS.cid_local = "--";
                CellDataS2BS.cid_raw = "--";
                CellDataS2BS.lac = "--";
                CellDataS2BS.code = "--";
                CellDataS2BS.arfcn = "--";
                CellDataS2BS.ca_nr = 0;
                CellDataS2BS.type = -1;
                CellDataS2BS.mcc = "--";
                CellDataS2BS.mnc = "--";
                CellDataS2BS.type = 0;
                CellDataS2BS.type_text = "--";
                CellDataS2BS.bandwidths_text = "--";
                CellDataS2BS.cellBandwidths = null;
                CellDataS2BS.roaming = "--";
                CellDataS2BS.sys = 0;
                CellDataS2BS.sys_old = 0;
                CellDataS2BS.band = "--";
                CellDataS2BS.rnc = "--";
                CellDataS2BS.cqi = Integer.MAX_VALUE;
                CellDataS2BS.rsrp = Integer.MAX_VALUE;
                CellDataS2BS.rsrq = Integer.MAX_VALUE;
                CellDataS2BS.rssi = Integer.MAX_VALUE;
                CellDataS2BS.snr = Double.MAX_VALUE;
                CellDataS2BS.ta = Integer.MAX_VALUE;
                CellDataS2BS.duplex = Integer.MAX_VALUE;
                // NSA
                CellDataS2BS.nrPci = "--";
                CellDataS2BS.nr_cid_raw = "--";
                CellDataS2BS.nrarfcn = "--";
                CellDataS2BS.nrband = "--";
                CellDataS2BS.bandwidth = Integer.MAX_VALUE;
            }

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /*
     * Reads all cells from the TelephonyManager, fills the serving-cell lists
     * (Integer.MAX_VALUE or -1 where a value is not available) and builds one
     * display row per cell for the neighbour list.
     */
    public void CellInfoParser() {
        try {
            List<CellInfo> cellInfoList;
            if (Build.VERSION.SDK_INT >= 29) {
                getCellInfo1();
                getCellInfo2();
                // On API 29 and above, getCellInfo1() and getCellInfo2() run before the list is
                // read.
                cellInfoList = tm.getAllCellInfo();
            } else {
                cellInfoList = tm.getAllCellInfo();
            }
            // If getAllCellInfo returns null, this line throws before any list is cleared. The
            // outer catch then resets only the nettype values, so the previous results stay in the
            // lists.
            max_neighbors = Math.max(max_neighbors, cellInfoList.size());
            cidList.clear();
            lacList.clear();
            pciList.clear();
            levelList.clear();
            sysList.clear();
            arfcnList.clear();
            mccList.clear();
            mncList.clear();
            regList.clear();
            bandwidthList.clear();
            serv_bandwidthList.clear();
            serv_cidList.clear();
            serv_lacList.clear();
            serv_pciList.clear();
            serv_levelList.clear();
            serv_sysList.clear();
            serv_arfcnList.clear();
            serv_mccList.clear();
            serv_mncList.clear();
            serv_dbmList.clear();
            serv_LteRsrqFieldList.clear();
            serv_LteRsnrFieldList.clear();
            serv_LteCqiFieldList.clear();
            serv_LteTaFieldList.clear();
            serv_GsmTaFieldList.clear();
            serv_GsmBerFieldList.clear();
            serv_GsmSSFieldList.clear();
            serv_WcdmaBerFieldList.clear();
            serv_LteSSFieldList.clear();
            serv_WcdmaSSFieldList.clear();
            neighborList.clear();
            for (CellInfo cell : cellInfoList) {
                // Row layout: 0 operator code (MCC followed by MNC), 1 technology label, 2 cell
                // id, 3 LAC or TAC, 4 BSIC, PSC or PCI, 5 channel number or frequency, 6 signal
                // level, 7 BER or RSRQ.
                String[] str_neighbor = new String[8];
                if (cell != null && (cell instanceof CellInfoGsm)) {
                    CellSignalStrengthGsm css = ((CellInfoGsm) cell).getCellSignalStrength();
                    CellInfoGsm cellInfoGsm = (CellInfoGsm) cell;
                    // A registered cell is added to the serv_ lists and also to the all-cell lists
                    // below.
                    if (cellInfoGsm.isRegistered()) {
                        regList.add(true);
                        // serv_sysList and sysList use 1 for GSM, 3 for WCDMA and 4 for LTE.
                        serv_sysList.add(1);
                        serv_cidList.add(cellInfoGsm.getCellIdentity().getCid());
                        serv_lacList.add(cellInfoGsm.getCellIdentity().getLac());
                        if (Build.VERSION.SDK_INT >= 28) {
                            try {
                                // Integer.valueOf throws on a null or non-numeric string, and the
                                // broad catch turns that into the fallback below.
                                serv_mccList.add(Integer.valueOf(cellInfoGsm.getCellIdentity().getMccString()));
                            } catch (Exception e) {
                                try {
                                    // The current cell has already been appended to serv_sysList
                                    // at this point. A size of 2 therefore means this is the
                                    // second registered cell, and it takes the second
                                    // subscription's operator code. A size of 1 takes the first.
                                    if (serv_sysList.size() == 2) {
                                        serv_mccList.add(Integer.valueOf(str_2serv_opmcc));
                                    } else {
                                        serv_mccList.add(Integer.valueOf(str_1serv_opmcc));
                                    }
                                } catch (NumberFormatException nfe) {
                                    serv_mccList.add(Integer.MAX_VALUE);
                                }
                            }
                            try {
                                serv_mncList.add(Integer.valueOf(cellInfoGsm.getCellIdentity().getMncString()));
                            } catch (Exception e) {
                                try {
                                    if (serv_sysList.size() == 2) {
                                        serv_mncList.add(Integer.valueOf(str_2serv_opmnc));
                                    } else {
                                        serv_mncList.add(Integer.valueOf(str_1serv_opmnc));
                                    }
                                } catch (NumberFormatException nfe) {
                                    serv_mncList.add(Integer.MAX_VALUE);
                                }
                            }
                        } else {
                            serv_mccList.add(cellInfoGsm.getCellIdentity().getMcc());
                            serv_mncList.add(cellInfoGsm.getCellIdentity().getMnc());
                        }
                        // The LTE, WCDMA and bandwidth slots do not apply to a GSM cell. They are
                        // still filled so the serv_ lists keep the same length.
                        serv_LteRsrqFieldList.add(Integer.MAX_VALUE);
                        serv_LteRsnrFieldList.add(Integer.MAX_VALUE);
                        serv_LteCqiFieldList.add(Integer.MAX_VALUE);
                        serv_LteTaFieldList.add(Integer.MAX_VALUE);
                        serv_WcdmaBerFieldList.add(Integer.MAX_VALUE);
                        serv_LteSSFieldList.add(Integer.MAX_VALUE);
                        serv_WcdmaSSFieldList.add(Integer.MAX_VALUE);
                        serv_bandwidthList.add(Integer.MAX_VALUE);
                        serv_dbmList.add(cellInfoGsm.getCellSignalStrength().getDbm());
                        // API 26 and above has a public getter. Below that, the reflected field is
                        // used only when its lookup succeeded, and Integer.MAX_VALUE is stored
                        // otherwise.
                        if (Build.VERSION.SDK_INT >= 26) {
                            serv_GsmTaFieldList.add(cellInfoGsm.getCellSignalStrength().getTimingAdvance());
                        } else if (isGsmTaValid) {
                            try {
                                serv_GsmTaFieldList.add((Integer) fieldGsmTa.get(css));
                            } catch (IllegalAccessException | IllegalArgumentException e) {
                                serv_GsmTaFieldList.add(Integer.MAX_VALUE);
                            }
                        } else {
                            serv_GsmTaFieldList.add(Integer.MAX_VALUE);
                        }
                        if (isGsmSSValid) {
                            try {
                                serv_GsmSSFieldList.add((Integer) fieldGsmSS.get(css));
                            } catch (IllegalAccessException | IllegalArgumentException e) {
                                serv_GsmSSFieldList.add(Integer.MAX_VALUE);
                            }
                        } else {
                            serv_GsmSSFieldList.add(Integer.MAX_VALUE);
                        }
                        if (Build.VERSION.SDK_INT >= 29) {
                            serv_GsmBerFieldList.add(cellInfoGsm.getCellSignalStrength().getBitErrorRate());
                        } else if (isGsmBerValid) {
                            try {
                                serv_GsmBerFieldList.add((Integer) fieldGsmBer.get(css));
                            } catch (IllegalAccessException | IllegalArgumentException e) {
                                serv_GsmBerFieldList.add(Integer.MAX_VALUE);
                            }
                        } else {
                            serv_GsmBerFieldList.add(Integer.MAX_VALUE);
                        }
                        // ARFCN and BSIC have getters only from API 24. Earlier levels store -1 in
                        // both slots so the lists stay aligned.
                        if (Build.VERSION.SDK_INT >= 24) {
                            serv_arfcnList.add(cellInfoGsm.getCellIdentity().getArfcn());
                            serv_pciList.add(cellInfoGsm.getCellIdentity().getBsic());
                        } else {
                            serv_arfcnList.add(-1);
                            serv_pciList.add(-1);
                        }
                    } else {
                        regList.add(false);
                    }
                    cidList.add(cellInfoGsm.getCellIdentity().getCid());
                    lacList.add(cellInfoGsm.getCellIdentity().getLac());
                    mccList.add(cellInfoGsm.getCellIdentity().getMcc());
                    mncList.add(cellInfoGsm.getCellIdentity().getMnc());
                    sysList.add(1);
                    bandwidthList.add(Integer.MAX_VALUE);
                    if (Build.VERSION.SDK_INT >= 24) {
                        arfcnList.add(cellInfoGsm.getCellIdentity().getArfcn());
                        pciList.add(cellInfoGsm.getCellIdentity().getBsic());
                        str_neighbor[4] = str_check(cellInfoGsm.getCellIdentity().getBsic(), 1);
                        if (isShowFreqInNeighbours) {
                            // Converts the channel number to a band and then to a frequency string
                            // for display instead of the raw number.
                            str_neighbor[5] = band2Freq(arfcn2band(str_check(cellInfoGsm.getCellIdentity().getArfcn(), 1)));
                        } else {
                            str_neighbor[5] = str_check(cellInfoGsm.getCellIdentity().getArfcn(), 1);
                        }
                    } else {
                        arfcnList.add(-1);
                        pciList.add(-1);
                        str_neighbor[4] = str_check(-1, 1);
                        str_neighbor[5] = str_check(-1, 1);
                    }
                    str_neighbor[2] = str_check(cellInfoGsm.getCellIdentity().getCid(), 1);
                    str_neighbor[3] = str_check(cellInfoGsm.getCellIdentity().getLac(), 1);
                    str_neighbor[1] = "2G";
                    str_neighbor[0] = str_check(cellInfoGsm.getCellIdentity().getMcc(), 1) + str_check(cellInfoGsm.getCellIdentity().getMnc(), 2);
                    // When the joined operator code reads "----", it is shortened to a single
                    // "--".
                    if (str_neighbor[0].equals("----")) {
                        str_neighbor[0] = "--";
                    }
                    if (isMediaTek) {
                        // On MediaTek devices the level is computed as ASU minus 113 instead of
                        // read from getDbm(). For example, ASU 20 shows as -93.
                        str_neighbor[6] = str_check(cellInfoGsm.getCellSignalStrength().getAsuLevel() - 113, 1);
                    } else {
                        str_neighbor[6] = str_check(cellInfoGsm.getCellSignalStrength().getDbm(), 1);
                    }
                    if (isGsmBerValid) {
                        try {
                            str_neighbor[7] = str_check(((Integer) fieldGsmBer.get(css)).intValue(), 1);
                            // A bit error rate that prints as "99" is shown as "--".
                            if (str_neighbor[7].equals("99")) {
                                str_neighbor[7] = "--";
                            }
                        } catch (IllegalAccessException | IllegalArgumentException e) {
                            str_neighbor[7] = str_check(Integer.MAX_VALUE, 1);
                        }
                    } else {
                        str_neighbor[7] = str_check(Integer.MAX_VALUE, 1);
                    }
                }
                if (cell != null && (cell instanceof CellInfoWcdma)) {
                    CellSignalStrengthWcdma css2 = ((CellInfoWcdma) cell).getCellSignalStrength();
                    CellInfoWcdma cellInfoWcdma = (CellInfoWcdma) cell;
                    if (cellInfoWcdma.isRegistered()) {
                        regList.add(true);
                        serv_sysList.add(3);
                        serv_cidList.add(cellInfoWcdma.getCellIdentity().getCid());
                        serv_lacList.add(cellInfoWcdma.getCellIdentity().getLac());
                        if (Build.VERSION.SDK_INT >= 28) {
                            try {
                                serv_mccList.add(Integer.valueOf(cellInfoWcdma.getCellIdentity().getMccString()));
                            } catch (Exception e) {
                                try {
                                    if (serv_sysList.size() == 2) {
                                        serv_mccList.add(Integer.valueOf(str_2serv_opmcc));
                                    } else {
                                        serv_mccList.add(Integer.valueOf(str_1serv_opmcc));
                                    }
                                } catch (NumberFormatException nfe) {
                                    serv_mccList.add(Integer.MAX_VALUE);
                                }
                            }
                            try {
                                serv_mncList.add(Integer.valueOf(cellInfoWcdma.getCellIdentity().getMncString()));
                            } catch (Exception e) {
                                try {
                                    if (serv_sysList.size() == 2) {
                                        serv_mncList.add(Integer.valueOf(str_2serv_opmnc));
                                    } else {
                                        serv_mncList.add(Integer.valueOf(str_1serv_opmnc));
                                    }
                                } catch (NumberFormatException nfe) {
                                    serv_mncList.add(Integer.MAX_VALUE);
                                }
                            }
                        } else {
                            serv_mccList.add(cellInfoWcdma.getCellIdentity().getMcc());
                            serv_mncList.add(cellInfoWcdma.getCellIdentity().getMnc());
                        }
                        // Unlike GSM, the PSC is read unconditionally, and only the UARFCN depends
                        // on API 24.
                        serv_pciList.add(cellInfoWcdma.getCellIdentity().getPsc());
                        serv_LteRsrqFieldList.add(Integer.MAX_VALUE);
                        serv_LteRsnrFieldList.add(Integer.MAX_VALUE);
                        serv_LteCqiFieldList.add(Integer.MAX_VALUE);
                        serv_LteTaFieldList.add(Integer.MAX_VALUE);
                        serv_GsmTaFieldList.add(Integer.MAX_VALUE);
                        serv_GsmBerFieldList.add(Integer.MAX_VALUE);
                        serv_GsmSSFieldList.add(Integer.MAX_VALUE);
                        serv_LteSSFieldList.add(Integer.MAX_VALUE);
                        serv_bandwidthList.add(Integer.MAX_VALUE);
                        serv_dbmList.add(cellInfoWcdma.getCellSignalStrength().getDbm());
                        if (isWcdmaBerValid) {
                            try {
                                serv_WcdmaBerFieldList.add((Integer) fieldWcdmaBer.get(css2));
                            } catch (IllegalAccessException | IllegalArgumentException e) {
                                Log.e("G-MoN Service", "getWcdmaBer Could not get WcdmaBer", e);
                                serv_WcdmaBerFieldList.add(Integer.MAX_VALUE);
                            }
                        } else {
                            serv_WcdmaBerFieldList.add(Integer.MAX_VALUE);
                        }
                        if (isWcdmaSSValid) {
                            try {
                                serv_WcdmaSSFieldList.add((Integer) fieldWcdmaSS.get(css2));
                            } catch (IllegalAccessException | IllegalArgumentException e) {
                                Log.e("G-MoN Service", "getWcdmaSS Could not get WcdmaSS", e);
                                serv_WcdmaSSFieldList.add(Integer.MAX_VALUE);
                            }
                        } else {
                            serv_WcdmaSSFieldList.add(Integer.MAX_VALUE);
                        }
                        if (Build.VERSION.SDK_INT >= 24) {
                            serv_arfcnList.add(cellInfoWcdma.getCellIdentity().getUarfcn());
                        } else {
                            serv_arfcnList.add(-1);
                        }
                    } else {
                        regList.add(false);
                    }
                    cidList.add(cellInfoWcdma.getCellIdentity().getCid());
                    lacList.add(cellInfoWcdma.getCellIdentity().getLac());
                    mccList.add(cellInfoWcdma.getCellIdentity().getMcc());
                    mncList.add(cellInfoWcdma.getCellIdentity().getMnc());
                    pciList.add(cellInfoWcdma.getCellIdentity().getPsc());
                    sysList.add(3);
                    bandwidthList.add(Integer.MAX_VALUE);
                    if (Build.VERSION.SDK_INT < 24) {
                        arfcnList.add(-1);
                        str_neighbor[5] = str_check(-1, 1);
                    } else {
                        arfcnList.add(cellInfoWcdma.getCellIdentity().getUarfcn());
                        if (isShowFreqInNeighbours) {
                            str_neighbor[5] = band2Freq(uarfcn2band(str_check(cellInfoWcdma.getCellIdentity().getUarfcn(), 1)));
                        } else {
                            str_neighbor[5] = str_check(cellInfoWcdma.getCellIdentity().getUarfcn(), 1);
                        }
                    }
                    // Only the first element of the decoded 3G cell id goes into the row.
                    str_neighbor[2] = decode3GCid(cellInfoWcdma.getCellIdentity().getCid())[0];
                    str_neighbor[3] = str_check(cellInfoWcdma.getCellIdentity().getLac(), 1);
                    str_neighbor[4] = str_check(cellInfoWcdma.getCellIdentity().getPsc(), 1);
                    str_neighbor[1] = "3G";
                    str_neighbor[0] = str_check(cellInfoWcdma.getCellIdentity().getMcc(), 1) + str_check(cellInfoWcdma.getCellIdentity().getMnc(), 2);
                    if (str_neighbor[0].equals("----")) {
                        str_neighbor[0] = "--";
                    }
                    if (isMediaTek) {
                        // The MediaTek WCDMA level uses an offset of 116, not the 113 used for
                        // GSM. For example, ASU 20 shows as -96.
                        str_neighbor[6] = str_check(cellInfoWcdma.getCellSignalStrength().getAsuLevel() - 116, 1);
                    } else {
                        str_neighbor[6] = str_check(cellInfoWcdma.getCellSignalStrength().getDbm(), 1);
                    }
                    if (isWcdmaBerValid) {
                        try {
                            if (isMediaTek) {
                                // On MediaTek the reflected value is halved, rounded and shifted
                                // by 25 before display. For example, 30 gives 15 - 25 = -10, and
                                // 31 gives round(15.5) = 16, so -9.
                                str_neighbor[7] = str_check(Math.round(((float) ((Integer) fieldWcdmaBer.get(css2)).intValue()) / 2.0f) - 25, 1);
                            } else {
                                str_neighbor[7] = str_check(((Integer) fieldWcdmaBer.get(css2)).intValue(), 1);
                            }
                            // After the MediaTek conversion the "99" check only matches when the
                            // converted value is itself 99.
                            if (str_neighbor[7].equals("99")) {
                                str_neighbor[7] = "--";
                            }
                        } catch (IllegalAccessException | IllegalArgumentException e) {
                            Log.e("G-MoN Service", "getWcdmaBer Could not get WcdmaBer", e);
                            str_neighbor[7] = str_check(Integer.MAX_VALUE, 1);
                        }
                    } else {
                        str_neighbor[7] = str_check(Integer.MAX_VALUE, 1);
                    }
                }
                if (cell != null && (cell instanceof CellInfoLte)) {
                    CellSignalStrengthLte cssl = ((CellInfoLte) cell).getCellSignalStrength();
                    CellInfoLte cellInfoLte = (CellInfoLte) cell;
                    if (cellInfoLte.isRegistered()) {
                        regList.add(true);
                        serv_sysList.add(4);
                        serv_cidList.add(cellInfoLte.getCellIdentity().getCi());
                        serv_lacList.add(cellInfoLte.getCellIdentity().getTac());
                        if (Build.VERSION.SDK_INT >= 28) {
                            try {
                                serv_mccList.add(Integer.valueOf(cellInfoLte.getCellIdentity().getMccString()));
                            } catch (Exception e) {
                                try {
                                    if (serv_sysList.size() == 2) {
                                        serv_mccList.add(Integer.valueOf(str_2serv_opmcc));
                                    } else {
                                        serv_mccList.add(Integer.valueOf(str_1serv_opmcc));
                                    }
                                } catch (NumberFormatException nfe) {
                                    serv_mccList.add(Integer.MAX_VALUE);
                                }
                            }
                            try {
                                serv_mncList.add(Integer.valueOf(cellInfoLte.getCellIdentity().getMncString()));
                            } catch (Exception e) {
                                try {
                                    if (serv_sysList.size() == 2) {
                                        serv_mncList.add(Integer.valueOf(str_2serv_opmnc));
                                    } else {
                                        serv_mncList.add(Integer.valueOf(str_1serv_opmnc));
                                    }
                                } catch (NumberFormatException nfe) {
                                    serv_mncList.add(Integer.MAX_VALUE);
                                }
                            }
                        } else {
                            serv_mccList.add(cellInfoLte.getCellIdentity().getMcc());
                            serv_mncList.add(cellInfoLte.getCellIdentity().getMnc());
                        }
                        serv_pciList.add(cellInfoLte.getCellIdentity().getPci());
                        // Forces the serving LTE dBm to be negative whichever sign the platform
                        // reports. Both 95 and -95 become -95; Integer.MAX_VALUE stays the
                        // no-reading marker. The neighbour row below uses getDbm() unchanged.
                        serv_dbmList.add(cellInfoLte.getCellSignalStrength().getDbm() == Integer.MAX_VALUE ? Integer.MAX_VALUE : -Math.abs(cellInfoLte.getCellSignalStrength().getDbm()));
                        serv_GsmTaFieldList.add(Integer.MAX_VALUE);
                        serv_GsmBerFieldList.add(Integer.MAX_VALUE);
                        serv_GsmSSFieldList.add(Integer.MAX_VALUE);
                        serv_WcdmaBerFieldList.add(Integer.MAX_VALUE);
                        serv_WcdmaSSFieldList.add(Integer.MAX_VALUE);
                        // LTE timing advance always comes from the public getter, with no
                        // reflection fallback.
                        serv_LteTaFieldList.add(cellInfoLte.getCellSignalStrength().getTimingAdvance());
                        // API 26 and above use the public getter, and older levels read the
                        // reflected field. Each value has its own try block, so a failed read
                        // stores Integer.MAX_VALUE for that value only and the rest are still
                        // read.
                        try {
                            if (Build.VERSION.SDK_INT >= 26) {
                                serv_LteRsrqFieldList.add(cellInfoLte.getCellSignalStrength().getRsrq());
                            } else {
                                serv_LteRsrqFieldList.add((Integer) fieldRsrq.get(cssl));
                            }
                        } catch (IllegalAccessException | IllegalArgumentException e) {
                            serv_LteRsrqFieldList.add(Integer.MAX_VALUE);
                        }
                        try {
                            // RSSI has a public getter only from API 29, later than RSRQ, RSSNR
                            // and CQI, which have one from API 26.
                            if (Build.VERSION.SDK_INT >= 29) {
                                serv_LteSSFieldList.add(cellInfoLte.getCellSignalStrength().getRssi());
                            } else {
                                serv_LteSSFieldList.add((Integer) fieldLteSS.get(cssl));
                            }
                        } catch (IllegalAccessException | IllegalArgumentException e) {
                            serv_LteSSFieldList.add(Integer.MAX_VALUE);
                        }
                        try {
                            if (Build.VERSION.SDK_INT >= 26) {
                                serv_LteRsnrFieldList.add(cellInfoLte.getCellSignalStrength().getRssnr());
                            } else {
                                serv_LteRsnrFieldList.add((Integer) fieldRsnr.get(cssl));
                            }
                        } catch (IllegalAccessException | IllegalArgumentException e) {
                            Log.e("G-MoN Service", "getRsnr Could not get Rssnr", e);
                            serv_LteRsnrFieldList.add(Integer.MAX_VALUE);
                        }
                        try {
                            if (Build.VERSION.SDK_INT >= 26) {
                                serv_LteCqiFieldList.add(cellInfoLte.getCellSignalStrength().getCqi());
                            } else {
                                serv_LteCqiFieldList.add((Integer) fieldCqi.get(cssl));
                            }
                        } catch (IllegalAccessException | IllegalArgumentException e) {
                            serv_LteCqiFieldList.add(Integer.MAX_VALUE);
                        }
                        if (Build.VERSION.SDK_INT >= 24) {
                            serv_arfcnList.add(cellInfoLte.getCellIdentity().getEarfcn());
                        } else {
                            serv_arfcnList.add(-1);
                        }
                        // Bandwidth has a getter only from API 28. Below that, -1 is stored,
                        // unlike GSM and WCDMA, which store Integer.MAX_VALUE.
                        if (Build.VERSION.SDK_INT >= 28) {
                            serv_bandwidthList.add(cellInfoLte.getCellIdentity().getBandwidth());
                        } else {
                            serv_bandwidthList.add(-1);
                        }
                    } else {
                        regList.add(false);
                    }
                    cidList.add(cellInfoLte.getCellIdentity().getCi());
                    lacList.add(cellInfoLte.getCellIdentity().getTac());
                    mccList.add(cellInfoLte.getCellIdentity().getMcc());
                    mncList.add(cellInfoLte.getCellIdentity().getMnc());
                    pciList.add(cellInfoLte.getCellIdentity().getPci());
                    sysList.add(4);
                    if (Build.VERSION.SDK_INT >= 28) {
                        bandwidthList.add(cellInfoLte.getCellIdentity().getBandwidth());
                    } else {
                        bandwidthList.add(-1);
                    }
                    if (Build.VERSION.SDK_INT < 24) {
                        arfcnList.add(-1);
                        str_neighbor[5] = str_check(-1, 1);
                    } else {
                        arfcnList.add(cellInfoLte.getCellIdentity().getEarfcn());
                        if (isShowFreqInNeighbours) {
                            str_neighbor[5] = band2Freq(earfcn2band(str_check(cellInfoLte.getCellIdentity().getEarfcn(), 1)));
                        } else {
                            str_neighbor[5] = str_check(cellInfoLte.getCellIdentity().getEarfcn(), 1);
                        }
                    }
                    // Only the third element of the decoded 4G cell id goes into the row.
                    str_neighbor[2] = decode4GCid(cellInfoLte.getCellIdentity().getCi())[2];
                    str_neighbor[3] = str_check(cellInfoLte.getCellIdentity().getTac(), 1);
                    str_neighbor[4] = str_check(cellInfoLte.getCellIdentity().getPci(), 1);
                    str_neighbor[6] = str_check(cellInfoLte.getCellSignalStrength().getDbm(), 1);
                    str_neighbor[1] = "4G";
                    str_neighbor[0] = str_check(cellInfoLte.getCellIdentity().getMcc(), 1) + str_check(cellInfoLte.getCellIdentity().getMnc(), 2);
                    if (str_neighbor[0].equals("----")) {
                        str_neighbor[0] = "--";
                    }
                    // For LTE, column 7 holds RSRQ rather than a bit error rate. A value that
                    // prints as "99" is shown as "--", as in the other branches.
                    try {
                        if (Build.VERSION.SDK_INT >= 26) {
                            str_neighbor[7] = str_check(cellInfoLte.getCellSignalStrength().getRsrq(), 1);
                        } else {
                            str_neighbor[7] = str_check(((Integer) fieldRsrq.get(cssl)).intValue(), 1);
                        }
                        if (str_neighbor[7].equals("99")) {
                            str_neighbor[7] = "--";
                        }
                    } catch (IllegalAccessException | IllegalArgumentException e) {
                        str_neighbor[7] = str_check(Integer.MAX_VALUE, 1);
                    }
                }
                // Every entry of cellInfoList adds exactly one row here, whatever its type.
                neighborList.add(str_neighbor);
            }
            // regCellCount is updated before the API-level check, so it is current even on API 23
            // and below. There, isDualSim and the nettype values keep whatever they held before
            // this call.
            regCellCount = serv_sysList.size();
            if (Build.VERSION.SDK_INT <= 23) {
                return;
            }
            // Exactly two registered cells count as dual SIM. Each nettype then takes the
            // technology code of its cell in list order. Zero cells, or more than two, set both
            // nettype values to 0 and isDualSim to false.
            if (serv_sysList.size() == 2) {
                isDualSim = true;
                nettype_1servS1 = serv_sysList.get(0).intValue();
                nettype_1servS2 = serv_sysList.get(1).intValue();
            } else if (serv_sysList.size() == 1) {
                isDualSim = false;
                nettype_1servS1 = serv_sysList.get(0).intValue();
                nettype_1servS2 = 0;
            } else {
                isDualSim = false;
                nettype_1servS1 = 0;
                nettype_1servS2 = 0;
            }
        } catch (Exception e) {
            nettype_1servS1 = 0;
            nettype_1servS2 = 0;
            e.printStackTrace();
        }
    }



    /* Save some settings (travel direction, CLF location, neighbour frequency, sim view)
     */
    public void saveSettings() {
        // The flags are written as "1" or "0" strings because updateSettings reads these keys back
        // with Integer.parseInt and compares with 1.
        SharedPreferences settingsPrefs = PreferenceManager.getDefaultSharedPreferences(this);
        SharedPreferences.Editor settingsPrefsEditor = settingsPrefs.edit();


        if (isBackwards) {
            settingsPrefsEditor.putString("pref_gen_travel_direction", "1");
        } else {
            settingsPrefsEditor.putString("pref_gen_travel_direction", "0");
        }

        if (isShowClfLoc) {
            settingsPrefsEditor.putString("pref_clf_show_loc", "1");
        } else {
            settingsPrefsEditor.putString("pref_clf_show_loc", "0");
        }

        if (isShowFreqInNeighbours) {
            settingsPrefsEditor.putString("pref_none_show_neigh_freq", "1");
        } else {
            settingsPrefsEditor.putString("pref_none_show_neigh_freq", "0");
        }

        settingsPrefsEditor.putString("pref_gen_sim", String.valueOf(sim_overview));
        // apply() writes asynchronously. A following updateSettings still sees the new values
        // through the same preferences object.
        settingsPrefsEditor.apply();
    }



    /* Update settings from the shared preferences.
     */
    public void updateSettings() {
        SharedPreferences settingsPrefs = PreferenceManager.getDefaultSharedPreferences(MainService.this);
        // These preferences are stored as strings and parsed here. A non-numeric stored value
        // throws NumberFormatException, and the rest of the settings are then not read.
        api_2g_rssi = Integer.parseInt(settingsPrefs.getString("pref_meas_2g_rssi", "1"));
        api_2g_qual = Integer.parseInt(settingsPrefs.getString("pref_meas_2g_qual", "1"));
        api_3g_rscp = Integer.parseInt(settingsPrefs.getString("pref_meas_3g_rscp", "1"));
        api_3g_rsrq = Integer.parseInt(settingsPrefs.getString("pref_meas_3g_rsrq", "1"));
        api_3g_psc  = Integer.parseInt(settingsPrefs.getString("pref_meas_3g_psc", "1"));
        api_4g_pci  = Integer.parseInt(settingsPrefs.getString("pref_meas_4g_pci", "1"));
        api_4g_rssi = Integer.parseInt(settingsPrefs.getString("pref_meas_4g_rssi", "5"));
        api_4g_rssi2= Integer.parseInt(settingsPrefs.getString("pref_meas_4g_rssi2", "5"));
        api_4g_rsrp = Integer.parseInt(settingsPrefs.getString("pref_meas_4g_rsrp", "1"));
        api_4g_rsrq = Integer.parseInt(settingsPrefs.getString("pref_meas_4g_rsrq", "1"));
        api_4g_rsnr = Integer.parseInt(settingsPrefs.getString("pref_meas_4g_rsnr", "2"));
        api_4g_rsnr2= Integer.parseInt(settingsPrefs.getString("pref_meas_4g_rsnr2", "2"));
        api_5g_rsrp = Integer.parseInt(settingsPrefs.getString("pref_meas_5g_rsrp", "1"));
        api_5g_rsrq = Integer.parseInt(settingsPrefs.getString("pref_meas_5g_rsrq", "1"));
        api_5g_sinr = Integer.parseInt(settingsPrefs.getString("pref_meas_5g_rsnr", "1"));
        api_4g_cqi  = Integer.parseInt(settingsPrefs.getString("pref_meas_4g_cqi", "1"));
        api_4g_cqi2 = Integer.parseInt(settingsPrefs.getString("pref_meas_4g_cqi2", "0"));
        api_2g_ta   = Integer.parseInt(settingsPrefs.getString("pref_meas_2g_ta", "0"));
        api_4g_ta   = Integer.parseInt(settingsPrefs.getString("pref_meas_4g_ta", "0"));

        gNBLength   = Integer.parseInt(settingsPrefs.getString("pref_meas_5g_gnblength", "22"));

        // The preference holds a positive slider value that is shifted down by 140. For example,
        // the default 60 gives -80 and 20 gives -120.
        rxllog_value1 = settingsPrefs.getInt("pref_log_l1", 60) - 140;
        rxllog_value2 = settingsPrefs.getInt("pref_log_l2", 50) - 140;
        rxllog_value3 = settingsPrefs.getInt("pref_log_l3", 40) - 140;
        rxllog_value4 = settingsPrefs.getInt("pref_log_l4", 30) - 140;
        rxllog_value5 = settingsPrefs.getInt("pref_log_l5", 20) - 140;

        // Colours are ARGB ints with an alpha byte of FF, so every default is fully opaque.
        l1Color = settingsPrefs.getInt("l1color", Color.RED);
        l2Color = settingsPrefs.getInt("l2color", 0xFFFFA500); // orange
        l3Color = settingsPrefs.getInt("l3color", Color.YELLOW);
        l4Color = settingsPrefs.getInt("l4color", Color.GREEN);
        l5Color = settingsPrefs.getInt("l5color", Color.BLUE);
        l6Color = settingsPrefs.getInt("l6color", Color.BLACK);

        csvmode = Integer.parseInt(settingsPrefs.getString("pref_log_csvmode", "2"));
        kmlplacemarkname = Integer.parseInt(settingsPrefs.getString("pref_log_kmlplacemarkname", "1"));

        /* Get some boolean settings */
        force_updates = settingsPrefs.getBoolean("pref_force_updates", false);
        isSysCriterion = settingsPrefs.getBoolean("pref_is_sys_criterion", true);
        isOnlyActiveSys = settingsPrefs.getBoolean("pref_map_isonlyactivesys", false);
        showAllPlmnInMap = settingsPrefs.getBoolean("pref_map_showallplmn", true);

        if (isExynos) {
            // Both branches read the same key, so a stored factor overrides either default. The
            // default is 1 when isExynos is set and 0.1 otherwise.
            rsnr_factor = Double.parseDouble(settingsPrefs.getString("pref_meas_4g_rsnr_factor", "1"));
        } else {
            rsnr_factor = Double.parseDouble(settingsPrefs.getString("pref_meas_4g_rsnr_factor", "0.1"));
        }

        sim_overview = Integer.parseInt(settingsPrefs.getString("pref_gen_sim", "0"));

        // The preference is multiplied by 1000. For example, the default 5 gives 5000.
        mapNeighbourRadius = settingsPrefs.getInt("pref_map_neighbourradius", 5) * 1000;

        // CSV and KML log interval
        logintervalcsv = settingsPrefs.getInt("pref_log_logintervalcsv", 1) * 1000;
        if (logintervalcsv < 1000) { logintervalcsv = 1000; }
        logintervalkml = settingsPrefs.getInt("pref_log_logintervalkml", 1) * 1000;
        if (logintervalkml < 1000) { logintervalkml = 1000; }

        isSetMinDistance = settingsPrefs.getBoolean("pref_log_setmindist", true);
        minDistance = settingsPrefs.getInt("pref_log_mindist", 10);

        isNotifyC1Select = settingsPrefs.getBoolean("pref_notify_c1select", false);
        ringCell1Select = settingsPrefs.getString("ringtone_cell1select", "DEFAULT_SOUND");
        isNotifyC2Select = settingsPrefs.getBoolean("pref_notify_c2select", false);
        ringCell2Select = settingsPrefs.getString("ringtone_cell2select", "DEFAULT_SOUND");

        isNotifyC1Search = settingsPrefs.getBoolean("pref_notify_c1search", false);
        ringCell1Search = settingsPrefs.getString("ringtone_cell1search", "DEFAULT_SOUND");
        isNotifyC2Search = settingsPrefs.getBoolean("pref_notify_c2search", false);
        ringCell2Search = settingsPrefs.getString("ringtone_cell2search", "DEFAULT_SOUND");

        cid1Notify = settingsPrefs.getString("pref_notify_cid1", "0");
        cid2Notify = settingsPrefs.getString("pref_notify_cid2", "0");


        // "DEFAULT_SOUND" selects the system notification sound. Any other stored string is parsed
        // as a ringtone URI.
        Uri sound = !ringCell1Select.equals("DEFAULT_SOUND") ? Uri.parse(ringCell1Select) : RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);
        rCell1Select = RingtoneManager.getRingtone(this, sound);

        sound = !ringCell2Select.equals("DEFAULT_SOUND") ? Uri.parse(ringCell2Select) : RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);
        rCell2Select = RingtoneManager.getRingtone(this, sound);

        sound = !ringCell1Search.equals("DEFAULT_SOUND") ? Uri.parse(ringCell1Search) : RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);
        rCell1Search = RingtoneManager.getRingtone(this, sound);

        sound = !ringCell2Search.equals("DEFAULT_SOUND") ? Uri.parse(ringCell2Search) : RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);
        rCell2Search = RingtoneManager.getRingtone(this, sound);

        // Reload map neighbours only if radius or system filter has changed, run in a different thread
        if (mapNeighbourRadius != oldmapNeighbourRadius || isOnlyActiveSys != oldisOnlyActiveSys) {
            // The old values are updated before the thread starts, so an immediate second call
            // with the same settings does not start another load.
            oldmapNeighbourRadius = mapNeighbourRadius;
            oldisOnlyActiveSys = isOnlyActiveSys;
            new Thread(new Runnable() {
                @Override
                public void run() {
                    MainService.this.getMapCLFNeighbours1();
                    if (MainService.this.simcards > 1) { MainService.this.getMapCLFNeighbours2(); }
                }
            }).start();

            // Set as soon as the thread is started, not when it finishes, so the loads may still
            // be running when refreshMap is seen.
            refreshMap = true;
        }

        // Check again if a non existing sim card has been set
        if (sim_overview >= simcards) {
            sim_overview = 0;
        }

        queryLACCriterion = Integer.parseInt(settingsPrefs.getString("pref_clf_lacquery", "5"));

        if (Integer.parseInt(settingsPrefs.getString("pref_gen_travel_direction", "0")) == 1) {
            isBackwards = true;
        } else {
            isBackwards = false;
        }

        if (Integer.parseInt(settingsPrefs.getString("pref_clf_show_loc", "0")) == 1) {
            isShowClfLoc = true;
        } else {
            isShowClfLoc = false;
        }

        if (Integer.parseInt(settingsPrefs.getString("pref_none_show_neigh_freq", "1")) == 1) {
            isShowFreqInNeighbours = true;
        } else {
            isShowFreqInNeighbours = false;
        }

        // LinkedHashSet keeps the defaults in insertion order. The same default set is used for
        // both the 2G and 3G LAC selections.
        Set<String> my_lac_defaults = new LinkedHashSet<>();
        my_lac_defaults.add("1.");
        my_lac_defaults.add("2.");
        my_lac_defaults.add("3.");
        my_lac_defaults.add("4.");
        my_lac_defaults.add("5.");

        Set<String> my_log_defaults = new LinkedHashSet<>();
        my_log_defaults.add("sim1csv");
        my_log_defaults.add("sim2csv");
        my_log_defaults.add("sim1kml");
        my_log_defaults.add("sim2kml");

        // The set returned by getStringSet belongs to SharedPreferences and is only read here.
        lac_selections = settingsPrefs.getStringSet("pref_clf_lac", my_lac_defaults);
        lac3G_selections = settingsPrefs.getStringSet("pref_clf_lac3G", my_lac_defaults);
        log_selections = settingsPrefs.getStringSet("pref_log_what", my_log_defaults);

        // All four flags are cleared first so that entries removed from the selection turn off.
        // The loop then sets only the ones present.
        isSim1Csv = false;
        isSim2Csv = false;
        isSim1Kml = false;
        isSim2Kml = false;
        for (String log_selection : log_selections) {
            if ("sim1csv".equals(log_selection)) {
                isSim1Csv = true;
            }
            if ("sim2csv".equals(log_selection)) {
                isSim2Csv = true;
            }

            if ("sim1kml".equals(log_selection)) {
                isSim1Kml = true;
            }

            if ("sim2kml".equals(log_selection)) {
                isSim2Kml = true;
            }
        }

        getCLFCellData();
        // With one SIM or fewer, SIM 2 logging is forced off whatever was selected.
        if (simcards > 1) {
            getCLFCellData2();
        } else {
            isSim2Csv = false;
            isSim2Kml = false;
        }
    }


    /* Stop timer, process, phone state listeners, location updates and sensor listeners */
    @Override
    public void onDestroy() {
        super.onDestroy();
        // trackEvents runs before the timer, process and listeners are stopped.
        trackEvents();

        if(timer != null) {
            timer.cancel();
            timer = null;
        }
        if (process != null) {
            process.destroy();
        }
        mStopHandler = true;
        // Up to API 28, only the listener on tm is cleared. From API 29 onward there is one
        // manager per SIM, and tm2 is used only with two or more SIMs.
        if (Build.VERSION.SDK_INT <= 28) {
            tm.listen(phoneListener, PhoneStateListener.LISTEN_NONE);
        } else {
            tm1.listen(phoneListener1, PhoneStateListener.LISTEN_NONE);

            if (simcards > 1) {
                tm2.listen(phoneListener2, PhoneStateListener.LISTEN_NONE);
            }

            if (simcards > 2) {
                tm3.listen(phoneListener3, PhoneStateListener.LISTEN_NONE);
            }
        }
        stopFusedLocation();
        // Both sensor listeners are unregistered from the same SensorManager.
        mSensorManager.unregisterListener(sensorEventListenerAccelrometer);
        mSensorManager.unregisterListener(sensorEventListenerMagneticField);
    }



    /**
     * Codes 0 to 3 follow the ServiceState numbering (in service, out of service, emergency only,
     * power off). Any other value gives "--".
     */
    public String state2str(int state) {
        switch (state) {
            case ServiceState.STATE_IN_SERVICE:
                return "In Service";
            case ServiceState.STATE_OUT_OF_SERVICE:
                return "No Service";
            case ServiceState.STATE_EMERGENCY_ONLY:
                return "!Emergency";
            case ServiceState.STATE_POWER_OFF:
                return "Power OFF";
        }
        return "--";
    }


    /* Get network type string */
    public String nettype2str(int ntype) {
        switch (ntype) {
            case TelephonyManager.NETWORK_TYPE_UNKNOWN:
                return "--";
            case TelephonyManager.NETWORK_TYPE_GPRS:
                return "GPRS";
            case TelephonyManager.NETWORK_TYPE_EDGE:
                return "EDGE";
            case TelephonyManager.NETWORK_TYPE_UMTS:
                return "UMTS";
            case TelephonyManager.NETWORK_TYPE_HSDPA:
                return "HSDPA";
            case TelephonyManager.NETWORK_TYPE_HSUPA:
                return "HSUPA";
            case TelephonyManager.NETWORK_TYPE_HSPA:
                return "HSPA";
            case TelephonyManager.NETWORK_TYPE_CDMA:
                return "CDMA";
            case TelephonyManager.NETWORK_TYPE_EVDO_0:
                return "EVDO0";
            case TelephonyManager.NETWORK_TYPE_EVDO_A:
                return "EVDOA";
            case TelephonyManager.NETWORK_TYPE_EVDO_B:
                return "EVDOB";
            case TelephonyManager.NETWORK_TYPE_EHRPD:
                return "eHRPD";
            case TelephonyManager.NETWORK_TYPE_1xRTT:
                return "1xRTT";
            case TelephonyManager.NETWORK_TYPE_IDEN:
                return "iDen";
            case TelephonyManager.NETWORK_TYPE_HSPAP:
                return "HSPA+";
            case TelephonyManager.NETWORK_TYPE_LTE:
                return "LTE";
            case 19: // NETWORK_TYPE_LTE_CA, hidden in the public SDK
                return "LTE+";
            case TelephonyManager.NETWORK_TYPE_GSM:
                return "GSM";
            case TelephonyManager.NETWORK_TYPE_TD_SCDMA:
                return "TDMA";
            case TelephonyManager.NETWORK_TYPE_IWLAN:
                return "IWLAN";
            case TelephonyManager.NETWORK_TYPE_NR:
                return "NR SA";
        }
        return "N/A";
    }


    /* Get system generation string */
    public String sys2str(int sys) {
        // Any value outside 1 to 5 gives "--".
        switch (sys) {
            case 1:
                return "2G";
            case 2:
                return "CG";
            case 3:
                return "3G";
            case 4:
                return "4G";
            case 5:
                return "5G";
        }
        return "--";
    }


    /* Get NR state */
    public String nrstate2str(int nrstate) {
        // Any value outside 0 to 3 gives "--".
        switch (nrstate) {
            case 0:
                return "none";
            case 1:
                return "restricted";
            case 2:
                return "not_restricted";
            case 3:
                return "connected";
        }
        return "--";
    }


    /* Get NR Network type */
    public String nrtype2str(int nrtype) {
        // Any value outside 0 to 4 gives "--".
        switch (nrtype) {
            case 0:
                return "None";
            case 1:
                return "NSA";
            case 2:
                return "SA";
            case 3:
                return "NSA_MW";
            case 4:
                return "NSA+";
        }
        return "--";
    }



    public void trackEvents() {
    }

	/**
	 * Imports a semicolon-separated cell list file into the "clf" table, replacing its contents.
	 * Fields 0 to 7 are required: if one fails, the whole line is skipped and counted. Fields 8 to
	 * 15 fall back to defaults and raise a flag that adds a hint.
	 */
	public class clfimportThread extends Thread {
		public void run(){
			String line, entry[];
			final long startTime = System.currentTimeMillis();
			sdf_date.format(new Date());
			Integer zero = 0;
			// Reset so a repeated import reports only its own counts and error lines.
			clf_error_lines.setLength(0);clf_z=0;clf_ez=0;
			boolean hw_error = false, vw_error=false, loc_error=false;
			int tilt_error=0;
			int rnc=0,azi=-1, hw=-1, vw=-1, tilt=99;
			boolean  sys_error = false, azi_error=false, height_error=false, label_error=false;
			ContentValues values;
			try (BufferedReader clf_br = new BufferedReader(new InputStreamReader(new FileInputStream(clffilepath)))) {
				// Emptying the table and all inserts share one transaction. A skipped line does not
				// abort it, and nothing is committed until every line is read.
				db.beginTransaction();
				//erst loeschen
				DBHelper.clearDB(db,"clf");
				Log.v("G-MoN Service", "end clear ");
				while ((line = clf_br.readLine()) != null) {
					clf_z++;
					entry = line.split(";");
					try {
						values = new ContentValues();
						values.put("net",Integer.parseInt(entry[0]));
						values.put("cid",Long.parseLong(entry[1]));
						values.put("lac",leadingZeros(entry[2],5));
						rnc =Integer.parseInt(entry[3]);
						// Values outside 0..2 are stored as 0.
						if(rnc<0 | rnc>2)
							rnc=0;
						values.put("lat",Float.parseFloat(entry[4]));
						values.put("lon",Float.parseFloat(entry[5]));
						values.put("rat", Integer.parseInt(entry[6]));
						values.put("description",entry[7]);
						try{
							values.put("sys",Integer.parseInt(entry[8]));
						} catch (Exception e){values.put("sys", zero); sys_error = true;}
						try{
							values.put("label",entry[9]);
						} catch (Exception e){label_error = true;values.put("label", "--");}
						try{
							azi = Integer.parseInt(entry[10]);
							// azimuth above 360 marks the entry with rnc 2
							if(azi>360){rnc=2;azi=azi-360;}
							// For example, 450 is stored as 90 with rnc 2.
							values.put("azi",azi);
						} catch (Exception e){azi = -1;values.put("azi", azi);azi_error=true;}
						// Put after the azimuth so that an azimuth above 360 can override the rnc
						// from field 3. If the azimuth fails to parse, field 3's value stays.
						values.put("rnc", rnc);
						try{
							values.put("height",Float.parseFloat(entry[11]));
						} catch (Exception e){values.put("height",-1);height_error=true;}
						try{
							hw = Integer.parseInt(entry[12]);values.put("hw",hw);
							// Beam class from hw: 0-39 gives 0, 40-50 gives 1, 51-74 gives 2,
							// 75-99 gives 3, 100-359 gives 4 and 360 gives 5. Negative values or
							// values above 360 also give 2. If hw fails to parse, no beam is
							// stored.
							if(hw>=0 & hw<40)
								values.put("beam",0);
							else if(hw>=40 & hw<51)
								values.put("beam",1);
							else if(hw>=51 & hw<75)
								values.put("beam",2);
							else if(hw>=75 & hw<100)
								values.put("beam",3);
							else if(hw>=100 & hw<360)
								values.put("beam",4);
							else if(hw==360)
								values.put("beam",5);
							else
								values.put("beam",2);
						} catch (Exception e){values.put("hw",-1);hw_error = true;}
						try{
							vw = Integer.parseInt(entry[13]);values.put("vw",vw);
						} catch (Exception e){values.put("vw",-1);vw_error = true;}
						try{
							tilt = Integer.parseInt(entry[14]);values.put("tilt",tilt);
						} catch (Exception e){values.put("tilt",99);tilt_error = 1;}
						try{
							values.put("loc",entry[15]);
						} catch (Exception e){values.put("loc","--");loc_error = true;}
						values.put("timestamp",System.currentTimeMillis());
						db.insert("clf", null, values);
					} catch (Exception e) {
						clf_ez++;
						// clf_z is the 1-based number of the failing line, so the list reads like
						// "3;7;".
						clf_error_lines.append(clf_z);
						clf_error_lines.append(";");
						e.printStackTrace();
					}
				}
				Log.e("G-MoN Service", "Time to CLF import: " + (System.currentTimeMillis() - startTime));
				// The flags cover the whole file, so each hint is added at most once, after the
				// line list.
				clf_error_lines.append("\n");
				clf_error_lines.append(getString(R.string.clfimport_hints1));
				clf_error_lines.append("\n");
				if(sys_error){
					clf_error_lines.append(getString(R.string.clfimport_hints2));
					clf_error_lines.append("\n");
				}
				if(label_error){
					clf_error_lines.append(getString(R.string.clfimport_hints3));
					clf_error_lines.append("\n");
				}
				if(azi_error){
					clf_error_lines.append(getString(R.string.clfimport_hints4));
					clf_error_lines.append("\n");
				}
				if(height_error){
					clf_error_lines.append(getString(R.string.clfimport_hints5));
					clf_error_lines.append("\n");
				}
				if(hw_error){
					clf_error_lines.append(getString(R.string.clfimport_hints6));
					clf_error_lines.append("\n");
				}
				if(vw_error){
					clf_error_lines.append(getString(R.string.clfimport_hints7));
					clf_error_lines.append("\n");
				}
				if(tilt_error!=0){
					clf_error_lines.append(getString(R.string.clfimport_hints8));
					clf_error_lines.append("\n");
				}
				if(loc_error){
					clf_error_lines.append(getString(R.string.clfimport_hints9));
					clf_error_lines.append("\n");
				}
				db.setTransactionSuccessful();
				db.endTransaction();
				// Set on both the success and the failure path. It marks that the import has
				// ended, not that it succeeded.
				stop_clfimport_pro = true;
				Log.e("G-MoN Service", clf_z + " clf import thread finished");
				getCLFCellData();getMapCLFNeighbours1();
				// simcards starts at -1, so second-SIM data loads only once more than one card is
				// known.
				if(simcards>1){
					getCLFCellData2();getMapCLFNeighbours2();
				}
				// Only set after a completed import.
				refreshMap=true;
			} catch (Exception e) {
				Log.e("G-MoN Service", clf_z + " clf import thread exception");
				e.printStackTrace();
				if (db.inTransaction()) db.endTransaction();
				stop_clfimport_pro = true;
			}
		}
	}

	public class CellData {
		// values
		String cid="--", nr_cid="--", cid_raw="--", nr_cid_raw="--", cid_local="--",nr_cid_local="--",
				lac = "--", lac_old="--",mnc="--",mcc="--",rnc="--",code="--", nrPci="--",
				arfcn="--",nrarfcn="--",network = "--",roaming = "--",band="--",nrband="--",bandwidths_text="--", type_text="--",registered_plmn="--",
				registered_network="--";
		int duplex = Integer.MAX_VALUE,
				type=-1,bandwidth=-1,cellBandwidths[] =new int[0],cellBands[] =new int[0],ca_nr=-1, state=Integer.MAX_VALUE, rssi=Integer.MAX_VALUE,
				rsrp=Integer.MAX_VALUE,rsrq=Integer.MAX_VALUE, cqi = Integer.MAX_VALUE, ta= Integer.MAX_VALUE,
				nr_csi_rsrp=Integer.MAX_VALUE,nr_csi_rsrq=Integer.MAX_VALUE,nr_csi_snr=Integer.MAX_VALUE,nr_ss_rsrp=Integer.MAX_VALUE,
				nr_ss_rsrq=Integer.MAX_VALUE,nr_ss_snr=Integer.MAX_VALUE,sys=0, sys_old=0;
		Long dlspeed=0l,ulspeed=0l;
		double snr = Double.MAX_VALUE;
		boolean isDcNrRestricted=false,isNrAvailable=false,isEnDcAvailable=false;
		int nrState=Integer.MAX_VALUE,nrType=Integer.MAX_VALUE;
	}

}
