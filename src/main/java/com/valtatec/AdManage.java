/*
 * Wraps one AppLovin MAX rewarded ad. Init configures and starts the SDK. SetActivity must run
 * before PreloadRewardAd, which returns early without an activity, creates the single ad instance
 * with its listener and starts loading it on the main thread. The Play methods show a ready ad and
 * set which channel receives the outcome. The listener reports results through CallBackWatchAd,
 * reloads after every close and retries failed loads with growing delays.
 */
package com.valtatec;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import com.applovin.mediation.MaxAd;
import com.applovin.mediation.MaxError;
import com.applovin.mediation.MaxReward;
import com.applovin.mediation.MaxRewardedAdListener;
import com.applovin.mediation.MaxSegment;
import com.applovin.mediation.MaxSegmentCollection;
import com.applovin.mediation.ads.MaxRewardedAd;
import com.applovin.sdk.AppLovinSdk;
import com.applovin.sdk.AppLovinSdkInitializationConfiguration;
import com.base.UnityApi;

import java.util.Arrays;
import java.util.concurrent.TimeUnit;

public class AdManage {

    public static final String TAG = "AdManage";

    private static Activity mActivity;

    private static MaxRewardedAd rewardedAd;
    /**
     * Counts consecutive load failures for the retry delay and is reset to 0 on the next
     * successful load.
     */
    private static int retryAttempt;
    /**
     * Set by whichever Play method ran last; CallBackWatchAd reads it to pick the native callback
     * or the Unity message.
     */
    private static boolean bCallFromUnity;
    /**
     * Stops IsRewardAdReady from starting a second load while one is still pending.
     */
    private static boolean isLoadingAd;
    private static boolean adRewarded;
    private static long videoStartTime;

    public static void Init(Context context) {
        Log.d(TAG, "AdManage Init");

        AppLovinSdkInitializationConfiguration.Builder initConfigBuilder = AppLovinSdkInitializationConfiguration.builder("YOUR_APPLOVIN_SDK_KEY", context
        ).setMediationProvider("max");

        MaxSegmentCollection.Builder segmentCollectionBuilder = MaxSegmentCollection.builder();
        MaxSegment segment = new MaxSegment(849, Arrays.asList(1, 3));
        AppLovinSdkInitializationConfiguration initConfig = initConfigBuilder.setSegmentCollection(segmentCollectionBuilder.addSegment(segment).build()).build();

        // Initialize the SDK with the configuration
        AppLovinSdk.getInstance(context).initialize(initConfig, config -> Log.d(TAG, "init AppLovinSdk end"));
    }

    public static void SetActivity(Activity activity) {
        Log.d(TAG, "SetActivity activity = " + activity);
        mActivity = activity;
    }

