/*
 * Tests MainService against a simulated phone under Robolectric. The tests cover parsing of the
 * serving LTE cell and its neighbour, and a logging session that writes CSV and KML files. They
 * also cover the CLF import with the distance to the matched cell, timing advance scaling, and the
 * dual connectivity flags taken from the service state. The last cases are the NSA serving cell
 * that takes the scaled anchor SNR, and a destroyed service that no longer reacts. Each test
 * starts with a fresh service whose settings are applied; lteData and inService build the service
 * states given to the shadow TelephonyManager.
 */
package de.dorroza.gmonpro;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.preference.PreferenceManager;
import android.telephony.AccessNetworkConstants;
import android.telephony.CellInfoLte;
import android.telephony.CellSignalStrengthCdma;
import android.telephony.CellSignalStrengthGsm;
import android.telephony.CellSignalStrengthNr;
import android.telephony.CellSignalStrengthTdscdma;
import android.telephony.CellSignalStrengthWcdma;
import android.telephony.DataSpecificRegistrationInfo;
import android.telephony.NetworkRegistrationInfo;
import android.telephony.ServiceState;
import android.telephony.SignalStrength;
import android.telephony.SubscriptionManager;
import android.telephony.TelephonyDisplayInfo;
import android.telephony.TelephonyManager;

import org.junit.Before;
import java.io.File;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.CellIdentityNrBuilder;
import org.robolectric.shadows.CellInfoNrBuilder;
import org.robolectric.shadows.CellSignalStrengthLteBuilder;
import org.robolectric.shadows.CellSignalStrengthNrBuilder;
import org.robolectric.shadows.ShadowSubscriptionManager.SubscriptionInfoBuilder;

@RunWith(RobolectricTestRunner.class)
public class MainServiceTest {

	MainService service;

	@Before
	public void startService() {
		service = Phone.startService();
		service.updateSettings();
	}

	@Test
	public void servingLteCellAndNeighbourAreParsed() {
		// A filled neighbour list is taken as the sign that a cell update has been processed.
		Phone.waitFor(() -> service.neighborList1.size() > 0);
		MainService.CellData cell = service.CellDataS1BS;
		assertEquals(String.valueOf(Phone.SERVING_CI), cell.cid_raw);
		// The code, channel and RSRP equal the values of the simulated serving cell: 321, 1300 and
		// -95.
		assertEquals("321", cell.code);
		assertEquals("1300", cell.arfcn);
		assertEquals(-95, cell.rsrp);
		assertTrue(cell.band, cell.band.contains("3"));
		// The serving cell is a row of the table too, with the neighbour after it.
		assertEquals(2, service.neighborList1.size());
		assertEquals("57", service.neighborList1.get(1)[4]);
	}

	@Test
	public void loggingSessionWritesCsvAndKmlRows() throws Exception {
		Phone.waitFor(() -> !service.CellDataS1BS.cid_raw.equals("--"));
		// One fix before logging starts, then a second fix 0.001 degrees further north while
		// logging.
		service.onLocationChanged(Phone.location(52.5200, 13.4050));
		service.setToForeground();
		Phone.idle(500);
		service.onLocationChanged(Phone.location(52.5210, 13.4050));
		Phone.idle(500);
		service.setToBackground();
		Phone.idle(500);

		// Names hold the date and time, then the SIM slot and network, as in
		// gmonpro_YYYYMMDD_HHMMSS_Sim1_26201.csv.
		File[] csv = service.getExternalFilesDir(null).listFiles((d, n) -> n.matches("gmonpro_\\d{8}_\\d{6}_Sim1_26201\\.csv"));
		File[] kml = service.getExternalFilesDir(null).listFiles((d, n) -> n.matches("gmonpro_\\d{8}_\\d{6}_Sim1_26201\\.kml"));
		assertEquals(1, csv.length);
		assertEquals(1, kml.length);
		List<String> rows = Files.readAllLines(csv[0].toPath());
		assertTrue(rows.get(0).startsWith("PLMN;SYSTEM;XCI;"));
		// A header line and two data rows; the last row carries the second fix's latitude.
		assertEquals(3, rows.size());
		assertTrue(rows.get(2), rows.get(2).startsWith("26201;") && rows.get(2).contains(";52.521"));
		String kmlText = new String(Files.readAllBytes(kml[0].toPath()));
		// Splitting on the opening tag with limit -1 counts the placemarks: two are expected, and
		// the file ends with </kml>.
		assertEquals(2, kmlText.split("<Placemark>", -1).length - 1);
		assertTrue(kmlText.trim().endsWith("</kml>"));
	}

