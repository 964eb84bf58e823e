package com.dalrolio.ecg.chatui.data.model.impl.conversation;

import com.dalrolio.chatservice.model.ChatChannel;
import com.dalrolio.ecg.chatui.data.model.IRecipient;
import com.dalrolio.ecg.chatui.data.model.impl.BaseRecipient;
import com.dalrolio.ecg.chatui.language.LanguageManager;

/**
 * The country system channel (type 10): the country's notices. Its id is ID_SYSTEM_COUNTRY, which
 * ConversationType.toChannelType maps back to the channel type.
 */
public class CountrySystemConversation extends Conversation {

    public CountrySystemConversation(ChatChannel conversation, boolean hasMoreData, boolean hasAtMessage) {
        super(conversation, hasMoreData, hasAtMessage);
    }

    @Override
    public String getId() {
        return ID_SYSTEM_COUNTRY;
    }

    /** Named as the kingdom whose notices it holds (its chat tab's title). */
    @Override
    public IRecipient getRecipient() {
        return new BaseRecipient.Recipient(LanguageManager.getLangKey("105300"));
    }
}
