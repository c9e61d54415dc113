package de.dorroza.gmonpro;

import android.app.Service;
import android.util.Log;
import com.google.android.gms.location.LocationListener;
import java.math.BigDecimal;
import java.math.RoundingMode;
import java.text.DecimalFormat;

/**
 * These helpers turn raw radio readings into display text. Integer.MAX_VALUE, Integer.MIN_VALUE,
 * -2147483647 and 268435455 mean "no reading" and usually become "--".
 */
public class MainService extends Service implements LocationListener {

    /**
     * Sets the 5G split. decode5GCid keeps 36 minus this value as the local cell id bits. If the
     * gNB part grows past 31 bits, Integer.parseInt overflows and the gNB part reads "error".
     */
    int gNBLength = 22;
    /**
     * The formatters must be assigned before any str_check_double or kHz-to-MHz helper runs, since
     * those call them directly.
     */
    DecimalFormat df0;
    DecimalFormat df1;
    DecimalFormat df2;
    DecimalFormat df4;
    DecimalFormat df5;
    DecimalFormat df6;

    // Maps an LTE EARFCN to "<frequency> <band>", or "unknown" if it lies in no known band.
    public String earfcn2band(String earfcn) {
        // "--" passes through unchanged. A null argument throws NullPointerException.
        if (earfcn.equals("--"))
            return earfcn;
        String band;
        final int earfcnInt;
        // Input that is not a number becomes Integer.MAX_VALUE here, which matches no range and
        // yields "unknown".
        earfcnInt = int_check(earfcn);
        // A value that falls in a gap between ranges, for example 4950 to 5009, returns "unknown".
        // Example: 6300 returns "800 B20".
        if (earfcnInt >= 0 & earfcnInt <= 599)
            band = "2100 B1";
        else if (earfcnInt >= 600 & earfcnInt <= 1199)
            band = "1900 B2";
        else if (earfcnInt >= 1200 & earfcnInt <= 1949)
            band = "1800 B3";
        else if (earfcnInt >= 1950 & earfcnInt <= 2399)
            band = "2100 B4";
        else if (earfcnInt >= 2400 & earfcnInt <= 2649)
            band = "850 B5";
        else if (earfcnInt >= 2650 & earfcnInt <= 2749)
            band = "850 B6";
        else if (earfcnInt >= 2750 & earfcnInt <= 3449)
            band = "2600 B7";
        else if (earfcnInt >= 3450 & earfcnInt <= 3799)
            band = "900 B8";
        else if (earfcnInt >= 3800 & earfcnInt <= 4149)
            band = "1800 B9";
        else if (earfcnInt >= 4150 & earfcnInt <= 4749)
            band = "2100 B10";
        else if (earfcnInt >= 4750 & earfcnInt <= 4949)
            band = "1500 B11";
        else if (earfcnInt >= 5010 & earfcnInt <= 5179)
            band = "700 B12";
        else if (earfcnInt >= 5180 & earfcnInt <= 5279)
            band = "700 B13";
        else if (earfcnInt >= 5280 & earfcnInt <= 5379)
            band = "750 B14";
        else if (earfcnInt >= 5730 & earfcnInt <= 5849)
            band = "700 B17";
        else if (earfcnInt >= 5850 & earfcnInt <= 5999)
            band = "850 B18";
        else if (earfcnInt >= 6000 & earfcnInt <= 6149)
            band = "850 B19";
        else if (earfcnInt >= 6150 & earfcnInt <= 6449)
            band = "800 B20";
        else if (earfcnInt >= 6450 & earfcnInt <= 6599)
            band = "1500 B21";
        else if (earfcnInt >= 6600 & earfcnInt <= 7399)
            band = "3500 B22";
        else if (earfcnInt >= 7500 & earfcnInt <= 7699)
            band = "2200 B23";
        else if (earfcnInt >= 7700 & earfcnInt <= 8039)
            band = "1600 B24";
        else if (earfcnInt >= 8040 & earfcnInt <= 8689)
            band = "1900 B25";
        else if (earfcnInt >= 8690 & earfcnInt <= 9039)
            band = "850 B26";
        else if (earfcnInt >= 9040 & earfcnInt <= 9209)
            band = "800 B27";
        else if (earfcnInt >= 9210 & earfcnInt <= 9659)
            band = "700 B28";
        else if (earfcnInt >= 9660 & earfcnInt <= 9769)
            band = "700 B29";
        else if (earfcnInt >= 9770 & earfcnInt <= 9869)
            band = "2300 B30";
        else if (earfcnInt >= 9870 & earfcnInt <= 9919)
            band = "450 B31";
        else if (earfcnInt >= 9920 & earfcnInt <= 10359)
            band = "1500 B32";
        else if (earfcnInt >= 36000 & earfcnInt <= 36199)
            band = "1900 TD B33";
        else if (earfcnInt >= 36200 & earfcnInt <= 36349)
            band = "2000 TD B34";
        else if (earfcnInt >= 36350 & earfcnInt <= 36949)
            band = "1900 TD B35";
        else if (earfcnInt >= 36950 & earfcnInt <= 37549)
            band = "1900 TD B36";
        else if (earfcnInt >= 37550 & earfcnInt <= 37749)
            band = "1900 TD B37";
        else if (earfcnInt >= 37750 & earfcnInt <= 38249)
            band = "2600 TD B38";
        else if (earfcnInt >= 38250 & earfcnInt <= 38649)
            band = "1900 TD B39";
        else if (earfcnInt >= 38650 & earfcnInt <= 39649)
           band = "2300 TD B40";
        else if (earfcnInt >= 39650 & earfcnInt <= 41589)
            band = "2500 TD B41";
        else if (earfcnInt >= 41590 & earfcnInt <= 43589)
          band = "3500 TD B42";
        else if (earfcnInt >= 43590 & earfcnInt <= 45589)
            band = "3700 TD B43";
        else if (earfcnInt >= 45590 & earfcnInt <= 46589)
            band = "700 TD B44";
        else if (earfcnInt >= 46590 & earfcnInt <= 46789)
            band = "1500 TD B45";
        else if (earfcnInt >= 46790 & earfcnInt <= 54539)
            band = "5200 TD B46";
        else if (earfcnInt >= 54540 & earfcnInt <= 55239)
            band = "5900 TD B47";
        else if (earfcnInt >= 55240 & earfcnInt <= 56739)
            band = "3600 TD B48";
        else if (earfcnInt >= 56740 & earfcnInt <= 58239)
            band = "3600 TD B49";
        else if (earfcnInt >= 58240 & earfcnInt <= 59089)
            band = "1500 TD B50";
        else if (earfcnInt >= 59090 & earfcnInt <= 59139)
            band = "1500 TD B51";
        else if (earfcnInt >= 59140 & earfcnInt <= 60139)
            band = "3300 TD B52";
        else if (earfcnInt >= 65536 & earfcnInt <= 66435)
            band = "2100 B65";
        else if (earfcnInt >= 66436 & earfcnInt <= 67335)
            band = "2100 B66";
        else if (earfcnInt >= 67336 & earfcnInt <= 67535)
            band = "750 B67";
        else if (earfcnInt >= 67536 & earfcnInt <= 67835)
            band = "750 B68";
        else if (earfcnInt >= 67836 & earfcnInt <= 68335)
            band = "2600 B69";
        else if (earfcnInt >= 68336 & earfcnInt <= 68585)
            band = "2000 B70";
        else if (earfcnInt >= 68586 & earfcnInt <= 68935)
            band = "600 B71";
        else if (earfcnInt >= 68936 & earfcnInt <= 68985)
            band = "450 B72";
        else if (earfcnInt >= 68986 & earfcnInt <= 69035)
            band = "450 B73";
        else if (earfcnInt >= 69036 & earfcnInt <= 69465)
            band = "1500 B74";
        else if (earfcnInt >= 69466 & earfcnInt <= 70315)
            band = "1500 B75";
        else if (earfcnInt >= 70316 & earfcnInt <= 70365)
            band = "1500 B76";
        else if (earfcnInt >= 70366 & earfcnInt <= 70545)
            band = "700 B85";
        else if (earfcnInt >= 255144 & earfcnInt <= 256143)
            band = "5200 B252";
        else if (earfcnInt >= 260894 & earfcnInt <= 262143)
            band = "5700 B255";
        else
            band = "unknown";
        return band;
    }

