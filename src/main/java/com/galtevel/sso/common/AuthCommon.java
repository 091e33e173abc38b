/*
 * Keeps login-related values in the private "banner_pref" preferences file and converts between
 * flat JSON objects and Bundles. Each getter reads one key with a fallback default, each setter
 * writes one key and returns whether the commit succeeded, and the two converters do not touch the
 * stored values.
 */
package com.galtevel.sso.common;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;

import java.util.Iterator;

import org.json.JSONException;
import org.json.JSONObject;

public class AuthCommon {
	
	public static String getFacebookName(Context context) {
		SharedPreferences preference = context.getSharedPreferences("banner_pref", Context.MODE_PRIVATE);
		// Falls back to "Facebook User" until setFacebookName has stored a name.
		return preference.getString("fName", "Facebook User");
		
	}
	public static boolean setFacebookName(Context context, String fName) {
		SharedPreferences preference = context.getSharedPreferences("banner_pref", Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = preference.edit();
		editor.putString("fName", fName);
		// commit writes synchronously and returns false if the write to storage fails.
		return editor.commit();
	}
	
	public static String getGooglePlusName(Context context) {
		SharedPreferences preference = context.getSharedPreferences("banner_pref", Context.MODE_PRIVATE);
		return preference.getString("gName", "Google+ User");
		
	}
	public static boolean setGooglePlusName(Context context, String gName) {
		SharedPreferences preference = context.getSharedPreferences("banner_pref", Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = preference.edit();
		editor.putString("gName", gName);
		return editor.commit();
	}
	public static boolean saveGoogleToken(Context context, String gat) {
		SharedPreferences preference = context.getSharedPreferences("banner_pref", Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = preference.edit();
		editor.putString("gToken", gat);
		return editor.commit();
	}
	public static String loadGoogleToken(Context context) {
		SharedPreferences preference = context.getSharedPreferences("banner_pref", Context.MODE_PRIVATE);
		return preference.getString("gToken", "");
	}
	public static boolean removeGoogleToken(Context context) {
		SharedPreferences preference = context.getSharedPreferences("banner_pref", Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = preference.edit();
		// Clears by storing an empty string instead of removing the key, so loadGoogleToken
		// returns "" both here and when nothing was saved.
		editor.putString("gToken", "");
		return editor.commit();
	}
	public static Bundle toBundle(String jsonString) {
		Bundle bundle = new Bundle();
        JSONObject jsonObject;
		try {
			// Malformed JSON throws here, before any key is added, so the catch returns an empty
			// Bundle.
			jsonObject = new JSONObject(jsonString);
			
	        Iterator<String> iter = jsonObject.keys();
	        while (iter.hasNext()){
	            String key = iter.next();
	            // Every value is stored as text: {"n":1,"ok":true} gives "1" and "true", and a
	            // nested object or array becomes its JSON text.
	            String value = ""+jsonObject.get(key);
	            bundle.putString(key, value);
	        }
	        return bundle;
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return bundle;
	}
	
	public static String toJson(Bundle bundle) {
		Iterator<String> iter = bundle.keySet().iterator();
        JSONObject jsonobj = new JSONObject();
        while(iter.hasNext()){
            try {
                String key = iter.next();
                // The try sits inside the loop, so a value JSONObject rejects, such as NaN, is
                // skipped and the remaining keys are still copied.
                jsonobj.put(key, bundle.get(key));
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        return jsonobj.toString();
	}
}
