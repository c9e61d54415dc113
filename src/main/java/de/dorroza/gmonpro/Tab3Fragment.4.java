package de.dorroza.gmonpro;

import android.graphics.Color;
import android.util.DisplayMetrics;

import androidx.fragment.app.Fragment;

import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.Circle;
import com.google.android.gms.maps.model.CircleOptions;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;
import com.google.android.gms.maps.model.Polygon;
import com.google.android.gms.maps.model.PolygonOptions;
import com.google.maps.android.SphericalUtil;

public class Tab3Fragment extends Fragment {

    private GoogleMap googleMap; // map = google maps
    boolean isMapBearing = false; // rotation of the map (based on bearing information or not)
    boolean isAutoZoom = true; // auto zoom feature for follow user on map

    CustomMapView mMapView; // view holding the google map
    String lastcid_raw1 = "n/a"; // to check if it's the same cell as before
    String lastcid_raw2 = "n/a"; // to check if it's the same cell as before
    int[] yellowBeamWidths = new int[7]; // horizontal beam widths (degrees) of the accuracy/transparency area
    /**
     * Index 6 is the last entry of the 7-element array.
     */
    int yellowFooprintChoice = 6; // index into yellowBeamWidths

    int mapBeamLength = 1500;
    /**
     * 0 means the beam length is computed from the cell distance. Otherwise the length is fixed.
     */
    int mapBeamLengthSet = 1500;
    Polygon poly1; // inner coloured area
    Polygon poly2; // accuracy/transparency area
    Circle circ1; // only used when beam/cellsector is drawn as a circle (azimuth 360 or 720)
    int mapbear = 0;
    int red1 = 0; // colours for cell #1
    int green1 = 0;
    int blue1 = 0;
    int red2 = 0; // colours for cell #2
    int green2 = 0;
    int blue2 = 0;
    int oldCellDistance = -1;
    float autoZoomFactor;
    int WORLD_PX_HEIGHT;
    int WORLD_PX_WIDTH;

    DisplayMetrics outMetrics;
    private MainService myService;


    // Auto Zooming...
    private void followUserB() {

        // Fused position from the service. sim_overview selects whose cell distance sizes the
        // view: 0 for cell 1, otherwise cell 2.
        LatLng mLocationB = new LatLng(myService.getFusedLatitude(), myService.getFusedLongitude()); // save current position (to be used with GoogleMap)
        int mRadiusB;
        int mRadiusRaw;

        if (myService.sim_overview == 0) {
            mRadiusRaw = myService.getCellDistance();
        } else {
            mRadiusRaw = myService.getCell2Distance();
        }

        // Same clamping as firstFollowUser: over 75 km becomes 1000 m, then a floor of 200 below
        // speed 60 and 500 from 60 up.
        if (mRadiusRaw > 75000) { // filter strange outliers/too big distances

            mRadiusRaw = 1000;

        }

        if (myService.getFusedSpeed() < 60) { // if below 60...
            if (mRadiusRaw < 200) {
                mRadiusRaw = 200;
            }
        } else { // if 60 or above
            if (mRadiusRaw < 500) {
                mRadiusRaw = 500;
            }
        }

        // Example: 120 m at speed 30 is raised to 200, then multiplied by autoZoomFactor.
        mRadiusB = Math.round(mRadiusRaw * autoZoomFactor); // scale radius by the auto zoom factor

        if (isMapBearing) {
            mapbear = myService.getMapBearing(); // current direction for use with the bearing feature of Google maps
        } else {
            mapbear = 0; // north up
        }

        if (isAutoZoom) {
            // The doubled radius is the span, so the radius fits on each side of the user. The
            // shorter view side is used so it fits both ways.
            getZoomForMetersWide(googleMap, Math.min(mMapView.getMeasuredHeight(), mMapView.getMeasuredWidth()), mLocationB, mRadiusB * 2);
        } else {
            CameraPosition cameraPosition;
            // Without auto zoom the user's zoom is kept and only the target and bearing follow.
            cameraPosition = new CameraPosition.Builder()
                    .target(mLocationB) // location of mobile phone
                    .zoom(googleMap.getCameraPosition().zoom) // current zoom
                    .bearing(mapbear) // calculated direction
                    .build(); // creates a CameraPosition from the builder
            googleMap.animateCamera(CameraUpdateFactory.newCameraPosition(cameraPosition));
        }
    } // end of Tab3-specific followUser section