	@Test
	public void clfImportCountsBadLinesAndServingCellIsFound() throws Exception {
		File clf = new File(service.getExternalFilesDir(null), "cells.clf");
		// The second line is rejected for its non-numeric cell id; the first carries the serving
		// cell id.
		Files.write(clf.toPath(), Arrays.asList(
				"26201;" + Phone.SERVING_CI + ";4711;0;52.5300;13.4050;0;Berlin Nord;4;BE-NO-1;90;30;65;7;2;Prenzlauer Berg",
				"26201;notanumber;4711;0;52.5;13.4;0;broken;4;X;0;0;0;0;0;x",
				"26201;1234568;4711;0;52.5200;13.4150;0;Berlin Ost;4;BE-OS-1;240;25;45;7;2;Friedrichshain"));
		service.clf_import(clf.getPath());
		Phone.waitFor(() -> service.stop_clfimport_pro);
		assertEquals(3, service.clf_z);
		assertEquals(1, service.clf_ez);
		assertTrue(service.clf_error_lines.toString().startsWith("2;"));

		Phone.waitFor(() -> "BE-NO-1".equals(service.clfcell1.label));
		assertEquals("BE-NO-1", service.clfcell1.label);
		// 0.01 degrees of latitude south of the cell, looking north to it.
		service.onLocationChanged(Phone.location(52.5200, 13.4050));
		// About 111.2 km per degree of latitude × 0.01 degrees ≈ 1112 m, checked within 5 m.
		assertEquals(1112, service.getCellDistance(), 5);
	}

	/** The phone's LTE data registration, home network. */
	static NetworkRegistrationInfo.Builder lteData() {
		// PS domain over WWAN, registered in the home network, LTE as the access technology.
		return new NetworkRegistrationInfo.Builder()
				.setDomain(NetworkRegistrationInfo.DOMAIN_PS).setTransportType(AccessNetworkConstants.TRANSPORT_TYPE_WWAN)
				.setRegistrationState(NetworkRegistrationInfo.REGISTRATION_STATE_HOME)
				.setAccessNetworkTechnology(TelephonyManager.NETWORK_TYPE_LTE);
	}

	static ServiceState inService(NetworkRegistrationInfo.Builder registration) {
		// A service state that is in service and holds this one registration.
		ServiceState state = new ServiceState();
		state.setState(ServiceState.STATE_IN_SERVICE);
		state.addNetworkRegistrationInfo(registration.build());
		return state;
	}

	@Test
	public void timingAdvanceMode6GivesTheFarEdgeOfTheStep() {
		// The mode is stored as the string "6" and takes effect only through the following
		// updateSettings.
		PreferenceManager.getDefaultSharedPreferences(service).edit().putString("pref_meas_4g_ta", "6").commit();
		service.updateSettings();
		// The phone's LTE cell has timing advance 5: its step of 156 m ends at 6 × 156 m.
		Phone.waitFor(() -> service.CellDataS1BS.ta == 936);
		assertEquals(936, service.CellDataS1BS.ta);
	}

	@Test
	public void dualConnectivityRestrictionIsReadFromTheServiceState() {
		// The data-specific info sets NR available and DC-NR restricted, which must show up as the
		// two flags of slot 1's cell data; 4 is the builder's maximum number of data calls.
		shadowOf(Phone.app().getSystemService(TelephonyManager.class)).setServiceState(inService(lteData()
				.setDataSpecificInfo(new DataSpecificRegistrationInfo.Builder(4).setNrAvailable(true).setDcNrRestricted(true).build())));
		Phone.idle(200);
		assertTrue(service.CellDataS1BS.isNrAvailable);
		assertTrue(service.CellDataS1BS.isDcNrRestricted);
	}

	@Test
	public void currentTimeIsTheClockTime() {
		// Checks only the digit layout: a time with colons, then a date with slashes and a
		// four-digit year.
		assertTrue(service.getCurrentTime(), service.getCurrentTime().matches("\\d\\d:\\d\\d:\\d\\d \\d\\d/\\d\\d/\\d{4}"));
	}

