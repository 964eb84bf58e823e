/*
 * Puts plain text on the system clipboard, labelled "timeline", replacing the current primary
 * clip.
 */
package com.dalrolio.timeline.manager;

import android.content.ClipData;
import android.content.Context;

/**
 * Copies timeline text to the system clipboard.
 */
public class ClipboardManager {

    public static void copy(Context context, String text) {
        android.content.ClipboardManager clipboard = (android.content.ClipboardManager) context.getSystemService(Context.CLIPBOARD_SERVICE);
        clipboard.setPrimaryClip(ClipData.newPlainText("timeline", text));
    }
}
