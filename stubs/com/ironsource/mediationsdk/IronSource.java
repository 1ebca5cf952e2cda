// Stand-in for the IronSource ad SDK (ad services are not rebuilt). Init completes in a task posted
// to the UI thread; from then on a rewarded video is available, an interstitial loads and a banner
// loads. What the caller sends (user id, app key, consent, metadata, lifecycle) is logged.
package com.ironsource.mediationsdk;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import com.ironsource.mediationsdk.logger.IronSourceError;
import com.ironsource.mediationsdk.model.Placement;
import com.ironsource.mediationsdk.sdk.InitializationListener;
import com.ironsource.mediationsdk.sdk.InterstitialListener;
import com.ironsource.mediationsdk.sdk.RewardedVideoListener;

public class IronSource {
    private static final String TAG = "IronSource";
    private static boolean initialized;
    private static boolean interstitialReady;
    private static RewardedVideoListener rewardedVideoListener;
    private static InterstitialListener interstitialListener;

    private static IronSourceError notInitialized() {
        return new IronSourceError(1, "init has not completed");
    }

    // There are no Play services here: the id comes from the system property advertiserId.
    public static String getAdvertiserId(Context context) {
        return System.getProperty("advertiserId", "");
    }

    public static void setRewardedVideoListener(RewardedVideoListener listener) {
        rewardedVideoListener = listener;
    }

    public static void setInterstitialListener(InterstitialListener listener) {
        interstitialListener = listener;
    }

    public static void setUserId(String userId) {
        Log.d(TAG, "setUserId " + userId);
    }

    /**
     * Unlike the real SDK, which initializes its ad networks, this only logs the app key and
     * completes in a posted main-looper task.
     */
    public static void init(Activity activity, String appKey, InitializationListener listener) {
        Log.d(TAG, "init " + appKey);
        new Handler(Looper.getMainLooper()).post(() -> {
            initialized = true;
            listener.onInitializationComplete();
        });
    }

    public static void shouldTrackNetworkState(Context context, boolean track) {
        Log.d(TAG, "shouldTrackNetworkState " + track);
    }

    /**
     * Consent and metadata are only logged here, while the real SDK applies them.
     */
    public static void setConsent(boolean consent) {
        Log.d(TAG, "setConsent " + consent);
    }

    public static void setMetaData(String key, String value) {
        Log.d(TAG, "setMetaData " + key + "=" + value);
    }

    public static void onResume(Activity activity) {
        Log.d(TAG, "onResume");
    }

    public static void onPause(Activity activity) {
        Log.d(TAG, "onPause");
    }

    /**
     * Availability here means only that init has completed; in the real SDK it means a video has
     * been loaded.
     */
    public static boolean isRewardedVideoAvailable() {
        return initialized;
    }

    public static void showRewardedVideo() {
        if (!isRewardedVideoAvailable()) {
            rewardedVideoListener.onRewardedVideoAdShowFailed(notInitialized());
            return;
        }
        rewardedVideoListener.onRewardedVideoAdOpened();
        rewardedVideoListener.onRewardedVideoAdStarted();
        rewardedVideoListener.onRewardedVideoAdEnded();
        rewardedVideoListener.onRewardedVideoAdRewarded(new Placement("default"));
        rewardedVideoListener.onRewardedVideoAdClosed();
    }

    /**
     * Reports ready at once on the caller's thread, where the real SDK loads over the network and
     * reports later.
     */
    public static void loadInterstitial() {
        if (!initialized) {
            if (interstitialListener != null) {
                interstitialListener.onInterstitialAdLoadFailed(notInitialized());
            }
            return;
        }
        interstitialReady = true;
        interstitialListener.onInterstitialAdReady();
    }

    public static boolean isInterstitialReady() {
        return interstitialReady;
    }

    public static void showInterstitial() {
        if (!interstitialReady) {
            interstitialListener.onInterstitialAdShowFailed(new IronSourceError(2, "no interstitial is ready"));
            return;
        }
        interstitialReady = false;
        interstitialListener.onInterstitialAdOpened();
        interstitialListener.onInterstitialAdShowSucceeded();
        interstitialListener.onInterstitialAdClosed();
    }

    public static IronSourceBannerLayout createBanner(Activity activity, ISBannerSize size) {
        return new IronSourceBannerLayout(activity);
    }

    public static void loadBanner(IronSourceBannerLayout banner) {
        Log.d(TAG, "loadBanner");
        if (initialized) {
            banner.bannerListener.onBannerAdLoaded();
        } else {
            banner.bannerListener.onBannerAdLoadFailed(notInitialized());
        }
    }

    // Haxe may hide the banner before it was ever shown, so null is taken.
    public static void destroyBanner(IronSourceBannerLayout banner) {
        Log.d(TAG, "destroyBanner");
        if (banner != null) {
            banner.bannerListener = null;
        }
    }
}
