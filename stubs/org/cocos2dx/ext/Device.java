package org.cocos2dx.ext;

import android.content.Context;

import org.dalvaria.IF.IF;

/**
 * Stand-in for the game engine's Device helper: the app's version code, as text.
 */
public class Device {

    public static String getVersionCode() {
        try {
            Context context = IF.getContext();
            return String.valueOf(context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionCode);
        } catch (Exception e) {
            return "0";
        }
    }
}