    // Maps an NR-ARFCN to "<frequency> <band>", or "unknown" if it lies in no known band.
    public String nrarfcn2band(String arfcn) {
        if (arfcn.equals("--"))
            return arfcn;
        String band;
        final int nrarfcnInt;
        nrarfcnInt = int_check(arfcn);
        // The ranges overlap, so the first match wins and reordering changes results. For example,
        // 530000 lies in both n7 and n41 and returns "2600 n7"; 655000 lies in both n77 and n78
        // and returns "3700 n77". Because n50 is checked first, 286400 itself is reported as n50.
        if (nrarfcnInt >= 422000 & nrarfcnInt <= 434000)
            band = "2100 n1";
        else if (nrarfcnInt >= 386000 & nrarfcnInt <= 398000)
            band = "1900 n2";
        else if (nrarfcnInt >= 361000 & nrarfcnInt <= 376000)
            band = "1800 n3";
        else if (nrarfcnInt >= 173800 & nrarfcnInt <= 178800)
            band = "850 n5";
        else if (nrarfcnInt >= 524000 & nrarfcnInt <= 538000)
            band = "2600 n7";
        else if (nrarfcnInt >= 185000 & nrarfcnInt <= 192000)
            band = "900 n8";
        else if (nrarfcnInt >= 145800 & nrarfcnInt <= 149200)
            band = "700 n12";
        else if (nrarfcnInt >= 158200 & nrarfcnInt <= 164200)
            band = "800 n20";
        else if (nrarfcnInt >= 151600 & nrarfcnInt <= 160600)
            band = "700 n28";
        else if (nrarfcnInt >= 514002 & nrarfcnInt <= 523998)
            band = "2600 n38";
        else if (nrarfcnInt >= 460000 & nrarfcnInt <= 480000)
            band = "2300 n40";
        else if (nrarfcnInt >= 499200 & nrarfcnInt <= 537999)
            band = "2500 n41";
        else if (nrarfcnInt >= 286400 & nrarfcnInt <= 303400)
            band = "1500 n50";
        else if (nrarfcnInt <= 286400 & nrarfcnInt >= 285400)
            band = "1500 n51";
        else if (nrarfcnInt >= 434001 & nrarfcnInt <= 440000)
            band = "2100 n66";
        else if (nrarfcnInt >= 123400 & nrarfcnInt <= 130400)
            band = "600 n71";
        else if (nrarfcnInt >= 653334 & nrarfcnInt <= 680000)
            band = "3700 n77";
        else if (nrarfcnInt >= 620000 & nrarfcnInt <= 665333)
            band = "3500 n78";
        else if (nrarfcnInt >= 693334 & nrarfcnInt <= 733333)
            band = "4700 n79";
        else if (nrarfcnInt >= 2054166 & nrarfcnInt <= 2104165)
            band = "28G n257";
        else if (nrarfcnInt >= 2016667 & nrarfcnInt <= 2070831)
            band = "26G n258";
        else if (nrarfcnInt >= 2270832 & nrarfcnInt <= 2337499)
            band = "41G n259";
        else if (nrarfcnInt >= 2229166 & nrarfcnInt <= 2279165)
            band = "39G n260";
        else if (nrarfcnInt >= 2070833 & nrarfcnInt <= 2084999)
            band = "28G n261";
        else
            band = "unknown";
        return band;
    }

