/*
 * Keeps cell-tower records (table clf) and WLAN access-point records (table wlan) in one SQLite
 * file named gmon.db, inside a directory held in the static DB_FILE_PATH. The constructor makes
 * sure the file and both tables exist and then closes it again, so callers get a working handle
 * from getWritableDatabase. They pass that handle to the static methods, which insert, update,
 * dump, count and search rows. The cell searches return fixed-layout String arrays, with
 * placeholder values when nothing matches. The neighbour search also sets the shared
 * isDBOldVersion flag, depending on which column set the table supports.
 */
package de.dorroza.gmonpro;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;
import android.util.Log;

import com.google.android.gms.maps.model.LatLng;
import com.google.maps.android.SphericalUtil;

import java.io.File;

/**
 * Instance state is only the database handle; every other member is static, so the static query
 * methods work on whatever handle the caller supplies.
 */
public class DBHelper {
	private static final String 	TAG 				= "G-MoN";

	private static final String 	DB_NAME 			= "gmon.db";
	private static final int 		DB_VERSION 			= 1;
	/**
	 * Public and mutable: each constructor call overwrites it, and getWritableDatabase reads it,
	 * so the last path given to any instance decides where every instance opens the file.
	 */
	public static String			DB_FILE_PATH		= "/sdcard/gmonpro";
	private static final String 	CLF_TABLE_NAME 		= "clf";
	private static final String 	WLAN_TABLE_NAME 	= "wlan";
	/**
	 * Schema of the cell table; the column names here must match the CLF_COL_* constants below,
	 * which inserts and lookups use. SQLite keeps only the type affinity of declarations like
	 * INT(6) or DOUBLE(8,6) and ignores the sizes, so no range is enforced. lac is TEXT while net
	 * and cid are numeric.
	 */
	private static final String		CLF_CREATE      	= "create table " + CLF_TABLE_NAME + " (_id integer not null primary key autoincrement, "
																																				+ "net INT(6), "
																																				+ "cid INT(5), "
																																				+ "lac TEXT, "
																																				+ "rnc INT(5), "
																																				+ "lat DOUBLE(8,6), "
																																				+ "lon DOUBLE(9,6), "
																																				+ "rat INT(2), "
																																				+ "description TEXT, "
																																				+ "sys INT(1), "
																																				+ "label TEXT, "
																																				+ "azi INT(3), "
																																				+ "height DOUBLE(4,2), "
																																				+ "hw INT(3), "
																																				+ "vw INT(3), "
																																				+ "tilt INT(3), "
																																				+ "loc TEXT, "
																																				+ "timestamp INT, "
																																				+ "beam INT(1) "
																																				+ ") ";
	/**
	 * Schema of the WLAN table; as with the clf table, the WLAN_COL_* constants must spell these
	 * column names exactly.
	 */
	private static final String		WLAN_CREATE 		= "create table " + WLAN_TABLE_NAME + " (_id integer not null primary key autoincrement, "
																																				+ "bssid TEXT, "
																																				+ "lat DOUBLE(8,6), "
																																				+ "lon DOUBLE(9,6), "
																																				+ "ssid TEXT, "
																																				+ "crypt TEXT, "
																																				+ "beaconinterval INT(3), "
																																				+ "connectionmode TEXT, "
																																				+ "channel INT(2), "
																																				+ "rxl INT(4), "
																																				+ "timestamp INT "
																																				+ ")";
	private static final String 	CLF_COL_NET 		= "net";
	private static final String 	CLF_COL_CID 		= "cid";
	private static final String 	CLF_COL_BEAM 		= "beam";
	private static final String 	CLF_COL_LAC 		= "lac";
	private static final String 	CLF_COL_RNC 		= "rnc";
	private static final String 	CLF_COL_LAT 		= "lat";
	private static final String 	CLF_COL_LON 		= "lon";
	private static final String 	CLF_COL_RAT 		= "rat";
	private static final String 	CLF_COL_DESCRIPTION = "description";
	private static final String 	CLF_COL_SYS 		= "sys";
	private static final String 	CLF_COL_LABEL 		= "label";
	private static final String 	CLF_COL_AZI 		= "azi";
	private static final String 	CLF_COL_HEIGHT 		= "height";
	private static final String 	CLF_COL_HW 			= "hw";
	private static final String 	CLF_COL_VW 			= "vw";
	private static final String 	CLF_COL_TILT 		= "tilt";
	private static final String 	CLF_COL_LOC 		= "loc";
	private static final String 	CLF_COL_TIMESTAMP 	= "timestamp";
	/**
	 * Handle owned by this instance; the constructor closes it, and getWritableDatabase replaces
	 * it with a freshly opened one.
	 */
	private SQLiteDatabase			database;
	private static final String 	WLAN_COL_BSSID 		= "bssid";
	private static final String 	WLAN_COL_LAT 		= "lat";
	private static final String 	WLAN_COL_LON 		= "lon";
	private static final String 	WLAN_COL_SSID 		= "ssid";
	private static final String 	WLAN_COL_CRYPT 		= "crypt";
	private static final String 	WLAN_COL_BEACONINTERVAL = "beaconinterval";
	private static final String 	WLAN_COL_CONNECTIONMODE = "connectionmode";
	private static final String 	WLAN_COL_CHANNEL   	= "channel";
	private static final String 	WLAN_COL_RXL 		= "rxl";
	private static final String 	WLAN_COL_TIMESTAMP 	= "timestamp";
	/**
	 * Shared across all callers and set only by searchCellTowerNeighbours: true when the clf table
	 * lacked the beam or rnc column on the last neighbour query.
	 */
	public static boolean			isDBOldVersion		= false;
		
	  /**
	   * Opening with OPEN_READWRITE fails with SQLiteException when the file does not exist yet;
	   * only in that case is the file created and are both tables added. The finally block closes
	   * the handle on both paths, so callers must call getWritableDatabase before using it.
	   */
	  public DBHelper(String dbPath) {
		  DB_FILE_PATH = dbPath;
		  
		  try {
		      database = SQLiteDatabase.openDatabase(DB_FILE_PATH + File.separator + DB_NAME, null, SQLiteDatabase.OPEN_READWRITE);
		    } catch (SQLiteException e) {
		      Log.e(TAG, "error -- " + e.getMessage(), e);
		      // Reached only after the first open failed, so createTables runs just for a new
		      // file; an existing file with missing tables is not repaired here.
		      database = SQLiteDatabase.openDatabase(DB_FILE_PATH + File.separator + DB_NAME, null, SQLiteDatabase.CREATE_IF_NECESSARY);
		      createTables();
		    } finally {
		      // Runs after either branch, so the constructor never leaves the database open.
		      DBUtil.safeCloseDataBase(database);
		    }
		  }

