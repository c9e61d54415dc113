package de.dorroza.gmonpro;
import android.app.Service;
import android.database.sqlite.SQLiteDatabase;
import android.media.Ringtone;
import android.os.Build;
import android.telephony.CellInfo;
import android.telephony.TelephonyManager;
import android.telephony.gsm.GsmCellLocation;
import android.util.Log;
import com.google.android.gms.location.LocationListener;
import java.util.List;
import java.util.Set;

public class MainService extends Service implements LocationListener{

  CellData CellDataS1BS;
  CellData CellDataS2BS;
  CellData CellDataS3BS;

  SimData Sim1;
  SimData Sim2;
  SimData Sim3;

  TelephonyManager tm, tm2, tm3;
  TelephonyManager tm1;
  int phonetype =0;

  CLFCellData clfcell1;
  CLFCellData clfcell2;

  GsmCellLocation gsmloc;
  int gsmloc_cid =-1;
  int gsmloc_lac=-1;
  int gsmloc_psc=-1;

  Runnable runnable;

  int simcards = -1;
  int mapNeighbourRadius = 1000;

  SQLiteDatabase db;
  String[] nachbarn1, nachbarn2;

  boolean isNotifyC1Select = false;
  boolean isNotifyC1Search = false;
  boolean isNotifyC2Search = false;
  boolean isNotifyC2Select = false;
  Ringtone rCell1Select, rCell2Select, rCell1Search, rCell2Search;
  String cid1Notify="0";
  String cid2Notify="0";
  /**
   * Starting at "--" means the first valid cell always counts as changed, since a cid_raw of "--"
   * never passes hasCellChanged.
   */
  String str_1serv_rawcid_old="--";
  String str_2serv_rawcid_old="--";
  Set<String> lac_selections, lac3G_selections;

  List<CellInfo> GlobalCellInfoList1 = null;
  List<CellInfo> GlobalCellInfoList2 = null;

  boolean isFusedLocationMissing = false;

  boolean isNewCell1Log = false;
  boolean isNewCell2Log = false;
  boolean isNewCell1Marker = false;
  boolean isNewCell2Marker = false;

  boolean isSysCriterion;
  boolean isOnlyActiveSys = false;
  boolean showAllPlmnInMap = true;

  private class CellInfoResultsCallback extends TelephonyManager.CellInfoCallback {
    public List<CellInfo> cellInfo;

    @Override
    public synchronized void onCellInfo(List<CellInfo> cells) {
      cellInfo = cells;
      notifyAll();
    }

    /**
     * Overloads Object.wait rather than overriding it, so callers passing an int land here. If
     * onCellInfo already ran, it returns at once instead of sleeping for the full timeout.
     * Otherwise the notifyAll in onCellInfo or the timeout ends the wait, and on timeout cellInfo
     * stays null.
     */
    public synchronized void wait(int timeoutMillis) throws InterruptedException {
      if (cellInfo == null) super.wait(timeoutMillis); // do not wait if list already available
    }
  }

  boolean isDBOld = false;

  public void getMapCLFNeighbours1() {

    // A latitude or longitude of exactly 0.0 is read as no fix; nachbarn1 then keeps its previous
    // result.
    if (getFusedLatitude()!=0.0 && getFusedLongitude()!=0.0) {
      isFusedLocationMissing = false;
      // With isOnlyActiveSys the search is limited to the serving cell's system; otherwise 0 is
      // passed as sys.
      if (isOnlyActiveSys){
        nachbarn1 = DBHelper.searchCellTowerNeighbours(db, getFusedLatitude(), getFusedLongitude(),
            CellDataS1BS.sys, int_check(CellDataS1BS.mcc+CellDataS1BS.mnc), mapNeighbourRadius, showAllPlmnInMap);
      } else {
        nachbarn1 = DBHelper.searchCellTowerNeighbours(db, getFusedLatitude(), getFusedLongitude(),
            0, int_check(CellDataS1BS.mcc+CellDataS1BS.mnc), mapNeighbourRadius, showAllPlmnInMap);
      }

      // isDBOld follows the flag DBHelper leaves after this search.
      if (DBHelper.isDBOldVersion){isDBOld=true;}else{isDBOld=false;}
    } else {
      isFusedLocationMissing = true;
    }
  }

