/*
 * Shows a message from the game on the current activity, either as a dialog with a single OK
 * button or as a short toast.
 */
package com.dalrolio.chatservice.ndk;

import android.app.Activity;
import android.app.AlertDialog;
import android.widget.Toast;

import com.dalrolio.chatservice.chatui.log.SDKLog;
import com.dalrolio.chatservice.controller.ChatServiceController;

/**
 * Shows a prompt that the game asks for over the screen on top: a dialog to confirm, or a toast.
 */
public class NativeDialogHelper {
    private static final String TAG = "NativeDialogHelper";

    public static void showDialog(final String str, final boolean isNeedConfirm) {
        final Activity activity = ChatServiceController.getCurrentActivity();
        // When there is no live activity, the message is dropped and only logged.
        if (activity == null || activity.isFinishing()) {
            SDKLog.e(TAG, "showDialog: activity is null or finishing");
            return;
        }
        // The caller may be on any thread, so the dialog or toast is built on the activity's UI
        // thread.
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (isNeedConfirm) {
                    new AlertDialog.Builder(activity).setMessage(str)
                            .setPositiveButton(android.R.string.ok, null).show();
                } else {
                    Toast.makeText(activity, str, Toast.LENGTH_SHORT).show();
                }
            }
        });
    }
}
