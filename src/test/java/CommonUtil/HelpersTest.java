/*
 * Robolectric tests for device facts read from Android system services: carrier and country from
 * TelephonyManager, language from the locale, and online state from ConnectivityManager. Each test
 * sets shadow values and then reads them back through CommonUtil_2 or StatusUtils.
 */
package CommonUtil;

import android.app.Activity;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.telephony.TelephonyManager;

import com.galtevel.core.common.StatusUtils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowNetworkInfo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class HelpersTest {
    @Test
    public void deviceFactsComeFromTheNetwork() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        TelephonyManager tm = (TelephonyManager) activity.getSystemService(Context.TELEPHONY_SERVICE);
        // The shadow values must be set before any reads, since every assertion below reads them
        // back.
        shadowOf(tm).setNetworkOperatorName("Carrier");
        // getCarrierCode must return the operator code exactly as set.
        shadowOf(tm).setNetworkOperator("45005");
        shadowOf(tm).setNetworkCountryIso("kr");
        assertEquals("Carrier", CommonUtil_2.getOperatorName(activity));
        StatusUtils status = new StatusUtils(activity);
        assertEquals("45005", status.getCarrierCode());
        // The country is set in lower case, and StatusUtils is expected to return it upper-cased.
        assertEquals("KR", status.getCountry());
        // No locale qualifier is set in this test, so the expected language is the test
        // environment's default, English.
        assertEquals("en", status.getLanguageName());
    }

    @Test
    public void indonesianIsReportedAsId() {
        // Java reports Indonesian under the legacy code "in", and getLanguage is expected to turn
        // it into "id".
        RuntimeEnvironment.setQualifiers("in");
        assertEquals("id", CommonUtil_2.getLanguage(RuntimeEnvironment.getApplication()));
    }

    @Test
    public void onlineFollowsWifiThenMobile() {
        Context context = RuntimeEnvironment.getApplication();
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo wifiOff = ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.DISCONNECTED,
                ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.DISCONNECTED);
        NetworkInfo mobileOn = ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                ConnectivityManager.TYPE_MOBILE, 0, true, NetworkInfo.State.CONNECTED);
        NetworkInfo mobileOff = ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.DISCONNECTED,
                ConnectivityManager.TYPE_MOBILE, 0, true, NetworkInfo.State.DISCONNECTED);
        // Wi-Fi stays disconnected for both checks, so the result depends on the mobile network
        // alone.
        shadowOf(cm).setNetworkInfo(ConnectivityManager.TYPE_WIFI, wifiOff);
        shadowOf(cm).setNetworkInfo(ConnectivityManager.TYPE_MOBILE, mobileOn);
        assertTrue(CommonUtil_2.isOnline(context));
        // Only the mobile entry is replaced, and with no network connected, isOnline must return
        // false.
        shadowOf(cm).setNetworkInfo(ConnectivityManager.TYPE_MOBILE, mobileOff);
        assertFalse(CommonUtil_2.isOnline(context));
    }
}
