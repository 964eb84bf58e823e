/*
 * A process-wide registry of AdMobEngine instances keyed by unit id, through which callers load,
 * query and show ads. init must run first, because it sets the context handed to new engines and
 * the main-looper Handler that the public entry points post to. The engine work then runs on the
 * main thread. initAdMob creates an engine the first time a unit id is seen and asks it to
 * prepare, showAdMob picks an engine to show, and the lifecycle methods fan out to every engine. A
 * null or empty unit id in the query and show paths means any engine with an ad ready.
 */
package com.dalrolio.chatservice.admob;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.util.Log;

import com.dalrolio.chatservice.chatui.log.SDKLog;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

public class AdMobManager {

    private static final String TAG = "AdMobManager";

    //正式包
    public static final String UNIT_ID = "ca-app-pub-0000000000000000/0000000000";

    //测试包
    public static final String UNIT_ID_TEST = "ca-app-pub-3940256099942544/5224354917";

    /**
     * Default retry budget. Because AdMobEngine stops when its counter reaches this value, 3
     * allows two consecutive failed loads before giving up.
     */
    protected static final int RETRY_COUNT = 3;
    /**
     * Default number of loaded ads each engine keeps queued.
     */
    protected static final int READY_COUNT = 1;

    private Activity mContext;

    private Handler mHandler;

    /**
     * Engines are created on first use and stay in the map until onDestroy clears it.
     */
    private final Map<String, AdMobEngine> mEngines = new ConcurrentHashMap<>();

    /**
     * Holder class: the JVM creates the single instance lazily and thread-safely on the first
     * getInstance call.
     */
    private static class Instance {
        static final AdMobManager instance = new AdMobManager();
    }

    public static AdMobManager getInstance() {
        return Instance.instance;
    }

    public void init(Activity activity) {
        mContext = activity;
        mHandler = new Handler(Looper.getMainLooper());
    }

    public void initAdMob(String unitId) {
        initAdMob(unitId, null);
    }

    public void initAdMob(String unitId, AdMobApi.OnLoadListener listener) {
        initAdMob(unitId, READY_COUNT, RETRY_COUNT, listener);
    }

    public void initAdMob(String unitId, int readyCount, int retryCount) {
        initAdMob(unitId, readyCount, retryCount, null);
    }

