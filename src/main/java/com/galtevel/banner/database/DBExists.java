/*
 * Looks for a promotion's row by PID through the shared DBOpenHelper.
 */
package com.galtevel.banner.database;

import android.content.Context;
import android.database.Cursor;

/** Whether a promotion is stored. */
public class DBExists {
	private Context mContext;

	public DBExists(Context context) {
		mContext = context;
	}

	public boolean Exists(String pid) {
		Cursor c = DBOpenHelper.getInstance(mContext).getReadableDatabase().rawQuery(
				"SELECT pid FROM " + DBOpenHelper.TABLE + " WHERE pid = ?", new String[] { pid });
		try {
			// True only when a row matched; finally closes the cursor even if reading throws.
			return c.moveToFirst();
		} finally {
			c.close();
		}
	}
}
