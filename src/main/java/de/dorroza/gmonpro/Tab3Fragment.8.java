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

public class Tab3Fragment extends Fragment {
	private MainService myService;
	boolean isMeasuring = false;
	boolean hasMeasured = false;
	boolean isShow = false;
	boolean setShow = false;
	boolean setHide = false;
	int rxllog_value1 = 0;
	int rxllog_value2 = 0;
	int rxllog_value3 = 0;
	int rxllog_value4 = 0;
	int rxllog_value5 = 0;
	/**
	 * Pixel diameter of a normal marker; new-cell markers use twice this.
	 */
	int mapPointSize = 50;
	/**
	 * Upper bound on measuring markers kept on the map.
	 */
	int mapMaxPoints = 6000;
	int l1Color = 0;
	int l2Color = 0;
	int l3Color = 0;
	int l4Color = 0;
	int l5Color = 0;
	int l6Color = 0;
	private GoogleMap googleMap;
	
	/**
	 * Oldest first; index 0 is dropped when the cap is passed.
	 */
	List<Marker> markers_measuring;

	/**
	 * Samples the serving cell and fused position in the background and hands one MarkerOptions
	 * per sample to the UI thread. Color comes from signal band, and a new cell gets a larger
	 * marker.
	 */
	public class DrawMeasuringMarkersTask extends AsyncTask<Void, MarkerOptions, Void>
	{

		float[] distance = new float[3];
		double oldLat = 0.0, oldLon = 0.0;
		boolean isNewCell1MapMarker = false;

		/**
		 * Runs on the UI thread before the loop, so old markers are gone before new ones arrive.
		 */
		protected void onPreExecute()
		{
			hasMeasured = false;
			Log.d("G-MoN Fragment3", "MeasuringMarkers remove start");
			removeMeasuringMarkers();
			Log.d("G-MoN Fragment3", "MeasuringMarkers removed");
		}

