package com.galtevel.banner.database;

import android.content.ContentValues;

import com.galtevel.banner.network.PromotionItem;

/** A promotion's fields as the table's columns; the "not today" day is not among them. */
class DBValues {
	static ContentValues of(PromotionItem item) {
		ContentValues values = new ContentValues();
		values.put("pid", Integer.toString(item.PID));
		values.put("rt", item.RT);
		values.put("ed", item.ED);
		values.put("img_name", item.IN);
		values.put("img_url", item.IU);
		values.put("link", item.PL);
		values.put("link_type", item.LT);
		values.put("status", item.S);
		values.put("img_width", item.IW);
		values.put("img_height", item.IH);
		return values;
	}
}
