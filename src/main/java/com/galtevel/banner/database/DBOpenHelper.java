package com.galtevel.banner.database;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

/**
 * The banners' database: one table of promotions keyed by PID, with the PromotionItem fields and
 * the day ("yyyyMMdd") on which "not today" was checked. One helper per process, shared by the
 * DB classes and the DBInsert threads.
 */
class DBOpenHelper extends SQLiteOpenHelper {
	static final String TABLE = "promotion";
	static final String DAY = "today";

	private static DBOpenHelper instance;
	private static Context instanceContext;

	static synchronized DBOpenHelper getInstance(Context context) {
		Context app = context.getApplicationContext();
		if (instance == null || instanceContext != app) {
			instance = new DBOpenHelper(app);
			instanceContext = app;
		}
		return instance;
	}

	private DBOpenHelper(Context context) {
		super(context, "banner.db", null, 1);
	}

	@Override
	public void onCreate(SQLiteDatabase db) {
		db.execSQL("CREATE TABLE " + TABLE + " (pid TEXT PRIMARY KEY, rt INTEGER, ed TEXT, img_name TEXT, img_url TEXT, "
				+ "link TEXT, link_type INTEGER, status INTEGER, img_width INTEGER, img_height INTEGER, " + DAY + " TEXT)");
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
	}
}
