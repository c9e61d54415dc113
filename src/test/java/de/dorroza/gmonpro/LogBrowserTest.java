/*
 * Tests the log browser. A short logging session in the service writes a KML file and two more
 * files are placed next to it; the browser must list the files and act on the one selected.
 * Opening a file starts ACTION_VIEW with a content URI from the app's file provider and a read
 * grant. Mail sends the same URI to the address stored in pref_gen_email. Delete asks first, then
 * removes the file and its list entry.
 */
package de.dorroza.gmonpro;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.preference.PreferenceManager;
import android.provider.OpenableColumns;
import android.widget.ListAdapter;
import android.widget.ListView;

import androidx.appcompat.app.AlertDialog;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class LogBrowserTest {

	/**
	 * Reads the adapter's items as strings, in list order.
	 */
	static List<String> items(ListView list) {
		ListAdapter adapter = list.getAdapter();
		List<String> names = new ArrayList<>();
		for (int i = 0; i < adapter.getCount(); i++) names.add((String) adapter.getItem(i));
		return names;
	}

	@Test
	public void loggedFileIsListedOpenedMailedAndDeleted() throws Exception {
		MainService service = Phone.startService();
		service.updateSettings();
		// Logging needs a known serving cell, so the test waits until the cell id is no longer
		// "--".
		Phone.waitFor(() -> !service.CellDataS1BS.cid_raw.equals("--"));
		// Two fixes 0.001 degrees apart arrive while in the foreground; the switch back to the
		// background follows before the files are read.
		service.setToForeground();
		service.onLocationChanged(Phone.location(52.5200, 13.4050));
		Phone.idle(500);
		service.onLocationChanged(Phone.location(52.5210, 13.4050));
		Phone.idle(500);
		service.setToBackground();
		Phone.idle(500);
		File dir = service.getExternalFilesDir(null);
		// The log's name ends with the SIM slot and network, here _Sim1_26201.kml.
		File kml = dir.listFiles((d, n) -> n.endsWith("_Sim1_26201.kml"))[0];
		File old = new File(dir, "old.txt");
		Files.write(old.toPath(), "x".getBytes());
		// old.txt is dated one minute before the KML file, and the list is expected to show it
		// last.
		old.setLastModified(kml.lastModified() - 60000);
		Files.write(new File(dir, "map.png").toPath(), "x".getBytes());
		PreferenceManager.getDefaultSharedPreferences(service).edit().putString("pref_gen_email", "me@example.org").commit();

		LogBrowser activity = Robolectric.buildActivity(LogBrowser.class).setup().get();
		Phone.idle(0);
		ListView list = activity.findViewById(R.id.list);
		List<String> names = items(list);
		// Only three entries are expected, among them the KML file, with old.txt in the third
		// place.
		assertEquals(names.toString(), 3, names.size());
		assertTrue(names.toString(), names.contains(kml.getName()));
		assertEquals("old.txt", names.get(2));

		// The selected entry decides which file the buttons act on.
		list.performItemClick(null, names.indexOf(kml.getName()), 0);
		activity.findViewById(R.id.ge_btn).performClick();
		Intent view = shadowOf(activity).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, view.getAction());
		Uri uri = view.getData();
		assertEquals("content", uri.getScheme());
		assertEquals("de.dorroza.gmonpro.provider", uri.getAuthority());
		// The read grant lets the receiving app open the content URI.
		assertTrue((view.getFlags() & Intent.FLAG_GRANT_READ_URI_PERMISSION) != 0);
		// The file provider resolves the URI to the logged file.
		try (Cursor c = activity.getContentResolver().query(uri, null, null, null, null)) {
			assertTrue(c.moveToFirst());
			assertEquals(kml.getName(), c.getString(c.getColumnIndex(OpenableColumns.DISPLAY_NAME)));
			assertEquals(kml.length(), c.getLong(c.getColumnIndex(OpenableColumns.SIZE)));
		}

		activity.findViewById(R.id.email_btn).performClick();
		Intent mail = shadowOf(activity).getNextStartedActivity();
		assertEquals(Intent.ACTION_SEND, mail.getAction());
		// Mail goes to the configured address and attaches the same URI the viewer received.
		assertArrayEquals(new String[] {"me@example.org"}, mail.getStringArrayExtra(Intent.EXTRA_EMAIL));
		assertEquals(uri, mail.getParcelableExtra(Intent.EXTRA_STREAM));

		activity.findViewById(R.id.delete_btn).performClick();
		AlertDialog ask = (AlertDialog) ShadowDialog.getLatestDialog();
		// The file is removed only after the confirmation's positive button is pressed.
		ask.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		Phone.idle(0);
		assertFalse(kml.exists());
		assertEquals(2, items(list).size());
		assertFalse(items(list).contains(kml.getName()));
	}
}
