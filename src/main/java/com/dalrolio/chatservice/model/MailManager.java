/*
 * Gives mail code the device's Android id through one lazily created instance, reading the secure
 * setting through the UI context on each call.
 */
package com.dalrolio.chatservice.model;

import android.provider.Settings;

import com.dalrolio.chatservice.chatui.mamager.UIManager;

/**
 * Mail-side device data.
 */
public class MailManager {
    private static MailManager instance;

    public static synchronized MailManager getInstance() {
        if (instance == null) {
            instance = new MailManager();
        }
        return instance;
    }

    /**
     * The device's Android id, "" before the UI context is known.
     */
    public String getDeviceId() {
        // With no context there is no content resolver, so "" is returned; a null setting also
        // becomes "".
        if (UIManager.getContext() == null) {
            return "";
        }
        String id = Settings.Secure.getString(UIManager.getContext().getContentResolver(), Settings.Secure.ANDROID_ID);
        return id == null ? "" : id;
    }
}
