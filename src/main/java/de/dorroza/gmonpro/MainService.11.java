package de.dorroza.gmonpro;
import android.app.Service;
import com.google.android.gms.location.LocationListener;
import java.util.ArrayList;
import java.util.List;

/**
 * Service that receives location updates and turns the raw serving-cell lists into two CellData
 * records plus matching label sets. The label sets switch field names between GSM, UMTS and LTE.
 */
public class MainService extends Service implements LocationListener {

    //region Values from API-Call's
    List<Integer> serv_bandwidthList = new ArrayList<Integer>();
    /**
     * The serv_* lists are parallel, with index 0 for the first serving cell and index 1 for the
     * second. get1stServCellInfoData reads index i from every list whenever serv_cidList has more
     * than i entries. Each list must therefore be at least as long as serv_cidList, or get()
     * throws.
     */
    List<Integer> serv_cidList       = new ArrayList<Integer>();
    List<Integer> serv_lacList       = new ArrayList<Integer>();
    List<Integer> serv_arfcnList     = new ArrayList<Integer>();
    List<Integer> serv_pciList       = new ArrayList<Integer>();
    List<Integer> serv_sysList       = new ArrayList<Integer>();

    List<Integer> serv_mccList = new ArrayList<Integer>();
    List<Integer> serv_mncList = new ArrayList<Integer>();

    int gsmloc_cid   = -1;
    int gsmloc_lac   = -1;
    int gsmloc_psc   = -1;
    /**
     * 0 takes the UMTS code from gsmloc_psc and 1 from serv_pciList. Any other value, including
     * this default, keeps the code already set from serv_pciList.
     */
    int api_3g_psc   = Integer.MAX_VALUE;
    /**
     * Same rule as api_3g_psc, applied to the first LTE cell only.
     */
    int api_4g_pci   = Integer.MAX_VALUE;
    int bandwith     = -1;

    /**
     * "--" marks a missing text value throughout; arfcn2band and uarfcn2band return it unchanged.
     */
    String str_1serv_opmnc = "--";
    String str_1serv_opmcc = "--";

    //endregion

    //region Cell Data STRUCT:
    CellData        CellDataS1BS;
    CellData        CellDataS2BS;
    CellCardValues  CCValuesS1Lbl;
    CellCardValues  CCValuesS2Lbl;
    //endregion

