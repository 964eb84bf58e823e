/*
 * Builds the styled text shown for a timeline post. A topic theme, if present, becomes a coloured
 * and clickable label that opens that theme's timeline. The post text follows it, and every
 * occurrence of each configured special string gets its colour, bold, underline, background and
 * click spans. The coloured or thick underline is drawn by calling TextPaint's two-argument
 * setUnderlineText through reflection. If that call fails, a plain underline is drawn instead.
 */
package com.dalrolio.timeline.utils;

import android.graphics.Typeface;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.TextPaint;
import android.text.TextUtils;
import android.text.style.BackgroundColorSpan;
import android.text.style.ClickableSpan;
import android.text.style.ForegroundColorSpan;
import android.text.style.StyleSpan;
import android.text.style.UnderlineSpan;
import android.util.Log;
import android.view.View;

import com.dalrolio.chatservice.util.LogUtil;
import com.dalrolio.timeline.model.SpecialText;
import com.dalrolio.timeline.model.TimelineItem;
import com.dalrolio.timeline.model.TopicTheme;
import com.dalrolio.timeline.view.AvatarSelectActivity;
import com.dalrolio.timeline.view.MyTimelineActivity;

import java.lang.reflect.Method;
import java.util.List;

public class SpanHelper {


    private static final String TAG = "SpanHelper";


    /**
     * The theme label goes directly before the post text, with no separator.
     * SpannableStringBuilder.append copies the spans of an appended Spanned at their new offsets,
     * so the theme and special-text spans keep their positions. A null item gives an empty
     * builder.
     */
    public static SpannableStringBuilder getTextSpan(TimelineItem item){
        SpannableStringBuilder content = new SpannableStringBuilder();
        if(item == null){
            return content;
        }

        if(item.getTheme() != null){
            content.append(getTextSpan(item.getTheme()));
        }

        if(!TextUtils.isEmpty(item.getText())){
            content.append(getTextSpan(item.getText(),item.getSpecialText()));
        }
        return content;
    }

