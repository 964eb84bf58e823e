/*
 * Describes one replacement word within a message: its content, text colour and underline colour,
 * on top of the fields MessageSpan provides. parse reads these three keys and then hands the
 * object to the inherited two-argument parse; toJson adds them to the base JSON. appendSpan works
 * out the display text and appends a styled span for it to the caller's builder.
 */
package com.dalrolio.chatservice.chatui.message;

import android.text.SpannableStringBuilder;
import android.text.TextUtils;

import com.dalrolio.chatservice.chatui.log.SDKLog;
import com.dalrolio.chatservice.model.MsgItem;

import org.json.JSONObject;

public class ReplaceWord extends MessageSpan {

    private static final String TAG = "ReplaceWord";
    protected String mContent = null;
    protected String mTextColor = null;
    protected String mUnderlineColor = null;

    @Override
    public void appendSpan(MsgItem message, String messageSource, boolean hasBeenRead, SpannableStringBuilder span) {
        // Nothing is appended when the message text is empty or there is no builder.
        if(TextUtils.isEmpty(messageSource) || span == null) {
            return;
        }
        // The display text comes from MessageSpan.getText using the content, the content type and
        // mProName; an empty result adds nothing.
        String text = getText(mContent, mContentType, mProName);
        if(TextUtils.isEmpty(text)) {
            return;
        }
        appendTextSpan(message, messageSource, span, text, mTextColor, mBackgroundColor, mUnderlineColor, mClickInfo, hasBeenRead);
    }

    public String getContent(){
        return getText(mContent, mContentType, mProName);
    }

    @Override
    public JSONObject toJson(){
        JSONObject json = super.toJson();

        try{
            // putOpt leaves out null fields; after parse these hold empty strings rather than
            // null, so they are written.
            json.putOpt("content", mContent);
            json.putOpt("color", mTextColor);
            json.putOpt("underlineColor", mUnderlineColor);
        }catch (Exception e){
            SDKLog.d(TAG, "toJson err:", e);
        }
        return json;
    }

    public static ReplaceWord parse(String jsonStr){
        try{
            if(TextUtils.isEmpty(jsonStr)) {
                throw new IllegalArgumentException("Json is null!");
            }

            JSONObject json = new JSONObject(jsonStr);
            return parse(json);
        }catch (Exception e){
            SDKLog.e(TAG, "parse replace word err:", e);
        }
        return null;
    }

    public static ReplaceWord parse(JSONObject json){
        try{
            if(json == null) {
                throw new IllegalArgumentException("Replace Word is null!");
            }
            ReplaceWord replaceWord = new ReplaceWord();
            // The text colour is read from the key color, the same key toJson writes.
            replaceWord.mContent = json.optString("content");
            replaceWord.mTextColor = json.optString("color");
            replaceWord.mUnderlineColor = json.optString("underlineColor");
            parse(replaceWord, json);
            return replaceWord;
        }catch (Exception e){
            SDKLog.e(TAG, "parse replace word err:", e);
        }
        return null;
    }
}
