/*
 * Sets up the skin-support library for the app and keeps its skin in step with the server. init
 * waits until SwitchManager is ready, then loads the current skin. It next starts a server check
 * with the chat app id and user id, and loads the skin again if a new file was downloaded.
 * checkInit loads the skin only if no load has completed yet, tracked by a volatile flag.
 */
package com.dalrolio.ecg.chatui.skin;

import android.app.Application;
import android.content.Context;

import androidx.appcompat.app.AppCompatDelegate;

import com.dalrolio.chatservice.chatui.log.SDKLog;
import com.dalrolio.chatservice.gswitch.SwitchManager;
import com.dalrolio.ecg.chatui.manager.ChatManager;

import skin.support.SkinCompatManager;
import skin.support.app.SkinAppCompatViewInflater;

public class SkinManager {

    private static final String TAG = "SkinManager";

    private static volatile boolean sInit;

    private static final String SKIN_NAME = "com.dalrolio.ecg.chatui.skin";

    /**
     * Public and non-final, so whatever value it holds when checkUpdateAfterInit runs is the
     * endpoint queried.
     */
    public static String URL = "https://skin-api.example/api/v1ui";

    public static void init(Context context) {
        SDKLog.d(TAG, "init");
        checkUpdate(context);
    }

    public static void checkInit(Context context) {
        SDKLog.d(TAG, "checkInit init:"+sInit);
        if (!sInit) {
            loadSkin(context);
        }
    }

    private static void loadSkin(Context context) {
        SDKLog.d(TAG, "loadSkin");
        // Registers the custom loader strategy and the AppCompat inflater, and turns off skinning
        // of the status bar color, the window background and all activities before loading
        // SKIN_NAME.
        SkinCompatManager.withoutActivity((Application) context.getApplicationContext())
                .addStrategy(new SkinCustomLoader())
                .addInflater(new SkinAppCompatViewInflater())
                .setSkinStatusBarColorEnable(false)
                .setSkinWindowBackgroundEnable(false)
                .setSkinAllActivityEnable(false)
                .loadSkin(SKIN_NAME, Integer.MAX_VALUE);
        AppCompatDelegate.setCompatVectorFromResourcesEnabled(true);
        // Set only after the load call returns, so a load that throws leaves checkInit free to try
        // again.
        sInit = true;
    }

    private static void checkUpdate(final Context context) {
        // When switches are not ready yet, the check is deferred to the listener's onAfter.
        if (SwitchManager.hasInit()) {
            checkUpdateAfterInit(context);
        } else {
            SwitchManager.addSingleListener(new SwitchManager.Listener() {
                @Override
                public void onBefore() {

                }

                @Override
                public void onAfter() {
                    checkUpdateAfterInit(context);
                }
            });
        }
    }

    private static void checkUpdateAfterInit(final Context context) {
        // Loads the skin already on disk before the network check, so the UI uses it while the
        // check runs.
        loadSkin(context);
        String appId = ChatManager.getAppId();
        String uid = ChatManager.getUid();

        SkinInterface purse = SkinInterface.Factory.create(URL);
        purse.checkUpdate(context, appId, uid, new SkinInterface.Listener() {
            @Override
            public void onResult(boolean reload) {
                if (reload) {
                    loadSkin(context);
                }
            }
        });
    }
}
