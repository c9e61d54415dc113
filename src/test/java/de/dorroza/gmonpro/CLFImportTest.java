/*
 * Robolectric tests of the CLF import screen. A file is chosen through the system document picker,
 * copied into the app's external files folder, listed, and then imported into the running service.
 * The Picker provider answers the name and size query for the picked URI, and the file's bytes are
 * registered with the shadow content resolver. One test imports three lines, one of which has a
 * non-numeric cell id, then checks the report dialog and that the serving cell receives its CLF
 * label. The other checks that a file not ending in .clf is refused with a toast and is not
 * copied.
 */
package de.dorroza.gmonpro;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.provider.OpenableColumns;
import android.widget.ListView;
import android.widget.TextView;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.nio.charset.StandardCharsets;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class CLFImportTest {

	/**
	 * Authority of the documents provider; picked URIs are built under it so that the resolver
	 * reaches Picker.
	 */
	static final String DOCS = "com.android.externalstorage.documents";

	/** The documents provider behind the system picker: it tells the picked file's name and size. */
	public static class Picker extends ContentProvider {
		@Override public boolean onCreate() { return true; }
		@Override public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
			MatrixCursor cursor = new MatrixCursor(new String[] {OpenableColumns.DISPLAY_NAME, OpenableColumns.SIZE});
			// Each row reports the URI's last path segment as the display name, so the name equals
			// the one given to pick; the size is always 400, whatever the content.
			cursor.addRow(new Object[] {uri.getLastPathSegment(), 400});
			return cursor;
		}
		@Override public String getType(Uri uri) { return null; }
		@Override public Uri insert(Uri uri, ContentValues values) { return null; }
		@Override public int delete(Uri uri, String selection, String[] args) { return 0; }
		@Override public int update(Uri uri, ContentValues values, String selection, String[] args) { return 0; }
	}

	MainService service;
	CLFImport activity;

	@Before
	public void openScreen() {
		// The service is started and its settings applied before the screen opens.
		service = Phone.startService();
		service.updateSettings();
		// Registering Picker under DOCS makes the name and size query for a picked URI return the
		// row built in query.
		Robolectric.buildContentProvider(Picker.class).create(DOCS);
		ActivityController<CLFImport> controller = Robolectric.buildActivity(CLFImport.class).setup();
		activity = controller.get();
		Phone.idle(0);
	}

	/**
	 * Simulates picking a file: the content is served for the URI, the copy button has to launch
	 * ACTION_OPEN_DOCUMENT for a result, and that result returns the URI as if the user had chosen
	 * it.
	 */
	Uri pick(String name, String content) {
		Uri uri = Uri.parse("content://" + DOCS + "/document/" + name);
		// The bytes are registered before the result is delivered, so they are in place by the
		// time the copy opens the URI.
		shadowOf(activity.getContentResolver()).registerInputStream(uri,
				new ByteArrayInputStream(content.getBytes(StandardCharsets.UTF_8)));
		activity.findViewById(R.id.copy).performClick();
		Intent picker = shadowOf(activity).getNextStartedActivityForResult().intent;
		assertEquals(Intent.ACTION_OPEN_DOCUMENT, picker.getAction());
		shadowOf(activity).receiveResult(picker, Activity.RESULT_OK, new Intent().setData(uri));
		return uri;
	}

	@Test
	public void pickedClfFileIsCopiedListedAndImported() {
		// Three lines: the first carries the serving cell with label BE-NO-1, the second has a
		// non-numeric cell id and must be rejected, and the third stops after its label field and
		// is still accepted.
		pick("cells.clf",
				"26201;" + Phone.SERVING_CI + ";4711;0;52.5300;13.4050;0;Berlin Nord;4;BE-NO-1;90;30;65;7;2;Prenzlauer Berg\n"
				+ "26201;notanumber;4711;0;52.5;13.4;0;broken;4;X;0;0;0;0;0;x\n"
				+ "26201;1234568;4711;0;52.5200;13.4150;0;Berlin Ost;4;BE-OS-1\n");
		ListView list = activity.findViewById(R.id.list);
		// Waits for the copy to end: the list then holds exactly one entry, the copied file.
		Phone.waitFor(() -> list.getAdapter().getCount() == 1 && "cells.clf".equals(list.getAdapter().getItem(0)));
		assertEquals("cells.clf", list.getAdapter().getItem(0));
		assertTrue(new File(activity.getExternalFilesDir(null), "cells.clf").length() > 0);

		// Selecting the entry chooses the file that the fab2 button then imports.
		list.performItemClick(null, 0, 0);
		activity.findViewById(R.id.fab2).performClick();
		Phone.waitFor(() -> ShadowDialog.getLatestDialog() != null
				&& ShadowDialog.getLatestDialog().findViewById(R.id.clf_result_tv) != null);
		Dialog report = ShadowDialog.getLatestDialog();
		assertTrue(report.isShowing());
		String message = ((TextView) report.findViewById(android.R.id.message)).getText().toString();
		// Two lines accepted out of three read.
		assertEquals("2 of 3 cells were imported", message);
		String lines = ((TextView) report.findViewById(R.id.clf_result_tv)).getText().toString();
		// The error text starts with the number of the bad line, 2. Hints 4 and 9 must appear in
		// it and hint 3 must not.
		assertTrue(lines, lines.startsWith("2;"));
		assertTrue(lines, lines.contains(activity.getString(R.string.clfimport_hints4))
				&& lines.contains(activity.getString(R.string.clfimport_hints9)) && !lines.contains(activity.getString(R.string.clfimport_hints3)));

		// The import reaches the service: its lookup for the serving cell now returns the imported
		// label.
		Phone.waitFor(() -> "BE-NO-1".equals(service.clfcell1.label));
		assertEquals("BE-NO-1", service.clfcell1.label);
	}

	@Test
	public void otherFileIsNotCopied() {
		pick("notes.txt", "hello\n");
		// A .txt pick gives exactly one toast, leaves no .txt file in the folder, and the list
		// keeps its "Not found" entry.
		Phone.waitFor(() -> shadowOf(activity.getApplication()).getShownToasts().size() > 0);
		assertEquals(1, shadowOf(activity.getApplication()).getShownToasts().size());
		assertEquals(0, activity.getExternalFilesDir(null).listFiles((d, n) -> n.endsWith(".txt")).length);
		ListView list = activity.findViewById(R.id.list);
		assertEquals("Not found", list.getAdapter().getItem(0));
	}
}
