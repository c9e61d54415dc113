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
import android.telephony.CellSignalStrengthGsm;
import android.telephony.CellSignalStrengthLte;
import android.telephony.CellSignalStrengthNr;
import android.telephony.CellSignalStrengthWcdma;
import android.telephony.NetworkRegistrationInfo;
import android.telephony.TelephonyManager;
import com.google.android.gms.location.LocationListener;
import java.util.ArrayList;
import java.util.List;

public class MainService extends Service implements LocationListener {

  boolean isShowFreqInNeighbours = false;

  TelephonyManager tm1;
  List<Boolean> regList1 = new ArrayList<>();
  ArrayList<CellDataNB> CellDataS1NB = new ArrayList<>();
  ArrayList<String[]> neighborList1 = new ArrayList<>();

  /**
   * Each api_* value selects where one metric comes from. Integer.MAX_VALUE matches none of the
   * values tested in CellInfoParser1, so until it is assigned, each metric takes its final else or
   * default branch; for the 5G metrics that means keeping the previous value.
   */
  int api_2g_rssi = Integer.MAX_VALUE;
  int api_3g_rscp = Integer.MAX_VALUE;
  int api_4g_rssi = Integer.MAX_VALUE;
  int api_3g_rsrq = Integer.MAX_VALUE;
  int api_4g_rsrp = Integer.MAX_VALUE;
  int api_4g_rsrq = Integer.MAX_VALUE;
  int api_4g_rsnr = Integer.MAX_VALUE;
  int api_5g_rsrp = Integer.MAX_VALUE;
  int api_5g_rsrq = Integer.MAX_VALUE;
  int api_5g_sinr = Integer.MAX_VALUE;
  int api_4g_ta = Integer.MAX_VALUE;
  int api_2g_ta = Integer.MAX_VALUE;
  int api_4g_cqi = Integer.MAX_VALUE;
  /**
   * Readings set outside CellInfoParser1 and used when an api_* selector points at them.
   * Integer.MAX_VALUE, the same value as CellInfo.UNAVAILABLE, means not available.
   */
  int getDbm1 = Integer.MAX_VALUE;
  int ss1Rssi = Integer.MAX_VALUE;
  int ss1Rssnr = Integer.MAX_VALUE;
  int ss1Rsrp = Integer.MAX_VALUE;
  int ss1Rsrq = Integer.MAX_VALUE;
  int ss1Cqi = Integer.MAX_VALUE;
  int ss1Ta = Integer.MAX_VALUE;
  int ss1Rscp = Integer.MAX_VALUE;
  int ss1Ecno = Integer.MAX_VALUE;
  int ss1SsRsrp = Integer.MAX_VALUE;
  int ss1SsRsrq = Integer.MAX_VALUE;
  int ss1SsSinr = Integer.MAX_VALUE;
  /**
   * When true, several readings are taken as raw indices and converted: ASU - 113 for 2G/3G
   * levels, and the offset and scale formulas for NR.
   */
  boolean isMediaTek = false;
  /**
   * Multiplies every LTE RSSNR stored as snr. As a field it is 0.0 until assigned, and then every
   * scaled SNR reads 0.
   */
  double rsnr_factor;

  /**
   * Serving cell state, updated in place. It must be assigned before CellInfoParser1 runs;
   * otherwise the first write throws and the outer catch ends the call.
   */
  CellData CellDataS1BS;

  // Neighbour cell entry
  public class CellDataNB {

    int sys;
    String plmn;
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

  /**
   * Number of consecutive snapshots without a registered cell; see the reset after the loop.
   */
  int zeroregcell1 = 0;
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

          final CellSignalStrengthGsm gsm = (CellSignalStrengthGsm) ((CellInfoGsm) info).getCellSignalStrength();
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
                CellDataS1BS.ta = ((CellInfoGsm) info).getCellSignalStrength().getTimingAdvance();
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
                                             ss1Ecno,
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
                CellDataS1BS.ta = ((CellInfoLte) info).getCellSignalStrength().getTimingAdvance();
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

                if (cellIdentityLte.getBands() != null) {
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
              CellDataS1BS.snr = ss1Rssnr;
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

}