    // Splits an LTE cell id into eNB id (all but the last two hex digits) and local cell id.
    public String[] decode4GCid(int cid_int) {
        String[] cids4G = new String[3];
        final String cid_hex = Integer.toHexString(cid_int);
        String CIDHex;
        String eNB_hex;
        // Integer.MAX_VALUE and 268435455 mean the id is unavailable, so all three fields become
        // "--".
        if (cid_int == Integer.MAX_VALUE | cid_int == 268435455) {
            cids4G[0] = "--";
            cids4G[1] = "--";
            cids4G[2] = "--";
        } else {
            // Ids of one or two hex digits have no eNB part, so it is forced to 0. A negative id
            // becomes eight hex digits, for example -1 gives eNB 16777215 and local id 255.
            if (cid_hex.length() <= 2) {
                CIDHex = cid_hex;
                eNB_hex = "0";
            } else {
                CIDHex = cid_hex.substring(cid_hex.length() - 2);
                eNB_hex = cid_hex.substring(0, cid_hex.length() - 2);
            }
            // Example: 0x1A2B3C (1715004) splits into "1a2b" and "3c", giving "6699", "60" and
            // "6699-60".
            int eNB_int = Integer.parseInt(eNB_hex, 16);
            int CIDDec = Integer.parseInt(CIDHex, 16);
            String eNB_String = String.valueOf(eNB_int);
            String CID_String = String.valueOf(CIDDec);
            cids4G[0] = eNB_String;
            cids4G[1] = CID_String;
            cids4G[2] = eNB_String + "-" + CID_String;
        }
        return cids4G;
    }