		  /**
		   * Must only run on a database without these tables: plain CREATE TABLE throws if either
		   * already exists.
		   */
		  private void createTables() {
		    database.execSQL(CLF_CREATE);
		    database.execSQL(WLAN_CREATE);
		  }

		  /**
		   * Closes whichever handle getWritableDatabase last stored in the field.
		   */
		  public void close() {
		    DBUtil.safeCloseDataBase(database);
		  }
		  
		  /**
		   * Opens a new handle on every call and stores it in the field, replacing any earlier
		   * one; the file must already exist because OPEN_READWRITE does not create it.
		   */
		  public SQLiteDatabase getWritableDatabase() {
			  database = SQLiteDatabase.openDatabase(DB_FILE_PATH + File.separator + DB_NAME, null, SQLiteDatabase.OPEN_READWRITE);
			  
			  return database;
		  }
	  
	  
	  /**
	   * Deletes the rows with a positive timestamp, then drops tableName. Whatever table was
	   * dropped, the statement run afterwards is the clf schema.
	   */
	  public static void clearDB(SQLiteDatabase db, String tableName){
		  /* löscht Tabelle komplett und legt die clf-Tabelle neu an */
			
		  db.execSQL("DELETE FROM " + tableName + " WHERE " + CLF_COL_TIMESTAMP + " > 0");
		  // DROP TABLE without IF EXISTS throws SQLiteException when tableName is not present, and
		  // the clf table is then not recreated.
		  db.execSQL("DROP TABLE " + tableName);
		  // Passing "clf" restores an empty clf table. If tableName is clf and the clf table was
		  // not dropped, this CREATE throws because the table still exists.
		  db.execSQL(CLF_CREATE);
		  
		  Log.d("clearDB", tableName + "-DB cleared");

	  }
	  
	  
	  
	/********************************************************************************/
	/*				DATABASE-EXTRACTING											*/
	/********************************************************************************/
	  
	  public static String loadClfDB(SQLiteDatabase db){
		  /*
		   * loads all entries of the clf-table into a string
		   *
		   */
		  
			  long before = System.currentTimeMillis();

			  // Stays empty if an exception is thrown before the first row is appended; on error
			  // the method returns whatever text was built so far.
			  String result = new String();

			  try{
				  int NET_COL, CID_COL, LAC_COL, RNC_COL, LAT_COL, LON_COL, RAT_COL, DESCRIPTION_COL, SYS_COL,
				  LABEL_COL, AZI_COL, HEIGHT_COL, HW_COL, VW_COL, TILT_COL, LOC_COL, TS_COL, BEAM_COL;
				  
				  int NET = 0;
				  int CID = 0;
				  int RNC = 0;
				  int RAT = 0;
				  int SYS = 0;
				  int AZI = 0;
				  int HW = 0;
				  int VW = 0;
				  int TILT = 0;
				  double TIMESTAMP = 0d;
				  int BEAM = 0;
				  
				  double LAT = 0d;
				  double LON = 0d;
				  double HEIGHT = 0d;
				  
				  String LAC = "";
				  String DESCRIPTION = "";
				  String LABEL = "";
				  String LOC = "";
	
				  // Reads every row and column at once; the work grows with table size because
				  // each field is appended by string concatenation.
				  Cursor cursor = db.rawQuery("SELECT * FROM clf", null);
				  cursor.moveToFirst();
				  
				  // Column indices are looked up once, outside the loop, since they are the same
				  // for every row; an empty table skips straight to the "No Data" result.
				  if (cursor.getCount() != 0){
					  NET_COL = cursor.getColumnIndex(CLF_COL_NET);
					  CID_COL = cursor.getColumnIndex(CLF_COL_CID);
					  LAC_COL = cursor.getColumnIndex(CLF_COL_LAC);
					  RNC_COL = cursor.getColumnIndex(CLF_COL_RNC);
					  LAT_COL = cursor.getColumnIndex(CLF_COL_LAT);
					  LON_COL = cursor.getColumnIndex(CLF_COL_LON);
					  DESCRIPTION_COL = cursor.getColumnIndex(CLF_COL_DESCRIPTION);
					  TS_COL = cursor.getColumnIndex(CLF_COL_TIMESTAMP);
					  SYS_COL = cursor.getColumnIndex(CLF_COL_SYS);
					  RAT_COL = cursor.getColumnIndex(CLF_COL_RAT);
					  LABEL_COL = cursor.getColumnIndex(CLF_COL_LABEL);
					  AZI_COL = cursor.getColumnIndex(CLF_COL_AZI);
					  HEIGHT_COL = cursor.getColumnIndex(CLF_COL_HEIGHT);
					  HW_COL = cursor.getColumnIndex(CLF_COL_HW);
					  VW_COL = cursor.getColumnIndex(CLF_COL_VW);
					  TILT_COL = cursor.getColumnIndex(CLF_COL_TILT);
					  LOC_COL = cursor.getColumnIndex(CLF_COL_LOC);
					  BEAM_COL = cursor.getColumnIndex(CLF_COL_BEAM);
					  result = "";
					  
					  do {
							NET = cursor.getInt(NET_COL);
							CID = cursor.getInt(CID_COL);
							RNC = cursor.getInt(RNC_COL);
							RAT = cursor.getInt(RAT_COL);
							SYS = cursor.getInt(SYS_COL);
							AZI = cursor.getInt(AZI_COL);
							HW = cursor.getInt(HW_COL);
							VW = cursor.getInt(VW_COL);
							TILT = cursor.getInt(TILT_COL);
							// Timestamps are stored in milliseconds but read as double, so the
							// text shows Double formatting, e.g. 1234567890123 prints as
							// "1.234567890123E12".
							TIMESTAMP = cursor.getDouble(TS_COL);
							BEAM = cursor.getInt(BEAM_COL);
						
							LAT = cursor.getDouble(LAT_COL);
							LON = cursor.getDouble(LON_COL);
							HEIGHT = cursor.getDouble(HEIGHT_COL);
						
							LAC = cursor.getString(LAC_COL);
							DESCRIPTION = cursor.getString(DESCRIPTION_COL);
							LABEL = cursor.getString(LABEL_COL);
							LOC = cursor.getString(LOC_COL);
							
							// Each row becomes eighteen "KEY: value" lines, e.g. "NET: 262\nCID:
							// 4711\n…BEAM: 0\n\n", with a blank line between rows; null TEXT
							// columns print as "null".
							result = result + "NET: " + NET + "\n";
							result = result + "CID: " + CID + "\n";
							result = result + "LAC: " + LAC + "\n";
							result = result + "RNC: " + RNC + "\n";
							result = result + "LAT: " + LAT + "\n";
							result = result + "LON: " + LON + "\n";
							result = result + "RAT: " + RAT + "\n";
							result = result + "DESC: " + DESCRIPTION + "\n";
							result = result + "SYS: " + SYS + "\n";
							result = result + "LABL: " + LABEL + "\n";
							result = result + "AZI: " + AZI + "\n";
							result = result + "HIGH: " + HEIGHT + "\n";
							result = result + "HW: " + HW + "\n";
							result = result + "VW: " + VW + "\n";
							result = result + "TILT: " + TILT + "\n";
							result = result + "LOC: " + LOC + "\n";
							result = result + "Time: " + TIMESTAMP + "\n";
							result = result + "BEAM: " + BEAM + "\n\n";
							
						} while (cursor.moveToNext());
				        DBUtil.safeCloseCursor(cursor);
					  
				  } else {
					  result = "No Data";
					  DBUtil.safeCloseCursor(cursor);
				  }
			  } catch(Exception e){
			      // Any failure, including a missing column, is only logged; the caller still
			      // receives the partial or empty string.
			      Log.e("Error", "Error", e);
			  }

			  Log.d("Loading", "CLF-DB loaded");
			  Log.d("Querytime", "" + (System.currentTimeMillis() - before));
			  
			  return result;
		  }
	  
