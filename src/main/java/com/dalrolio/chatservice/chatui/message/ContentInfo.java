/*
 * Extends MessageSpan with normal and clicked text colors, a list of special words and a list of
 * replace words. getContent turns raw text into display text by replacing each sPattern match with
 * the content of the replace word its index selects. getSpan builds a styled span using the color
 * for the current clicked state. appendTextSpanExtension layers every special word's and replace
 * word's own spans after the inherited ones. parse reads both lists from JSON, skipping entries
 * that fail to parse, and toJson writes them back.
 */
package com.dalrolio.chatservice.chatui.message;

import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;

import com.dalrolio.chatservice.chatui.log.SDKLog;
import com.dalrolio.chatservice.model.MsgItem;

import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;

import org.json.JSONArray;
import org.json.JSONObject;

public class ContentInfo extends MessageSpan {

    private static final String TAG = "ContentInfo";

    protected String mTextColor;//正常状态下文字颜色
    protected String mClickedTextColor;//点击时文字颜色
    protected List<SpecialWord> mSpecialWords;//特殊文字
    protected List<ReplaceWord> mReplaceWords;//替换的文字

    /**
     * Falls back to the original text when it is empty or when substitution produces an empty
     * result.
     */
    public String getContent(String original) {
        if (TextUtils.isEmpty(original)) {
            return original;
        }
        String ret = getReplaceContent(original);
        if (TextUtils.isEmpty(ret)) {
            return original;
        }
        return ret;
    }

    /**
     * The clicked flag picks between mClickedTextColor and mTextColor; the background color and
     * click info come from the inherited fields.
     */
    public Spannable getSpan(MsgItem message, String content, boolean clicked) {
        SpannableStringBuilder ssb = new SpannableStringBuilder(content);
        appendTextSpan(message, content, ssb, content, clicked ? mClickedTextColor : mTextColor, mBackgroundColor
                , null, mClickInfo, false);
        return ssb;
    }

    @Override
    protected void appendTextSpanExtension(MsgItem message, String content, boolean clicked, SpannableStringBuilder ssb) {
        super.appendTextSpanExtension(message, content, clicked, ssb);
        for (SpecialWord word : mSpecialWords) {
            word.appendSpan(message, content, clicked, ssb);
        }
        for (ReplaceWord word : mReplaceWords) {
            word.appendSpan(message, content, clicked, ssb);
        }
    }

    private String getReplaceContent(String original) {
        try {
            if (TextUtils.isEmpty(original)) {
                return original;
            }
            StringBuffer buffer = new StringBuffer();
            // The text is first resolved through the inherited getText with mContentType and
            // mProName before placeholders are searched.
            String ret = getText(original, mContentType, mProName);
            Matcher matcher = sPattern.matcher(ret);
            while (matcher.find()) {
                String group = matcher.group();
                String replace = getReplace(group);
                if (replace == null) {
                    replace = "";
                }
                // quoteReplacement keeps any $ or \ in the replacement literal. An unresolved
                // index yields "", so its placeholder is removed from the text.
                matcher.appendReplacement(buffer, Matcher.quoteReplacement(replace));
            }
            matcher.appendTail(buffer);
            original = buffer.toString();
        } catch (Exception e) {
        }
        return original;
    }

    /**
     * Drops the first and last characters of the match and parses the rest as an index; inner text
     * "2" returns mReplaceWords.get(2). A match shorter than three characters, a non-numeric
     * middle or an out-of-range index logs and returns null.
     */
    private String getReplace(String content) {
        try {
            if (TextUtils.isEmpty(content) || content.length() < 3) {
                throw new IllegalArgumentException("Replace content err!");
            }
            int index = Integer.parseInt(content.substring(1, content.length() - 1));
            if (index >= 0 && index < mReplaceWords.size()) {
                return mReplaceWords.get(index).getContent();
            }
        } catch (Exception e) {
            SDKLog.e(TAG, "getReplace err:", e);
        }
        return null;
    }

    @Override
    public JSONObject toJson() {
        JSONObject json = super.toJson();
        try {
            json.put("textColor", mTextColor);
            json.put("clickedTextColor", mClickedTextColor);

            // Each list is written only when non-empty, and null entries are skipped, so parsing
            // the output restores the same usable entries.
            if (mSpecialWords != null && !mSpecialWords.isEmpty()) {
                JSONArray arrays = new JSONArray();
                for (SpecialWord word : mSpecialWords) {
                    if (word != null) {
                        arrays.put(word.toJson());
                    }
                }
                json.putOpt("specialWords", arrays);
            }
            if (mReplaceWords != null && !mReplaceWords.isEmpty()) {
                JSONArray arrays = new JSONArray();
                for (ReplaceWord word : mReplaceWords) {
                    if (word != null) {
                        arrays.put(word.toJson());
                    }
                }
                json.putOpt("replaceWords", arrays);
            }
        } catch (Exception e) {
            SDKLog.d(TAG, "toJson err:", e);
        }

        return json;
    }

    public static ContentInfo parse(String info) {
        try {
            if (TextUtils.isEmpty(info)) {
                throw new IllegalArgumentException("Json is null!");
            }
            return parse(new JSONObject(info));
        } catch (Exception e) {
            SDKLog.e(TAG, "parse content info err:", e);
        }
        return null;
    }

    public static ContentInfo parse(JSONObject json) {
        try {
            if (json == null) {
                throw new IllegalArgumentException("Content Info is null!");
            }
            ContentInfo info = new ContentInfo();
            info.mTextColor = json.optString("textColor");
            info.mClickedTextColor = json.optString("clickedTextColor");
            // The inherited fields are filled from the same JSON object.
            MessageSpan.parse(info, json);
            List<SpecialWord> words = new ArrayList<>();
            JSONArray arrays = json.optJSONArray("specialWords");
            if (arrays != null) {
                for (int i = 0; i < arrays.length(); i++) {
                    SpecialWord word = SpecialWord.parse(arrays.optJSONObject(i));
                    if (word != null) {
                        words.add(word);
                    }
                }
            }
            info.mSpecialWords = words;

            List<ReplaceWord> replaceWords = new ArrayList<>();
            arrays = json.optJSONArray("replaceWords");
            if (arrays != null) {
                for (int i = 0; i < arrays.length(); i++) {
                    // Entries whose parse returns null are dropped. Placeholder indexes in
                    // getReplace then count positions in this filtered list, not in the JSON
                    // array.
                    ReplaceWord word = ReplaceWord.parse(arrays.optJSONObject(i));
                    if (word != null) {
                        replaceWords.add(word);
                    }
                }
            }
            info.mReplaceWords = replaceWords;
            return info;
        } catch (Exception e) {
            SDKLog.e(TAG, "parse content info err:", e);
        }
        return null;
    }
}
