/*
 * Attaches a copy and translate action menu to an ActionTextView showing a timeline post or a
 * comment. The feature flags are read once when the menu is attached. When translation is enabled,
 * any available translation is shown at once, appended under the text. The translate action stays
 * offered only for other users' content that has no translated message yet. Choosing translate
 * requests a translation. The listener redraws the view only if the item's text still equals the
 * translated entry's message, and then turns the translate action off.
 */
package com.dalrolio.timeline.utils;

import android.app.Activity;
import android.content.Context;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;
import android.text.method.LinkMovementMethod;
import android.text.style.ForegroundColorSpan;
import android.util.Log;

import com.dalrolio.chatservice.model.ConfigManager;
import com.dalrolio.chatservice.model.LanguageManager;
import com.dalrolio.chatservice.ndk.ECGUtils;
import com.dalrolio.chatservice.translate.Translate;
import com.dalrolio.chatservice.translate.TranslateEntry;
import com.dalrolio.chatservice.translate.TranslateManager;
import com.dalrolio.chatservice.translate.TranslateResult;
import com.dalrolio.timeline.R;
import com.dalrolio.timeline.manager.ClipboardManager;
import com.dalrolio.timeline.manager.UserManager;
import com.dalrolio.timeline.model.CommentItem;
import com.dalrolio.timeline.model.TimelineItem;
import com.dalrolio.timeline.model.User;
import com.dalrolio.timeline.widget.ActionTextView;

import net.londatiga.android.QuickAction;

import org.apache.commons.lang3.StringUtils;

public class TranslateUtils {


    public static void setActionQuick(final Context context, final ActionTextView textView, final TimelineItem timelineItem) {
        if(context == null || timelineItem == null){
            return;
        }

        // A finishing Activity returns early, so a closing screen's view is not set up.
        if(context instanceof Activity){
            if(((Activity)context).isFinishing()){
                return;
            }
        }

        // Returns before any view change when there is no text or both features are off.
        if(TextUtils.isEmpty(timelineItem.getTextSpan()) || !isActionQuickEnable()){
            return;
        }

        // These flag values are captured by the listener below, so a later change to the flags
        // does not reach a menu that is already attached.
        boolean cropEnable = ECGUtils.timeLineCropEnable();
        boolean translateEnable = ECGUtils.timeLineTranslateEnable();

        if(translateEnable){
            // Looks up a translation for the text in the game language. A null result or an empty
            // message means there is nothing to show yet.
            TranslateResult result = TranslateManager.getInstance().getTranslate(timelineItem.getTextSpan().toString(), ConfigManager.getInstance().gameLang);
            // LinkMovementMethod is set before the spans go in, so the click spans in the text
            // respond to touches.
            textView.setMovementMethod(LinkMovementMethod.getInstance());
            textView.setText(getTranslateString(timelineItem, result));
            // The translate action is kept only for content the current user did not create that
            // has no translated message yet. If the flag was off, this block is skipped and the
            // text view's text is not set here.
            translateEnable = isTranslateEnable(timelineItem) && (result == null || TextUtils.isEmpty(result.getMessage()));
        }
        textView.setEnable(cropEnable, translateEnable);
        textView.setOnActionItemClickListener(new QuickAction.OnActionItemClickListener() {
            @Override
            public void onItemClick(QuickAction source, int pos, int actionId) {
                // Action 0 copies the plain text and action 1 starts a translation; other ids do
                // nothing.
                if (actionId == 0) {
                    ClipboardManager.copy(context, timelineItem.getTextSpan().toString());
                } else if (1 == actionId) {
                    TranslateManager.getInstance().translate(timelineItem.getTextSpan().toString(), ConfigManager.getInstance().gameLang, new Translate.Listener() {
                        @Override
                        public void onTranslateComplete(TranslateEntry translateEntry, TranslateResult translateResult) {
                            // The result is used only when the item's current text equals the
                            // message that was translated, so a result for a different text is
                            // dropped. After it is shown, only the copy setting stays and
                            // translate is turned off.
                            if (timelineItem != null && !TextUtils.isEmpty(timelineItem.getTextSpan()) && timelineItem.getTextSpan().toString().equals((translateEntry.getMessage()))) {
                                textView.setText(getTranslateString(timelineItem, translateResult));
                                textView.setEnable(cropEnable, false);
                            }
                        }

                        @Override
                        public void onTranslateError(TranslateEntry translateEntry) {

                        }
                    });
                }
            }
        });
    }
    public static void setActionQuick(final Context context, final ActionTextView textView, final CommentItem commentItem) {
        setActionQuick(context, textView, commentItem, false);
    }

