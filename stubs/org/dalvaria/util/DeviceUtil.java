package org.dalvaria.util;

import android.os.Build;

import org.json.JSONObject;

/**
 * Stand-in for the game's DeviceUtil: the device description the game adds to its reports.
 */
public class DeviceUtil {

    public static String getDeviceInfos() {
        JSONObject json = new JSONObject();
        try {
            json.put("model", Build.MODEL);
            json.put("brand", Build.BRAND);
            json.put("systemVersion", Build.VERSION.RELEASE);
            json.put("sdkInt", Build.VERSION.SDK_INT);
        } catch (Exception e) {
            return "{}";
        }
        return json.toString();
    }
}
