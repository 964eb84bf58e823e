/*
 * Keeps a queue of loaded ad objects for one unit id and refills it one load at a time.
 * prepareAdMob starts a load only while the queue holds fewer than mReadyCount entries and the
 * retry budget allows it. Each load result goes to onPrepareAdMobResult, which queues a success
 * and calls prepareAdMob again, so loads chain until the queue is full or retries run out.
 * showAdMob consumes from the head of the queue and then triggers a refill. AdMobManager posts its
 * calls here to the main thread.
 */
package com.dalrolio.chatservice.admob;

import android.app.Activity;
import android.util.Log;

import java.util.LinkedList;
import java.util.concurrent.atomic.AtomicInteger;

public class AdMobEngine {

    private static final String TAG = "AdMobEngine";

    private final Activity mContext;

    private final String mUnitId;

    /**
     * Counts consecutive load attempts; it is reset to 0 on each success and whenever preparation
     * stops.
     */
    private final AtomicInteger mRetry;

    private final LinkedList<AdMobApi> mReady;

    private final int mReadyCount;

    private final int mRetryCount;

    public AdMobEngine(Activity context, String unitId) {
        this(context, unitId, AdMobManager.READY_COUNT, AdMobManager.RETRY_COUNT);
    }

    public AdMobEngine(Activity context, String unitId, int readyCount, int retryCount) {
        mContext = context;
        mUnitId = unitId;
        mReadyCount = readyCount;
        mRetryCount = retryCount;
        mRetry = new AtomicInteger();
        mReady = new LinkedList<>();
    }

    public boolean isCanShowAdMob() {
        for (AdMobApi api : mReady) {
            if (api.isCanShowAdMob()) {
                return true;
            }
        }
        return false;
    }

    public void showAdMob(Activity context, AdMobApi.OnPlayListener listener) {

        if (context == null || context.isFinishing()) {
            return;
        }

        AdMobApi adMobApi;
        // Entries that can no longer show are removed as the loop passes them. The first showable
        // entry is removed and shown, and the loop stops there.
        while ((adMobApi = mReady.poll()) != null) {
            if (adMobApi.isCanShowAdMob()) {
                adMobApi.showAdMob(context, listener);
                break;
            }
        }
        // Runs whether or not anything was shown, so every entry taken from the queue gets
        // replaced.
        prepareAdMob();
    }

    public void prepareAdMob() {
        prepareAdMob(null);
    }

    /**
     * The listener is called once per call. It hears success at once when an ad was already
     * queued; otherwise it gets the outcome of this first load. Later chained loads call
     * prepareAdMob() with no listener.
     */
    public void prepareAdMob(final AdMobApi.OnLoadListener listener) {
        if (needPrepare()) {
            //没达到准备要求,继续加载
            final boolean hasLoad = !mReady.isEmpty();
            if (hasLoad && listener != null) {
                listener.onLoadResult(mUnitId, true, 0);
            }
            final AdMobApi adMobApi = AdMobApi.Factory.create();
            adMobApi.initAdMob(mContext, mUnitId, new AdMobApi.OnLoadListener() {
                @Override
                public void onLoadResult(String unitId, boolean isSucceed, int error) {
                    onPrepareAdMobResult(adMobApi, unitId, isSucceed, error);
                    if (!hasLoad && listener != null) {//没有预加载
                        listener.onLoadResult(unitId, isSucceed, error);
                    }
                }
            });
        } else {
            //已就绪或重试次数用尽,重置重试次数,回调是否有就绪广告
            mRetry.set(0);
            Log.d(TAG, "UnitId " + mUnitId + " has ready finish, ready size:" + mReady.size() + ".");
            if (listener != null) {
                listener.onLoadResult(mUnitId, !mReady.isEmpty(), 0);
            }
        }
    }

    private void onPrepareAdMobResult(AdMobApi adMobApi, String unitId, boolean isSucceed, int error) {
        if (isSucceed) {
            mReady.add(adMobApi);//加载成功才加入就绪队列
            mRetry.set(0);//初始化重试次数
            Log.d(TAG, "UnitId " + unitId + " has ready:" + mReady.size() + ".");
        }
        prepareAdMob();
    }

    /**
     * Increments the retry counter as a side effect, so each call uses up one attempt. Example
     * with readyCount 1, retryCount 3 and an empty queue: the first call gives retry 1 and loads;
     * a failure leads to retry 2, which loads again; a second failure gives retry 3, which is not
     * below 3, so preparation stops and the counter resets.
     */
    private boolean needPrepare() {
        if (mReady.size() < mReadyCount) {
            int retry = mRetry.incrementAndGet();
            Log.d(TAG, "UnitId " + mUnitId + " try count:" + retry + ".");
            return retry < mRetryCount;
        }
        return false;
    }

    public void onResume() {
        for (AdMobApi api : mReady) {
            api.onResume();
        }
    }

    public void onPause() {
        for (AdMobApi api : mReady) {
            api.onPause();
        }
    }

    public void onDestroy() {
        for (AdMobApi api : mReady) {
            api.onDestroy();
        }
        mReady.clear();
        mRetry.set(0);
    }
}
