/*
 * Sends string bodies as POST requests on one shared OkHttpClient. postString() returns a builder
 * that collects the url, the content and the media type, which is plain UTF-8 text unless changed.
 * build() turns these into a Request inside a RequestCall, and execute() queues it asynchronously.
 * The response is parsed on OkHttp's worker thread, and then onResponse or onError is posted to
 * the main looper. initClient can install a configured client before the first request; otherwise
 * getInstance lazily creates a default one.
 */
package com.dalrolio.optc.log.http;

import android.os.Handler;
import android.os.Looper;

import com.dalrolio.optc.log.http.callback.Callback;

import java.io.IOException;

import okhttp3.Call;
import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

/**
 * Request helper on one OkHttp client; callbacks arrive on the main thread.
 */
public class OkHttpUtils {

    private static final MediaType TEXT_PLAIN = MediaType.parse("text/plain;charset=utf-8");
    private static volatile OkHttpUtils sInstance;

    private final OkHttpClient mOkHttpClient;
    private final Handler mMainHandler = new Handler(Looper.getMainLooper());

    private OkHttpUtils(OkHttpClient client) {
        // A null client falls back to a default OkHttpClient, which is what getInstance relies on
        // when nothing was installed.
        mOkHttpClient = client == null ? new OkHttpClient() : client;
    }

    /**
     * Installs client, replacing any earlier one.
     */
    public static synchronized OkHttpUtils initClient(OkHttpClient client) {
        // The earlier instance is simply dropped. Requests already queued keep the old client, and
        // later execute() calls use this one.
        sInstance = new OkHttpUtils(client);
        return sInstance;
    }

    public static synchronized OkHttpUtils getInstance() {
        if (sInstance == null) {
            sInstance = new OkHttpUtils(null);
        }
        return sInstance;
    }

    public OkHttpClient getOkHttpClient() {
        return mOkHttpClient;
    }

    public static PostStringBuilder postString() {
        return new PostStringBuilder();
    }

    public static class PostStringBuilder {
        private String mUrl;
        private String mContent;
        private MediaType mMediaType = TEXT_PLAIN;

        public PostStringBuilder url(String url) {
            mUrl = url;
            return this;
        }

        public PostStringBuilder content(String content) {
            mContent = content;
            return this;
        }

        public PostStringBuilder mediaType(MediaType mediaType) {
            mMediaType = mediaType;
            return this;
        }

        public RequestCall build() {
            return new RequestCall(new Request.Builder().url(mUrl)
                    .post(RequestBody.create(mMediaType, mContent)).build());
        }
    }

    public static class RequestCall {
        private final Request mRequest;

        RequestCall(Request request) {
            mRequest = request;
        }

        public <T> void execute(final Callback<T> callback) {
            // The instance is looked up when execute runs, not when the builder ran, so the
            // request goes out on whichever client was installed last.
            final OkHttpUtils utils = getInstance();
            // Every callback of this request receives this same id, 0.
            final int id = 0;
            utils.mOkHttpClient.newCall(mRequest).enqueue(new okhttp3.Callback() {
                @Override
                public void onFailure(final Call call, final IOException e) {
                    utils.mMainHandler.post(() -> callback.onError(call, e, id));
                }

                @Override
                public void onResponse(final Call call, Response response) {
                    try {
                        // A non-2xx status never reaches parseNetworkResponse. A 404, for example,
                        // becomes an IOException with the message "request failed, response code
                        // is: 404" and is delivered to onError.
                        if (!response.isSuccessful()) {
                            throw new IOException("request failed, response code is: " + response.code());
                        }
                        // Parsing happens here on the OkHttp thread and before the response is
                        // closed, so parseNetworkResponse must finish reading the body itself.
                        // Only the parsed value is carried over to the main thread.
                        final T result = callback.parseNetworkResponse(response, id);
                        utils.mMainHandler.post(() -> callback.onResponse(result, id));
                    } catch (final Exception e) {
                        // This catches the status IOException and also anything thrown by
                        // parseNetworkResponse, so each request ends in exactly one of onResponse
                        // or onError.
                        utils.mMainHandler.post(() -> callback.onError(call, e, id));
                    } finally {
                        // The finally block closes the response on both the success and the
                        // failure path, which releases the connection.
                        response.close();
                    }
                }
            });
        }
    }
}
