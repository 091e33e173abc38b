/*
 * Drives the push path end to end: GaltevelGcm registration, GCM broadcasts handled by
 * GCMIntentService, and the results in Unity, the notification bar, toasts, the front popup
 * activity and requests to the local GameServer. Robolectric only records started services and
 * activities. So deliver and runStartedService play the system's part, building GCMIntentService
 * from the recorded intent and waiting until it stops itself. Work on other threads, such as
 * server requests and icon downloads, is awaited by polling while idling the main looper. Each
 * test starts GameServer and stops it afterwards.
 */
package com.galtevel.OneForEleven;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.ComponentName;
import android.content.Intent;
import android.os.Looper;
import android.os.PowerManager;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.galtevel.actozgcm.GaltevelGcm;
import com.galtevel.actozgcm.GaltevelNotiActivity;
import com.galtevel.actozgcm.common.Common;
import com.galtevel.core.common.CoreConstants;
import com.google.android.gcm.GCMRegistrar;
import com.unity3d.player.UnityPlayer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.function.BooleanSupplier;

import standin.GameServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The push jobs: the Unity call and GCM's intents, from a started MainActivity. */
@RunWith(RobolectricTestRunner.class)
public class PushTest {
    private Application app;
    private MainActivity activity;
    private NotificationManager nm;

    @Before
    public void start() throws Exception {
        GameServer.start();
        // The server records requests from its own threads, so received is cleared under the same
        // lock that serverGot reads it under.
        synchronized (GameServer.received) {
            GameServer.received.clear();
        }
        app = RuntimeEnvironment.getApplication();
        nm = app.getSystemService(NotificationManager.class);
        activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        // Robolectric records Billing's bindService as a started service: take it off first.
        shadowOf(app).getNextStartedService();
    }

    @After
    public void stop() {
        GameServer.stop();
    }

    static void await(BooleanSupplier done) throws InterruptedException {
        // Polls up to 200 times, 25 ms apart, for about five seconds, idling the main looper each
        // round so posted callbacks run. On timeout it returns without failing and leaves the
        // check to the caller's assertion.
        for (int i = 0; i < 200 && !done.getAsBoolean(); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(25);
        }
        // A last idle runs anything posted by the final background step.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * The host's part: the system runs the service that the GCM receiver started (Robolectric only
     * records a started service).
     */
    static void runStartedService(Application app) throws InterruptedException {
        // Idling first lets the receiver's startService call be recorded before it is read.
        shadowOf(Looper.getMainLooper()).idle();
        Intent service = shadowOf(app).getNextStartedService();
        assertNotNull("no service started", service);
        // startCommand(0, 1) runs the service's command with flags 0 and start id 1; the service
        // counts as done once it has stopped itself.
        final ServiceController<GCMIntentService> c = Robolectric.buildService(GCMIntentService.class, service).create().startCommand(0, 1);
        await(() -> shadowOf(c.get()).isStoppedBySelf());
        assertTrue(shadowOf(c.get()).isStoppedBySelf());
    }

    /** GCM's part: a push broadcast to the app. */
    static void deliver(Application app, Intent push) throws InterruptedException {
        // The broadcast reaches the app's GCM receiver, which starts the service that
        // runStartedService then runs.
        app.sendBroadcast(push);
        runStartedService(app);
    }

    static List<String> serverGot(String path) {
        List<String> got = new ArrayList<String>();
        synchronized (GameServer.received) {
            for (String r : GameServer.received) {
                // Matches by substring, so a path picks out every recorded request line that
                // contains it, in the order they arrived.
                if (r.contains(path)) got.add(r);
            }
        }
        return got;
    }

    static Intent push() {
        return new Intent("com.google.android.c2dm.intent.RECEIVE").setPackage("com.galtevel.OneForEleven");
    }

