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
 * Service that listens for location updates and writes one KML track per SIM, each on its own
 * thread, pairing cell readings with the fused position.
 */
public class MainService extends Service implements LocationListener {
    /**
     * log_date and log_time go into the placemark description, file_date and file_time into file
     * names, and kml_time into the TimeStamp element.
     */
    public static final SimpleDateFormat log_date = new SimpleDateFormat("yyyy/MM/dd");
    public static final SimpleDateFormat file_date = new SimpleDateFormat("yyyyMMdd");
    public static final SimpleDateFormat log_time = new SimpleDateFormat("HH:mm:ss");
    public static final SimpleDateFormat file_time = new SimpleDateFormat("HHmmss");
    public static final SimpleDateFormat kml_time = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ssX");
    int mnc = -1;
    /**
     * Chooses what the first placemark after a new-cell flag is named; see the selection in the
     * logging loops.
     */
    int kmlplacemarkname = -1;
    /**
     * Milliseconds between polls when isSetMinDistance is false.
     */
    int logintervalkml = 1;
    /**
     * Signal thresholds, compared from value1 to value5, so they must be descending.
     */
    int rxllog_value1 = -1;
    int rxllog_value2 = -1;
    int rxllog_value3 = -1;
    int rxllog_value4 = -1;
    int rxllog_value5 = -1;
    /**
     * Metres a fix must move beyond the last written point; the comparison is strict.
     */
    int minDistance = 5;

    /**
     * Read only when a log starts, so changes apply to the next file.
     */
    int l1Color = 0;
    int l2Color = 0;
    int l3Color = 0;
    int l4Color = 0;
    int l5Color = 0;
    int l6Color = 0;
    /**
     * Must already exist; log files are created directly inside it.
     */
    String gmon_dir = "/sdcard/gmonpro";
    boolean isForeground = false;
    boolean isNewCell1Log = false;
    boolean isNewCell2Log = false;
    boolean isPaused = false;
    /**
     * True gates writing on minDistance and polls every 100 ms; false writes on every poll.
     */
    boolean isSetMinDistance = true;
    CLFCellData clfcell1, clfcell2;
    CellData CellDataS1BS, CellDataS2BS;
    SimData Sim1, Sim2;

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

                try {
                    // The name carries a start time with one-second resolution, as
                    // gmonpro_<yyyyMMdd>_<HHmmss>_Sim1_<mcc><mnc>.kml. FileOutputStream truncates
                    // an existing file, so two starts in the same second on the same network share
                    // one file. If gmon_dir does not exist, the constructor throws
                    // FileNotFoundException, the IOException catch below handles it, and no log
                    // runs.
                    BufferedWriter m_os = new BufferedWriter(new OutputStreamWriter(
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
                    int cell = Integer.MAX_VALUE;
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

                            // Only sys values 1, 3, 4 and 5 update cell and cid. Any other value
                            // keeps the previous point's reading and id, or MAX_VALUE and an empty
                            // id before the first match.
                            if (CellDataS1BS.sys == 1) {
                                cell = CellDataS1BS.rssi;
                                cid = CellDataS1BS.cid;

                            } else if (CellDataS1BS.sys == 3) {
                                cell = CellDataS1BS.rsrp;
                                cid = CellDataS1BS.cid;

                            } else if (CellDataS1BS.sys == 4) {
                                cell = CellDataS1BS.rsrp;
                                // Here the id joins two fields: cid "123" and cid_local "4" give
                                // "123-4".
                                cid = CellDataS1BS.cid + "-" + CellDataS1BS.cid_local;

                            } else if (CellDataS1BS.sys == 5) {
                                cell = CellDataS1BS.rsrp;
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
                            // cell stays Integer.MAX_VALUE until a handled sys value is seen, and
                            // any reading of 200 or more lands here. A missing reading therefore
                            // gets the same rxl113 style as the weakest band.
                            if (cell >= 200) {
                                style = "rxl113";
                            } else if (cell >= rxllog_value1) {
                                style = "rxl69";
                            } else if (cell >= rxllog_value2) {
                                style = "rxl76";
                            } else if (cell >= rxllog_value3) {
                                style = "rxl80";
                            } else if (cell >= rxllog_value4) {
                                style = "rxl92";
                            } else if (cell >= rxllog_value5) {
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
                            String level = str_check(cell, 1);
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

                try {
                    // Same naming as the Sim1 file, with _Sim2_ and the Sim2 network codes.
                    BufferedWriter m_os = new BufferedWriter(new OutputStreamWriter(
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
                    int cell = Integer.MAX_VALUE;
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
                                cell = CellDataS2BS.rssi;
                                cid = CellDataS2BS.cid;

                            } else if (CellDataS2BS.sys == 3) {
                                cell = CellDataS2BS.rsrp;
                                cid = CellDataS2BS.cid;

                            } else if (CellDataS2BS.sys == 4) {
                                cell = CellDataS2BS.rsrp;
                                cid = CellDataS2BS.cid + "-" + CellDataS2BS.cid_local;

                            } else if (CellDataS2BS.sys == 5) {
                                cell = CellDataS2BS.rsrp;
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
                            if (cell >= 200) {
                                style = "rxl113";
                            } else if (cell >= rxllog_value1) {
                                style = "rxl69";
                            } else if (cell >= rxllog_value2) {
                                style = "rxl76";
                            } else if (cell >= rxllog_value3) {
                                style = "rxl80";
                            } else if (cell >= rxllog_value4) {
                                style = "rxl92";
                            } else if (cell >= rxllog_value5) {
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
                            String level = str_check(cell, 1);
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
                    isPaused = false;
                }
            }
        }).start();
    }

}
