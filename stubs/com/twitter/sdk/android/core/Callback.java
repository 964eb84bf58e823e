/* Stand-in for Twitter Kit (com.twitter.sdk.android, not served by any registry): the members the share code uses. */
package com.twitter.sdk.android.core;

public abstract class Callback<T> {
    public abstract void success(Result<T> result);

    public abstract void failure(TwitterException exception);
}
