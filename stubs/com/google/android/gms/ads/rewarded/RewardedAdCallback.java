package com.google.android.gms.ads.rewarded;

/**
 * Stand-in for Google Mobile Ads' RewardedAdCallback (play-services-ads 19): the shown ad's events.
 */
public abstract class RewardedAdCallback {
    public static final int ERROR_CODE_INTERNAL_ERROR = 0;
    public static final int ERROR_CODE_AD_REUSED = 1;
    public static final int ERROR_CODE_NOT_READY = 2;
    public static final int ERROR_CODE_APP_NOT_FOREGROUND = 3;

    public void onRewardedAdOpened() {
    }

    public void onRewardedAdClosed() {
    }

    public abstract void onUserEarnedReward(RewardItem reward);

    public void onRewardedAdFailedToShow(int errorCode) {
    }
}