    public void get1stServCellInfoData(){

        // type_text is built here, before the system branches. The branches overwrite it only when
        // type is 0, so moving this block after them would replace "GSM", "UMTS" or "LTE". With
        // ca_nr 3, " 3xCA" is appended to the network type name.
        if ( CellDataS1BS.type > -1 ) {
            CellDataS1BS.type_text = nettype2str(CellDataS1BS.type);
            if ( CellDataS1BS.ca_nr > 1 ){
                CellDataS1BS.type_text = CellDataS1BS.type_text + " " + CellDataS1BS.ca_nr + "xCA";
            }
        }

        if ( serv_cidList.size() > 0 ) {
            CellDataS1BS.cid_raw = str_check(serv_cidList.get(0), 1);
            CellDataS1BS.lac     = str_check(serv_lacList.get(0), 5);
            CellDataS1BS.mnc     = str_check(serv_mncList.get(0), 2);
            CellDataS1BS.mcc     = str_check(serv_mccList.get(0), 1);
            CellDataS1BS.arfcn   = str_check(serv_arfcnList.get(0), 1);
            CellDataS1BS.code    = str_check(serv_pciList.get(0), 1);

            // sys 1, 3 and 4 select GSM, UMTS and LTE. Any other value leaves sys, band, cid and
            // the labels as they were from the previous call.
            if ( serv_sysList.get(0) == 1 ){
                //GSM
                CellDataS1BS.sys = 1;
                if ( CellDataS1BS.type == 0 ) { CellDataS1BS.type_text = "GSM"; };
                CellDataS1BS.cid            = CellDataS1BS.cid_raw;
                CellDataS1BS.band           = arfcn2band(CellDataS1BS.arfcn);
                CellDataS1BS.bandwidth      = 200;
                CellDataS1BS.bandwidths_text = "0.2";
                CCValuesS1Lbl.code    = "BSIC";
                CCValuesS1Lbl.cid     = "CID";
                CCValuesS1Lbl.rawcid  = "CID";
                CCValuesS1Lbl.rnc     = "RNC";
                CellDataS1BS.rnc            = "--";
                CellDataS1BS.cid_local      = "--";
                CCValuesS1Lbl.lac     = "LAC";
                CCValuesS1Lbl.arfcn   = "RFC";

            } else if ( serv_sysList.get(0) == 3 ) {
                CellDataS1BS.sys            = 3;
                if ( CellDataS1BS.type == 0 ) { CellDataS1BS.type_text = "UMTS"; };
                // Index 0 of the decoded array is stored as cid and index 1 as rnc.
                CellDataS1BS.cid            = decode3GCid(serv_cidList.get(0))[0];
                CellDataS1BS.rnc            = decode3GCid(serv_cidList.get(0))[1];

                if ( api_3g_psc == 0 ) { CellDataS1BS.code = str_check(gsmloc_psc, 1);}
                else if ( api_3g_psc == 1 ) { CellDataS1BS.code = str_check(serv_pciList.get(0), 1); }

                CellDataS1BS.band           = uarfcn2band(CellDataS1BS.arfcn);
                CellDataS1BS.bandwidth      = 5000;
                CellDataS1BS.bandwidths_text = "5";
                CellDataS1BS.cid_local      = "--";
                CCValuesS1Lbl.rnc     = "RNC";
                CCValuesS1Lbl.code    = "PSC";
                CCValuesS1Lbl.cid     = "CID";
                CCValuesS1Lbl.lac     = "LAC";
                CCValuesS1Lbl.arfcn   = "RFC";
                CCValuesS1Lbl.rawcid  = "UCI";

            } else if ( serv_sysList.get(0) == 4 ){
                CellDataS1BS.sys            = 4;
                if ( CellDataS1BS.type == 0 ) { CellDataS1BS.type_text = "LTE"; };
                CellDataS1BS.cid            = decode4GCid(serv_cidList.get(0))[0];
                CellDataS1BS.cid_local      = decode4GCid(serv_cidList.get(0))[1];

                CellDataS1BS.bandwidth      = serv_bandwidthList.get(0);
                // Only the first cell updates the field bandwith, and only with values strictly
                // between 0 and the invalid marker. Otherwise the previous value stays.
                if ( (CellDataS1BS.bandwidth > 0) & (CellDataS1BS.bandwidth < 2147483647) ) { bandwith = CellDataS1BS.bandwidth; } // 2147483647 is for invalid results
                if ( api_4g_pci == 0 ) { CellDataS1BS.code = str_check(gsmloc_psc, 1);}
                else if ( api_4g_pci == 1 ) { CellDataS1BS.code = str_check(serv_pciList.get(0), 1); }
                CellDataS1BS.band           = earfcn2band(CellDataS1BS.arfcn);
                CellDataS1BS.rnc            = "--";
                CCValuesS1Lbl.code    = "PCI";
                CCValuesS1Lbl.cid     = "eNB ID";
                CCValuesS1Lbl.rnc     = "LCID";
                CCValuesS1Lbl.lac     = "TAC";
                CCValuesS1Lbl.arfcn   = "RFC";
                CCValuesS1Lbl.rawcid  = "ECI";
            }
        }



        // The second cell gets its type_text only inside this block. With a single list entry,
        // CellDataS2BS keeps whatever it held before.
        if ( serv_cidList.size() > 1 ) {
            if ( CellDataS2BS.type > -1 ) {
                CellDataS2BS.type_text = nettype2str(CellDataS2BS.type);
                if ( CellDataS2BS.ca_nr > 1 ){
                    CellDataS2BS.type_text = CellDataS2BS.type_text + " " + CellDataS2BS.ca_nr + "xCA";
                }
            }
            CellDataS2BS.cid_raw = str_check(serv_cidList.get(1), 1);
            CellDataS2BS.lac     = str_check(serv_lacList.get(1), 5);
            CellDataS2BS.mnc     = str_check(serv_mncList.get(1), 2);
            CellDataS2BS.mcc     = str_check(serv_mccList.get(1), 1);
            CellDataS2BS.arfcn   = str_check(serv_arfcnList.get(1), 1);
            CellDataS2BS.code    = str_check(serv_pciList.get(1), 1);

            // Unlike the first cell, the UMTS and LTE branches here always take the code from
            // serv_pciList, whatever api_3g_psc or api_4g_pci say.
            if ( serv_sysList.get(1) == 1 ){
                //GSM
                CellDataS2BS.cid            = CellDataS2BS.cid_raw;
                CellDataS2BS.band           = arfcn2band(CellDataS2BS.arfcn);
                CellDataS2BS.bandwidth      = 200;
                CellDataS2BS.bandwidths_text = "0.2";
                if ( CellDataS2BS.type == 0 ) { CellDataS2BS.type_text = "GSM"; };
                CellDataS2BS.rnc            = "--";
                CellDataS2BS.cid_local      = "--";
                CellDataS2BS.sys            = 1;
                CCValuesS2Lbl.code    = "BSIC";
                CCValuesS2Lbl.cid     = "CID";
                CCValuesS2Lbl.rawcid  = "CID";
                CCValuesS2Lbl.rnc     = "RNC";
                CCValuesS2Lbl.lac     = "LAC";
                CCValuesS2Lbl.arfcn   = "RFC";

            } else if ( serv_sysList.get(1) == 3 ) {
                CellDataS2BS.cid            = decode3GCid(serv_cidList.get(1))[0];
                CellDataS2BS.rnc            = decode3GCid(serv_cidList.get(1))[1];
                CellDataS2BS.code           = str_check(serv_pciList.get(1), 1);
                CellDataS2BS.band           = uarfcn2band(CellDataS2BS.arfcn);
                CellDataS2BS.bandwidth      = 5000;
                CellDataS2BS.bandwidths_text = "5";
                CellDataS2BS.cid_local      = "--";
                CellDataS2BS.sys            = 3;
                if ( CellDataS2BS.type == 0 ) { CellDataS2BS.type_text = "UMTS"; };
                CCValuesS2Lbl.rnc     = "RNC";
                CCValuesS2Lbl.code    = "PSC";
                CCValuesS2Lbl.cid     = "CID";
                CCValuesS2Lbl.lac     = "LAC";
                CCValuesS2Lbl.arfcn   = "RFC";
                CCValuesS2Lbl.rawcid  = "UCI";
            } else if ( serv_sysList.get(1) == 4 ){
                CellDataS2BS.cid            = decode4GCid(serv_cidList.get(1))[0];
                CellDataS2BS.cid_local      = decode4GCid(serv_cidList.get(1))[1];
                CellDataS2BS.bandwidth      = serv_bandwidthList.get(1);

                CellDataS2BS.code           = str_check(serv_pciList.get(1), 1);
                CellDataS2BS.band           = earfcn2band(CellDataS2BS.arfcn);
                CellDataS2BS.sys            = 4;
                if ( CellDataS2BS.type == 0 ) { CellDataS2BS.type_text = "LTE"; };
                CCValuesS2Lbl.code    = "PCI";
                CCValuesS2Lbl.cid     = "eNB ID";
                CCValuesS2Lbl.rnc     = "LCID";
                CellDataS2BS.rnc            = "--";
                CCValuesS2Lbl.lac     = "TAC";
                CCValuesS2Lbl.arfcn   = "RFC";
                CCValuesS2Lbl.rawcid  = "ECI";
            }
        }

        // Fallback used only when the cell lists are empty. cqi and ta get Integer.MAX_VALUE
        // because no value is available here. The type_text block at the top has still run for the
        // first cell.
        if ( serv_cidList.size() == 0 ) {
            CellDataS1BS.cid_raw = str_check(gsmloc_cid, 1);
            CellDataS1BS.mcc     = str_1serv_opmcc;
            CellDataS1BS.mnc     = str_1serv_opmnc;
            CellDataS1BS.lac     = str_check(gsmloc_lac, 5);
            CellDataS1BS.arfcn   = "--";
            CellDataS1BS.band    = "--";
            CellDataS1BS.code    = str_check(gsmloc_psc, 1);
            CellDataS1BS.cqi     = Integer.MAX_VALUE;
            CellDataS1BS.ta      = Integer.MAX_VALUE;

            // GERAN network types
            if ( (CellDataS1BS.type < 3) | (CellDataS1BS.type == 16) ) {
                // Types below 3, which includes 0 and the -1 default, and type 16 are handled as
                // GSM.
                CellDataS1BS.sys             = 1;
                CellDataS1BS.cid             = CellDataS1BS.cid_raw;
                CellDataS1BS.bandwidth       = 200;
                CellDataS1BS.bandwidths_text = "0.2";
                CCValuesS1Lbl.code     = "BSIC";
                CCValuesS1Lbl.cid      = "CID";
                CCValuesS1Lbl.rnc      = "RNC";
                CellDataS1BS.rnc             = "--";
                CCValuesS1Lbl.lac      = "LAC";
                CCValuesS1Lbl.arfcn    = "RFC";
                CellDataS1BS.cid_local       = "--";
                CCValuesS1Lbl.rawcid   = "CID";

                // This must follow the 200/"0.2" assignment above, since for type 0 it replaces
                // them with the invalid marker and "--".
                if (CellDataS1BS.type == 0 ) {
                    CellDataS1BS.bandwidth = 2147483647;
                    CellDataS1BS.bandwidths_text = "--";
                }

            // 4G
            } else if (CellDataS1BS.type == 13 ){
                // Type 13 is the only one handled as LTE in the fallback; the cell id is split
                // with decode4GCid.
                CellDataS1BS.sys            = 4;
                CellDataS1BS.cid             = decode4GCid(gsmloc_cid)[0];
                CellDataS1BS.cid_local       = decode4GCid(gsmloc_cid)[1];
                CellDataS1BS.bandwidth       = 2147483647;
                CellDataS1BS.bandwidths_text = "--";
                CCValuesS1Lbl.rnc      = "LCID";
                CCValuesS1Lbl.code     = "PCI";
                CCValuesS1Lbl.cid      = "eNB ID";
                CCValuesS1Lbl.lac      = "TAC";
                CCValuesS1Lbl.arfcn    = "RFC";
                CellDataS1BS.rnc = "--";
                CCValuesS1Lbl.rawcid   = "ECI";

            } else { //Default zu 3G
                // Every type not matched above lands here, so an unlisted type is shown as UMTS
                // with a 5 MHz bandwidth.
                CellDataS1BS.sys            = 3;
                CellDataS1BS.cid            = decode3GCid(gsmloc_cid)[0];
                CellDataS1BS.rnc            = decode3GCid(gsmloc_cid)[1];
                CellDataS1BS.bandwidth      = 5000;
                CellDataS1BS.bandwidths_text = "5";
                CCValuesS1Lbl.code    = "PSC";
                CCValuesS1Lbl.cid     = "CID";
                CCValuesS1Lbl.rnc     = "RNC";
                CCValuesS1Lbl.lac     = "LAC";
                CCValuesS1Lbl.arfcn   = "RFC";
                CellDataS1BS.cid_local      = "--";
                CCValuesS1Lbl.rawcid  = "UCI";
            }

        }


    }


