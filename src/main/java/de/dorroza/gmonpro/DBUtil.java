/*
 * Closes a database or cursor while accepting null, so cleanup code can call these without
 * checking first.
 */
package de.dorroza.gmonpro;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

public class DBUtil {

	public static void safeCloseDataBase(SQLiteDatabase database) {
		if (database != null) {
			database.close();
		}
	}

	public static void safeCloseCursor(Cursor cursor) {
		if (cursor != null) {
			cursor.close();
		}
	}
}