	  /**
	   * Same flow as loadClfDB on the wlan table: ten labelled lines per row, "No Data" for an
	   * empty table, and on exceptions a log entry plus whatever text was built.
	   */
	  public static String loadWlanDB(SQLiteDatabase db){
		  /*
		   * loads all entries of the wlan-table into a string
		   */
		  
			  long before = System.currentTimeMillis();

			  String result = new String();

			  try{
				  int BSSID_COL, LAT_COL, LON_COL, SSID_COL, CRYPT_COL, BEACONINTERVAL_COL, CONNECTIONMODE_COL, CHANNEL_COL, RXL_COL, TIMESTAMP_COL;
				  
				  int BEACONINTERVAL = 0;
				  int CHANNEL = 0;
				  int RXL = 0;
				  
				  double LAT = 0d;
				  double LON = 0d;
				  double TIMESTAMP = 0d;
				  
				  String BSSID = "";
				  String SSID = "";
				  String CRYPT = "";
				  String CONNECTIONMODE = "";
	
				  Cursor cursor = db.rawQuery("SELECT * FROM wlan", null);
				  cursor.moveToFirst();
				  
				  if (cursor.getCount() != 0){
					  BSSID_COL = cursor.getColumnIndex(WLAN_COL_BSSID);
					  LAT_COL = cursor.getColumnIndex(WLAN_COL_LAT);
					  LON_COL = cursor.getColumnIndex(WLAN_COL_LON);
					  SSID_COL = cursor.getColumnIndex(WLAN_COL_SSID);
					  CRYPT_COL = cursor.getColumnIndex(WLAN_COL_CRYPT);
					  BEACONINTERVAL_COL = cursor.getColumnIndex(WLAN_COL_BEACONINTERVAL);
					  CONNECTIONMODE_COL = cursor.getColumnIndex(WLAN_COL_CONNECTIONMODE);
					  CHANNEL_COL = cursor.getColumnIndex(WLAN_COL_CHANNEL);
					  RXL_COL = cursor.getColumnIndex(WLAN_COL_RXL);
					  TIMESTAMP_COL = cursor.getColumnIndex(WLAN_COL_TIMESTAMP);
					  
					  result = "";
					  
					  do {
						  BSSID = cursor.getString(BSSID_COL);
						  LAT = cursor.getDouble(LAT_COL);
						  LON = cursor.getDouble(LON_COL);
						  SSID = cursor.getString(SSID_COL);
						  CRYPT = cursor.getString(CRYPT_COL);
						  BEACONINTERVAL = cursor.getInt(BEACONINTERVAL_COL);
						  CONNECTIONMODE = cursor.getString(CONNECTIONMODE_COL);
						  CHANNEL = cursor.getInt(CHANNEL_COL);
						  RXL = cursor.getInt(RXL_COL);
						  // Read as double like the clf timestamp, so it prints in Double notation
						  // rather than as a plain long.
						  TIMESTAMP = cursor.getDouble(TIMESTAMP_COL);

							result = result + "BSSID: " + BSSID + "\n";
							result = result + "LAT: " + LAT + "\n";
							result = result + "LON: " + LON + "\n";
							result = result + "SSID: " + SSID + "\n";
							result = result + "CRYPT: " + CRYPT + "\n";
							result = result + "BEACON: " + BEACONINTERVAL + "\n";
							result = result + "MODE: " + CONNECTIONMODE + "\n";
							result = result + "CHANNEL: " + CHANNEL + "\n";
							result = result + "RXL: " + RXL + "\n";
							result = result + "Time: " + TIMESTAMP + "\n\n";
							
						} while (cursor.moveToNext());
						
						DBUtil.safeCloseCursor(cursor);
					  
				  } else {
					  result = "No Data";
					  DBUtil.safeCloseCursor(cursor);
				  }
			  } catch(Exception e){
			      Log.e("Error", "Error", e);
			  }

			  Log.d("Loading", "WLAN-DB loaded");
			  Log.d("Querytime", "" + (System.currentTimeMillis() - before));
			  
			  return result;
		  }
	  
		/********************************************************************************/
		/*				DATABASE-ADDING												*/
		/********************************************************************************/
	  
