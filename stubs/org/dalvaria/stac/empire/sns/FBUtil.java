package org.dalvaria.stac.empire.sns;

import android.app.Activity;
import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.util.Log;

import org.dalvaria.IF.IF;

/**
 * Stand-in for the game's Facebook helper (FBUtil) and its natives: the game supports Facebook
 * only when the app carries a Facebook app id, and keeps the login and dialog results it is told.
 */
public class FBUtil {
    private static final String TAG = "FBUtil";

    public static int preRequest;
    public static int feedType;

    public static boolean isLogin;
    public static String fbUserId;
    public static String fbUserName;
    public static String fbToken;
    public static int lastDialogResult;

    public static boolean isSupportFacebook() {
        try {
            Context context = IF.getContext();
            ApplicationInfo info = context.getPackageManager()
                    .getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA);
            return info.metaData != null && info.metaData.get("com.facebook.sdk.ApplicationId") != null;
        } catch (Exception e) {
            return false;
        }
    }

    public static void createLikeButton(Activity activity) {
        Log.i(TAG, "createLikeButton");
    }

    public static void rePublishFeedDialog() {
        Log.i(TAG, "rePublishFeedDialog feedType:" + feedType);
    }

    public static void nativeSetIsLogin(boolean login, String id, String name, String token) {
        isLogin = login;
        fbUserId = id;
        fbUserName = name;
        fbToken = token;
    }

    public static void nativeFbDialogResult(int result) {
        lastDialogResult = result;
    }
}
