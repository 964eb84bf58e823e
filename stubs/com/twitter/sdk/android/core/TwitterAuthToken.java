/* Stand-in for Twitter Kit (com.twitter.sdk.android, not served by any registry): the members the share code uses. */
package com.twitter.sdk.android.core;

public class TwitterAuthToken {
    public final String token;
    public final String secret;

    public TwitterAuthToken(String token, String secret) {
        this.token = token;
        this.secret = secret;
    }

    /** Twitter's OAuth 1.0a tokens do not expire. */
    public boolean isExpired() {
        return false;
    }
}
