package org.cocos2dx.ext;

import android.util.Log;

import org.dalvaria.util.GameContext;

/**
 * Stand-in for the game engine's natives (C++): the player's uid, and the engine's notification
 * centre, which here keeps the last notification it was posted.
 */
public class Native {
    private static final String TAG = "Native";

    public static String lastNotification;
    public static String lastNotificationData;

    public static String nativeGetUID() {
        return GameContext.uid;
    }

    public static void postNotification(String name, String data) {
        Log.i(TAG, "postNotification " + name + ": " + data);
        lastNotification = name;
        lastNotificationData = data;
    }
}
