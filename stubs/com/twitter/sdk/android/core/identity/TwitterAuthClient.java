/* Stand-in for Twitter Kit (com.twitter.sdk.android, not served by any registry): the members the share code uses. */
package com.twitter.sdk.android.core.identity;

import android.app.Activity;
import android.content.Intent;

import com.twitter.sdk.android.core.Callback;
import com.twitter.sdk.android.core.Result;
import com.twitter.sdk.android.core.TwitterAuthToken;
import com.twitter.sdk.android.core.TwitterException;
import com.twitter.sdk.android.core.TwitterSession;

/**
 * Signs in through the Twitter app's single sign-on screen; its answer comes back through
 * onActivityResult with the token in the extras "tk" and "ts".
 */
public class TwitterAuthClient {
    private static final int REQUEST_CODE = 140;
    private Callback<TwitterSession> callback;

    public void authorize(Activity activity, Callback<TwitterSession> callback) {
        this.callback = callback;
        Intent intent = new Intent().setClassName("com.twitter.android", "com.twitter.android.SingleSignOnActivity");
        try {
            activity.startActivityForResult(intent, REQUEST_CODE);
        } catch (Exception e) {
            this.callback = null;
            callback.failure(new TwitterException("Authorize failed: " + e.getMessage()));
        }
    }

    public int getRequestCode() {
        return REQUEST_CODE;
    }

    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        Callback<TwitterSession> pending = callback;
        callback = null;
        if (requestCode != REQUEST_CODE || pending == null) {
            return;
        }
        if (resultCode == Activity.RESULT_OK && data != null && data.hasExtra("tk")) {
            pending.success(new Result<>(new TwitterSession(
                    new TwitterAuthToken(data.getStringExtra("tk"), data.getStringExtra("ts")))));
        } else {
            pending.failure(new TwitterException("Authorize failed."));
        }
    }
}
