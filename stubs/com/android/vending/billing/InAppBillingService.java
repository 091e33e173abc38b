// Stand-in for the Play Store's In-app Billing v3 service (bound with the action
// com.android.vending.billing.InAppBillingService.BIND). It prices a small catalog and takes no
// payment: getBuyIntent starts no purchase and nothing is owned. Only code among the tests calls
// pay(), which owns an item as a paid purchase would, to check the consume-and-report path.
package com.android.vending.billing;

import android.app.Service;
import android.content.Intent;
import android.os.Bundle;
import android.os.IBinder;
import android.util.Base64;

import java.nio.charset.StandardCharsets;
import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.security.Signature;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.UUID;

import org.json.JSONObject;

public class InAppBillingService extends Service {
    private static final Map<String, String> CATALOG = new LinkedHashMap<String, String>();
    static {
        CATALOG.put("gem_10", "$0.99");
        CATALOG.put("gem_50", "$4.99");
        CATALOG.put("gem_100", "$8.99");
    }

    /** Owned purchases by token: {productId, purchase data, signature}. */
    private final Map<String, String[]> owned = new LinkedHashMap<String, String[]>();
    private KeyPair key;

    private final IInAppBillingService.Stub binder = new IInAppBillingService.Stub() {
        @Override
        public Bundle getSkuDetails(int apiVersion, String packageName, String type, Bundle skusBundle) {
            ArrayList<String> details = new ArrayList<String>();
            try {
                for (String sku : skusBundle.getStringArrayList("ITEM_ID_LIST")) {
                    if (CATALOG.containsKey(sku))
                        details.add(new JSONObject().put("productId", sku).put("type", type).put("price", CATALOG.get(sku)).toString());
                }
            } catch (Exception e) {
                return answer(6);
            }
            Bundle b = answer(0);
            b.putStringArrayList("DETAILS_LIST", details);
            return b;
        }

        @Override
        public Bundle getBuyIntent(int apiVersion, String packageName, String sku, String type, String developerPayload) {
            for (String[] p : owned.values())
                if (p[0].equals(sku))
                    return answer(7); // already owned: no BUY_INTENT
            return answer(1); // no payment is taken: the purchase ends unpaid, no BUY_INTENT
        }

        @Override
        public Bundle getPurchases(int apiVersion, String packageName, String type, String continuationToken) {
            ArrayList<String> items = new ArrayList<String>(), data = new ArrayList<String>(), signatures = new ArrayList<String>();
            for (String[] p : owned.values()) {
                items.add(p[0]);
                data.add(p[1]);
                signatures.add(p[2]);
            }
            Bundle b = answer(0);
            b.putStringArrayList("INAPP_PURCHASE_ITEM_LIST", items);
            b.putStringArrayList("INAPP_PURCHASE_DATA_LIST", data);
            b.putStringArrayList("INAPP_DATA_SIGNATURE_LIST", signatures);
            return b;
        }

        @Override
        public int consumePurchase(int apiVersion, String packageName, String purchaseToken) {
            return owned.remove(purchaseToken) != null ? 0 : 8;
        }
    };

    @Override
    public IBinder onBind(Intent intent) {
        return binder;
    }

    /** Tests only: owns productId as after a paid purchase; returns the purchase screen's result data. */
    public Intent pay(String productId) throws Exception {
        String token = UUID.randomUUID().toString();
        String data = new JSONObject().put("productId", productId).put("purchaseTime", System.currentTimeMillis())
                .put("purchaseState", 0).put("purchaseToken", token).toString();
        if (key == null)
            key = KeyPairGenerator.getInstance("RSA").generateKeyPair();
        Signature s = Signature.getInstance("SHA1withRSA");
        s.initSign(key.getPrivate());
        s.update(data.getBytes(StandardCharsets.UTF_8));
        String signature = Base64.encodeToString(s.sign(), Base64.NO_WRAP);
        owned.put(token, new String[] {productId, data, signature});
        return new Intent().putExtra("RESPONSE_CODE", 0).putExtra("INAPP_PURCHASE_DATA", data)
                .putExtra("INAPP_DATA_SIGNATURE", signature);
    }

    private static Bundle answer(int responseCode) {
        Bundle b = new Bundle();
        b.putInt("RESPONSE_CODE", responseCode);
        return b;
    }
}