    // Splits an NR cell id into gNB id and local cell id; the local cell id takes the low (36 - gNBLength) bits.
    public String[] decode5GCid(long cid_long) {
        String[] cids5G = new String[3];
        String cid_bin = Long.toBinaryString(cid_long);
        String gNB_bin, gNB_String;
        String localCID_bin, localCID_String;
        final String errString = "err";
        // Long.MAX_VALUE is the only sentinel here; the int sentinels are not checked for 5G ids.
        if (cid_long == Long.MAX_VALUE) {
            cids5G[0] = "--";
            cids5G[1] = "--";
            cids5G[2] = "--";
        } else {
            try {
                // The binary string has no leading zeros, so the gNB part is whatever lies above
                // the low (36 - gNBLength) bits. With gNBLength 22: 81927 is "101" followed by 14
                // bits of 7, which gives "5-7". An id of 14 bits or fewer makes this substring
                // empty or out of range, so the result is "error".
                gNB_bin = cid_bin.substring(0, (cid_bin.length() - (36 - gNBLength)));
                gNB_String = String.valueOf(Integer.parseInt(gNB_bin, 2));
            } catch (Exception e) {
                Log.e("G-MoN Service", "5G gNB id decoding", e);
                gNB_String = "error";
            }
            try {
                localCID_bin = cid_bin.substring((cid_bin.length() - (36 - gNBLength)));
                localCID_String = String.valueOf(Integer.parseInt(localCID_bin, 2));
            } catch (Exception e) {
                Log.e("G-MoN Service", "5G local cell  id decoding", e);
                // This failure text is "err", while the gNB failure text is "error", so the two
                // halves can show different markers.
                localCID_String = errString;
            }
            cids5G[0] = gNB_String;
            cids5G[1] = localCID_String;
            cids5G[2] = gNB_String + "-" + localCID_String;
        }
        return cids5G;
    }

    public String str_check(int integer, int min_digits) {
        // The zero padding counts the minus sign, so -5 with three digits gives "-05".
        if (integer == Integer.MAX_VALUE | integer == Integer.MIN_VALUE | integer == -2147483647 | integer == 268435455) {
            return "--";
        } else
            return String.format("%0"+min_digits+"d", integer);
    }
    public String str_check(long lng, int min_digits) {
        // Only Long.MAX_VALUE counts as missing; other int sentinels print as numbers.
        if (lng == Long.MAX_VALUE) {
            return "--";
        } else
            return String.format("%0"+min_digits+"d", lng);
    }


    public String str_check(int integer, int min_digits, String unit) {
        if (integer == Integer.MAX_VALUE | integer == Integer.MIN_VALUE | integer == -2147483647 | integer == 268435455) {
            return "--";
        } else
            return String.format("%0"+min_digits+"d", integer)+unit;
    }

    public String str_check(int integer, int min_digits, int log_code) {
        String strSignalFail;
        String strInput = "";
        // log_code 1 gives "--", log_code 2 gives an empty string, and any other value gives the
        // text "2147483647".
        if (log_code == 1) {
            strSignalFail = "--";
        } else if (log_code == 2){
            strSignalFail = "";
        } else {
            // This fallback writes the sentinel back as the text "2147483647", which int_check
            // parses back to Integer.MAX_VALUE, so the "no reading" state survives a round trip.
            strSignalFail = String.valueOf(Integer.MAX_VALUE);
        }

        if (integer == Integer.MAX_VALUE | integer == Integer.MIN_VALUE | integer == -2147483647 | integer == 268435455) {
             strInput = strSignalFail;
            return strInput;
        } else
            return String.format("%0"+min_digits+"d", integer);
    }

