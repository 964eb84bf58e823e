/*
 * Holds app-wide UI state in static fields: the game activity, its application context, the screen
 * metrics and a main-thread Handler. init must run before the other members are useful. Until then
 * the context is null and the density is 0, so resource ids resolve to 0 and dp or sp conversions
 * return 0. The conversion helpers scale by the density captured once at init, and the resource
 * helpers look names up in the application's own package.
 */
package com.dalrolio.chatservice.chatui.mamager;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.WindowManager;

import com.dalrolio.chatservice.chatui.log.SDKLog;

public class UIManager {
    private static final String TAG = "UIManager";
    private static Handler sMainHandler = new Handler(Looper.getMainLooper());
    private static int sScreenWidth;
    private static int sScreenHeight;
    private static float sScreenDensity;
    private static Activity sGameActivity;
    private static Context sContext;

    /**
     * 初始化界面
     *
     * @param activity 游戏activity
     */
    public static void init(Activity activity) {
        sGameActivity = activity;
        // The application context is kept for resource lookups so they do not depend on the
        // activity's lifetime.
        sContext = sGameActivity.getApplicationContext();
        initScreenConfig();
    }

    private static void initScreenConfig() {
        DisplayMetrics dm = new DisplayMetrics();
        WindowManager windowManager = (WindowManager) sContext.getSystemService(Context.WINDOW_SERVICE);
        // Metrics are read once here and are not refreshed later, for example after a rotation.
        windowManager.getDefaultDisplay().getMetrics(dm);

        sScreenWidth = dm.widthPixels;
        sScreenHeight = dm.heightPixels;
        sScreenDensity = dm.density;
        SDKLog.d(TAG, "screenWidth:" + sScreenWidth + ", screenHeight:"
                + sScreenHeight + ", screenDensity" + sScreenDensity);
    }

    /**
     * 获取全局使用的context
     */
    public static Context getContext() {
        return sContext;
    }

    /**
     * 获取游戏activity
     */
    public static Activity getGameActivity() {
        return sGameActivity;
    }

    /**
     * 获取屏幕宽度
     */
    public static int getScreenWidth() {
        return sScreenWidth;
    }

    /**
     * 获取屏幕高度
     */
    public static int getScreenHeight() {
        return sScreenHeight;
    }

    /**
     * 获取屏幕像素密度
     */
    public static float getScreenDensity() {
        return sScreenDensity;
    }

    /**
     * 获取主线程handler
     */
    public static Handler getMainHandler() {
        return sMainHandler;
    }

    /**
     * sp换算成px
     */
    public static int spToPx(float spValue) {
        // Scales by the same density as dpToPx, so the font scale is not applied. Adding 0.5
        // rounds to nearest: 13 at density 2.75 gives 35.75 + 0.5 = 36.25, which becomes 36.
        return (int) (spValue * sScreenDensity + 0.5f);
    }

    /**
     * dp换算成px
     */
    public static int dpToPx(float dpValue) {
        return (int) (dpValue * sScreenDensity + 0.5f);
    }

    /**
     * px换算成dp
     */
    public static int pxToDp(float pxValue) {
        // 100px at density 3.0 gives 33.33 + 0.5 = 33.83, which becomes 33.
        return (int) (pxValue / sScreenDensity + 0.5f);
    }

    /**
     * 判断activity是否存在且未结束
     */
    public static boolean checkActivity(Activity activity) {
        // True only for a non-null activity that is not finishing.
        boolean isOk = false;
        if (activity != null) {
            if (!activity.isFinishing()) {
                isOk = true;
            }
        }
        return isOk;
    }

    public static String getString(Context context, String name) {
        // An unknown name yields id 0 from getStringId.
        return context.getString(getStringId(name));
    }

    public static int getDrawableId(String name) {
        return getId(sContext, "drawable", name);
    }

    public static int getColorId(String name) {
        return getId(sContext, "color", name);
    }

    public static int getStringId(String name) {
        return getId(sContext, "string", name);
    }

    /**
     * An empty name or any exception yields 0. getIdentifier also returns 0 for names it cannot
     * find.
     */
    public static int getId(Context context, String type, String name) {
        try {
            int value;
            if (TextUtils.isEmpty(name)) {
                value = 0;
            } else {
                value = context.getResources().getIdentifier(name, type, context.getPackageName());
            }
            return value;
        } catch (Exception e) {
            return 0;
        }
    }
}
