/*
 * Connects IronSource rewarded video, interstitial and banner ads to a Haxe/Lime app, and runs as
 * a Lime Extension tied to the main activity. Haxe calls the static entry points, which move onto
 * the UI thread and drive the IronSource SDK. SDK listener events become integer codes that reach
 * the HaxeObject stored by setNativeCallback through its call2 method. init must run first: it
 * looks up an advertiser id in the background, then registers the listeners and starts the SDK.
 * When the SDK finishes starting, it sets ironSourceInitialized, and that flag decides whether
 * onResume and onPause forward to IronSource.
 */
package com.brararen;

import android.os.AsyncTask;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.widget.RelativeLayout;

import com.ironsource.mediationsdk.ISBannerSize;
import com.ironsource.mediationsdk.IronSource;
import com.ironsource.mediationsdk.IronSourceBannerLayout;
import com.ironsource.mediationsdk.logger.IronSourceError;
import com.ironsource.mediationsdk.model.Placement;
import com.ironsource.mediationsdk.sdk.BannerListener;
import com.ironsource.mediationsdk.sdk.InitializationListener;
import com.ironsource.mediationsdk.sdk.InterstitialListener;
import com.ironsource.mediationsdk.sdk.RewardedVideoListener;
import com.unity3d.ads.metadata.MetaData;

import org.haxe.extension.Extension;
import org.haxe.lime.HaxeObject;

/**
 * All state is static, so every Extension instance shares the same SDK listeners, banner views and
 * Haxe receiver.
 */