	@Test
	public void nsaServingCellTakesTheScaledAnchorSnr() {
		TelephonyManager tm = Phone.app().getSystemService(TelephonyManager.class);
		// The anchor LTE cell goes into the registration, the display info reports NR NSA, and the
		// only callback cell is a registered NR cell; the LTE signal strength carries the anchor's
		// RSSNR of 15.
		CellInfoLte anchor = (CellInfoLte) Phone.lte(true, Phone.SERVING_CI, 321, 1300, -95);
		shadowOf(tm).setServiceState(inService(lteData().setCellIdentity(anchor.getCellIdentity())));
		shadowOf(tm).setTelephonyDisplayInfo(new TelephonyDisplayInfo(TelephonyManager.NETWORK_TYPE_LTE, TelephonyDisplayInfo.OVERRIDE_NETWORK_TYPE_NR_NSA));
		shadowOf(tm).setSignalStrength(new SignalStrength(new CellSignalStrengthCdma(), new CellSignalStrengthGsm(), new CellSignalStrengthWcdma(),
				new CellSignalStrengthTdscdma(), CellSignalStrengthLteBuilder.newBuilder().setRsrp(-95).setRsrq(-10).setRssnr(15).build(),
				new CellSignalStrengthNr()));
		shadowOf(tm).setCallbackCellInfos(Arrays.asList(CellInfoNrBuilder.newBuilder().setRegistered(true)
				.setCellIdentity(CellIdentityNrBuilder.newBuilder().setMcc("262").setMnc("01").setNci(4822135).setPci(7).setNrarfcn(643334).build())
				.setCellSignalStrength(CellSignalStrengthNrBuilder.newBuilder().setSsRsrp(-90).setSsRsrq(-11).setSsSinr(12).build()).build()));
		// The anchor's RSSNR of 15 at the default factor of 0.1.
		Phone.waitFor(() -> service.CellDataS1BS.snr == 1.5);
		// The NR cell's NCI becomes the NR cell id of slot 1.
		assertEquals("4822135", service.CellDataS1BS.nr_cid_raw);
		assertEquals(1.5, service.CellDataS1BS.snr, 0.001);
	}

	@Test
	public void destroyedServiceNoLongerHearsTheThirdSim() {
		TelephonyManager tm = Phone.app().getSystemService(TelephonyManager.class);
		// Three subscriptions in slots 0 to 2 and three modems set up the new service with a third
		// SIM; subscriptions 2 and 3 map to the same shadow TelephonyManager, so a state change
		// reaches every slot.
		shadowOf(Phone.app().getSystemService(SubscriptionManager.class)).setActiveSubscriptionInfoList(Arrays.asList(
				SubscriptionInfoBuilder.newBuilder().setId(1).setSimSlotIndex(0).setMcc("262").setMnc("01").setCarrierName("Net 1").buildSubscriptionInfo(),
				SubscriptionInfoBuilder.newBuilder().setId(2).setSimSlotIndex(1).setMcc("262").setMnc("02").setCarrierName("Net 2").buildSubscriptionInfo(),
				SubscriptionInfoBuilder.newBuilder().setId(3).setSimSlotIndex(2).setMcc("262").setMnc("03").setCarrierName("Net 3").buildSubscriptionInfo()));
		shadowOf(tm).setActiveModemCount(3);
		shadowOf(tm).setTelephonyManagerForSubscriptionId(2, tm);
		shadowOf(tm).setTelephonyManagerForSubscriptionId(3, tm);
		ServiceController<MainService> controller = Robolectric.buildService(MainService.class).create();
		MainService threeSims = controller.get();
		// Destroyed right after create, before any state change arrives.
		controller.destroy();

		// NR availability is set only after the destruction, so CellDataS3BS would take it up only
		// if the destroyed service still received updates.
		shadowOf(tm).setServiceState(inService(lteData().setDataSpecificInfo(new DataSpecificRegistrationInfo.Builder(4).setNrAvailable(true).build())));
		Phone.idle(200);
		assertFalse(threeSims.CellDataS3BS.isNrAvailable);
	}
}
