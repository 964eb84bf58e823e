/*
 * Builds the dialog from cs__custom_dialog. The title and message are set together, and the right
 * button gets its text and tap action from the caller. The left button only closes the dialog, and
 * setLeftButton shows or hides it.
 */
package com.dalrolio.chatservice.chatui.dialog;

import android.app.Dialog;
import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import com.dalrolio.chatservice.R;

/**
 * A message dialog with an optional title, a left (cancel) and a right (confirm) button.
 */
public class CustomDialog extends Dialog {

    private final TextView mTitleView;
    private final TextView mMessageView;
    private final TextView mLeftButton;
    private final TextView mRightButton;

    public CustomDialog(Context context) {
        super(context);
        // The content view must be set before the findViewById calls, or they would find nothing.
        setContentView(R.layout.cs__custom_dialog);
        mTitleView = findViewById(R.id.cs__custom_dialog_title);
        mMessageView = findViewById(R.id.cs__custom_dialog_message);
        mLeftButton = findViewById(R.id.cs__custom_dialog_left);
        mRightButton = findViewById(R.id.cs__custom_dialog_right);
        // The left button closes the dialog and runs no caller action.
        mLeftButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });
    }

    /** An empty title hides the title line. */
    public void setTitle(String title, String message) {
        mTitleView.setText(title);
        // For example, a null or "" title is given GONE, so the message moves up.
        mTitleView.setVisibility(TextUtils.isEmpty(title) ? View.GONE : View.VISIBLE);
        mMessageView.setText(message);
    }

    public void setLeftButton(boolean visible) {
        mLeftButton.setVisibility(visible ? View.VISIBLE : View.GONE);
    }

    /** A tap runs the listener, then closes the dialog if dismiss is set. */
    public void setRightButton(String text, final boolean dismiss, final View.OnClickListener listener) {
        mRightButton.setText(text);
        // Each call replaces the earlier click listener.
        mRightButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null) {
                    listener.onClick(v);
                }
                // With dismiss false, the dialog stays open after the listener runs.
                if (dismiss) {
                    dismiss();
                }
            }
        });
    }
}