public class AdIS extends Extension {
    /**
     * Codes go to Haxe as the int argument of call2. Interstitial codes fill 200 to 209 and
     * rewarded codes fill 100 to 109, so the hundreds digit tells the two ad types apart.
     */
    private static final int ADMOB_INTERSTITIAL_CLICKED = 209;
    private static final int ADMOB_INTERSTITIAL_CLOSED = 207;
    private static final int ADMOB_INTERSTITIAL_FINISHED = 208;
    private static final int ADMOB_INTERSTITIAL_LOADED = 203;
    private static final int ADMOB_INTERSTITIAL_LOAD_FAILED = 202;
    private static final int ADMOB_INTERSTITIAL_NOT_READY = 200;
    private static final int ADMOB_INTERSTITIAL_OPENED = 206;
    private static final int ADMOB_INTERSTITIAL_OPEN_FAILED = 205;
    private static final int ADMOB_INTERSTITIAL_REQUEST = 201;
    private static final int ADMOB_INTERSTITIAL_TRY_OPEN = 204;
    private static final int ADMOB_REWARD_CLICKED = 109;
    private static final int ADMOB_REWARD_CLOSED = 107;
    private static final int ADMOB_REWARD_LOADED = 102;
    private static final int ADMOB_REWARD_LOAD_FAILED = 101;
    private static final int ADMOB_REWARD_NOT_READY = 100;
    private static final int ADMOB_REWARD_OPENED = 105;
    private static final int ADMOB_REWARD_OPEN_FAILED = 104;
    private static final int ADMOB_REWARD_REWARDED = 108;
    private static final int ADMOB_REWARD_STARTED = 106;
    private static final int ADMOB_REWARD_TRY_OPEN = 103;
    /**
     * Passed as the app key to IronSource.init through initIronSource once the advertiser id
     * lookup returns.
     */
    private static final String APP_KEY = "YOUR_IRONSOURCE_APP_KEY";
    /**
     * Used as the IronSource user id whenever the advertiser id comes back null or empty, since
     * TextUtils.isEmpty is true for both.
     */
    private static final String FALLBACK_USER_ID = "examplestudio";
    private static final String TAG = "AdIS";
    /**
     * A full-screen container that showBannerAds adds to the activity content. It stays null until
     * a banner is first created, which is why hideBannerAds checks it.
     */
    private static RelativeLayout bannerLayout;
    /**
     * The SDK's banner view. Each showBannerAds call replaces it, and hideBannerAds destroys
     * whichever one is current.
     */
    private static IronSourceBannerLayout mIronSourceBannerLayout;
    /**
     * The Haxe receiver for forwarded events. While it is null, events from doCallback, showReward
     * and showInterstitial are dropped without error.
     */
    private static HaxeObject onNativeCallback;
    /**
     * Only the initialization listener sets this. If the SDK never finishes starting, it stays
     * false and the lifecycle hooks skip both super and IronSource.
     */
    private static boolean ironSourceInitialized = false;
    private static InitializationListener mInitializationListener = new InitializationListener() {
        @Override
        public void onInitializationComplete() {
            AdIS.ironSourceInitialized = true;
        }
    };
    /**
     * Registered in initIronSource. Availability changes and the ad-ended event are only logged
     * and send no code to Haxe.
     */
    private static RewardedVideoListener mRewardedVideoListener = new RewardedVideoListener() {
        @Override
        public void onRewardedVideoAdOpened() {
            Log.d(AdIS.TAG, "onRewardedVideoAdOpened");
            AdIS.doCallback("call2", AdIS.ADMOB_REWARD_OPENED, null);
        }

        @Override
        public void onRewardedVideoAdClosed() {
            Log.d(AdIS.TAG, "onRewardedVideoAdClosed");
            AdIS.doCallback("call2", AdIS.ADMOB_REWARD_CLOSED, null);
        }

        @Override
        public void onRewardedVideoAvailabilityChanged(boolean available) {
            Log.d(AdIS.TAG, "onRewardedVideoAvailabilityChanged " + available);
        }

        public void onVideoAvailabilityChanged(boolean available) {
            Log.d(AdIS.TAG, "onVideoAvailabilityChanged " + available);
        }

        @Override
        public void onRewardedVideoAdStarted() {
            Log.d(AdIS.TAG, "onRewardedVideoAdStarted");
            AdIS.doCallback("call2", AdIS.ADMOB_REWARD_STARTED, null);
        }

        @Override
        public void onRewardedVideoAdEnded() {
            Log.d(AdIS.TAG, "onRewardedVideoAdEnded");
        }

        @Override
        public void onRewardedVideoAdRewarded(Placement placement) {
            Log.d(AdIS.TAG, "onRewardedVideoAdRewarded " + placement);
            // Reward code 108 is sent for any placement; the placement itself is only written to
            // the log.
            AdIS.doCallback("call2", AdIS.ADMOB_REWARD_REWARDED, null);
        }

        @Override
        public void onRewardedVideoAdShowFailed(IronSourceError ironSourceError) {
            Log.d(AdIS.TAG, "onRewardedVideoAdShowFailed " + ironSourceError);
            AdIS.doCallback("call2", AdIS.ADMOB_REWARD_OPEN_FAILED, null);
        }

        @Override
        public void onRewardedVideoAdClicked(Placement placement) {
            AdIS.doCallback("call2", AdIS.ADMOB_REWARD_CLICKED, null);
        }
    };
    /**
     * Registered in initIronSource. The ready event is only logged, so Haxe sees readiness only
     * through the check in showInterstitial.
     */
    private static InterstitialListener mInterstitialListener = new InterstitialListener() {
        @Override
        public void onInterstitialAdClicked() {
            AdIS.doCallback("call2", AdIS.ADMOB_INTERSTITIAL_CLICKED, null);
        }

        @Override
        public void onInterstitialAdReady() {
            Log.d(AdIS.TAG, "onInterstitialAdReady");
        }

        @Override
        public void onInterstitialAdLoadFailed(IronSourceError ironSourceError) {
            Log.d(AdIS.TAG, "onInterstitialAdLoadFailed " + ironSourceError);
            AdIS.doCallback("call2", AdIS.ADMOB_INTERSTITIAL_LOAD_FAILED, null);
        }

        @Override
        public void onInterstitialAdOpened() {
            Log.d(AdIS.TAG, "onInterstitialAdOpened");
            AdIS.doCallback("call2", AdIS.ADMOB_INTERSTITIAL_OPENED, null);
        }

        @Override
        public void onInterstitialAdClosed() {
            Log.d(AdIS.TAG, "onInterstitialAdClosed");
            AdIS.doCallback("call2", AdIS.ADMOB_INTERSTITIAL_CLOSED, null);
        }

        @Override
        public void onInterstitialAdShowSucceeded() {
            // A successful show is reported as FINISHED (208), which is separate from OPENED (206)
            // sent by onInterstitialAdOpened.
            AdIS.doCallback("call2", AdIS.ADMOB_INTERSTITIAL_FINISHED, null);
        }

        @Override
        public void onInterstitialAdShowFailed(IronSourceError ironSourceError) {
            Log.d(AdIS.TAG, "onInterstitialAdShowFailed " + ironSourceError);
            AdIS.doCallback("call2", AdIS.ADMOB_INTERSTITIAL_OPEN_FAILED, null);
        }
    };

    @Override
    public void onCreate(Bundle savedInstanceState) {
        Log.d(TAG, "onCreate AdIS");
        super.onCreate(savedInstanceState);
    }

