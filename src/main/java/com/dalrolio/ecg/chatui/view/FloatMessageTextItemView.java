/*
 * Renders one floating chat text row and handles taps on it and on its translate icon. setMessage
 * stores the bound item, builds the text and then installs a row click listener; mContentView is
 * looked up in onFinishInflate, so inflation must finish before setMessage. The text is assembled
 * by getContentSpan: an optional knight icon, a grey "nickname: " prefix, the body in a gold tone
 * (original or translated), and a trailing clickable translate icon. TranslateClickSpan switches
 * between original and translated text, asking TranslateHelper for a translation when none is
 * cached. mClickHandled is shared between the span and MessageClickWrap so that a tap on the icon
 * does not also run the row listener.
 */
package com.dalrolio.ecg.chatui.view;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.text.style.ForegroundColorSpan;
import android.text.style.ImageSpan;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.dalrolio.chatservice.chatui.log.SDKLog;
import com.dalrolio.chatservice.gswitch.SwitchManager;
import com.dalrolio.chatservice.model.MsgItem;
import com.dalrolio.chatservice.translate.Translate;
import com.dalrolio.chatservice.translate.TranslateEntry;
import com.dalrolio.chatservice.translate.TranslateHelper;
import com.dalrolio.chatservice.translate.TranslateResult;
import com.dalrolio.ecg.chatui.helper.MessageClick;
import com.dalrolio.ecg.chatui.helper.TextMessageHelper;
import com.dalrolio.ecg.chatui.lib.R;
import com.dalrolio.ecg.chatui.viewmodel.IMessageView;
import com.dalrolio.ecg.chatui.viewmodel.impl.message.TextMessageItem;

public class FloatMessageTextItemView extends LinearLayout {
    private static final String TAG = "FloatMessageTextItemView";
    private TextView mContentView;
    /**
     * Set to true by TranslateClickSpan.onClick and read and cleared by MessageClickWrap.onClick.
     * It acts as a one-shot flag for a single tap.
     */
    protected boolean mClickHandled;
    /**
     * The item last passed to setMessage. The asynchronous translate callback compares against it
     * to detect that the row now shows a different message.
     */
    protected IMessageView mMessageView;

    public FloatMessageTextItemView(Context context) {
        super(context);
    }