    public String str_check_log(String int_str, int log_code) {
        String strSignalFail = "";
        boolean strContains = false;
        String strInput = int_str;
        // The match is on "--" anywhere in the string, so a value such as "-- dBm" is replaced as
        // well. A null argument throws.
        if (int_str.contains("--")) {
            if (log_code == 1) {
                strSignalFail = "--";
            } else if (log_code == 2){
                strSignalFail = "";
            } else {
                strSignalFail = String.valueOf(Integer.MAX_VALUE);
            }
            strContains = true;
            strInput = strSignalFail;
        }
        if (strContains) {
            return strInput;
        } else {
            return int_str;
        }
    }

    public String str_check(int integer, int min_digits, String unit, int input_check) {
        // input_check adds a caller-chosen sentinel, for example 0, on top of the fixed ones.
        if (integer == input_check |integer == Integer.MAX_VALUE | integer == Integer.MIN_VALUE | integer == -2147483647 | integer == 268435455) {
            return "--";
        } else
            return String.format("%0"+min_digits+"d", integer)+unit;
    }

    public String str_check_kHz2MHz(int inputdata) {
        double conversion;

        if (inputdata == Integer.MAX_VALUE | inputdata == Integer.MIN_VALUE | inputdata == -2147483647 | inputdata == 268435455) {
            return "--";
        } else
            conversion = ((double)inputdata)/1000;
            // A whole number of MHz uses df0 and any fraction uses df1. For example, 1800000 kHz
            // becomes df0's form of 1800 and 1842500 kHz becomes df1's form of 1842.5.
            if (conversion%1==0) {
                return (df0.format(conversion));
            } else {
                return (df1.format(conversion));
            }

    }

    public String str_check_kHz2MHz2(int inputdata) {
        double conversion;

        if (inputdata == Integer.MAX_VALUE | inputdata == Integer.MIN_VALUE | inputdata == -2147483647 | inputdata == 268435455) {
            return "--";
        } else
            conversion = ((double)inputdata)/1000;
        if (conversion%1==0) {
            return (df0.format(conversion)+" MHz");
        } else {
            return (df1.format(conversion)+" MHz");
        }

    }


    public String str_check_double(double dbl, int x_digits) {
        // Double.MIN_VALUE is the smallest positive double, not the most negative one. Negative
        // readings pass through unless they equal -Double.MAX_VALUE.
        if (dbl == Double.MAX_VALUE | dbl == Double.MIN_VALUE | dbl == -Double.MAX_VALUE | dbl == 268435455) {
            return "--";
        } else {
            // Any digit count other than 1, 2, 4 or 5, including 3, falls through to df6.
            if (x_digits == 1)
                return df1.format(dbl);
            else if (x_digits == 2)
                return df2.format(dbl);
            else if (x_digits == 4)
                return df4.format(dbl);
            else if (x_digits == 5)
                return df5.format(dbl);
            else
                return df6.format(dbl);
        }
    }


    public String str_check_double_log(double dbl, int x_digits, int log_code) {
        String strSignalFail;
        if (log_code == 1) {
            strSignalFail = "--";
        } else if (log_code == 2){
            strSignalFail = "";
        } else {
            strSignalFail = String.valueOf(Integer.MAX_VALUE);
        }
        // Unlike str_check_double, this also treats Integer.MAX_VALUE as "no reading", which
        // matches what int_check returns for bad input.
        if (dbl == Double.MAX_VALUE | dbl == Double.MIN_VALUE | dbl == -Double.MAX_VALUE | dbl == 268435455 | dbl == Integer.MAX_VALUE) {
            return strSignalFail;
        } else {
            if (x_digits == 1)
                return df1.format(dbl);
            else if (x_digits == 2)
                return df2.format(dbl);
            else if (x_digits == 4)
                return df4.format(dbl);
            else if (x_digits == 5)
                return df5.format(dbl);
            else
                return df6.format(dbl);
        }
    }

