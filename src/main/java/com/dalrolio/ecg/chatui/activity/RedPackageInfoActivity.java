/*
 * Collects the settings for sending a red package to one conversation and starts the payment. The
 * conversation id and type come from the launch intent or from saved state. initData() asks
 * RedPackageManager for the pay items and a default choice, and a popup list lets the user switch
 * items. Pressing pay validates the count, trims the message and calls callPayment with the chosen
 * item, the mapped package type, the count and the message. A pay listener lives from onStart to
 * onStop and reports each result in a dialog whose confirm button closes the screen only after a
 * successful payment.
 */
package com.dalrolio.ecg.chatui.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ListPopupWindow;
import android.widget.TextView;

import com.dalrolio.chatservice.chatui.dialog.CustomDialog;
import com.dalrolio.chatservice.chatui.log.SDKLog;
import com.dalrolio.chatservice.chatui.mamager.RedPackageManager;
import com.dalrolio.chatservice.chatui.mamager.model.RedPackagePayItem;
import com.dalrolio.chatservice.chatui.mamager.model.RedPackagePayItemResult;
import com.dalrolio.chatservice.dot.RedPackageDot;
import com.dalrolio.ecg.chatui.adapter.RedPackagePayItemAdapter;
import com.dalrolio.ecg.chatui.helper.GameAction;
import com.dalrolio.ecg.chatui.language.LanguageManager;
import com.dalrolio.ecg.chatui.lib.R;

import java.util.List;

public class RedPackageInfoActivity extends BaseActivity {
    private static final String TAG = "RedPackageInfoActivity";

    /**
     * These intent and bundle keys for the conversation id and type are written by showActivity
     * and onSaveInstanceState.
     */
    private static final String ID = "conversation_id";
    private static final String TYPE = "conversation_type";

    private String mConversationId;
    private int mConversationType;

    private TextView mCountTitle;
    private EditText mCountContent;
    private TextView mCountTip;

    private TextView mMessageTitle;
    private EditText mMessageContent;
    private TextView mMessageTip;
    private TextView mMessageConversationTip;

    private TextView mCurrentCountTitle;
    private TextView mCurrentCountContent;
    private TextView mPayTipContentView;
    private FrameLayout mPayView;
    private TextView mPayContentView;
    private ImageView mPaySwitchView;

    private CustomDialog mDialog;
    private ListPopupWindow mItemPopup;

    /**
     * Stays null until the pay-data callback runs. showItemWindow, updatePayView and
     * getChoicePayItem each cope with that state.
     */
    private List<RedPackagePayItem> mPayItems;
    /**
     * Index of the chosen pay item in mPayItems. It stays 0 until updatePayView accepts an
     * in-range position.
     */
    private int mCurrentPosition = 0;

