package de.dorroza.gmonpro;
import android.app.Service;
import android.location.Location;
import com.google.android.gms.location.LocationListener;
import java.io.BufferedWriter;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStreamWriter;
import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * Service that receives fused location updates and, per SIM, runs a background thread that appends
 * one CSV row per sample to a file under gmon_dir.
 */
public class MainService extends Service implements LocationListener {
    public final static SimpleDateFormat log_date = new SimpleDateFormat("yyyy/MM/dd");

    /**
     * Keeps both CSV logging loops running; once cleared, each loop ends after its current sleep
     * and closes its file.
     */
    boolean isForeground = false;
    String gmon_dir = "/sdcard/gmonpro";
    /**
     * While set, the loops keep polling but write no rows; each logging thread resets it to false
     * when it ends.
     */
    boolean isPaused = false;
	public final static SimpleDateFormat log_time = new SimpleDateFormat("HH:mm:ss");
	public final static SimpleDateFormat file_time =new SimpleDateFormat("HHmmss");
	public final static SimpleDateFormat file_date =new SimpleDateFormat("yyyyMMdd");

    SimData Sim1, Sim2;
    CellData CellDataS1BS, CellDataS2BS;

    CLFCellData clfcell1, clfcell2;

    int mnc = -1;
    int csvmode = -1;
    /**
     * Sleep between samples in milliseconds, used only when the minimum distance check is off.
     */
    int logintervalcsv = 1;
    /**
     * Metres that must be exceeded (strictly greater) since the last written row before a new row
     * is written.
     */
    int minDistance = 5;
    boolean isSetMinDistance = true;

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
}
