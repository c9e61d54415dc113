package de.dorroza.gmonpro;

import android.app.Service;
import android.os.Build;
import android.telephony.CellIdentityLte;
import android.telephony.CellIdentityNr;
import android.telephony.CellInfo;
import android.telephony.CellInfoGsm;
import android.telephony.CellInfoLte;
import android.telephony.CellInfoNr;
import android.telephony.CellInfoWcdma;
import android.telephony.CellSignalStrengthNr;
import android.telephony.TelephonyManager;
import com.google.android.gms.location.LocationListener;
import java.util.ArrayList;
import java.util.List;

public class MainService extends Service implements LocationListener {

    /**
     * tm1 supplies the LTE anchor identity on the NSA path; tm2 supplies the fallback operator
     * name.
     */
    TelephonyManager tm1;
    TelephonyManager tm2;

    /**
     * Gets one true per registered cell in the current pass; an empty list means no serving cell
     * was found.
     */
    List<Boolean> regList2 = new ArrayList<>();
    ArrayList<CellDataNB> CellDataS2NB = new ArrayList<>();

    /**
     * Not created here; it must be set before CellInfoParser2 runs.
     */
    CellData CellDataS2BS;

    ArrayList<String[]> neighborList2 = new ArrayList<>();

    /**
     * Integer.MAX_VALUE marks a value as not available. The api_* fields choose which source fills
     * each reading.
     */
    int api_2g_rssi = Integer.MAX_VALUE;
    int api_3g_rscp = Integer.MAX_VALUE;
    int api_3g_rsrq = Integer.MAX_VALUE;
    int api_4g_rsrp = Integer.MAX_VALUE;
    int api_4g_rsrq = Integer.MAX_VALUE;
    int api_5g_rsrp = Integer.MAX_VALUE;
    int api_5g_rsrq = Integer.MAX_VALUE;
    int api_5g_sinr = Integer.MAX_VALUE;
    int api_4g_ta = Integer.MAX_VALUE;
    int api_2g_ta = Integer.MAX_VALUE;
    int api_4g_rssi2 = Integer.MAX_VALUE;
    int api_4g_rsnr2 = Integer.MAX_VALUE;
    int api_4g_cqi2 = Integer.MAX_VALUE;
    int getDbm2 = Integer.MAX_VALUE;
    /**
     * Number of consecutive passes without a registered cell.
     */
    int zeroregcell2 = 0;
    int ss2Rssi = Integer.MAX_VALUE;
    int ss2Rssnr = Integer.MAX_VALUE;
    int ss2Rsrp = Integer.MAX_VALUE;
    int ss2Rsrq = Integer.MAX_VALUE;
    int ss2Cqi = Integer.MAX_VALUE;
    int ss2Ta = Integer.MAX_VALUE;

    int ss2Rscp = Integer.MAX_VALUE;
    int ss2Ecno = Integer.MAX_VALUE;

    int ss2SsRsrp = Integer.MAX_VALUE;
    int ss2SsRsrq = Integer.MAX_VALUE;
    int ss2SsSinr = Integer.MAX_VALUE;


    boolean isShowFreqInNeighbours;
    /**
     * Selects the vendor-specific conversions of raw level and quality values.
     */
    boolean isMediaTek = false;

    /**
     * Multiplies the raw RSSNR to give the stored snr.
     */
    double rsnr_factor;

    /**
     * One neighbour entry. sys is 1, 3, 4 or 5 for the generation. code holds BSIC, PSC or PCI,
     * and ch holds ARFCN, UARFCN, EARFCN or NRARFCN. rxl and rxq are level and quality, and cs is
     * the connection status.
     */
    public class CellDataNB {
        String plmn;
        int sys;
        String cid, lac;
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
                                    CellDataS2BS.ta = gsm.getCellSignalStrength().getTimingAdvance();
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

                      CellDataS2NB.add(new CellDataNB(wcdma.getCellIdentity().getMccString() + wcdma.getCellIdentity().getMncString(), 3, decode3GCid(wcdma.getCellIdentity().getCid())[0], str_check(wcdma.getCellIdentity().getLac(), 1), wcdma.getCellIdentity().getPsc(), wcdma.getCellIdentity().getUarfcn(), wcdma.getCellSignalStrength().getDbm(), ss2Ecno, wcdma.getCellConnectionStatus()));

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
                                    CellDataS2BS.ta = lte.getCellSignalStrength().getTimingAdvance();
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
                                if (id4G.getBands() != null && id4G.getBands().length > 0) {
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
                            CellDataS2BS.snr = ss2Rssnr;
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
                            if (CellDataS2BS.type == 20) {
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

}
