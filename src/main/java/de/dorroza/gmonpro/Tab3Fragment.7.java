package de.dorroza.gmonpro;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.location.Location;
import android.os.AsyncTask;
import android.util.Log;

import androidx.fragment.app.Fragment;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;
import java.util.List;

/**
 * Map tab that draws a second series of measurement markers, colored by signal level, while the
 * service runs in the foreground.
 */
public class Tab3Fragment extends Fragment {
	private GoogleMap googleMap;
	private MainService myService;
	boolean isMeasuring = false;
	boolean hasMeasured = false;
	boolean isShow2 = false;
	boolean setShow2 = false;
	boolean setHide2 = false;
	int rxllog_value1 = 0;
	int rxllog_value2 = 0;
	int rxllog_value3 = 0;
	int rxllog_value4 = 0;
	int rxllog_value5 = 0;
	int mapPointSize = 50;
	int mapMaxPoints = 6000;
	int l1Color = 0;
	int l2Color = 0;
	int l3Color = 0;
	int l4Color = 0;
	int l5Color = 0;
	int l6Color = 0;
	/**
	 * Markers drawn by DrawMeasuringMarkersTask2, oldest first, so index 0 is the one dropped when
	 * the cap is exceeded.
	 */
	List<Marker> markers_measuring2;

	/**
	 * Builds marker options on a background thread and adds them to the map in onProgressUpdate,
	 * because GoogleMap may only be changed on the UI thread.
	 */
	public class DrawMeasuringMarkersTask2 extends AsyncTask<Void, MarkerOptions, Void> {
		/**
		 * Filled by Location.distanceBetween: [0] is the distance in meters, [1] and [2] the
		 * bearings; three slots are needed for them.
		 */
		float[] distance = new float[3];
		double oldLat = 0D;
		double oldLon = 0D;
		boolean isNewCell2MapMarker = false; // a new cell marker waits to be drawn

		/**
		 * Runs on the UI thread once for each publishProgress call.
		 */
		@Override
		protected void onProgressUpdate(MarkerOptions... progress) {
			// Pending hide and show requests are applied here on the UI thread; hide runs first,
			// so if both are set, show wins.
			if(setHide2) {
				setHide2 = false;
				hideMeasuringMarkers2();
			}
			if(setShow2) {
				setShow2 = false;
				showMeasuringMarkers2();
			}
			boolean _a = !myService.isPaused; // App is not in pause state
			boolean _b = isNewCell2MapMarker | !myService.isSetMinDistance; // if not use min. distance
			// Until the first marker is added, oldLat/oldLon are 0,0, so distance[0] is measured
			// from there. A pending new-cell marker and a disabled minimum distance both bypass
			// the distance check.
			if(_a & (distance[0] > myService.minDistance | _b)) {
				Marker marker = googleMap.addMarker(progress[0]);
				marker.setVisible(isShow2);
				markers_measuring2.add(marker);
				// Only an added marker moves the reference point, so skipped points keep adding up
				// distance from the last drawn one.
				oldLat = myService.getFusedLatitude();
				oldLon = myService.getFusedLongitude();
				isNewCell2MapMarker = false; // first new cell is printed on Map
			}
			// At most one marker is added per update, so removing one here keeps the list at no
			// more than mapMaxPoints.
			if(markers_measuring2.size() > mapMaxPoints) {
				markers_measuring2.get(0).remove();
				markers_measuring2.remove(0);
			}
		}

		/**
		 * Runs only after the loop in doInBackground ends, once isForeground goes false.
		 */
		@Override
		protected void onPostExecute(Void result) {
			isMeasuring = false;
			hasMeasured = true;
			Log.v("G-MoN Fragment3", "end MeasuringMarker2 onPostExecute");
		}

