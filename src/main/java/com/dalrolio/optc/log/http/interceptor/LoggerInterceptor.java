/*
 * Network interceptor that logs each request's method, url and UTF-8 body before forwarding it.
 * When enabled, it also logs the response code and a bounded copy of the body, leaving the
 * response unchanged for later readers.
 */
package com.dalrolio.optc.log.http.interceptor;

import com.dalrolio.optc.log.LogUtil;

import java.io.IOException;

import okhttp3.Interceptor;
import okhttp3.Request;
import okhttp3.Response;
import okio.Buffer;

/**
 * Logs each request (method, url, body) and, when showResponse, the response code and body.
 */
public class LoggerInterceptor implements Interceptor {

    /**
     * 64 KiB cap on the logged response body. A 100 KiB body logs only its first 65536 bytes.
     */
    private static final long MAX_BODY = 64 * 1024;

    private final String mTag;
    private final boolean mShowResponse;

    public LoggerInterceptor(String tag, boolean showResponse) {
        mTag = tag;
        mShowResponse = showResponse;
    }

    @Override
    public Response intercept(Chain chain) throws IOException {
        Request request = chain.request();
        String body = "";
        if (request.body() != null) {
            Buffer buffer = new Buffer();
            // The body is copied into a scratch buffer to read its text, while the request itself
            // is forwarded untouched.
            request.body().writeTo(buffer);
            body = buffer.readUtf8();
        }
        LogUtil.d(mTag, request.method() + " " + request.url() + " " + body);
        Response response = chain.proceed(request);
        if (mShowResponse) {
            // peekBody copies up to MAX_BODY bytes without consuming the response body, so the
            // caller can still read it fully.
            LogUtil.d(mTag, "response " + response.code() + " " + request.url() + " "
                    + response.peekBody(MAX_BODY).string());
        }
        return response;
    }
}