  public void getMapCLFNeighbours2() {
    if (getFusedLatitude()!=0.0 && getFusedLongitude()!=0.0) {
      isFusedLocationMissing = false;
      if (isOnlyActiveSys){
        nachbarn2 = DBHelper.searchCellTowerNeighbours(db, getFusedLatitude(), getFusedLongitude(),
            CellDataS2BS.sys, int_check(CellDataS2BS.mcc+CellDataS2BS.mnc), mapNeighbourRadius, showAllPlmnInMap);
      } else{
        nachbarn2 = DBHelper.searchCellTowerNeighbours(db, getFusedLatitude(), getFusedLongitude(),
            0, int_check(CellDataS2BS.mcc+CellDataS2BS.mnc), mapNeighbourRadius, showAllPlmnInMap);
      }
      if (DBHelper.isDBOldVersion){isDBOld=true;}else{isDBOld=false;}
    } else {
      isFusedLocationMissing = true;
    }
  }


  public void getBandwidth() {
    int loops = 0;

    // getCellBandwidths needs API 28; below it no field changes.
    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {

      try {
        CellDataS1BS.cellBandwidths = tm1.getServiceState().getCellBandwidths();
        CellDataS1BS.ca_nr = CellDataS1BS.cellBandwidths.length;

        if (simcards>1) {
          CellDataS2BS.cellBandwidths = tm2.getServiceState().getCellBandwidths();
          CellDataS2BS.ca_nr = CellDataS2BS.cellBandwidths.length;
        }

        if (simcards>2) {
          CellDataS3BS.cellBandwidths = tm3.getServiceState().getCellBandwidths();
          CellDataS3BS.ca_nr = CellDataS3BS.cellBandwidths.length;
        }

      } catch (NullPointerException e) {
        // Any null along the way zeroes ca_nr for all three slots, yet cellBandwidths already set
        // for an earlier slot is kept and still formatted below.
        CellDataS1BS.ca_nr = 0;
        CellDataS2BS.ca_nr = 0;
        CellDataS3BS.ca_nr = 0;
      }

      // All three CellData objects must exist even with one SIM, since this formatting and the
      // catch touch every slot regardless of simcards. Entries are joined with commas, e.g. two
      // bandwidths give "a,b" of their converted values. A null or empty array falls back to the
      // single bandwidth field.
      if (CellDataS1BS.cellBandwidths != null && CellDataS1BS.cellBandwidths.length > 0) {
        loops = CellDataS1BS.cellBandwidths.length;

        for (int i=0;i<loops;i++){
          if (i == 0){
            CellDataS1BS.bandwidths_text = str_check_kHz2MHz(CellDataS1BS.cellBandwidths[i]);
          } else {
            CellDataS1BS.bandwidths_text = CellDataS1BS.bandwidths_text + "," + str_check_kHz2MHz(CellDataS1BS.cellBandwidths[i]);
          }
        }
      } else {
        CellDataS1BS.bandwidths_text = str_check_kHz2MHz(CellDataS1BS.bandwidth);
      }

      if (CellDataS2BS.cellBandwidths != null && CellDataS2BS.cellBandwidths.length > 0) {
        loops = CellDataS2BS.cellBandwidths.length;

        for (int i=0;i<loops;i++){
          if (i == 0){
            CellDataS2BS.bandwidths_text = str_check_kHz2MHz(CellDataS2BS.cellBandwidths[i]);
          } else {
            CellDataS2BS.bandwidths_text = CellDataS2BS.bandwidths_text + "," + str_check_kHz2MHz(CellDataS2BS.cellBandwidths[i]);
          }
        }
      } else {
        CellDataS2BS.bandwidths_text = str_check_kHz2MHz(CellDataS2BS.bandwidth);
      }

      if (CellDataS3BS.cellBandwidths != null && CellDataS3BS.cellBandwidths.length > 0) {
        loops = CellDataS3BS.cellBandwidths.length;

        for (int i=0;i<loops;i++){
          if (i == 0){
            CellDataS3BS.bandwidths_text = str_check_kHz2MHz(CellDataS3BS.cellBandwidths[i]);
          } else {
            CellDataS3BS.bandwidths_text = CellDataS3BS.bandwidths_text + "," + str_check_kHz2MHz(CellDataS3BS.cellBandwidths[i]);
          }
        }
      } else {
        CellDataS3BS.bandwidths_text = str_check_kHz2MHz(CellDataS3BS.bandwidth);
      }
    }
  }

