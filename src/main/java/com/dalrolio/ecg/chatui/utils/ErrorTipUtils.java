/*
 * Builds the localized error hint shown under an outgoing message, or returns null when no hint
 * applies. getErrorTip filters the message by direction, state and error code, then picks a branch
 * on the exact code string. Most codes become a plain localized string. For codes 105201 and
 * E100195 the hint is a localized sentence followed by a blue, underlined, clickable phrase, and
 * that span calls ChatServiceController.doHostAction with a fixed action name. The class keeps no
 * state, so calls can come in any order.
 */
package com.dalrolio.ecg.chatui.utils;

import android.graphics.Color;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;
import android.text.style.ClickableSpan;
import android.text.style.ForegroundColorSpan;
import android.text.style.UnderlineSpan;
import android.view.View;

import com.dalrolio.chatservice.chatui.log.SDKLog;
import com.dalrolio.chatservice.controller.ChatServiceController;
import com.dalrolio.chatservice.controller.SwitchUtils;
import com.dalrolio.chatservice.model.LanguageManager;
import com.dalrolio.chatservice.model.TimeManager;
import com.dalrolio.ecg.chatui.data.model.IMessage;

public class ErrorTipUtils {
    private static final String TAG = "ErrorTipUtils";

    /**
     * Returns null for received messages, for any state other than 1, for a null or empty error
     * code, when the 105201 deadline has passed, and for E100335 when
     * SwitchUtils.messageLimitDisable is set.
     */
    public static Spannable getErrorTip(IMessage message) {
        Spannable tip = null;
        if (message == null || message.isReceive()) {
            return tip;
        }
        // only messages whose sending failed carry an error tip
        if (1 != message.getState()) {
            return tip;
        }
        String errorCode = message.getErrorCode();
        if (TextUtils.isEmpty(errorCode)) {
            return tip;
        }
        long errorTime = message.getErrorTime();
        if (errorCode.equals("105201")) {
            SpannableStringBuilder spannableBuilder = null;
            // Remaining time in milliseconds until errorTime, truncated to whole seconds. For
            // example, 90,500 ms left gives 90 seconds for TimeManager.getBannerTime.
            long deltaTime = errorTime - System.currentTimeMillis();
            if (deltaTime > 0) {
                int seconds = (int) (deltaTime / 1000);
                String strBan = LanguageManager.getLangByKey("132372", TimeManager.getBannerTime(seconds));
                spannableBuilder = new SpannableStringBuilder(strBan);
                // The click styling starts where the first sentence ends, so only the appended
                // phrase turns blue, underlined and tappable.
                int start = spannableBuilder.length();
                String clickTip = LanguageManager.getLangByKey("132374");
                spannableBuilder.append(clickTip);
                spannableBuilder.setSpan(new ForegroundColorSpan(Color.rgb(0, 0, 240)),
                        start, spannableBuilder.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                spannableBuilder.setSpan(new UnderlineSpan(), start, spannableBuilder.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                ClickableSpan clickBan = new ShowHelpShiftClick();
                spannableBuilder.setSpan(clickBan, start, spannableBuilder.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            }
            // This returns null rather than an empty tip when deltaTime is zero or negative.
            return spannableBuilder;
        } else if (errorCode.equals("114104")) {
            tip = new SpannableString(LanguageManager.getLangByKey("114104"));
        } else if (errorCode.equals("E100195")) {
            SpannableStringBuilder spannableBuilder;
            String strNickName = LanguageManager.getLangByKey("132375");
            spannableBuilder = new SpannableStringBuilder(strNickName);
            int start = spannableBuilder.length();

            String clickTip = LanguageManager.getLangByKey("132376");
            spannableBuilder.append(clickTip);
            spannableBuilder.setSpan(new ForegroundColorSpan(Color.rgb(0, 0, 240)),
                    start, spannableBuilder.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            spannableBuilder.setSpan(new UnderlineSpan(), start, spannableBuilder.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            ClickableSpan clickNickName = new ChangeNickNameClick();
            spannableBuilder.setSpan(clickNickName, start, spannableBuilder.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            return spannableBuilder;
        } else if (errorCode.equals("E100196")) {
            // The current restrict level from ChatServiceController is turned into a string and
            // used as the argument of the localized template.
            String strRestrict = LanguageManager.getLangByKey("132377", ChatServiceController.getChatRestrictLevel() + "");
            tip = new SpannableString(strRestrict);

        } else if (errorCode.equals("132408")) {
            tip = new SpannableString(LanguageManager.getLangByKey(errorCode));

        } else if (errorCode.equals("105509")) {
            tip = new SpannableString(LanguageManager.getLangByKey(errorCode));
        } else if (errorCode.equals("132501")) {
            tip = new SpannableString(LanguageManager.getLangByKey("132501"));
        } else if (errorCode.equals("E100335") ) {
            // When the switch is on, tip stays null and no hint is shown.
            if (!SwitchUtils.messageLimitDisable) {
                tip = new SpannableString(LanguageManager.getLangByKey("E100335"));
            }
        } else {
            // Any other non-empty code is used directly as the language key.
            tip = new SpannableString(LanguageManager.getLangByKey(errorCode));
        }
        return tip;
    }

    /**
     * Clickable span that triggers the host action "changeNickName" with empty arguments.
     */
    private static class ChangeNickNameClick extends ClickableSpan {
        public ChangeNickNameClick() {
            super();
        }

        @Override
        public void onClick(View view) {
            SDKLog.d(TAG, "ChangeNickNameClick onClick");
            ChatServiceController.doHostAction("changeNickName", "", "", "", false);
        }
    }

    /**
     * Clickable span that triggers the host action "showHelpShift" with empty arguments.
     */
    private static class ShowHelpShiftClick extends ClickableSpan {
        public ShowHelpShiftClick() {
            super();
        }

        @Override
        public void onClick(View view) {
            SDKLog.d(TAG, "ShowHelpShiftClick onClick");
            ChatServiceController.doHostAction("showHelpShift", "", "", "", false);

        }
    }

}
