package com.galtevel.banner.database;

import android.content.Context;
import android.database.Cursor;

/** Reads a promotion's "not today" day. */
public class DBSelect {
	private Context mContext;

	public DBSelect(Context context) {
		mContext = context;
	}

	/** The stored day ("yyyyMMdd"), or null when the promotion or its day is not stored. */
	public String Select(String pid) {
		Cursor c = DBOpenHelper.getInstance(mContext).getReadableDatabase().rawQuery(
				"SELECT " + DBOpenHelper.DAY + " FROM " + DBOpenHelper.TABLE + " WHERE pid = ?", new String[] { pid });
		try {
			return c.moveToFirst() ? c.getString(0) : null;
		} finally {
			c.close();
		}
	}
}