    /**
     * 初始化广告
     *
     * @param unitId 广告单元id
     */
    public void initAdMob(final String unitId, final int readyCount, final int retryCount,
                          final AdMobApi.OnLoadListener listener) {
        // Posted rather than run directly, so engine state is only touched on the main thread.
        // readyCount and retryCount take effect only when this call creates the engine; an
        // existing engine for the unit id keeps its original limits.
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                initAdMobOnMainThread(unitId, readyCount, retryCount, listener);
            }
        });
    }

    //线程安全调用,非主线程最多等待2秒
    public boolean isCanShowAdMob(final String unitId) {
        try {
            if (isMainThread()) {
                return isCanShowAdMobOnMainThread(unitId);
            } else {
                // From another thread, the check is posted to the main thread and the caller waits
                // on the latch for up to 2 seconds. If the wait times out, result[0] is still
                // false; an interrupt is caught below and also yields false.
                final CountDownLatch latch = new CountDownLatch(1);
                final boolean[] result = new boolean[1];
                mHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        result[0] = isCanShowAdMobOnMainThread(unitId);
                        latch.countDown();
                    }
                });
                latch.await(2, TimeUnit.SECONDS);
                SDKLog.d(TAG, "isCanShowAdMob result:" + result[0]);
                return result[0];
            }
        } catch (Exception e) {
            SDKLog.e(TAG, "isCanShowAdMob err:", e);
        }
        return false;
    }

    public boolean isCanShowAdMob() {
        return isCanShowAdMob(null);
    }

    /**
     * 弹出广告
     */
    public void showAdMob(final Activity activity, final String unitId, final AdMobApi.OnPlayListener listener) {

        mHandler.post(new Runnable() {
            @Override
            public void run() {
                showAdMobOnMainThread(activity, unitId, listener);
            }
        });
    }

    public void showAdMob(final Activity activity, final AdMobApi.OnPlayListener listener) {

        mHandler.post(new Runnable() {
            @Override
            public void run() {
                showAdMobOnMainThread(activity, null, listener);
            }
        });
    }

    private void initAdMobOnMainThread(String unitId, int readyCount, int retryCount, AdMobApi.OnLoadListener listener) {

        // An empty unit id never creates an engine; the listener is told of failure with error -1.
        if (!TextUtils.isEmpty(unitId)) {
            prepareAdMob(unitId, readyCount, retryCount, listener);
        } else {
            Log.e(TAG, "Context or UnitId is null!");
            if (listener != null) {
                listener.onLoadResult(unitId, false, -1);
            }
        }
    }

    private void showAdMobOnMainThread(Activity context, String unitId, AdMobApi.OnPlayListener listener) {

        if (context == null || context.isFinishing()) {
            return;
        }

        // With no unit id, engines are tried in the map's iteration order and only the first with
        // a ready ad shows. With an unknown id nothing happens and the listener is never called.
        if (TextUtils.isEmpty(unitId)) {
            for (AdMobEngine engine : mEngines.values()) {
                if (engine == null) {
                    continue;
                }
                if (engine.isCanShowAdMob()) {
                    engine.showAdMob(context, listener);
                    break;
                }
            }
        } else {
            if (mEngines.containsKey(unitId)) {
                mEngines.get(unitId).showAdMob(context, listener);
            }
        }
    }

    /**
     * Uses the same selection rule as showAdMobOnMainThread but only reports the result. It reads
     * engine queues directly, so it belongs on the main thread.
     */
    public boolean isCanShowAdMobOnMainThread(String unitId) {
        if (TextUtils.isEmpty(unitId)) {
            for (AdMobEngine engine : mEngines.values()) {
                if (engine == null) {
                    continue;
                }
                boolean can = engine.isCanShowAdMob();
                if (can) {
                    return true;
                }
            }
        } else {
            if (mEngines.containsKey(unitId)) {
                AdMobEngine engine = mEngines.get(unitId);
                if (engine != null && engine.isCanShowAdMob()) {
                    return true;
                }
            }
        }
        return false;
    }

    //准备广告
    private void prepareAdMob(String unitId) {
        AdMobEngine engine = mEngines.get(unitId);
        if (engine == null) {
            engine = new AdMobEngine(mContext, unitId);
            mEngines.put(unitId, engine);
        }
        engine.prepareAdMob();
    }

    private void prepareAdMob(String unitId, int readyCount, int retryCount, AdMobApi.OnLoadListener listener) {
        AdMobEngine engine = mEngines.get(unitId);
        if (engine == null) {
            engine = new AdMobEngine(mContext, unitId, readyCount, retryCount);
            mEngines.put(unitId, engine);
        }
        engine.prepareAdMob(listener);
    }

    public void onResume() {
        for (AdMobEngine engine : mEngines.values()) {
            if (engine == null) {
                continue;
            }
            engine.onResume();
        }
    }

    public void onPause() {
        for (AdMobEngine engine : mEngines.values()) {
            if (engine == null) {
                continue;
            }
            engine.onPause();
        }
    }

    public void onDestroy() {
        // Pending posted tasks are dropped first, so none of them runs against engines being
        // destroyed; a thread waiting in isCanShowAdMob then gets false after its timeout.
        mHandler.removeCallbacksAndMessages(null);
        for (AdMobEngine engine : mEngines.values()) {
            if (engine == null) {
                continue;
            }
            engine.onDestroy();
        }
        mEngines.clear();
    }

    /**
     * A thread without a looper gets null from myLooper and so counts as not main.
     */
    private boolean isMainThread() {
        try {
            return Looper.getMainLooper() == Looper.myLooper();
        } catch (Exception e) {
            return false;
        }
    }
}
