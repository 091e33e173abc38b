package com.galtevel.banner.database;

import android.content.ContentValues;
import android.content.Context;

import com.galtevel.banner.network.PromotionItem;

/** Updates a stored promotion. */
public class DBUpdate {
	private Context mContext;

	public DBUpdate(Context context) {
		mContext = context;
	}

	/** Writes the promotion's fields and keeps its "not today" day. */
	public void UpdateALL(PromotionItem item) {
		DBOpenHelper.getInstance(mContext).getWritableDatabase().update(DBOpenHelper.TABLE,
				DBValues.of(item), "pid = ?", new String[] { Integer.toString(item.PID) });
	}

	/** Stores the day ("yyyyMMdd") on which "not today" was checked. */
	public void UpdateTime(int pid, String day) {
		ContentValues values = new ContentValues();
		values.put(DBOpenHelper.DAY, day);
		DBOpenHelper.getInstance(mContext).getWritableDatabase().update(DBOpenHelper.TABLE,
				values, "pid = ?", new String[] { Integer.toString(pid) });
	}
}