		protected Void doInBackground(final Void... nothing)
		{
			Log.d("G-MoN Fragment3", "start MeasuringMarker thread");

			// ARGB_4444 uses 2 bytes per pixel, half of ARGB_8888.
			Bitmap.Config conf = Bitmap.Config.ARGB_4444;
			// If sys is none of 1, 3, 4 or 5 on the first pass, sig stays MAX_VALUE and takes the
			// 200-or-more branch. On later passes the previous reading is reused.
			int sig = Integer.MAX_VALUE;
			String cid = "";

			//marker images size 1x
			Bitmap bmp1 = Bitmap.createBitmap(mapPointSize, mapPointSize, conf);
			Canvas canvas1 = new Canvas(bmp1);
			Paint color1 = new Paint();
			color1.setColor(l1Color);
			//modify canvas
			canvas1.drawCircle(mapPointSize/2, mapPointSize/2, mapPointSize/2, color1);

			Bitmap bmp2 = Bitmap.createBitmap(mapPointSize, mapPointSize, conf);
			Canvas canvas2 = new Canvas(bmp2);
			Paint color2 = new Paint();
			color2.setColor(l2Color);
			//modify canvas
			canvas2.drawCircle(mapPointSize/2, mapPointSize/2, mapPointSize/2, color2);

			Bitmap bmp3 = Bitmap.createBitmap(mapPointSize, mapPointSize, conf);
			Canvas canvas3 = new Canvas(bmp3);
			Paint color3 = new Paint();
			color3.setColor(l3Color);
			//modify canvas
			canvas3.drawCircle(mapPointSize/2, mapPointSize/2, mapPointSize/2, color3);

			Bitmap bmp4 = Bitmap.createBitmap(mapPointSize, mapPointSize, conf);
			Canvas canvas4 = new Canvas(bmp4);
			Paint color4 = new Paint();
			color4.setColor(l4Color);
			//modify canvas
			canvas4.drawCircle(mapPointSize/2, mapPointSize/2, mapPointSize/2, color4);

			Bitmap bmp5 = Bitmap.createBitmap(mapPointSize, mapPointSize, conf);
			Canvas canvas5 = new Canvas(bmp5);
			Paint color5 = new Paint();
			color5.setColor(l5Color);
			//modify canvas
			canvas5.drawCircle(mapPointSize/2, mapPointSize/2, mapPointSize/2, color5);

			Bitmap bmp6 = Bitmap.createBitmap(mapPointSize, mapPointSize, conf);
			Canvas canvas6 = new Canvas(bmp6);
			Paint color6 = new Paint();
			color6.setColor(l6Color);
			//modify canvas
			canvas6.drawCircle(mapPointSize/2, mapPointSize/2, mapPointSize/2, color6);

			//marker images size 2x (for the marker of a new cell1)
			Bitmap bmp11 = Bitmap.createBitmap(mapPointSize*2, mapPointSize*2, conf);
			Canvas canvas11 = new Canvas(bmp11);
			Paint color11 = new Paint();
			color11.setColor(l1Color);
			//modify canvas
			canvas11.drawCircle(mapPointSize, mapPointSize, mapPointSize, color11);

			Bitmap bmp12 = Bitmap.createBitmap(mapPointSize*2, mapPointSize*2, conf);
			Canvas canvas12 = new Canvas(bmp12);
			Paint color12 = new Paint();
			color12.setColor(l2Color);
			//modify canvas
			canvas12.drawCircle(mapPointSize, mapPointSize, mapPointSize, color12);

			Bitmap bmp13 = Bitmap.createBitmap(mapPointSize*2, mapPointSize*2, conf);
			Canvas canvas13 = new Canvas(bmp13);
			Paint color13 = new Paint();
			color13.setColor(l3Color);
			//modify canvas
			canvas13.drawCircle(mapPointSize, mapPointSize, mapPointSize, color13);

			Bitmap bmp14 = Bitmap.createBitmap(mapPointSize*2, mapPointSize*2, conf);
			Canvas canvas14 = new Canvas(bmp14);
			Paint color14 = new Paint();
			color14.setColor(l4Color);
			//modify canvas
			canvas14.drawCircle(mapPointSize, mapPointSize, mapPointSize, color14);

			Bitmap bmp15 = Bitmap.createBitmap(mapPointSize*2, mapPointSize*2, conf);
			Canvas canvas15 = new Canvas(bmp15);
			Paint color15 = new Paint();
			color15.setColor(l5Color);
			//modify canvas
			canvas15.drawCircle(mapPointSize, mapPointSize, mapPointSize, color15);

			Bitmap bmp16 = Bitmap.createBitmap(mapPointSize*2, mapPointSize*2, conf);
			Canvas canvas16 = new Canvas(bmp16);
			Paint color16 = new Paint();
			color16.setColor(l6Color);
			//modify canvas
			canvas16.drawCircle(mapPointSize, mapPointSize, mapPointSize, color16);

			MarkerOptions mo;


			// Sample every logintervalkml ms while the service is in the foreground. An interrupt
			// only cuts the current wait short; only this condition ends the loop.
			while (myService.isForeground) {
				if (myService.CellDataS1BS.sys == 1) {
					sig = myService.CellDataS1BS.rssi;
					cid = myService.CellDataS1BS.cid;
				} else if (myService.CellDataS1BS.sys == 3) {
					sig = myService.CellDataS1BS.rsrp;
					cid = myService.CellDataS1BS.cid;
				} else if (myService.CellDataS1BS.sys == 4) {
					sig = myService.CellDataS1BS.rsrp;
					// For sys 4 the CID is shown as "cid-cid_local".
					cid = myService.CellDataS1BS.cid + "-" + myService.CellDataS1BS.cid_local;
				} else if (myService.CellDataS1BS.sys == 5) {
					sig = myService.CellDataS1BS.rsrp;
					cid = myService.CellDataS1BS.cid_raw;
				}

				// Values of 200 or more get the l6 color, the same as values below every
				// threshold.
				if (sig >= 200) {
					if (myService.isNewCell1Marker) {
						mo = new MarkerOptions().position(new LatLng(myService.getFusedLatitude(), myService.getFusedLongitude()))
								.title(myService.clfcell1.label + "\n" + myService.clfcell1.loc)
								.snippet(myService.sys2str(myService.CellDataS1BS.sys) + " " + myService.band2Freq(myService.CellDataS1BS.band) + "\nRXL: " + sig + " / " + "RSRQ: " + myService.CellDataS1BS.rsrq + "\nCID: " + cid + "\nDIST: " + myService.getCellDistance() + " m")
								.icon(BitmapDescriptorFactory.fromBitmap(bmp16))
								.anchor(0.5F, 0.5F);
						// Clearing the service flag means each new cell gets one enlarged marker.
						// The local flag carries the event to the UI thread.
						myService.isNewCell1Marker = false;
						isNewCell1MapMarker = true;

					} else {
						mo = new MarkerOptions().position(new LatLng(myService.getFusedLatitude(), myService.getFusedLongitude()))
								.title(myService.clfcell1.label)
								.snippet(myService.sys2str(myService.CellDataS1BS.sys) + " " + myService.band2Freq(myService.CellDataS1BS.band) + "\nRXL: " + sig + "\nCID: " + cid)
								.icon(BitmapDescriptorFactory.fromBitmap(bmp6))
								.anchor(0.5F, 0.5F);
					}
				} else if (sig >= rxllog_value1) {
					if (myService.isNewCell1Marker) {
						mo = new MarkerOptions().position(new LatLng(myService.getFusedLatitude(), myService.getFusedLongitude()))
								.title(myService.clfcell1.label + "\n" + myService.clfcell1.loc)
								.snippet(myService.sys2str(myService.CellDataS1BS.sys) + " " + myService.band2Freq(myService.CellDataS1BS.band) + "\nRXL: " + sig + " / " + "RSRQ: " + myService.CellDataS1BS.rsrq + "\nCID: " + cid + "\nDIST: " + myService.getCellDistance() + " m")
								.icon(BitmapDescriptorFactory.fromBitmap(bmp11))
								.anchor(0.5F, 0.5F);
						myService.isNewCell1Marker = false;
						isNewCell1MapMarker = true;

					} else {
						mo = new MarkerOptions().position(new LatLng(myService.getFusedLatitude(), myService.getFusedLongitude()))
								.title(myService.clfcell1.label)
								.snippet(myService.sys2str(myService.CellDataS1BS.sys) + " " + myService.band2Freq(myService.CellDataS1BS.band) + "\nRXL: " + sig + "\nCID: " + cid)
								.icon(BitmapDescriptorFactory.fromBitmap(bmp1))
								.anchor(0.5F, 0.5F);
					}
				} else if (sig >= rxllog_value2) {
					if (myService.isNewCell1Marker) {
						mo = new MarkerOptions().position(new LatLng(myService.getFusedLatitude(), myService.getFusedLongitude()))
								.title(myService.clfcell1.label + "\n" + myService.clfcell1.loc)
								.snippet(myService.sys2str(myService.CellDataS1BS.sys) + " " + myService.band2Freq(myService.CellDataS1BS.band) + "\nRXL: " + sig + " / " + "RSRQ: " + myService.CellDataS1BS.rsrq + "\nCID: " + cid + "\nDIST: " + myService.getCellDistance() + " m")
								.icon(BitmapDescriptorFactory.fromBitmap(bmp12))
								.anchor(0.5F, 0.5F);
						myService.isNewCell1Marker = false;
						isNewCell1MapMarker = true;

					} else {
						mo = new MarkerOptions().position(new LatLng(myService.getFusedLatitude(), myService.getFusedLongitude()))
								.title(myService.clfcell1.label)
								.snippet(myService.sys2str(myService.CellDataS1BS.sys) + " " + myService.band2Freq(myService.CellDataS1BS.band) + "\nRXL: " + sig + "\nCID: " + cid)
								.icon(BitmapDescriptorFactory.fromBitmap(bmp2))
								.anchor(0.5F, 0.5F);
					}
				} else if (sig >= rxllog_value3) {
					if (myService.isNewCell1Marker) {
						mo = new MarkerOptions().position(new LatLng(myService.getFusedLatitude(), myService.getFusedLongitude()))
								.title(myService.clfcell1.label + "\n" + myService.clfcell1.loc)
								.snippet(myService.sys2str(myService.CellDataS1BS.sys) + " " + myService.band2Freq(myService.CellDataS1BS.band) + "\nRXL: " + sig + " / " + "RSRQ: " + myService.CellDataS1BS.rsrq + "\nCID: " + cid + "\nDIST: " + myService.getCellDistance() + " m")
								.icon(BitmapDescriptorFactory.fromBitmap(bmp13))
								.anchor(0.5F, 0.5F);
						myService.isNewCell1Marker = false;
						isNewCell1MapMarker = true;

					} else {
						mo = new MarkerOptions().position(new LatLng(myService.getFusedLatitude(), myService.getFusedLongitude()))
								.title(myService.clfcell1.label)
								.snippet(myService.sys2str(myService.CellDataS1BS.sys) + " " + myService.band2Freq(myService.CellDataS1BS.band) + "\nRXL: " + sig + "\nCID: " + cid)
								.icon(BitmapDescriptorFactory.fromBitmap(bmp3))
								.anchor(0.5F, 0.5F);
					}
				} else if (sig >= rxllog_value4) {
					if (myService.isNewCell1Marker) {
						mo = new MarkerOptions().position(new LatLng(myService.getFusedLatitude(), myService.getFusedLongitude()))
								.title(myService.clfcell1.label + "\n" + myService.clfcell1.loc)
								.snippet(myService.sys2str(myService.CellDataS1BS.sys) + " " + myService.band2Freq(myService.CellDataS1BS.band) + "\nRXL: " + sig + " / " + "RSRQ: " + myService.CellDataS1BS.rsrq + "\nCID: " + cid + "\nDIST: " + myService.getCellDistance() + " m")
								.icon(BitmapDescriptorFactory.fromBitmap(bmp14))
								.anchor(0.5F, 0.5F);
						myService.isNewCell1Marker = false;
						isNewCell1MapMarker = true;

					} else {
						mo = new MarkerOptions().position(new LatLng(myService.getFusedLatitude(), myService.getFusedLongitude()))
								.title(myService.clfcell1.label)
								.snippet(myService.sys2str(myService.CellDataS1BS.sys) + " " + myService.band2Freq(myService.CellDataS1BS.band) + "\nRXL: " + sig + "\nCID: " + cid)
								.icon(BitmapDescriptorFactory.fromBitmap(bmp4))
								.anchor(0.5F, 0.5F);
					}
				} else if (sig >= rxllog_value5) {
					if (myService.isNewCell1Marker) {
						mo = new MarkerOptions().position(new LatLng(myService.getFusedLatitude(), myService.getFusedLongitude()))
								.title(myService.clfcell1.label + "\n" + myService.clfcell1.loc)
								.snippet(myService.sys2str(myService.CellDataS1BS.sys) + " " + myService.band2Freq(myService.CellDataS1BS.band) + "\nRXL: " + sig + " / " + "RSRQ: " + myService.CellDataS1BS.rsrq + "\nCID: " + cid + "\nDIST: " + myService.getCellDistance() + " m")
								.icon(BitmapDescriptorFactory.fromBitmap(bmp15))
								.anchor(0.5F, 0.5F);
						myService.isNewCell1Marker = false;
						isNewCell1MapMarker = true;

					} else {
						mo = new MarkerOptions().position(new LatLng(myService.getFusedLatitude(), myService.getFusedLongitude()))
								.title(myService.clfcell1.label)
								.snippet(myService.sys2str(myService.CellDataS1BS.sys) + " " + myService.band2Freq(myService.CellDataS1BS.band) + "\nRXL: " + sig + "\nCID: " + cid)
								.icon(BitmapDescriptorFactory.fromBitmap(bmp5))
								.anchor(0.5F, 0.5F);
					}
				} else {
					if (myService.isNewCell1Marker) {
						mo = new MarkerOptions().position(new LatLng(myService.getFusedLatitude(), myService.getFusedLongitude()))
								.title(myService.clfcell1.label + "\n" + myService.clfcell1.loc)
								.snippet(myService.sys2str(myService.CellDataS1BS.sys) + " " + myService.band2Freq(myService.CellDataS1BS.band) + "\nRXL: " + sig + " / " + "RSRQ: " + myService.CellDataS1BS.rsrq + "\nCID: " + cid + "\nDIST: " + myService.getCellDistance() + " m")
								.icon(BitmapDescriptorFactory.fromBitmap(bmp16))
								.anchor(0.5F, 0.5F);
						myService.isNewCell1Marker = false;
						isNewCell1MapMarker = true;

					} else {
						mo = new MarkerOptions().position(new LatLng(myService.getFusedLatitude(), myService.getFusedLongitude()))
								.title(myService.clfcell1.label)
								.snippet(myService.sys2str(myService.CellDataS1BS.sys) + " " + myService.band2Freq(myService.CellDataS1BS.band) + "\nRXL: " + sig + "\nCID: " + cid)
								.icon(BitmapDescriptorFactory.fromBitmap(bmp6))
								.anchor(0.5F, 0.5F);
					}

				}

				// distance[0] is in metres, from the current fused position to the last added
				// marker. oldLat/oldLon start at 0,0, so the first sample is measured from that
				// point.
				Location.distanceBetween(myService.getFusedLatitude(), myService.getFusedLongitude(), oldLat, oldLon, distance);
				publishProgress(mo);
				try {
					Thread.sleep(myService.logintervalkml);
				} catch (InterruptedException e) {
				}
			}
			Log.v("G-MoN Fragment3", "end MeasuringMarker thread2");
			return null;
		}

