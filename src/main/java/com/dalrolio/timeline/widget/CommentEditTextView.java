/*
 * Shows an input box beside a send button. Send passes the trimmed, non-empty text to the
 * callback; the box text is left as it is. updateEditTextBodyVisible stores the reply target in
 * commentConfig and opens or closes the soft keyboard. Readers of commentConfig at send time can
 * then tell a reply in a thread from a plain comment on the post.
 */
package com.dalrolio.timeline.widget;

import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;

import com.dalrolio.chatservice.model.LanguageManager;

/**
 * The comment box under a post: an edit text and a send button. commentConfig, when set, makes
 * the next comment a reply inside a thread.
 */
public class CommentEditTextView extends LinearLayout {
    public EditText editText;
    public CommentConfig commentConfig;
    private OnEditTextViewClick onEditTextViewClick;

    public CommentEditTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
        editText = new EditText(context);
        // Width 0 with weight 1 makes the box take all the width the button leaves.
        addView(editText, new LayoutParams(0, LayoutParams.WRAP_CONTENT, 1));
        Button send = new Button(context);
        send.setText(LanguageManager.getLangByKey("112143"));
        addView(send, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
        send.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // Trimming means text of only spaces counts as empty and is not sent.
                String content = editText.getText().toString().trim();
                if (!TextUtils.isEmpty(content) && onEditTextViewClick != null) {
                    onEditTextViewClick.onSendClick(content);
                }
            }
        });
    }

    public void setOnEditTextViewClick(OnEditTextViewClick onEditTextViewClick) {
        this.onEditTextViewClick = onEditTextViewClick;
    }

    /**
     * VISIBLE opens the keyboard on the box for config (null: a comment on the post); GONE closes
     * it and drops the reply target.
     */
    public void updateEditTextBodyVisible(int visibility, CommentConfig config) {
        // The config is stored whatever the visibility, so it is passing null that clears a reply
        // target.
        commentConfig = config;
        InputMethodManager imm = (InputMethodManager) getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
        // Any value other than VISIBLE, INVISIBLE included, takes the hide branch.
        if (visibility == View.VISIBLE) {
            // The box takes focus first, since the keyboard is shown only for a focused view.
            editText.requestFocus();
            imm.showSoftInput(editText, InputMethodManager.SHOW_IMPLICIT);
        } else {
            editText.clearFocus();
            imm.hideSoftInputFromWindow(editText.getWindowToken(), 0);
        }
    }

    public interface OnEditTextViewClick {
        void onSendClick(String content);
    }

    /**
     * Holds the thread a reply belongs to (parentCommentId) and the comment it answers
     * (replyCommentId).
     */
    public static class CommentConfig {
        public String parentCommentId;
        public String replyCommentId;

        public CommentConfig(String parentCommentId, String replyCommentId) {
            this.parentCommentId = parentCommentId;
            this.replyCommentId = replyCommentId;
        }
    }
}
