/*
 * Drives the settings screen the way a user reaches it: from the main activity's menu to the
 * headers list, through each of its six headers, and into the log screen's seek bars. It then
 * checks that MainService, started first through Phone, picks up those values when updateSettings
 * runs.
 */
package de.dorroza.gmonpro;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.preference.PreferenceActivity.Header;
import android.preference.PreferenceFragment;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.appcompat.app.ActionBar;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.fakes.RoboMenuItem;

@RunWith(RobolectricTestRunner.class)
public class SettingsActivityTest {

	@Test
	public void logScreenChangesReachTheService() {
		MainService service = Phone.startService();
		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		main.onOptionsItemSelected(new RoboMenuItem(R.id.menu_settings));
		// The menu tap only records the intent that would start the settings, and the settings
		// activity is built from that same intent.
		SettingsActivity headers = Robolectric.buildActivity(SettingsActivity.class, shadowOf(main).getNextStartedActivity()).setup().get();

		assertEquals(6, headers.getListAdapter().getCount());
		ActionBar bar = headers.getSupportActionBar();
		assertNotNull(bar);
		assertEquals(ActionBar.DISPLAY_HOME_AS_UP, bar.getDisplayOptions() & ActionBar.DISPLAY_HOME_AS_UP);
		PreferenceFragment fragment = null;
		for (int i = 0; i < 6; i++) {
			Header header = (Header) headers.getListAdapter().getItem(i);
			headers.onHeaderClick(header, i);
			// Runs the header's pending fragment transaction now, so the title and the fragment
			// read below belong to this header and not the one before.
			headers.getFragmentManager().executePendingTransactions();
			assertEquals(header.getTitle(headers.getResources()), bar.getTitle());
			// After the loop this holds the sixth header's fragment, which the seek bar steps
			// below use.
			fragment = (PreferenceFragment) headers.getFragmentManager().getFragments().get(0);
			assertTrue(fragment.getPreferenceScreen().getPreferenceCount() > 0);
		}
		// The last header is the log screen.

		View csv = fragment.findPreference("pref_log_logintervalcsv").getView(null, new FrameLayout(headers));
		((SeekBar) csv.findViewById(R.id.seekBar)).setProgress(5);
		// getView with no row to reuse builds the preference's row inside a throwaway parent, so
		// its seek bar can be set directly.
		View level = fragment.findPreference("pref_log_l1").getView(null, new FrameLayout(headers));
		((SeekBar) level.findViewById(R.id.seekBar)).setProgress(70);
		assertEquals("-70", ((TextView) level.findViewById(R.id.textValue)).getText().toString());

		// Rereads the settings. CSV interval progress 5 comes back as 5000, and level progress 70
		// comes back as -70, matching the row's label.
		service.updateSettings();
		assertEquals(5000, service.logintervalcsv);
		assertEquals(-70, service.rxllog_value1);
	}
}