    //region --- Utility Functions ---

    public String arfcn2band(String arfcn){
        // Maps a GSM channel number to a band name; the checks run in order and the first match
        // wins. For example, 1 gives "900 P", 0 and 1000 give "900 E", 600 gives "1800 DCS", and
        // 252 gives "unknown".
        if ( arfcn.equals("--") ){
            return arfcn;
        } else {
            int arfcn_int = int_check(arfcn);
            if ( ((arfcn_int >= 1) & (arfcn_int <= 124)) ) {
                return "900 P";
            } else if ( (((arfcn_int >= 975) & (arfcn_int <= 1023)) | (arfcn_int == 0)) ) {
                return "900 E";
            } else if ( ((arfcn_int >= 512) & (arfcn_int <= 885)) ) {
                return "1800 DCS";
            } else if ( ((arfcn_int >= 955) & (arfcn_int <= 974)) ) {
                return "900 R";
            } else if ( ((arfcn_int >= 128) & (arfcn_int <= 251)) ) {
                return "850";
            } else if ( ((arfcn_int >= 259) & (arfcn_int <= 293)) ) {
                return "450";
            } else if ( ((arfcn_int >= 306) & (arfcn_int <= 340)) ) {
                return "480";
            } else if ( ((arfcn_int >= 438) & (arfcn_int <= 511)) ) {
                return "750";
            } else {
                return "unknown";
            }
        }
    }