		/**
		 * Icons are drawn once before the loop and reused for every marker. With mapPointSize 50,
		 * the small ones are 50x50 with a circle of radius 25, and the large ones 100x100 with
		 * radius 50.
		 */
		@Override
		protected Void doInBackground(Void... params) {
			Log.d("G-MoN Fragment3", "start MeasuringMarker thread22");

			// MAX_VALUE counts as invalid (>= 200), so until a system 1, 3, 4 or 5 reading
			// arrives, markers use the worst color. For other systems, rssi and msgtxt keep their
			// last values.
			int rssi = Integer.MAX_VALUE;
			String msgtxt = "";
			int mps2 = mapPointSize;

			Bitmap bmp1 = Bitmap.createBitmap(mps2, mps2, Bitmap.Config.ARGB_4444);
			Canvas canvas1 = new Canvas(bmp1);

			Bitmap bmp2 = Bitmap.createBitmap(mps2, mps2, Bitmap.Config.ARGB_4444);
			Canvas canvas2 = new Canvas(bmp2);

			Bitmap bmp3 = Bitmap.createBitmap(mps2, mps2, Bitmap.Config.ARGB_4444);
			Canvas canvas3 = new Canvas(bmp3);

			Bitmap bmp4 = Bitmap.createBitmap(mps2, mps2, Bitmap.Config.ARGB_4444);
			Canvas canvas4 = new Canvas(bmp4);

			Bitmap bmp5 = Bitmap.createBitmap(mps2, mps2, Bitmap.Config.ARGB_4444);
			Canvas canvas5 = new Canvas(bmp5);

			Bitmap bmp6 = Bitmap.createBitmap(mps2, mps2, Bitmap.Config.ARGB_4444);
			Canvas canvas6 = new Canvas(bmp6);


			// Icons 1 to 6 use l1Color to l6Color; 6 is shared by the worst level and by invalid
			// readings.
			Paint paint1 = new Paint(); paint1.setColor(l1Color);
			canvas1.drawCircle(mps2/2, mps2/2, mps2/2, paint1);

			Paint paint2 = new Paint(); paint2.setColor(l2Color);
			canvas2.drawCircle(mps2/2, mps2/2, mps2/2, paint2);

			Paint paint3 = new Paint(); paint3.setColor(l3Color);
			canvas3.drawCircle(mps2/2, mps2/2, mps2/2, paint3);

			Paint paint4 = new Paint(); paint4.setColor(l4Color);
			canvas4.drawCircle(mps2/2, mps2/2, mps2/2, paint4);

			Paint paint5 = new Paint(); paint5.setColor(l5Color);
			canvas5.drawCircle(mps2/2, mps2/2, mps2/2, paint5);

			Paint paint6 = new Paint(); paint6.setColor(l6Color);
			canvas6.drawCircle(mps2/2, mps2/2, mps2/2, paint6);


			mps2 = mapPointSize*2; // 2 times the size for the point
			Bitmap bmp1L = Bitmap.createBitmap(mps2, mps2, Bitmap.Config.ARGB_4444);
			Canvas canvas1L = new Canvas(bmp1L);

			Bitmap bmp2L = Bitmap.createBitmap(mps2, mps2, Bitmap.Config.ARGB_4444);
			Canvas canvas2L = new Canvas(bmp2L);

			Bitmap bmp3L = Bitmap.createBitmap(mps2, mps2, Bitmap.Config.ARGB_4444);
			Canvas canvas3L = new Canvas(bmp3L);

			Bitmap bmp4L = Bitmap.createBitmap(mps2, mps2, Bitmap.Config.ARGB_4444);
			Canvas canvas4L = new Canvas(bmp4L);

			Bitmap bmp5L = Bitmap.createBitmap(mps2, mps2, Bitmap.Config.ARGB_4444);
			Canvas canvas5L = new Canvas(bmp5L);

			Bitmap bmp6L = Bitmap.createBitmap(mps2, mps2, Bitmap.Config.ARGB_4444);
			Canvas canvas6L = new Canvas(bmp6L);


			paint1 = new Paint(); paint1.setColor(l1Color);
			canvas1L.drawCircle(mps2/2, mps2/2, mps2/2, paint1);

			paint2 = new Paint(); paint2.setColor(l2Color);
			canvas2L.drawCircle(mps2/2, mps2/2, mps2/2, paint2);

			paint3 = new Paint(); paint3.setColor(l3Color);
			canvas3L.drawCircle(mps2/2, mps2/2, mps2/2, paint3);

			paint4 = new Paint(); paint4.setColor(l4Color);
			canvas4L.drawCircle(mps2/2, mps2/2, mps2/2, paint4);

			paint5 = new Paint(); paint5.setColor(l5Color);
			canvas5L.drawCircle(mps2/2, mps2/2, mps2/2, paint5);

			paint6 = new Paint(); paint6.setColor(l6Color);
			canvas6L.drawCircle(mps2/2, mps2/2, mps2/2, paint6);


			// Loop runs while the service is in the foreground and makes one marker per pass.
			while(myService.isForeground) {

				// System 1 uses rssi; systems 3, 4 and 5 use rsrp. Only the cell id text differs
				// among them.
				if(myService.CellDataS2BS.sys == 1) {
					rssi = myService.CellDataS2BS.rssi;
					msgtxt = myService.CellDataS2BS.cid;
				}
				else if(myService.CellDataS2BS.sys == 3) {
					rssi = myService.CellDataS2BS.rsrp;
					msgtxt = myService.CellDataS2BS.cid;
				}
				else if(myService.CellDataS2BS.sys == 4) {
					rssi = myService.CellDataS2BS.rsrp;
					msgtxt = myService.CellDataS2BS.cid + "-" + myService.CellDataS2BS.cid_local;
				}
				else if(myService.CellDataS2BS.sys == 5) {
					rssi = myService.CellDataS2BS.rsrp;
					msgtxt = myService.CellDataS2BS.cid_raw;
				}

				MarkerOptions mmarker = null;

				if(rssi >= 200) { // no valid value, drawn in the worst color
					// The service flag is cleared here, so a cell change gives one large marker
					// with location, RSRQ and distance. The local flag then makes it pass the
					// distance check in onProgressUpdate.
					if(myService.isNewCell2Marker) {
						mmarker = new MarkerOptions()
								.position(new LatLng(myService.getFusedLatitude(), myService.getFusedLongitude()))
								.title(myService.clfcell2.label + "\n" + myService.clfcell2.loc)
								.snippet(myService.sys2str(myService.CellDataS2BS.sys) + " " + myService.band2Freq(myService.CellDataS2BS.band) +
										"\nRXL: " + rssi + " / RSRQ: " + myService.CellDataS2BS.rsrq +
										"\nCID: " + msgtxt + "\nDIST: " + myService.getCell2Distance() + " m")
								.icon(BitmapDescriptorFactory.fromBitmap(bmp6L))
								.anchor(0.5f, 0.5f);
						myService.isNewCell2Marker = false;
						isNewCell2MapMarker = true;
					}
					else {
						mmarker = new MarkerOptions()
								.position(new LatLng(myService.getFusedLatitude(), myService.getFusedLongitude()))
								.title(myService.clfcell2.label)
								.snippet(myService.sys2str(myService.CellDataS2BS.sys) + " " +
										myService.band2Freq(myService.CellDataS2BS.band) + "\nRXL: " +
										rssi + "\nCID: " + msgtxt)
								.icon(BitmapDescriptorFactory.fromBitmap(bmp6))
								.anchor(0.5f, 0.5f);
					}
				}
				else if(rssi >= rxllog_value1) { // best Color
					// Thresholds are checked from rxllog_value1 down and the first match wins, so
					// they must be in descending order. With all of them 0, any reading from 0 to
					// 199 gets the best color and any negative one the worst.
					if(myService.isNewCell2Marker) {
						mmarker = new MarkerOptions()
								.position(new LatLng(myService.getFusedLatitude(), myService.getFusedLongitude()))
								.title(myService.clfcell2.label + "\n" + myService.clfcell2.loc)
								.snippet(myService.sys2str(myService.CellDataS2BS.sys) + " " + myService.band2Freq(myService.CellDataS2BS.band) +
										"\nRXL: " + rssi + " / RSRQ: " + myService.CellDataS2BS.rsrq +
										"\nCID: " + msgtxt + "\nDIST: " + myService.getCell2Distance() + " m")
								.icon(BitmapDescriptorFactory.fromBitmap(bmp1L))
								.anchor(0.5f, 0.5f);
						myService.isNewCell2Marker = false;
						isNewCell2MapMarker = true;
					}
					else {
						mmarker = new MarkerOptions()
								.position(new LatLng(myService.getFusedLatitude(), myService.getFusedLongitude()))
								.title(myService.clfcell2.label)
								.snippet(myService.sys2str(myService.CellDataS2BS.sys) + " " +
										myService.band2Freq(myService.CellDataS2BS.band) + "\nRXL: " +
										rssi + "\nCID: " + msgtxt)
								.icon(BitmapDescriptorFactory.fromBitmap(bmp1))
								.anchor(0.5f, 0.5f);
					}
				}
				else if(rssi >= rxllog_value2) { // very good Color
					if(myService.isNewCell2Marker) {
						mmarker = new MarkerOptions()
								.position(new LatLng(myService.getFusedLatitude(), myService.getFusedLongitude()))
								.title(myService.clfcell2.label + "\n" + myService.clfcell2.loc)
								.snippet(myService.sys2str(myService.CellDataS2BS.sys) + " " + myService.band2Freq(myService.CellDataS2BS.band) +
										"\nRXL: " + rssi + " / RSRQ: " + myService.CellDataS2BS.rsrq +
										"\nCID: " + msgtxt + "\nDIST: " + myService.getCell2Distance() + " m")
								.icon(BitmapDescriptorFactory.fromBitmap(bmp2L))
								.anchor(0.5f, 0.5f);
						myService.isNewCell2Marker = false;
						isNewCell2MapMarker = true;
					}
					else {
						mmarker = new MarkerOptions()
								.position(new LatLng(myService.getFusedLatitude(), myService.getFusedLongitude()))
								.title(myService.clfcell2.label)
								.snippet(myService.sys2str(myService.CellDataS2BS.sys) + " " +
										myService.band2Freq(myService.CellDataS2BS.band) + "\nRXL: " +
										rssi + "\nCID: " + msgtxt)
								.icon(BitmapDescriptorFactory.fromBitmap(bmp2))
								.anchor(0.5f, 0.5f);
					}
				}
				else if(rssi >= rxllog_value3) { // good Color
					if(myService.isNewCell2Marker) {
						mmarker = new MarkerOptions()
								.position(new LatLng(myService.getFusedLatitude(), myService.getFusedLongitude()))
								.title(myService.clfcell2.label + "\n" + myService.clfcell2.loc)
								.snippet(myService.sys2str(myService.CellDataS2BS.sys) + " " + myService.band2Freq(myService.CellDataS2BS.band) +
										"\nRXL: " + rssi + " / RSRQ: " + myService.CellDataS2BS.rsrq +
										"\nCID: " + msgtxt + "\nDIST: " + myService.getCell2Distance() + " m")
								.icon(BitmapDescriptorFactory.fromBitmap(bmp3L))
								.anchor(0.5f, 0.5f);
						myService.isNewCell2Marker = false;
						isNewCell2MapMarker = true;
					}
					else {
						mmarker = new MarkerOptions()
								.position(new LatLng(myService.getFusedLatitude(), myService.getFusedLongitude()))
								.title(myService.clfcell2.label)
								.snippet(myService.sys2str(myService.CellDataS2BS.sys) + " " +
										myService.band2Freq(myService.CellDataS2BS.band) + "\nRXL: " +
										rssi + "\nCID: " + msgtxt)
								.icon(BitmapDescriptorFactory.fromBitmap(bmp3))
								.anchor(0.5f, 0.5f);
					}
				}
				else if(rssi >= rxllog_value4) { // medium Color
					if(myService.isNewCell2Marker) {
						mmarker = new MarkerOptions()
								.position(new LatLng(myService.getFusedLatitude(), myService.getFusedLongitude()))
								.title(myService.clfcell2.label + "\n" + myService.clfcell2.loc)
								.snippet(myService.sys2str(myService.CellDataS2BS.sys) + " " + myService.band2Freq(myService.CellDataS2BS.band) +
										"\nRXL: " + rssi + " / RSRQ: " + myService.CellDataS2BS.rsrq +
										"\nCID: " + msgtxt + "\nDIST: " + myService.getCell2Distance() + " m")
								.icon(BitmapDescriptorFactory.fromBitmap(bmp4L))
								.anchor(0.5f, 0.5f);
						myService.isNewCell2Marker = false;
						isNewCell2MapMarker = true;
					}
					else {
						mmarker = new MarkerOptions()
								.position(new LatLng(myService.getFusedLatitude(), myService.getFusedLongitude()))
								.title(myService.clfcell2.label)
								.snippet(myService.sys2str(myService.CellDataS2BS.sys) + " " +
										myService.band2Freq(myService.CellDataS2BS.band) + "\nRXL: " +
										rssi + "\nCID: " + msgtxt)
								.icon(BitmapDescriptorFactory.fromBitmap(bmp4))
								.anchor(0.5f, 0.5f);
					}
				}
				else if(rssi >= rxllog_value5) { // bad Color
					if(myService.isNewCell2Marker) {
						mmarker = new MarkerOptions()
								.position(new LatLng(myService.getFusedLatitude(), myService.getFusedLongitude()))
								.title(myService.clfcell2.label + "\n" + myService.clfcell2.loc)
								.snippet(myService.sys2str(myService.CellDataS2BS.sys) + " " + myService.band2Freq(myService.CellDataS2BS.band) +
										"\nRXL: " + rssi + " / RSRQ: " + myService.CellDataS2BS.rsrq +
										"\nCID: " + msgtxt + "\nDIST: " + myService.getCell2Distance() + " m")
								.icon(BitmapDescriptorFactory.fromBitmap(bmp5L))
								.anchor(0.5f, 0.5f);
						myService.isNewCell2Marker = false;
						isNewCell2MapMarker = true;
					}
					else {
						mmarker = new MarkerOptions()
								.position(new LatLng(myService.getFusedLatitude(), myService.getFusedLongitude()))
								.title(myService.clfcell2.label)
								.snippet(myService.sys2str(myService.CellDataS2BS.sys) + " " +
										myService.band2Freq(myService.CellDataS2BS.band) + "\nRXL: " +
										rssi + "\nCID: " + msgtxt)
								.icon(BitmapDescriptorFactory.fromBitmap(bmp5))
								.anchor(0.5f, 0.5f);
					}
				}
				else {  // worst Color
					if(myService.isNewCell2Marker) {
						mmarker = new MarkerOptions()
								.position(new LatLng(myService.getFusedLatitude(), myService.getFusedLongitude()))
								.title(myService.clfcell2.label + "\n" + myService.clfcell2.loc)
								.snippet(myService.sys2str(myService.CellDataS2BS.sys) + " " + myService.band2Freq(myService.CellDataS2BS.band) +
										"\nRXL: " + rssi + " / RSRQ: " + myService.CellDataS2BS.rsrq +
										"\nCID: " + msgtxt + "\nDIST: " + myService.getCell2Distance() + " m")
								.icon(BitmapDescriptorFactory.fromBitmap(bmp6L))
								.anchor(0.5f, 0.5f);
						myService.isNewCell2Marker = false;
						isNewCell2MapMarker = true;
					}
					else {
						mmarker = new MarkerOptions()
								.position(new LatLng(myService.getFusedLatitude(), myService.getFusedLongitude()))
								.title(myService.clfcell2.label)
								.snippet(myService.sys2str(myService.CellDataS2BS.sys) + " " +
										myService.band2Freq(myService.CellDataS2BS.band) + "\nRXL: " +
										rssi + "\nCID: " + msgtxt)
								.icon(BitmapDescriptorFactory.fromBitmap(bmp6))
								.anchor(0.5f, 0.5f);
					}
				}
				// Computed here on the background thread for the next onProgressUpdate. It
				// compares the current fix with the last drawn marker.
				Location.distanceBetween(myService.getFusedLatitude(), myService.getFusedLongitude(),
						oldLat, oldLon, distance);
				// Every branch sets mmarker, so a non-null option is always published;
				// onProgressUpdate reads only progress[0].
				publishProgress(mmarker);
				try {
					// An interrupt only shortens this sleep; the loop goes on until isForeground
					// is false.
					Thread.sleep(myService.logintervalkml);
				} catch (InterruptedException e) { }
			}
			Log.v("G-MoN Fragment3", "end MeasuringMarker thread2");
			return null;
		}
	}

	public class DrawMeasuringMarkersTask extends AsyncTask<Void, MarkerOptions, Void> {
		float[] distance = new float[3];
		double oldLat = 0D;
		double oldLon = 0D;
	}

}
