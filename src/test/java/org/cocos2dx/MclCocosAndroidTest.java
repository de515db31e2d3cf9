/*
 * Exercises the static entry points in MclCocosAndroid that native game code calls. Each test runs
 * against a Reball that launch() starts after resetHelper() has cleared the helper's static
 * fields. banner() walks the view tree to find ad banners, and the main looper is idled wherever
 * the helper's work is posted rather than done at once. Most results come back as ints, with 1 and
 * 0 for true and false.
 */
package org.cocos2dx;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Paint;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Bundle;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;

import com.sec.android.ad.AdHubView;
import com.selvedor.reball.paid.sam.Reball;
import com.sun.net.httpserver.HttpServer;

import java.lang.reflect.Field;
import java.net.InetSocketAddress;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.atomic.AtomicInteger;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;

/** The calls that the game's native code makes, each on a launched Reball. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class MclCocosAndroidTest {
    /**
     * Set anew for each test by launch(), and openURL and setKeepScreenOn are checked against it,
     * so the helper must be bound to this instance.
     */
    private Activity activity;

    /** The helper's state is static and outlives a test: start each from none. */
    public static void resetHelper() {
        // Reflection reaches the private static fields, and set(null, …) needs no instance because
        // they are static. A renamed or missing field becomes an AssertionError, so the test fails
        // instead of running on stale state.
        try {
            for (String name : new String[] {"activity", "adView", "bannerId", "interstitialId", "adHubInterstitial"}) {
                Field field = MclCocosAndroid.class.getDeclaredField(name);
                field.setAccessible(true);
                field.set(null, null);
            }
            // adsTop goes back to true, so a banner starts at the top edge, as
            // bannerIsPlacedOnceAtTheChosenEdge expects before any setSamsungAdhubBannerTop call.
            Field top = MclCocosAndroid.class.getDeclaredField("adsTop");
            top.setAccessible(true);
            top.set(null, true);
        } catch (ReflectiveOperationException e) {
            throw new AssertionError(e);
        }
    }

    public static AdHubView banner(Activity activity) {
        // The search starts at the decor view, so the banner is found wherever the helper attached
        // it. More than one banner counts as a duplicate placement and fails.
        List<AdHubView> banners = banners(activity.getWindow().getDecorView(), new ArrayList<AdHubView>());
        assertTrue(banners.size() <= 1);
        return banners.isEmpty() ? null : banners.get(0);
    }

    /**
     * Depth-first walk that appends every AdHubView it meets to found and returns that same list,
     * so all the recursive calls share one accumulator.
     */
    private static List<AdHubView> banners(View view, List<AdHubView> found) {
        if (view instanceof AdHubView) found.add((AdHubView) view);
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) banners(((ViewGroup) view).getChildAt(i), found);
        }
        return found;
    }

    @Before
    public void launch() {
        resetHelper();
        activity = Robolectric.buildActivity(Reball.class).setup().get();
    }

    @Test
    public void onlySamsungAdhubIsAvailable() {
        assertEquals(1, MclCocosAndroid.isServiceAvailable("samsung_adhub"));
        assertEquals(0, MclCocosAndroid.isServiceAvailable("google_play"));
    }

    @Test
    public void bannerIsPlacedOnceAtTheChosenEdge() {
        assertEquals(0, MclCocosAndroid.getViewIndents());
        MclCocosAndroid.initSamsungAdhubBanner("banner");
        // A second call with the same ID must not add a second banner, which banner() enforces by
        // asserting at most one.
        MclCocosAndroid.initSamsungAdhubBanner("banner");
        AdHubView banner = banner(activity);
        assertNotNull(banner);
        assertEquals(View.VISIBLE, banner.getVisibility());
        View container = (View) banner.getParent();

        // Layout and the indent update happen only once queued main-thread work runs. The 50 is
        // AdSize.BANNER's 50 dp height at density 1: 50 * 1 + 0.5 = 50.5, truncated to 50 px.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(0, banner.getTop());
        assertEquals(50, MclCocosAndroid.getViewIndents());

        MclCocosAndroid.setSamsungAdhubBannerTop(0);
        shadowOf(Looper.getMainLooper()).idle();
        // Passing 0 moves the banner to the bottom edge, so its bottom meets the container's
        // height. Passing 1 returns it to the top.
        assertEquals(container.getHeight(), banner.getBottom());
        assertTrue(banner.getTop() > 0);

        MclCocosAndroid.setSamsungAdhubBannerTop(1);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(0, banner.getTop());
    }

    @Test
    public void interstitialShowsOnlyOnceInitialised() {
        MclCocosAndroid.showSamsungAdhubInterstitial();
        assertNull(ShadowDialog.getLatestDialog());

        MclCocosAndroid.initSamsungAdhubInterstitial("interstitial");
        MclCocosAndroid.showSamsungAdhubInterstitial();
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertNotNull(dialog);
        assertTrue(dialog.isShowing());
    }

    @Test
    public void measureTextPacksHeightAndWidthOfTheMeasuredText() {
        Paint paint = new Paint();
        paint.setTextSize(20);
        paint.setAntiAlias(true);
        int packed = MclCocosAndroid.measureText("Reball", "NoSuchFont.ttf", 20);
        // The result packs line height times 30000 plus width, and an unknown font file measures
        // like the default typeface. For example, spacing 23 and width 60 give 690060, which
        // decodes by / 30000 and % 30000. A width must therefore stay under 30000.
        assertEquals((int) paint.getFontSpacing() * 30000 + (int) paint.measureText("Reball"), packed);

        int longer = MclCocosAndroid.measureText("Reball Reball", "NoSuchFont.ttf", 20);
        assertTrue(longer % 30000 > packed % 30000);
        int larger = MclCocosAndroid.measureText("Reball", "NoSuchFont.ttf", 40);
        assertTrue(larger / 30000 > packed / 30000);
    }

    @Test
    public void openUrlStartsAViewIntent() {
        MclCocosAndroid.openURL("http://example.com/reball");
        Intent started = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, started.getAction());
        assertEquals(Uri.parse("http://example.com/reball"), started.getData());
    }

    @Test
    public void getPropReadsTheApplicationMetaData() {
        assertEquals("", MclCocosAndroid.getProp("store"));

        Bundle metaData = new Bundle();
        metaData.putString("store", "samsung");
        // Meta-data replaced after launch is still seen, so getProp reads the package info on each
        // call.
        shadowOf(activity.getPackageManager()).getInternalMutablePackageInfo(activity.getPackageName()).applicationInfo.metaData = metaData;
        assertEquals("samsung", MclCocosAndroid.getProp("store"));
    }

    @Test
    public void keepScreenOnSetsAndClearsTheWindowFlag() {
        MclCocosAndroid.setKeepScreenOn(1);
        assertTrue((activity.getWindow().getAttributes().flags & WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON) != 0);
        MclCocosAndroid.setKeepScreenOn(0);
        assertEquals(0, activity.getWindow().getAttributes().flags & WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
    }

    @Test
    public void internetChecksFollowTheNetworkAndTheProbe() throws Exception {
        ConnectivityManager connectivity = (ConnectivityManager) activity.getSystemService(Context.CONNECTIVITY_SERVICE);
        // Robolectric reports a connected network by default, so the quick check passes, while the
        // full probe fails with no server listening.
        assertEquals(1, MclCocosAndroid.isConnectedToInternetQuick());
        assertFalse("nothing answers at www.google.com", MclCocosAndroid.isConnectedToInternet());

        AtomicInteger requests = new AtomicInteger();
        // A server on local port 80 answers every path with a 404 and no body, yet the probe
        // succeeds, so any HTTP answer counts as online. The counter is atomic because the handler
        // runs on the server's own thread.
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 80), 0);
        server.createContext("/", exchange -> {
            requests.incrementAndGet();
            exchange.sendResponseHeaders(404, -1);
            exchange.close();
        });
        server.start();
        try {
            assertTrue(MclCocosAndroid.isConnectedToInternet());
            assertEquals(1, requests.get());

            // With every network disconnected, both checks fail. The request count staying at 1
            // shows that the full probe gives up before contacting the server.
            for (NetworkInfo info : connectivity.getAllNetworkInfo()) shadowOf(info).setConnectionStatus(NetworkInfo.State.DISCONNECTED);
            assertEquals(0, MclCocosAndroid.isConnectedToInternetQuick());
            assertFalse(MclCocosAndroid.isConnectedToInternet());
            assertEquals(1, requests.get());
        } finally {
            server.stop(0);
        }
    }
}
