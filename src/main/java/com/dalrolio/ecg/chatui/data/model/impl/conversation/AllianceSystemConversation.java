package com.dalrolio.ecg.chatui.data.model.impl.conversation;

import com.dalrolio.chatservice.model.ChatChannel;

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
}
