package com.galtevel.OneForEleven;

import android.Manifest;
import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.os.Looper;

import com.galtevel.actozgcm.GaltevelGcm;

import com.android.vending.billing.InAppBillingService;
import com.unity3d.player.UnityPlayer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import standin.GameServer;

import static org.robolectric.Shadows.shadowOf;

/**
 * The start: does the host's part (the stand-in server, the granted permissions), launches
 * MainActivity under Robolectric and prints what Unity received.
 * Run: mvn -q test -Dtest=StartExample
 */
@RunWith(RobolectricTestRunner.class)
public class StartExample {
    @Test
    public void start() throws Exception {
        GameServer.start();
        Application app = RuntimeEnvironment.getApplication();
        shadowOf(app).grantPermissions(Manifest.permission.READ_PHONE_STATE);
        shadowOf(app).setComponentNameAndServiceForBindServiceForIntent(
                new Intent("com.android.vending.billing.InAppBillingService.BIND").setPackage("com.android.vending"),
                new ComponentName("com.android.vending", InAppBillingService.class.getName()),
                Robolectric.setupService(InAppBillingService.class).onBind(null));
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        System.out.println("MainActivity started: " + activity.getComponentName().flattenToShortString()
                + ", layout children " + activity.mainLayout.getChildCount());
        // The Unity side's call; then the host's part: running the GCM service its receiver started.
        new GaltevelGcm().setGcmData(activity, "8", "1");
        shadowOf(Looper.getMainLooper()).idle();
        shadowOf(app).getNextStartedService(); // Billing's bind, which Robolectric records as started
        Robolectric.buildService(GCMIntentService.class, shadowOf(app).getNextStartedService()).create().startCommand(0, 1);
        for (int i = 0; i < 100 && GameServer.received.isEmpty(); i++) {
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idle();
        }
        System.out.println("Unity received: " + UnityPlayer.received);
        System.out.println("Server received: " + GameServer.received);
        GameServer.stop();
    }
}