		public static void addClfItem(SQLiteDatabase db, int net, int cid, int beam, String lac, int rnc, double lat, double lon, int rat, String description, int sys, String label, int azi, double height, int hw, int vw, int tilt, String loc) {

			  // Stores every argument under its clf column; _id is assigned by SQLite through
			  // autoincrement.
			  ContentValues values = new ContentValues();
			
			  values.put(CLF_COL_NET, net);
			  values.put(CLF_COL_CID, cid);
			  values.put(CLF_COL_LAC, lac);
			  values.put(CLF_COL_RNC, rnc);
			  values.put(CLF_COL_LAT, lat);
			  values.put(CLF_COL_LON, lon);
			  values.put(CLF_COL_RAT, rat);
			  values.put(CLF_COL_DESCRIPTION, description);
			  values.put(CLF_COL_SYS, sys);
			  values.put(CLF_COL_LABEL, label);
			  values.put(CLF_COL_AZI, azi);
			  values.put(CLF_COL_HEIGHT, height);
			  values.put(CLF_COL_HW, hw);
			  values.put(CLF_COL_VW, vw);
			  values.put(CLF_COL_TILT, tilt);
			  values.put(CLF_COL_LOC, loc);
			  // The stored timestamp is the insert time in milliseconds since the epoch, not a
			  // time supplied by the caller.
			  values.put(CLF_COL_TIMESTAMP, System.currentTimeMillis());
			  values.put(CLF_COL_BEAM, beam);

			  db.insert(CLF_TABLE_NAME, null, values);
		}
	  
		/**
		 * Inserts a new row on every call without checking for an existing bssid; searchBssid
		 * together with updateWlanAp is the path that changes an existing row instead.
		 */
		public static void addWlanItem(SQLiteDatabase db, String bssid, double lat, double lon, String ssid, String crypt, int beaconinterval, String connectionmode, int channel, int rxl) {
			  
			  long before = System.currentTimeMillis();
		
			  ContentValues values = new ContentValues();
			
			  values.put(WLAN_COL_BSSID, bssid);
			  values.put(WLAN_COL_LAT, lat);
			  values.put(WLAN_COL_LON, lon);
			  values.put(WLAN_COL_SSID, ssid);
			  values.put(WLAN_COL_CRYPT, crypt);
			  values.put(WLAN_COL_BEACONINTERVAL, beaconinterval);
			  values.put(WLAN_COL_CONNECTIONMODE, connectionmode);
			  values.put(WLAN_COL_CHANNEL, channel);
			  values.put(WLAN_COL_RXL, rxl);
			  // Insert time in milliseconds; updateWlanAp refreshes it with the same clock.
			  values.put(WLAN_COL_TIMESTAMP, System.currentTimeMillis());

			  db.insert(WLAN_TABLE_NAME, null, values);
			  
			  Log.d("WLAN", "inserted values=" + values);
			  Log.d("Querytime", "" + (System.currentTimeMillis() - before));
		}
	  
	  
	/********************************************************************************/
	/*				DATABASE-SEARCHING											*/
	/********************************************************************************/
	  
	public static String[] searchCellTower(Context context,
										SQLiteDatabase db,
										int net,
										long cid,
										String lac,
										int sys) {
		  /* gets values of searched cell */
		  
		  long before = System.currentTimeMillis();
		  
		  // searchCellTower reads only the first row matching net, cid, sys and (for most systems)
		  // lac, and returns twelve strings in column order. Index 0 holds the description,
		  // followed by lat, lon, rat, sys, label, azi, height, hw, vw, tilt and loc. Not-found
		  // and read-error cases return placeholders instead of throwing.
		  String searchString;
		  String[] searchArgs;
		  
		  /* sys 4 and 5 are searched without LAC */
		  if (sys == 4 || sys == 5) {
			  // net, cid and sys are written into the SQL as quoted text; the comparison still
			  // matches the numeric columns because SQLite applies the column's integer affinity
			  // to the literal.
			  searchString = "net = '" + net + "' AND cid = '" + cid + "' AND " + CLF_COL_SYS + " = '" + sys + "'";
			  searchArgs = null;
		  } else {
			  // lac is bound as a LIKE pattern, so a value without % or _ matches the stored text
			  // exactly, apart from ASCII case, since SQLite LIKE ignores case. A null lac becomes
			  // the string "null" through String.valueOf.
			  searchString = "net = '" + net + "' AND cid = '" + cid + "' AND lac LIKE ? AND " + CLF_COL_SYS + " = '" + sys + "'";
			  searchArgs = new String[] {String.valueOf(lac)};
		  }
			  
		  Log.v("SQL-WHERE ", searchString);
				  
		  // Column 0 is _id, so cursor column n feeds result[n-1]; the positional getFloat and
		  // getInt calls below depend on this exact order.
		  Cursor cursor = db.query(CLF_TABLE_NAME, new String[] {"_id",
				  												  CLF_COL_DESCRIPTION,
				  												  CLF_COL_LAT,
				  												  CLF_COL_LON,
				  												  CLF_COL_RAT,
				  												  CLF_COL_SYS,
				  												  CLF_COL_LABEL,
				  												  CLF_COL_AZI,
				  												  CLF_COL_HEIGHT,
				  												  CLF_COL_HW,
				  												  CLF_COL_VW,
				  												  CLF_COL_TILT,
				  												  CLF_COL_LOC}, searchString, searchArgs, null, null, null);
		  cursor.moveToFirst();
		  
		  // Twelve slots, one per selected column except _id; every branch below fills all twelve
		  // before the array is returned.
		  String[] result = new String[12];

		  // moveToFirst on an empty cursor just returns false, so getCount decides between reading
		  // the first match and filling in the not-found placeholders.
		  if (cursor.getCount() != 0){
			  result[0] = cursor.getString(cursor.getColumnIndex(CLF_COL_DESCRIPTION));
			  
			  try{
				  // Latitude, longitude and height pass through float, so only about seven
				  // significant digits survive. For example, a latitude with six decimals may come
				  // back with its last digit changed.
				  result[1] = Float.toString(cursor.getFloat(2));
				  result[2] = Float.toString(cursor.getFloat(3));
				  result[3] = Integer.toString(cursor.getInt(4));
				  result[4] = Integer.toString(cursor.getInt(5));
				  result[5] = cursor.getString(6);
				  result[6] = Integer.toString(cursor.getInt(7));
				  result[7] = Float.toString(cursor.getFloat(8));
				  result[8] = Integer.toString(cursor.getInt(9));
				  result[9] = Integer.toString(cursor.getInt(10));
				  result[10] = Integer.toString(cursor.getInt(11));
				  result[11] = cursor.getString(12);
			  } catch (Exception e) {
				  // A read failure replaces all twelve slots, including the description read
				  // before the try, with "ERROR!" or numeric placeholders.
				  result[0] = "ERROR!";
				  result[1] = "0.0";
				  result[2] = "0.0";
				  result[3] = "0";
				  result[4] = "0";
				  result[5] = "ERROR!";
				  result[6] = "-1";
				  result[7] = "-1.0f";
				  result[8] = "-1";
				  result[9] = "-1";
				  result[10] = "-1";
				  result[11] = "ERROR!";
			  }
		  } else {
			  // Not-found placeholders: index 0 takes a localized message, label and loc become
			  // "--", numeric fields become 0 or -1, and tilt becomes "99", which differs from the
			  // -1 used in the error branch.
			  result[0] = context.getString(R.string.clf_error_cell_not_found);
			  result[1] = "0.0";
			  result[2] = "0.0";
			  result[3] = "0";
			  result[4] = "0";
			  result[5] = "--";
			  result[6] = "-1";
			  result[7] = "-1.0f";
			  result[8] = "-1";
			  result[9] = "-1";
			  // Tilt placeholder when no row matches.
			  result[10] = "99";
			  result[11] = "--";
		  }
		  
		  DBUtil.safeCloseCursor(cursor);
					  
		  Log.v("Querytime", "" + (System.currentTimeMillis() - before));
		  
		  // Indices 0, 5 and 11 come from getString and may be null, so they are concatenated
		  // without toString. Every other slot always holds a string from Float.toString,
		  // Integer.toString or a placeholder.
		  Log.d(TAG, "Result-0 " + result[0]);
		  Log.d(TAG, "Result-1 " + result[1].toString());
		  Log.d(TAG, "Result-2 " + result[2].toString());
		  Log.d(TAG, "Result-3 " + result[3].toString());
		  Log.d(TAG, "Result-4 " + result[4].toString());
		  Log.d(TAG, "Result-5 " + result[5]);
		  Log.d(TAG, "Result-6 " + result[6].toString());
		  Log.d(TAG, "Result-7 " + result[7].toString());
		  Log.d(TAG, "Result-8 " + result[8].toString());
		  Log.d(TAG, "Result-9 " + result[9].toString());
		  Log.d(TAG, "Result-10 " + result[10].toString());
		  Log.d(TAG, "Result-11 " + result[11]);
		  
		  return result;
	}
  
