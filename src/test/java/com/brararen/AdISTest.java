/*
 * Checks AdIS against the IronSource, MetaData and HaxeObject stubs under Robolectric. setUp
 * resets the static state of AdIS and the IronSource stub by reflection and builds AdISExample's
 * host activity. Each test then calls AdIS statics and drains the main looper, so that posted init
 * completion and Haxe callbacks run. Recorder plays the Haxe side and collects the event codes.
 * The stub's init completes only in a posted task, so when the looper is drained decides whether
 * ads are available.
 */
package com.brararen;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.os.Looper;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import com.ironsource.mediationsdk.IronSource;
import com.ironsource.mediationsdk.IronSourceBannerLayout;
import com.ironsource.mediationsdk.logger.IronSourceError;
import com.ironsource.mediationsdk.model.Placement;
import com.ironsource.mediationsdk.sdk.InterstitialListener;
import com.ironsource.mediationsdk.sdk.RewardedVideoListener;

import org.haxe.lime.HaxeObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowPausedAsyncTask;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class AdISTest {
    /** The Haxe side: records the codes it receives and the thread they arrive on. */
    static class Recorder extends HaxeObject {
        final List<Object> codes = new ArrayList<>();
        Thread thread;

        @Override
        public Object call2(String function, Object arg0, Object arg1) {
            // Only arg0, the event code, is kept; the function name and arg1 are dropped.
            codes.add(arg0);
            thread = Thread.currentThread();
            return null;
        }
    }

    private ActivityController<AdISExample.HostActivity> host;
    private final Recorder haxe = new Recorder();

    /**
     * Opens private statics of AdIS and the IronSource stub; a field renamed there fails here with
     * NoSuchFieldException.
     */
    private static Field field(Class<?> type, String name) throws Exception {
        Field field = type.getDeclaredField(name);
        field.setAccessible(true);
        return field;
    }

    @Before
    public void setUp() throws Exception {
        // These statics outlive a test in the same JVM, so they are reset before each test.
        // Otherwise one test's init or loaded interstitial would leak into the next.
        for (String name : new String[] {"onNativeCallback", "bannerLayout", "mIronSourceBannerLayout"}) {
            field(AdIS.class, name).set(null, null);
        }
        field(AdIS.class, "ironSourceInitialized").set(null, false);
        for (String name : new String[] {"rewardedVideoListener", "interstitialListener"}) {
            field(IronSource.class, name).set(null, null);
        }
        field(IronSource.class, "initialized").set(null, false);
        field(IronSource.class, "interstitialReady").set(null, false);
        // Without this property AdIS takes its fallback user id.
        System.clearProperty("advertiserId");
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
        host = Robolectric.buildActivity(AdISExample.HostActivity.class).setup();
        // Drains whatever activity setup posted, so each test starts with an idle main looper.
        ShadowLooper.idleMainLooper();
    }

    /**
     * The stub completes init in a posted task, so draining the looper here is what makes ads
     * count as available when this returns.
     */
    private static void init() {
        AdIS.init();
        ShadowLooper.idleMainLooper();
    }

    private static List<String> logged(String tag) {
        List<String> messages = new ArrayList<>();
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag(tag)) {
            messages.add(item.msg);
        }
        return messages;
    }

    @Test
    public void lifecycleReachesIronSourceOnlyOnceInitHasCompleted() {
        host.pause().resume();
        assertEquals(List.of(), logged("IronSource"));
        init();
        // Drops init's own lines so only lifecycle calls are left. Of pause, resume, pause, stop
        // and destroy, only the three pause and resume calls reach IronSource.
        ShadowLog.clear();
        host.pause().resume().pause().stop().destroy();
        assertEquals(List.of("onPause", "onResume", "onPause"), logged("IronSource"));
        assertTrue(logged("AdIS").contains("onDestroy AdIS"));
    }

    @Test
    public void initUsesAdvertiserIdOrFallbackAsUserIdThenAppKey() {
        init();
        assertEquals(List.of("shouldTrackNetworkState true", "setUserId examplestudio", "init YOUR_IRONSOURCE_APP_KEY"),
                logged("IronSource"));
        assertEquals(List.of("commit {privacy.mode=none}"), logged("MetaData"));
        // AdIS reads the advertiser id on each init, so setting it before the second init replaces
        // the fallback.
        System.setProperty("advertiserId", "ad-1234");
        ShadowLog.clear();
        init();
        assertTrue(logged("IronSource").contains("setUserId ad-1234"));
    }

    @Test
    public void sdkEventsReachHaxeOnUiThread() throws Exception {
        AdIS.setNativeCallback(haxe);
        init();
        RewardedVideoListener rewarded = (RewardedVideoListener) field(AdIS.class, "mRewardedVideoListener").get(null);
        InterstitialListener interstitial = (InterstitialListener) field(AdIS.class, "mInterstitialListener").get(null);
        IronSourceError error = new IronSourceError(1, "failed");
        Thread sdkThread = new Thread(() -> {
            rewarded.onRewardedVideoAdShowFailed(error);
            rewarded.onRewardedVideoAdClicked(new Placement("p"));
            interstitial.onInterstitialAdShowFailed(error);
            interstitial.onInterstitialAdClicked();
        });
        sdkThread.start();
        sdkThread.join();
        // Events raised on another thread are posted rather than delivered, so nothing arrives
        // until the main looper runs.
        assertEquals(List.of(), haxe.codes);
        ShadowLooper.idleMainLooper();
        // Codes follow call order: rewarded show failed 104, rewarded clicked 109, interstitial
        // show failed 205, interstitial clicked 209.
        assertEquals(Arrays.asList(104, 109, 205, 209), haxe.codes);
        assertSame(Looper.getMainLooper().getThread(), haxe.thread);
    }

    @Test
    public void eventsBeforeSetNativeCallbackAreLost() {
        AdIS.showReward();
        // Neither the failed show nor the direct doCallback is queued for a callback set later;
        // both are dropped.
        AdIS.doCallback("call2", 107, null);
        AdIS.setNativeCallback(haxe);
        ShadowLooper.idleMainLooper();
        assertEquals(List.of(), haxe.codes);
    }

    @Test
    public void isRewardVideoReadyAnswersObjectPassed() {
        AdIS.setNativeCallback(haxe);
        Recorder asked = new Recorder();
        // Before init the stub has no video, so the object passed gets 0, and after init it gets
        // 1. The registered callback receives neither.
        AdIS.isRewardVideoReady(asked);
        init();
        AdIS.isRewardVideoReady(asked);
        ShadowLooper.idleMainLooper();
        assertEquals(Arrays.asList(0, 1), asked.codes);
        assertEquals(List.of(), haxe.codes);
    }

    @Test
    public void showRewardShowsAvailableVideo() {
        AdIS.setNativeCallback(haxe);
        init();
        // The stub's listener order gives opened 103, started 105, ended 106, rewarded 108, closed
        // 107.
        AdIS.showReward();
        ShadowLooper.idleMainLooper();
        assertEquals(Arrays.asList(103, 105, 106, 108, 107), haxe.codes);
    }

    @Test
    public void loadedInterstitialIsShownOnce() {
        AdIS.setNativeCallback(haxe);
        init();
        AdIS.loadInterstitial("level1");
        AdIS.showInterstitial("level1");
        // The load gives ready 204, and the first show gives opened 206, succeeded 208 and closed
        // 207. The second show yields 200, not the SDK's show-failed 205, so AdIS does not call
        // the SDK when no interstitial is ready.
        AdIS.showInterstitial("level1");
        ShadowLooper.idleMainLooper();
        assertEquals(Arrays.asList(204, 206, 208, 207, 200), haxe.codes);
    }

    @Test
    public void adsBeforeInitAreNotShown() {
        AdIS.setNativeCallback(haxe);
        // Before init these shows give 100 and 200 from AdIS itself, not the SDK's failure codes
        // 104 and 205.
        AdIS.showReward();
        AdIS.showInterstitial("level1");
        // The listeners are set, but IronSource's init has not completed yet.
        AdIS.init();
        // Only one main-looper task runs here, so init has not finished and the load below gets
        // 202.
        ShadowLooper.shadowMainLooper().runOneTask();
        AdIS.loadInterstitial("level1");
        ShadowLooper.idleMainLooper();
        assertEquals(Arrays.asList(100, 200, 202), haxe.codes);
        assertFalse(logged("AdIS").contains("onRewardedVideoAdOpened"));
        assertFalse(logged("AdIS").contains("onInterstitialAdOpened"));
    }

    @Test
    public void gdprConsentReachesIronSource() {
        // Consent goes straight to the SDK, with no init before it.
        AdIS.setGdprConsent(true);
        assertEquals(List.of("setConsent true"), logged("IronSource"));
    }

    @Test
    public void ccpaConsentSetsDoNotSell() {
        // The flag is inverted: consent true gives do_not_sell=false, and false gives
        // do_not_sell=true.
        AdIS.setCcpaConsent(true);
        AdIS.setCcpaConsent(false);
        assertEquals(List.of("setMetaData do_not_sell=false", "setMetaData do_not_sell=true"), logged("IronSource"));
    }

    /**
     * Goes through AdISExample.call by name, as Haxe's JNI does. It takes the last child of the
     * content view, which relies on AdIS adding its container last.
     */
    private RelativeLayout showBanner() throws Exception {
        AdISExample.call("showBannerAds", "bottom");
        ShadowLooper.idleMainLooper();
        ViewGroup content = host.get().findViewById(android.R.id.content);
        return (RelativeLayout) content.getChildAt(content.getChildCount() - 1);
    }

    @Test
    public void bannerShowsBottomLeftOverContentOnceLoaded() throws Exception {
        init();
        RelativeLayout container = showBanner();
        assertEquals(Gravity.BOTTOM | Gravity.LEFT, container.getGravity());
        assertEquals(ViewGroup.LayoutParams.MATCH_PARENT, container.getLayoutParams().width);
        assertEquals(ViewGroup.LayoutParams.MATCH_PARENT, container.getLayoutParams().height);
        assertTrue(container.getChildAt(0) instanceof IronSourceBannerLayout);
        assertEquals(View.VISIBLE, container.getVisibility());
    }

    @Test
    public void failedBannerLoadLeavesContainerHidden() throws Exception {
        // Without init the stub's loadBanner reports failure, so the container stays invisible.
        assertEquals(View.INVISIBLE, showBanner().getVisibility());
    }

    @Test
    public void hideBannerDetachesBannerAndKeepsContainer() throws Exception {
        // Hiding before any banner was shown must not throw.
        AdISExample.call("hideBannerAds");
        init();
        RelativeLayout container = showBanner();
        AdISExample.call("hideBannerAds");
        ShadowLooper.idleMainLooper();
        // Hiding removes only the banner view; the container stays in the content view for the
        // next show.
        assertEquals(0, container.getChildCount());
        assertSame(host.get().findViewById(android.R.id.content), container.getParent());
    }
}
