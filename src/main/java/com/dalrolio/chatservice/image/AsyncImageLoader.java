/*
 * A lazily created singleton that decodes image files on one background thread and keeps them in a
 * byte-sized LRU cache. Callers check isCacheExistForKey or loadBitmapFromCache first and call
 * loadBitmapFromStore on a miss.
 */
package com.dalrolio.chatservice.image;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.util.LruCache;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Loads image files off the main thread and keeps them in a memory cache keyed by path.
 */
public class AsyncImageLoader {
    private static AsyncImageLoader instance;

    /**
     * Because sizeOf returns byte counts, the limit is an eighth of the maximum heap in bytes; a
     * 256 MB heap allows 32 MB.
     */
    private final LruCache<String, Bitmap> mCache = new LruCache<String, Bitmap>((int) (Runtime.getRuntime().maxMemory() / 8)) {
        @Override
        protected int sizeOf(String key, Bitmap value) {
            return value.getByteCount();
        }
    };
    /**
     * With one thread, loads run one at a time in request order.
     */
    private final ExecutorService mExecutor = Executors.newSingleThreadExecutor();

    public static synchronized AsyncImageLoader getInstance() {
        if (instance == null) {
            instance = new AsyncImageLoader();
        }
        return instance;
    }

    public boolean isCacheExistForKey(String key) {
        return key != null && mCache.get(key) != null;
    }

    public Bitmap loadBitmapFromCache(String key) {
        return key == null ? null : mCache.get(key);
    }

    /**
     * Decodes the file on the loader's thread, caches it, and calls the listener there.
     */
    public void loadBitmapFromStore(final String path, final ImageLoaderListener listener) {
        mExecutor.execute(new Runnable() {
            @Override
            public void run() {
                Bitmap bitmap = BitmapFactory.decodeFile(path);
                // A failed decode is not cached, so the next request reads the file again; the
                // listener then gets null.
                if (bitmap != null) {
                    mCache.put(path, bitmap);
                }
                if (listener != null) {
                    // The listener runs on the loader thread, so UI work must be posted to the
                    // main thread.
                    listener.onImageLoaded(bitmap);
                }
            }
        });
    }
}
