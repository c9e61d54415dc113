/*
 * Robolectric tests of the main window, with the service started first. The window shows two tabs,
 * binds the service and shows the change log on first start. Without the phone state permission it
 * asks for permissions, and Exit still closes the window. The logging menu item starts logging,
 * then pauses or stops it through a dialog. The phone check screen and the about dialog show what
 * the service and the build report.
 */
package de.dorroza.gmonpro;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.DialogInterface;
import android.content.Intent;
import android.widget.TextView;

import com.google.android.material.tabs.TabLayout;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

	MainService service;
	MainActivity activity;

	@Before
	public void start() {
		// Starting the service before the activity lets the activity's binding resolve to this
		// instance, which the first test compares.
		service = Phone.startService();
		activity = Robolectric.buildActivity(MainActivity.class).setup().get();
		Phone.idle(100);
	}

	@Test
	public void startsWithBothTabsAndABoundService() {
		assertEquals(2, ((TabLayout) activity.findViewById(R.id.tabs)).getTabCount());
		assertTrue(activity.isBound);
		assertEquals(service, activity.myService);
		// The first start after the install shows the change log.
		TextView changes = ShadowDialog.getLatestDialog().findViewById(android.R.id.message);
		// The change log opens because no version has been stored yet; its text begins with the
		// version line.
		assertTrue(changes.getText().toString().startsWith("Version 1.8.5"));
	}

	@Test
	public void withoutPermissionsItAsksForThemAndExitStillCloses() {
		// The permission is denied before the second activity is built, so the latest dialog is
		// the permission request.
		shadowOf(Phone.app()).denyPermissions(Manifest.permission.READ_PHONE_STATE);
		MainActivity second = Robolectric.buildActivity(MainActivity.class).setup().get();
		TextView title = ShadowDialog.getLatestDialog().findViewById(androidx.appcompat.R.id.alertTitle);
		assertEquals(second.getString(R.string.permissions_title), title.getText().toString());

		// No service is bound without the permissions; Exit still closes the window.
		second.onOptionsItemSelected(new RoboMenuItem(R.id.menu_exit));
		((androidx.appcompat.app.AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		Phone.idle(10);
		assertTrue(second.isFinishing());
	}

	@Test
	public void logItemStartsPausesAndStopsTheLog() {
		RoboMenuItem log = new RoboMenuItem(R.id.menu_logging);
		// The first selection starts logging, and the service goes to the foreground.
		activity.onOptionsItemSelected(log);
		assertTrue(service.isForeground);

		// With logging on, the item asks first: negative pauses and keeps the service in the
		// foreground, positive in the next round stops it.
		activity.onOptionsItemSelected(log);
		androidx.appcompat.app.AlertDialog dialog = (androidx.appcompat.app.AlertDialog) ShadowDialog.getLatestDialog();
		dialog.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
		Phone.idle(10);
		assertTrue(service.isForeground && service.isPaused);

		activity.onOptionsItemSelected(log);
		dialog = (androidx.appcompat.app.AlertDialog) ShadowDialog.getLatestDialog();
		dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		Phone.idle(10);
		assertFalse(service.isForeground);
	}

	@Test
	public void checkPhoneListsWhatTheServiceFound() {
		activity.onOptionsItemSelected(new RoboMenuItem(R.id.menu_checkphone));
		Intent started = shadowOf(activity).getNextStartedActivity();
		// The started intent builds Checkphone, whose report is filled in once its service
		// connection arrives.
		Checkphone check = Robolectric.buildActivity(Checkphone.class, started).setup().get();
		Phone.idle(10);
		String text = ((TextView) check.findViewById(R.id.checkphone_text)).getText().toString();
		assertTrue(text, text.contains("SIM cards: 1\n") && text.contains("SIM 1: Telekom (26201)"));
	}

	@Test
	public void aboutShowsTheVersion() {
		activity.onOptionsItemSelected(new RoboMenuItem(R.id.menu_about));
		androidx.appcompat.app.AlertDialog dialog = (androidx.appcompat.app.AlertDialog) ShadowDialog.getLatestDialog();
		TextView text = dialog.findViewById(R.id.aboutText);
		// The about text begins with the version name followed by the version code in parentheses.
		assertTrue(text.getText().toString(), text.getText().toString().startsWith("Version 1.8.5 (202200010)"));
	}
}