  private List<CellInfo> getCellInfo() {

    CellInfoResultsCallback callback = new CellInfoResultsCallback();
    // The executor runs the callback on whatever thread delivers it, and that can happen before
    // wait is entered; the null check in wait covers that case. The result is null if nothing
    // arrives within 900 ms or the wait is interrupted.
    tm.requestCellInfoUpdate(runnable -> runnable.run(), callback);
    try {
      callback.wait(900);
    } catch (InterruptedException e) {
      Log.e("G-MoN Service", "CellInfoCallback was interrupted: " + e);
    }

    return callback.cellInfo;
  }

  private List<CellInfo> getCellInfo1() {
    System.currentTimeMillis();

    CellInfoResultsCallback callback = new CellInfoResultsCallback();
    tm1.requestCellInfoUpdate(runnable -> runnable.run(), callback);
    try {
      callback.wait(900);
    } catch (InterruptedException e) {
      Log.e("G-MoN Service", "CellInfoCallback was interrupted: " + e);
    }

    // Stores the result even when it is null, so a timed-out request clears GlobalCellInfoList1.
    copyCellInfoList1(callback.cellInfo);

    return callback.cellInfo;
  }

  private void copyCellInfoList1(List<CellInfo> x) {
    GlobalCellInfoList1 = x;
  }

  private void copyCellInfoList2(List<CellInfo> x) {
    GlobalCellInfoList2 = x;
  }

  private List<CellInfo> getCellInfo2() {
    CellInfoResultsCallback callback = new CellInfoResultsCallback();
    tm2.requestCellInfoUpdate(runnable -> runnable.run(), callback);
    try {
      callback.wait(900);
    } catch (InterruptedException e) {
      Log.e("G-MoN Service", "CellInfoCallback was interrupted: " + e);
    }

    copyCellInfoList2(callback.cellInfo);

    return callback.cellInfo;
  }

  private List<CellInfo> getCellInfo3() {
    CellInfoResultsCallback callback = new CellInfoResultsCallback();
    tm3.requestCellInfoUpdate(runnable -> runnable.run(), callback);
    try {
      callback.wait(900);
    } catch (InterruptedException e) {
      Log.e("G-MoN Service", "CellInfoCallback was interrupted: " + e);
    }

    // Unlike slots 1 and 2, the third slot's result is not kept in a field.
    return callback.cellInfo;
  }

  public void checkRoaming() {
    Log.i("G-MoN Service", "1 Sim: checkroaming test ");
    // simcards starts at -1, so nothing is classified until the SIM count is set.
    if (simcards > 0) {
      Log.i("G-MoN Service", "1 Sim: checkroaming ");

      // Home needs both mcc and mnc to match, National only the mcc; anything else is "Yes".
      if ((Sim1.mcc.equals(CellDataS1BS.mcc) & (Sim1.mnc.equals(CellDataS1BS.mnc)))) {
        CellDataS1BS.roaming = "Home";
      } else if ((Sim1.mcc.equals(CellDataS1BS.mcc))) {
        CellDataS1BS.roaming = "National";
      } else {
        CellDataS1BS.roaming = "Yes";
      }
    }
    if (simcards > 1) {
      Log.i("G-MoN Service", "2 Sim: checkroaming");

      if ((Sim2.mcc.equals(CellDataS2BS.mcc) & (Sim2.mnc.equals(CellDataS2BS.mnc)))) {
        CellDataS2BS.roaming = "Home";
      } else if ((Sim2.mcc.equals(CellDataS2BS.mcc))) {
        CellDataS2BS.roaming = "National";
      } else {
        CellDataS2BS.roaming = "Yes";
      }
    }
    if (simcards > 2) {
      Log.i("G-MoN Service", "3 Sim: checkroaming");
      if ((Sim3.mcc.equals(CellDataS3BS.mcc) & (Sim3.mnc.equals(CellDataS3BS.mnc)))) {
        CellDataS3BS.roaming = "Home";
      } else if ((Sim3.mcc.equals(CellDataS3BS.mcc))) {
        CellDataS3BS.roaming = "National";
      } else {
        CellDataS3BS.roaming = "Yes";
      }
    }
  }

