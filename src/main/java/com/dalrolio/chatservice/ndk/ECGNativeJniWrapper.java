/*
 * Sends chat-side calls into the game engine by posting them to the game's GL thread, reached
 * through a runOnGLThread method found by reflection on the current game Activity. Calls that need
 * no answer wrap an adapter call in a Runnable. Calls that return a value go through
 * runOnGLThreadForResult, which blocks for up to TIMEOUT seconds and yields null on any failure,
 * so each wrapper maps null to its own default. The Activity and the reflected Method live in
 * static fields that checkGLThread refreshes before every dispatch. Failures are logged through
 * SDKLog and not thrown to callers.
 */
package com.dalrolio.chatservice.ndk;

import android.app.Activity;
import android.util.Log;

import com.dalrolio.chatservice.chatui.log.SDKLog;
import com.dalrolio.chatservice.chatui.mamager.UIManager;
import com.dalrolio.chatservice.controller.ChatServiceController;
import com.dalrolio.chatservice.gswitch.SwitchManager;
import com.dalrolio.chatservice.model.ntptime.TrueTime;
import com.dalrolio.chatservice.net.WebSocketManager;
import com.dalrolio.chatservice.util.LogUtil;

import java.lang.reflect.Method;
import java.util.HashMap;
import java.util.Locale;
import java.util.concurrent.Callable;
import java.util.concurrent.FutureTask;
import java.util.concurrent.TimeUnit;

import org.json.JSONException;
import org.json.JSONObject;

public final class ECGNativeJniWrapper {

    private static final String TAG = "ECGNativeJniAdapter";
    /**
     * Matched by name only, so the first public method with this name is taken whatever its
     * parameters.
     */
    private static final String GLTHRED_METHOD = "runOnGLThread";
    /**
     * Replaced by checkGLThread whenever it is null or finishing.
     */
    private static Activity sGameActivity;
    /**
     * Looked up once from the Activity's class and then reused for every later dispatch, including
     * after sGameActivity is replaced.
     */
    private static Method sGLThreadMethod;
    /**
     * Seconds runOnGLThreadForResult waits for the GL thread to answer before it returns null.
     */
    private static final int TIMEOUT = 5;

    /**
     * Runs on the caller's thread, not the GL thread. longValue truncates toward zero before the
     * value widens back to double, so 12.7 becomes 12.0.
     */
    public static double getRegTime() {
        return Double.valueOf(ECGNativeJniAdapter.nativeGetRegTime()).longValue();
    }

    /**
     * Returns null when the GL thread cannot be reached, the adapter call throws, or no answer
     * arrives within TIMEOUT seconds.
     */
    public static String getAllianceInfo() {
        return runOnGLThreadForResult(new Callable<String>() {
            @Override
            public String call() {
                return ECGNativeJniAdapter.getAllianceInfo();
            }
        });
    }

    public static int getRedPackageExpireTime(final String redPackageUid) {
        try {
            Integer res = runOnGLThreadForResult(new Callable<Integer>() {
                @Override
                public Integer call() {
                    return ECGNativeJniAdapter.getRedPackageExpireTime(redPackageUid);
                }
            });
            // A null result from a timeout or failure is reported as 0. Unboxing that null
            // directly would throw NullPointerException.
            return res != null ? res : 0;
        } catch (Exception e) {
            SDKLog.d(TAG, "getRedPackageExpireTime", e);
        }
        return 0;
    }

    /**
     * Returns at once after posting. If no usable game Activity or dispatch method exists,
     * runOnGLThread logs the problem and the call is dropped.
     */
    public static void viewRedPackage(final String redPackageUid) {
        try {
            runOnGLThread(new Runnable() {
                @Override
                public void run() {
                    ECGNativeJniAdapter.viewRedPackage(redPackageUid);
                }
            });
        } catch (Exception e) {
            SDKLog.d(TAG, "viewRedPackage", e);
        }
    }

    public static void pickRedPackage(final String redPackageUid) {
        try {
            runOnGLThread(new Runnable() {
                @Override
                public void run() {
                    ECGNativeJniAdapter.pickRedPackage(redPackageUid);
                }
            });
        } catch (Exception e) {
            SDKLog.d(TAG, "pickRedPackage", e);
        }
    }


    public static void h5CallGame(final String actionArgs) {
        try {
            runOnGLThread(new Runnable() {
                @Override
                public void run() {
                    ECGNativeJniAdapter.h5CallGame(actionArgs);
                }
            });
        } catch (Exception e) {
            SDKLog.d(TAG, "h5CallGame", e);
        }
    }

    public static void saveImageToPhotoAlbumResult(final boolean result) {
        try {
            runOnGLThread(new Runnable() {
                @Override
                public void run() {
                    ECGNativeJniAdapter.saveImageToPhotoAlbumResult(result);
                }
            });
        } catch (Exception e) {
            SDKLog.d(TAG, "saveImageToPhotoAlbumResult", e);
        }
    }

    public static void commonMessageClick(final String param) {
        try {
            runOnGLThread(new Runnable() {
                @Override
                public void run() {
                    ECGNativeJniAdapter.commonMessageClick(param);
                }
            });
        } catch (Exception e) {
            SDKLog.d(TAG, "commonMessageClick", e);
        }

    }

