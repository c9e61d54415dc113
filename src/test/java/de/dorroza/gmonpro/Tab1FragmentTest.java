/*
 * Checks the first page of the main window against the cell data that Phone puts into the shadowed
 * telephony service: the serving LTE cell's fields, the neighbour table, and the tap on the
 * neighbour header that swaps the frequency column for the raw channel and stores that choice. A
 * second test keeps the service from binding and checks that taps made before any connection leave
 * the stored choice unchanged. Both tests set the root field to the fragment's view before the
 * text and table helpers read from it.
 */
package de.dorroza.gmonpro;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.ComponentName;
import android.preference.PreferenceManager;
import android.view.View;
import android.widget.ScrollView;
import android.widget.TableLayout;
import android.widget.TableRow;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

@RunWith(RobolectricTestRunner.class)
public class Tab1FragmentTest {

	View root;

	String text(int id) {
		return ((TextView) root.findViewById(id)).getText().toString();
	}

	/** The cell of the neighbour table at row and column; "" while the table has no such row. */
	String table(int row, int column) {
		// The table is the scroll view's first child, and getChildAt gives null until it is added.
		// A table that is too short also yields "", so waitFor can poll before any rows exist.
		TableLayout table = (TableLayout) ((ScrollView) root.findViewById(R.id.neighbortable)).getChildAt(0);
		if (table == null || table.getChildCount() <= row) {
			return "";
		}
		return ((TextView) ((TableRow) table.getChildAt(row)).getChildAt(column)).getText().toString();
	}

	@Test
	public void overviewShowsServingCellAndNeighboursAndTapSwitchesChannelColumn() {
		Phone.startService();
		ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class);
		MainActivity activity = controller.setup().get();
		// Runs what setup posted to the main looper before the fragment is looked up.
		Phone.idle(10);
		// Page 0 of the main window.
		root = activity.getSupportFragmentManager().getFragments().stream()
				.filter(f -> f instanceof Tab1Fragment).findFirst().get().getView();

		// Rows: header, serving cell, neighbour.
		Phone.waitFor(() -> table(2, 4).equals("57") && text(R.id.field_cid_raw_tv).equals(String.valueOf(Phone.SERVING_CI)));
		assertEquals(String.valueOf(Phone.SERVING_CI), text(R.id.field_cid_raw_tv));
		assertEquals("321", text(R.id.field_pci_tv));
		assertEquals("1300", text(R.id.field_arfcn_tv));
		assertEquals("4711", text(R.id.field_lac_tv));
		assertEquals("262", text(R.id.field_mcc_tv));
		assertEquals("-95", text(R.id.meas_rsrp_tv));
		assertEquals("-10", text(R.id.meas_rsrq_tv));
		assertEquals("ECI", text(R.id.field_cid_raw_des_tv));
		assertEquals("57", table(2, 4));
		// pref_none_show_neigh_freq defaults to "1": the frequency is shown.
		assertEquals("FREQ", table(0, 5));
		// The neighbour's EARFCN 1300 lies in LTE band 3 and is shown as 1800, the band's
		// frequency in MHz, while the preference is "1".
		assertEquals("1800", table(2, 5));

		// A tap on the neighbour header flips the column to the raw channel, 1300, and stores "0".
		// The wait gives the table time to be redrawn.
		root.findViewById(R.id.neighbours).performClick();
		Phone.waitFor(() -> table(2, 5).equals("1300"));
		assertEquals("RFC", table(0, 5));
		assertEquals("1300", table(2, 5));
		assertEquals("0", PreferenceManager.getDefaultSharedPreferences(activity).getString("pref_none_show_neigh_freq", "1"));
		// Ends the fragment's timer.
		controller.pause().stop().destroy();
	}

	@Test
	public void tapsBeforeTheServiceConnectsAreIgnored() {
		// Only the phone is set up and no service is started, and the next line makes bindService
		// fail, so the activity never gets a connection.
		Phone.setUp();
		shadowOf(Phone.app()).declareComponentUnbindable(new ComponentName(Phone.app(), MainService.class));
		ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class);
		MainActivity activity = controller.setup().get();
		root = activity.getSupportFragmentManager().getFragments().stream()
				.filter(f -> f instanceof Tab1Fragment).findFirst().get().getView();

		// Each of these taps must pass without an exception while no service is bound.
		for (int id : new int[] {R.id.linearView_clf, R.id.neighbours, R.id.cell_view, R.id.imageViewCompass}) {
			root.findViewById(id).performClick();
		}
		// Shows that the neighbour tap did not store "0". The default "1" is also what an absent
		// preference returns.
		assertEquals("1", PreferenceManager.getDefaultSharedPreferences(activity).getString("pref_none_show_neigh_freq", "1"));
		controller.pause().stop().destroy();
	}
}