    // Zooms the map so that the given distance in meters spans the given number of pixels
    public void getZoomForMetersWide(GoogleMap googleMap1, int widthInPixels, LatLng myLatLng, int metersWide) {

        // 4.0075004E7 = Earth's equatorial circumference in meters, 256 = tile size; cos(...) compensates for the latitude
        double zoomLevel = Math.log(widthInPixels / outMetrics.density * 4.0075004E7f
                * Math.cos(myLatLng.latitude * Math.PI / 180) / (metersWide * 256.0)) / Math.log(2);

        // The bearing is the mapbear value from the last followUserB call.
        googleMap1.animateCamera(CameraUpdateFactory.newCameraPosition(new CameraPosition.Builder()
                .target(myLatLng)
                .zoom(Float.valueOf(String.valueOf(zoomLevel)))
                .bearing(mapbear)
                .build()));
    } // END OF (Auto)Zooming Section


    /**
     * zoom = 16 − log2(radius / 250), capped at 18. A 1000 m radius gives 14, 250 m gives 16, and
     * below 62.5 m the cap applies. A radius of 0 gives infinity and so 18. Only Integer.MAX_VALUE
     * returns 13.
     */
    private float getAutoZoomLevel() {
        double radius = (myService.sim_overview == 0)
                ? myService.getCellDistance()
                : myService.getCell2Distance();
        double scaleTol = radius / 250.0;
        if (radius < Integer.MAX_VALUE) {
            float autoZoomLevel = (float) (16 - Math.log(scaleTol) / Math.log(2));
            return autoZoomLevel > 18f ? 18f : autoZoomLevel; // limit to zoom level 18
        }
        return 13f;
    }


    public int getBoundsZoomLevel(LatLngBounds bounds, int mapWidthPx, int mapHeightPx) {

        double latFraction = (latRad(bounds.northeast.latitude) - latRad(bounds.southwest.latitude)) / Math.PI; // = the latitude extent (normalized to 1)

        double lngDiff = bounds.northeast.longitude - bounds.southwest.longitude;
        // A negative difference means the box crosses the antimeridian, so 360 is added to get the
        // real width.
        double lngFraction = ((lngDiff < 0) ? (lngDiff + 360) : lngDiff) / 360; // = the longitude extent (normalized to 1), bounds may cross the antimeridian

        double latZoom = zoom(mapHeightPx, WORLD_PX_HEIGHT, latFraction);
        double lngZoom = zoom(mapWidthPx, WORLD_PX_WIDTH, lngFraction);

        // Each axis zoom is floored, the smaller one wins so both extents fit, and the result
        // never exceeds 21.
        return Math.min(Math.min((int)latZoom, (int)lngZoom), 21);
    }

    /**
     * atanh(sin(lat)), the Mercator y of the latitude. It is clamped to ±π because the poles would
     * be infinite, then halved so a full-world difference divided by π is 1.
     */
    private double latRad(double lat) {
        double sin = Math.sin(lat * Math.PI / 180);
        double radX2 = Math.log((sin + 1) / (1 - sin)) / 2;
        return Math.max(Math.min(radX2, Math.PI), -Math.PI) / 2;
    }

    private double zoom(int mapPx, int worldPx, double fraction) {
        return Math.floor(Math.log(mapPx / worldPx / fraction) / Math.log(2));
    }


