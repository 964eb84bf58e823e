/* Stand-in for the Weibo SDK (com.sina.weibo.sdk, IWBAPI line; not served by any registry): the members the share code uses. */
package com.sina.weibo.sdk.auth;

import android.content.Context;
import android.content.SharedPreferences;

/** Keeps the signed-in token in the app's preferences. */
public class AccessTokenHelper {
    private static final String PREFERENCES_NAME = "com_weibo_sdk_android";

    private static SharedPreferences prefs(Context context) {
        return context.getSharedPreferences(PREFERENCES_NAME, Context.MODE_PRIVATE);
    }

    public static void writeAccessToken(Context context, Oauth2AccessToken token) {
        prefs(context).edit().putString("uid", token.uid).putString("access_token", token.accessToken)
                .putString("screen_name", token.screenName).putLong("expires_time", token.expiresTime).apply();
    }

    public static Oauth2AccessToken readAccessToken(Context context) {
        SharedPreferences prefs = prefs(context);
        Oauth2AccessToken token = new Oauth2AccessToken();
        token.uid = prefs.getString("uid", "");
        token.accessToken = prefs.getString("access_token", "");
        token.screenName = prefs.getString("screen_name", "");
        token.expiresTime = prefs.getLong("expires_time", 0);
        return token;
    }

    public static void clearAccessToken(Context context) {
        prefs(context).edit().clear().apply();
    }
}
