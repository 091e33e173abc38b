/*
 * Drives the banner plug-in under Robolectric. Each test starts GameServer and builds a fresh
 * MainActivity. It then calls GaltevelBannerPlugin's static entry points or builds banner views
 * directly. Finally it checks the POST requests GameServer records and the messages UnityPlayer
 * records. Answers come back on other threads, so waitFor alternates advancing the main looper's
 * clock with short real sleeps until a condition holds. Views are reached through fixed child
 * indexes, so any change to a banner's view nesting breaks these lookups.
 */
package com.galtevel.unity.bannerplugin;

import android.Manifest;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.galtevel.OneForEleven.MainActivity;
import com.galtevel.banner.AdFullView;
import com.galtevel.banner.AdMultiView;
import com.galtevel.banner.AdSlideView;
import com.galtevel.banner.database.DBUpdate;
import com.galtevel.banner.option.MarketId;
import com.galtevel.banner.option.PlatformId;
import com.galtevel.core.common.CoreConstants;
import com.galtevel.cwebview.CWebViewActivity;
import com.galtevel.cwebview.option.WebViewType;
import com.unity3d.player.UnityPlayer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.text.SimpleDateFormat;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.function.BooleanSupplier;

import standin.GameServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The banner jobs, from a started MainActivity through the plug-in's calls. */
@RunWith(RobolectricTestRunner.class)
public class GaltevelBannerPluginTest {
    /**
     * Every expected URL is built on this base, so the asserts follow CoreConstants rather than a
     * literal host.
     */
    private static final String SERVER = CoreConstants.BaseURL.SERVER;
    private MainActivity activity;

    @Before
    public void start() throws Exception {
        // The server is started and both records are cleared before the activity is built, so
        // anything setup() sends lands in this test's empty record.
        GameServer.start();
        GameServer.received.clear();
        UnityPlayer.received.clear();
        // Granted ahead of setup(), so the activity's startup code finds the permission already
        // held.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_PHONE_STATE);
        activity = Robolectric.buildActivity(MainActivity.class).setup().get();
    }

    @After
    public void stop() {
        // Stopped after each test so the next start begins with a fresh server.
        GameServer.stop();
    }

    @Test
    public void slideBannerRollsPausesResumesAndHides() throws Exception {
        GaltevelBannerPlugin.initSlideBanner("OFE_S_1");
        // Two view reports mean the banner has rolled once past its first promotion; the checks
        // below expect them in the order 101, then 102.
        waitFor(() -> requests("/Promotion/View").size() >= 2);
        AdSlideView slide = child(AdSlideView.class);
        List<String> views = requests("/Promotion/View");
        assertTrue(views.get(0), views.get(0).contains("\"PID\":\"101\""));
        assertTrue(views.get(1), views.get(1).contains("\"PID\":\"102\""));
        assertTrue(requests("/Promotion/Info").get(0).contains("\"BT\":\"S\""));

        // paused between two rolls: nothing more is shown or reported
        idle(1000);
        GaltevelBannerPlugin.pauseSlideBanner();
        int reported = requests("/Promotion/View").size();
        // Both 3 s of looper time and a real 300 ms sleep pass, so a scheduled roll or a
        // background reply would have had its chance to report; the count must still equal the one
        // taken at the pause.
        idle(3000);
        Thread.sleep(300);
        idle(100);
        assertEquals(reported, requests("/Promotion/View").size());

        // resumed: the promotions are asked for again and the banner rolls on; a tap before the
        // next banner loads is for the one shown
        GaltevelBannerPlugin.resumeSlideBanner();
        // idle(0) runs only tasks already due, so the 600 ms of real sleep lets background threads
        // post their replies without any delayed roll coming due.
        for (int i = 0; i < 20; i++) { idle(0); Thread.sleep(30); }     // the answer is in, no time passed
        // The panel's child 1 holds the promotion image tapped here; its child 0 holds the tab
        // tapped at the end.
        ViewGroup panel = (ViewGroup) slide.getChildAt(0);
        ((ViewGroup) ((ViewGroup) panel.getChildAt(1)).getChildAt(0)).getChildAt(0).performClick();
        waitFor(() -> requests("/Promotion/Click").size() == 1);
        // The click is reported for 102, the promotion on screen, not for the one being fetched
        // after the resume.
        assertTrue(requests("/Promotion/Click").get(0).contains("\"PID\":\"102\""));
        // The resume must send a second Info request and then view reports beyond the count frozen
        // at the pause.
        waitFor(() -> requests("/Promotion/Info").size() == 2 && requests("/Promotion/View").size() > reported);

        // the tab hides the banner below the screen's edge
        ((ViewGroup) panel.getChildAt(0)).getChildAt(0).performClick();
        // Hidden means the panel's bottom margin has gone below zero, pushing it past the layout's
        // lower edge.
        waitFor(() -> ((RelativeLayout.LayoutParams) panel.getLayoutParams()).bottomMargin < 0);
    }

