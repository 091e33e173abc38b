package com.galtevel.OneForEleven;

import android.app.Application;
import android.content.Intent;
import android.os.Looper;

import com.galtevel.actozgcm.GaltevelGcm;
import com.google.android.gcm.GCMRegistrar;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;

import java.util.ArrayList;
import java.util.List;

import standin.GameServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class PushTest {
    private Application app;
    private MainActivity activity;

    @Before
    public void start() throws Exception {
        GameServer.start();
        synchronized (GameServer.received) {
            GameServer.received.clear();
        }
        app = RuntimeEnvironment.getApplication();
        activity = Robolectric.buildActivity(MainActivity.class).setup().get();
    }

    @After
    public void stop() {
        GameServer.stop();
    }

    /** The host's part: GCM's intent reaches the app's receiver, the system runs the service it starts. */
    static void runStartedService(Application app) throws InterruptedException {
        shadowOf(Looper.getMainLooper()).idle();
        Intent service = shadowOf(app).getNextStartedService();
        assertNotNull("no service started", service);
        ServiceController<GCMIntentService> c = Robolectric.buildService(GCMIntentService.class, service).create().startCommand(0, 1);
        for (int i = 0; i < 200 && !shadowOf(c.get()).isStoppedBySelf(); i++) {
            Thread.sleep(25);
        }
        assertTrue(shadowOf(c.get()).isStoppedBySelf());
        shadowOf(Looper.getMainLooper()).idle();
    }

    static List<String> serverGot(String path, int atLeast) throws InterruptedException {
        List<String> got = new ArrayList<String>();
        for (int i = 0; i < 200; i++) {
            got.clear();
            synchronized (GameServer.received) {
                for (String r : GameServer.received) {
                    if (r.contains(path)) got.add(r);
                }
            }
            if (got.size() >= atLeast) break;
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(25);
        }
        return got;
    }

    @Test
    public void registrationReachesPushServerOnce() throws Exception {
        new GaltevelGcm().setGcmData(activity, "8", "1");
        runStartedService(app);
        String id = GCMRegistrar.getRegistrationId(app);
        List<String> got = serverGot("/push/user", 1);
        assertEquals(1, got.size());
        assertEquals("POST /game/act0001/push/user GID=8&pushType=1&pushId=" + id, got.get(0));
        new GaltevelGcm().setGcmData(activity, "8", "1");
        shadowOf(Looper.getMainLooper()).idle();
        Thread.sleep(200);
        assertEquals(1, serverGot("/push/user", 2).size());
    }
}