    /**
     * Three points are included, so build() always has input. The third lies one cell distance
     * from loc1.
     */
    private LatLngBounds getBounds(LatLng loc1, LatLng loc2) {
        int radius;
        radius = (myService.sim_overview == 0)
                ? myService.getCellDistance()
                : myService.getCell2Distance();

        LatLngBounds.Builder builder = new LatLngBounds.Builder();

        builder.include(loc1);
        builder.include(loc2);

        // point at cell distance from loc1, in the mirrored direction of loc2
        LatLng loc1000GoingInDirectionOfLoc2 = SphericalUtil.computeOffset(loc1, radius, getMirroredAngle(SphericalUtil.computeHeading(loc1, loc2)));
        builder.include(loc1000GoingInDirectionOfLoc2);

        LatLngBounds bounds = builder.build();

        return bounds;
    }

    /**
     * zoom = 16 − log2(radius / 400), truncated, e.g. 1600 m gives 14. Only Integer.MAX_VALUE
     * returns 18.
     */
    private int getFirstZoomLevel() {
        double radius;
        if (myService.sim_overview == 0) {
            radius = myService.getCellDistance();
        } else {
            radius = myService.getCell2Distance();
        }
        double scaleTol = radius / 400.0;
        int scale;
        if (radius < Integer.MAX_VALUE) {
            //Return the zoom level
            scale = (int) (16 - (Math.log(scaleTol) / Math.log(2)));
        } else {
            scale = 18;
        }
        return scale;
    }


    private void firstFollowUser() {

        LatLng mLocation = new LatLng(myService.getFusedLatitude(), myService.getFusedLongitude()); // save current position (to be used with GoogleMap)
        int mRadiusB;
        int mRadiusRaw;

        if (myService.sim_overview == 0) {
            mRadiusRaw = myService.getCellDistance();
        } else {
            mRadiusRaw = myService.getCell2Distance();
        }

        if (mRadiusRaw > 75000) { // filter strange outliers/too big distances

            mRadiusRaw = 1000;

        }

        if (myService.getFusedSpeed() < 60) { // if below 60...
            if (mRadiusRaw < 200) {
                mRadiusRaw = 200;
            }
        } else { // if 60 or above
            if (mRadiusRaw < 500) {
                mRadiusRaw = 500;
            }
        }

        // Unlike followUserB, this radius is passed as the whole span, not doubled. 1000 m becomes
        // a 2250 m span.
        mRadiusB = Math.round(mRadiusRaw * 2.25f); // make radius a bit bigger

        getZoomForMetersWide(googleMap, Math.min(mMapView.getMeasuredHeight(), mMapView.getMeasuredWidth()), mLocation, mRadiusB);
    } // end of firstFollowUser()

