/*
 * Stores small settings as strings in the private "banner_pref" SharedPreferences file. Each
 * getter returns a fixed default until the matching setter has stored a value. Each setter writes
 * one key with commit, which blocks until the write finishes and returns whether it succeeded. The
 * language is normalised to one of three codes, and the bw id is wrapped in a JSON object before
 * storage.
 */
package com.galtevel.core.common;

import android.content.Context;
import android.content.SharedPreferences;

import org.json.JSONException;
import org.json.JSONObject;

public class Common {
    public static String getLanguageName(Context context) {
        // "en" until setLanguageName has saved a language.
        return context.getSharedPreferences("banner_pref", Context.MODE_PRIVATE).getString("languageName", "en");
    }

    public static boolean setLanguageName(Context context, String languageName) {
        // Anything other than "ko" or "zh", null included, is stored as "en"; for example "ja" is
        // saved as "en".
        if (!"ko".equals(languageName) && !"zh".equals(languageName)) {
            languageName = "en";
        }
        SharedPreferences pref = context.getSharedPreferences("banner_pref", Context.MODE_PRIVATE);
        SharedPreferences.Editor e = pref.edit();
        e.putString("languageName", languageName);
        return e.commit();
    }

    public static String getGameId(Context context) {
        SharedPreferences pref = context.getSharedPreferences("banner_pref", Context.MODE_PRIVATE);
        // Callers get "8" as the game id until setGameId has stored one.
        return pref.getString("gameId", "8");
    }

    public static boolean setGameId(Context context, String gameId) {
        SharedPreferences pref = context.getSharedPreferences("banner_pref", Context.MODE_PRIVATE);
        SharedPreferences.Editor e = pref.edit();
        e.putString("gameId", gameId);
        return e.commit();
    }

    public static String getCarrierCodeForTest(Context context) {
        SharedPreferences pref = context.getSharedPreferences("banner_pref", Context.MODE_PRIVATE);
        // The test carrier code defaults to "45002" until setCarrierCodeForTest saves another.
        return pref.getString("carrierCode", "45002");
    }

    public static boolean setCarrierCodeForTest(Context context, String carrierCode) {
        SharedPreferences pref = context.getSharedPreferences("banner_pref", Context.MODE_PRIVATE);
        SharedPreferences.Editor e = pref.edit();
        e.putString("carrierCode", carrierCode);
        return e.commit();
    }

    public static String getUserId(Context context) {
        SharedPreferences pref = context.getSharedPreferences("banner_pref", Context.MODE_PRIVATE);
        // With no stored id this returns an empty string, which callers cannot tell apart from an
        // id saved as "".
        return pref.getString("userId", "");
    }

    public static boolean setUserId(Context context, String userId) {
        SharedPreferences pref = context.getSharedPreferences("banner_pref", Context.MODE_PRIVATE);
        SharedPreferences.Editor e = pref.edit();
        e.putString("userId", userId);
        return e.commit();
    }

    public static String getUserType(Context context) {
        SharedPreferences pref = context.getSharedPreferences("banner_pref", Context.MODE_PRIVATE);
        // The user type defaults to "2" until setUserType stores a value.
        return pref.getString("userType", "2");
    }

    public static boolean setUserType(Context context, String userType) {
        SharedPreferences pref = context.getSharedPreferences("banner_pref", Context.MODE_PRIVATE);
        SharedPreferences.Editor e = pref.edit();
        e.putString("userType", userType);
        return e.commit();
    }

    public static String getBwId(Context context) {
        SharedPreferences pref = context.getSharedPreferences("banner_pref", Context.MODE_PRIVATE);
        // The default is a two-character string of two double quotes, the same text setBwId stores
        // if building the JSON fails. Otherwise the stored value is JSON text, not the raw id.
        return pref.getString("bwId", "\"\"");
    }

    public static boolean setBwId(Context context, String bwId) {
        SharedPreferences pref = context.getSharedPreferences("banner_pref", Context.MODE_PRIVATE);
        SharedPreferences.Editor e = pref.edit();
        String bwIdStr = "\"\"";
        try {
            JSONObject bwIdObj = new JSONObject();
            // For bwId "abc" the stored text is {"bwid":"abc"}. A null bwId removes the key
            // instead, so the stored text is {}.
            bwIdObj.put("bwid", bwId);
            bwIdStr = bwIdObj.toString();
        } catch (JSONException e1) {
            e1.printStackTrace();
        }

        e.putString("bwId", bwIdStr);
        return e.commit();
    }
}
