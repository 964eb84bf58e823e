/* Stand-in for Twitter Kit (com.twitter.sdk.android, not served by any registry): the members the share code uses. */
package com.twitter.sdk.android.core;

public class Result<T> {
    public final T data;

    public Result(T data) {
        this.data = data;
    }
}