    private void drawBeam1() { // almost identical to drawBeam2...

        int actualCellDistance;
        actualCellDistance = myService.getCellDistance();

        // Redraw when the serving cell id changes, or, with an automatic beam length, when the
        // distance moved more than 25 m since the last redraw and 1.25 × distance exceeds 200.
        // Distances of 160 m or less never pass the second test, because the 1.25 rule would round
        // to 200 or below and the 200 m minimum applies anyway. The "n/a" start value makes the
        // first call draw unless the id itself is "n/a".
        if ((!myService.clfcell1.cidraw.equals(lastcid_raw1)) || ((mapBeamLengthSet == 0) && Math.abs(actualCellDistance - oldCellDistance) > 25 && Math.round(1.25f * actualCellDistance) > 200 )) {

            lastcid_raw1 = myService.clfcell1.cidraw; // actualize cidraw (id) of cell currently connected to
            // oldCellDistance is shared with drawBeam2, so movement is measured against whichever
            // cell was drawn last.
            oldCellDistance = actualCellDistance; // to calculate the movement in relation to last cell distance

            // mapBeamLengthSet 0 means automatic. Any other value leaves mapBeamLength as already
            // set.
            if (mapBeamLengthSet == 0) { // if user didn't set any fixed beam length...

                if (myService.clfcell1.hbw > 0 && myService.clfcell1.hbw < 180) { // beam width between >0° and <180°
                    // Factor = hbw / 200 + 0.9, e.g. hbw 60 gives 1.2, so a 1000 m distance
                    // becomes a 1200 m beam. hbw at 0 or from 180 up falls back to 1.25.
                    mapBeamLength = Math.round(actualCellDistance * (myService.clfcell1.hbw / 2f * 0.01f + 1f - 0.1f)); // beam length derived from cell distance and beam width
                } else {
                    mapBeamLength = Math.round(actualCellDistance * 1.25f); // beam length if no beam width available
                }

                if (mapBeamLength < 200) { // minimum beam length
                    mapBeamLength = 200;
                }
            }

            // poly1, poly2 and circ1 are shared with drawBeam2, so drawing either cell removes the
            // other cell's shapes too. Only the latest drawn cell stays on the map.
            if (poly1 != null) { // remove previous cell beam sector
                poly1.remove(); // remove Polygon currently displayed
            }
            if (poly2 != null) { // remove previous cell beam sector
                poly2.remove(); // remove Polygon currently displayed
            }
            if (circ1 != null) { // remove previous cell 360°
                circ1.remove(); // remove Circle currently displayed
            }


            LatLng cellLocationLatLng = new LatLng(myService.clfcell1.lat, myService.clfcell1.lon); // location of the cell in Google format LatLng

            // Only one 360 is taken off. For 720 this gives 360, but the circle branch below
            // catches 720 before this angle is used.
            int lastcid_rawBeamAngle = myService.clfcell1.azi;
            if (lastcid_rawBeamAngle > 360) {
                lastcid_rawBeamAngle = lastcid_rawBeamAngle - 360;
            }
            if (myService.clfcell1.azi == 360) { // azimuth 360 = no sector, draw circle
                // With a fixed user length the circle is half that length. With an automatic
                // length it is the full length.
                int omniRadius = mapBeamLengthSet > 0 ? mapBeamLength / 2 : mapBeamLength;
                circ1 = googleMap.addCircle(new CircleOptions()
                        .center(cellLocationLatLng).radius(omniRadius)
                        .fillColor(Color.argb(80, red1, green1, blue1)).strokeWidth(0));
            } else if (myService.clfcell1.azi == 720) { // azimuth 720, draw smaller circle
                // Azimuth 720 uses a quarter of a fixed length, or the full automatic length.
                int wimaxRadius = mapBeamLengthSet > 0 ? mapBeamLength / 4 : mapBeamLength;
                circ1 = googleMap.addCircle(new CircleOptions()
                        .center(cellLocationLatLng).radius(wimaxRadius)
                        .fillColor(Color.argb(80, red1, green1, blue1)).strokeWidth(0));
            } else if (myService.clfcell1.azi < 360) { // sector with known azimuth
                // Outer area (alpha 40) uses the yellowBeamWidths entry selected by
                // yellowFooprintChoice as its width. The inner area (alpha 80) uses the cell's own
                // hbw.
                poly2 = googleMap.addPolygon(new PolygonOptions()
                        .clickable(true)
                        .add(cellLocationLatLng, // center
                                SphericalUtil.computeOffset(cellLocationLatLng, geta2(mapBeamLength, myService.clfcell1.hbw, yellowBeamWidths[yellowFooprintChoice]), getBeamEdges(lastcid_rawBeamAngle, yellowBeamWidths[yellowFooprintChoice])[0]), // left
                                SphericalUtil.computeOffset(cellLocationLatLng, geta2(mapBeamLength, myService.clfcell1.hbw, yellowBeamWidths[yellowFooprintChoice]), getBeamEdges(lastcid_rawBeamAngle, yellowBeamWidths[yellowFooprintChoice])[1])) // right
                        .fillColor(Color.argb(40, red1, green1, blue1))
                        .strokeWidth(0));
                poly1 = googleMap.addPolygon(new PolygonOptions()
                        .clickable(true)
                        .add(cellLocationLatLng, // center
                                SphericalUtil.computeOffset(cellLocationLatLng, mapBeamLength, getBeamEdges(lastcid_rawBeamAngle, myService.clfcell1.hbw)[0]), // left
                                SphericalUtil.computeOffset(cellLocationLatLng, mapBeamLength, getBeamEdges(lastcid_rawBeamAngle, myService.clfcell1.hbw)[1])) // right
                        .fillColor(Color.argb(80, red1, green1, blue1))
                        .strokeWidth(0));
            } else { // azimuth above 360 (shifted by 360), draw shorter sector
                // Azimuths above 360 other than 720 land here. Their shifted angle is used, with a
                // quarter of a fixed length.
                int unknownRadius = mapBeamLengthSet > 0 ? mapBeamLength / 4 : mapBeamLength;
                poly2 = googleMap.addPolygon(new PolygonOptions()
                        .clickable(true)
                        .add(cellLocationLatLng, // center
                                SphericalUtil.computeOffset(cellLocationLatLng, geta2(unknownRadius, myService.clfcell1.hbw, yellowBeamWidths[yellowFooprintChoice]), getBeamEdges(lastcid_rawBeamAngle, yellowBeamWidths[yellowFooprintChoice])[0]), // left
                                SphericalUtil.computeOffset(cellLocationLatLng, geta2(unknownRadius, myService.clfcell1.hbw, yellowBeamWidths[yellowFooprintChoice]), getBeamEdges(lastcid_rawBeamAngle, yellowBeamWidths[yellowFooprintChoice])[1])) // right
                        .fillColor(Color.argb(40, red1, green1, blue1))
                        .strokeWidth(0));
                poly1 = googleMap.addPolygon(new PolygonOptions()
                        .clickable(true)
                        .add(cellLocationLatLng, // center
                                SphericalUtil.computeOffset(cellLocationLatLng, unknownRadius, getBeamEdges(lastcid_rawBeamAngle, myService.clfcell1.hbw)[0]), // left
                                SphericalUtil.computeOffset(cellLocationLatLng, unknownRadius, getBeamEdges(lastcid_rawBeamAngle, myService.clfcell1.hbw)[1])) // right
                        .fillColor(Color.argb(80, red1, green1, blue1))
                        .strokeWidth(0));
            }
        }
    } // end of drawBeam1

