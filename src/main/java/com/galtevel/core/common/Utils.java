/*
 * Shared helper kept as a lazily created singleton. Most of it persists strings and booleans in
 * the private preference file "AcotzSSO": app identity, push registration data, a generated device
 * UUID and several tokens. All of these go through two private string helpers and two boolean
 * helpers, which read "" or false when a key is absent. It also converts dp to pixels and decodes
 * asset bitmaps.
 */
package com.galtevel.core.common;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.util.TypedValue;
import android.webkit.CookieManager;

import java.io.IOException;
import java.io.InputStream;
import java.util.UUID;

public class Utils {
    private final String UUID_FILENAME = "owb_u.info";
    private final String AT_FILENAME = "owb_at.info";

	private static Utils pInstance;
	
	public CookieManager cookieManager;

	/** The application context of the last preference call, so checkUUID() can read the store. */
	private Context mAppContext;
	
	/**
	 * Synchronized so two threads cannot each create an instance on first use.
	 */
	public synchronized static Utils getInstance(){
        if(pInstance == null){
            pInstance = new Utils();
        }   
        return pInstance;
    }
	
	private void setStringPref(Context context,String key, String strValue){
		// Only the string helpers record the context; the boolean helpers do not, so checkUUID
		// sees a context only after a string preference has been read or written.
		mAppContext = context.getApplicationContext();
		SharedPreferences pref = context.getSharedPreferences("AcotzSSO", Context.MODE_PRIVATE);
        SharedPreferences.Editor edit = pref.edit();
        edit.putString(key, strValue);
        // commit writes synchronously, and its result is ignored.
        edit.commit();
	}
	
	private String getStringPref(Context context,String key){
	   mAppContext = context.getApplicationContext();
	   SharedPreferences pref = context.getSharedPreferences("AcotzSSO", Context.MODE_PRIVATE);
       // An absent key reads as the empty string, which getUUID treats as not yet set.
       return pref.getString(key, "");
	}
	
	private void setBooleanPref(Context context,String key,boolean blnValue){
        SharedPreferences pref = context.getSharedPreferences("AcotzSSO", Context.MODE_PRIVATE);
        SharedPreferences.Editor edit = pref.edit();
        edit.putBoolean(key, blnValue);
        edit.commit();
   }

   private boolean getBooleanPref(Context context,String key){
       SharedPreferences pref = context.getSharedPreferences("AcotzSSO", Context.MODE_PRIVATE);
       // An absent key reads as false, so loadIsRegistered stays false until
       // saveIsRegistered(true) runs.
       return pref.getBoolean(key, false);
   }

   public void savePackageName(Context context,String packageName){
	   setStringPref(context, "PackageName", packageName);
   }

    public void saveMainClassName(Context context,String mainClassName){
        setStringPref(context, "MainClassName", mainClassName);
    }

   public void savePnsID(Context context,String pnsID){
       setStringPref(context, "PnsID", pnsID);
   }

   public void saveGID(Context context,String GID){
       setStringPref(context, "GID", GID);
   }

   public void savePushType(Context context,String pushType){
       setStringPref(context, "PushType", pushType);
   }

    public String loadPackageName(Context context){
        return getStringPref(context, "PackageName");
    }

    public String loadMainClassName(Context context){
        return getStringPref(context, "MainClassName");
    }

   public String loadPnsID(Context context) {
       return getStringPref(context, "PnsID");
   }

   public String loadGID(Context context) {
       return getStringPref(context, "GID");
   }

   public String loadPushType(Context context) {
       return getStringPref(context, "PushType");
   }

   public void saveIsRegistered(Context context,boolean blnValue){
       setBooleanPref(context, "IsRegistered", blnValue);
   }

   public boolean loadIsRegistered(Context context) {
       return getBooleanPref(context, "IsRegistered");
   }

   /** The device UUID, created once and kept; plain letters and digits. */
   public String getUUID(Context context) {
       String uuid = getStringPref(context, "UUID");
       // The first call generates and stores a value, and later calls return the stored one;
       // randomUUID gives 36 characters including 4 hyphens, leaving 32 hex digits after the
       // replace.
       if (uuid.length() == 0) {
           uuid = UUID.randomUUID().toString().replace("-", "");
           setStringPref(context, "UUID", uuid);
       }
       return uuid;
   }

   public boolean checkUUID() {
       // Reads the stored value without generating one, and returns false if no context has been
       // recorded yet.
       return mAppContext != null && getStringPref(mAppContext, "UUID").length() > 0;
   }

   public void saveAccessToken(Context context, String token) { setStringPref(context, "AccessToken", token); }
   public String loadAccessToken(Context context) { return getStringPref(context, "AccessToken"); }
   /**
    * Removal stores an empty string, so a removed token reads the same as one that was never
    * saved.
    */
   public void removeAccessToken(Context context) { setStringPref(context, "AccessToken", ""); }

   public void saveSessionToken(Context context, String token) { setStringPref(context, "SessionToken", token); }
   public String loadSessionToken(Context context) { return getStringPref(context, "SessionToken"); }
   public void removeSessionToken(Context context) { setStringPref(context, "SessionToken", ""); }

   public void saveExtToken(Context context, String token) { setStringPref(context, "ExtToken", token); }
   public String loadExtToken(Context context) { return getStringPref(context, "ExtToken"); }
   public void removeExtToken(Context context) { setStringPref(context, "ExtToken", ""); }

   public void saveFacebookToken(Context context, String token) { setStringPref(context, "FacebookToken", token); }
   public String loadFacebookToken(Context context) { return getStringPref(context, "FacebookToken"); }
   public void removeFacebookToken(Context context) { setStringPref(context, "FacebookToken", ""); }

    public int PixelFromDP(Context mContext, int DP) {
        // Multiplies by the screen density and truncates, so 10 dp at density 1.5 gives 15 px and
        // 1 dp at 0.75 gives 0.
        return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, DP, mContext.getResources().getDisplayMetrics());
    }

    /** Decodes an asset image and closes its stream. */
    public Bitmap decodeAsset(Context context, String name) throws IOException {
        InputStream in = context.getAssets().open(name);
        try {
            // decodeStream returns null when the data cannot be decoded, and the finally block
            // closes the stream even when this throws.
            return BitmapFactory.decodeStream(in);
        } finally {
            in.close();
        }
    }
	
	public Utils(){}
	
}
