/*
 * Confirmation dialog with a title, a confirm button, an optional cancel button and an optional
 * gold count. Its views exist only after onCreate, which Dialog runs on the first show(). For that
 * reason showHornMessageDialog calls show() before setHornMessage fills the views and binds the
 * callbacks. Confirm, the cancel button and a system cancel each run the matching caller callback,
 * when one is given, and then dismiss.
 */
package com.dalrolio.ecg.chatui.dialog;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.TextView;

import com.dalrolio.chatservice.model.LanguageManager;
import com.dalrolio.chatservice.view.dialog.DialogHelper;
import com.dalrolio.ecg.chatui.lib.R;

public class HornMessageDialog  extends Dialog {
    private static final String TAG = "HornMessageDialog";
    private View mRootView;
    private TextView mTitleView;
    private View mOkLayout;
    private TextView mOkView;
    private TextView mCancelView;
    private View mGoldLayout;
    private TextView mGoldView;

    public HornMessageDialog(Context context) {
        super(context);
    }

    public HornMessageDialog(Context context, int themeResId) {
        super(context, themeResId);
    }

    protected HornMessageDialog(Context context, boolean cancelable, OnCancelListener cancelListener) {
        super(context, cancelable, cancelListener);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The view fields are assigned here, so they stay null until the dialog is first shown.
        initView();
    }

    private void initView() {
        mRootView =   View.inflate(getContext(), R.layout.ecg_chatui_dialog_chat_message_horn, null);
        mTitleView = mRootView.findViewById(R.id.horn_message_title);
        mOkLayout = mRootView.findViewById(R.id.horn_message_ok_layout);
        mOkView = mRootView.findViewById(R.id.horn_message_ok);
        mGoldLayout = mRootView.findViewById(R.id.horn_message_gold_layout);
        mGoldView = mRootView.findViewById(R.id.horn_message_gold_count);
        mCancelView = mRootView.findViewById(R.id.horn_message_cancel);
        setContentView(mRootView);
    }

    public void showHornMessageDialog(String title, boolean showCancel, boolean showGold, int goldNum,View.OnClickListener okClick,  View.OnClickListener cancelClick) {
        // Nothing is shown or set unless DialogHelper.checkActivity accepts the context.
        if (DialogHelper.checkActivity(getContext()) ){
            // show() must come first, because on the first call it triggers onCreate, which
            // inflates the views that setHornMessage writes to.
            show();
            setHornMessage(title, showCancel, showGold, goldNum,okClick, cancelClick);
        }
    }

    private void setHornMessage(String title, boolean showCancel, boolean showGold, int goldNum,final View.OnClickListener okClick,final View.OnClickListener  cancelClick ) {
        mTitleView.setText(title);
        mOkView.setText(LanguageManager.getLangByKey("confirm"));
        mOkLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Log.d(TAG, "onOk click");
                if (okClick != null) {
                    okClick.onClick(view);
                }
                // Dismiss runs after the caller's callback, whether or not one was given.
                dismiss();
            }
        });
        // Hiding the cancel button does not stop cancelClick from running, because a system cancel
        // still reaches the cancel listener set below.
        mCancelView.setVisibility(showCancel ? View.VISIBLE : View.GONE);
        mCancelView.setText(LanguageManager.getLangByKey("cancel_btn_label"));
        mCancelView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Log.d(TAG, "onCancel click");
                if (cancelClick != null) {
                    cancelClick.onClick(view);
                }
                // dismiss() does not fire the cancel listener, so a tap on the cancel button runs
                // cancelClick only once.
                dismiss();
            }
        });
        setOnCancelListener(new OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialogInterface) {
                Log.d(TAG, "onCancel");
                if (cancelClick != null) {
                    // A system cancel has no clicked view, so the root view is passed in its
                    // place.
                    cancelClick.onClick(mRootView);
                }
                dismiss();
            }
        });
        mGoldLayout.setVisibility(showGold ? View.VISIBLE : View.GONE);
        // Concatenation turns the count into text; passing the int directly would be read as a
        // resource id.
        mGoldView.setText(""+goldNum);
    }

}