    public String str_check_double(double dbl, int x_digits, String unit) {
        if (dbl == Double.MAX_VALUE | dbl == Double.MIN_VALUE | dbl == -Double.MAX_VALUE | dbl == 268435455) {
            return "--";
        } else {
            if (x_digits == 1)
                return df1.format(dbl)+unit;
            else if (x_digits == 2)
                return df2.format(dbl)+unit;
            else if (x_digits == 4)
                return df4.format(dbl)+unit;
            else if (x_digits == 5)
                return df5.format(dbl)+unit;
            else
                return df6.format(dbl)+unit;
        }
    }

    /**
     * input_check is a float widened to double. It only equals dbl when dbl holds exactly that
     * float value; for example, 0.1f does not equal 0.1.
     */
    public String str_check_double(double dbl, int x_digits, String unit, float input_check) {
        if (dbl == input_check | dbl == Double.MAX_VALUE | dbl == Double.MIN_VALUE | dbl == -Double.MAX_VALUE | dbl == 268435455) {
            return "--";
        } else {
            if (x_digits == 1)
                return df1.format(dbl)+unit;
            else if (x_digits == 2)
                return df2.format(dbl)+unit;
            else if (x_digits == 4)
                return df4.format(dbl)+unit;
            else if (x_digits == 5)
                return df5.format(dbl)+unit;
            else
                return df6.format(dbl)+unit;
        }
    }

    public int int_check(String str) {
        int int_number;
        // "--" and unparsable text both map to Integer.MAX_VALUE, the same value the formatters
        // treat as "no reading". A null argument throws.
        if (str.equals("--"))
            int_number = Integer.MAX_VALUE;
        else {
            try {
                int_number = Integer.parseInt(str);
            } catch (Exception e) {
                int_number = Integer.MAX_VALUE;
            }
        }
        return int_number;
    }

    public long long_check(String str) {
        long long_int;
        // "--" and unparsable text both map to Long.MAX_VALUE, which str_check(long, int) turns
        // back into "--".
        if (str.equals("--"))
            long_int = Long.MAX_VALUE;
        else {
            try {
                long_int = Long.parseLong(str);
            } catch (Exception e) {
                long_int = Long.MAX_VALUE;
            }
        }
        return long_int;
    }

    public static double round(double value, int places){
        // A negative scale is rejected before BigDecimal sees it.
        if (places < 0) throw new IllegalArgumentException();

        // new BigDecimal(double) keeps the exact binary value, so HALF_UP acts on that value.
        // round(2.675, 2) gives 2.67, because 2.675 is stored slightly below itself. NaN or
        // infinity throws NumberFormatException.
        BigDecimal bd = new BigDecimal(value);
        bd = bd.setScale(places, RoundingMode.HALF_UP);
        return bd.doubleValue();
    }

    // Splits a UMTS cell id above 65535 into the low 16 bits (cell id) and the RNC id above them.
    public String[] decode3GCid(int cid_int) {
        String[] cids3G = new String[2];

        if(cid_int == Integer.MAX_VALUE) {
            cids3G[0] = "--";
            cids3G[1] = "--";
        } else {
            cids3G[0] = String.valueOf(cid_int);
            cids3G[1] = "--";
            // Only ids above 16 bits carry an upper part. The low four hex digits form the cell id
            // and the rest form the upper id.
            if (cid_int > 65535) {
                final String cellID = Integer.toHexString(cid_int);
                final String CIDHex = cellID.substring(cellID.length() - 4);
                final String eNB_hex = cellID.substring(0, cellID.length() - 4);
                final int CIDDec = Integer.parseInt(CIDHex, 16);
                final int eNB_int = Integer.parseInt(eNB_hex, 16);
                final String CIDStr = String.valueOf(CIDDec);
                final String eNB_String = String.valueOf(eNB_int);
                // Unlike the 4G and 5G results, index 0 here holds the local cell id and index 1
                // the upper part. For example, 0x2A1234 gives ["4660", "42"]. Ids of 65535 or
                // below, including negatives, stay as the raw decimal with "--" beside it.
                cids3G[0] = CIDStr;
                cids3G[1] = eNB_String;
            }
        }
        return cids3G;
    }

}
