package de.dorroza.gmonpro;
import android.app.Service;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.net.TrafficStats;
import android.os.Build;
import android.telephony.CellInfo;
import android.telephony.CellLocation;
import android.telephony.PhoneStateListener;
import android.telephony.ServiceState;
import android.telephony.SignalStrength;
import android.telephony.TelephonyDisplayInfo;
import android.telephony.TelephonyManager;
import com.google.android.gms.location.LocationListener;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.util.List;
import java.util.Locale;

public class MainService extends Service implements LocationListener {

    // Signal values
    TelephonyManager tm1, tm2, tm3;


    /**
     * Reflective getters invoked on SignalStrength in the listeners. Each is used only when its
     * matching is...Valid flag is set.
     */
    Method GsmDbm, GsmEcno, GsmSignalDbm, GsmSignalStrengthDbm, GsmEcn0Qdbm, GsmRscpQdbm, Dbm;
    Method LteCqi, LteRsrp, LteRsrq, LteRssnr, LteSignalStrength, WcdmaEcio, WcdmaRscp, WcdmaRssi;
    Method GsmDbm_DRA, GsmEcio_DRA, GsmRssiQdbm;

    // Serving cell
    int gsm_signalstrength = Integer.MAX_VALUE, gsmBitErrorRate = Integer.MAX_VALUE, serv_state = Integer.MAX_VALUE, gsmSignalStrengthDbm = Integer.MAX_VALUE, lteRssnr = Integer.MAX_VALUE,
            gsmEcn0Qdbm = Integer.MAX_VALUE, gsmDbm_DRA = Integer.MAX_VALUE, gsmEcio_DRA = Integer.MAX_VALUE, gsmRssiQdbm = Integer.MAX_VALUE, lteRsrp = Integer.MAX_VALUE,
            lteRsrq = Integer.MAX_VALUE, gsmRscpQdbm = Integer.MAX_VALUE, wcdmaRssi = Integer.MAX_VALUE,
            lte_signalstrength = Integer.MAX_VALUE, lteCqi = Integer.MAX_VALUE, wcdmaRscp = Integer.MAX_VALUE,
            wcdmaEcio = Integer.MAX_VALUE, gsmDbm = Integer.MAX_VALUE, gsmEcno = Integer.MAX_VALUE, gsmSignalDbm = Integer.MAX_VALUE, getDbm1 = Integer.MAX_VALUE, getDbm2 = Integer.MAX_VALUE;


    // Serving cell 1
    int geoBearing = 0, ss1Rssi = Integer.MAX_VALUE, ss1Rssnr = Integer.MAX_VALUE, ss1Rsrp = Integer.MAX_VALUE, ss1Rsrq = Integer.MAX_VALUE, ss1Cqi = Integer.MAX_VALUE, ss1Ta = Integer.MAX_VALUE, ss1Rscp = Integer.MAX_VALUE, ss1Ecno = Integer.MAX_VALUE, ss1Ber = Integer.MAX_VALUE;

    // Serving cell 2
    int ss2Rssi = Integer.MAX_VALUE, ss2Rssnr = Integer.MAX_VALUE, ss2Rsrp = Integer.MAX_VALUE, ss2Rsrq = Integer.MAX_VALUE, ss2Cqi = Integer.MAX_VALUE, ss2Ta = Integer.MAX_VALUE, ss2Rscp = Integer.MAX_VALUE, ss2Ecno = Integer.MAX_VALUE, ss2Ber = Integer.MAX_VALUE;

    // Serving cell 3
    int ss3Rssi = Integer.MAX_VALUE, ss3Rssnr = Integer.MAX_VALUE, ss3Rsrp = Integer.MAX_VALUE, ss3Rsrq = Integer.MAX_VALUE, ss3Cqi = Integer.MAX_VALUE, ss3Ta = Integer.MAX_VALUE, ss3Rscp = Integer.MAX_VALUE, ss3Ecno = Integer.MAX_VALUE, ss3Ber = Integer.MAX_VALUE;