    private void drawBeam2() { // almost identical to drawBeam1...

        int actualCellDistance;
        actualCellDistance = myService.getCell2Distance();

        if ((!myService.clfcell2.cidraw.equals(lastcid_raw2)) || ((mapBeamLengthSet == 0) && Math.abs(actualCellDistance - oldCellDistance) > 25 && Math.round(1.25f * actualCellDistance) > 200 )) {

            lastcid_raw2 = myService.clfcell2.cidraw; // actualize cidraw (id) of cell currently connected to
            oldCellDistance = actualCellDistance; // to calculate the movement in relation to last cell distance

            if (mapBeamLengthSet == 0) { // if user didn't set any fixed beam length...

                if (myService.clfcell2.hbw > 0 && myService.clfcell2.hbw < 180) { // beam width between >0° and <180°
                    mapBeamLength = Math.round(actualCellDistance * (myService.clfcell2.hbw / 2f * 0.01f + 1f - 0.1f)); // beam length derived from cell distance and beam width
                } else {
                    mapBeamLength = Math.round(actualCellDistance * 1.25f); // beam length if no beam width available
                }

                if (mapBeamLength < 200) { // minimum beam length
                    mapBeamLength = 200;
                }
            }

            if (poly1 != null) { // remove previous cell beam sector
                poly1.remove(); // remove Polygon currently displayed
            }
            if (poly2 != null) { // remove previous cell beam sector
                poly2.remove(); // remove Polygon currently displayed
            }
            if (circ1 != null) { // remove previous cell 360°
                circ1.remove(); // remove Circle currently displayed
            }


            LatLng cellLocationLatLng = new LatLng(myService.clfcell2.lat, myService.clfcell2.lon); // location of the cell in Google format LatLng

            int lastcid_rawBeamAngle = myService.clfcell2.azi;
            if (lastcid_rawBeamAngle > 360) {
                lastcid_rawBeamAngle = lastcid_rawBeamAngle - 360;
            }
            if (myService.clfcell2.azi == 360) { // azimuth 360 = no sector, draw circle
                int omniRadius = mapBeamLengthSet > 0 ? mapBeamLength / 2 : mapBeamLength;
                circ1 = googleMap.addCircle(new CircleOptions()
                        .center(cellLocationLatLng).radius(omniRadius)
                        .fillColor(Color.argb(80, red2, green2, blue2)).strokeWidth(0));
            } else if (myService.clfcell2.azi == 720) { // azimuth 720, draw smaller circle
                int wimaxRadius = mapBeamLengthSet > 0 ? mapBeamLength / 4 : mapBeamLength;
                circ1 = googleMap.addCircle(new CircleOptions()
                        .center(cellLocationLatLng).radius(wimaxRadius)
                        .fillColor(Color.argb(80, red2, green2, blue2)).strokeWidth(0));
            } else if (myService.clfcell2.azi < 360) { // sector with known azimuth
                poly2 = googleMap.addPolygon(new PolygonOptions()
                        .clickable(true)
                        .add(cellLocationLatLng, // center
                                SphericalUtil.computeOffset(cellLocationLatLng, geta2(mapBeamLength, myService.clfcell2.hbw, yellowBeamWidths[yellowFooprintChoice]), getBeamEdges(lastcid_rawBeamAngle, yellowBeamWidths[yellowFooprintChoice])[0]), // left
                                SphericalUtil.computeOffset(cellLocationLatLng, geta2(mapBeamLength, myService.clfcell2.hbw, yellowBeamWidths[yellowFooprintChoice]), getBeamEdges(lastcid_rawBeamAngle, yellowBeamWidths[yellowFooprintChoice])[1])) // right
                        .fillColor(Color.argb(40, red2, green2, blue2))
                        .strokeWidth(0));
                poly1 = googleMap.addPolygon(new PolygonOptions()
                        .clickable(true)
                        .add(cellLocationLatLng, // center
                                SphericalUtil.computeOffset(cellLocationLatLng, mapBeamLength, getBeamEdges(lastcid_rawBeamAngle, myService.clfcell2.hbw)[0]), // left
                                SphericalUtil.computeOffset(cellLocationLatLng, mapBeamLength, getBeamEdges(lastcid_rawBeamAngle, myService.clfcell2.hbw)[1])) // right
                        .fillColor(Color.argb(80, red2, green2, blue2))
                        .strokeWidth(0));
            } else { // azimuth above 360 (shifted by 360), draw shorter sector
                int unknownRadius = mapBeamLengthSet > 0 ? mapBeamLength / 4 : mapBeamLength;
                poly2 = googleMap.addPolygon(new PolygonOptions()
                        .clickable(true)
                        .add(cellLocationLatLng, // center
                                SphericalUtil.computeOffset(cellLocationLatLng, geta2(unknownRadius, myService.clfcell2.hbw, yellowBeamWidths[yellowFooprintChoice]), getBeamEdges(lastcid_rawBeamAngle, yellowBeamWidths[yellowFooprintChoice])[0]), // left
                                SphericalUtil.computeOffset(cellLocationLatLng, geta2(unknownRadius, myService.clfcell2.hbw, yellowBeamWidths[yellowFooprintChoice]), getBeamEdges(lastcid_rawBeamAngle, yellowBeamWidths[yellowFooprintChoice])[1])) // right
                        .fillColor(Color.argb(40, red2, green2, blue2))
                        .strokeWidth(0));
                poly1 = googleMap.addPolygon(new PolygonOptions()
                        .clickable(true)
                        .add(cellLocationLatLng, // center
                                SphericalUtil.computeOffset(cellLocationLatLng, unknownRadius, getBeamEdges(lastcid_rawBeamAngle, myService.clfcell2.hbw)[0]), // left
                                SphericalUtil.computeOffset(cellLocationLatLng, unknownRadius, getBeamEdges(lastcid_rawBeamAngle, myService.clfcell2.hbw)[1])) // right
                        .fillColor(Color.argb(80, red2, green2, blue2))
                        .strokeWidth(0));
            }
        }
    } // end of drawBeam2

}