    /**
     * Maps a UMTS channel number to a band name. Most bands match a contiguous range plus a list
     * of single extra channels. Checks run in order, so a number listed under two bands would
     * return the earlier one. For example, 10700 gives "2100 B1", 437 gives "1900 B2", 3000 gives
     * "900 B8", and 100 gives "unknown".
     */
    public String uarfcn2band(String uarfcn){
        if (uarfcn.equals("--")) {
            return uarfcn;
        } else {
            int uarfcn_int = int_check(uarfcn);
            if ( ((uarfcn_int >= 10562) & (uarfcn_int <= 10838)) ) {
                return "2100 B1";
            } else if ( ((uarfcn_int >= 9662) & (uarfcn_int <= 9938)) | (uarfcn_int == 412) | (uarfcn_int == 437) | (uarfcn_int == 462)
                    | (uarfcn_int == 487) | (uarfcn_int == 512) | (uarfcn_int == 537) | (uarfcn_int == 562) | (uarfcn_int == 587)
                    | (uarfcn_int == 612) | (uarfcn_int == 637) | (uarfcn_int == 662) | (uarfcn_int == 687) ) {
                return "1900 B2";
            } else if ( ((uarfcn_int >= 1162) & (uarfcn_int <= 1513)) ) {
                return "1800 B3";
            } else if ( ((uarfcn_int >= 1537) & (uarfcn_int <= 1738)) | (uarfcn_int == 1887) | (uarfcn_int == 1912) | (uarfcn_int == 1937)
                    | (uarfcn_int == 1962) | (uarfcn_int == 1987) | (uarfcn_int == 2012) | (uarfcn_int == 2037) | (uarfcn_int == 2062)
                    | (uarfcn_int == 2087)) {
                return "1700 B4";
            } else if ( ((uarfcn_int >= 4357) & (uarfcn_int <= 4458)) | (uarfcn_int == 1007) | (uarfcn_int == 1012) | (uarfcn_int == 1032)
                    | (uarfcn_int == 1037) | (uarfcn_int == 1062) | (uarfcn_int == 1087)) {
                return "850 B4&5";
            } else if ( ((uarfcn_int >= 2237) & (uarfcn_int <= 2563)) | (uarfcn_int == 2587) | (uarfcn_int == 2612) | (uarfcn_int == 2637)
                    | (uarfcn_int == 2662) | (uarfcn_int == 2687) | (uarfcn_int == 2712) | (uarfcn_int == 2737) | (uarfcn_int == 2762)
                    | (uarfcn_int == 2787) | (uarfcn_int == 2812) | (uarfcn_int == 2837) | (uarfcn_int == 2862) | (uarfcn_int == 2887)
                    | (uarfcn_int == 2912) ) {
                return "2600 B7";
            } else if ( ((uarfcn_int >= 2937) & (uarfcn_int <= 3088)) ) {
                return "900 B8";
            } else if ( ((uarfcn_int >= 9237) & (uarfcn_int <= 9387)) ) {
                return "1800 B9";
            } else if ( ((uarfcn_int >= 3112) & (uarfcn_int <= 3388)) | (uarfcn_int == 3412) | (uarfcn_int == 3437) | (uarfcn_int == 3462)
                    | (uarfcn_int == 3487) | (uarfcn_int == 3512) | (uarfcn_int == 3537) | (uarfcn_int == 3562) | (uarfcn_int == 3587)
                    | (uarfcn_int == 3612) | (uarfcn_int == 3637) | (uarfcn_int == 3662) | (uarfcn_int == 3687)  ) {
                return "1700 B10";
            } else if ( ((uarfcn_int >= 3712) & (uarfcn_int <= 3787)) ) {
                return "1500 B11";
            } else if ( ((uarfcn_int >= 3842) & (uarfcn_int <= 3903)) | (uarfcn_int == 3932) | (uarfcn_int == 3957) | (uarfcn_int == 3962)
                    | (uarfcn_int == 3987) | (uarfcn_int == 3992) ) {
                return "700 B12";
            } else if ( ((uarfcn_int >= 4017) & (uarfcn_int <= 4043)) | (uarfcn_int == 4067) | (uarfcn_int == 4092) ) {
                return "700 B13";
            } else if ( ((uarfcn_int >= 4117) & (uarfcn_int <= 4143)) | (uarfcn_int == 4167) | (uarfcn_int == 4192) ) {
                return "700 B14";
            } else if ( ((uarfcn_int >= 712) & (uarfcn_int <= 763)) | (uarfcn_int == 787) | (uarfcn_int == 812) | (uarfcn_int == 837) ) {
                return "800 B19";
            } else if ( ((uarfcn_int >= 4512) & (uarfcn_int <= 4638)) ) {
                return "800 B20";
            } else if ( ((uarfcn_int >= 862) & (uarfcn_int <= 912)) ) {
                return "1500 B21";
            } else if ( ((uarfcn_int >= 4662) & (uarfcn_int <= 5038)) ) {
                return "3500 B22";
            } else if ( ((uarfcn_int >= 5112) & (uarfcn_int <= 5413)) | (uarfcn_int == 6262) | (uarfcn_int == 6317) | (uarfcn_int == 6342)
                    | (uarfcn_int == 6367) | (uarfcn_int == 6392) | (uarfcn_int == 6417) | (uarfcn_int == 6442) | (uarfcn_int == 6467)
                    | (uarfcn_int == 6492) | (uarfcn_int == 6517) | (uarfcn_int == 6542) | (uarfcn_int == 6567) | (uarfcn_int == 6592) ) {
                return "1900 B25";
            } else if ( ((uarfcn_int >= 5762) & (uarfcn_int <= 5913)) | (uarfcn_int == 5937) | (uarfcn_int == 5962) | (uarfcn_int == 5987)
                    | (uarfcn_int == 5992) | (uarfcn_int == 6012) | (uarfcn_int == 6017) | (uarfcn_int == 6037) | (uarfcn_int == 6042)
                    | (uarfcn_int == 6062) | (uarfcn_int == 6067) | (uarfcn_int == 6087) ) {
                return "850 B26";
            } else if ( (uarfcn_int == 6837) | (uarfcn_int == 6862) | (uarfcn_int == 6887) | (uarfcn_int == 6912) | (uarfcn_int == 6937)
                    | (uarfcn_int == 6962) | (uarfcn_int == 6987) | (uarfcn_int == 7012) | ((uarfcn_int >= 6617) & (uarfcn_int <= 6813)) ) {
                return "1500 B32";
            } else {
                return "unknown";
            }
        }
    }


    //endregion

}
