/*
 * Drives the map page with MapView shadowed by MapRenderer.ShadowMapView, which hands out a
 * GoogleMap that records markers, polygons, map types and camera moves instead of drawing them.
 * Before each test, a started MainService imports three sites from a cell file, matches the
 * serving cell to the first site and gets a fix south of it, and then the fragment is added to a
 * bare activity. The tests read MapRenderer.current for the icons, rotations and serving beam,
 * read the fragment's card fields, and check that the map type button records a new type and
 * stores it.
 */
package de.dorroza.gmonpro;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.graphics.Color;
import android.preference.PreferenceManager;
import android.view.View;
import android.widget.FrameLayout;

import androidx.fragment.app.FragmentActivity;

import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.MarkerOptions;
import com.google.android.gms.maps.model.PolygonOptions;
import com.google.maps.android.SphericalUtil;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;

import java.io.File;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.List;

/**
 * instrumentedPackages lets Robolectric apply the shadow to the Maps classes, which it otherwise
 * leaves unchanged.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = MapRenderer.ShadowMapView.class, instrumentedPackages = {"com.google.android.gms.maps"})
public class Tab3FragmentTest {

	// These are the positions of the three sites written to the cell file below, and markerAt
	// matches markers against them.
	static final LatLng SERVING_SITE = new LatLng(52.53, 13.405);
	static final LatLng LTE_NEIGHBOUR = new LatLng(52.52, 13.415);
	static final LatLng UMTS_NEIGHBOUR = new LatLng(52.51, 13.395);

	MainService service;
	Tab3Fragment fragment;

	@Before
	public void showMapTab() throws Exception {
		// current is static and outlives a test, so clearing it keeps the waits from seeing the
		// previous test's map.
		MapRenderer.current = null;
		service = Phone.startService();
		service.updateSettings();
		File clf = new File(service.getExternalFilesDir(null), "cells.clf");
		Files.write(clf.toPath(), Arrays.asList(
				"26201;" + Phone.SERVING_CI + ";4711;0;52.53;13.405;0;Berlin Nord;4;BE-NO-1;90;30;65;7;2;Prenzlauer Berg",
				// LTE, 65 degrees wide, rnc 0: a sector icon turned to its azimuth
				"26201;1234568;4711;0;52.52;13.415;0;Berlin Ost;4;BE-OS-1;240;25;65;7;2;Friedrichshain",
				// UMTS, 360 degrees wide, rnc 1: a round icon, centred
				"26201;54321;4711;1;52.51;13.395;0;Berlin Mitte;3;BE-MI-1;0;20;360;7;2;Mitte"));
		service.clf_import(clf.getPath());
		// The wait ends once the serving cell has been matched to the first line's site, or after
		// Phone's ten-second limit.
		Phone.waitFor(() -> "BE-NO-1".equals(service.clfcell1.label));
		// This fix gives the card its distance and bearing to the serving site.
		service.onLocationChanged(Phone.location(52.52, 13.405));
		service.activeTab = 1;

		ActivityController<FragmentActivity> controller = Robolectric.buildActivity(FragmentActivity.class);
		// The theme is set before setup creates the views, so their styles resolve against it.
		controller.get().setTheme(R.style.AppTheme_Blue);
		controller.setup();
		FrameLayout container = new FrameLayout(controller.get());
		container.setId(View.generateViewId());
		// The fragment needs a container with an id, and commitNow adds it at once so its view and
		// map request exist when this method returns.
		controller.get().setContentView(container);
		fragment = new Tab3Fragment();
		controller.get().getSupportFragmentManager().beginTransaction().add(container.getId(), fragment).commitNow();
	}

	@Test
	public void neighbourSitesAndServingBeamAreDrawn() {
		// Waits for the map to be handed out, for all three sites to carry markers, and for at
		// least one polygon.
		Phone.waitFor(() -> MapRenderer.current != null && MapRenderer.current.markersShown().size() == 3
				&& !MapRenderer.current.polygonsShown().isEmpty());
		MapRenderer map = MapRenderer.current;
		assertNotNull(map);

		MarkerOptions lte = markerAt(map.markersShown(), LTE_NEIGHBOUR);
		assertEquals(R.drawable.custom_s65_o_4g, MapRenderer.icon(lte));
		// The LTE sector icon is turned to the azimuth of 240 from its line. The round UMTS icon
		// below is not turned but is anchored at its middle, with a vertical anchor of 0.5.
		assertEquals(240, lte.getRotation(), 0);
		MarkerOptions umts = markerAt(map.markersShown(), UMTS_NEIGHBOUR);
		assertEquals(R.drawable.custom_o360_s_3g_72, MapRenderer.icon(umts));
		assertEquals(0.5f, umts.getAnchorV(), 0);

		// The inner beam: from the site towards its azimuth 90, 65 degrees wide, in the colour of 1800 MHz.
		PolygonOptions beam = null;
		// Only the polygon filled at alpha 80 counts as the beam, and if several match, the last
		// one wins.
		for (PolygonOptions p : map.polygonsShown()) if (Color.alpha(p.getFillColor()) == 80) beam = p;
		assertNotNull(beam);
		assertEquals(Color.argb(80, 30, 144, 255), beam.getFillColor());
		List<LatLng> points = beam.getPoints();
		// The beam starts at the site, and its edges lie at 90 minus and plus half of 65, which is
		// 57.5 and 122.5, within the 0.5 tolerance of 57 and 123.
		assertEquals(0, SphericalUtil.computeDistanceBetween(points.get(0), SERVING_SITE), 1);
		assertEquals(57, SphericalUtil.computeHeading(SERVING_SITE, points.get(1)), 0.5);
		assertEquals(123, SphericalUtil.computeHeading(SERVING_SITE, points.get(2)), 0.5);

		// The card: the serving cell, and the site 1.1 km to the north with its antenna facing east.
		assertEquals("4822-135", fragment.tv_field_cid.getText().toString());
		assertEquals("-95", fragment.tv_meas_rsrp.getText().toString());
		assertEquals("Berlin Nord", fragment.tv_clf_text.getText().toString());
		// The fix is 0.01 degrees of latitude south of the site, about 1112 m, and the pattern
		// accepts 1110 to 1114 m.
		String distance = fragment.tv_meas_dist.getText().toString();
		assertTrue(distance, distance.matches("111[0-4]m"));
		// 90 is the antenna azimuth of 90 minus the bearing of 0 from the fix to the site.
		assertEquals("90°", fragment.tv_meas_deltaazi.getText().toString());
	}

	@Test
	public void fabSwitchesTheMapTypeAndKeepsIt() {
		// mapTypes holds every setMapType call, and the first one is made while the map is set up,
		// before any tap.
		Phone.waitFor(() -> MapRenderer.current != null && !MapRenderer.current.mapTypes.isEmpty());
		MapRenderer map = MapRenderer.current;
		assertEquals(Arrays.asList(GoogleMap.MAP_TYPE_NORMAL), map.mapTypes);

		// The click appends exactly one setMapType, so the list grows to two entries.
		fragment.fab.performClick();

		// The first type of the toggle list (all types, "none" first).
		assertEquals(Arrays.asList(GoogleMap.MAP_TYPE_NORMAL, GoogleMap.MAP_TYPE_NONE), map.mapTypes);
		// The stored preference is "0", the value of GoogleMap.MAP_TYPE_NONE just recorded.
		assertEquals("0", PreferenceManager.getDefaultSharedPreferences(service).getString("pref_map_type", null));
	}

	// A marker matches when its position lies less than 1 m from the given one, and a miss fails
	// with the number of markers searched.
	static MarkerOptions markerAt(List<MarkerOptions> markers, LatLng position) {
		for (MarkerOptions m : markers) {
			if (SphericalUtil.computeDistanceBetween(m.getPosition(), position) < 1) return m;
		}
		throw new AssertionError("no marker at " + position + " among " + markers.size());
	}
}
