package com.dalrolio.chatservice.model;

import android.text.TextUtils;

import com.dalrolio.chatservice.chatui.mamager.UIManager;

/**
 * Predefined stickers: a message whose text names one of the app's drawables shows that picture.
 */
public class StickManager {

    /**
     * The drawable name, or null when the text is no sticker.
     */
    public static String getPredefinedEmoj(String msg) {
        return !TextUtils.isEmpty(msg) && UIManager.getDrawableId(msg) != 0 ? msg : null;
    }

    /**
     * 1 for a sticker, 0 otherwise (the size is left as it is).
     */
    public static double getPredefinedEmojScale(String msg) {
        return getPredefinedEmoj(msg) != null ? 1 : 0;
    }
}
