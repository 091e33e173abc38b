package CommonUtil;

import android.app.Activity;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.telephony.TelephonyManager;
import android.util.Log;

/**
 * Static helpers that read telephony, locale and connectivity state. Each call asks the system
 * service again and keeps nothing.
 */
public class CommonUtil_2 {
  
    private static final String TAG = "CommonUtil";
  
    //mobile operator name
    //통신사명 가져오기
    public static String getOperatorName(Activity activity) {
        TelephonyManager tm = (TelephonyManager)activity.getSystemService(Context.TELEPHONY_SERVICE);
        return tm.getNetworkOperatorName();
    }
    
    //Country ISO Code(kr, jp, es)
    //국가 ISO 코드 가져오기
    public static String getCountrylso(Activity activity) {
        TelephonyManager tm = (TelephonyManager) activity.getSystemService(Context.TELEPHONY_SERVICE);
        return tm.getSimCountryIso();
    }
    
    //Is it global
    //글로벌 망 인지 아닌지 알아오기
    public static boolean getRoamingState(Activity activity){
        TelephonyManager tm = (TelephonyManager)activity.getSystemService(Context.TELEPHONY_SERVICE);
        // True while the device is registered on a roaming network, which is what this method
        // treats as "global".
        return tm.isNetworkRoaming();
    }
    
    public static String getLanguage(Context con)
    {
        Log.d(TAG,"getLanguage() Start");
        
        String systemLanguage =  con.getResources().getConfiguration().locale.getLanguage();
        Log.d(TAG, systemLanguage);
        
        // Indonesian is reported with the legacy code "in"
        if(systemLanguage.equals("in"))
        {
            Log.d(TAG, "Log.d(TAG,systemLanguage)");
            // Callers get "id" for Indonesian. Every other language code is returned unchanged.
            systemLanguage = "id";
        }
    
        Log.d(TAG, systemLanguage);
        return systemLanguage;
    }
    
    public static boolean isOnline(Context context) {
        boolean bIsOnLine = false;
        
        // getNetworkInfo gives null for a network type the device lacks: no Wi-Fi goes on to
        // mobile, and no mobile leaves the result false.
        try
        {
            ConnectivityManager conMan = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);

            // Wi-Fi is checked before mobile. CONNECTING also counts as online, so true does not
            // mean traffic can flow yet.
            if (conMan.getNetworkInfo(ConnectivityManager.TYPE_WIFI) != null &&
                (conMan.getNetworkInfo(ConnectivityManager.TYPE_WIFI).getState() == NetworkInfo.State.CONNECTED ||
                conMan.getNetworkInfo(ConnectivityManager.TYPE_WIFI).getState() == NetworkInfo.State.CONNECTING))
            {
                bIsOnLine = true;
            }
            else if(conMan.getNetworkInfo(ConnectivityManager.TYPE_MOBILE).getState() == NetworkInfo.State.CONNECTED ||
                    conMan.getNetworkInfo(ConnectivityManager.TYPE_MOBILE).getState() == NetworkInfo.State.CONNECTING)
            {
                bIsOnLine = true;
            }
        }catch(NullPointerException e)
        {
            e.printStackTrace();
        }
        return bIsOnLine;
    }
    
}