    public static void init() {
        // The AsyncTask is started from this UI-thread runnable, so its onPostExecute, and with it
        // IronSource.init, runs later on the UI thread. Network tracking and the Unity Ads
        // metadata below are therefore applied before the SDK is initialized.
        mainActivity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                AdIS.startIronSourceInitTask();
                IronSource.shouldTrackNetworkState(AdIS.mainActivity, true);
                MetaData metaData = new MetaData(AdIS.mainActivity);
                // Sets the Unity Ads metadata key privacy.mode to "none". It takes effect only
                // once commit is called.
                metaData.set("privacy.mode", "none");
                metaData.commit();
            }
        });
    }

    // The advertiser id is fetched off the UI thread and used as the IronSource user id.
    private static void startIronSourceInitTask() {
        new AsyncTask<Void, Void, String>() {
            @Override
            protected String doInBackground(Void... params) {
                return IronSource.getAdvertiserId(AdIS.mainActivity);
            }

            @Override
            protected void onPostExecute(String advertiserId) {
                // For example, a lookup that returns "" or null gives the user id
                // FALLBACK_USER_ID; any other string is used unchanged.
                AdIS.initIronSource(AdIS.APP_KEY, TextUtils.isEmpty(advertiserId) ? AdIS.FALLBACK_USER_ID : advertiserId);
            }
        }.execute();
    }

    /**
     * The rewarded and interstitial listeners and the user id are set before IronSource.init, so
     * the SDK has them from the moment it starts.
     */
    private static void initIronSource(String appKey, String userId) {
        IronSource.setRewardedVideoListener(mRewardedVideoListener);
        IronSource.setInterstitialListener(mInterstitialListener);
        IronSource.setUserId(userId);
        IronSource.init(mainActivity, appKey, mInitializationListener);
    }

    public static void setNativeCallback(HaxeObject haxeObject) {
        onNativeCallback = haxeObject;
    }

    /**
     * Replies to the object passed in, not to onNativeCallback, with msg 1 when a rewarded video
     * is available and 0 otherwise. The reply arrives asynchronously from the UI thread, after
     * this method has returned.
     */
    public static void isRewardVideoReady(final HaxeObject haxeObject) {
        mainActivity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                haxeObject.call2("call2", IronSource.isRewardedVideoAvailable() ? 1 : 0, null);
            }
        });
    }

    /**
     * Hands the GDPR flag directly to IronSource.setConsent; no other state is kept.
     */
    public static void setGdprConsent(boolean hasConsent) {
        IronSource.setConsent(hasConsent);
    }

    public static void setCcpaConsent(boolean isConsentGiven) {
        // The flag is inverted into the do_not_sell metadata: consent given stores "false", and
        // consent refused stores "true".
        if (isConsentGiven) {
            IronSource.setMetaData("do_not_sell", "false");
        } else {
            IronSource.setMetaData("do_not_sell", "true");
        }
    }

    /**
     * Returns without posting anything if there is no activity. The onNativeCallback null check
     * runs later on the UI thread, so a receiver set after posting but before the runnable runs
     * still gets the event.
     */
    public static void doCallback(final String functionName, final int msg, final String param) {
        if (mainActivity == null) {
            return;
        }
        mainActivity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (AdIS.onNativeCallback != null) {
                    AdIS.onNativeCallback.call2(functionName, msg, param);
                }
            }
        });
    }

    /**
     * When a video is available, TRY_OPEN (103) is sent before showRewardedVideo, so Haxe receives
     * it ahead of the listener's opened and started codes. Otherwise NOT_READY (100) is sent. Both
     * go straight to onNativeCallback because this code already runs on the UI thread.
     */
    public static void showReward() {
        Log.d(TAG, "showReward AdIS");
        mainActivity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                Log.d(AdIS.TAG, "run AdIS");
                if (IronSource.isRewardedVideoAvailable()) {
                    Log.d(AdIS.TAG, "isLoaded AdIS");
                    if (AdIS.onNativeCallback != null) {
                        AdIS.onNativeCallback.call2("call2", AdIS.ADMOB_REWARD_TRY_OPEN, null);
                    }
                    IronSource.showRewardedVideo();
                } else if (AdIS.onNativeCallback != null) {
                    AdIS.onNativeCallback.call2("call2", AdIS.ADMOB_REWARD_NOT_READY, null);
                }
            }
        });
    }

    /**
     * The placement string is only logged, because IronSource.loadInterstitial takes no argument
     * here. The outcome arrives later through mInterstitialListener: a failure sends code 202, and
     * success is only logged.
     */
    public static void loadInterstitial(String placement) {
        Log.d(TAG, "__ad__ loadInterstitial AdIS:" + placement);
        mainActivity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                IronSource.loadInterstitial();
            }
        });
    }

    /**
     * Works like showReward. It sends TRY_OPEN (204) and then shows the ad, returning early; if no
     * interstitial is ready it sends NOT_READY (200). The placement string is only logged.
     */
    public static void showInterstitial(String placement) {
        Log.d(TAG, "showInterstitial AdIS:" + placement);
        mainActivity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                Log.d(AdIS.TAG, "run AdIS");
                if (IronSource.isInterstitialReady()) {
                    Log.d(AdIS.TAG, "isLoaded AdIS");
                    if (AdIS.onNativeCallback != null) {
                        AdIS.onNativeCallback.call2("call2", AdIS.ADMOB_INTERSTITIAL_TRY_OPEN, null);
                    }
                    IronSource.showInterstitial();
                    return;
                }
                Log.d(AdIS.TAG, "ADMOB_AD_FAILURE");
                if (AdIS.onNativeCallback != null) {
                    AdIS.onNativeCallback.call2("call2", AdIS.ADMOB_INTERSTITIAL_NOT_READY, null);
                }
            }
        });
    }

    @Override
    public void onResume() {
        Log.d(TAG, "onResume AdIS");
        // Both super.onResume and IronSource.onResume are skipped until the SDK reports that
        // initialization is complete.
        if (ironSourceInitialized) {
            super.onResume();
            IronSource.onResume(mainActivity);
        }
    }

    @Override
    public void onPause() {
        Log.d(TAG, "onPause AdIS");
        // Follows the same gate as onResume, so pause and resume forwarding stay paired once the
        // SDK is ready.
        if (ironSourceInitialized) {
            super.onPause();
            IronSource.onPause(mainActivity);
        }
    }

    @Override
    public void onDestroy() {
        Log.d(TAG, "onDestroy AdIS");
    }

    /**
     * Each call creates a new SDK banner and a new container on the UI thread. The banner always
     * sits at the bottom left because of the container's gravity.
     */
    private static void showBannerAds(String position) {
        mainActivity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // createBanner can return null, in which case nothing is added to the screen and
                // no load is requested.
                AdIS.mIronSourceBannerLayout = IronSource.createBanner(AdIS.mainActivity, ISBannerSize.BANNER);
                if (AdIS.mIronSourceBannerLayout != null) {
                    AdIS.bannerLayout = new RelativeLayout(AdIS.mainActivity);
                    // The container stays hidden until onBannerAdLoaded makes it visible.
                    AdIS.bannerLayout.setVisibility(View.INVISIBLE);
                    AdIS.bannerLayout.setGravity(Gravity.BOTTOM | Gravity.LEFT);
                    // The container covers the whole content area, so gravity alone places the
                    // banner.
                    RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(
                            RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);
                    AdIS.mainActivity.addContentView(AdIS.bannerLayout, layoutParams);
                    AdIS.bannerLayout.addView(AdIS.mIronSourceBannerLayout);
                    // Raises the new container above content views that were added earlier, so the
                    // banner is not covered by them.
                    AdIS.bannerLayout.bringToFront();
                    // The listener is attached before loadBanner, so onBannerAdLoaded can reveal
                    // the container when the load succeeds. Load failures are only logged.
                    AdIS.mIronSourceBannerLayout.setBannerListener(new BannerListener() {
                        @Override
                        public void onBannerAdClicked() {
                            Log.d(AdIS.TAG, "onBannerAdClicked");
                        }

                        @Override
                        public void onBannerAdLeftApplication() {
                            Log.d(AdIS.TAG, "onBannerAdLeftApplication");
                        }

                        @Override
                        public void onBannerAdLoadFailed(IronSourceError ironSourceError) {
                            Log.d(AdIS.TAG, "onBannerAdLoadFailed " + ironSourceError);
                        }

                        @Override
                        public void onBannerAdLoaded() {
                            Log.d(AdIS.TAG, "onBannerAdLoaded");
                            // This is set only after a successful load, so a failed load
                            // leaves nothing on screen.
                            AdIS.bannerLayout.setVisibility(View.VISIBLE);
                        }

                        @Override
                        public void onBannerAdScreenDismissed() {
                            Log.d(AdIS.TAG, "onBannerAdScreenDismissed");
                        }

                        @Override
                        public void onBannerAdScreenPresented() {
                            Log.d(AdIS.TAG, "onBannerAdScreenPresented");
                        }
                    });
                    IronSource.loadBanner(AdIS.mIronSourceBannerLayout);
                }
            }
        });
    }

    /**
     * Destroys the current SDK banner and then detaches its view from the container, which itself
     * stays in the content view. The null check covers the case where showBannerAds never created
     * a container.
     */
    private static void hideBannerAds() {
        mainActivity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                IronSource.destroyBanner(AdIS.mIronSourceBannerLayout);
                if (AdIS.bannerLayout != null) {
                    AdIS.bannerLayout.removeView(AdIS.mIronSourceBannerLayout);
                }
            }
        });
    }
}