    @Test
    public void slideBannerStartedAgainRollsOnce() throws Exception {
        GaltevelBannerPlugin.initSlideBanner("OFE_S_1");
        waitFor(() -> requests("/Promotion/View").size() >= 2);
        GaltevelBannerPlugin.resumeSlideBanner();           // started again while it rolls
        for (int i = 0; i < 20; i++) { idle(0); Thread.sleep(30); }     // the answer is in, no time passed
        // 0.3 s on: the next roll is not due yet (0.75 s slide, 1 s shown)
        for (int i = 0; i < 6; i++) { idle(50); Thread.sleep(30); }
        for (int i = 0; i < 10; i++) { idle(0); Thread.sleep(30); }
        // Still exactly two reports shows the second start added no report of its own.
        assertEquals(2, requests("/Promotion/View").size());
    }

    @Test
    public void slideBannersKeepTheirOwnPanels() throws Exception {
        // an app's own banner at the top, built before the plug-in's at the bottom
        AdSlideView top = new AdSlideView(activity, 1, 1, "", "OFE_S_1", MarketId.GOOGLE_PLAY, PlatformId.NONE);
        activity.mainLayout.addView(top);
        top.start();
        GaltevelBannerPlugin.initSlideBanner("OFE_S_1");
        GaltevelBannerPlugin.initSlideBanner("OFE_S_1");    // again: the new banner replaces the old one
        // The app's banner showing its own first child proves the plug-in's banners did not take
        // over its panel.
        waitFor(() -> top.getChildAt(0).getVisibility() == View.VISIBLE);
        int slides = 0;
        for (int i = 0; i < activity.mainLayout.getChildCount(); i++) {
            if (activity.mainLayout.getChildAt(i) instanceof AdSlideView) slides++;
        }
        // Two slides means the app's banner plus one plug-in banner, so the second init replaced
        // the first instead of adding to it.
        assertEquals(2, slides);
    }

    @Test
    public void fullBannerClosesAndSkipsTheAdCheckedToday() throws Exception {
        GaltevelBannerPlugin.initFullBanner("OFE_F_1");
        // shownFullAd waits for the next view report and reads its PID, so each assert here
        // follows the banner one ad at a time.
        assertEquals("201", shownFullAd());
        tapFull(1);                                         // close: the next ad
        assertEquals("202", shownFullAd());
        tapFull(1);                                         // the last close
        waitFor(() -> UnityPlayer.received.contains("AndroidBannerManager.closeFullBannerUser(OFE_F_1)"));

        // a day checked yesterday no longer hides the ad; "not today" hides it until tomorrow
        String yesterday = new SimpleDateFormat("yyyyMMdd").format(new Date(System.currentTimeMillis() - 86400000L));
        // Ad 201 gets a check dated yesterday; the next init must still show it.
        new DBUpdate(activity).UpdateTime(201, yesterday);
        GaltevelBannerPlugin.initFullBanner("OFE_F_1");
        assertEquals("201", shownFullAd());
        tapFull(0);
        assertEquals("202", shownFullAd());
        // A new init starts at 202, because 201 was checked today just above.
        GaltevelBannerPlugin.initFullBanner("OFE_F_1");
        assertEquals("202", shownFullAd());

        // every ad checked today: nothing to show
        tapFull(0);
        // Cleared so the "nothing" message asserted below can only come from this init.
        UnityPlayer.received.clear();
        GaltevelBannerPlugin.initFullBanner("OFE_F_1");
        waitFor(() -> UnityPlayer.received.contains("AndroidBannerManager.closeFullBannerNothing(OFE_F_1)"));
        assertTrue(UnityPlayer.received.contains("AndroidBannerManager.onFailedToLoadAd(fullBanner)"));
    }