    public static void playNewPlayerGuideVideoFinish(final int type) {
        try {
            runOnGLThread(() -> ECGNativeJniAdapter.playNewPlayerGuideVideoFinish(type));
        } catch (Exception e) {
            SDKLog.d(TAG, "playNewPlayerGuideVideoFinish", e);
        }
    }

    /**
     * Runs on the caller's thread, not the GL thread. It adds diagnostic keys to the caller's map
     * and then hands the event to a BI sender loaded by reflection.
     */
    public static void postChatEventToNative(String event, HashMap<String, Object> map) {
        // Nothing is reported while the log_seawar_chat_stuck switch is disabled. Nothing is
        // reported on an emulator either.
        if (SwitchManager.isDisable("log_seawar_chat_stuck")) {
            SDKLog.d(TAG, "开关没有打开，postChatEventToNative不可用");
            return;
        }
        if (ChatServiceController.isEmulator) {
            SDKLog.d(TAG, "模拟器上报事件丢弃");
            return;
        }
        // Changes the caller's map in place. A null map throws NullPointerException here, because
        // this put is outside every try block.
        map.put("chatServerInfo", WebSocketManager.getInstance().getCurrentServerInfo());
        try {
            map.put("isNtpTimeEnable", TrueTime.isInitialized());
            try {
                // Each reflective probe is independent. A missing class or method only leaves out
                // its own key, so without NetClientManager the map has no isGameServerAvailable
                // but still has deviceInfo and isAppInForeground.
                Class<?> device = Class.forName("org.dalvaria.util.DeviceUtil");
                final Method getDeviceInfo = device.getMethod("getDeviceInfos");
                String deviceInfo = (String) getDeviceInfo.invoke(null);
                map.put("deviceInfo", deviceInfo);
            } catch (Exception e) {
                // 反射调用失败时忽略
            }
            try {
                Class<?> netClientManager = Class.forName("org.dalvaria.IF.NetClientManager");
                final Method isNetWorkOKMethod = netClientManager.getMethod("isNetWorkOK");
                boolean isNetWorkOK = (boolean) isNetWorkOKMethod.invoke(null);
                map.put("isGameServerAvailable", isNetWorkOK);
            } catch (Exception e) {
                // 反射调用失败时忽略
            }
            try {
                Class<?> commonUtil = Class.forName("org.dalvaria.util.CommonUtil");
                final Method isAppInForegroundMethod = commonUtil.getMethod("isAppInForeground");
                boolean isAppForeground = (boolean) isAppInForegroundMethod.invoke(null);
                map.put("isAppInForeground", isAppForeground);
            } catch (Exception e) {
                // 反射调用失败时忽略
            }
            // An exception anywhere in this block, including this log call, returns early and the
            // BI event is not sent.
            LogUtil.printVariablesWithFuctionName(Log.INFO, TAG, event, map);
        } catch (Exception e) {
            SDKLog.d(TAG, "postChatEventToNative", e);
            return;
        }
        // 通过反射上报BI事件
        try {
            // Sends the event name and the enriched map. A missing CppCallJava class or
            // sendBiEvent(String, HashMap) method drops the report without notice.
            Class<?> clz = Class.forName("org.cocos2dx.ext.CppCallJava");
            final Method sendBiEventMethod = clz.getMethod("sendBiEvent", String.class, HashMap.class);
            sendBiEventMethod.invoke(null, event, map);
        } catch (Exception e) {
            // 反射调用失败时忽略
        }
    }


    /**
     * The null check and the code filter run on the GL thread, so a null payResult still schedules
     * a task that does nothing.
     */
    public static void postPayEventToNative(final ECGNdkConstant payResult, final String message) {
        try {
            runOnGLThread(() -> {
                if (payResult == null) {
                    return;
                }
                // Codes are compared rather than constants. Any result whose code differs from all
                // three failure codes is ignored and nothing is posted.
                if (payResult.getCode() == ECGNdkConstant.PAY_FAILED.getCode() ||
                        payResult.getCode() == ECGNdkConstant.PAY_EXCEPTION.getCode() ||
                        payResult.getCode() == ECGNdkConstant.PAY_UNKNOW.getCode()) {
                    String pay = "";
                    try {
                        JSONObject object = new JSONObject();
                        object.put("errorCode", payResult.getCode());
                        object.put("actionName", payResult.getAction());
                        object.put("errorMessage", message);
                        pay = object.toString();
                    } catch (JSONException e) {
                        // Used only when building the JSON throws. It reports PAY_EXCEPTION's code
                        // and action instead of those of payResult.
                        pay = String.format(Locale.US, "{\"errorCode\":%d,\"actionName\":%s,\"errorMessage\":%s}",
                                ECGNdkConstant.PAY_EXCEPTION.getCode(), ECGNdkConstant.PAY_EXCEPTION.getAction(), message);
                    } finally {
                        // The finally block logs and posts whatever string pay holds, whichever
                        // branch set it.
                        Log.i("PAYResult", pay);
                        ECGNativeJniAdapter.nativePostPayEvent(pay);
                    }
                }
            });
        } catch (Exception e) {
            SDKLog.d(TAG, "postPayEventToNative", e);
        }
    }


