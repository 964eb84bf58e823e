/*
 * ConversationItem.wrap makes this for world-championship team conversations. It swaps the
 * recipient-name title for a fixed language text and keeps every other behaviour of
 * ConversationItem.
 */
package com.dalrolio.ecg.chatui.viewmodel.impl.conversation;

import com.dalrolio.ecg.chatui.data.model.IConversation;
import com.dalrolio.ecg.chatui.language.LanguageManager;

/**
 * The world-championship team conversation, titled as the team chat.
 */
public class WorldChpTeamItem extends ConversationItem {
    private static final String TITLE_KEY = "115001";

    public WorldChpTeamItem(IConversation conversation, boolean dividerEnable) {
        super(conversation, dividerEnable);
    }

    @Override
    public CharSequence getTitle() {
        return getWorldChpTeamTitle();
    }

    /**
     * Static, so the team title can be read without an item; it never looks at the conversation.
     */
    public static String getWorldChpTeamTitle() {
        return LanguageManager.getLangKey(TITLE_KEY);
    }
}
