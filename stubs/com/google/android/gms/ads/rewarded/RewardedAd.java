package com.google.android.gms.ads.rewarded;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import com.google.android.gms.ads.AdRequest;

/**
 * Stand-in for Google Mobile Ads' RewardedAd (play-services-ads 19; the ad service can't be had).
 * Plain: a well-formed ad unit id ("ca-app-pub-<16 digits>/<10 digits>") loads one ad, any other
 * fails as an invalid request; showing plays it through at once (opened, reward of 1, closed).
 * An ad shows once. Callbacks come on the main thread, as the SDK's do.
 */
public class RewardedAd {
    private static final String TAG = "RewardedAd";
    private static final String UNIT_ID_FORMAT = "ca-app-pub-\\d{16}/\\d{10}";

    private final Handler mHandler = new Handler(Looper.getMainLooper());
    private final String mAdUnitId;
    private boolean mLoaded;
    private boolean mShown;

    public RewardedAd(Context context, String adUnitId) {
        mAdUnitId = adUnitId;
    }

    public String getAdUnitId() {
        return mAdUnitId;
    }

    public void loadAd(AdRequest request, final RewardedAdLoadCallback callback) {
        mHandler.post(() -> {
            if (mAdUnitId == null || !mAdUnitId.matches(UNIT_ID_FORMAT)) {
                Log.i(TAG, "load failed, invalid unit id " + mAdUnitId);
                callback.onRewardedAdFailedToLoad(AdRequest.ERROR_CODE_INVALID_REQUEST);
                return;
            }
            mLoaded = true;
            Log.i(TAG, "loaded " + mAdUnitId);
            callback.onRewardedAdLoaded();
        });
    }

    public boolean isLoaded() {
        return mLoaded && !mShown;
    }

    public void show(Activity activity, final RewardedAdCallback callback) {
        mHandler.post(() -> {
            if (mShown) {
                callback.onRewardedAdFailedToShow(RewardedAdCallback.ERROR_CODE_AD_REUSED);
            } else if (!mLoaded) {
                callback.onRewardedAdFailedToShow(RewardedAdCallback.ERROR_CODE_NOT_READY);
            } else if (activity == null || activity.isFinishing()) {
                callback.onRewardedAdFailedToShow(RewardedAdCallback.ERROR_CODE_APP_NOT_FOREGROUND);
            } else {
                mShown = true;
                Log.i(TAG, "shown " + mAdUnitId);
                callback.onRewardedAdOpened();
                callback.onUserEarnedReward(new RewardItem() {
                    @Override
                    public String getType() {
                        return "reward";
                    }

                    @Override
                    public int getAmount() {
                        return 1;
                    }
                });
                callback.onRewardedAdClosed();
            }
        });
    }
}
