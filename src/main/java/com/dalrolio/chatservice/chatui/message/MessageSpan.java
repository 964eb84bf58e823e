/*
 * Styles one piece of a message's text on a SpannableStringBuilder. getText resolves the content
 * by contentType, and appendSpan hands the whole content to appendTextSpan, which lays colour,
 * background, click and underline spans over each match. parse and toJson move the shared settings
 * to and from JSON. Subclasses add their own spans in appendTextSpanExtension, which
 * appendTextSpan always calls last. Both colour paths go through parseColor, so an unreadable
 * colour only logs.
 */
package com.dalrolio.chatservice.chatui.message;

import android.graphics.Color;
import android.text.Spanned;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;
import android.text.style.BackgroundColorSpan;
import android.text.style.ForegroundColorSpan;
import android.text.style.UnderlineSpan;

import com.dalrolio.chatservice.chatui.log.SDKLog;
import com.dalrolio.chatservice.controller.JniController;
import com.dalrolio.chatservice.model.LanguageManager;
import com.dalrolio.chatservice.model.MsgItem;

import java.util.regex.Pattern;

import org.json.JSONObject;

/**
 * A piece of a common message's text: how its text is got (contentType), its background colour
 * and what a tap on it does (clickInfo).
 */
public class MessageSpan {

    private static final String TAG = "MessageSpan";

    /**
     * These numbers are what toJson writes and parse reads; getText treats any other value, such
     * as 1, like plain text.
     */
    public static final int CONTENT_TYPE_TEXT = 0;//原文
    public static final int CONTENT_TYPE_DIALOG = 2;//多语言key
    public static final int CONTENT_TYPE_PROPERTY = 3;//游戏道具属性

    /** A placeholder "{n}" in the content, filled with replace word n. */
    protected static final Pattern sPattern = Pattern.compile("\\{\\d+\\}");

    protected int mContentType = CONTENT_TYPE_TEXT;
    protected String mProName;
    protected String mBackgroundColor;
    protected ClickInfo mClickInfo;

    public void setContentType(int contentType) {
        mContentType = contentType;
    }

    /**
     * The text of content: as it is, the language table's text of that key, or the game's
     * property proName of that item id.
     */
    public static String getText(String content, int contentType, String proName) {
        // Null or empty content comes back unchanged, so a null stays null.
        if (TextUtils.isEmpty(content)) {
            return content;
        }
        if (contentType == CONTENT_TYPE_DIALOG) {
            return LanguageManager.getLangByKey(content);
        }
        if (contentType == CONTENT_TYPE_PROPERTY) {
            Object prop = JniController.getInstance().excuteJNIMethod("getPropById", new Object[]{content, proName});
            // Anything but a non-empty String from the game, such as null, falls back to the raw
            // id.
            return prop instanceof String && !TextUtils.isEmpty((String) prop) ? (String) prop : content;
        }
        return content;
    }

    /**
     * A colour such as "#ff0000" over start..end; an empty or unreadable colour adds nothing.
     */
    public static void appendTextColorSpan(SpannableStringBuilder ssb, int start, int end, String color) {
        Integer value = parseColor(color);
        if (ssb == null || value == null) {
            return;
        }
        ssb.setSpan(new ForegroundColorSpan(value), start, end, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
    }

    /**
     * This span's background and tap over the whole content.
     */
    public void appendSpan(MsgItem message, String content, boolean clicked, SpannableStringBuilder ssb) {
        if (TextUtils.isEmpty(content) || ssb == null) {
            return;
        }
        // Text equals source, so the loop below marks the whole content once, with no foreground
        // or underline colour.
        appendTextSpan(message, content, ssb, content, null, mBackgroundColor, null, mClickInfo, clicked);
    }

    /**
     * Marks every place of text in source: colour, background, underline, tap; then the
     * extension's own spans.
     */
    protected void appendTextSpan(MsgItem message, String source, SpannableStringBuilder ssb, String text, String color,
                                  String backgroundColor, String underlineColor, ClickInfo clickInfo, boolean clicked) {
        if (!TextUtils.isEmpty(source) && !TextUtils.isEmpty(text) && ssb != null) {
            Integer background = parseColor(backgroundColor);
            // Matches are found in source but set on ssb, so positions only line up when ssb's
            // text starts with source; the length check drops a match that would run past ssb's
            // end.
            int start = source.indexOf(text);
            while (start >= 0 && start + text.length() <= ssb.length()) {
                int end = start + text.length();
                appendTextColorSpan(ssb, start, end, color);
                if (background != null) {
                    ssb.setSpan(new BackgroundColorSpan(background), start, end, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                }
                if (clickInfo != null) {
                    ssb.setSpan(new MessageClickSpan(message, clickInfo), start, end, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                }
                // Only whether underlineColor is set matters; UnderlineSpan draws in the text's
                // own colour.
                if (!TextUtils.isEmpty(underlineColor)) {
                    ssb.setSpan(new UnderlineSpan(), start, end, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                }
                // Searching on from end keeps matches apart: source "abab" with text "ab" marks
                // 0..2 and 2..4, while "aaa" with "aa" marks only 0..2.
                start = source.indexOf(text, end);
            }
        }
        // Runs even when source or text is empty, so subclasses get their chance on every call.
        appendTextSpanExtension(message, source, clicked, ssb);
    }

    protected void appendTextSpanExtension(MsgItem message, String content, boolean clicked, SpannableStringBuilder ssb) {
    }

    public JSONObject toJson() {
        JSONObject json = new JSONObject();
        try {
            // putOpt leaves out null values, so a null proName or background is missing from the
            // JSON and parse reads it back as an empty string.
            json.putOpt("contentType", mContentType);
            json.putOpt("proName", mProName);
            json.putOpt("backgroundColor", mBackgroundColor);
            if (mClickInfo != null) {
                json.putOpt("clickInfo", mClickInfo.toJson());
            }
        } catch (Exception e) {
            SDKLog.d(TAG, "toJson err:", e);
        }
        return json;
    }

    /**
     * Reads the shared keys into span.
     */
    public static void parse(MessageSpan span, JSONObject json) {
        if (span == null || json == null) {
            return;
        }
        span.mContentType = json.optInt("contentType", CONTENT_TYPE_TEXT);
        span.mProName = json.optString("proName");
        span.mBackgroundColor = json.optString("backgroundColor");
        JSONObject click = json.optJSONObject("clickInfo");
        if (click != null) {
            // Without clickInfo the span keeps whatever mClickInfo it had.
            span.mClickInfo = ClickInfo.parse(click);
        }
    }

    private static Integer parseColor(String color) {
        if (TextUtils.isEmpty(color)) {
            return null;
        }
        try {
            // The "#" is added when missing, so "ff0000" and "#ff0000" both parse;
            // Color.parseColor throws on unknown text, which lands in the catch.
            return Color.parseColor(color.startsWith("#") ? color : "#" + color);
        } catch (Exception e) {
            SDKLog.e(TAG, "parse color err:" + color);
        }
        return null;
    }
}