    public static void PreloadRewardAd() {
        if (mActivity == null) {
            return;
        }
        // The instance is created once, so later calls only log and return.
        if (rewardedAd != null) {
            Log.d(TAG, rewardedAd.toString());
            return;
        }
        Log.d(TAG, "rewardedAd == null ");

        rewardedAd = MaxRewardedAd.getInstance("YOUR_AD_UNIT_ID", mActivity);
        rewardedAd.setListener(new MaxRewardedAdListener() {

            @Override
            public void onUserRewarded(MaxAd maxAd, MaxReward maxReward) {
                Log.d(TAG, "onUserRewarded maxAd=" + maxAd + " maxReward=" + maxReward);
                adRewarded = true;
            }

            @Override
            public void onAdLoaded(MaxAd maxAd) {
                Log.d(TAG, "onAdLoaded maxAd=" + maxAd);
                retryAttempt = 0;
                isLoadingAd = false;
            }

            @Override
            public void onAdDisplayed(MaxAd maxAd) {
                Log.d(TAG, "onAdDisplayed maxAd=" + maxAd);
                adRewarded = false;
                videoStartTime = System.currentTimeMillis();
            }

            @Override
            public void onAdHidden(MaxAd maxAd) {
                Log.d(TAG, "onAdHidden maxAd=" + maxAd);

                int rewardValue = 0;
                // Counts as a reward when the SDK reported one or the ad stayed open longer than
                // 15000 ms. For example, closing after 10 s with no reward callback gives -2,
                // while closing after 16 s gives 1.
                if (adRewarded || (System.currentTimeMillis() - videoStartTime) > 15000) {
                    rewardValue = 1;
                } else {
                    rewardValue = -2;
                }
                CallBackWatchAd(rewardValue, maxAd.toString());

                // Starts loading the next ad as soon as one closes, so a later IsRewardAdReady can
                // return 1.
                rewardedAd.loadAd();
                isLoadingAd = true;
            }

            @Override
            public void onAdClicked(MaxAd maxAd) {
                Log.d(TAG, "onAdClicked maxAd=" + maxAd);
            }

            @Override
            public void onAdLoadFailed(String adUnitId, MaxError maxError) {
                isLoadingAd = false;
                Log.d(TAG, "onAdLoadFailed s=" + adUnitId + " err=" + maxError + " retryAttempt = " + retryAttempt);

                retryAttempt++;
                // The delay is 2^min(6, attempts) seconds. The first failure waits 2 s and the
                // second 4 s; from the sixth failure on, every retry waits 64 s.
                long delayMillis = TimeUnit.SECONDS.toMillis((long) Math.pow(2, Math.min(6, retryAttempt)));

                // new Handler() binds to the looper of the thread delivering this callback, so the
                // retry runs on that same thread.
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        rewardedAd.loadAd();
                        isLoadingAd = true;
                    }
                }, delayMillis);
            }

            @Override
            public void onAdDisplayFailed(MaxAd maxAd, MaxError maxError) {
                Log.d(TAG, "onAdDisplayFailed maxAd=" + maxAd + " err=" + maxError);
                // Reports -3 without starting a reload; the ad stays in whatever state the SDK
                // left it.
                CallBackWatchAd(-3, maxError.toString());
            }
        });

        // The first load is posted to the main looper rather than run on the caller's thread.
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                rewardedAd.loadAd();
                isLoadingAd = true;
                Log.d(TAG, rewardedAd.toString());
            }
        });

    }

    /**
     * Returns 1 only when an ad is ready, otherwise 0. As a side effect it starts a load when none
     * is pending. It returns 0 without loading if PreloadRewardAd never created the ad.
     */
    public static int IsRewardAdReady() {

        if (rewardedAd != null) {
            if (rewardedAd.isReady()) {
                return 1;
            }

            if (!isLoadingAd) {
                new Handler(Looper.getMainLooper()).post(new Runnable() {
                    @Override
                    public void run() {
                        rewardedAd.loadAd();
                        isLoadingAd = true;
                    }
                });

            }
        }
        return 0;
    }

    /**
     * The codes used are 1 for rewarded, -2 for closed too early, -3 for display failure and -1
     * for no ready ad.
     */
    private static void CallBackWatchAd(int code, String data) {
        if (!bCallFromUnity) {
            nativeCallBackRewardAd(code, data);
        } else {
            UnityApi.SendUnityMsg("WatchAD", code, data);
        }
    }

    public static void PlayRewardAd() {
        // Set before the readiness check so that even the immediate -1 goes to the native
        // callback.
        bCallFromUnity = false;

        if (rewardedAd != null && rewardedAd.isReady()) {
            new Handler(Looper.getMainLooper()).post(new Runnable() {
                @Override
                public void run() {
                    rewardedAd.showAd(mActivity);
                }
            });
        } else {
            // Reported synchronously on the calling thread, unlike the show, which is posted to
            // the main looper.
            CallBackWatchAd(-1, "");
        }

    }

    /**
     * Same as PlayRewardAd, except that outcomes are sent to Unity as a "WatchAD" message.
     */
    public static void PlayRewardAdUnity() {
        bCallFromUnity = true;

        if (rewardedAd != null && rewardedAd.isReady()) {
            new Handler(Looper.getMainLooper()).post(new Runnable() {
                @Override
                public void run() {
                    rewardedAd.showAd(mActivity);
                }
            });
        } else {
            CallBackWatchAd(-1, "");
        }

    }

    // 广告播放结束回调函数
    public static native void nativeCallBackRewardAd(int code, String strData);

}
