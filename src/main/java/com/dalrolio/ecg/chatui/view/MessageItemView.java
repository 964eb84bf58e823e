/*
 * Binds one chat row whose shared parts are a selection checkbox, a time line, the sender's avatar
 * and name, a send-status indicator and an error tip. Subclasses supply the message body. When
 * inflation ends, the child views are looked up once by id. setMessage then stores the message and
 * runs six steps in a fixed order: selection, time tip, avatar and name, subclass content, send
 * state, error tip. Choice mode and the checked state come from ChatAdapter on each bind. Avatar
 * taps go through MessageClickWrap, so in choice mode they toggle selection instead of opening the
 * player view.
 */
package com.dalrolio.ecg.chatui.view;

import android.app.Activity;
import android.content.Context;
import android.text.Spannable;
import android.text.TextUtils;
import android.text.method.LinkMovementMethod;
import android.util.AttributeSet;
import android.util.Log;
import android.view.View;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.dalrolio.chatservice.gswitch.SwitchManager;
import com.dalrolio.chatservice.maskword.MaskWordManager;
import com.dalrolio.chatservice.model.LanguageManager;
import com.dalrolio.chatservice.model.MsgItem;
import com.dalrolio.chatservice.model.UserManager;
import com.dalrolio.ecg.chatui.adapter.ChatAdapter;
import com.dalrolio.ecg.chatui.lib.R;
import com.dalrolio.ecg.chatui.viewmodel.IMessageView;
import com.dalrolio.ecg.chatui.widget.AvatarView;
import com.dalrolio.ecg.chatui.widget.NameView;

import skin.support.widget.SkinCompatLinearLayout;

/**
 * 消息基类
 * 1.提供多选显示
 * 2.提供时间行显示
 * 3.提供消息提供者头像显示
 * 4.提供发送状态显示
 * 5.提供错误失败提供显示
 */
public abstract class MessageItemView extends SkinCompatLinearLayout {
    private static final String TAG = "MessageItemView";
    /**
     * Any of these lookups may yield null when a layout lacks the id. setChoice, setErrorTip and
     * the received-message branch of setSendState check for null; setTimeTip, setPlayer and the
     * sent-message branch do not.
     */
    protected View mChoiceLayout;
    protected CheckBox mChoiceView;
    protected TextView mTimeTipView;
    protected TextView mErrorTipView;
    protected AvatarView mAvatarView;
    protected NameView mTitleView;
    protected ImageView mSendFailView;
    protected ProgressBar mSendProgress;
    /**
     * Holds the message last passed to setMessage. The avatar and send-failure click handlers read
     * this field when clicked, not the argument they were bound with, so they act on whatever
     * message the row currently shows.
     */
    protected IMessageView mMessageView;

    public MessageItemView(Context context) {
        super(context);
    }