    void onTop(ComponentName top) {
        // Makes the activity manager report a single running task with the given top activity,
        // which the push handling reads to decide whether the game is in front.
        ActivityManager.RunningTaskInfo task = new ActivityManager.RunningTaskInfo();
        task.topActivity = top;
        shadowOf(app.getSystemService(ActivityManager.class)).setTasks(Collections.singletonList(task));
    }

    @Test
    public void registrationReachesThePushServerOnce() throws Exception {
        // Registering with GID "8" and push type "1" starts the GCM service. Once that service has
        // an id, one POST to /game/act0001/push/user carries GID, pushType and the new pushId.
        new GaltevelGcm().setGcmData(activity, "8", "1");
        runStartedService(app);
        String id = GCMRegistrar.getRegistrationId(app);
        assertTrue(id.length() > 0);
        await(() -> serverGot("/push/user").size() > 0);
        assertEquals(Collections.singletonList("POST /game/act0001/push/user GID=8&pushType=1&pushId=" + id), serverGot("/push/user"));

        // A second registration, with an id already held, starts no service and posts nothing
        // more.
        new GaltevelGcm().setGcmData(activity, "8", "1");
        shadowOf(Looper.getMainLooper()).idle();
        assertNull(shadowOf(app).getNextStartedService());
        assertEquals(1, serverGot("/push/user").size());
    }

    @Test
    public void messagePushGoesToUnityInFrontElseToTheNotificationBar() throws Exception {
        // With the game in front, the message goes to Unity as cbRecvMessage and no notification
        // is posted.
        onTop(activity.getComponentName());
        deliver(app, push().putExtra("message", "Match starts"));
        assertTrue(UnityPlayer.received.contains("AndroidManagerHMC.cbRecvMessage(Match starts)"));
        assertEquals(0, shadowOf(nm).size());

        // With the launcher in front, notification 0 shows the title, the text and the whistle
        // sound, and its tap opens MainActivity.
        onTop(new ComponentName("com.android.launcher", "com.android.launcher.Launcher"));
        deliver(app, push().putExtra("message", "Come back"));
        Notification n = shadowOf(nm).getNotification(0);
        assertEquals("One For Eleven", shadowOf(n).getContentTitle());
        assertEquals("Come back", shadowOf(n).getContentText());
        assertTrue(n.sound.getPath().endsWith("effect_whistle_twice.mp3"));
        assertEquals(MainActivity.class.getName(), shadowOf(n.contentIntent).getSavedIntent().getComponent().getClassName());

        // Since Android 5 the app's own task is listed while the app is in the background.
        onTop(activity.getComponentName());
        ActivityManager.RunningAppProcessInfo me = new ActivityManager.RunningAppProcessInfo();
        me.pid = android.os.Process.myPid();
        me.importance = ActivityManager.RunningAppProcessInfo.IMPORTANCE_CACHED;
        // With the game's task on top but its process cached, the message still goes to the
        // notification bar, as it also does when no task is listed.
        shadowOf(app.getSystemService(ActivityManager.class)).setProcesses(Collections.singletonList(me));
        deliver(app, push().putExtra("message", "In the background"));
        assertEquals("In the background", shadowOf(shadowOf(nm).getNotification(0)).getContentText());
        shadowOf(app.getSystemService(ActivityManager.class)).setTasks(Collections.emptyList());
        deliver(app, push().putExtra("message", "No task"));
        assertEquals("No task", shadowOf(shadowOf(nm).getNotification(0)).getContentText());
    }

    static Intent promotion(String copy) {
        // The extras of a promotion push: the copy is both the notification text and the popup
        // content, the icon comes from the server's /push/icon.png, and the front popup is
        // requested without a custom link.
        return push().putExtra("GameName", "One For Eleven").putExtra("PromotionCopy", copy)
                .putExtra("Icon", CoreConstants.BaseURL.SERVER + "/push/icon.png").putExtra("IsShowFrontPopup", "true")
                .putExtra("FTitle", "Event").putExtra("FContent", copy).putExtra("IsCustomLink", "false").putExtra("LinkUrl", "");
    }