	/* ignore sys */
	public static String[] searchCellTowerWithoutSys(Context context,
			SQLiteDatabase db,
			int net,
			long cid,
			String lac,
			int sys) {
	  /* gets values of searched cell */
	  
	  long before = System.currentTimeMillis();
	  
	  String searchString;
	  String[] searchArgs;
	  
	  /* sys 4 and 5 are searched without LAC */
	  if (sys == 4 || sys == 5) {
		  // The sys argument only decides whether lac is part of the filter; rows with any sys
		  // value can match. For sys 4 or 5 the filter is net and cid alone.
		  searchString = "net = '" + net + "' AND cid = '" + cid + "'";
		  searchArgs = null;
	  } else {
		  // For every other sys value, lac is matched with LIKE through a bound argument, as in
		  // searchCellTower, but the sys column is still not compared.
		  searchString = "net = '" + net + "' AND cid = '" + cid + "' AND lac LIKE ?";
		  searchArgs = new String[] {String.valueOf(lac)};
	  }
		  
	  Log.v("SQL-WHERE w/o sys :", searchString);
			  
	  Cursor cursor = db.query(CLF_TABLE_NAME, new String[] {"_id",
			  												  CLF_COL_DESCRIPTION,
			  												  CLF_COL_LAT,
			  												  CLF_COL_LON,
			  												  CLF_COL_RAT,
			  												  CLF_COL_SYS,
			  												  CLF_COL_LABEL,
			  												  CLF_COL_AZI,
			  												  CLF_COL_HEIGHT,
			  												  CLF_COL_HW,
			  												  CLF_COL_VW,
			  												  CLF_COL_TILT,
			  												  CLF_COL_LOC}, searchString, searchArgs, null, null, null);
	  cursor.moveToFirst();
	  
	  String[] result = new String[12];

	  if (cursor.getCount() != 0){
		  result[0] = cursor.getString(cursor.getColumnIndex(CLF_COL_DESCRIPTION));
		  
		  try{
			  result[1] = Float.toString(cursor.getFloat(2));
			  result[2] = Float.toString(cursor.getFloat(3));
			  result[3] = Integer.toString(cursor.getInt(4));
			  result[4] = Integer.toString(cursor.getInt(5));
			  result[5] = cursor.getString(6);
			  result[6] = Integer.toString(cursor.getInt(7));
			  result[7] = Float.toString(cursor.getFloat(8));
			  result[8] = Integer.toString(cursor.getInt(9));
			  result[9] = Integer.toString(cursor.getInt(10));
			  result[10] = Integer.toString(cursor.getInt(11));
			  result[11] = cursor.getString(12);
		  } catch (Exception e) {
			  result[0] = "ERROR!";
			  result[1] = "0.0";
			  result[2] = "0.0";
			  result[3] = "0";
			  result[4] = "0";
			  result[5] = "ERROR!";
			  result[6] = "-1";
			  result[7] = "-1.0f";
			  result[8] = "-1";
			  result[9] = "-1";
			  result[10] = "-1";
			  result[11] = "ERROR!";
		  }
	  } else {
		  result[0] = context.getString(R.string.clf_error_cell_not_found);
		  result[1] = "0.0";
		  result[2] = "0.0";
		  result[3] = "0";
		  result[4] = "0";
		  result[5] = "--";
		  result[6] = "-1";
		  result[7] = "-1.0f";
		  result[8] = "-1";
		  result[9] = "-1";
		  result[10] = "99";
		  result[11] = "--";
	  }
	  
	  DBUtil.safeCloseCursor(cursor);
	  
	  return result;
	}

	
	/**
	 * Looks up a cell by net and cid alone, with no lac or sys filter, and returns the same
	 * twelve-slot layout and placeholders as searchCellTower, taking the first match.
	 */
	public static String[] searchLteCellTower(Context context,
			SQLiteDatabase db,
			int net,
			int cid) {
		/* gets values of searched cell */
		  long before = System.currentTimeMillis();
		  
		  String searchString;
		  Cursor cursor;
		  
		  // Both values are ints quoted as text literals; SQLite's integer affinity on net and cid
		  // makes them compare as numbers.
		  searchString = "net = '" + net + "' AND cid = '" + cid + "'";
		  cursor = db.query(CLF_TABLE_NAME, new String[] {"_id",
					  												  CLF_COL_DESCRIPTION,
					  												  CLF_COL_LAT,
					  												  CLF_COL_LON,
					  												  CLF_COL_RAT,
					  												  CLF_COL_SYS,
					  												  CLF_COL_LABEL,
					  												  CLF_COL_AZI,
					  												  CLF_COL_HEIGHT,
					  												  CLF_COL_HW,
					  												  CLF_COL_VW,
					  												  CLF_COL_TILT,
					  												  CLF_COL_LOC}, searchString, null, null, null, null);
		  
		  cursor.moveToFirst();
		  
		  String[] result = new String[12];

		  if (cursor.getCount() != 0){
			  result[0] = cursor.getString(cursor.getColumnIndex(CLF_COL_DESCRIPTION));
			  
			  try{
				  result[1] = Float.toString(cursor.getFloat(2));
				  result[2] = Float.toString(cursor.getFloat(3));
				  result[3] = Integer.toString(cursor.getInt(4));
				  result[4] = Integer.toString(cursor.getInt(5));
				  result[5] = cursor.getString(6);
				  result[6] = Integer.toString(cursor.getInt(7));
				  result[7] = Float.toString(cursor.getFloat(8));
				  result[8] = Integer.toString(cursor.getInt(9));
				  result[9] = Integer.toString(cursor.getInt(10));
				  result[10] = Integer.toString(cursor.getInt(11));
				  result[11] = cursor.getString(12);
			  } catch (Exception e) {
				  result[0] = "ERROR!";
				  result[1] = "0.0";
				  result[2] = "0.0";
				  result[3] = "0";
				  result[4] = "0";
				  result[5] = "ERROR!";
				  result[6] = "-1";
				  result[7] = "-1.0f";
				  result[8] = "-1";
				  result[9] = "-1";
				  result[10] = "-1";
				  result[11] = "ERROR!";
			  }
		  } else {
			  result[0] = context.getString(R.string.clf_error_cell_not_found);
			  result[1] = "0.0";
			  result[2] = "0.0";
			  result[3] = "0";
			  result[4] = "0";
			  result[5] = "--";
			  result[6] = "-1";
			  result[7] = "-1.0f";
			  result[8] = "-1";
			  result[9] = "-1";
			  result[10] = "99";
			  result[11] = "--";
		  }
		  
		  DBUtil.safeCloseCursor(cursor);
					  
		  Log.d("Querytime", "" + (System.currentTimeMillis() - before));
		  return result;
	}
	
