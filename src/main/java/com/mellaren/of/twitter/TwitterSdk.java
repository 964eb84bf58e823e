/*
 * Wraps Twitter login. initialize configures the Twitter SDK and stores an auth client and a weak
 * reference to the activity. wakeUpSession later uses these to start authorization and report the
 * session or a failure through the local Callback. Each public entry first checks by reflection
 * that the Twitter SDK classes are present, and does nothing otherwise. initialize must run before
 * the other calls, and the hosting activity must forward onActivityResult so the login result
 * reaches the auth client.
 */
package com.mellaren.of.twitter;

import android.app.Activity;
import android.content.Intent;
import android.util.Log;

import com.dalrolio.chatservice.chatui.log.SDKLog;
import com.twitter.sdk.android.core.DefaultLogger;
import com.twitter.sdk.android.core.Result;
import com.twitter.sdk.android.core.Twitter;
import com.twitter.sdk.android.core.TwitterAuthConfig;
import com.twitter.sdk.android.core.TwitterConfig;
import com.twitter.sdk.android.core.TwitterException;
import com.twitter.sdk.android.core.TwitterSession;
import com.twitter.sdk.android.core.identity.TwitterAuthClient;

import java.lang.ref.WeakReference;

public class TwitterSdk {
    private static final String TAG = "TwitterSdk";
    private static final String API_KEY = "YOUR_TWITTER_API_KEY";
    private static final String SECRET_KEY = "YOUR_TWITTER_SECRET_KEY";
    private static TwitterAuthClient sAuthClient;
    /**
     * The activity is held weakly, so it can still be collected. wakeUpSession rejects it once it
     * is cleared or finishing.
     */
    private static WeakReference<Activity> sActivityRef;

    public static void initialize(Activity activity) {
        if (!isSupportTwitter()) {
            SDKLog.d(TAG, "twitter is not support");
            return;
        }
        TwitterAuthConfig authConfig = new TwitterAuthConfig(API_KEY, SECRET_KEY);
        TwitterConfig config = new TwitterConfig.Builder(activity)
                .logger(new DefaultLogger(Log.DEBUG))
                .twitterAuthConfig(authConfig)
                .debug(true)
                .build();
        Twitter.initialize(config);

        sAuthClient = new TwitterAuthClient();
        sActivityRef = new WeakReference<>(activity);
    }

    /**
     * Any exception before authorize starts is turned into callback.failure(). This includes the
     * callback and activity checks, and a missing initialize call. With a null callback the call
     * ends silently.
     */
    public static void wakeUpSession(final Callback callback) {
        if (!isSupportTwitter()) {
            SDKLog.d(TAG, "twitter is not support");
            return;
        }
        try {
            checkCallback(callback);
            checkActivity(sActivityRef.get());
            sAuthClient.authorize(sActivityRef.get(), new com.twitter.sdk.android.core.Callback<TwitterSession>() {
                @Override
                public void success(Result<TwitterSession> result) {
                    if (callback != null) {
                        callback.success(result.data);
                    }
                }

                @Override
                public void failure(TwitterException exception) {
                    if (callback != null) {
                        callback.failure();
                    }
                }
            });
        } catch (Exception e) {
            if (callback != null) {
                callback.failure();
            }
        }
    }

    private static boolean isSessionValid(TwitterSession session) {
        return session != null && session.getAuthToken() != null && !session.getAuthToken().isExpired();
    }

    public static void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (!isSupportTwitter()) {
            SDKLog.d(TAG, "twitter is not support");
            return;
        }
        // Only results whose request code matches the auth client's are passed on; other activity
        // results are ignored.
        if (requestCode == sAuthClient.getRequestCode()) {
            sAuthClient.onActivityResult(requestCode, resultCode, data);
        }
    }

    private static void checkCallback(Callback callback) {
        if (callback == null) {
            throw new IllegalArgumentException("Callback is null!!!");
        }
    }

    private static void checkActivity(Activity activity) {
        if (activity == null || activity.isFinishing()) {
            throw new IllegalArgumentException("Activity is null or finish!!!");
        }
    }

    /**
     * failure carries no detail: SDK errors and local check failures both map to it.
     */
    public interface Callback {
        void success(TwitterSession result);

        void failure();
    }

    /**
     * 支持twitter 或者不支持
     *
     * @return 支持返回true 否则false
     */
    public static boolean isSupportTwitter() {
        // Returns false when the Twitter SDK entry class cannot be loaded, which lets every caller
        // skip Twitter work.
        try {
            Class.forName("com.twitter.sdk.android.core.Twitter");
            return true;
        } catch (ClassNotFoundException cnfe) {
            return false;
        }
    }
}
