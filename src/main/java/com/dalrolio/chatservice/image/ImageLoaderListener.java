package com.dalrolio.chatservice.image;

import android.graphics.Bitmap;

/**
 * Receives a loaded bitmap, or null when the file could not be read.
 */
public interface ImageLoaderListener {
    void onImageLoaded(Bitmap bitmap);
}
