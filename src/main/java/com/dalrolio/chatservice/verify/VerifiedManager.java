/*
 * Shows a name and id-card form on the host activity's UI thread, unless the game already reports
 * real-name auth, and passes a filled form to the game as JSON through the native wrapper. A
 * single static dialog is kept, and all dialog work runs on the UI thread. Opening a new form or
 * closing dismisses the previous one.
 */
package com.dalrolio.chatservice.verify;

import android.app.Activity;
import android.app.AlertDialog;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;

import com.dalrolio.chatservice.R;
import com.dalrolio.chatservice.chatui.log.SDKLog;
import com.dalrolio.chatservice.controller.ChatServiceController;
import com.dalrolio.chatservice.model.UserManager;
import com.dalrolio.chatservice.ndk.ECGNativeJniWrapper;

import org.json.JSONObject;

/**
 * Real-name verification: a dialog over the game asks the name and the id card number and hands
 * them to the game, which verifies them.
 */
public class VerifiedManager {
    private static final String TAG = "VerifiedManager";

    /**
     * The form currently shown, or null; it is only touched on the UI thread.
     */
    private static AlertDialog sDialog;

    public static void showVerifiedDialog(final boolean cancelable) {
        final Activity activity = ChatServiceController.hostActivity;
        if (activity == null || activity.isFinishing()) {
            SDKLog.d(TAG, "showVerifiedDialog activity is null or finishing");
            return;
        }
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // The check runs on the UI thread at show time, so a verification that finishes
                // between the call and the post still suppresses the form.
                if (ECGNativeJniWrapper.isRealNameAuth()) {
                    SDKLog.d(TAG, "showVerifiedDialog already verified");
                    return;
                }
                // Closes any form still open, so two dialogs never stack and the static field
                // tracks only the new one.
                dismiss();
                final EditText name = new EditText(activity);
                name.setId(R.id.cs_verify_name);
                name.setHint(R.string.cs_verify_name);
                final EditText idCard = new EditText(activity);
                idCard.setId(R.id.cs_verify_id_card);
                idCard.setHint(R.string.cs_verify_id_card);
                LinearLayout layout = new LinearLayout(activity);
                layout.setOrientation(LinearLayout.VERTICAL);
                layout.addView(name);
                layout.addView(idCard);

                sDialog = new AlertDialog.Builder(activity)
                        .setTitle(R.string.cs_verify_title)
                        .setView(layout)
                        .setCancelable(cancelable)
                        .setPositiveButton(android.R.string.ok, null)
                        .create();
                sDialog.show();
                // The listener is replaced after show() because a builder button always closes the
                // dialog. This one keeps the dialog open while either field is blank after
                // trimming, and closes it only once the data has gone to the game.
                sDialog.getButton(AlertDialog.BUTTON_POSITIVE).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        String nameText = name.getText().toString().trim();
                        String idCardText = idCard.getText().toString().trim();
                        if (TextUtils.isEmpty(nameText) || TextUtils.isEmpty(idCardText)) {
                            return;
                        }
                        auth(nameText, idCardText);
                        dismiss();
                    }
                });
            }
        });
    }

    public static void closeVerifiedDialog() {
        Activity activity = ChatServiceController.hostActivity;
        if (activity == null) {
            return;
        }
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                dismiss();
            }
        });
    }

    /**
     * Packs the two fields as a JSON object with keys name and idCard and sends it with the
     * current user's id. A JSON or native failure is only logged, and the caller still closes the
     * form.
     */
    private static void auth(String name, String idCard) {
        try {
            JSONObject identify = new JSONObject();
            identify.put("name", name);
            identify.put("idCard", idCard);
            ECGNativeJniWrapper.authNameAndIdCard(identify.toString(), UserManager.getInstance().getCurrentUserId(), 1);
        } catch (Exception e) {
            SDKLog.e(TAG, "auth", e);
        }
    }

    /**
     * Clears the field even when the dialog is no longer showing, so a dialog closed by the back
     * key does not linger in it.
     */
    private static void dismiss() {
        if (sDialog != null && sDialog.isShowing()) {
            sDialog.dismiss();
        }
        sDialog = null;
    }
}
