package de.dorroza.gmonpro;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.content.ComponentName;
import android.location.Location;
import android.os.Environment;
import android.os.Looper;
import android.telephony.CellInfo;
import android.telephony.ServiceState;
import android.telephony.SubscriptionManager;
import android.telephony.TelephonyManager;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.CellIdentityLteBuilder;
import org.robolectric.shadows.CellInfoLteBuilder;
import org.robolectric.shadows.CellSignalStrengthLteBuilder;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowSubscriptionManager;

import java.util.Arrays;
import java.util.function.BooleanSupplier;

/** The phone the tests run on: one SIM of 262/01 on LTE, given through Robolectric's shadows. */
class Phone {
	static final int SERVING_CI = 0x12D687;	// eNB 4822, cell 135

	static Application app() {
		return RuntimeEnvironment.getApplication();
	}

	/** Grants what the user grants at the system prompt and puts one LTE SIM in the phone. */
	static void setUp() {
		shadowOf(app()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION,
				Manifest.permission.READ_PHONE_STATE, Manifest.permission.POST_NOTIFICATIONS);
		ShadowSubscriptionManager.setDefaultDataSubscriptionId(1);
		shadowOf(app().getSystemService(SubscriptionManager.class)).setActiveSubscriptionInfoList(Arrays.asList(
				ShadowSubscriptionManager.SubscriptionInfoBuilder.newBuilder().setId(1).setSimSlotIndex(0)
						.setMcc("262").setMnc("01").setCarrierName("Telekom").setDisplayName("SIM 1").buildSubscriptionInfo()));
		TelephonyManager tm = app().getSystemService(TelephonyManager.class);
		shadowOf(tm).setActiveModemCount(1);
		shadowOf(tm).setTelephonyManagerForSubscriptionId(1, tm);
		// Android hands out a manager for an empty slot's invalid id too; the shadow only for ids it was given.
		shadowOf(tm).setTelephonyManagerForSubscriptionId(SubscriptionManager.INVALID_SUBSCRIPTION_ID, tm);
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		shadowOf(tm).setDataNetworkType(TelephonyManager.NETWORK_TYPE_LTE);
		shadowOf(tm).setVoiceNetworkType(TelephonyManager.NETWORK_TYPE_LTE);
		ServiceState state = new ServiceState();
		state.setState(ServiceState.STATE_IN_SERVICE);
		shadowOf(tm).setServiceState(state);
		shadowOf(tm).setCallbackCellInfos(Arrays.asList(lte(true, SERVING_CI, 321, 1300, -95), lte(false, Integer.MAX_VALUE, 57, 1300, -110)));
	}

	/**
	 * Sets the phone up, creates the service and hands its binder to bindService, as Android does
	 * for the app's own service.
	 */
	static MainService startService() {
		setUp();
		MainService service = Robolectric.buildService(MainService.class).create().get();
		shadowOf(app()).setComponentNameAndServiceForBindService(new ComponentName(app(), MainService.class), service.onBind(null));
		return service;
	}

	static CellInfo lte(boolean registered, int ci, int pci, int earfcn, int rsrp) {
		return CellInfoLteBuilder.newBuilder().setRegistered(registered)
				.setCellIdentity(CellIdentityLteBuilder.newBuilder().setMcc("262").setMnc("01").setCi(ci).setPci(pci).setTac(4711)
						.setEarfcn(earfcn).setBands(new int[] {3}).setBandwidth(20000).build())
				.setCellSignalStrength(CellSignalStrengthLteBuilder.newBuilder().setRsrp(rsrp).setRsrq(-10).setRssi(-65)
						.setRssnr(100).setCqi(10).setTimingAdvance(5).build())
				.build();
	}

	static Location location(double lat, double lon) {
		Location location = new Location("fused");
		location.setLatitude(lat);
		location.setLongitude(lon);
		location.setAccuracy(5);
		location.setSpeed(10);
		return location;
	}

	/** Runs what the main looper has due and gives the service's own threads a moment. */
	static void idle(long millis) {
		shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(millis));
		try {
			Thread.sleep(millis);
		} catch (InterruptedException e) {
			throw new AssertionError(e);
		}
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** Lets the service's one-second ticks run until the condition holds, for at most ten seconds. */
	static void waitFor(BooleanSupplier condition) {
		for (int i = 0; i < 50 && !condition.getAsBoolean(); i++) {
			idle(200);
		}
	}
}
