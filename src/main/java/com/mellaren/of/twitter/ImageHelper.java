/*
 * Saves a Bitmap as a JPEG under a per-app share_image directory and returns its path, or null on
 * any failure. saveImageToFile checks that external storage is mounted, gets a timestamped path
 * from getShareFilePath, which creates the directory, then hands off to saveBitmapToFile, which
 * compresses in memory before writing.
 */
package com.mellaren.of.twitter;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.Environment;
import android.util.Log;

import com.hcg.cok.StorageAdapter;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Date;

public class ImageHelper {
    private static String SHARE_FORMAT = "share_%s.jpg";
    private static String SHARE_DIR = "share_image";
    private static SimpleDateFormat sFormat = new SimpleDateFormat("yyyyMMdd-HHmmss");
    private static boolean DEBUG = true;
    private static final String TAG = "ImageHelper";

    /**
     * Returns null when storage is not mounted or any exception occurs; recycle is passed as
     * false, so the caller still owns the bitmap.
     */
    public static String saveImageToFile(Context context, Bitmap bitmap) {
        try {
            if (!"mounted".equals(Environment.getExternalStorageState())) {
                if (DEBUG) {
                    Log.e(TAG, "SD card is not avaiable/writeable right now.");
                }
                return null;
            }
            return saveBitmapToFile(bitmap, getShareFilePath(context), false);
        } catch (Exception e) {
            if (DEBUG) {
                Log.e(TAG, "saveImageToFile", e);
            }
            return null;
        }
    }

    /**
     * Returns null for a null or recycled bitmap. If an exception occurs, the partly written file
     * is deleted. The finally block closes both streams, and it recycles the bitmap only when
     * asked.
     */
    private static String saveBitmapToFile(Bitmap bitmap, String dstPath,
                                           boolean recycle) {
        ByteArrayOutputStream baos = null;
        File file = null;
        FileOutputStream fOut = null;
        try {
            if (DEBUG) {
                Log.d(TAG, "dstPath:" + dstPath);
            }
            if (bitmap != null && !bitmap.isRecycled()) {
                Bitmap.CompressFormat format = Bitmap.CompressFormat.JPEG;
                // First compress into byte arrays
                int possibleWidth = 1024;
                baos = new ByteArrayOutputStream();
                int quality = 100;
                // Each pass recompresses at a lower quality until the size, divided by 1024 as an
                // integer, is at most 1024. For example, a 1.5 MB result at quality 100 retries at
                // 75. Quality is lowered before the test, so the buffer keeps the data from the
                // pass that passed.
                while (true) {
                    baos.reset();
                    bitmap.compress(format, quality, baos);
                    int size = baos.size();
                    quality = quality - 25;
                    if (size / 1024 <= possibleWidth) {
                        break;
                    }

                }
                // Write to file
                file = new File(dstPath);
                // FileOutputStream truncates an existing file, so two saves within the same second
                // overwrite each other.
                if (!file.exists())
                    file.createNewFile();
                fOut = new FileOutputStream(file);
                baos.writeTo(fOut);
                return dstPath;
            }
            return null;
        } catch (Exception e) {
            if (DEBUG) {
                Log.e(TAG, "saveBitmapToFile", e);
            }

            if (null != file && file.exists()) {
                file.delete();
            }
            return null;
        } finally {
            if (baos != null)
                try {
                    baos.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            if (fOut != null) {
                try {
                    fOut.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
            if (recycle && bitmap != null && !bitmap.isRecycled()) {
                bitmap.recycle();
            }
        }
    }

    /**
     * The directory path already ends in a slash, so the file name is appended directly.
     */
    private static String getShareFilePath(Context context) {
        String path = getLocalDirectoryPath(context, SHARE_DIR);
        if (!new File(path).exists())
            new File(path).mkdirs();
        return path + getShareFileName();
    }

    /**
     * Builds share_yyyyMMdd-HHmmss.jpg from the current time, so names repeat within one second.
     */
    private static String getShareFileName() {
        return String.format(SHARE_FORMAT, sFormat.format(new Date()));
    }

    /**
     * Uses <external storage>/data/data/<package>/<name>/ when storage is mounted, otherwise
     * <cache dir>/<name>/. Both end in a slash, and neither directory is created here.
     */
    public static String getLocalDirectoryPath(Context context,
                                               String name) {
        String path = null;

        if (Environment.getExternalStorageState().equals("mounted")) {
            path = StorageAdapter.getExternalStorageDirectory()
                    + "/data/data/" + context.getPackageName() + "/" + name
                    + "/";
        } else {
            path = context.getCacheDir().getAbsolutePath() + "/" + name + "/";
        }
        return path;
    }
}