    public FloatMessageTextItemView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public FloatMessageTextItemView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        mContentView = findViewById(R.id.ecg_chatui_chat_float_message_content);
    }

    /**
     * A null item is ignored, and the view keeps whatever it showed before. Content is set before
     * the click listener, and both read mMessageView.
     */
    public <T extends IMessageView>void setMessage(BaseQuickAdapter adapter,
                                                   BaseViewHolder holder,
                                                   T data){
        if(data == null){
            return;
        }
        mMessageView = data;
        setMessageContent();
        setMessageClick(adapter, holder);
    }

    private void setMessageContent(){
        if(mMessageView instanceof TextMessageItem){
            TextMessageItem item = (TextMessageItem) mMessageView;
            // Without LinkMovementMethod, ClickableSpans in the TextView would not receive taps,
            // and the translate icon would do nothing.
            mContentView.setMovementMethod(LinkMovementMethod.getInstance());
            // If the wrapped message is not a MsgItem, the text is not updated.
            if(item.getMessage().getMessage() instanceof MsgItem){
                MsgItem msgItem = (MsgItem) item.getMessage().getMessage();
                if (TranslateHelper.hasTranslated(msgItem)) {
                    setTranslateMessageContent();
                } else {
                    setOriginalMessageContent();
                }
            }
        }
    }

    private void setOriginalMessageContent(){
        if(mMessageView instanceof TextMessageItem){
            TextMessageItem item = (TextMessageItem) mMessageView;
            if(item.getMessage().getMessage() instanceof MsgItem){
                MsgItem msgItem = (MsgItem) item.getMessage().getMessage();
                // These flags record that the original was chosen on purpose. TranslateClickSpan
                // reads them to decide which way the next tap toggles.
                msgItem.hasTranslated = false;
                msgItem.isTranslatedByForce = false;
                msgItem.isOriginalLangByForce = true;
                // TextMessageHelper builds the original body, which getContentSpan then wraps with
                // the icon, nickname and translate button.
                Spannable spannable = TextMessageHelper.getText(getContext(),
                        mContentView,
                        item.getMessage());
                SpannableStringBuilder builder = getContentSpan(item, msgItem, spannable);
                mContentView.setText(builder);
            }
        }
    }

    private void setTranslateMessageContent(){
        if(mMessageView instanceof TextMessageItem){
            TextMessageItem item = (TextMessageItem) mMessageView;
            if(item.getMessage().getMessage() instanceof MsgItem){
                MsgItem msgItem = (MsgItem) item.getMessage().getMessage();
                SpannableStringBuilder builder = getContentSpan(item,
                        msgItem,
                        new SpannableString(msgItem.translateMsg));
                mContentView.setText(builder);
            }
        }
    }

    /**
     * Wraps MessageClick so a tap on the translate span can stop the row action for that same tap.
     */
    private void setMessageClick(BaseQuickAdapter adapter, BaseViewHolder holder){
        if(mMessageView instanceof TextMessageItem){
            TextMessageItem item = (TextMessageItem) mMessageView;
            MessageClick click = new MessageClick(adapter,
                    holder, this, item.getMessage());
            MessageClickWrap wrap = new MessageClickWrap(adapter, holder, click);
            mContentView.setOnClickListener(wrap);
        }
    }

    protected class MessageClickWrap implements View.OnClickListener {
        final BaseQuickAdapter adapter;
        final BaseViewHolder holder;
        final View.OnClickListener listener;

        MessageClickWrap(BaseQuickAdapter adapter, BaseViewHolder holder,
                         View.OnClickListener listener) {
            this.adapter = adapter;
            this.holder = holder;
            this.listener = listener;
        }

        @Override
        public void onClick(View v) {
            // a click on the translate span already handled this touch
            if (mClickHandled) {
                mClickHandled = false;
                return;
            }
            if (null != listener) {
                listener.onClick(v);
            }
        }
    }

    private class TranslateClickSpan extends ClickableSpan {
        private MsgItem msgItem;

        public TranslateClickSpan(MsgItem msgItem) {
            super();
            this.msgItem = msgItem;
        }

        @Override
        public void onClick(View view) {
            SDKLog.d(TAG, "onClick");
            mClickHandled = true;
            if(msgItem == null){
                return;
            }
            if(msgItem.canNotShowTranslateQuickActionMenu()){
                return;
            }
            // True when the translated text is showing, either because MsgItem reports it can show
            // the translation or because translation was forced and the original was not. For
            // example, isTranslatedByForce true and isOriginalLangByForce false switches the row
            // back to the original.
            boolean needToTransToOri = msgItem.canShowTranslateMsg() || (msgItem.isTranslatedByForce && !msgItem.isOriginalLangByForce);
            if(needToTransToOri){
                setOriginalMessageContent();
            }else {
                // A cached translation is shown at once; the flags are set first so that
                // setTranslateMessageContent and the next tap see the translated state.
                if(msgItem.isTranslateMsgValid()){
                    msgItem.hasTranslated = true;
                    msgItem.isTranslatedByForce = true;
                    msgItem.hasTranslatedByForce = true;
                    msgItem.isOriginalLangByForce = false;
                    setTranslateMessageContent();
                }else {
                    // With no valid translation, a request is made. isTranslating stays true until
                    // one of the two callbacks clears it.
                    msgItem.isTranslating = true;
                    TranslateHelper.translate(msgItem, new Translate.Listener() {
                        @Override
                        public void onTranslateComplete(TranslateEntry entry, TranslateResult result) {
                            msgItem.isTranslating = false;
                            msgItem.isOriginalLangByForce = false;
                            // The completion callback hands the UI update to the view's message
                            // queue instead of touching the TextView directly.
                            setTranslateTextOnUIThread(msgItem);
                        }

                        @Override
                        public void onTranslateError(TranslateEntry entry) {
                            msgItem.isTranslating = false;
                        }
                    });
                }
            }
        }
    }

    /**
     * Posts the update to mContentView. When it runs, it only redraws if a translation text exists
     * and this view is still bound to the same MsgItem. This keeps a recycled row from showing
     * another message's translation.
     */
    private void setTranslateTextOnUIThread(final MsgItem msgItem) {
        if (mContentView != null) {
            mContentView.post(new Runnable() {
                @Override
                public void run() {
                    if (msgItem.translateMsg != null
                            && mMessageView instanceof TextMessageItem
                            && ((TextMessageItem) mMessageView).getMessage().getMessage() == msgItem) {
                        setTranslateMessageContent();
                    }
                }
            });
        }
    }

    /**
     * Posts setTranslateMessageContent with no check on which message is bound or whether
     * translateMsg is set.
     */
    private void setTranslateTextOnUIThread() {
        if (mContentView != null) {
            mContentView.post(new Runnable() {
                @Override
                public void run() {
                    setTranslateMessageContent();
                }
            });
        }
    }

    /**
     * Appends the parts in a fixed order: knight icon, nickname prefix, body, translate icon. Each
     * colour span covers exactly the text it appends.
     */
    private SpannableStringBuilder getContentSpan(TextMessageItem textMessage, MsgItem msgItem, Spannable spannable){
        SpannableStringBuilder contentSb = new SpannableStringBuilder();
        if (SwitchManager.isEnable("ecg_chat_knight_icon_show")
                && SwitchManager.isEnable("knight_arena")) {
            Drawable knightIcon = textMessage.getKnightIcon();
            if (knightIcon != null) {
                // Scales the icon to the TextView line height while keeping its aspect ratio. For
                // example, a line height of 40 and an intrinsic size of 60x80 give a scale of 0.5
                // and bounds of 30x40.
                double scale = ((double) mContentView.getLineHeight()) / knightIcon.getIntrinsicHeight();
                knightIcon.setBounds(0, 0, (int) (knightIcon.getIntrinsicWidth() * scale),
                        (int) (knightIcon.getIntrinsicHeight() * scale));
                ImageSpan imageSpan = new ImageSpan(knightIcon, ImageSpan.ALIGN_BASELINE);
                // A single placeholder character at index 0 carries the ImageSpan, so the icon is
                // drawn in its place.
                contentSb.insert(0, "1");
                contentSb.setSpan(imageSpan, 0, 1,
                        Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            }
        }
        if(textMessage != null
                && textMessage.getMessage() != null
                && textMessage.getMessage().getSender() != null){
            String nickName = textMessage.getMessage().getSender().getName(true);
            if(!TextUtils.isEmpty(nickName)){
                int start = contentSb.length();
                contentSb.append(nickName).append(": ");
                ForegroundColorSpan colorSpan = new ForegroundColorSpan(Color.parseColor("#DEDEDE"));
                // The extra 2 covers the ": " separator, so it is coloured along with the name.
                contentSb.setSpan(colorSpan, start, start + nickName.length() + 2, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            }
        }
        // An empty body adds nothing, but the translate icon may still be appended.
        if(!TextUtils.isEmpty(spannable)){
            int start = contentSb.length();
            contentSb.append(spannable);
            ForegroundColorSpan colorSpan = new ForegroundColorSpan(Color.parseColor("#B8AC84"));
            contentSb.setSpan(colorSpan, start, spannable.length() + start, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        }
        appendTranslate(contentSb, msgItem);
        return contentSb;
    }

    private void appendTranslate(SpannableStringBuilder spannableBuilder, MsgItem msgItem) {
        try {
            if(msgItem == null) {
                return;
            }
            if(!isTranslateButtonVisible(msgItem)){
                return;
            }

            // Two spaces are appended: the first separates the icon from the text, and the second
            // is covered by the icon.
            spannableBuilder.append("  ");
            // Scaled to line height in the same way as the knight icon.
            Drawable translateDrawable = getContext().getResources().getDrawable(R.drawable.translate_animation_btn);
            double scale = (double) (mContentView.getLineHeight()) / translateDrawable.getIntrinsicHeight();

            int width = (int) (translateDrawable.getIntrinsicWidth() * scale);
            int height = (int) (translateDrawable.getIntrinsicHeight() * scale);
            translateDrawable.setBounds(0, 0, width, height);

            // the translate icon replaces the last appended space
            int spanStart = spannableBuilder.length() - 1;
            if (spanStart < 0) {
                return;
            }
            ImageSpan imageSpan = new ImageSpan(translateDrawable);
            spannableBuilder.setSpan(imageSpan,
                    spanStart,
                    spanStart + 1,
                    Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            // The click span sits on the same character as the image, so tapping the icon runs
            // TranslateClickSpan.
            spannableBuilder.setSpan(new TranslateClickSpan(msgItem),
                    spanStart,
                    spanStart + 1,
                    Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        } catch (Exception ex) {
            // On failure the builder may already end with the two spaces but no icon, and it is
            // still returned and shown.
            SDKLog.e(TAG, "appendTranslate err:", ex);
        }
    }

    /**
     * Hidden for the user's own messages and tip messages, when TranslateHelper disables
     * translation for the item, when the "ecg_chat_translate" switch is off, and when the original
     * is already in the target language.
     */
    private boolean isTranslateButtonVisible(MsgItem msgItem) {
        if (msgItem == null
                || msgItem.isSelfMsg()
                || msgItem.isTipMsg()) {
            return false;
        }
        if (!TranslateHelper.isTranslateEnable(msgItem)) {
            return false;
        }
        if (SwitchManager.isDisable("ecg_chat_translate")) {
            return false;
        }

        if (msgItem.isOriginalSameAsTargetLang()) {
            return false;
        }

        return true;
    }
}
