/*
 * Launches Reball through Robolectric after the native side has already handed over banner and
 * interstitial IDs, and checks that the helper in MclCocosAndroid binds to the new activity. It
 * then recreates the activity as a rotation would, expecting the old banner hidden, a visible one
 * on the new activity and the interstitial opening there. Finally it tears the activity down. The
 * helper's static state is cleared first so nothing carries over from earlier tests.
 */
package com.selvedor.reball.paid.sam;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;

import android.content.ContextWrapper;
import android.util.DisplayMetrics;
import android.view.View;

import com.sec.android.ad.AdHubView;

import org.cocos2dx.MclCocosAndroid;
import org.cocos2dx.MclCocosAndroidTest;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;

/** Starts the game's activity as the launcher would; the README's start command runs this class alone. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ReballTest {
    @Test
    public void startsWithTheHelperHoldingItAndPlacesAnEarlierBanner() {
        MclCocosAndroidTest.resetHelper();
        // The IDs are given before any Reball exists, so a banner found after setup() shows that
        // the activity places such an earlier request itself.
        MclCocosAndroid.initSamsungAdhubBanner("banner");
        MclCocosAndroid.initSamsungAdhubInterstitial("interstitial");

        ActivityController<Reball> controller = Robolectric.buildActivity(Reball.class).setup();
        Reball activity = controller.get();

        DisplayMetrics dm = activity.getResources().getDisplayMetrics();
        assertEquals(dm.densityDpi, MclCocosAndroid.getDPI());
        assertEquals(12, MclCocosAndroid.getDefaultFontSize());
        AdHubView banner = MclCocosAndroidTest.banner(activity);
        assertNotNull(banner);
        assertEquals(View.VISIBLE, banner.getVisibility());

        // Rotation: the new activity gets its own banner and interstitial, and the old ones go.
        controller.recreate();
        // The old activity's banner is stopped rather than left on screen beside the new one.
        assertEquals(View.GONE, banner.getVisibility());
        banner = MclCocosAndroidTest.banner(controller.get());
        assertNotNull(banner);
        assertEquals(View.VISIBLE, banner.getVisibility());
        MclCocosAndroid.showSamsungAdhubInterstitial();
        // Dialog wraps its context in a themed ContextWrapper, so the base context is the activity
        // the interstitial opened on; after recreate() that must be the new one.
        assertSame(controller.get(), ((ContextWrapper) ShadowDialog.getLatestDialog().getContext()).getBaseContext());

        controller.pause().stop().destroy();
        assertEquals(View.GONE, banner.getVisibility());
    }
}