    /**
     * The colour and background spans are optional, but the click span always covers the whole
     * theme text. EXCLUSIVE_EXCLUSIVE keeps text appended after the label, such as the post text,
     * outside these spans.
     */
    public static SpannableStringBuilder getTextSpan(TopicTheme theme) {
        SpannableStringBuilder content = new SpannableStringBuilder();
        if(theme == null || TextUtils.isEmpty(theme.getText())){
            return content;
        }
        content.append(theme.getText());

        int textCount = theme.getText().length();
        if(theme.hasTextColor()){
            ForegroundColorSpan colorSpan = new ForegroundColorSpan(theme.getTextColor());
            content.setSpan(colorSpan, 0, textCount, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        }

        if(theme.hasBackgroundColor()){
            BackgroundColorSpan bgColorSpan = new BackgroundColorSpan(theme.getBackGroundColor());
            content.setSpan(bgColorSpan, 0, textCount, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        }

        content.setSpan(new ThemeClickSpan(theme), 0, textCount, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        return content;
    }

    /**
     * The text goes into a fresh builder, so each offset in the buffer equals the same offset in
     * text, which appendSpecialText relies on. Entries are applied in list order, and entries
     * whose matches overlap stack their spans.
     */
    private static SpannableStringBuilder getTextSpan(final String text, List<SpecialText> specialTextList){
        SpannableStringBuilder content = new SpannableStringBuilder();
        if(TextUtils.isEmpty(text)){
            return content;
        }
        content.append(text);

        if(specialTextList == null || specialTextList.isEmpty()){
            return content;
        }

        for(SpecialText specialText : specialTextList){
            appendSpecialText(content,text,specialText);
        }

        return content;
    }

    private static void appendSpecialText(final SpannableStringBuilder buffer, final String text, final SpecialText specialText){

        if(buffer == null || specialText == null || TextUtils.isEmpty(text)){
            return;
        }

        // An entry with no style and no click flag is skipped before any search.
        if(!hasSpan(specialText)){
            return;
        }

        final String specialStr = specialText.getText();
        // an empty pattern would match at the same index forever
        if(TextUtils.isEmpty(specialStr)){
            return;
        }

        final int specialStrLength = specialStr.length();
        int textLength = text.length();

        int currentStart = 0;
        // Matches never overlap, because the search resumes after the end of the previous match.
        // For example, text "aaaa" and pattern "aa" match at 0 and 2 only.
        while(true){

            int start = text.indexOf(specialStr, currentStart);
            //没有再找到
            if(start == -1){
                break;
            }
            currentStart = start + specialStrLength;
            if(start < 0 || start > textLength -1 ){
                LogUtil.printVariablesWithFuctionName(Log.DEBUG, TAG, "Not found text!!!");
                break;
            }

            if(specialText.hasTextColor()) {
                ForegroundColorSpan colorSpan = new ForegroundColorSpan(specialText.getTextColor());
                buffer.setSpan(colorSpan,  start, start+specialStrLength, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            }

            if(specialText.isTextBold()){
                StyleSpan boldStyleSpan = new StyleSpan(Typeface.BOLD);
                buffer.setSpan(boldStyleSpan,  start, start+specialStrLength, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            }

            // Either flag is enough; UnderlineColorText decides the colour and thickness when it
            // is drawn.
            if(specialText.hasUnderlineColor() || specialText.isUnderlineBold()){
                buffer.setSpan(new UnderlineColorText(specialText),  start, start+specialStrLength, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            }

            if(specialText.hasBackgroundColor()){
                BackgroundColorSpan backgroundRed = new BackgroundColorSpan(specialText.getBackgroundColor());
                buffer.setSpan(backgroundRed, start,start+specialStrLength, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            }

            // The click span receives only the string, not the SpecialText.
            if(specialText.canClick()){
                SpecialTextClickSpan clickSpan = new SpecialTextClickSpan(specialText.getText());
                buffer.setSpan(clickSpan,  start, start+specialStrLength, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            }
        }
    }

    public static class UnderlineColorText extends UnderlineSpan {

        private SpecialText special;
        public UnderlineColorText(SpecialText special) {
            this.special = special;
        }

        /**
         * The underline colour defaults to the paint's current colour, and the thickness is 1.0f,
         * or 5.0f when bold underline is set. The method is looked up on every draw. Any
         * exception, such as the method not being present, falls back to a plain underline in the
         * paint colour.
         */
        @Override
        public void updateDrawState(TextPaint ds) {
            try {
                int underlineColor = ds.getColor();
                if (special.hasUnderlineColor()) {
                    underlineColor = special.getUnderlineColor();
                }
                float underlineThickness = 1.0f;
                if (special.isUnderlineBold()) {
                    underlineThickness = 5.0f;
                }
                Method method = TextPaint.class.getMethod("setUnderlineText", new Class[]{int.class, float.class});
                method.invoke(ds, underlineColor, underlineThickness);
            } catch (Exception e) {
                ds.setUnderlineText(true);
            }
        }
    }

    public static class SpecialTextClickSpan extends ClickableSpan {
        private static final String TAG = "SpecialTextClickSpan";
        private String text;

        public SpecialTextClickSpan(String text) {
            this.text = text;
        }

        @Override
        public void onClick(View widget) {
            android.util.Log.d(TAG, "onClick text:" + text);
            // Every special-text click opens the avatar selection screen, whatever the string is;
            // the text is only logged.
            AvatarSelectActivity.showActivity(widget.getContext());
        }

        @Override
        public void updateDrawState(TextPaint ds) {
            // This override does not call super, so the link colour is never applied and any
            // ForegroundColorSpan colour shows. The underline is also turned off.
            ds.setUnderlineText(false);
        }
    }

    private static class ThemeClickSpan extends ClickableSpan {

        private static final String TAG = "ThemeClickSpan";
        private TopicTheme theme;

        public ThemeClickSpan(TopicTheme theme) {
            this.theme = theme;
        }

        @Override
        public void onClick(View widget) {
            android.util.Log.d(TAG, "onClick text:" );
            // Opens the timeline screen for the theme held by this span.
            MyTimelineActivity.showActivity(widget.getContext(),theme);
        }

        @Override
        public void updateDrawState(TextPaint ds) {
            ds.setUnderlineText(false);
        }
    }


    /**
     * True if at least one style or click flag is set. Otherwise appendSpecialText would search
     * the text for nothing.
     */
    private static boolean hasSpan(SpecialText special){
        if(special == null){
            return false;
        }

        return special.hasTextColor()
                || special.hasBackgroundColor()
                || special.hasUnderlineColor()
                || special.isTextBold()
                || special.isUnderlineBold()
                || special.canClick();
    }
}