    /**
     * This mirrors the timeline version, but the text can start with a reply prefix naming the
     * user being answered.
     */
    public static void setActionQuick(final Context context, final ActionTextView textView, final CommentItem commentItem, final boolean canShowReplayUsername) {
        if(context == null || commentItem == null){
            return;
        }

        if(context instanceof Activity){
            if(((Activity)context).isFinishing()){
                return;
            }
        }

        if(TextUtils.isEmpty(commentItem.getCommentContent()) || !isActionQuickEnable()){
            return;
        }

        boolean cropEnable = ECGUtils.timeLineCropEnable();
        boolean translateEnable = ECGUtils.timeLineTranslateEnable();

        if(translateEnable){
            TranslateResult result = TranslateManager.getInstance().getTranslate(commentItem.getCommentContent(), ConfigManager.getInstance().gameLang);
            textView.setMovementMethod(LinkMovementMethod.getInstance());
            textView.setText(getTranslateString(context, commentItem, result, canShowReplayUsername));
            // As with posts, the translate action stays only for other users' comments that have
            // no translated message yet.
            translateEnable = isTranslateEnable(commentItem) && (result == null || TextUtils.isEmpty(result.getMessage()));
        }
        textView.setEnable(cropEnable, translateEnable);
        textView.setOnActionItemClickListener(new QuickAction.OnActionItemClickListener() {
            @Override
            public void onItemClick(QuickAction source, int pos, int actionId) {
                if (actionId == 0) {
                    ClipboardManager.copy(context, commentItem.getCommentContent());
                } else if (1 == actionId) {
                    TranslateManager.getInstance().translate(commentItem.getCommentContent(), ConfigManager.getInstance().gameLang, new Translate.Listener() {
                        @Override
                        public void onTranslateComplete(TranslateEntry translateEntry, TranslateResult translateResult) {
                            if (commentItem != null && !TextUtils.isEmpty(commentItem.getCommentContent()) && commentItem.getCommentContent().equals((translateEntry.getMessage()))) {
                                // The movement method is set again here, because the first display
                                // may have been skipped when the translation flag was off.
                                textView.setMovementMethod(LinkMovementMethod.getInstance());
                                textView.setText(getTranslateString(context, commentItem, translateResult, canShowReplayUsername));
                                textView.setEnable(cropEnable, false);
                            }
                        }

                        @Override
                        public void onTranslateError(TranslateEntry translateEntry) {

                        }
                    });
                }
            }
        });
    }

    /**
     * True if either action is enabled. Both setActionQuick methods use it as a gate.
     */
    public static boolean isActionQuickEnable() {
        return ECGUtils.timeLineCropEnable() || ECGUtils.timeLineTranslateEnable();
    }


    /**
     * Returns null for empty text, but the callers check for that first. The translation is
     * appended to the builder returned by getTextSpan, after the existing spans.
     */
    private static SpannableStringBuilder getTranslateString(TimelineItem timelineItem,TranslateResult result) {
        if(timelineItem == null || TextUtils.isEmpty(timelineItem.getTextSpan())){
            return  null;
        }
        SpannableStringBuilder builder = timelineItem.getTextSpan();
        buildTranslateBuffer(builder, timelineItem.getTextSpan().toString(), result);
        return builder;
    }

    private static SpannableStringBuilder getTranslateString(Context context,CommentItem commentItem, TranslateResult result) {
        return getTranslateString(context, commentItem, result, false);
    }

