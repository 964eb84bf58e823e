/*
 * Describes a special word inside a message, with content, text colour and underline colour added
 * to the fields MessageSpan provides. The JSON keys match between parse and toJson, so an object
 * written out can be read back. appendSpan turns the word into display text and appends it as a
 * styled span to the given builder, passing the click info and read state along.
 */
package com.dalrolio.chatservice.chatui.message;

import android.text.SpannableStringBuilder;
import android.text.TextUtils;

import com.dalrolio.chatservice.chatui.log.SDKLog;
import com.dalrolio.chatservice.model.MsgItem;

import org.json.JSONObject;

public class SpecialWord extends MessageSpan {

    private static final String TAG = "SpecialWord";
    protected String mContent;
    protected String mTextColor;
    protected String mUnderlineColor;

    @Override
    public void appendSpan(MsgItem message, String messageSource, boolean hasBeenRead, SpannableStringBuilder span) {
        // Returns without change for empty message text or a missing builder.
        if(TextUtils.isEmpty(messageSource) || span == null) {
            return;
        }
        // Text is derived from content, content type and mProName by MessageSpan.getText; if that
        // yields nothing, no span is added.
        String text = getText(mContent, mContentType, mProName);
        if(TextUtils.isEmpty(text)) {
            return;
        }
        appendTextSpan(message, messageSource, span, text, mTextColor, mBackgroundColor, mUnderlineColor, mClickInfo, hasBeenRead);
    }

    @Override
    public JSONObject toJson(){
        JSONObject json = super.toJson();
        try{
            // Null fields are dropped by putOpt; fields filled by parse are empty strings instead,
            // so they still appear.
            json.putOpt("content", mContent);
            json.putOpt("color", mTextColor);
            json.putOpt("underlineColor", mUnderlineColor);
        }catch (Exception e){
            SDKLog.d(TAG, "toJson err:", e);
        }
        return json;
    }

    public static SpecialWord parse(String jsonStr){
        try{
            if(TextUtils.isEmpty(jsonStr)) {
                throw new IllegalArgumentException("Json is null!");
            }

            JSONObject json = new JSONObject(jsonStr);
            SpecialWord specialWord = parse(json);

            return specialWord;
        }catch (Exception e){
            SDKLog.e(TAG, "parse special word err:", e);
        }
        return null;
    }

    public static SpecialWord parse(JSONObject json){
        try{
            if(json == null) {
                throw new IllegalArgumentException("Special Word is null!");
            }
            SpecialWord specialWord = new SpecialWord();
            // optString gives an empty string for a missing key, never null.
            specialWord.mContent = json.optString("content");
            specialWord.mTextColor = json.optString("color");
            specialWord.mUnderlineColor = json.optString("underlineColor");
            // The object and JSON go to the inherited two-argument parse for the remaining fields.
            parse(specialWord, json);
            return specialWord;
        }catch (Exception e){
            SDKLog.e(TAG, "parse special word err:", e);
        }
        return null;
    }
}
