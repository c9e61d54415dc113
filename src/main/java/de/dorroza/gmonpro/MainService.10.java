package de.dorroza.gmonpro;
import android.app.Service;
import android.os.Build;
import com.google.android.gms.location.LocationListener;
import java.util.ArrayList;
import java.util.List;

public class MainService extends Service implements LocationListener {

    List<Integer> serv_cidList = new ArrayList<>();
    List<Integer> serv_sysList = new ArrayList<>();
    List<Integer> serv_dbmList = new ArrayList<>();
    List<Integer> serv_LteRsrqFieldList = new ArrayList<>();
    List<Integer> serv_LteRsnrFieldList = new ArrayList<>();
    List<Integer> serv_LteCqiFieldList = new ArrayList<>();
    List<Integer> serv_LteTaFieldList = new ArrayList<>();
    List<Integer> serv_GsmTaFieldList = new ArrayList<>();

    List<Integer> serv_LteSSFieldList = new ArrayList<>();
    List<Integer> serv_GsmSSFieldList = new ArrayList<>();
    List<Integer> serv_GsmBerFieldList = new ArrayList<>();
    List<Integer> serv_WcdmaSSFieldList = new ArrayList<>();
    List<Integer> serv_WcdmaBerFieldList = new ArrayList<>();

    /**
     * The api_ fields choose the conversion mode. At Integer.MAX_VALUE no numbered mode matches,
     * so the else or default branch applies.
     */
    int api_2g_rssi = Integer.MAX_VALUE;
    int api_2g_qual = Integer.MAX_VALUE;
    int api_3g_rscp = Integer.MAX_VALUE;
    int api_4g_rssi = Integer.MAX_VALUE;
    int api_4g_rsrp = Integer.MAX_VALUE;
    int api_4g_rsrq = Integer.MAX_VALUE;
    int api_2g_ta = Integer.MAX_VALUE;
    int api_4g_ta = Integer.MAX_VALUE;
    int api_3g_rsrq = Integer.MAX_VALUE;

    int nettype_1servS2 = 0;
    int track_cqi2 = -1;
    int track_gsm_ta2 = -1;
    int track_lte_ta2 = -1;
    boolean isDualSim = false;

    double rsnr_factor;

    CellData CellDataS1BS;
    CellData CellDataS2BS;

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
                    // ASU to dBm: 20 gives -93.
                    CellDataS2BS.rssi = serv_GsmSSFieldList.get(1) - 113;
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
}
