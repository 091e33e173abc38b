package com.galtevel.banner.database;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

import com.galtevel.banner.network.PromotionItem;

/** Stores a new promotion on its own thread; a PID already stored is left as it is. */
public class DBInsert extends Thread {
	private Context mContext;
	private PromotionItem mItem;

	public DBInsert(Context context, PromotionItem item) {
		mContext = context;
		mItem = item;
	}

	@Override
	public void run() {
		try {
			DBOpenHelper.getInstance(mContext).getWritableDatabase().insertWithOnConflict(
					DBOpenHelper.TABLE, null, DBValues.of(mItem), SQLiteDatabase.CONFLICT_IGNORE);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
}
