/*
 * Opens this app's Play Store page and shows a complaint dialog whose result is passed to native
 * code through JniController. Both paths use ChatServiceController.hostActivity and only log when
 * it is null or finishing. showComplaintDialog can be called from any thread and runs the dialog
 * setup on the main looper. Submit and cancel both end in onComplaintResult, which sends the text
 * with code 1 or an empty string with code 2.
 */
package com.dalrolio.chatservice.util;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import com.dalrolio.chatservice.controller.ChatServiceController;
import com.dalrolio.chatservice.controller.JniController;
import com.dalrolio.chatservice.view.dialog.ComplaintDialog;

public class GooglePlayStore {
    private static final int TYPE_OK = 1;
    private static final int TYPE_CANCEL = 2;

    public GooglePlayStore() {
    }

    /**
     * Returns true only when an activity was actually started, and false on a missing host, no
     * handler or any exception.
     */
    public static boolean jumpAppStoreToComment() {
        try {
            Activity activity = ChatServiceController.hostActivity;
            if(activity != null && !activity.isFinishing()) {
                String packageName = activity.getPackageName();
                // This is Intent.ACTION_VIEW. The https store URL is opened by whichever installed
                // app resolves it, such as the store app or a browser.
                Intent intent = new Intent("android.intent.action.VIEW");
                intent.setData(Uri.parse("https://play.google.com/store/apps/details?id=" + packageName));
                // Checking for a handler first avoids ActivityNotFoundException on devices that
                // have nothing to open the URL.
                if(intent.resolveActivity(activity.getPackageManager()) == null) {
                    return false;
                } else {
                    activity.startActivity(intent);
                    return true;
                }
            } else {
                LogUtil.printVariablesWithFuctionName(2, "chatservice.debug", new Object[]{"Start Google Play store activity is null or finishing"});
                return false;
            }
        } catch (Exception e) {
            LogUtil.printException(e);
            return false;
        }
    }

    public static void showComplaintDialog() {
        // Dialogs must be built on the UI thread. From another thread the work is posted and runs
        // later, so the caller returns before the dialog appears.
        if(Looper.myLooper() == Looper.getMainLooper()) {
            showComplaintDialogInner();
        } else {
            (new Handler(Looper.getMainLooper())).post(new Runnable() {
                public void run() {
                    GooglePlayStore.showComplaintDialogInner();
                }
            });
        }

    }

    private static void showComplaintDialogInner() {
        Activity activity = ChatServiceController.hostActivity;
        if(activity != null && !activity.isFinishing()) {
            try {
                ComplaintDialog dialog = new ComplaintDialog(activity);
                dialog.setOnComplaintListener(new ComplaintDialog.OnComplaintListener() {
                    public void onComplaint(String content) {
                        LogUtil.printVariablesWithFuctionName(2, "chatservice.debug", new Object[]{"onComment:" + TextUtils.isEmpty(content)});
                        // Submitted empty text counts as a cancel, because onComplaintResult tests
                        // only for emptiness.
                        GooglePlayStore.onComplaintResult(content);
                    }

                    public void onCancel() {
                        GooglePlayStore.onComplaintResult((String)null);
                    }
                });
                dialog.show();
            } catch (Exception e) {
                LogUtil.printException(e);
            }
        } else {
            LogUtil.printVariablesWithFuctionName(2, "chatservice.debug", new Object[]{"ShowComplaintDialog activity is null or finish!!!"});
        }
    }

    private static void onComplaintResult(String content) {
        // Codes 1 and 2 match the values of TYPE_OK and TYPE_CANCEL. A cancel sends an empty
        // string with 2.
        if(TextUtils.isEmpty(content)) {
            JniController.getInstance().excuteJNIVoidMethod("sendChaPingCmd", new Object[]{"", Integer.valueOf(2)});
        } else {
            JniController.getInstance().excuteJNIVoidMethod("sendChaPingCmd", new Object[]{content, Integer.valueOf(1)});
        }

    }
}
