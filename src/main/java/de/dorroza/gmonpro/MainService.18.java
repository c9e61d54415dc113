package de.dorroza.gmonpro;

import android.app.Service;
import android.content.ContentValues;
import android.database.sqlite.SQLiteDatabase;
import android.os.Binder;
import android.util.Log;
import com.google.android.gms.location.LocationListener;

import java.io.BufferedReader;
import java.io.FileInputStream;
import java.io.InputStreamReader;
import java.text.SimpleDateFormat;
import java.util.Date;

public class MainService extends Service implements LocationListener {

	SQLiteDatabase db;

	public static final SimpleDateFormat sdf_date = new SimpleDateFormat("yyyy/MM/dd");
	int clf_ez=0;
	int clf_z=0;
	int  simcards=-1;
	String clffilepath = "";
	StringBuilder clf_error_lines = new StringBuilder();

	boolean stop_clfimport_pro = false;
	boolean refreshMap = false;

	/**
	 * Imports a semicolon-separated cell list file into the "clf" table, replacing its contents.
	 * Fields 0 to 7 are required: if one fails, the whole line is skipped and counted. Fields 8 to
	 * 15 fall back to defaults and raise a flag that adds a hint.
	 */
	public class clfimportThread extends Thread {
		public void run(){
			String line, entry[];
			final long startTime = System.currentTimeMillis();
			sdf_date.format(new Date());
			Integer zero = 0;
			// Reset so a repeated import reports only its own counts and error lines.
			clf_error_lines.setLength(0);clf_z=0;clf_ez=0;
			boolean hw_error = false, vw_error=false, loc_error=false;
			int tilt_error=0;
			int rnc=0,azi=-1, hw=-1, vw=-1, tilt=99;
			boolean  sys_error = false, azi_error=false, height_error=false, label_error=false;
			ContentValues values;
			try {
				//erst loeschen
				DBHelper.clearDB(db,"clf");
				Log.v("G-MoN Service", "end clear ");
				BufferedReader clf_br = new BufferedReader(new InputStreamReader(new FileInputStream(clffilepath)));
				// All inserts share one transaction. A skipped line does not abort it, and nothing
				// is committed until every line is read.
				db.beginTransaction();
				while ((line = clf_br.readLine()) != null) {
					clf_z++;
					entry = line.split(";");
					try {
						values = new ContentValues();
						values.put("net",Integer.parseInt(entry[0]));
						values.put("cid",Long.parseLong(entry[1]));
						values.put("lac",leadingZeros(entry[2],5));
						rnc =Integer.parseInt(entry[3]);
						// Values outside 0..2 are stored as 0.
						if(rnc<0 | rnc>2)
							rnc=0;
						values.put("lat",Float.parseFloat(entry[4]));
						values.put("lon",Float.parseFloat(entry[5]));
						values.put("rat", Integer.parseInt(entry[6]));
						values.put("description",entry[7]);
						try{
							values.put("sys",Integer.parseInt(entry[8]));
						} catch (Exception e){values.put("sys", zero); sys_error = true;}
						try{
							values.put("label",entry[9]);
						} catch (Exception e){label_error = true;values.put("label", "--");}
						try{
							azi = Integer.parseInt(entry[10]);
							// azimuth above 360 marks the entry with rnc 2
							if(azi>360){rnc=2;azi=azi-360;}
							// For example, 450 is stored as 90 with rnc 2.
							values.put("azi",azi);
						} catch (Exception e){azi = -1;values.put("azi", azi);azi_error=true;}
						// Put after the azimuth so that an azimuth above 360 can override the rnc
						// from field 3. If the azimuth fails to parse, field 3's value stays.
						values.put("rnc", rnc);
						try{
							values.put("height",Float.parseFloat(entry[11]));
						} catch (Exception e){values.put("height",-1);height_error=true;}
						try{
							hw = Integer.parseInt(entry[12]);values.put("hw",hw);
							// Beam class from hw: 0-39 gives 0, 40-50 gives 1, 51-74 gives 2,
							// 75-99 gives 3, 100-359 gives 4 and 360 gives 5. Negative values or
							// values above 360 also give 2. If hw fails to parse, no beam is
							// stored.
							if(hw>=0 & hw<40)
								values.put("beam",0);
							else if(hw>=40 & hw<51)
								values.put("beam",1);
							else if(hw>=51 & hw<75)
								values.put("beam",2);
							else if(hw>=75 & hw<100)
								values.put("beam",3);
							else if(hw>=100 & hw<360)
								values.put("beam",4);
							else if(hw==360)
								values.put("beam",5);
							else
								values.put("beam",2);
						} catch (Exception e){values.put("hw",-1);hw_error = true;}
						try{
							vw = Integer.parseInt(entry[13]);values.put("vw",vw);
						} catch (Exception e){values.put("vw",-1);vw_error = true;}
						try{
							tilt = Integer.parseInt(entry[14]);values.put("tilt",tilt);
						} catch (Exception e){values.put("tilt",99);tilt_error = 1;}
						try{
							values.put("loc",entry[15]);
						} catch (Exception e){values.put("loc","--");loc_error = true;}
						values.put("timestamp",System.currentTimeMillis());
						db.insert("clf", null, values);
					} catch (Exception e) {
						clf_ez++;
						// clf_z is the 1-based number of the failing line, so the list reads like
						// "3;7;".
						clf_error_lines.append(clf_z);
						clf_error_lines.append(";");
						e.printStackTrace();
					}
				}
				Log.e("G-MoN Service", "Time to CLF import: " + (System.currentTimeMillis() - startTime));
				// The flags cover the whole file, so each hint is added at most once, after the
				// line list.
				clf_error_lines.append("\n");
				clf_error_lines.append(getString(R.string.clfimport_hints1));
				clf_error_lines.append("\n");
				if(sys_error){
					clf_error_lines.append(getString(R.string.clfimport_hints2));
					clf_error_lines.append("\n");
				}
				if(label_error){
					clf_error_lines.append(getString(R.string.clfimport_hints3));
					clf_error_lines.append("\n");
				}
				if(azi_error){
					clf_error_lines.append(getString(R.string.clfimport_hints4));
					clf_error_lines.append("\n");
				}
				if(height_error){
					clf_error_lines.append(getString(R.string.clfimport_hints5));
					clf_error_lines.append("\n");
				}
				if(hw_error){
					clf_error_lines.append(getString(R.string.clfimport_hints6));
					clf_error_lines.append("\n");
				}
				if(vw_error){
					clf_error_lines.append(getString(R.string.clfimport_hints7));
					clf_error_lines.append("\n");
				}
				if(tilt_error!=0){
					clf_error_lines.append(getString(R.string.clfimport_hints8));
					clf_error_lines.append("\n");
				}
				if(loc_error){
					clf_error_lines.append(getString(R.string.clfimport_hints9));
					clf_error_lines.append("\n");
				}
				db.setTransactionSuccessful();
				db.endTransaction();
				clf_br.close();
				// Set on both the success and the failure path. It marks that the import has
				// ended, not that it succeeded.
				stop_clfimport_pro = true;
				Log.e("G-MoN Service", clf_z + " clf import thread finished");
				getCLFCellData();getMapCLFNeighbours1();
				// simcards starts at -1, so second-SIM data loads only once more than one card is
				// known.
				if(simcards>1){
					getCLFCellData2();getMapCLFNeighbours2();
				}
				// Only set after a completed import.
				refreshMap=true;
			} catch (Exception e) {
				Log.e("G-MoN Service", clf_z + " clf import thread exception");
				e.printStackTrace();
				stop_clfimport_pro = true;
			}
		}
	}