  public void checkRoamingNew() {
    if (simcards > 0) {
      Log.i("G-MoN Service", "1 Sim: checkroamingnew ");
      // The platform roaming flag decides first. When not roaming, the mcc is never compared.
      if(tm1.isNetworkRoaming()) {
        if ((Sim1.mcc.equals(CellDataS1BS.mcc))) {
          CellDataS1BS.roaming = "NATL";
        } else {
          CellDataS1BS.roaming = "INTL";
        }
      } else {
        if ((Sim1.mnc.equals(CellDataS1BS.mnc))) {
          CellDataS1BS.roaming = "HOME";
        } else {
          // Not roaming but with a different mnc: if the registered PLMN still ends in the cell's
          // mnc, e.g. "26202" with "02", it counts as home; otherwise it is reported as MOCN.
          if(CellDataS1BS.registered_plmn.endsWith(CellDataS1BS.mnc)) {
            CellDataS1BS.roaming = "HOME";
          } else {
            CellDataS1BS.roaming = "MOCN";
          }
        }
      }
    }

    if (simcards > 1) {
      Log.i("G-MoN Service", "2 Sim: checkroamingnew");

      if(tm2.isNetworkRoaming()) {
        if ((Sim2.mcc.equals(CellDataS2BS.mcc))) {
          CellDataS2BS.roaming = "NATL";
        } else {
          CellDataS2BS.roaming = "INTL";
        }
      } else {
        if ((Sim2.mnc.equals(CellDataS2BS.mnc))) {
          CellDataS2BS.roaming = "HOME";
        } else {
          if(CellDataS2BS.registered_plmn.endsWith(CellDataS2BS.mnc)) {
            CellDataS2BS.roaming = "HOME";
          } else {
            CellDataS2BS.roaming = "MOCN";
          }
        }
      }
    }

    if (simcards > 2) {
      Log.i("G-MoN Service", "3 Sim: checkroamingnew");
      if(tm3.isNetworkRoaming()) {
        if ((Sim3.mcc.equals(CellDataS3BS.mcc))) {
          CellDataS3BS.roaming = "NATL";
        } else {
          CellDataS3BS.roaming = "INTL";
        }
      } else {
        if ((Sim3.mnc.equals(CellDataS3BS.mnc))) {
          CellDataS3BS.roaming = "HOME";
        } else {
          if(CellDataS3BS.registered_plmn.endsWith(CellDataS3BS.mnc)) {
            CellDataS3BS.roaming = "HOME";
          } else {
            CellDataS3BS.roaming = "MOCN";
          }
        }
      }
    }
  }

  // Replaces the selected digits of a five-digit LAC with SQL wildcards
  public String queryLAC(String dez, int tech) {
    // Only five-character LACs are masked; any other length comes back unchanged. Selections "1."
    // to "5." map to positions 0 to 4 and other entries are ignored, so "12345" with {"2.","5."}
    // becomes "1_34_". Each "_" matches one character in a SQL LIKE.
    StringBuffer sb =  new StringBuffer(dez);
    if (sb.length() == 5) {
      // tech 1 uses lac_selections; every other system value uses lac3G_selections.
      if (tech == 1) {
        for (String s : lac_selections) {
          if ("1.".equals(s)) {
            sb.replace(0,1,"_");
          }
          if ("2.".equals(s)) {
            sb.replace(1,2,"_");
          }
          if ("3.".equals(s)) {
            sb.replace(2,3,"_");
          }
          if ("4.".equals(s)) {
            sb.replace(3,4,"_");
          }
          if ("5.".equals(s)) {
            sb.replace(4,5,"_");
          }
        }
      } else {
        for (String s : lac3G_selections) {
          if ("1.".equals(s)) {
            sb.replace(0,1,"_");
          }
          if ("2.".equals(s)) {
            sb.replace(1,2,"_");
          }
          if ("3.".equals(s)) {
            sb.replace(2,3,"_");
          }
          if ("4.".equals(s)) {
            sb.replace(3,4,"_");
          }
          if ("5.".equals(s)) {
            sb.replace(4,5,"_");
          }
        }
      }
    }
    return sb.toString();
  }