    @Override
    protected void initData(Bundle savedInstanceState) {
        if (savedInstanceState == null) {
            mConversationId = getIntent().getStringExtra(ID);
            mConversationType = getIntent().getIntExtra(TYPE, 0);
        } else {
            mConversationId = savedInstanceState.getString(ID);
            mConversationType = savedInstanceState.getInt(TYPE);
        }
        // Without a conversation id the screen closes.
        if (TextUtils.isEmpty(mConversationId)) {
            finish();
        }
    }


    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putString(ID, mConversationId);
        outState.putInt(TYPE, mConversationType);
    }

    @Override
    protected void createView() {
        setContentView(R.layout.ecg_chatui_activity_red_package_info);
    }

    @Override
    protected void initActionbarView() {
        super.initActionbarView();
        mActionbar.setTitle(LanguageManager.getLangKey("650495"));
    }

    @Override
    protected void initView() {
        initCountView();
        initMessageView();
        initPayView();
    }

    @Override
    protected void initData() {
        // The callback stores the items and applies the default position without the click flag,
        // so no selection event is recorded for the preselected item.
        RedPackageManager.getInstance().getRedEnvelopePayData(new RedPackageManager.OnRedPackagePayDataListener() {
            @Override
            public void onQueryResult(List<RedPackagePayItem> items, int defaultPosition) {
                mPayItems = items;
                updatePayView(defaultPosition, false);
            }
        });
    }

    @Override
    protected void onStart() {
        super.onStart();
        // A new listener is registered on each onStart and removed in onStop, so results reach
        // this screen only while it is started.
        RedPackageManager.getInstance().addRedPackagePayListener(new RedPackageManager.OnRedPackagePayListener() {
            @Override
            public void onPayResult(RedPackagePayItemResult result) {
                onPayResultOnUI(result);
            }
        });
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Dismisses the popup and the dialog when the screen leaves the foreground.
        hideItemWindow();
        hideDialog();
    }

    @Override
    protected void onStop() {
        super.onStop();
        RedPackageManager.getInstance().removeRedPackagePayListener();
    }

    private void initCountView() {
        mCountTitle = findViewById(R.id.red_package_count_title);
        mCountContent = findViewById(R.id.red_package_count_content);
        mCountTip = findViewById(R.id.red_package_count_tip);

        mCountTitle.setText(LanguageManager.getLangKey("104968"));
        // The hint shows the manager's minimum and maximum counts.
        mCountContent.setHint(LanguageManager.getLangKey("104990", "" + RedPackageManager.getInstance().getMinCount(), "" + RedPackageManager.getInstance().getMaxCount()));

        // A count remembered from an earlier entry is restored only if it still passes
        // checkRedPackageSize, and the cursor is placed after its last digit.
        int count = RedPackageManager.getInstance().getPreviousInputCount(this);
        if (RedPackageManager.getInstance().checkRedPackageSize(count)) {
            String lastNumber = String.valueOf(count);
            mCountContent.setText(lastNumber);
            mCountContent.setSelection(lastNumber.length());
        }

        mCountContent.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // Every edit re-parses the field and stores the value only when it is valid. An
                // empty or out-of-range entry therefore leaves the last valid count stored.
                int countValue = getRedPackageSize();
                if (RedPackageManager.getInstance().checkRedPackageSize(countValue)) {
                    RedPackageManager.getInstance().setInputCount(RedPackageInfoActivity.this, countValue);
                }
            }
        });

        mCountTip.setText(LanguageManager.getLangKey("104969"));
    }

    private void initMessageView() {
        mMessageTitle = findViewById(R.id.red_package_message_title);
        mMessageContent = findViewById(R.id.red_package_message_content);
        mMessageConversationTip = findViewById(R.id.red_package_message_conversation_tip);
        mMessageTip = findViewById(R.id.red_package_message_tip);

        mMessageTitle.setText(LanguageManager.getLangKey("160252"));
        mMessageContent.setHint(LanguageManager.getLangKey("670681"));
        // Conversation type 1 selects one suffix text and any other type selects the other.
        mMessageConversationTip.setText(LanguageManager.getLangKey("670682") + (1 == mConversationType ? LanguageManager.getLangKey("670686") : LanguageManager.getLangKey("670685")));
        // The manager's expire time is inserted into the message tip.
        mMessageTip.setText(LanguageManager.getLangKey("670683", "" + RedPackageManager.getInstance().getExpireTime()));
    }

    private void initPayView() {
        mCurrentCountTitle = findViewById(R.id.red_package_current_count_title);
        mCurrentCountContent = findViewById(R.id.red_package_current_count_content);
        mPayTipContentView = findViewById(R.id.red_package_pay_button_tip_content);
        mPayView = findViewById(R.id.red_package_pay_button_container);
        mPayContentView = findViewById(R.id.red_package_pay_button_content);
        mPaySwitchView = findViewById(R.id.red_package_pay_switch);

        mCurrentCountTitle.setText(LanguageManager.getLangKey("670684"));

        mPayView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                payRedPackage();
            }
        });

        mPaySwitchView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showItemWindow();
            }
        });
    }

    private void updatePayView(int pos, boolean click) {
        // Nothing is shown until items exist. An out-of-range position, for example 5 with three
        // items, leaves the current choice and texts unchanged.
        if (mPayItems == null || mPayItems.isEmpty()) {
            return;
        }
        if (pos >= 0 && pos < mPayItems.size()) {
            mCurrentPosition = pos;
            RedPackagePayItem item = mPayItems.get(pos);

            // Only picks made in the popup are reported to RedPackageDot.
            if (click) {
                RedPackageDot.selectRedEnvelopeGift(item);
            }

            // Shows the chosen item's packet gold, gold dollar value and price.
            mCurrentCountContent.setText("" + item.getPacketGold());
            mPayTipContentView.setText("" + item.getGoldDollar());
            mPayContentView.setText(item.getPrice());
        }
    }

    private void showItemWindow() {
        // Does nothing before the pay data arrives.
        if (mPayItems == null) {
            return;
        }
        // The popup and its adapter are built once, over the list present at the first open, and
        // are reused afterwards.
        if (mItemPopup == null) {
            mItemPopup = new ListPopupWindow(this);
            mItemPopup.setAnchorView(mPaySwitchView);
            mItemPopup.setBackgroundDrawable(new ColorDrawable());
            mItemPopup.setAdapter(new RedPackagePayItemAdapter(this, mPayItems));
            mItemPopup.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                    updatePayView(position, true);
                    hideItemWindow();
                }
            });
        }
        mItemPopup.show();

        // Every opening of the popup is reported, whether or not an item is then chosen.
        RedPackageDot.clickRedEnvelopeGift();
    }

    private void hideItemWindow() {
        if (mItemPopup != null) {
            mItemPopup.dismiss();
        }
    }

    private void payRedPackage() {
        int size = getRedPackageSize();
        if (RedPackageManager.getInstance().checkRedPackageSize(size)) {
            String message = "";
            // A null or blank message is sent as an empty string; any other message is sent
            // trimmed.
            if (mMessageContent.getText() != null) {
                message = mMessageContent.getText().toString().trim();
            }
            if (TextUtils.isEmpty(message)) {
                message = "";
            }
            // The item passed here is null if the list is missing or empty. On a true result the
            // game screen is shown.
            boolean result = RedPackageManager.getInstance().callPayment(getChoicePayItem(), getRedPackageType(mConversationType), size, message);
            SDKLog.d(TAG, "callPayment result:" + result);
            if (result) {
                GameAction.showGameActivity(this, false);
            }
        } else {
            // An invalid count shows the allowed range in a dialog and clears the field. Clearing
            // re-runs afterTextChanged, which parses the empty text as 0.
            showDialog(LanguageManager.getLangKey("670680"), LanguageManager.getLangKey("104990", "" + RedPackageManager.getInstance().getMinCount(), "" + RedPackageManager.getInstance().getMaxCount()), false, false);
            mCountContent.setText(null);
        }
    }

    private RedPackagePayItem getChoicePayItem() {
        try {
            // Falls back to the first item when the index is out of range. With a null or empty
            // list, the call throws inside the try and the method returns null.
            if (mCurrentPosition >= 0 && mCurrentPosition < mPayItems.size()) {
                return mPayItems.get(mCurrentPosition);
            } else {
                return mPayItems.get(0);
            }
        } catch (Exception e) {
            return null;
        }
    }

    private int getRedPackageSize() {
        if (mCountContent.getText() != null) {
            try {
                // Non-numeric, empty or overflowing input such as "99999999999" throws
                // NumberFormatException and counts as 0.
                return Integer.parseInt(mCountContent.getText().toString());
            } catch (Exception e) {
                return 0;
            }
        }
        return 0;
    }

    private void onPayResultOnUI(RedPackagePayItemResult result) {
        boolean success = true;
        // Success requires a non-null result with status 0. On failure the dialog title is the
        // result's error message, which can be null.
        if (result == null || result.getStatus() != 0) {
            success = false;
        }
        String errorMsg = result != null ? result.getErrorMsg() : null;
        showDialog(success ? LanguageManager.getLangKey("E100076") : errorMsg, null, true, success);
    }

    private void showDialog(String title, String msg, final boolean needCheckResult, final boolean isSuccess) {
        // No dialog is shown once the activity is finishing.
        if (isFinishing()) {
            return;
        }

        // One dialog is created lazily, made non-cancelable, and reused for every message.
        if (mDialog == null) {
            mDialog = new CustomDialog(this);
            mDialog.setCancelable(false);
        }
        mDialog.show();
        mDialog.setTitle(title, msg);

        // Only the confirm button is offered. It closes the screen only for a successful pay
        // result, so the count-error dialog leaves the user on the form.
        mDialog.setLeftButton(false);
        mDialog.setRightButton(LanguageManager.getLangKey("confirm"), true, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                SDKLog.d(TAG, "right click");
                if (needCheckResult && isSuccess) {
                    finish();
                }
            }
        });
    }

    private void hideDialog() {
        // Does nothing while the activity is finishing.
        if (isFinishing()) {
            return;
        }
        if (mDialog != null) {
            mDialog.dismiss();
        }
    }

    /**
     * Needs an Activity context to start the screen and apply the slide transition. Any other
     * context is logged and ignored, and an exception while starting is logged.
     */
    public static void showActivity(Context context, String id, int type) {
        try {
            SDKLog.d(TAG, "showActivity conversationId:" + id + ", conversationType:" + type);
            if (context instanceof Activity) {
                Activity a = (Activity) context;
                Intent intent = new Intent(a, RedPackageInfoActivity.class);
                intent.putExtra(ID, id);
                intent.putExtra(TYPE, type);
                a.startActivity(intent);
                a.overridePendingTransition(R.anim.in_from_right, R.anim.out_to_left);
            } else {
                SDKLog.d(TAG, "showActivity not support.");
            }
        } catch (Exception e) {
            SDKLog.e(TAG, "showActivity", e);
        }
    }

    // Maps the conversation type to the red package type used by the payment call.
    private static int getRedPackageType(int conversationType) {
        // Conversation type 1 maps to 0, type 2 maps to 1, and any other value, for example 0,
        // maps to -1.
        if (1 == conversationType) {
            return 0;
        } else if (2 == conversationType) {
            return 1;
        }
        return -1;
    }
}
