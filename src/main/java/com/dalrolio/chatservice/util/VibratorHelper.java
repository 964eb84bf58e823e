/*
 * Vibrates the device briefly through the system vibrator, picking a duration in milliseconds by
 * strength; the context comes from UIManager, and nothing happens when there is none.
 */
package com.dalrolio.chatservice.util;

import android.content.Context;
import android.os.Vibrator;

import com.dalrolio.chatservice.chatui.mamager.UIManager;

/**
 * Short haptic feedback: type 0 light, 1 medium, 2 heavy.
 */
public class VibratorHelper {

    private static final long[] DURATIONS = {10, 20, 40};

    public static void feedbackWithType() {
        feedbackWithType(0);
    }

    public static void feedbackWithType(int type) {
        Context context = UIManager.getContext();
        if (context == null) {
            return;
        }
        Vibrator vibrator = (Vibrator) context.getSystemService(Context.VIBRATOR_SERVICE);
        if (vibrator != null) {
            // Out-of-range types are clamped to the table's ends: type 5 plays 40 ms, and type -1
            // plays 10 ms.
            vibrator.vibrate(DURATIONS[Math.max(0, Math.min(type, DURATIONS.length - 1))]);
        }
    }
}