    @Test
    public void popupFormShowsTheAds() throws Exception {
        // The popup is built before initFullBanner; newest-first lookup in shownFullAd then finds
        // the popup once it is added.
        AdFullView popup = new AdFullView(activity, "", "OFE_F_1", MarketId.GOOGLE_PLAY, PlatformId.NONE, "popup", false);
        GaltevelBannerPlugin.initFullBanner("OFE_F_1");     // a full banner built before the popup starts
        assertEquals("201", shownFullAd());
        activity.mainLayout.addView(popup);
        popup.asyncLoadAd();
        assertEquals("201", shownFullAd());
    }

    @Test
    public void multiBannerListsAllAndCloses() throws Exception {
        GaltevelBannerPlugin.initMultiBanner("OFE_MF_1");
        ViewGroup list = multiList();
        assertEquals(4, list.getChildCount());
        // The images fill in asynchronously, so the test waits for the last one's drawable rather
        // than checking right away.
        waitFor(() -> ((ImageView) list.getChildAt(3)).getDrawable() != null);
        // A single view report carries all four ids, comma-joined in list order.
        assertTrue(requests("/Promotion/View").get(0).contains("\"MPID\":\"301,302,303,304\""));

        ViewGroup toolbar = (ViewGroup) ((ViewGroup) ((ViewGroup) child(AdMultiView.class).getChildAt(0)).getChildAt(0)).getChildAt(0);
        toolbar.getChildAt(1).performClick();
        // Checked without waiting, so the close message must reach UnityPlayer within the click
        // itself.
        assertTrue(UnityPlayer.received.contains("AndroidBannerManager.closeMultiBannerUser(OFE_MF_1)"));
    }

    @Test
    public void multiBannerAskedAgainWhileLoading() throws Exception {
        GaltevelBannerPlugin.initMultiBanner("OFE_MF_1");
        GaltevelBannerPlugin.initMultiBanner("OFE_MF_1");    // again, while the first one loads
        // Two view reports come in, one per init.
        waitFor(() -> requests("/Promotion/View").size() == 2);
        // The list still holds four entries, so the second load did not append to the first.
        assertEquals(4, multiList().getChildCount());
    }

    @Test
    public void multiBannerOfAnAppLoadsAgainAndTaps() throws Exception {
        AdMultiView multi = new AdMultiView(activity, "", "OFE_MF_1", MarketId.GOOGLE_PLAY, PlatformId.NONE);
        activity.mainLayout.addView(multi);
        multi.asyncLoadAd();
        waitFor(() -> requests("/Promotion/View").size() == 1);
        multi.asyncLoadAd();                                 // loaded again: the same list, refilled
        waitFor(() -> requests("/Promotion/View").size() == 2);
        // Four entries after two loads shows the list was refilled rather than extended.
        assertEquals(4, multiList().getChildCount());
        multiList().getChildAt(0).performClick();           // in the game, with no listener set
        waitFor(() -> requests("/Promotion/Click").size() == 1);
    }

    @Test
    public void noPromotionsReachUnityAsFailures() throws Exception {
        GaltevelBannerPlugin.initAllBanner("OFE_NONE_1", "OFE_NONE_2", "OFE_NONE_3");
        // containsAll ignores order and extra messages; the test waits for five so that all of
        // them can arrive.
        waitFor(() -> UnityPlayer.received.size() >= 5);
        assertTrue(UnityPlayer.received.containsAll(List.of(
                "AndroidBannerManager.onFailedToLoadAd(slideBanner)",
                "AndroidBannerManager.onFailedToLoadAd(fullBanner)",
                "AndroidBannerManager.closeFullBannerNothing(OFE_NONE_2)",
                "AndroidBannerManager.onFailedToLoadAd(multiBanner)",
                "AndroidBannerManager.closeMultiBannerNothing(OFE_NONE_3)")));
    }

