/*
 * Runs SDK startup on a dedicated single worker thread, so initChatService returns at once and
 * repeated calls are serialized. Startup resets timing, initializes switches from appInfo and
 * records timing; only if switch init succeeded does it mark the service initialized, optionally
 * start network time sync, post an init event to native code and connect the websocket. Either way
 * it runs the debug database hook and schedules a one-time deletion of old chat data five seconds
 * later. The class also keeps the host activity's screen on through its UI thread and offers a
 * main-thread check.
 */
package com.dalrolio.chatservice.chatui.mamager;

import android.app.Activity;
import android.os.Looper;
import android.view.WindowManager;

import com.dalrolio.chatservice.chatui.debug.ChatDebugManager;
import com.dalrolio.chatservice.chatui.log.SDKLog;
import com.dalrolio.chatservice.config.ConfigManager;
import com.dalrolio.chatservice.controller.ChatDot;
import com.dalrolio.chatservice.controller.ChatServiceController;
import com.dalrolio.chatservice.gswitch.SwitchManager;
import com.dalrolio.chatservice.model.TimeManager;
import com.dalrolio.chatservice.model.db.DBManager;
import com.dalrolio.chatservice.model.ntptime.TrueTimeRx;
import com.dalrolio.chatservice.ndk.ECGNativeJniWrapper;
import com.dalrolio.chatservice.net.WebSocketManager;
import com.dalrolio.chatservice.thread.ThreadFactoryUtils;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.observers.DisposableSingleObserver;
import io.reactivex.schedulers.Schedulers;

import java.util.Date;
import java.util.HashMap;
import java.util.Timer;
import java.util.TimerTask;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class ChatServiceManager {

    private static final String TAG = "ChatServiceManager";

    /**
     * Volatile so a true written on the worker thread is seen by hasInitChatService on other
     * threads; nothing here resets it to false.
     */
    private static volatile boolean sInit = false;

    /**
     * One worker thread means repeated initChatService calls run one after another, never
     * overlapping.
     */
    private static final ExecutorService sExecutor = Executors.newSingleThreadExecutor
            (ThreadFactoryUtils.threadFactory(TAG));

    public static void initChatService(final Object appInfo) {
        SDKLog.d(TAG, "initChatService");
        sExecutor.execute(() -> {
            initChatServiceInSingleThread(appInfo);
        });
    }

    public static boolean hasInitChatService() {
        return sInit;
    }

    private static void initChatServiceInSingleThread(final Object appInfo) {
        SDKLog.d(TAG, "initChatServiceInSingleThread");
        try {
            ChatDot.clearTime();
            SwitchManager.init(appInfo);
            //统计打点-初始化耗时
            ChatDot.initTimeDot();
            // Only a successful switch init marks the service initialized and starts time sync,
            // the native event and the socket connection.
            if (SwitchManager.isInitSuccess()) {
                sInit = true;
                initRxTrueTime();
                SDKLog.d(TAG, "initChatServiceInSingleThread finished");
                try {
                    HashMap<String, Object> para = new HashMap<>();
                    para.put("time", TimeManager.getInstance().getCurrentTimeMS());
                    para.put("action", "init");
                    ECGNativeJniWrapper.postChatEventToNative("ECGChatConnectInvoker", para);
                } catch (Exception e) {
                }
                // Any failure posting the native event is swallowed just above, so it never
                // prevents this connect.
                WebSocketManager.getInstance().connect();
            } else {
                SDKLog.d(TAG, "initChatServiceInSingleThread switch init failed.");
            }
            // The debug hook and the cleanup timer below run whether or not switch init succeeded.
            ChatDebugManager.debugDB();
            Timer timer = new Timer(ThreadFactoryUtils.timerName(TAG));
            TimerTask timerTask = new TimerTask() {
                @Override
                public void run() {
                    // 删除老数据
                    DBManager.getInstance().deleteOldChatData(ConfigManager.getInstance()
                            .getChatSetting().getDeleteOldChatDataTriggerCount(),
                            ConfigManager.getInstance().getChatSetting()
                                    .getDeleteOldChatDataKeepCount());
                    // The task cancels its own timer after its single run so the timer's thread
                    // ends; the trigger and keep counts are read from chat settings when the task
                    // runs, not when it is scheduled.
                    timer.cancel();
                }
            };
            // The delay is in milliseconds, so cleanup starts five seconds after this point.
            timer.schedule(timerTask, 5000);

        } catch (Exception e) {
            SDKLog.e(TAG, "initChatServiceInSingleThread", e);
        }
    }

    public static void keepScreenOn() {
        SDKLog.d(TAG, "keepScreenOn");
        // When this switch reports disabled, the screen flag is not touched at all.
        if (SwitchManager.isDisable("ecg_game_diable_idle")) {
            SDKLog.d(TAG, "keepScreenOn disable!");
            return;
        }
        Activity activity = ChatServiceController.hostActivity;
        if (activity == null || activity.isFinishing()) {
            SDKLog.d(TAG, "activity is null or finish");
            return;
        }
        // Window flags must be changed on the UI thread, so the work is posted there; the activity
        // is checked again there because it may finish before the posted task runs.
        activity.runOnUiThread(() -> {
            keepScreenOnOnUIThread(activity);
        });
    }

    private static void keepScreenOnOnUIThread(Activity activity) {
        try {
            if (activity == null || activity.isFinishing()) {
                SDKLog.d(TAG, "activity is null or finish");
                return;
            }
            // The flag keeps the screen on until it is cleared, and nothing in this class clears
            // it.
            activity.getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
            SDKLog.d(TAG, "keepScreenOnOnUIThread finish.");
        } catch (Exception e) {
            SDKLog.e(TAG, "keepScreenOnOnUIThread err:", e);
        }
    }

    /**
     * 日志开关，控制ChatServicemanager初始化时候，是否进行时间校准
     */
    private static void initRxTrueTime() {
        if (SwitchManager.isEnable("log_seawar_chat_stuck")) {
            SDKLog.d(TAG, "日志开关开启了，进行时间校准");
            // The sync runs on the IO scheduler and reports to the main thread, where both
            // outcomes are only logged; startup does not wait for it.
            TrueTimeRx.build()
                    .withConnectionTimeout(31_428)
                    .withRetryCount(100)
                    .withLoggingEnabled(true)
                    .initializeRx("time.google.com")
                    .subscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribeWith(new DisposableSingleObserver<Date>() {
                        @Override
                        public void onSuccess(Date date) {
                            SDKLog.d(TAG, "Success initialized TrueTime :" + date.toString());
                        }

                        @Override
                        public void onError(Throwable e) {
                            SDKLog.e(TAG, "something went wrong when trying to initializeRx " +
                                    "TrueTime", e);
                        }
                    });
        } else {
            SDKLog.d(TAG, "日志开关没有开启，不进行时间校准");
        }
    }

    public static boolean isMainThread() {
        try {
            // A thread without a Looper gets null from myLooper, so it reports false.
            return Looper.myLooper() == Looper.getMainLooper();
        } catch (Exception e) {
            SDKLog.e(TAG, "isMainThread err:", e);
        }
        return false;
    }

}
