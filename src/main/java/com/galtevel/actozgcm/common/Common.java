/*
 * Stores two app settings in the private preference file "banner_pref": a promotion time in
 * milliseconds and a display language code. Each setter commits synchronously and returns the
 * commit result, and each getter falls back to a default when nothing is stored.
 */
package com.galtevel.actozgcm.common;

import android.content.Context;
import android.content.SharedPreferences;

public class Common {

    public static long getPromotionTime(Context context){
        SharedPreferences pref = context.getSharedPreferences("banner_pref", Context.MODE_PRIVATE);
        // Returns 1, not 0, when no time has been saved yet.
        return pref.getLong("promotionCopy", 1);
    }
    
    public static boolean setPromotionTime(Context context, long millisecond){
        SharedPreferences pref = context.getSharedPreferences("banner_pref", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = pref.edit();
        editor.putLong("promotionCopy", millisecond);
        return editor.commit();
    }

    public static String getLanguageName(Context context){
        SharedPreferences pref = context.getSharedPreferences("banner_pref", Context.MODE_PRIVATE);
        return pref.getString("languageName", "en");
    }

    public static boolean setLanguageName(Context context, String languageName){
        String language = languageName;
        // Only "ko" and "zh" are kept as given; any other value, null included, is stored as "en",
        // so "ja" reads back as "en".
        if(!"ko".equals(languageName) && !"zh".equals(languageName)){
            language = "en";
        }
        SharedPreferences pref = context.getSharedPreferences("banner_pref", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = pref.edit();
        editor.putString("languageName", language);
        return editor.commit();
    }
}