    public static void startPlayLaunchVideo() {
    }

    public static void playLaunchVideoFinish() {
    }


    public static void playInsideRewerdVideoFinishCallBack(int code, int type) {
    }

    public static void onAdMobLoadFinish(String openKey) {
    }

    public static void onAdMobPlayFinish(String openKey, int status, int playType) {

    }

    public static void rewardUserAfterPlayAdvertise() {
    }

    public static void authNameAndIdCard(String identify, String accoutUid, int showAlert) {
        try {
            runOnGLThread(() -> ECGNativeJniAdapter.authNameAndIdCard(identify, accoutUid, showAlert));
        } catch (Exception e) {
            SDKLog.d(TAG, "authNameAndIdCard", e);
        }
    }

    public static boolean isRealNameAuth() {
        // A missing, failed or timed-out answer counts as not authenticated.
        Boolean res = runOnGLThreadForResult(ECGNativeJniAdapter::isRealNameAuth);
        return res != null && res;
    }

    public static void setParamStrFromShareUrl(String str) {
    }

    public static void notifyGameChatInitFinish() {
    }

    public static String getAudioUploadParamMd5(String resId, String param, String partNum, String token) {
        return null;
    }

    public static void setInvitationCodeAndPlatform(String invitationCode, String posPlatformStr) {
    }

    public static int getUserCanBuyRedEnvelopeNum() {
        return 0;
    }

    public static String getRedEnvelopePayData() {
        return null;
    }

    public static void setPushSettingSwitch(int pos, boolean flag) {
    }

    public static boolean getPushSettingSwitch(int pos) {
        return false;
    }

    public static boolean isAllowAllianceChatPush() {
        return false;
    }

    public static void notifyKnightTeamLatestMessage(final int messageId, final String messageUid, final String cardId, final String message) {

        try {
            runOnGLThread(() -> ECGNativeJniAdapter.notifyKnightTeamLatestMessage(messageId, messageUid, cardId, message));
        } catch (Exception e) {
            SDKLog.d(TAG, "notifyKnightTeamLatestMessage", e);
        }

    }

    public static boolean isCrossServerNow() {
        return false;
    }

    public static void notifyIPPingCostTime(String s, int i) {
    }

    public static void showCrossServiceSetting(String s) {
    }

    public static void webViewCloseNotificationGame() {
    }

    public static boolean callPayment(String payLoad, int priceType, int money, String title) {
        return false;
    }

    public static boolean isVnAuditVersion() {
        return false;
    }

    public static boolean isChinaPlatForm() {
        return false;
    }

    public static String getWebViewActivityCenterPlayerParam() {
        return null;
    }

    /**
     * Wraps the callable in a FutureTask, posts it through runOnGLThread and blocks the calling
     * thread for up to TIMEOUT seconds. If posting fails the task never runs, so get waits out the
     * whole timeout before null is returned. An exception from the callable comes back as
     * ExecutionException and also yields null.
     */
    private static <T> T runOnGLThreadForResult(Callable<T> callable) {
        try {
            FutureTask<T> futureTask = new FutureTask<>(callable);
            runOnGLThread(futureTask);
            return futureTask.get(TIMEOUT, TimeUnit.SECONDS);
        } catch (Exception e) {
            SDKLog.d(TAG, "runOnGLThreadForResult", e);
        }
        return null;
    }

    /**
     * Refreshes and checks the cached Activity and method, then invokes the Activity's
     * runOnGLThread with the runnable. Any exception, including IllegalStateException from
     * checkGLThread, is logged and swallowed, so the runnable may never run.
     */
    public static void runOnGLThread(Runnable runnable) {
        try {
            checkGLThread();
            if (null != sGLThreadMethod && null != sGameActivity) {
                sGLThreadMethod.invoke(sGameActivity, runnable);
            }
        } catch (Exception e) {
            SDKLog.d(TAG, "runOnGLThread", e);
        }
    }

    /**
     * Leaves both caches usable or throws IllegalStateException.
     */
    private static void checkGLThread() {
        // A finishing Activity is treated like a missing one and fetched again from UIManager.
        if (null == sGameActivity || sGameActivity.isFinishing()) {
            sGameActivity = UIManager.getGameActivity();
        }

        if (null == sGameActivity || sGameActivity.isFinishing()) {
            throw new IllegalStateException("GameActivity is null or finish!");
        }
        if (null == sGLThreadMethod) {
            // getMethods lists public methods, inherited ones included. The first one with the
            // wanted name is cached, and the method returns at once.
            for (Method method : sGameActivity.getClass().getMethods()) {
                if (null != method && GLTHRED_METHOD.equals(method.getName())) {
                    sGLThreadMethod = method;
                    return;
                }
            }
        }

        // Throws when the search above found no method with that name.
        if (null == sGLThreadMethod) {
            throw new IllegalStateException("Game GLThread not found!");
        }
    }
}