		/**
		 * Runs on the UI thread, where map markers have to be changed. Hide is handled before
		 * show, so if both were requested the markers end up shown.
		 */
		protected void onProgressUpdate(MarkerOptions... marker)
		{
			final Marker m2;
			if (setHide) {
				setHide = false;
				hideMeasuringMarkers();
			}

			if (setShow) {
				setShow = false;
				showMeasuringMarkers();
			}

			// The marker is added only when not paused and one of three holds: it is over
			// minDistance from the last added marker, it is an enlarged new-cell marker, or no
			// minimum distance is set. The single & and | evaluate every operand.
			if((!myService.isPaused) & ((distance[0] > myService.minDistance) | (isNewCell1MapMarker | !myService.isSetMinDistance))) {
				m2 = googleMap.addMarker(marker[0]);
				// A new marker takes the current show/hide state, so it matches the markers
				// already on the map.
				m2.setVisible(isShow);
				markers_measuring.add(m2);
				oldLat = myService.getFusedLatitude();
				oldLon = myService.getFusedLongitude();
				// Clear only once the enlarged marker is really on the map; while paused the flag
				// stays set, so it still gets past the distance check later.
				isNewCell1MapMarker = false;
			}

			// At most one marker is added per update, so removing one oldest marker keeps the list
			// at mapMaxPoints. With 6000, the 6001st add drops index 0.
			if(markers_measuring.size() > mapMaxPoints) {
				// Take the marker off the map before dropping it from the list, or it stays drawn
				// with no reference left.
				markers_measuring.get(0).remove();
				markers_measuring.remove(0);
			}
		}

		/**
		 * Runs once the loop ends because the service left the foreground.
		 */
		protected void onPostExecute(Void nothing)
		{
			isMeasuring = false;
			hasMeasured = true;
			Log.v("G-MoN Fragment3", "end MeasuringMarker onPostExecute");
		}
	}


}
