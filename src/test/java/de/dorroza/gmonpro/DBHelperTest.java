/*
 * Tests the CLF cell database helper on SQLite under Robolectric. The database file is created in
 * a temporary folder, cells are added with addClfItem, and they are looked up by id with
 * searchCellTower and by distance with searchCellTowerNeighbours. A second test builds a clf table
 * by hand without the beam and rnc columns. It checks that the neighbour search still reads that
 * table and sets isDBOldVersion.
 */
package de.dorroza.gmonpro;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.util.Arrays;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class DBHelperTest {

	@Rule public TemporaryFolder dir = new TemporaryFolder();

	@Test
	public void clfCellsAreFoundByIdAndAroundAPoint() {
		Context context = RuntimeEnvironment.getApplication();
		// DBHelper is given a folder path and creates gmon.db inside it when the database is first
		// opened.
		SQLiteDatabase db = new DBHelper(dir.getRoot().getPath()).getWritableDatabase();
		assertTrue(new File(dir.getRoot(), "gmon.db").exists());

		DBHelper.addClfItem(db, 26201, 1234567, 2, "04711", 0, 52.5200, 13.4050, 0, "Berlin Mitte", 3, "BE-MI-1", 120, 30.0, 65, 7, 2, "Alexanderplatz");
		DBHelper.addClfItem(db, 26201, 1234568, 1, "04711", 0, 52.5300, 13.4050, 0, "Berlin Nord", 3, "BE-NO-1", 240, 25.0, 45, 7, 2, "Prenzlauer Berg");

		// The arguments are network, cell id, area code and system. The result holds the
		// description at index 0, the label at 5 and, at 6, the value passed after the label (120
		// here).
		String[] cell = DBHelper.searchCellTower(context, db, 26201, 1234567, "04711", 3);
		assertEquals("Berlin Mitte", cell[0]);
		assertEquals("BE-MI-1", cell[5]);
		assertEquals("120", cell[6]);
		// "%" as the area code still finds the cell.
		assertEquals("BE-NO-1", DBHelper.searchCellTower(context, db, 26201, 1234568, "%", 3)[5]);

		// 1.2 km around the first cell holds both (the second lies 1.1 km north), 500 m only the first.
		List<String> near = Arrays.asList(DBHelper.searchCellTowerNeighbours(db, 52.5200, 13.4050, 3, 26201, 1200, false));
		// The result is flat, 14 strings per cell, each block starting with the cell id: two cells
		// give 28 strings and one gives 14.
		assertEquals(28, near.size());
		assertTrue(near.contains("1234567") && near.contains("1234568"));
		List<String> close = Arrays.asList(DBHelper.searchCellTowerNeighbours(db, 52.5200, 13.4050, 3, 26201, 500, false));
		assertEquals(14, close.size());
		assertEquals("1234567", close.get(0));

		// An unknown cell id puts the not-found message where the description would be.
		assertEquals(context.getString(R.string.clf_error_cell_not_found),
				DBHelper.searchCellTower(context, db, 26201, 999, "04711", 3)[0]);

		// A cell whose description, label and loc are empty is still found.
		DBHelper.addClfItem(db, 26201, 1234569, 1, "04711", 0, 52.5100, 13.4050, 0, null, 3, null, 90, 20.0, 65, 7, 2, null);
		String[] bare = DBHelper.searchCellTower(context, db, 26201, 1234569, "04711", 3);
		// A null description comes back as null, while the other columns are still filled.
		assertNull(bare[0]);
		assertEquals("90", bare[6]);
		db.close();
	}

	@Test
	public void neighboursAreReadFromADatabaseWithoutBeamAndRnc() {
		// A table in the older layout, with one row inserted by hand through plain SQL.
		SQLiteDatabase db = SQLiteDatabase.openOrCreateDatabase(new File(dir.getRoot(), "old.db"), null);
		db.execSQL("create table clf (_id integer not null primary key autoincrement, net INT(6), cid INT(5), lac TEXT, "
				+ "lat DOUBLE(8,6), lon DOUBLE(9,6), rat INT(2), description TEXT, sys INT(1), label TEXT, azi INT(3), "
				+ "height DOUBLE(4,2), hw INT(3), vw INT(3), tilt INT(3), loc TEXT, timestamp INT)");
		db.execSQL("insert into clf (net, cid, lac, lat, lon, description, sys, label, azi) values (?, ?, ?, ?, ?, ?, ?, ?, ?)",
				new Object[] {26201, 1234567, "04711", 52.5200, 13.4050, "Berlin Mitte", 3, "BE-MI-1", 120});

		String[] near = DBHelper.searchCellTowerNeighbours(db, 52.5200, 13.4050, 3, 26201, 500, false);
		// The search notices the older layout and sets the static flag; positions are unchanged,
		// with the id at 0, the label at 5 and the value after the label at 6.
		assertTrue(DBHelper.isDBOldVersion);
		assertEquals("1234567", near[0]);
		assertEquals("BE-MI-1", near[5]);
		assertEquals("120", near[6]);
		db.close();
	}
}
