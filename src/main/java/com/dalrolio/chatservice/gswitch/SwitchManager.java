/*
 * Holds the process-wide feature switches in two maps and answers whether a named switch is on.
 * init first resets the switches the game supplies from defaults plus a game-provided map, then
 * asks the switch implementation to fetch the remote switches, which arrive through
 * initChat(JSONObject, boolean). Values supplied by the game take precedence over remote ones.
 * Registered listeners are told before each init; after it they are told only when the remote
 * query succeeded, and they are removed at that point. The sInit and sInitResult flags are
 * volatile so other threads can poll hasInit and isInitSuccess while init runs.
 */
package com.dalrolio.chatservice.gswitch;

import android.text.TextUtils;

import com.dalrolio.chatservice.chatui.log.SDKLog;
import com.dalrolio.chatservice.chatui.mamager.ChatServiceManager;
import com.dalrolio.chatservice.chatui.video.VideoManager;
import com.dalrolio.chatservice.config.ConfigManager;
import com.dalrolio.chatservice.controller.ChatDot;
import com.dalrolio.chatservice.controller.ChatServiceController;
import com.dalrolio.chatservice.controller.JniController;
import com.dalrolio.chatservice.gswitch.impl.SwitchInterface;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import org.json.JSONObject;

public class SwitchManager {
    
    public static final String[] URLS = new String[]{
            "https://api-config.primary.example/api/v1",
            "https://api-config.secondary.example/api/v1",
            "https://chat-config.example:9443/api/v1"};
    /**
     * Switch values from the game map are compared with this ignoring case, so "TRUE" counts as on
     * and any other text, including null, counts as off.
     */
    private static final String TRUE_VALUE = "true";
    private static volatile boolean sInit;
    private static volatile boolean sInitResult;
    /**
     * Switches set from the game side. Every init clears this map and refills it from
     * Constant.NATIVE_DEFAULT, so values put earlier through setNativeSwitch are lost.
     */
    private static final Map<String, Boolean> sNativeSwitch = new ConcurrentHashMap<>();
    /**
     * Remote switches, reset to Constant.CHAT_DEFAULT each time initChat(JSONObject) runs.
     */
    private static final Map<String, Boolean> sChatV1Switch = new ConcurrentHashMap<>();
    private static final String TAG = "SwitchManager";
    /**
     * Guarded by the SwitchManager class lock in addSingleListener, onBefore and onAfter.
     */
    private static ArrayList<Listener> sSingleListeners = new ArrayList<>();

    public static boolean hasInit() {
        return sInit;
    }

    /**
     * 判断开关是否初始化且接口返回成功
     *
     * @return true 初始化且接口返回成功
     */
    public static boolean isInitSuccess() {
        return sInitResult;
    }

    /**
     * 在游戏端直接设置开关值
     *
     * @param gSwitch 开关名
     * @param isOpen  关闭 or 开启
     */
    public static void setNativeSwitch(String gSwitch, boolean isOpen) {
        // A null name or value throws NullPointerException, because ConcurrentHashMap accepts no
        // null keys or values.
        sNativeSwitch.put(gSwitch, isOpen);
    }

    /**
     * 开关默认不打开，失败或成功初始化后远程控制开关
     *
     * @param s 开关的key
     * @return 开关是否打开(true 打开, false 关闭)
     */
    public static boolean isEnable(String s) {
        try {
            if (TextUtils.isEmpty(s)) {
                return false;
            }
            // Native entries win even when they are false: with native "x"=false and remote
            // "x"=true the result is false. A key found in neither map gives false.
            if (sNativeSwitch.containsKey(s)) {
                return Boolean.TRUE.equals(sNativeSwitch.get(s));
            }
            if (sChatV1Switch.containsKey(s)) {
                return Boolean.TRUE.equals(sChatV1Switch.get(s));
            }
        } catch (Exception e) {
            SDKLog.e(TAG, "isEnable err:", e);
        }
        return false;
    }

    /**
     * @see #isEnable(String)
     */
    public static boolean isDisable(String s) {
        return !isEnable(s);
    }

    public static void init(Object switchJSON) {
        // Cleared first so hasInit reports false for the whole run.
        sInit = false;
        onBefore();
        initInner(switchJSON);
        initOther();
        // onAfter relies on sInitResult, which changes only through initChat(JSONObject, boolean),
        // so it sees true only if that call has already come in by this point.
        onAfter();
        sInit = true;
    }

