/*
 * A Message variant whose content is a one-line preview. It tests message kinds in a fixed order
 * and returns the first matching summary, otherwise it falls back to Message's content.
 */
package com.dalrolio.ecg.chatui.data.model.impl.message;

import com.dalrolio.chatservice.chatui.helper.CommonMessageHelper;
import com.dalrolio.chatservice.chatui.helper.LordShowdownHelper;
import com.dalrolio.chatservice.model.LanguageManager;
import com.dalrolio.chatservice.model.MsgItem;
import com.dalrolio.chatservice.util.CrossServiceChatHelper;

public class LastMessage extends Message {
    public LastMessage(MsgItem message) {
        super(message);
    }

    @Override
    public String getContent() {
        if (message == null)
            return "";

        // The order matters because the first match wins. Audio or voice gives a bracketed
        // localized label, then come emoji names, member attributes, common or game-share content
        // and lord showdown content.
        if (message.isAudioMessage() || message.isVoiceMessage())
            return "[" + LanguageManager.getLangByKey("132156") + "]";
        if (message.isNewEmojMsg())
            return message.parseNewEmojName();

        if (message.isMemberAttributeMsg()) {
            return CrossServiceChatHelper.getMemberAttribute(message).toString();
        }

        if (CommonMessageHelper.isCommonMessage(message) || CommonMessageHelper.isGameShare(message)) {
            return CommonMessageHelper.getMessageContent(message);
        }

        if (message.isLordShowdownMessage()) {
            return LordShowdownHelper.getContent(message);
        }

        // Any other kind uses the inherited content.
        return super.getContent();
    }
}
