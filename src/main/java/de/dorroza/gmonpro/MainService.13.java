package de.dorroza.gmonpro;

import android.app.Service;
import android.os.Build;
import android.telephony.CellSignalStrengthGsm;
import android.telephony.CellSignalStrengthLte;
import android.telephony.CellSignalStrengthWcdma;
import android.telephony.SignalStrength;
import android.util.Log;
import com.google.android.gms.location.LocationListener;
import java.lang.reflect.Field;
import java.lang.reflect.Method;

/**
 * Each is...Valid flag records whether the matching reflected handle below was both found and made
 * accessible. The four LTE fields fieldRsrq, fieldRsnr, fieldCqi and fieldLteSS have no flag.
 */
public class MainService extends Service implements LocationListener {

    /**
     * All flags start false, and only SignalStrengthReflections changes them, and only below API
     * 31. On API 31 and above every flag therefore stays false.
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
    boolean isWcdmaBerValid = false;
    boolean isGsmDbm_DRAValid = false;
    boolean isGsmEcio_DRAValid = false;
    boolean isLteSignalStrengthValid = false;
    boolean isWcdmaSSValid = false;
    boolean isGsmSSValid = false;
    boolean isWcdmaRscpValid = false;
    boolean isWcdmaEcioValid = false;
    boolean isGsmDbmValid = false;
    boolean isWcdmaRssiValid = false;
    boolean isGsmEcnoValid = false;
    boolean isGsmSignalDbmValid = false;
    boolean isWcdmaEcnoValid = false;
    boolean isDbmValid = false;

    // Signal strength getters and fields looked up via reflection
    Method LteRssnr, LteRsrp, LteRsrq, LteCqi, GsmEcn0Qdbm, GsmRssiQdbm, GsmRscpQdbm, GsmDbm_DRA, GsmEcio_DRA, LteSignalStrength,
      WcdmaEcio, WcdmaRscp,GsmSignalDbm,GsmDbm,GsmEcno,Dbm,WcdmaRssi,GsmSignalStrengthDbm;
    /**
     * These handles stay null until SignalStrengthReflections finds them. On API 31 and above they
     * are never assigned.
     */
    Field fieldRsrq,fieldRsnr,fieldCqi,fieldLteSS,fieldGsmTa,fieldGsmBer,fieldGsmSS,fieldWcdmaBer,fieldWcdmaEcno,fieldWcdmaSS;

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
} // class