    /** The popup's views: [title row, line, [top row [icon, text], button row [show, close]]]. */
    static ViewGroup popup(Activity a) {
        // The content view's first child is the backing view, and its first child is the popup
        // itself.
        ViewGroup back = (ViewGroup) ((ViewGroup) a.findViewById(android.R.id.content)).getChildAt(0);
        return (ViewGroup) back.getChildAt(0);
    }

    @Test
    public void promotionPushNotifiesAndShowsTheFrontPopup() throws Exception {
        deliver(app, promotion("Double gold today"));
        // The promotion posts notification 9999, whose large icon was fetched with a GET to
        // /push/icon.png. With the screen on, it shows one toast rather than the popup activity.
        Notification n = shadowOf(nm).getNotification(9999);
        assertEquals("One For Eleven", shadowOf(n).getContentTitle());
        assertEquals("Double gold today", shadowOf(n).getContentText());
        assertNotNull(n.getLargeIcon());
        assertEquals("GET /push/icon.png ", serverGot("/push/icon.png").get(0));
        assertEquals(MainActivity.class.getName(), shadowOf(n.contentIntent).getSavedIntent().getComponent().getClassName());
        assertEquals(1, ShadowToast.shownToastCount());
        // The login part's Google sign-in at start (GaltevelSSO, onStart) may have opened its screen.
        Intent next;
        while ((next = shadowOf(app).getNextStartedActivity()) != null && next.getIntExtra("request_type", 0) == 21) { }
        assertNull(next);

        // Resetting the last promotion time keeps the next push from being dropped as arriving too
        // soon after the previous one.
        Common.setPromotionTime(app, 0);
        shadowOf(app.getSystemService(PowerManager.class)).setIsInteractive(false);
        deliver(app, promotion("Screen off"));
        // With the screen off, no new toast appears; GaltevelNotiActivity is started instead and
        // is built here from that intent.
        assertEquals(1, ShadowToast.shownToastCount());
        Intent started = shadowOf(app).getNextStartedActivity();
        assertEquals(GaltevelNotiActivity.class.getName(), started.getComponent().getClassName());
        GaltevelNotiActivity noti = Robolectric.buildActivity(GaltevelNotiActivity.class, started).setup().get();
        ViewGroup popup = popup(noti);
        // The title row's second child holds the FTitle text.
        assertEquals("Event", ((TextView) ((ViewGroup) popup.getChildAt(0)).getChildAt(1)).getText().toString());
        final ImageView icon = (ImageView) ((ViewGroup) ((ViewGroup) popup.getChildAt(2)).getChildAt(0)).getChildAt(0);
        // The icon loads off the main thread, so the test waits until the image view has a
        // drawable.
        await(() -> icon.getDrawable() != null);
        assertNotNull(icon.getDrawable());
        ((ViewGroup) ((ViewGroup) popup.getChildAt(2)).getChildAt(1)).getChildAt(0).performClick();
        // The show button acts after a delay, so the looper is advanced 500 ms; then MainActivity
        // has been started and the popup is finishing.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
        assertEquals(MainActivity.class.getName(), shadowOf(noti).getNextStartedActivity().getComponent().getClassName());
        assertTrue(noti.isFinishing());

        // A custom link that is missing, so no installed app opens it: the popup still closes.
        Common.setPromotionTime(app, 0);
        // checkActivities(true) makes Robolectric fail any start that no activity resolves, so
        // opening the missing link fails.
        shadowOf(app).checkActivities(true);
        deliver(app, promotion("No link").putExtra("IsCustomLink", "true"));
        noti = Robolectric.buildActivity(GaltevelNotiActivity.class, shadowOf(app).getNextStartedActivity()).setup().get();
        ((ViewGroup) ((ViewGroup) popup(noti).getChildAt(2)).getChildAt(1)).getChildAt(0).performClick();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
        assertTrue(noti.isFinishing());
    }
}