    @Test
    public void bannerTapsFollowTheirLinkTypes() throws Exception {
        GaltevelBannerPlugin.initMultiBanner("OFE_MF_1");
        ViewGroup list = multiList();
        list.getChildAt(0).performClick();                  // 3: in the game
        assertTrue(UnityPlayer.received.contains("AndroidBannerManager.onMoveInGame(event_1)"));
        list.getChildAt(1).performClick();                  // 7: the web screen
        // loadedUrl starts the web screen from the intent and reads what its WebView loaded.
        assertEquals(SERVER + "/Promotion/Page/302", loadedUrl(shadowOf(activity).getNextStartedActivity()));
        list.getChildAt(2).performClick();                  // 1: the browser
        Intent view = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, view.getAction());
        assertEquals(SERVER + "/Promotion/Page/303", view.getDataString());
        list.getChildAt(3).performClick();                  // 8: the coupon page, posted
        Intent coupon = shadowOf(activity).getNextStartedActivity();
        assertEquals(CWebViewActivity.class.getName(), coupon.getComponent().getClassName());
        assertEquals(SERVER + "/Promotion/Coupon", coupon.getStringExtra(WebViewType.BUNDLE_EXTRA_NAME_URL));
        // The coupon tap sends its form fields as post data, not as a query string.
        assertEquals("UK=&PFID=0&MID=5&GID=8", coupon.getStringExtra(WebViewType.BUNDLE_EXTRA_NAME_POST_DATA));
        // With activity checking on, startActivity throws when no activity resolves the intent, so
        // the browser tap below finds no app.
        shadowOf(RuntimeEnvironment.getApplication()).checkActivities(true);
        list.getChildAt(2).performClick();                  // a link no installed app opens
        // Five click reports means the tap whose link could not open was still reported.
        waitFor(() -> requests("/Promotion/Click").size() == 5);
        assertTrue(requests("/Promotion/Click").get(0).contains("\"PID\":\"301\""));
    }

    @Test
    public void allBannersTakeTheIdsAndAreRemoved() throws Exception {
        GaltevelBannerPlugin.setUserKey("user7");
        // Set before initAllBanner so every Info request below carries these values.
        GaltevelBannerPlugin.setIds(2, 1);
        GaltevelBannerPlugin.initAllBanner("OFE_S_1", "OFE_F_1", "OFE_MF_1");
        // Three children means one view per banner kind.
        waitFor(() -> activity.mainLayout.getChildCount() == 3);
        for (String info : requests("/Promotion/Info")) {
            assertTrue(info, info.contains("\"UK\":\"user7\"") && info.contains("\"MID\":\"2\"") && info.contains("\"PFID\":\"1\""));
        }
        unityCalls("removeAllViews");
        // The looper is idled after the call so any removal it posted can run before the count is
        // checked.
        idle(100);
        assertEquals(0, activity.mainLayout.getChildCount());
    }

    @Test
    public void webPagesOpenOnTheirUrls() throws Exception {
        unityCalls("goNewsNoticePage");
        assertEquals(SERVER + "/Board/List?boardId=1", loadedUrl(shadowOf(activity).getNextStartedActivity()));
        unityCalls("goNewsEventPage");
        assertEquals(SERVER + "/Board/List?boardId=2", loadedUrl(shadowOf(activity).getNextStartedActivity()));
        // goWebPage takes a URL, so it is looked up with its String parameter rather than through
        // unityCalls.
        java.lang.reflect.Method goWebPage = GaltevelBannerPlugin.class.getDeclaredMethod("goWebPage", String.class);
        goWebPage.setAccessible(true);
        goWebPage.invoke(GaltevelBannerPlugin.getInstance(), SERVER + "/Promotion/Page/9");
        assertEquals(SERVER + "/Promotion/Page/9", loadedUrl(shadowOf(activity).getNextStartedActivity()));
    }

    // ---- helpers ----

    /** Calls a private instance method as a Unity script does, through getInstance(). */
    private static void unityCalls(String method) throws Exception {
        // The lookup names no parameter types, so only no-argument methods can be called this way.
        java.lang.reflect.Method m = GaltevelBannerPlugin.class.getDeclaredMethod(method);
        m.setAccessible(true);
        m.invoke(GaltevelBannerPlugin.getInstance());
    }

    private static String loadedUrl(Intent intent) {
        // setup() runs the screen's creation, which is where the WebView is given its URL;
        // getLastLoadedUrl comes from Robolectric's WebView shadow.
        CWebViewActivity screen = Robolectric.buildActivity(CWebViewActivity.class, intent).setup().get();
        return shadowOf(screen.webView).getLastLoadedUrl();
    }

    private <T extends View> T child(Class<T> type) throws Exception {
        // Waits until the view exists, then looks again, since the lambda's result is not kept.
        waitFor(() -> find(type) != null);
        return find(type);
    }

    /** The newest banner of that type in the main layout (a closed full banner stays there, empty). */
    private <T extends View> T find(Class<T> type) {
        // Walks from the last child down, so the most recently added match wins.
        for (int i = activity.mainLayout.getChildCount() - 1; i >= 0; i--) {
            if (type.isInstance(activity.mainLayout.getChildAt(i))) return type.cast(activity.mainLayout.getChildAt(i));
        }
        return null;
    }

    /** The multi banner's list of promotion images, once the banner is ready. */
    private ViewGroup multiList() throws Exception {
        AdMultiView multi = child(AdMultiView.class);
        // Fixed indexes: the banner's first child, its first child, then that child's child 1 as
        // the body; the list lies three first-children below.
        ViewGroup body = (ViewGroup) ((ViewGroup) ((ViewGroup) multi.getChildAt(0)).getChildAt(0)).getChildAt(1);
        return (ViewGroup) ((ViewGroup) ((ViewGroup) body.getChildAt(0)).getChildAt(0)).getChildAt(0);
    }

    /** Waits for the full banner's next ad and gives its PID from the view it reported. */
    private String shownFullAd() throws Exception {
        int before = requests("/Promotion/View").size();
        waitFor(() -> requests("/Promotion/View").size() > before);
        child(AdFullView.class);
        // The report at index before is the first one sent after the call, e.g. {"PID":"201",...}
        // gives "201"; a report with no PID comes back whole and fails the assert.
        String view = requests("/Promotion/View").get(before);
        return view.replaceAll(".*\"PID\":\"(\\d+)\".*", "$1");
    }

    /** Taps the full banner's toolbar: 0 the "not today" check, 1 the close button. */
    private void tapFull(int button) throws Exception {
        // The toolbar is looked up by the view id 123.
        ViewGroup toolbar = child(AdFullView.class).findViewById(123);
        View target = button == 0 ? ((ViewGroup) toolbar.getChildAt(0)).getChildAt(0) : toolbar.getChildAt(1);
        target.performClick();
    }

    private static List<String> requests(String path) {
        List<String> found = new ArrayList<String>();
        // The record is read under its own lock while it is copied out.
        synchronized (GameServer.received) {
            // The trailing space keeps /Promotion/View from also matching a longer path that
            // starts the same way.
            for (String r : GameServer.received) if (r.startsWith("POST " + path + " ")) found.add(r);
        }
        return found;
    }

    private static void idle(long millis) {
        // idleFor moves the looper clock forward and runs what becomes due; no real time passes.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
    }

    private static void waitFor(BooleanSupplier done) throws InterruptedException {
        // At most 500 rounds, each adding 50 ms of looper time and sleeping 20 ms of real time,
        // which is 25 s and about 10 s before it gives up.
        for (int i = 0; i < 500 && !done.getAsBoolean(); i++) {
            idle(50);
            Thread.sleep(20);
        }
        // The condition is checked once more after the loop, so a timeout fails with this message.
        assertTrue("timed out", done.getAsBoolean());
    }
}