	public class MyLocalBinder extends Binder {
		MainService getService() {
			// Hands local clients the running service instance.
			return MainService.this;
		}
	}

	public class SimData {
		// sim values
		int subid=-1, slotid=-1, carrierid=-1, cardid=-1,
				subtype=-1;
		int state=-1;
		String simid="--", countryiso="--", displayname = "--", carriername = "--",
				mcc = "--", mnc = "--",number="--",mcc_str="--",mnc_str="--";
		String carrieridname="--";
	}

	public class CellData {
		// values
		String cid="--", nr_cid="--", cid_raw="--", nr_cid_raw="--", cid_local="--",nr_cid_local="--",
				lac = "--", lac_old="--",mnc="--",mcc="--",rnc="--",code="--", nrPci="--",
				arfcn="--",nrarfcn="--",network = "--",roaming = "--",band="--",nrband="--",bandwidths_text="--", type_text="--",registered_plmn="--",
				registered_network="--";
		int duplex = Integer.MAX_VALUE,
				type=-1,bandwidth=-1,cellBandwidths[] =new int[0],cellBands[] =new int[0],ca_nr=-1, state=Integer.MAX_VALUE, rssi=Integer.MAX_VALUE,
				rsrp=Integer.MAX_VALUE,rsrq=Integer.MAX_VALUE, cqi = Integer.MAX_VALUE, ta= Integer.MAX_VALUE,
				nr_csi_rsrp=Integer.MAX_VALUE,nr_csi_rsrq=Integer.MAX_VALUE,nr_csi_snr=Integer.MAX_VALUE,nr_ss_rsrp=Integer.MAX_VALUE,
				nr_ss_rsrq=Integer.MAX_VALUE,nr_ss_snr=Integer.MAX_VALUE,sys=0, sys_old=0;
		Long dlspeed=0l,ulspeed=0l;
		double snr = Double.MAX_VALUE;
		boolean isDcNrRestricted=false,isNrAvailable=false,isEnDcAvailable=false;
		int nrState=Integer.MAX_VALUE,nrType=Integer.MAX_VALUE;
	}
	public class CellCardValues {
		String net="--",state="--",mcc="--",mnc="--", roam="--";
		String cid="--",lac="--",rnc="--",arfcn="--",code="--",type="--";
		String rawcid = "--",rawcid_old = "--";
		String band="--",bw="--";
	}
	public class CellDataNB {
		String plmn,cid,lac;
		int sys,code,ch,rxl,rxq,cs;
		CellDataNB(String plmn,int sys,String cid,String lac,int code,int ch,int rxl,int rxq,int cs){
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

	public class CLFCellData {
		double lat=0,lon=0;
		int rat=0,sys=0,azi=0,hbw=0,vbw=0,time=0,tilt=0;
		float height=0;
		String text="",label="",loc="",cidraw="n/a";
	}
}
