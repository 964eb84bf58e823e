/*
 * A message row view whose inflated layout supplies the content text, the bubble container, a
 * translate button and a translation tip. setMessageContent first hides the translate button, then
 * fills the content by message type: text messages through TextMessageHelper, red packages through
 * RedPackageUIHelper, anything else as plain text. It then binds one click handler to both the
 * container and the text. The translation setters replace the content with translated text and
 * show the tip only when it is non-empty. Their OnUIThread variants post the same work to the
 * view's queue so background callers can use them.
 */
package com.dalrolio.ecg.chatui.view;

import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;
import android.widget.TextView;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.dalrolio.ecg.chatui.helper.MessageClick;
import com.dalrolio.ecg.chatui.helper.RedPackageUIHelper;
import com.dalrolio.ecg.chatui.helper.TextMessageHelper;
import com.dalrolio.ecg.chatui.lib.R;
import com.dalrolio.ecg.chatui.viewmodel.IMessageView;
import com.dalrolio.ecg.chatui.viewmodel.impl.message.RedPackageMessageItem;
import com.dalrolio.ecg.chatui.viewmodel.impl.message.TextMessageItem;

import skin.support.content.res.SkinCompatResources;

/**
 * A message in a bubble: its text (or the translation with its tip), the translate button, and
 * a tap that opens the message's action (MessageClick).
 */
public class MessageTextItemView extends MessageItemView {
    private static final String TAG = "MessageTextItemView";

    private TextView mContentView;
    private View mContainer;
    private View mTranslateButton;
    private TextView mTranslateTipView;

    public MessageTextItemView(Context context) {
        super(context);
    }

    public MessageTextItemView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public MessageTextItemView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        // Child views are looked up once after inflation; later calls use them without null
        // checks, so the layout needs all four ids.
        mContentView = findViewById(R.id.ecg_chatui_chat_message_content);
        mContainer = findViewById(R.id.ecg_chatui_chat_message_container);
        mTranslateButton = findViewById(R.id.ecg_chatui_chat_message_translate);
        mTranslateTipView = findViewById(R.id.ecg_chatui_chat_message_translate_tip);
    }

    @Override
    public <T extends IMessageView> void setMessageContent(BaseQuickAdapter adapter, BaseViewHolder holder, T message) {
        // Reset on every bind because the view is reused between rows; TextMessageHelper can show
        // the button again for the current message.
        setTranslateButtonVisible(false);
        if (message instanceof TextMessageItem) {
            TextMessageHelper.setText(this, (TextMessageItem) message);
        } else if (message instanceof RedPackageMessageItem) {
            setRedPackage((RedPackageMessageItem) message);
        } else {
            setOriginText();
        }
        // One wrapper shared by the container and the text, so a tap on either runs the same
        // action.
        MessageClickWrap click = new MessageClickWrap(adapter, holder, new MessageClick(adapter, holder, this, message.getMessage()));
        mContainer.setOnClickListener(click);
        mContentView.setOnClickListener(click);
    }

    /** A red package's row: its title, and a bubble, colour and icon by its state. */
    private void setRedPackage(RedPackageMessageItem item) {
        int state = RedPackageUIHelper.getRedPackageState(item);
        mContentView.setText(RedPackageUIHelper.getTitle(getContext(), mContentView, item));
        mContentView.setTextColor(SkinCompatResources.getColor(getContext(), RedPackageUIHelper.getColorResId(state)));
        mContentView.setCompoundDrawablesWithIntrinsicBounds(RedPackageUIHelper.getIcon(item, state), null, null, null);
        // The bubble side comes from the negated isReceive flag, paired with the state to choose
        // the drawable.
        mContainer.setBackgroundResource(RedPackageUIHelper.getBackgroundResId(!item.isReceive(), state));
        // Hidden here because this path sets no translation.
        mTranslateTipView.setVisibility(GONE);
    }

    public TextView getContentView() {
        return mContentView;
    }

    public View getContainer() {
        return mContainer;
    }

    public View getTranslateButton() {
        return mTranslateButton;
    }

    public void setOriginText() {
        // mMessageView comes from the base class; before a message is bound the call does nothing.
        if (mMessageView == null) {
            return;
        }
        mContentView.setText(TextMessageHelper.getText(getContext(), mContentView, mMessageView.getMessage()));
        mTranslateTipView.setVisibility(GONE);
    }

    public void setContentTextColor(int color) {
        mContentView.setTextColor(color);
    }

    public void setTranslateButtonVisible(boolean visible) {
        mTranslateButton.setVisibility(visible ? VISIBLE : GONE);
    }

    public void setTranslateText(String text, String tip) {
        if (mMessageView == null) {
            return;
        }
        // The helper builds the shown text from the message together with the translated text.
        mContentView.setText(TextMessageHelper.getText(getContext(), mContentView, mMessageView.getMessage(), text));
        mTranslateTipView.setText(tip);
        mTranslateTipView.setVisibility(TextUtils.isEmpty(tip) ? GONE : VISIBLE);
    }

    public void setTranslateTextOnUIThread(final String text, final String tip) {
        // post queues the update on the UI thread, so calls from worker threads are applied in
        // order after the current work.
        post(new Runnable() {
            @Override
            public void run() {
                setTranslateText(text, tip);
            }
        });
    }

    public void setTranslateButtonVisibleOnUIThread(final boolean visible) {
        post(new Runnable() {
            @Override
            public void run() {
                setTranslateButtonVisible(visible);
            }
        });
    }
}