    private static void initOther() {
        // Each tip flag is the negation of the game server's record, so the tip shows only when no
        // record exists for that key.
        ChatServiceController.shouldShowTipWhenEnterCountryChannel =
                !Boolean.class.cast(JniController.getInstance().excuteJNIMethod("hasInfoOnGameServer", new Object[]{"original_showed_tip"}));
        ChatServiceController.shouldShowTipWhenEnterAllianceChannel =
                !Boolean.class.cast(JniController.getInstance().excuteJNIMethod("hasInfoOnGameServer", new Object[]{"alliance_showed_tip"}));
        SDKLog.d("SwitchManager", "initOther: shouldShowCountryTip:" + ChatServiceController.shouldShowTipWhenEnterCountryChannel +
                "\n shouldShowAllianceTip:" + ChatServiceController.shouldShowTipWhenEnterAllianceChannel);
    }

    private static void initInner(Object switchJSON) {
        long time = System.currentTimeMillis();
        initNative(switchJSON);
        initChat();
        ChatDot.dotMethodCostTime("switch", time);
    }

    @SuppressWarnings("unchecked")
    private static void initNative(Object switchJSON) {
        try {
            // The clear and refill happen before the type check, so a null or non-HashMap argument
            // still resets the map to the defaults.
            sNativeSwitch.clear();
            sNativeSwitch.putAll(Constant.NATIVE_DEFAULT);
            HashMap<String, String> map;
            if (switchJSON != null && switchJSON instanceof HashMap) {
                map = (HashMap<String, String>) switchJSON;
            } else {
                return;
            }
            if (map != null && !map.isEmpty()) {
                boolean isOpen;
                for (Map.Entry<String, String> entry : map.entrySet()) {
                    isOpen = TRUE_VALUE.equalsIgnoreCase(entry.getValue());
                    SDKLog.d(TAG, "key:" + entry.getKey() + "value:" + isOpen);
                    sNativeSwitch.put(entry.getKey(), isOpen);
                }
            }
        } catch (Exception e) {
            SDKLog.e(TAG, "initNative err:", e);
        }

    }

    private static void initChat() {
        // Builds the switch implementation from the URL list and starts its query; the results
        // come back through initChat(JSONObject, boolean).
        SwitchInterface.Factory.create(URLS).init();
    }

    public static void initChat(JSONObject result, boolean isSuccess) {
        // Recorded before loading so onAfter can decide whether to run the success work.
        sInitResult = isSuccess;
        initChat(result);
    }

    public static void initChat(JSONObject result) {
        try {
            sChatV1Switch.clear();
            sChatV1Switch.putAll(Constant.CHAT_DEFAULT);
            // With no result the defaults stay, and neither the game notification nor the splash
            // update happens.
            if (result == null) {
                return;
            }
            Iterator<String> it = result.keys();
            String gKey;
            while (it.hasNext()) {
                gKey = it.next();
                // getBoolean throws for a value that is neither a boolean nor "true"/"false" text.
                // The catch then keeps the keys read so far and skips the notification below.
                sChatV1Switch.put(gKey, result.getBoolean(gKey));
            }
            JniController.getInstance().excuteJNIMethod("onChatSwitchInitFinished", new Object[]{true});
            // The launch video stays enabled unless that switch is on. The lookup goes through
            // isEnable, so a native entry of the same name overrides the remote one.
            VideoManager.getInstance().getSplashManager().setSplashEnable(isDisable("ecg_do_not_play_launch_video"));
        } catch (Exception e) {
            SDKLog.e(TAG, "initChat err:", e);
        }
    }

    public static synchronized void addSingleListener(Listener listener) {
        sSingleListeners.add(listener);
    }

    private static void onBefore() {
        try {
            synchronized (SwitchManager.class) {
                for (Listener item : sSingleListeners) {
                    if (item != null) {
                        item.onBefore();
                    }
                }
            }
        } catch (Exception e) {
            SDKLog.e(TAG, "onBefore:", e);
        }
    }

    private static void onAfter() {
        try {
            // On failure nothing below runs and the listeners stay registered, so they receive
            // onBefore again on the next init.
            if (sInitResult) {
                ConfigManager.getInstance().init();
                ChatServiceManager.keepScreenOn();
                synchronized (SwitchManager.class) {
                    Iterator<Listener> it = sSingleListeners.iterator();
                    Listener item;
                    while (it.hasNext()) {
                        item = it.next();
                        if (item != null) {
                            item.onAfter();
                        }
                        // Each listener is removed after its onAfter call, so a registration lasts
                        // for one successful init. If a listener throws, the loop ends in the
                        // catch and the listeners not yet reached stay registered.
                        it.remove();
                    }
                }
            }
        } catch (Exception e) {
            SDKLog.e(TAG, "onAfter:", e);
        }
    }

    public interface Listener {
        void onBefore();

        void onAfter();
    }
}