	/**
	 * Returns every clf row inside a latitude/longitude box around (lat, lon) as one flat array of
	 * fourteen strings per row. sys 0 means any system, and ignoreNet drops the net filter.
	 */
	public static String[] searchCellTowerNeighbours(SQLiteDatabase db,
			double lat,
			double lon,
			int sys,
			int net,
			int radius,
			boolean ignoreNet) {
		/* gets values of searched cells */
		
		long before = System.currentTimeMillis();
		
		// computeOffset moves along the sphere by radius metres in the given heading. At the
		// equator 1000 m shifts latitude by roughly 0.009°. The four results bound a rectangle,
		// not a circle, so corner cells up to about 1.41 × radius away are included.
		LatLng latLonPoint = new LatLng(lat, lon);
				
		double southLat = 0d;
		double northLat = 0d;
		double eastLon = 0d;
		double westLon = 0d;
		
		/*
		 * 0 = North
		 * 90 = East
		 * 180 = South
		 * 270 = West
		 */
		
		southLat = SphericalUtil.computeOffset(latLonPoint, (double)radius, 180d).latitude;
		northLat = SphericalUtil.computeOffset(latLonPoint, (double)radius, 0d).latitude;
		westLon = SphericalUtil.computeOffset(latLonPoint, (double)radius, 270d).longitude;
		eastLon = SphericalUtil.computeOffset(latLonPoint, (double)radius, 90d).longitude;
		
		String searchString = "";
		
		// Four filter variants: sys 0 leaves out the sys condition, and ignoreNet leaves out the
		// net condition, giving from two to four ANDed conditions.
		if (sys == 0) {
			if (ignoreNet) {
				searchString = "lat BETWEEN '" + southLat + "' AND '" + northLat + "' AND " +
						"lon BETWEEN '" + westLon + "' AND '" + eastLon + "'";
			} else {
				searchString = "net = '" + net + "' AND lat BETWEEN '" + southLat + "' AND '" + northLat + "' AND " +
						"lon BETWEEN '" + westLon + "' AND '" + eastLon + "'";
			}
		} else {
			if (ignoreNet) {
				searchString = "lat BETWEEN '" + southLat + "' AND '" + northLat + "' AND " +
						"lon BETWEEN '" + westLon + "' AND '" + eastLon + "' AND " +
						CLF_COL_SYS + " = '" + sys + "'";
			} else {
				searchString = "net = '" + net + "' AND lat BETWEEN '" + southLat + "' AND '" + northLat + "' AND " +
						"lon BETWEEN '" + westLon + "' AND '" + eastLon + "' AND " +
						CLF_COL_SYS + " = '" + sys + "'";
			}
		}

		Cursor cursor = null;
		
		/* databases without beam and rnc columns fall back to the old column set */
		try {
			// First tries the full column set, which includes beam and rnc; if the table lacks
			// either column the query throws SQLiteException and the shorter set below is used.
			cursor = db.query(CLF_TABLE_NAME, new String[] {"_id",
        	  												"cid",
        	  												CLF_COL_LAT,
															CLF_COL_LON,
															CLF_COL_DESCRIPTION,
															CLF_COL_SYS,
															CLF_COL_LABEL,
															CLF_COL_AZI,
															CLF_COL_HEIGHT,
															CLF_COL_HW,
															CLF_COL_VW,
															CLF_COL_TILT,
															CLF_COL_LOC,
															CLF_COL_BEAM,
															CLF_COL_RNC}, searchString, null, null, null, null);
			// Written on every call, so the shared flag always reflects the most recent neighbour
			// query.
			isDBOldVersion = false;
			Log.d(TAG, "rows= " + cursor.getCount());
		} catch (SQLiteException e) {
			// Fallback column set without beam and rnc; positions 0 to 12 match the first query,
			// so the same reads work for both.
			cursor = db.query(CLF_TABLE_NAME, new String[] {"_id",
  												"cid",
  												CLF_COL_LAT,
												CLF_COL_LON,
												CLF_COL_DESCRIPTION,
												CLF_COL_SYS,
												CLF_COL_LABEL,
												CLF_COL_AZI,
												CLF_COL_HEIGHT,
												CLF_COL_HW,
												CLF_COL_VW,
												CLF_COL_TILT,
												CLF_COL_LOC}, searchString, null, null, null, null);
			isDBOldVersion = true;
		}
		
		cursor.moveToFirst();
		
		String[] result;
		int counter = 0;
		
		// Fourteen output fields per row: cid, lat, lon, description, sys, label, azi, height, hw,
		// vw, tilt, loc, beam and rnc.
		int fieldCount = 14;
		
		if (cursor.getCount() != 0){
			// For example, 3 matching rows give 42 slots, with row k starting at index 14·k, so
			// the third row starts at 28.
			result = new String[cursor.getCount() * fieldCount];
		} else {
			// With no match the caller still gets one block of fourteen entries, all set to "NaN"
			// below.
			result = new String[1 * fieldCount];
		}

		if (cursor.getCount() != 0){
			// i advances by fieldCount per pass, and each pass consumes exactly one cursor row, so
			// the loop ends when all rows are read.
			for (int i = 0; i < cursor.getCount()*fieldCount;) {
					try{
						result[(0 + i)] = Integer.toString(cursor.getInt(1));	/* CID */
						result[(1 + i)] = Float.toString(cursor.getFloat(2));	/* LAT */
						result[(2 + i)] = Float.toString(cursor.getFloat(3));	/* LON */
						result[(3 + i)] = cursor.getString(cursor.getColumnIndex(CLF_COL_DESCRIPTION));
						result[(4 + i)] = Integer.toString(cursor.getInt(5));	/* SYS */
						result[(5 + i)] = cursor.getString(cursor.getColumnIndex(CLF_COL_LABEL));
						result[(6 + i)] = Integer.toString(cursor.getInt(7));	/* AZI */
						result[(7 + i)] = Float.toString(cursor.getFloat(8));	/* HEIGHT */
						result[(8 + i)] = Integer.toString(cursor.getInt(9));	/* HW */
						result[(9 + i)] = Integer.toString(cursor.getInt(10));	/* VW */
						result[(10 + i)] = Integer.toString(cursor.getInt(11));	/* TILT */
						result[(11 + i)] = cursor.getString(cursor.getColumnIndex(CLF_COL_LOC));
						// The old column set ends with loc; its rows get beam and rnc 0.
						result[(12 + i)] = isDBOldVersion ? "0" : Integer.toString(cursor.getInt(13));	/* BEAM */
						result[(13 + i)] = isDBOldVersion ? "0" : Integer.toString(cursor.getInt(14));	/* RNC */
						
						// The cursor advances inside the try and again in the catch, so a row that
						// fails to read still moves the loop on.
						cursor.moveToNext();	
						
					} catch (Exception e) {
						// A failing row fills only its own fourteen slots with "NaN"; rows before
						// and after keep their values.
						result[(0 + i)] = "NaN";
						result[(1 + i)] = "NaN";
						result[(2 + i)] = "NaN";
						result[(3 + i)] = "NaN";
						result[(4 + i)] = "NaN";
						result[(5 + i)] = "NaN";
						result[(6 + i)] = "NaN";
						result[(7 + i)] = "NaN";
						result[(8 + i)] = "NaN";
						result[(9 + i)] = "NaN";
						result[(10 + i)] = "NaN";
						result[(11 + i)] = "NaN";
						result[(12 + i)] = "NaN";
						result[(13 + i)] = "NaN";
						
						cursor.moveToNext();
					}
					counter ++;
					i = i + fieldCount;
			} /* End: for()*/
		} else {
			// Empty result marker: a single block of fourteen "NaN" strings.
			result[0] = "NaN";
			result[1] = "NaN";
			result[2] = "NaN";
			result[3] = "NaN";
			result[4] = "NaN";
			result[5] = "NaN";
			result[6] = "NaN";
			result[7] = "NaN";
			result[8] = "NaN";
			result[9] = "NaN";
			result[10] = "NaN";
			result[11] = "NaN";
			result[12] = "NaN";
			result[13] = "NaN";
		}
		
		DBUtil.safeCloseCursor(cursor);
		Log.d(TAG, "Querytime Neighbours: " + (System.currentTimeMillis() - before));
		Log.d(TAG, "Anzahl Nachbarn: " + counter);
		return result;
	}	
	
