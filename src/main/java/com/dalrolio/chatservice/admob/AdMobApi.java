package com.dalrolio.chatservice.admob;

import android.app.Activity;

/**
 * One Google rewarded ad: load it, show it once, and hear the results.
 */
public interface AdMobApi {

    void initAdMob(Activity activity, String unitId, OnLoadListener listener);

    boolean isCanShowAdMob();

    void showAdMob(Activity activity, OnPlayListener listener);

    void onResume();

    void onPause();

    void onDestroy();

    interface OnLoadListener {
        void onLoadResult(String unitId, boolean isSucceed, int error);
    }

    /**
     * result is true when the user earned the reward.
     */
    interface OnPlayListener {
        void onPlayResult(String unitId, boolean result, int errorCode);
    }

    class Factory {
        public static AdMobApi create() {
            return new AdMobApiImpl();
        }
    }
}
