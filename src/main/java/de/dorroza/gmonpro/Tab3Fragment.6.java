package de.dorroza.gmonpro;

import android.os.AsyncTask;
import android.util.Log;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.Toast;

import androidx.fragment.app.Fragment;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;

import es.dmoral.toasty.Toasty;

import java.util.List;

public class Tab3Fragment extends Fragment {

    private GoogleMap googleMap;

    private MainService myService;

    String[] nachbarn;

    private ProgressBar progressBar;
    private boolean doFirstZoom= true;
    boolean hasMeasured = false;
    // indicate if Markers are changing
    boolean canWeAnimate = false;
    // indicate if map is still drawing
    boolean isDrawMarkerRunning = false;

    private int progressStatus = 0;   // progress bar status

    int cycle = 0;

    // icon resource ids, indexed by the neighbour's fields at offsets 13 and 12, the converted system type and antSize
    int[][][][] antennenIcon = new int[3][6][6][3];
    /**
     * Must stay within 0..2, the last dimension of antennenIcon.
     */
    int antSize = 1;

    LatLng markerLocation;

    // for CLF markers
    List<Marker> markers_clf;

    // Async drawing of nearby towers
    public class DrawMarkersTask extends AsyncTask<Void, MarkerOptions, Void> {

        @Override
        protected void onPreExecute() {
            // Stays false until onPostExecute, while markers are being replaced.
            canWeAnimate = false;
            progressBar.setVisibility(View.VISIBLE);

            markerLocation = new LatLng(myService.getFusedLatitude(), myService.getFusedLongitude());

            // Zero selects the first SIM's neighbours; any other value selects the second.
            if(myService.sim_overview == 0) {
                nachbarn = myService.nachbarn1;
            } else {
                nachbarn = myService.nachbarn2;
            }
            if(nachbarn != null) {
                progressBar.setMax(nachbarn.length);
            } else {
                progressBar.setMax(0);
            }

            Log.d("G-MoN Fragment3", "Markers remove start");
            removeMarkers();
            Log.d("G-MoN Fragment3", "Markers removed");

            if(myService.isDBOld) {
                // Cleared after setMax and removeMarkers, so old markers still go but
                // doInBackground draws nothing.
                nachbarn = null;
                Toasty.warning(getActivity(), getString(R.string.old_DB_version_error), Toast.LENGTH_LONG).show();
            }
        }

        @Override
        protected Void doInBackground(Void... param) {
            Log.d("G-MoN Fragment3", "start Marker thread2");
            long last_status = 0L;

            long startTime = System.currentTimeMillis();
            if(nachbarn != null) {
                progressBar.setMax(nachbarn.length);
                progressStatus = 0;
                cycle = 0;

                // each neighbour takes 14 entries of the array
                for (int n = 0; n < nachbarn.length; n = n + 14) {

                    // Neighbours whose longitude text contains "NaN" get no marker and no
                    // progress.
                    if (!nachbarn[n + 2].contains("NaN")) {
                        // Values below 5 are drawn rotated by field 6 with the default anchor;
                        // others are centred and unrotated.
                        if (Integer.parseInt(nachbarn[n + 12]) < 5) {
                            MarkerOptions markerOptions = new MarkerOptions()
                                    .position(new LatLng(Double.parseDouble(nachbarn[n + 1]), Double.parseDouble(nachbarn[n + 2])))
                                    .title(nachbarn[n + 5] + "\n" + nachbarn[n + 11])
                                    .snippet(nachbarn[n + 3])
                                    .icon(BitmapDescriptorFactory.fromResource(antennenIcon[Integer.parseInt(nachbarn[n + 13])][Integer.parseInt(nachbarn[n + 12])][sysConverter(Integer.parseInt(nachbarn[n + 4]))][antSize]))
                                    .rotation(Integer.parseInt(nachbarn[n + 6]))
                                    .zIndex(zIndexConverter(Integer.parseInt(nachbarn[n + 13]), Integer.parseInt(nachbarn[n + 4])))
                                    .flat(true);
                            publishProgress(markerOptions);
                        } else {
                            MarkerOptions markerOptions = new MarkerOptions()
                                    .position(new LatLng(Double.parseDouble(nachbarn[n + 1]), Double.parseDouble(nachbarn[n + 2])))
                                    .title(nachbarn[n + 5] + "\n" + nachbarn[n + 11])
                                    .snippet(nachbarn[n + 3])
                                    .icon(BitmapDescriptorFactory.fromResource(antennenIcon[Integer.parseInt(nachbarn[n + 13])][Integer.parseInt(nachbarn[n + 12])][sysConverter(Integer.parseInt(nachbarn[n + 4]))][antSize]))
                                    .zIndex(zIndexConverter(Integer.parseInt(nachbarn[n + 13]), Integer.parseInt(nachbarn[n + 4])))
                                    .anchor(0.5f, 0.5f) // Stick markers in center
                                    .flat(true);
                            publishProgress(markerOptions);
                        }
                        // Progress counts array entries, 14 per drawn neighbour, to match
                        // setMax(nachbarn.length); skipped neighbours add nothing, so the bar can
                        // stop short of max.
                        progressStatus = progressStatus + 14;
                        // yield briefly every 480 progress steps
                        try {
                            // Sleeps 1 ms once progress has moved more than 480 past the last
                            // sleep, which is every 35 drawn markers (35 × 14 = 490).
                            if (progressStatus > (40 * 12 + last_status)) {
                                Thread.sleep(1);
                                last_status = progressStatus;
                            }
                        } catch (InterruptedException e) {
                        }

                    }

                }
                long drawTime = System.currentTimeMillis() - startTime;
                Log.e("G-MoN Fragment3", "Time for CLF Marker: " + drawTime);
            } else {
                Log.v("G-MoN Fragment3", "no nachbarn!");
            }
            Log.v("G-MoN Fragment3", "end Marker thread2");
            return null;
        }

        @Override
        protected void onProgressUpdate(MarkerOptions... markerOptions) {
            // Runs on the UI thread, where markers are added to the map; each publish carries
            // exactly one options object.
            Marker marker = googleMap.addMarker(markerOptions[0]);
            markers_clf.add(marker);
            progressBar.setProgress(progressStatus);
        }

        @Override
        protected void onPostExecute(Void params) {
            progressBar.setVisibility(View.GONE);
            isDrawMarkerRunning = false;

            canWeAnimate = true;

            // Follows the user only after the first completed draw.
            if (doFirstZoom) {
                doFirstZoom = false;
                firstFollowUser();
            }
        }

    }

    public class DrawMeasuringMarkersTask2 extends AsyncTask<Void, MarkerOptions, Void> {

        float distance[] = new float[3];
        double oldLat = 0, oldLon = 0;
        boolean isNewCell2MapMarker = false;

        @Override
        protected void onPreExecute() {
            // Reset before the old measuring markers are removed.
            hasMeasured = false;

            Log.d("G-MoN Fragment3", "MeasuringMarkers2 remove start");
            removeMeasuringMarkers2();
            Log.d("G-MoN Fragment3", "MeasuringMarkers2 removed");
        }

    }


}
