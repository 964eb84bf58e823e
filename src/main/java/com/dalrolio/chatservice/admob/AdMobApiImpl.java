/*
 * Wraps one Google Mobile Ads RewardedAd. initAdMob creates and loads the ad and reports the load
 * result, isCanShowAdMob checks that the ad is ready, and showAdMob plays it and reports the
 * outcome through OnPlayListener. The unit id stored by initAdMob is the id that play results
 * carry, so initAdMob must run before showAdMob. onDestroy drops the ad, after which
 * isCanShowAdMob is false and showAdMob does nothing.
 */
package com.dalrolio.chatservice.admob;

import android.app.Activity;

import com.dalrolio.chatservice.chatui.log.SDKLog;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.rewarded.RewardItem;
import com.google.android.gms.ads.rewarded.RewardedAd;
import com.google.android.gms.ads.rewarded.RewardedAdCallback;
import com.google.android.gms.ads.rewarded.RewardedAdLoadCallback;

/**
 * AdMobApi over a Google Mobile Ads RewardedAd. The play result comes when the ad closes: success
 * if the user earned the reward.
 */
class AdMobApiImpl implements AdMobApi {

    private static final String TAG = "AdMobApiImpl";

    /**
     * Set by initAdMob and cleared by onDestroy; a null value makes isCanShowAdMob false and
     * showAdMob return at once.
     */
    private RewardedAd mRewardedAd;
    /**
     * The unit id of the latest initAdMob call, which play results report.
     */
    private String mUnitId;

    @Override
    public void initAdMob(Activity activity, final String unitId, final OnLoadListener listener) {
        SDKLog.d(TAG, "initAdMob unitId:" + unitId);
        mUnitId = unitId;
        // Each call builds a new RewardedAd, so an ad loaded earlier is replaced.
        mRewardedAd = new RewardedAd(activity, unitId);
        mRewardedAd.loadAd(new AdRequest.Builder().build(), new RewardedAdLoadCallback() {
            @Override
            public void onRewardedAdLoaded() {
                if (listener != null) {
                    // An error code of 0 goes with a successful load.
                    listener.onLoadResult(unitId, true, 0);
                }
            }

            @Override
            public void onRewardedAdFailedToLoad(int errorCode) {
                SDKLog.d(TAG, "onRewardedAdFailedToLoad unitId:" + unitId + ", errorCode:" + errorCode);
                if (listener != null) {
                    listener.onLoadResult(unitId, false, errorCode);
                }
            }
        });
    }

    @Override
    public boolean isCanShowAdMob() {
        return mRewardedAd != null && mRewardedAd.isLoaded();
    }

    @Override
    public void showAdMob(Activity activity, final OnPlayListener listener) {
        // Without initAdMob, or after onDestroy, showAdMob returns without calling the listener.
        if (mRewardedAd == null) {
            return;
        }
        mRewardedAd.show(activity, new RewardedAdCallback() {
            // Each show gets a new callback object, so this flag starts false on every play and is
            // set only by the reward event.
            private boolean mRewarded;

            @Override
            public void onUserEarnedReward(RewardItem reward) {
                SDKLog.d(TAG, "onUserEarnedReward " + reward.getType() + ":" + reward.getAmount());
                mRewarded = true;
            }

            @Override
            public void onRewardedAdClosed() {
                if (listener != null) {
                    // The close event reports whether the reward was earned during this play, with
                    // error code 0.
                    listener.onPlayResult(mUnitId, mRewarded, 0);
                }
            }

            @Override
            public void onRewardedAdFailedToShow(int errorCode) {
                if (listener != null) {
                    // A failed show reports no reward together with the ad's error code.
                    listener.onPlayResult(mUnitId, false, errorCode);
                }
            }
        });
    }

    @Override
    public void onResume() {
    }

    @Override
    public void onPause() {
    }

    @Override
    public void onDestroy() {
        // After this, initAdMob must run again before an ad can be shown.
        mRewardedAd = null;
    }
}
