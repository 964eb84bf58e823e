/*
 * Builds and shows an alert dialog with one text field each time show() is called. The listener is
 * read when a button is pressed, so it may be set before or after show(). OK reports the raw text;
 * the cancel button and the back key both end in onCancel.
 */
package com.dalrolio.chatservice.view.dialog;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.widget.EditText;

import com.dalrolio.chatservice.R;

/**
 * Asks the player for a complaint about the game; the text (or the cancel) goes to the listener.
 */
public class ComplaintDialog {
    private static final String TAG = "ComplaintDialog";

    private final Activity mActivity;
    /**
     * May be null; each callback checks it at the moment of the click.
     */
    private OnComplaintListener mListener;

    public ComplaintDialog(Activity activity) {
        mActivity = activity;
    }

    public void setOnComplaintListener(OnComplaintListener listener) {
        mListener = listener;
    }

    public void show() {
        final EditText content = new EditText(mActivity);
        content.setId(R.id.cs_complaint_content);
        content.setHint(R.string.cs_complaint_hint);
        new AlertDialog.Builder(mActivity)
                .setTitle(R.string.cs_complaint_title)
                .setView(content)
                .setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // The text goes untrimmed and may be empty; OK closes the dialog without
                        // firing onCancel.
                        if (mListener != null) {
                            mListener.onComplaint(content.getText().toString());
                        }
                    }
                })
                .setNegativeButton(android.R.string.cancel, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // Calls cancel rather than dismiss, so this button runs the same cancel
                        // listener as the back key.
                        dialog.cancel();
                    }
                })
                .setOnCancelListener(new DialogInterface.OnCancelListener() {
                    @Override
                    public void onCancel(DialogInterface dialog) {
                        if (mListener != null) {
                            mListener.onCancel();
                        }
                    }
                })
                .show();
    }

    public interface OnComplaintListener {
        void onComplaint(String content);

        void onCancel();
    }
}