  public void getCLFCellData() {
    try {
      String[] querry;

      if (isSysCriterion) {
        // For sys 4 and 5 the lookup keys on cid_raw and passes five wildcards, so any
        // five-character LAC matches and the LAC plays no part.
        if (CellDataS1BS.sys == 4 || CellDataS1BS.sys == 5) {
          // The PLMN key is the mcc and mnc strings joined before conversion, e.g. "262" and "01"
          // give "26201".
          querry = DBHelper.searchCellTower(this, db, int_check(CellDataS1BS.mcc+CellDataS1BS.mnc),
              long_check(CellDataS1BS.cid_raw), "_____", CellDataS1BS.sys);
        } else {
          querry = DBHelper.searchCellTower(this, db, int_check(CellDataS1BS.mcc+CellDataS1BS.mnc),
              long_check(CellDataS1BS.cid), queryLAC(CellDataS1BS.lac,CellDataS1BS.sys), CellDataS1BS.sys);
        }
      } else {
        if (CellDataS1BS.sys == 4 || CellDataS1BS.sys == 5) {
          querry = DBHelper.searchCellTowerWithoutSys(this, db, int_check(CellDataS1BS.mcc+CellDataS1BS.mnc),
              long_check(CellDataS1BS.cid_raw), "_____", CellDataS1BS.sys);
        } else {
          querry = DBHelper.searchCellTowerWithoutSys(this, db, int_check(CellDataS1BS.mcc+CellDataS1BS.mnc),
              long_check(CellDataS1BS.cid), queryLAC(CellDataS1BS.lac,CellDataS1BS.sys), CellDataS1BS.sys);
        }
      }

      // The result must hold at least 12 entries in this fixed order. A NumberFormatException
      // leaves clfcell1 half updated: fields before the bad entry take new values, and the rest
      // keep the old ones.
      clfcell1.text = querry[0];
      clfcell1.lat = Float.parseFloat(querry[1]);
      clfcell1.lon = Float.parseFloat(querry[2]);
      clfcell1.rat = Integer.parseInt(querry[3]);
      clfcell1.sys = Integer.parseInt(querry[4]);
      clfcell1.label = querry[5];
      clfcell1.azi = Integer.parseInt(querry[6]);
      clfcell1.height = Float.parseFloat(querry[7]);
      clfcell1.hbw = Integer.parseInt(querry[8]);
      clfcell1.vbw = Integer.parseInt(querry[9]);
      clfcell1.tilt = Integer.parseInt(querry[10]);
      clfcell1.loc = querry[11];
      clfcell1.cidraw = CellDataS1BS.cid_raw;
    }
    catch (NumberFormatException nfe) {
      nfe.printStackTrace();
    } catch (NullPointerException error) {
      // A null result ends here; only text changes, and the other clfcell1 fields keep the
      // previous cell's values.
      error.printStackTrace();
      clfcell1.text = getString(R.string.clf_error_db);
    }
  }

  public void getCLFCellData2() {
    try {
      String[] querry2;

      if (isSysCriterion) {
        if (CellDataS2BS.sys == 4 || CellDataS2BS.sys == 5) {
          querry2 = DBHelper.searchCellTower(this, db, int_check(CellDataS2BS.mcc+CellDataS2BS.mnc),
              long_check(CellDataS2BS.cid_raw), "_____", CellDataS2BS.sys);
        } else {
          querry2 = DBHelper.searchCellTower(this, db, int_check(CellDataS2BS.mcc+CellDataS2BS.mnc),
              long_check(CellDataS2BS.cid), queryLAC(CellDataS2BS.lac,CellDataS2BS.sys), CellDataS2BS.sys);
        }
      } else {
        if (CellDataS2BS.sys == 4 || CellDataS2BS.sys == 5){
          querry2 = DBHelper.searchCellTowerWithoutSys(this, db, int_check(CellDataS2BS.mcc+CellDataS2BS.mnc),
              long_check(CellDataS2BS.cid_raw), "_____", CellDataS2BS.sys);
        } else {
          querry2 = DBHelper.searchCellTowerWithoutSys(this, db, int_check(CellDataS2BS.mcc+CellDataS2BS.mnc),
              long_check(CellDataS2BS.cid), queryLAC(CellDataS2BS.lac,CellDataS2BS.sys), CellDataS2BS.sys);
        }
      }

      clfcell2.text = querry2[0];
      clfcell2.lat = Float.parseFloat(querry2[1]);
      clfcell2.lon = Float.parseFloat(querry2[2]);
      clfcell2.rat = Integer.parseInt(querry2[3]);
      clfcell2.sys = Integer.parseInt(querry2[4]);
      clfcell2.label = querry2[5];
      clfcell2.azi = Integer.parseInt(querry2[6]);
      clfcell2.height = Float.parseFloat(querry2[7]);
      clfcell2.hbw = Integer.parseInt(querry2[8]);
      clfcell2.vbw = Integer.parseInt(querry2[9]);
      clfcell2.tilt = Integer.parseInt(querry2[10]);
      clfcell2.loc = querry2[11];
      clfcell2.cidraw = CellDataS2BS.cid_raw;

    }
    catch (NumberFormatException nfe) {
      nfe.printStackTrace();
    } catch (NullPointerException error) {
      error.printStackTrace();
      clfcell2.text = getString(R.string.clf_error_db);
    }
  }

