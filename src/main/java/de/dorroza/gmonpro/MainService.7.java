package de.dorroza.gmonpro;

import android.app.Service;
import android.content.pm.PackageManager;
import android.database.sqlite.SQLiteDatabase;
import android.os.Build;
import android.os.Handler;
import android.telephony.CellInfo;
import android.telephony.PhoneStateListener;
import android.telephony.SubscriptionManager;
import android.telephony.TelephonyManager;
import com.google.android.gms.location.LocationListener;
import java.util.List;
import java.util.TimerTask;

/**
 * Service that keeps per-SIM cell data (CellDataS1BS..S3BS) current. Each tick of timerTask
 * refreshes them and starts background lookups whose results later ticks read.
 */
public class MainService extends Service implements LocationListener {

    SQLiteDatabase db;

    TimerTask timerTask;

    String[] nachbarn1, nachbarn2;

    int permission_coarse_location;

    private PhoneStateListener phoneListener;
    TelephonyManager tm, tm1, tm2, tm3;
    SubscriptionManager sm;

    /**
     * -1 means not yet known. The branches below test for it (regCellCount > -1, simcards ==
     * 1/2/3).
     */
    int mnc=-1;

    int regCellCount=-1;

    int simcards = -1;
    int logduration=0;

    int mapNeighbourRadius = 1000;

    List<CellInfo> GlobalCellInfoList1 = null;
    List<CellInfo> GlobalCellInfoList2 = null;
    /**
     * The no-argument Handler binds to the Looper of the thread that creates the service, which is
     * the thread the tick body is posted to.
     */
    final Handler handler = new Handler();

    boolean isDualSim = false;
    boolean force_updates = false;
    boolean isFusedLocationMissing = false;
    boolean isForeground = false;
    boolean showAllPlmnInMap = true;

    /**
     * These are boxed values that may be null until first set. They are copied as they are into
     * the default data SIM's entry.
     */
    Long dlspeed_kbps, ulspeed_kbps;

    CellData CellDataS1BS, CellDataS2BS, CellDataS3BS;
    SimData Sim1, Sim2, Sim3;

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
                                tm1.listen(phoneListener, 1049873);
                            }
                        }
                    }
                });
            }
        };
    }
}
