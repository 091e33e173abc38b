/*
 * Calls GCMUtils.onMessage directly with promotion intents and checks the result through
 * notification 9999. A push arriving less than five seconds after the last shown one is dropped,
 * and extra keys match whatever their case. A tap, or the screen-off popup's show button, opens
 * either the custom link or MainActivity. Common.setPromotionTime moves the last shown time back
 * so that later pushes in the same test are not dropped.
 */
package com.galtevel.actozgcm;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.os.PowerManager;
import android.view.ViewGroup;

import com.galtevel.actozgcm.common.Common;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.time.Duration;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

/** The rules a promotion push rests on. */
@RunWith(RobolectricTestRunner.class)
public class GCMUtilsTest {
    private static final String MAIN = "com.galtevel.OneForEleven.MainActivity";
    private Application app;
    private NotificationManager nm;

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
        nm = app.getSystemService(NotificationManager.class);
    }

    /** As GCMIntentService hands a promotion push on: a new GCMUtils each time. */
    private void push(Intent intent) {
        // Each push builds a new GCMUtils with language "en", the app's package and MAIN as the
        // game's activity, then idles so that posted work runs.
        new GCMUtils(app, "en", app.getPackageName(), MAIN).onMessage(app, intent);
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static Intent promotion(String copy) {
        return new Intent().putExtra("GameName", "One For Eleven").putExtra("PromotionCopy", copy);
    }

    private String shownCopy() {
        // Reads the text of notification 9999, the id that promotions are posted under.
        return shadowOf(shadowOf(nm).getNotification(9999)).getContentText().toString();
    }

    @Test
    public void aPushWithinFiveSecondsOfTheLastShownIsDropped() {
        push(promotion("first"));
        assertEquals("first", shownCopy());
        // Sent right after the first, the second push is dropped and the first copy stays.
        push(promotion("second"));
        assertEquals("first", shownCopy());
        // The last shown push was five seconds ago.
        Common.setPromotionTime(app, System.currentTimeMillis() - 5000);
        // Once five seconds or more have passed since the last shown push, the next one is shown.
        push(promotion("third"));
        assertEquals("third", shownCopy());
    }

    @Test
    public void tapOpensTheCustomLinkOrTheGameWhateverTheKeysCase() {
        // Keys in lower or upper case, and the value "TRUE", are read the same as the usual
        // spelling.
        push(new Intent().putExtra("gamename", "One For Eleven").putExtra("PROMOTIONCOPY", "Sale")
                .putExtra("isCustomLink", "TRUE").putExtra("linkurl", "http://127.0.0.1/sale"));
        Notification n = shadowOf(nm).getNotification(9999);
        assertEquals("One For Eleven", shadowOf(n).getContentTitle());
        assertEquals("Sale", shadowOf(n).getContentText());
        Intent tap = shadowOf(n.contentIntent).getSavedIntent();
        // A custom link makes the tap a VIEW intent for the URL with no component, so the system
        // picks the app that opens it.
        assertEquals(Intent.ACTION_VIEW, tap.getAction());
        assertEquals(Uri.parse("http://127.0.0.1/sale"), tap.getData());
        assertNull(tap.getComponent());

        Common.setPromotionTime(app, 0);
        // With IsCustomLink "false", the tap opens MAIN and ignores LinkUrl.
        push(promotion("Game").putExtra("IsCustomLink", "false").putExtra("LinkUrl", "http://127.0.0.1/sale"));
        tap = shadowOf(shadowOf(nm).getNotification(9999).contentIntent).getSavedIntent();
        assertEquals(MAIN, tap.getComponent().getClassName());
        assertNull(tap.getData());

        // The screen-off popup's show button follows the same link.
        Common.setPromotionTime(app, 0);
        shadowOf(app.getSystemService(PowerManager.class)).setIsInteractive(false);
        push(promotion("Popup").putExtra("IsShowFrontPopup", "true").putExtra("Icon", "")
                .putExtra("IsCustomLink", "true").putExtra("LinkUrl", "http://127.0.0.1/sale"));
        GaltevelNotiActivity noti = Robolectric.buildActivity(GaltevelNotiActivity.class, shadowOf(app).getNextStartedActivity()).setup().get();
        ViewGroup back = (ViewGroup) ((ViewGroup) noti.findViewById(android.R.id.content)).getChildAt(0);
        // The path runs from the backing view to the popup, then to its third child, the content
        // area, and then to that area's second child, the button row, whose first button is show.
        ViewGroup buttons = (ViewGroup) ((ViewGroup) ((ViewGroup) back.getChildAt(0)).getChildAt(2)).getChildAt(1);
        buttons.getChildAt(0).performClick();
        // The show button's start is checked only after 500 ms of looper time, once its delayed
        // action has run.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
        assertEquals(Uri.parse("http://127.0.0.1/sale"), shadowOf(app).getNextStartedActivity().getData());
    }
}