    public MessageItemView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public MessageItemView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        initItemView();
    }

    private void initItemView() {
        mChoiceLayout = findViewById(R.id.ecg_chatui_chat_message_choice_layout);
        mChoiceView = findViewById(R.id.ecg_chatui_chat_message_choice);
        mTimeTipView = findViewById(R.id.ecg_chatui_chat_message_time_tip);
        mAvatarView = findViewById(R.id.ecg_chatui_avater_container);
        mTitleView = findViewById(R.id.ecg_chatui_chat_message_title);
        mErrorTipView = findViewById(R.id.ecg_chatui_chat_message_error_tip);
        mSendFailView = findViewById(R.id.ecg_chatui_chat_message_fail);
        mSendProgress = findViewById(R.id.ecg_chatui_chat_message_progressbar);
    }

    public <T extends IMessageView> void setMessage(final BaseQuickAdapter adapter, final BaseViewHolder holder, T message) {
        // A null message returns before anything changes, so a recycled row keeps its previous
        // content.
        if (message == null) {
            return;
        }
        // Assigned before the steps below because setChoice reads the field rather than a
        // parameter.
        mMessageView = message;
        //多选控件显示
        setChoice(adapter, holder);
        //时间行显示
        setTimeTip(message);
        //提供者头像显示
        setPlayer(adapter, holder, message);
        //具体消息内容显示
        setMessageContent(adapter, holder, message);
        //发送消息状态
        setSendState(message);
        //错误信息提示
        setErrorTip(message);
    }

    /**
     * 多选控件显示
     *
     * @param adapter
     * @param holder
     * @param <T>
     */
    protected <T extends IMessageView> void setChoice(final BaseQuickAdapter adapter, final BaseViewHolder holder) {
        boolean isChoiceMode = ChatAdapter.isChoiceMode(adapter);
        if (mChoiceLayout != null) {//多选事件
            // In choice mode, only received messages that are not NPC messages get a checkbox.
            // Other rows use INVISIBLE, which keeps the box's space in the layout; outside choice
            // mode GONE removes it.
            if (isChoiceMode) {
                if (!mMessageView.isNpc() && mMessageView.isReceive()) {
                    mChoiceLayout.setVisibility(View.VISIBLE);
                } else {
                    mChoiceLayout.setVisibility(View.INVISIBLE);
                }
            } else {
                mChoiceLayout.setVisibility(View.GONE);
            }
        }
        //多选状态显示
        boolean isChecked = isChoiceMode && ChatAdapter.isItemChecked(adapter, holder);
        if (mChoiceView != null) {
            // setChecked fires any attached listener, so the listener is removed first. Otherwise
            // restoring the state during a bind would call ChatAdapter.setItemChecked as if the
            // user had tapped.
            mChoiceView.setOnCheckedChangeListener(null);
            mChoiceView.setChecked(isChecked);
            mChoiceView.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                    // The new isChecked value is ignored; ChatAdapter.setItemChecked decides the
                    // selection from the adapter and holder.
                    ChatAdapter.setItemChecked(adapter, holder);//多选模式后, 设置多选状态
                }
            });
        }
    }

    /**
     * 消息发送者头像显示
     *
     * @param adapter
     * @param holder
     * @param message
     * @param <T>
     */
    protected <T extends IMessageView> void setPlayer(final BaseQuickAdapter adapter, final BaseViewHolder holder, T message) {
        final MsgItem msgItem = message.getMessage().getMessage();
        // All four conditions must hold: the switch is off, the post is a red package, it has been
        // clicked, and the sender is not the current user. Only then are a fixed avatar and a name
        // from a language key shown, without VIP or flag details. No click listener is registered
        // in this branch.
        if (!SwitchManager.isEnable("ecg_chat_anonymous_red_package") && msgItem != null && msgItem.post == MsgItem.POST_RED_PACKAGE
                && msgItem.isClicked && msgItem.uid != UserManager.getInstance().getCurrentUserId()) {
            mAvatarView.setAvatarResource(R.drawable.g032);
            mTitleView.setName(LanguageManager.getLangByKey("50030033"), null, false);
        } else {
            // The message fills the avatar itself. Clicks are wrapped so that showPlayer runs only
            // outside choice mode.
            message.setAvatar(mAvatarView);
            View.OnClickListener listener = new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    mMessageView.showPlayer();
                }
            };
            MessageClickWrap clickListener = new MessageClickWrap(adapter, holder, listener);
            mAvatarView.setOnClickListener(clickListener);
            mTitleView.setName(message.getName(), message.getVip(), message.isSVip(), message.getNationalFlag(), message.getKnightIcon());
        }
    }


    /**
     * 时间行显示
     *
     * @param message
     * @param <T>
     */
    protected <T extends IMessageView> void setTimeTip(T message) {
        // When hidden, the view is set to GONE, so it takes no space in the row.
        if (message.showTimeTip()) {
            mTimeTipView.setText(message.getTimeTip());
            mTimeTipView.setVisibility(View.VISIBLE);
        } else {
            mTimeTipView.setVisibility(View.GONE);
        }
    }

    /**
     * 显示发送失败标识
     *
     * @param <T>
     */
    protected <T extends IMessageView> void setSendState(T message) {
        // 发送状态显示
        if (message.isReceive()) {
            // Received messages hide both indicators. The null checks allow layouts without these
            // views to be used for received rows.
            if (null != mSendProgress) {
                mSendProgress.setVisibility(GONE);
            }
            if (null != mSendFailView) {
                mSendFailView.setVisibility(GONE);
            }
            return;
        }

        final int state = message.getState();
        // Example: SENDING shows the progress bar and hides the failure icon; SEND_FAILED does the
        // reverse; any other state hides both.
        mSendProgress.setVisibility(state == MsgItem.SENDING ? View.VISIBLE : View.GONE);
        mSendFailView.setVisibility(MsgItem.SEND_FAILED == state ? View.VISIBLE : View.GONE);

        // A failure click handler is attached only when the "limit_speak_by_register_time" switch
        // is on and the state is SEND_FAILED.
        if(SwitchManager.isEnable("limit_speak_by_register_time")){
            if (MsgItem.SEND_FAILED == state) {
                mSendFailView.setOnClickListener(view -> {
                    // The error code is read at click time; it falls back to an empty string when
                    // the message wrapper is missing.
                    final String errorCode = (mMessageView != null && mMessageView.getMessage() != null) ? mMessageView.getMessage().getErrorCode() : "";
                    String langKey = "";
                    // Example: "1001001" or "1001002" maps to key "52512399", and "1001003" maps
                    // to "52512580". Any other code leaves the key empty, so no dialog appears and
                    // only the log line runs.
                    if(!TextUtils.isEmpty(errorCode)){
                        switch (errorCode){
                            case "1001001":
                            case "1001002":
                                langKey = "52512399";
                                break;
                            case "1001003":
                                langKey = "52512580";
                                break;
                        }
                    }
                    // The dialog needs an Activity; the cast is guarded by the instanceof check.
                    if(getContext() != null &&
                            getContext() instanceof Activity &&
                            !TextUtils.isEmpty(langKey)){
                        MaskWordManager.showDialogLimitTip((Activity) getContext(), langKey);
                    }
                    Log.e(TAG, "发送失败，失败原因:" + mMessageView.getMessage());
                });
            }
        }
    }


    /**
     * Binds the type-specific body. It runs fourth: after selection, time tip and avatar, before
     * send state and error tip.
     */
    public abstract <T extends IMessageView> void setMessageContent(final BaseQuickAdapter adapter, final BaseViewHolder holder, T message);

    /**
     * 错误消息提示
     *
     * @param message
     * @param <T>
     */
    protected <T extends IMessageView> void setErrorTip(T message) {
        // The tip view is optional in a layout; without it this step does nothing.
        if (null == mErrorTipView) {
            return;
        }
        // These three codes are reported through the send-failure dialog instead. The tip view is
        // hidden before returning.
        if (mMessageView == null || mMessageView.getMessage().getErrorCode().equals("1001001") || mMessageView.getMessage().getErrorCode().equals("1001002") || mMessageView.getMessage().getErrorCode().equals("1001003")) {
            mErrorTipView.setVisibility(GONE);
            return;
        }
        // Needed so that clickable spans inside the tip respond to taps.
        mErrorTipView.setMovementMethod(LinkMovementMethod.getInstance());
        Spannable errorSpannable = message.getErrorTip();
        // A null tip hides the view, which also clears a tip left by a recycled row.
        if (errorSpannable == null) {
            mErrorTipView.setVisibility(GONE);
        } else {
            mErrorTipView.setText(errorSpannable);
            mErrorTipView.setVisibility(VISIBLE);
        }
    }

    /**
     * Wraps a click listener so that in choice mode a tap selects the row instead. Outside choice
     * mode it forwards to the wrapped listener; a null listener makes the tap do nothing.
     */
    protected static class MessageClickWrap implements View.OnClickListener {
        final BaseQuickAdapter adapter;
        final BaseViewHolder holder;
        final View.OnClickListener listener;

        MessageClickWrap(BaseQuickAdapter adapter, BaseViewHolder holder, View.OnClickListener listener) {
            this.adapter = adapter;
            this.holder = holder;
            this.listener = listener;
        }

        @Override
        public void onClick(View v) {
            // Choice mode is checked at click time, not when the wrapper is built, so switching
            // modes after a bind still routes taps correctly.
            if (!ChatAdapter.isChoiceMode(this.adapter)) {
                if (listener != null) {
                    listener.onClick(v);
                }
            } else {
                ChatAdapter.setItemChecked(this.adapter, this.holder);//多选模式后, 设置多选状态
            }
        }
    }
}
