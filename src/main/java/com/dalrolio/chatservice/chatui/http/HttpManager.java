/*
 * Holds three OkHttpClients built once, eagerly: a general one with 10-second timeouts, one for
 * uploads and one for downloads. The upload and download clients are derived from the general one
 * with newBuilder, so all three share its connection pool and dispatcher.
 */
package com.dalrolio.chatservice.chatui.http;

import java.util.concurrent.TimeUnit;

import okhttp3.OkHttpClient;

/**
 * The chat's OkHttp clients; they share one connection pool and differ in timeouts.
 */
public class HttpManager {

    private static final HttpManager sInstance = new HttpManager();

    private final OkHttpClient mHttpClient;
    private final OkHttpClient mUploadHttpClient;
    private final OkHttpClient mDownloadHttpClient;

    private HttpManager() {
        // 10 seconds each for connect, read and write.
        mHttpClient = new OkHttpClient.Builder()
                .connectTimeout(10, TimeUnit.SECONDS)
                .readTimeout(10, TimeUnit.SECONDS)
                .writeTimeout(10, TimeUnit.SECONDS)
                .build();
        // Only the write timeout grows to 60 seconds, for sending large request bodies.
        mUploadHttpClient = mHttpClient.newBuilder().writeTimeout(60, TimeUnit.SECONDS).build();
        // Only the read timeout grows to 60 seconds, for reading large response bodies.
        mDownloadHttpClient = mHttpClient.newBuilder().readTimeout(60, TimeUnit.SECONDS).build();
    }

    public static HttpManager getInstance() {
        return sInstance;
    }

    public OkHttpClient getHttpClient() {
        return mHttpClient;
    }

    public OkHttpClient getUploadHttpClient() {
        return mUploadHttpClient;
    }

    public OkHttpClient getDownloadHttpClient() {
        return mDownloadHttpClient;
    }
}
