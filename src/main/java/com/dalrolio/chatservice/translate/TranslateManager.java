/*
 * Sends texts to the translation service through OkHttp and delivers every outcome to listeners on
 * the main thread. Each public translate call ends in request, which builds the JSON body and
 * enqueues the call. The OkHttp callback reads the body, parse turns it into a
 * MultiTranslateResult and fills the shared cache, and the result or error is posted through the
 * main-looper handler. Single-text calls go through an adapter listener that unwraps the first
 * returned item.
 */
package com.dalrolio.chatservice.translate;

import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import com.dalrolio.chatservice.chatui.http.HttpManager;
import com.dalrolio.chatservice.chatui.log.SDKLog;

import org.json.JSONArray;
import org.json.JSONObject;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.MediaType;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

/**
 * Asks the translation service: POST {"sl","tl","texts":[..],"channelType","channelId","auto"} to URL,
 * answer {"code":0,"tl":..,"data":[{"src","sl","dst"}]}. Listeners are called on the main thread.
 * Translations are kept by target language and text for getTranslate.
 */
public class TranslateManager {

    private static final String TAG = "TranslateManager";
    private static final MediaType JSON = MediaType.parse("application/json; charset=utf-8");
    /**
     * Address of the translation service.
     */
    public static String URL = "https://translate.example/translate";
    private static TranslateManager instance;

    /**
     * Source languages not auto-translated, "|"-separated (e.g. "ru|zh_TW"); empty: none.
     */
    public String disableLang = "";
    /**
     * The key is "<tl>|<original text>", e.g. "en|hola"; a concurrent map is used because parse
     * writes from OkHttp threads while readers may be on any thread.
     */
    private final Map<String, TranslateResult> cache = new ConcurrentHashMap<>();
    /**
     * Tied to the main looper, so every listener call, success or error, runs on the UI thread.
     */
    private final Handler handler = new Handler(Looper.getMainLooper());

    public static synchronized TranslateManager getInstance() {
        if (instance == null) {
            instance = new TranslateManager();
        }
        return instance;
    }

    public String getDisableLang() {
        return disableLang;
    }

    /**
     * Returns only what parse cached: null for null arguments or for text never translated into
     * this language. The key uses the tl the service answered with.
     */
    public TranslateResult getTranslate(String text, String targetLang) {
        if (text == null || targetLang == null) return null;
        return cache.get(targetLang + "|" + text);
    }

    public void translate(String text, String targetLang, Translate.Listener l) {
        translate(new TranslateEntry(text, "", targetLang), l);
    }

    public void translate(final TranslateEntry entry, final Translate.Listener l) {
        // Sends the text as a one-item list with channel type 0, an empty channel id, auto false
        // and no MultiTranslateEntry, so the adapter receives a null e.
        request(entry.getOriginalLang(), entry.getTargetLang(), Collections.singletonList(entry.getMessage()), 0, "", false, new MultiTranslate.Listener() {
            @Override
            public void onTranslateComplete(MultiTranslateEntry e, MultiTranslateResult result) {
                // An empty data list or an empty translation counts as failure, so the caller
                // never receives a blank message.
                TranslateData data = result.getData().isEmpty() ? null : result.getData().get(0);
                if (data == null || TextUtils.isEmpty(data.getTranslateText())) {
                    onTranslateError(e);
                    return;
                }
                if (l != null) l.onTranslateComplete(entry, new TranslateResult(data.getOriginalLang(), result.getTargetLang(), data.getTranslateText()));
            }

            @Override
            public void onTranslateError(MultiTranslateEntry e) {
                if (l != null) l.onTranslateError(entry);
            }
        }, null);
    }

    public void translate(MultiTranslateEntry entry, MultiTranslate.Listener l) {
        // The source language is always sent empty here.
        request("", entry.getTargetLang(), entry.getTexts(), entry.getChannelType(), entry.getChannelID(), entry.isAuto(), l, entry);
    }

    private void request(String srcLang, final String targetLang, List<String> texts, int channelType, String channelID,
                         boolean auto, final MultiTranslate.Listener l, final MultiTranslateEntry entry) {
        try {
            // Empty input never reaches the network, but the error is still posted, so the
            // listener is never called before this method returns.
            if (texts == null || texts.isEmpty()) {
                notifyError(l, entry);
                return;
            }
            JSONObject body = new JSONObject();
            body.put("sl", srcLang == null ? "" : srcLang);
            body.put("tl", targetLang);
            body.put("texts", new JSONArray(texts));
            body.put("channelType", channelType);
            body.put("channelId", channelID);
            body.put("auto", auto);
            Request request = new Request.Builder().url(URL).post(RequestBody.create(JSON, body.toString())).build();
            HttpManager.getInstance().getHttpClient().newCall(request).enqueue(new Callback() {
                @Override
                public void onFailure(Call call, IOException e) {
                    SDKLog.e(TAG, "translate fail:", e);
                    notifyError(l, entry);
                }

                @Override
                public void onResponse(Call call, Response response) throws IOException {
                    String text;
                    try {
                        text = response.body() == null ? "" : response.body().string();
                    } catch (IOException e) {
                        SDKLog.e(TAG, "translate fail:", e);
                        notifyError(l, entry);
                        return;
                    }
                    // A non-2xx response is parsed as null and fails even if its body is valid
                    // JSON; the body is read first so that it can be logged.
                    final MultiTranslateResult result = parse(response.isSuccessful() ? text : null, targetLang);
                    if (result == null) {
                        SDKLog.e(TAG, "translate err: " + response.code() + " " + text);
                        notifyError(l, entry);
                        return;
                    }
                    handler.post(new Runnable() {
                        @Override
                        public void run() {
                            if (l != null) l.onTranslateComplete(entry, result);
                        }
                    });
                }
            });
        } catch (Exception e) {
            // Catches failures while building the request, such as a JSONException from put or a
            // malformed URL rejected by the builder.
            SDKLog.e(TAG, "translate err:", e);
            notifyError(l, entry);
        }
    }

    private MultiTranslateResult parse(String text, String targetLang) {
        try {
            if (TextUtils.isEmpty(text)) return null;
            JSONObject json = new JSONObject(text);
            // A missing code reads as -1 and fails; only 0 succeeds.
            if (json.optInt("code", -1) != 0) return null;
            String tl = json.optString("tl", targetLang);
            // getJSONArray throws when data is missing, and the catch then returns null; an empty
            // array gives a result with no items.
            JSONArray array = json.getJSONArray("data");
            List<TranslateData> data = new ArrayList<>(array.length());
            for (int i = 0; i < array.length(); i++) {
                JSONObject item = array.getJSONObject(i);
                TranslateData translateData = new TranslateData(item.optString("src"), item.optString("sl"), item.optString("dst"));
                data.add(translateData);
                // Items with an empty dst are still returned but not cached, so getTranslate never
                // gives a blank translation.
                if (!TextUtils.isEmpty(translateData.getTranslateText())) {
                    cache.put(tl + "|" + translateData.getOriginalText(), new TranslateResult(translateData.getOriginalLang(), tl, translateData.getTranslateText()));
                }
            }
            return new MultiTranslateResult(tl, data);
        } catch (Exception e) {
            SDKLog.e(TAG, "parse err:", e);
        }
        return null;
    }

    private void notifyError(final MultiTranslate.Listener l, final MultiTranslateEntry entry) {
        if (l == null) return;
        handler.post(new Runnable() {
            @Override
            public void run() {
                l.onTranslateError(entry);
            }
        });
    }
}
