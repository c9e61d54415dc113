package de.dorroza.gmonpro;

import android.app.Service;
import android.os.Build;
import android.telephony.TelephonyManager;
import com.google.android.gms.location.LocationListener;
import java.util.ArrayList;
import java.util.List;

public class MainService extends Service implements LocationListener {




    /**
     * Integer.MAX_VALUE is the no-reading marker for every measurement field. It is also what
     * callers of CellDataS1BS see for a missing value.
     */
    int gsm_signalstrength = Integer.MAX_VALUE;
    int gsmBitErrorRate = Integer.MAX_VALUE;

    int gsmSignalStrengthDbm = Integer.MAX_VALUE;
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
    int api_4g_ta = Integer.MAX_VALUE;
    int api_2g_ta = Integer.MAX_VALUE;
    int gsmRscpQdbm = Integer.MAX_VALUE;
    int lte_signalstrength = Integer.MAX_VALUE;
    int api_4g_cqi = Integer.MAX_VALUE;
    int lteCqi = Integer.MAX_VALUE;

    int wcdmaRscp = Integer.MAX_VALUE;
    int wcdmaEcio = Integer.MAX_VALUE;
    int gsmDbm = Integer.MAX_VALUE;
    int gsmEcno = Integer.MAX_VALUE;
    int gsmSignalDbm = Integer.MAX_VALUE;

    /**
     * The trackers start at -1 so that any real reading replaces them.
     */
    int track_lte_ta = -1;
    int track_gsm_ta = -1;
    int track_cqi = -1;

    /**
     * These flags decide whether the matching reading may be copied. A value is ignored when its
     * flag is false, even if the value itself is set.
     */
    boolean isGsmSignalStrengthDbmValid = false;
    boolean isGsmEcn0QdbmValid = false;
    boolean isGsmRssiQdbmValid = false;
    boolean isGsmRscpQdbmValid = false;
    boolean isGsmDbm_DRAValid = false;
    boolean isGsmEcio_DRAValid = false;
    boolean isWcdmaRscpValid = false;
    boolean isWcdmaEcioValid = false;
    boolean isGsmDbmValid = false;
    boolean isGsmEcnoValid = false;
    boolean isGsmSignalDbmValid = false;

    double rsnr_factor;

    /**
     * These lists run in parallel, one entry per serving cell. Only index 0, the first serving
     * cell, is read in this method.
     */
    List<Integer> serv_cidList = new ArrayList<>();
    List<Integer> serv_sysList = new ArrayList<>();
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
    int nettype_1servS1 = 0;

    CellData CellDataS1BS;

    // Fills the first serving cell's signal strength, quality, SNR, CQI and timing advance
    // from the sources selected by the api_* settings.
    public void get1stServSignalStrengths() {
        // TelephonyManager types 1, 2 and 16 are GPRS, EDGE and GSM. The non-short-circuit & and |
        // evaluate every operand, which has no side effect here.
        if ((((CellDataS1BS.type > 0) & (CellDataS1BS.type < 3)) | (CellDataS1BS.type == 16)) | (nettype_1servS1 == 1)) {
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
                    // Example: field value 20 gives 20 - 113 = -93.
                    CellDataS1BS.rssi = serv_GsmSSFieldList.get(0) - 113;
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
                    CellDataS1BS.rsrq = -Math.abs(gsmEcno);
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
                    CellDataS1BS.ta = serv_GsmTaFieldList.get(0);
                    if (track_gsm_ta < CellDataS1BS.ta) {
                        track_gsm_ta = CellDataS1BS.ta;
                    }
                }
            } else if (serv_sysList.get(0) == 3) { // W-CDMA
                CellDataS1BS.ta = Integer.MAX_VALUE;
            }
        }

    }

}