  public boolean hasCellChanged(){
    // Uses & rather than &&, so every equals call runs and cid_raw, lac, mnc and mcc must all be
    // non-null. A change counts only when the cell id, system or LAC differs and none of cid_raw,
    // mnc or mcc is the "--" placeholder.
    if ((!CellDataS1BS.cid_raw.equals(str_1serv_rawcid_old) || CellDataS1BS.sys != CellDataS1BS.sys_old
        || !CellDataS1BS.lac.equals(CellDataS1BS.lac_old)) & (!CellDataS1BS.cid_raw.equals("--") &
        !CellDataS1BS.mnc.equals("--") & !CellDataS1BS.mcc.equals("--"))){
      // Stores the new identity first so the next call compares against this cell.
      str_1serv_rawcid_old = CellDataS1BS.cid_raw;
      CellDataS1BS.lac_old = CellDataS1BS.lac;
      CellDataS1BS.sys_old = CellDataS1BS.sys;
      // Integer.MAX_VALUE marks the timing advance as unknown until a value for the new cell is
      // read.
      CellDataS1BS.ta = Integer.MAX_VALUE;
      isNewCell1Log = true;
      isNewCell1Marker = true;

      if (isNotifyC1Select) {
        rCell1Select.play();
      }
      // The search tone plays only when the new cell's cid_raw equals cid1Notify.
      if (isNotifyC1Search && CellDataS1BS.cid_raw.equals(cid1Notify)) {
        rCell1Search.play();
      }
      return true;

    } else {
      return false;
    }
  }

  public boolean hasCell2Changed(){
    if ((!CellDataS2BS.cid_raw.equals(str_2serv_rawcid_old) || CellDataS2BS.sys != CellDataS2BS.sys_old
        || !CellDataS2BS.lac.equals(CellDataS2BS.lac_old)) & (!CellDataS2BS.cid_raw.equals("--") &
        !CellDataS2BS.mnc.equals("--") & !CellDataS2BS.mcc.equals("--"))){
      str_2serv_rawcid_old = CellDataS2BS.cid_raw;
      CellDataS2BS.lac_old = CellDataS2BS.lac;
      CellDataS2BS.sys_old = CellDataS2BS.sys;
      CellDataS2BS.ta = Integer.MAX_VALUE;
      isNewCell2Log = true;
      isNewCell2Marker = true;
      if (isNotifyC2Select) {
        rCell2Select.play();
      }
      if (isNotifyC2Search  && CellDataS2BS.cid_raw.equals(cid2Notify)) {
        rCell2Search.play();
      }
      return true;

    } else {
      return false;
    }
  }

  public void GsmLocationData() {
    if (phonetype == TelephonyManager.PHONE_TYPE_GSM) {

      try {
        // Any failure here, including a null location or one of another type, sets all three ids
        // to Integer.MAX_VALUE, the same value used for non-GSM phones.
        gsmloc = (GsmCellLocation) tm.getCellLocation();
        // The update request does not block; the ids below come from the location already read.
        GsmCellLocation.requestLocationUpdate();

        gsmloc_cid = gsmloc.getCid();
        gsmloc_lac = gsmloc.getLac();
        gsmloc_psc = gsmloc.getPsc();
      } catch (Exception e) {
        gsmloc_psc = Integer.MAX_VALUE;
        gsmloc_lac = Integer.MAX_VALUE;
        gsmloc_cid = Integer.MAX_VALUE;
      }
    } else {
      gsmloc_psc = Integer.MAX_VALUE;
      gsmloc_lac = Integer.MAX_VALUE;
      gsmloc_cid = Integer.MAX_VALUE;
    }
  }
}