    private static SpannableStringBuilder getTranslateString(Context context,CommentItem commentItem, TranslateResult result, boolean canShowReplayUsername) {
        SpannableStringBuilder builder = new SpannableStringBuilder();
        if (commentItem == null) {
            return builder;
        }

        // With the flag set and a reply target present, the text starts with a localized label,
        // then the target's name coloured txt_nickname, then a full-width colon. The comment text
        // follows.
        if(canShowReplayUsername && !TextUtils.isEmpty(commentItem.getReplyToUsername())){
            builder.append(LanguageManager.getLangByKey("150692"));
            Spannable replayWrapUsername = new SpannableString(commentItem.getReplyToUsername());
            int color = context.getResources().getColor(R.color.txt_nickname);
            replayWrapUsername.setSpan(new ForegroundColorSpan(color), 0,commentItem.getReplyToUsername().length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            builder.append(replayWrapUsername).append("：");
        }

        if (!TextUtils.isEmpty(commentItem.getCommentContent())) {
            builder.append(commentItem.getCommentContent());
            buildTranslateBuffer(builder, commentItem.getCommentContent(), result);
        }
        return builder;
    }

    /**
     * Appends a blank line and the translated message. If the original language is known, it then
     * appends another blank line and a localized note naming that language.
     */
    private static void buildTranslateBuffer(SpannableStringBuilder builder, String srcMsg, TranslateResult result) {
        //源文本和目的文本相等 或者 原文全是数字 则不显示翻译
        if (builder == null || result == null || TextUtils.isEmpty(result.getMessage()) || isSameLang(result.getOriginalLang(), result.getTargetLang()) || TextUtils.isDigitsOnly(srcMsg)) {
            return;
        }
        builder.append("\n\n");
        builder.append(result.getMessage());

        if (TextUtils.isEmpty(result.getOriginalLang())) {
            return;
        }

        // The language code is mapped to a name for display before it is placed into the localized
        // note.
        String showOriginalLang = LanguageManager.getLangByKey("105321", LanguageManager.getOriginalLangByKey(result.getOriginalLang()));
        builder.append("\n\n");
        builder.append(showOriginalLang);
    }

    /**
     * True when the comment has no creator id, when the current user or their id is unknown, or
     * when the creator is someone else. Only the current user's own comments are excluded.
     */
    public static boolean isTranslateEnable(final CommentItem commentItem){
        if(commentItem == null){
            Log.e("TranslateManager","timelineItem is null");
            return false;
        }

        if(TextUtils.isEmpty(commentItem.getCreateUid())){
            return true;
        }

        User currentUser = UserManager.getInstance().user;
        return currentUser == null
                || TextUtils.isEmpty(currentUser.getUid())
                || !commentItem.getCreateUid().equals(currentUser.getUid());
    }

    /**
     * The same rule as for comments, but the creator id comes from the post's creator User, and a
     * missing User also counts as translatable.
     */
    public static boolean isTranslateEnable(final TimelineItem timelineItem){
        if(timelineItem == null){
            Log.e("TranslateManager","timelineItem is null");
            return false;
        }
        User user = timelineItem.getCreateUser();
        if(user == null || TextUtils.isEmpty(user.getUid())){
            return true;
        }

        User currentUser = UserManager.getInstance().user;
        return currentUser == null
                || TextUtils.isEmpty(currentUser.getUid())
                || !user.getUid().equals(currentUser.getUid());
    }

    /**
     * Matches case-insensitively. Simplified Chinese codes such as "zh_CN" and "zh-Hans" also
     * count as the same, and so do traditional ones. "zh-CN" and "zh-TW" do not. An empty code on
     * either side gives false.
     */
    public static boolean isSameLang(String srcLang, String dstLang) {
        if (StringUtils.isEmpty(srcLang) || StringUtils.isEmpty(dstLang)) {
            return false;
        }

        if (srcLang.equalsIgnoreCase(dstLang)) {
            return true;
        }

        if (isSameZhLang(srcLang, dstLang)) {
            return true;
        }

        return false;
    }

    private static boolean isSameZhLang(String srcLang, String dstLang) {
        if (StringUtils.isEmpty(srcLang) || StringUtils.isEmpty(dstLang)) {
            return false;
        }
        if (isZhCN(srcLang) && isZhCN(dstLang)) {
            return true;
        }
        if (isZhTW(srcLang) && isZhTW(dstLang)) {
            return true;
        }
        return false;
    }

    /**
     * Accepts zh-CN, zh_CN, zh-Hans and zh-CHS in any letter case.
     */
    private static boolean isZhCN(String lang) {
        if (StringUtils.isEmpty(lang)) {
            return false;
        }

        if ("zh-CN".equalsIgnoreCase(lang)
                || "zh_CN".equalsIgnoreCase(lang)
                || "zh-Hans".equalsIgnoreCase(lang)
                || "zh-CHS".equalsIgnoreCase(lang))

            return true;
        return false;
    }

    /**
     * Accepts zh-TW, zh_TW, zh-Hant and zh-CHT in any letter case.
     */
    private static boolean isZhTW(String lang) {
        if (StringUtils.isEmpty(lang)) {
            return false;
        }

        if ("zh-TW".equalsIgnoreCase(lang)
                || "zh_TW".equalsIgnoreCase(lang)
                || "zh-Hant".equalsIgnoreCase(lang)
                || "zh-CHT".equalsIgnoreCase(lang))

            return true;
        return false;
    }
}
