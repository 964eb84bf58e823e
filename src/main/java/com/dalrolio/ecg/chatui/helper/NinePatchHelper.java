/*
 * Sets a view's background by picture name: an app drawable resource of that name wins, else a PNG
 * in the cache directory, else the default resource while that PNG is downloaded. Each load
 * records in mRequests which name the view last asked for. download queues one callback per
 * request under the picture name, starts at most one HTTP call per name, and after a successful
 * save runs the queued callbacks. Each callback posts back to its view and reloads only if the
 * view still asks for the same name. A failed download drops its queue, so the default stays until
 * the next load call.
 */
package com.dalrolio.ecg.chatui.helper;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.NinePatch;
import android.graphics.Rect;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.NinePatchDrawable;
import android.graphics.drawable.StateListDrawable;
import android.text.TextUtils;
import android.view.View;

import com.dalrolio.chatservice.chatui.http.HttpManager;
import com.dalrolio.chatservice.chatui.log.SDKLog;
import com.dalrolio.chatservice.chatui.mamager.UIManager;
import com.dalrolio.chatservice.model.ConfigManager;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.WeakHashMap;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.Request;
import okhttp3.Response;

/**
 * Bubble backgrounds by name: the app's drawable of that name, else a nine-patch downloaded from
 * the CDN into the cache; until it is there the view shows the default bubble.
 */
public class NinePatchHelper {

    private static final String TAG = "NinePatchHelper";
    private static final String DIR = "chat_bubble";

    private static final NinePatchHelper sInstance = new NinePatchHelper();

    /**
     * Weak keys let discarded views be collected; the value is the name the view last requested,
     * compared when a download finishes so a reused list row doesn't get a stale picture.
     */
    private final Map<View, String> mRequests = new WeakHashMap<>();
    /**
     * Guarded by locking on this set: it marks names with a call in flight, and mWaiting holds
     * their queued callbacks.
     */
    private final Set<String> mLoading = new HashSet<>();
    private final Map<String, List<Runnable>> mWaiting = new HashMap<>();

    public static NinePatchHelper getInstance() {
        return sInstance;
    }

    /**
     * bubbleName is the picture's name ("right_gold"), bubblePath its place on the CDN
     * ("chat/right_gold").
     */
    public void loadBubbleBackground(final View view, final String bubbleName, final String bubblePath, final int defRes) {
        if (view == null) {
            return;
        }
        // Recorded first so that any earlier download for this view now sees a different name and
        // doesn't overwrite this background.
        mRequests.put(view, bubbleName);
        Drawable drawable = getDrawable(view.getContext(), bubbleName);
        if (drawable != null) {
            view.setBackground(drawable);
            return;
        }
        view.setBackgroundResource(defRes);
        // Key and file name are both bubbleName; after the save the reload re-enters this method
        // and finds the cached file.
        download(view, bubbleName, bubbleName, bubblePath, new Runnable() {
            @Override
            public void run() {
                loadBubbleBackground(view, bubbleName, bubblePath, defRes);
            }
        });
    }

    /**
     * The normal picture, with the pressed one while pressed.
     */
    public void loadBackground(final View view, final String normalName, final String pressName, final int defRes) {
        if (view == null) {
            return;
        }
        // The key is normalName even while the pressed picture downloads, so a later request for
        // another normal name cancels either reload.
        mRequests.put(view, normalName);
        Runnable reload = new Runnable() {
            @Override
            public void run() {
                loadBackground(view, normalName, pressName, defRes);
            }
        };
        Drawable normal = getDrawable(view.getContext(), normalName);
        if (normal == null) {
            view.setBackgroundResource(defRes);
            download(view, normalName, normalName, normalName, reload);
            return;
        }
        Drawable pressed = getDrawable(view.getContext(), pressName);
        if (pressed == null) {
            view.setBackground(normal);
            // The normal picture shows alone until the pressed one arrives; the reload then builds
            // the state list.
            download(view, normalName, pressName, pressName, reload);
            return;
        }
        StateListDrawable states = new StateListDrawable();
        // The pressed state goes first because StateListDrawable picks the first matching entry;
        // the empty state set matches anything and must come last.
        states.addState(new int[]{android.R.attr.state_pressed}, pressed);
        states.addState(new int[0], normal);
        view.setBackground(states);
    }