	/**
	 * Looks up a cell by net, cid and the first three characters of lac, returning the same
	 * twelve-slot layout as searchCellTower with "NaN" placeholders.
	 */
	public static String[] searchCellTower26207(Context context,
			SQLiteDatabase db,
			int net,
			int cid,
			String lac) {
	  long before = System.currentTimeMillis();
	  
	  String searchString;
	  Cursor cursor;
		  
	  // Only net and cid are inlined; the lac pattern is bound through the selection argument.
	  searchString = "net = '" + net + "' AND cid = '" + cid + "' AND lac LIKE ?";
	  // The pattern is the first three lac characters plus "__", and each _ in LIKE matches
	  // exactly one character. For example, lac "12345" gives "123__", which matches "12399" but
	  // not "1239". A lac shorter than three characters throws StringIndexOutOfBoundsException,
	  // and a null lac throws NullPointerException.
	  cursor = db.query(CLF_TABLE_NAME, new String[] {"_id",
			  												  CLF_COL_DESCRIPTION,
			  												  CLF_COL_LAT,
			  												  CLF_COL_LON,
			  												  CLF_COL_RAT,
			  												  CLF_COL_SYS,
			  												  CLF_COL_LABEL,
			  												  CLF_COL_AZI,
			  												  CLF_COL_HEIGHT,
			  												  CLF_COL_HW,
			  												  CLF_COL_VW,
			  												  CLF_COL_TILT,
			  												  CLF_COL_LOC}, searchString, new String[] {lac.substring(0, 3) + "__"}, null, null, null);
		  
	  cursor.moveToFirst();
	  
	  String[] result = new String[12];

	  if (cursor.getCount() != 0){
		  result[0] = cursor.getString(cursor.getColumnIndex(CLF_COL_DESCRIPTION));
		  
		  try{
			  // Cursor column n goes to result[n-1], the same mapping as searchCellTower,
			  // including the float rounding of lat, lon and height.
			  result[1] = Float.toString(cursor.getFloat(2));
			  result[2] = Float.toString(cursor.getFloat(3));
			  result[3] = Integer.toString(cursor.getInt(4));
			  result[4] = Integer.toString(cursor.getInt(5));
			  result[5] = cursor.getString(6);
			  result[6] = Integer.toString(cursor.getInt(7));
			  result[7] = Float.toString(cursor.getFloat(8));
			  result[8] = Integer.toString(cursor.getInt(9));
			  result[9] = Integer.toString(cursor.getInt(10));
			  result[10] = Integer.toString(cursor.getInt(11));
			  result[11] = cursor.getString(12);
		  } catch (Exception e) {
			  // A read failure sets slots 1 to 11 to "NaN"; slot 0 keeps the description already
			  // read.
			  result[1] = "NaN";
			  result[2] = "NaN";
			  result[3] = "NaN";
			  result[4] = "NaN";
			  result[5] = "NaN";
			  result[6] = "NaN";
			  result[7] = "NaN";
			  result[8] = "NaN";
			  result[9] = "NaN";
			  result[10] = "NaN";
			  result[11] = "NaN";
		  }
	  } else {
		  // No match: localized message at index 0, "NaN" in every other slot.
		  result[0] = context.getString(R.string.clf_error_cell_not_found);
		  result[1] = "NaN";
		  result[2] = "NaN";
		  result[3] = "NaN";
		  result[4] = "NaN";
		  result[5] = "NaN";
		  result[6] = "NaN";
		  result[7] = "NaN";
		  result[8] = "NaN";
		  result[9] = "NaN";
		  result[10] = "NaN";
		  result[11] = "NaN";
	  }
	  
	  DBUtil.safeCloseCursor(cursor);
				  
	  return result;
	}
	
	
	/**
	 * Returns {_id, rxl} of the first wlan row with this bssid, or {0, 0} when none exists.
	 * Autoincrement ids start at 1, so an _id of 0 means not found.
	 */
	public static int[] searchBssid(SQLiteDatabase db, String bssid) {
		  long before = System.currentTimeMillis();
		  
		  String searchString;
		  Cursor cursor;
			  
		  // bssid is bound as a parameter and compared with =, so the match is exact and
		  // case-sensitive.
		  searchString = "bssid = ?";
		  cursor = db.query(WLAN_TABLE_NAME,new String[] {"_id",
					  												  WLAN_COL_RXL},
					  												  searchString, new String[] {String.valueOf(bssid)}, null, null, null);
		  
		  cursor.moveToFirst();
		  
		  int[] result = new int[2];

		  // When no row matches, both slots keep Java's default 0.
		  if (cursor.getCount() != 0){
			  result[0] = cursor.getInt(cursor.getColumnIndex("_id"));
			  result[1] = cursor.getInt(cursor.getColumnIndex(WLAN_COL_RXL));
		  }
		  
		  DBUtil.safeCloseCursor(cursor);
					  
		  Log.d("Querytime", "" + (System.currentTimeMillis() - before));
		  return result;
	}

	  
	/********************************************************************************/
	/*				DATABASE-UPDATING											*/
	/********************************************************************************/
	  
