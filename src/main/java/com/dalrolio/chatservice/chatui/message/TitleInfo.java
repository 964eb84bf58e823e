/*
 * Holds a message title: its content, content type and two text colours, one for normal and one
 * for expired display. getTitle works out the text through MessageSpan.getText, and getSpan
 * colours the whole given title with the normal or gray colour depending on isExpire. parse and
 * toJson map these fields to and from JSON using the same keys.
 */
package com.dalrolio.chatservice.chatui.message;

import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;

import com.dalrolio.chatservice.chatui.log.SDKLog;

import org.json.JSONObject;

public class TitleInfo {

    private static final String TAG = "TitleInfo";
    private String mContent;
    protected int mContentType;
    protected String mTextColor;
    protected String mTextGrayColor;

    public TitleInfo(){}

    public String getTitle(){
        // Passes null as the third argument of getText.
        return MessageSpan.getText(mContent, mContentType, null);
    }

    public Spannable getSpan(String title, boolean isExpire){
        SpannableStringBuilder span = new SpannableStringBuilder(title);
        // The colour spans the full title, from 0 to its length; title must not be null.
        MessageSpan.appendTextColorSpan(span, 0, title.length(), isExpire ? mTextGrayColor : mTextColor);
        return span;
    }

    public JSONObject toJson(){
        JSONObject json = new JSONObject();

        try{
            if(mContent != null) {
                json.putOpt("content", mContent);
            }
            // contentType is always written, even when 0; the string fields are written only when
            // non-null.
            json.putOpt("contentType", mContentType);
            if(mTextColor != null) {
                json.putOpt("textColor", mTextColor);
            }
            if(mTextGrayColor != null){
                json.putOpt("textGrayColor", mTextGrayColor);
            }
        }catch (Exception e){
            SDKLog.d(TAG, "toJson err:", e);
        }
        return json;
    }

    public static TitleInfo parse(String jsonStr){
        try{
            // Empty input becomes an exception, so both it and bad JSON end up logged with a null
            // result.
            if(TextUtils.isEmpty(jsonStr)) {
                throw new IllegalArgumentException("Json is null!");
            }

            JSONObject json = new JSONObject(jsonStr);
            TitleInfo titleInfo = parse(json);

            return titleInfo;
        }catch (Exception e){
            SDKLog.e(TAG, "parse title info err:", e);
        }
        return null;
    }

    public static TitleInfo parse(JSONObject json){
        try{
            if(json == null) {
                throw new IllegalArgumentException("Special Word is null!");
            }
            TitleInfo titleInfo = new TitleInfo();
            titleInfo.mContent = json.optString("content");
            // Missing keys give contentType 0 and empty strings, so after parse no string field is
            // null and toJson writes every key.
            titleInfo.mContentType = json.optInt("contentType");
            titleInfo.mTextColor = json.optString("textColor");
            titleInfo.mTextGrayColor = json.optString("textGrayColor");
            return titleInfo;
        }catch (Exception e){
            SDKLog.e(TAG, "parse title info err:", e);
        }
        return null;
    }
}
