package com.dalrolio.ecg.chatui.data.model.impl.conversation;

import com.dalrolio.chatservice.model.ChatChannel;
import com.dalrolio.ecg.chatui.data.model.IRecipient;
import com.dalrolio.ecg.chatui.data.model.impl.BaseRecipient;
import com.dalrolio.ecg.chatui.language.LanguageManager;

/**
 * The alliance system channel (type 8): the alliance's notices. Its id is ID_SYSTEM_ALLIANCE, which
 * ConversationType.toChannelType maps back to the channel type.
 */
public class AllianceSystemConversation extends Conversation {

    public AllianceSystemConversation(ChatChannel conversation, boolean hasMoreData, boolean hasAtMessage) {
        super(conversation, hasMoreData, hasAtMessage);
    }

    @Override
    public String getId() {
        return ID_SYSTEM_ALLIANCE;
    }

    /** Named as the alliance whose notices it holds (its chat tab's title). */
    @Override
    public IRecipient getRecipient() {
        return new BaseRecipient.Recipient(LanguageManager.getLangKey("115000"));
    }
}
