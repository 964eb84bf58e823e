package com.dalrolio.chatservice.chatui.helper;

import android.app.Activity;
import android.provider.MediaStore;

import com.dalrolio.chatservice.chatui.log.SDKLog;
import com.dalrolio.chatservice.thread.ThreadExecutorWrapper;

import java.io.File;

/**
 * Saves a picture of the game into the device's photo album.
 */
public class ImageHelper {

    private static final String TAG = "ImageHelper";

    public interface Listener {
        void onResult(boolean result);
    }

    /**
     * Inserts the image file into MediaStore off the main thread; the listener hears whether it
     * went in.
     */
    public static void insertImage(final Activity activity, final String path, final Listener listener) {
        ThreadExecutorWrapper.executeTask(new Runnable() {
            @Override
            public void run() {
                boolean result = false;
                try {
                    String name = new File(path).getName();
                    result = MediaStore.Images.Media.insertImage(activity.getContentResolver(), path, name, name) != null;
                } catch (Exception e) {
                    SDKLog.e(TAG, "insertImage err:", e);
                }
                SDKLog.d(TAG, "insertImage path:" + path + ", result:" + result);
                if (listener != null) {
                    listener.onResult(result);
                }
            }
        });
    }
}
