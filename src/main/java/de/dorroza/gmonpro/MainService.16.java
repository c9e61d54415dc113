package de.dorroza.gmonpro;

import android.app.Service;
import android.os.Build;
import android.telephony.CellInfo;
import android.telephony.CellInfoGsm;
import android.telephony.CellInfoLte;
import android.telephony.CellInfoWcdma;
import android.telephony.CellSignalStrengthGsm;
import android.telephony.CellSignalStrengthLte;
import android.telephony.CellSignalStrengthWcdma;
import android.telephony.TelephonyManager;
import android.util.Log;
import com.google.android.gms.location.LocationListener;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;

/**
 * Tracks the cells seen by the TelephonyManager. The serv_ lists hold one entry per registered
 * cell, in the order getAllCellInfo returns them. Every branch adds exactly one entry to each
 * serv_ list, so one index reads the same cell across all of them. Integer.MAX_VALUE marks a value
 * that does not apply to that technology or could not be read. -1 marks a value the API level
 * cannot supply.
 */
public class MainService extends Service implements LocationListener {
    /**
     * The lists without a serv_ prefix get one entry per GSM, WCDMA or LTE cell, registered or
     * not. regList has the same length and tells which of them are registered.
     */
    List<Integer> cidList = new ArrayList<>();
    List<Integer> lacList = new ArrayList<>();
    List<Integer> arfcnList = new ArrayList<>();
    List<Integer> pciList = new ArrayList<>();
    List<Integer> sysList = new ArrayList<>();
    List<Integer> levelList = new ArrayList<>();
    List<Integer> mccList = new ArrayList<>();
    List<Integer> mncList = new ArrayList<>();
    List<Integer> bandwidthList = new ArrayList<>();
    List<Boolean> regList = new ArrayList<>();
    List<Integer> serv_bandwidthList = new ArrayList<>();
    List<Integer> serv_cidList = new ArrayList<>();
    List<Integer> serv_lacList = new ArrayList<>();
    List<Integer> serv_arfcnList = new ArrayList<>();
    List<Integer> serv_pciList = new ArrayList<>();
    List<Integer> serv_sysList = new ArrayList<>();
    List<Integer> serv_levelList = new ArrayList<>();
    List<Integer> serv_mccList = new ArrayList<>();
    List<Integer> serv_mncList = new ArrayList<>();
    List<Integer> serv_dbmList = new ArrayList<>();
    List<Integer> serv_LteRsrqFieldList = new ArrayList<>();
    List<Integer> serv_LteRsnrFieldList = new ArrayList<>();
    List<Integer> serv_LteCqiFieldList = new ArrayList<>();
    List<Integer> serv_LteTaFieldList = new ArrayList<>();
    List<Integer> serv_GsmTaFieldList = new ArrayList<>();
    List<Integer> serv_GsmBerFieldList = new ArrayList<>();
    List<Integer> serv_WcdmaBerFieldList = new ArrayList<>();
    List<Integer> serv_LteSSFieldList = new ArrayList<>();
    List<Integer> serv_WcdmaSSFieldList = new ArrayList<>();
    List<Integer> serv_GsmSSFieldList = new ArrayList<>();
    /**
     * Holds one String[8] row per entry of getAllCellInfo. Null entries and other cell types still
     * add a row, but all its elements stay null, so this list can be longer than cidList.
     */
    ArrayList<String[]> neighborList = new ArrayList<>();
    int nettype_1servS1 = 0;
    int nettype_1servS2 = 0;
    /**
     * This is a high-water mark that is only ever raised, never lowered, across calls.
     */
    int max_neighbors = 0;
    /**
     * Stays at -1 until the first parse reaches the end of the loop.
     */
    int regCellCount = -1;
    /**
     * These default to "--", which Integer.valueOf rejects, so the MCC/MNC fallback ends in
     * Integer.MAX_VALUE until real operator codes are stored here.
     */
    String str_1serv_opmnc = "--";
    String str_1serv_opmcc = "--";
    String str_2serv_opmnc = "--";
    String str_2serv_opmcc = "--";
    boolean isDualSim = false;
    boolean isMediaTek = false;
    boolean isGsmTaValid = false;
    boolean isGsmBerValid = false;
    boolean isWcdmaBerValid = false;
    boolean isWcdmaSSValid = false;
    boolean isGsmSSValid = false;
    boolean isShowFreqInNeighbours;
    /**
     * Reflected fields for the GSM and WCDMA values are read only when the matching is*Valid flag
     * is true. The LTE fields are read whenever the API level is below the public getter.
     */
    Field fieldGsmBer;
    Field fieldGsmTa;
    Field fieldGsmSS;
    Field fieldWcdmaSS;
    Field fieldWcdmaBer;
    Field fieldLteSS;
    Field fieldRsrq;
    Field fieldRsnr;
    Field fieldCqi;
    TelephonyManager tm;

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
                                } catch (NumberFormatException e3) {
                                    serv_mccList.add(Integer.MAX_VALUE);
                                }
                            }
                            try {
                                serv_mncList.add(Integer.valueOf(cellInfoGsm.getCellIdentity().getMncString()));
                            } catch (Exception e4) {
                                try {
                                    if (serv_sysList.size() == 2) {
                                        serv_mncList.add(Integer.valueOf(str_2serv_opmnc));
                                    } else {
                                        serv_mncList.add(Integer.valueOf(str_1serv_opmnc));
                                    }
                                } catch (NumberFormatException e5) {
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
                            } catch (IllegalAccessException | IllegalArgumentException e6) {
                                serv_GsmTaFieldList.add(Integer.MAX_VALUE);
                            }
                        } else {
                            serv_GsmTaFieldList.add(Integer.MAX_VALUE);
                        }
                        if (isGsmSSValid) {
                            try {
                                serv_GsmSSFieldList.add((Integer) fieldGsmSS.get(css));
                            } catch (IllegalAccessException | IllegalArgumentException e7) {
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
                            } catch (IllegalAccessException | IllegalArgumentException e8) {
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
                        } catch (IllegalAccessException | IllegalArgumentException e9) {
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
                            } catch (Exception e2) {
                                try {
                                    if (serv_sysList.size() == 2) {
                                        serv_mccList.add(Integer.valueOf(str_2serv_opmcc));
                                    } else {
                                        serv_mccList.add(Integer.valueOf(str_1serv_opmcc));
                                    }
                                } catch (NumberFormatException e10) {
                                    serv_mccList.add(Integer.MAX_VALUE);
                                }
                            }
                            try {
                                serv_mncList.add(Integer.valueOf(cellInfoWcdma.getCellIdentity().getMncString()));
                            } catch (Exception e3) {
                                try {
                                    if (serv_sysList.size() == 2) {
                                        serv_mncList.add(Integer.valueOf(str_2serv_opmnc));
                                    } else {
                                        serv_mncList.add(Integer.valueOf(str_1serv_opmnc));
                                    }
                                } catch (NumberFormatException e11) {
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
                            } catch (IllegalAccessException | IllegalArgumentException e12) {
                                Log.e("G-MoN Service", "getWcdmaBer Could not get WcdmaBer", e12);
                                serv_WcdmaBerFieldList.add(Integer.MAX_VALUE);
                            }
                        } else {
                            serv_WcdmaBerFieldList.add(Integer.MAX_VALUE);
                        }
                        if (isWcdmaSSValid) {
                            try {
                                serv_WcdmaSSFieldList.add((Integer) fieldWcdmaSS.get(css2));
                            } catch (IllegalAccessException | IllegalArgumentException e13) {
                                Log.e("G-MoN Service", "getWcdmaSS Could not get WcdmaSS", e13);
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
                    String[] str3Gcid = decode3GCid(cellInfoWcdma.getCellIdentity().getCid());
                    str_neighbor[2] = str3Gcid[0];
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
                        } catch (IllegalAccessException | IllegalArgumentException e15) {
                            Log.e("G-MoN Service", "getWcdmaBer Could not get WcdmaBer", e15);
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
                            } catch (Exception e4) {
                                try {
                                    if (serv_sysList.size() == 2) {
                                        serv_mccList.add(Integer.valueOf(str_2serv_opmcc));
                                    } else {
                                        serv_mccList.add(Integer.valueOf(str_1serv_opmcc));
                                    }
                                } catch (NumberFormatException e16) {
                                    serv_mccList.add(Integer.MAX_VALUE);
                                }
                            }
                            try {
                                serv_mncList.add(Integer.valueOf(cellInfoLte.getCellIdentity().getMncString()));
                            } catch (Exception e5) {
                                try {
                                    if (serv_sysList.size() == 2) {
                                        serv_mncList.add(Integer.valueOf(str_2serv_opmnc));
                                    } else {
                                        serv_mncList.add(Integer.valueOf(str_1serv_opmnc));
                                    }
                                } catch (NumberFormatException e17) {
                                    serv_mncList.add(Integer.MAX_VALUE);
                                }
                            }
                        } else {
                            serv_mccList.add(cellInfoLte.getCellIdentity().getMcc());
                            serv_mncList.add(cellInfoLte.getCellIdentity().getMnc());
                        }
                        serv_pciList.add(cellInfoLte.getCellIdentity().getPci());
                        // Forces the serving LTE dBm to be negative whichever sign the platform
                        // reports. Both 95 and -95 become -95. The neighbour row below uses
                        // getDbm() unchanged.
                        serv_dbmList.add(-Math.abs(cellInfoLte.getCellSignalStrength().getDbm()));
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
                        } catch (IllegalAccessException | IllegalArgumentException e18) {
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
                        } catch (IllegalAccessException | IllegalArgumentException e19) {
                            serv_LteSSFieldList.add(Integer.MAX_VALUE);
                        }
                        try {
                            if (Build.VERSION.SDK_INT >= 26) {
                                serv_LteRsnrFieldList.add(cellInfoLte.getCellSignalStrength().getRssnr());
                            } else {
                                serv_LteRsnrFieldList.add((Integer) fieldRsnr.get(cssl));
                            }
                        } catch (IllegalAccessException | IllegalArgumentException e20) {
                            Log.e("G-MoN Service", "getRsnr Could not get Rssnr", e20);
                            serv_LteRsnrFieldList.add(Integer.MAX_VALUE);
                        }
                        try {
                            if (Build.VERSION.SDK_INT >= 26) {
                                serv_LteCqiFieldList.add(cellInfoLte.getCellSignalStrength().getCqi());
                            } else {
                                serv_LteCqiFieldList.add((Integer) fieldCqi.get(cssl));
                            }
                        } catch (IllegalAccessException | IllegalArgumentException e21) {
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
                    } catch (IllegalAccessException | IllegalArgumentException e22) {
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

}