    // Serving cell 1 nr
    int ss1SsRsrp = Integer.MAX_VALUE, ss1SsRsrq = Integer.MAX_VALUE, ss1SsSinr = Integer.MAX_VALUE, ss1CsiRsrp = Integer.MAX_VALUE, ss1CsiRsrq = Integer.MAX_VALUE, ss1CsiSinr = Integer.MAX_VALUE;

    // Serving cell 2 nr
    int ss2SsRsrp = Integer.MAX_VALUE, ss2SsRsrq = Integer.MAX_VALUE, ss2SsSinr = Integer.MAX_VALUE, ss2CsiRsrp = Integer.MAX_VALUE, ss2CsiRsrq = Integer.MAX_VALUE, ss2CsiSinr = Integer.MAX_VALUE;

    // Serving cell 3 nr
    int ss3SsRsrp = Integer.MAX_VALUE, ss3SsRsrq = Integer.MAX_VALUE, ss3SsSinr = Integer.MAX_VALUE, ss3CsiRsrp = Integer.MAX_VALUE, ss3CsiRsrq = Integer.MAX_VALUE, ss3CsiSinr = Integer.MAX_VALUE;


    /**
     * These are boxed Longs. The old_ counterparts are set to 0L in the constructor so the first
     * subtraction in the runnable never unboxes null.
     */
    Long mobileRxBytes, mobileTxBytes;

    float degree;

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
            public void onAccuracyChanged(Sensor sensor, int i) {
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
                // old counters are still 0 from the constructor, so that result covers every byte
                // counted before it.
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
                if (CellDataS1BS.type == 20) {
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

                if (tm1.getServiceState() != null && tm1.getServiceState().toString().contains("isDcNrRestricted == true")) {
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
                    if (CellDataS1BS.nrState > 0 && CellDataS1BS.type != 20) {
                        CellDataS1BS.nrType = 1;//NSA Assume
                    } else if (CellDataS1BS.type == 20) {
                        CellDataS1BS.nrType = 2;
                    } else
                        CellDataS1BS.nrType = 0;

                }

                // Applies on every API level, after the version-specific branch, so type 20 always
                // ends with nrType 2 and blank NR identity strings.
                if (CellDataS1BS.type == 20) {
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

                if (CellDataS2BS.type == 20) {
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

                if (tm2.getServiceState() != null && tm2.getServiceState().toString().contains("isNrAvailable = true")) {
                    CellDataS2BS.isNrAvailable = true;
                } else
                    CellDataS2BS.isNrAvailable = false;

                if (tm2.getServiceState() != null && tm2.getServiceState().toString().contains("isEnDcAvailable = true")) {
                    CellDataS2BS.isEnDcAvailable = true;
                } else
                    CellDataS2BS.isEnDcAvailable = false;

                if (tm2.getServiceState() != null && tm2.getServiceState().toString().contains("isDcNrRestricted == true")) {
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

                    if (CellDataS2BS.nrState > 0 && CellDataS2BS.type != 20) {
                        CellDataS2BS.nrType = 1;//NSA Assume
                    } else if (CellDataS2BS.type == 20) {
                        CellDataS2BS.nrType = 2;
                    } else
                        CellDataS2BS.nrType = 0;

                }

                if (CellDataS2BS.type == 20) {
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

                if (CellDataS3BS.type == 20) {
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

                // Slot 3 parses only the non-NR values here, with no reflective dBm reading. The
                // ss3 NR fields are not assigned in this callback, so the NR copy below uses
                // whatever they hold, initially Integer.MAX_VALUE.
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

                if (tm3.getServiceState() != null && tm3.getServiceState().toString().contains("isDcNrRestricted == true")) {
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
                    if (CellDataS3BS.nrState > 0 && CellDataS3BS.type != 20) {
                        CellDataS3BS.nrType = 1;//NSA Assume
                    } else if (CellDataS3BS.nrState > 0 && CellDataS3BS.type == 20) {
                        CellDataS3BS.nrType = 2;//SA detected
                    } else
                        CellDataS3BS.nrType = 0;

                }
            }

            public void onCellInfoChanged(CellInfo info) {

            }


        };
    }

}