    private Drawable getDrawable(Context context, String name) {
        if (TextUtils.isEmpty(name)) {
            return null;
        }
        Resources res = context.getResources();
        int resId = UIManager.getId(context, "drawable", name);
        if (resId != 0) {
            // An app resource of the same name always wins over a downloaded file.
            return res.getDrawable(resId);
        }
        File file = getFile(context, name);
        if (!file.exists()) {
            return null;
        }
        Bitmap bitmap = BitmapFactory.decodeFile(file.getPath());
        if (bitmap == null) {
            return null;
        }
        byte[] chunk = bitmap.getNinePatchChunk();
        // A decoded PNG has a nine-patch chunk only if it was compiled as one; a plain PNG is
        // stretched as an ordinary bitmap.
        if (chunk != null && NinePatch.isNinePatchChunk(chunk)) {
            return new NinePatchDrawable(res, bitmap, chunk, new Rect(), null);
        }
        return new BitmapDrawable(res, bitmap);
    }

    private File getFile(Context context, String name) {
        return new File(new File(context.getCacheDir(), DIR), name + ".png");
    }

    /**
     * One download per picture; when it is saved, reload runs if the view still shows key.
     */
    private void download(final View view, final String key, final String name, String path, final Runnable reload) {
        if (TextUtils.isEmpty(name) || TextUtils.isEmpty(path)) {
            return;
        }
        final Runnable check = new Runnable() {
            @Override
            public void run() {
                if (key.equals(mRequests.get(view))) {
                    reload.run();
                }
            }
        };
        synchronized (mLoading) {
            List<Runnable> waiting = mWaiting.get(name);
            if (waiting == null) {
                waiting = new ArrayList<>();
                mWaiting.put(name, waiting);
            }
            waiting.add(new Runnable() {
                @Override
                public void run() {
                    // Callbacks run on the OkHttp thread, so posting moves the view work to the UI
                    // thread.
                    view.post(check);
                }
            });
            // A second request for a name already downloading only queues its callback; the
            // callback is added before this check, under the same lock, so none is lost.
            if (!mLoading.add(name)) {
                return;
            }
        }
        final File file = getFile(view.getContext(), name);
        // ".png" is appended to the CDN path, e.g. "chat/right_gold" becomes "chat/right_gold.png"
        // on the CDN base.
        String url = ConfigManager.getCDNUrl(path + ".png");
        SDKLog.d(TAG, "download bubble:" + url);
        HttpManager.getInstance().getDownloadHttpClient().newCall(new Request.Builder().url(url).build()).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                SDKLog.e(TAG, "download bubble err:" + name, e);
                finish(name);
            }

            @Override
            public void onResponse(Call call, Response response) {
                boolean saved = false;
                try {
                    if (!response.isSuccessful()) {
                        throw new IOException("code " + response.code());
                    }
                    // Writing to a temporary file and renaming it means getDrawable never decodes
                    // a half-written PNG.
                    File tmp = new File(file.getPath() + ".tmp");
                    file.getParentFile().mkdirs();
                    try (FileOutputStream out = new FileOutputStream(tmp)) {
                        out.write(response.body().bytes());
                    }
                    saved = tmp.renameTo(file);
                } catch (Exception e) {
                    SDKLog.e(TAG, "save bubble err:" + name, e);
                } finally {
                    response.close();
                    // Taken in finally so the name leaves mLoading even when saving throws,
                    // letting a later request try again; callbacks run only after a successful
                    // rename.
                    List<Runnable> waiting = take(name);
                    if (saved && waiting != null) {
                        for (Runnable r : waiting) {
                            r.run();
                        }
                    }
                }
            }
        });
    }

    /**
     * On failure the queued callbacks are dropped without running.
     */
    private void finish(String name) {
        take(name);
    }

    private List<Runnable> take(String name) {
        synchronized (mLoading) {
            mLoading.remove(name);
            return mWaiting.remove(name);
        }
    }
}