	public static void updateWlanAp(SQLiteDatabase db, int id, String ssid, double lat, double lon, String crypt, int rxl, int channel, String connectionmode, int beaconinterval) {
		  
		  long before = System.currentTimeMillis();
		
		  ContentValues values = new ContentValues();
		
		  values.put(WLAN_COL_SSID, ssid);
		  values.put(WLAN_COL_LAT, lat);
		  values.put(WLAN_COL_LON, lon);
		  values.put(WLAN_COL_CRYPT, crypt);
		  values.put(WLAN_COL_RXL, rxl);
		  values.put(WLAN_COL_CHANNEL, channel);
		  values.put(WLAN_COL_CONNECTIONMODE, connectionmode);
		  values.put(WLAN_COL_BEACONINTERVAL, beaconinterval);
		  values.put(WLAN_COL_TIMESTAMP, System.currentTimeMillis());
		  
		  // Rewrites every column except bssid for the row with this _id and refreshes its
		  // timestamp; an id that matches no row changes nothing.
		  db.update(WLAN_TABLE_NAME, values, "_id=" + id, null);

		  Log.d("UPDATE-VALUES", values.toString());
		  Log.d("Querytime", "" + (System.currentTimeMillis() - before));
	}
	  
		
	/********************************************************************************/
	/*				DATABASE-COUNTING											*/
	/********************************************************************************/
	  
	public static void count_Clf(SQLiteDatabase db){
		/*
		 * counts all entries of CLF-DB
		 */

		long before = System.currentTimeMillis();

		try{
			// Loads every row just to read getCount, so the cost grows with table size; the count
			// is only logged, never returned.
			Cursor cursor = db.rawQuery("SELECT * FROM clf", null);
			cursor.moveToFirst();

			if (cursor.getCount() != 0){
				// Nothing is logged for an empty table, so a missing "CLF-Items" line means zero
				// rows.
				Log.d("CLF-Items", "" + cursor.getCount());
				DBUtil.safeCloseCursor(cursor);
			}  else {
				
				DBUtil.safeCloseCursor(cursor);
			}
		} catch(Exception e){
			Log.e("Error", "Error", e);
		}
		
		Log.d("Querytime", "" + (System.currentTimeMillis() - before));
	}
	
	public static void count_Wlan(SQLiteDatabase db){
		/*
		 * counts all entries of WLAN-DB
		 */

		long before = System.currentTimeMillis();

		try{
			// Same approach as count_Clf on the wlan table: the row count is logged only when it
			// is non-zero, and any failure is caught and logged.
			Cursor cursor = db.rawQuery("SELECT * FROM wlan", null);
			cursor.moveToFirst();

			if (cursor.getCount() != 0) {
				Log.d("WLAN-Items", "" + cursor.getCount());
				DBUtil.safeCloseCursor(cursor);
				
			} else {
				
				DBUtil.safeCloseCursor(cursor);
			}
		} catch(Exception e){
			Log.e("Error", "Error", e);
		}
		
		Log.d("Querytime", "" + (System.currentTimeMillis() - before));
	}
}
