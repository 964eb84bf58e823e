package com.mellaren.of.share;

import android.app.Activity;

import org.dalvaria.IF.R;

/**
 * The WeChat app id of this build, from the app's resources.
 */
public class WeChatKeyManager {
    public static String getApiKey(Activity activity) {
        return activity.getString(R.string.wechat_app_id);
    }
}
