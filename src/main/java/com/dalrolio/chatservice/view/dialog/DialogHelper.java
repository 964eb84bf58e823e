package com.dalrolio.chatservice.view.dialog;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.ContextWrapper;
import android.os.Handler;
import android.os.Looper;
import android.widget.TextView;

/**
 * Finds the activity behind a context, and shows one short tip dialog at a time.
 */
public class DialogHelper {

    private static final Handler sHandler = new Handler(Looper.getMainLooper());
    private static Dialog sTipDialog;

    /** The activity the context is or wraps, or null. */
    public static Activity getActivity(Context context) {
        while (context instanceof ContextWrapper) {
            if (context instanceof Activity) {
                return (Activity) context;
            }
            context = ((ContextWrapper) context).getBaseContext();
        }
        return null;
    }

    /** A dialog can show on this context: its activity is alive. */
    public static boolean checkActivity(Context context) {
        Activity activity = getActivity(context);
        return activity != null && !activity.isFinishing() && !activity.isDestroyed();
    }

    /** Shows the tip for duration ms, replacing any tip still shown. */
    public static void showTipDialog(Context context, String tip, long duration) {
        if (!checkActivity(context)) {
            return;
        }
        hideTipDialog();
        TextView textView = new TextView(context);
        textView.setPadding(48, 32, 48, 32);
        textView.setText(tip);
        final Dialog dialog = new Dialog(context);
        dialog.setContentView(textView);
        dialog.show();
        sTipDialog = dialog;
        sHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                if (sTipDialog == dialog) {
                    hideTipDialog();
                }
            }
        }, duration);
    }

    public static void hideTipDialog() {
        if (sTipDialog != null) {
            if (sTipDialog.isShowing() && checkActivity(sTipDialog.getContext())) {
                sTipDialog.dismiss();
            }
            sTipDialog = null;
        }
    }
}
