/*
 * Sends a local JPEG to the image host with an HTTP PUT on the calling thread, so it must not run
 * on the main thread. On a success code it returns a PhotoInfo whose url is the new object's key.
 * A failure code or any exception is logged and turns into null, so callers must check for null.
 */
package com.dalrolio.timeline.utils;

import android.content.Context;
import android.util.Log;

import java.io.File;
import java.util.UUID;

import com.dalrolio.timeline.model.PhotoInfo;

import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

/**
 * Uploads topic pictures to the image host (S3 buckets forum&lt;appId&gt;).
 */
public class ImageUtil {
    private static final String TAG = "ImageUtil";
    public static String AWS_BASE_URL = "https://s3.amazonaws.com/";
    private static final OkHttpClient CLIENT = new OkHttpClient();

    /** Uploads the file synchronously; the returned url is its path in the bucket, or null on failure. */
    public static PhotoInfo sendImageToAws(Context context, String path) {
        try {
            // The bucket is chosen by whether the package name contains "inner". Both bucket
            // strings end in a slash, so the key can be appended directly.
            String bucket = context.getPackageName().contains("inner") ? "forum111111/" : "forum100001/";
            // A new random UUID on each call gives every upload its own key, so uploading the same
            // file twice creates two objects.
            String key = "topic/" + UUID.randomUUID() + ".jpg";
            Request request = new Request.Builder()
                    .url(AWS_BASE_URL + bucket + key)
                    .put(RequestBody.create(MediaType.parse("image/jpeg"), new File(path)))
                    .build();
            // try-with-resources closes the response on both paths, including the early failure
            // return.
            try (Response response = CLIENT.newCall(request).execute()) {
                if (!response.isSuccessful()) {
                    Log.e(TAG, "upload failed: " + response.code());
                    return null;
                }
            }
            PhotoInfo photoInfo = new PhotoInfo();
            // The key is stored without the base URL or the bucket, e.g. topic/<uuid>.jpg.
            photoInfo.url = key;
            return photoInfo;
        } catch (Exception e) {
            Log.e(TAG, "upload error:", e);
            return null;
        }
    }
}
