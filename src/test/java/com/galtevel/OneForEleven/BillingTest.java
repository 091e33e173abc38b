/*
 * Checks that Billing turns Play Store billing replies into Unity calls, running under Robolectric
 * against a bound InAppBillingService whose purchases the tests create with store.pay. start binds
 * that service to the billing intent before MainActivity is built, so the activity's bind finds
 * it. It then idles the main looper so the connection is delivered. Each test drives Billing's
 * static calls or MainActivity.onActivityResult and reads what reached UnityPlayer.received, the
 * list of Unity calls kept as strings.
 */
package com.galtevel.OneForEleven;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Intent;
import android.os.Bundle;
import android.os.Looper;

import com.android.vending.billing.InAppBillingService;
import com.unity3d.player.UnityPlayer;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class BillingTest {
    private InAppBillingService store;
    private MainActivity activity;

    @Before
    public void start() {
        // received is static and outlives each test, so it is emptied first or calls from earlier
        // tests would be counted here.
        UnityPlayer.received.clear();
        // The host's part: the Play Store hands its billing service to the bind.
        store = Robolectric.setupService(InAppBillingService.class);
        shadowOf(RuntimeEnvironment.getApplication()).setComponentNameAndServiceForBindServiceForIntent(
                new Intent("com.android.vending.billing.InAppBillingService.BIND").setPackage("com.android.vending"),
                new ComponentName("com.android.vending", InAppBillingService.class.getName()), store.onBind(null));
        activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        // Without this idle the queued service connection would not yet have reached Billing when
        // a test begins.
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void detailItemGivesUnityThePrices() {
        // The JSON array of product ids comes back as a single call whose argument maps each id to
        // its price string.
        Billing.DetailItem("[\"gem_10\",\"gem_50\"]");
        assertEquals("[AndroidManagerHMC.cbDetailItemResult({\"gem_10\":\"$0.99\",\"gem_50\":\"$4.99\"})]",
                UnityPlayer.received.toString());
    }

    @Test
    public void unpaidBuyGivesUnityNothing() {
        // With nothing paid, neither a buy nor the owned-items query reports anything.
        Billing.Buy("gem_10");
        Billing.AlreadyPurchaseItems();
        assertTrue(UnityPlayer.received.isEmpty());
    }

    @Test
    public void paidItemIsConsumedAndReportedOnce() throws Exception {
        // pay registers an owned gem_10 purchase; both Buy calls and the query can find it, but
        // once the first has consumed it only that one report is sent.
        Intent paid = store.pay("gem_10");
        Billing.Buy("gem_10");
        Billing.Buy("gem_10");
        Billing.AlreadyPurchaseItems();
        assertEquals(1, UnityPlayer.received.size());
        assertReported(paid, UnityPlayer.received.get(0));
    }

    @Test
    public void purchaseResultIsConsumedAndReportedWhenOkAndZero() throws Exception {
        Intent paid = store.pay("gem_50");
        // For request code 1001, a cancelled result and an OK result carrying RESPONSE_CODE 1 both
        // send nothing; only an OK result without that nonzero code is consumed and reported.
        activity.onActivityResult(1001, Activity.RESULT_CANCELED, paid);
        activity.onActivityResult(1001, Activity.RESULT_OK, new Intent(paid).putExtra("RESPONSE_CODE", 1));
        assertTrue(UnityPlayer.received.isEmpty());
        activity.onActivityResult(1001, Activity.RESULT_OK, paid);
        activity.onActivityResult(1001, Activity.RESULT_OK, paid); // consumed: not reported again
        assertEquals(1, UnityPlayer.received.size());
        assertReported(paid, UnityPlayer.received.get(0));
    }

    @Test
    public void responseCodeIsIntegerLongOrMissing() {
        Bundle b = new Bundle();
        // Traced rules: no key gives 0, putInt 7 gives 7, and putLong 4L is narrowed to 4; a
        // String value throws instead of being parsed.
        assertEquals(0, Billing.getResponseCodeFromBundle(b));
        b.putInt("RESPONSE_CODE", 7);
        assertEquals(7, Billing.getResponseCodeFromBundle(b));
        b.putLong("RESPONSE_CODE", 4L);
        assertEquals(4, Billing.getResponseCodeFromBundle(b));
        b.putString("RESPONSE_CODE", "0");
        try {
            Billing.getResponseCodeFromBundle(b);
            fail();
        } catch (RuntimeException expected) {
        }
    }

    private static void assertReported(Intent paid, String line) throws Exception {
        String prefix = "AndroidManagerHMC.cbItemBuyResult(";
        assertTrue(line, line.startsWith(prefix));
        // The call text is "cbItemBuyResult(" + JSON + ")", so dropping the prefix and the last
        // character leaves the JSON object. Its PURCHASE_1411 and SIGNATURE_1411 must equal the
        // intent's purchase data and signature extras.
        JSONObject sent = new JSONObject(line.substring(prefix.length(), line.length() - 1));
        assertEquals(paid.getStringExtra("INAPP_PURCHASE_DATA"), sent.getString("PURCHASE_1411"));
        assertEquals(paid.getStringExtra("INAPP_DATA_SIGNATURE"), sent.getString("SIGNATURE_1411"));
    }
}
