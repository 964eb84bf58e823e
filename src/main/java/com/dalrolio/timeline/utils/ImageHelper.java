package com.dalrolio.timeline.utils;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import com.hcg.cok.StorageAdapter;

import java.io.File;

/**
 * Keeps a camera shot: the capture file (&lt;ext&gt;/image/image.jpg, rewritten by every shot),
 * or else the thumbnail in the result, is saved to a file of its own.
 */
public class ImageHelper {

    /** The saved file's path, or null. */
    public static String saveImageToFile(Context context, Intent data) {
        File capture = new File(StorageAdapter.getExternalStorageDirectory(), "/image/image.jpg");
        Bitmap bitmap = capture.exists() ? BitmapFactory.decodeFile(capture.getPath()) : null;
        if (bitmap == null && data != null && data.getExtras() != null && data.getExtras().get("data") instanceof Bitmap) {
            bitmap = (Bitmap) data.getExtras().get("data");
        }
        return com.mellaren.of.twitter.ImageHelper.saveImageToFile(context, bitmap);
    }
}
