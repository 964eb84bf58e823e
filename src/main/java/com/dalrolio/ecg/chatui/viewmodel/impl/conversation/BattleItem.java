/*
 * ConversationItem.wrap makes this for battle-type conversations. It swaps the recipient-name
 * title for a fixed language text and keeps every other behaviour of ConversationItem.
 */
package com.dalrolio.ecg.chatui.viewmodel.impl.conversation;

import com.dalrolio.ecg.chatui.data.model.IConversation;
import com.dalrolio.ecg.chatui.language.LanguageManager;

/**
 * The battle conversation, titled as the battle chat.
 */
public class BattleItem extends ConversationItem {
    private static final String TITLE_KEY = "360089";

    public BattleItem(IConversation conversation, boolean dividerEnable) {
        super(conversation, dividerEnable);
    }

    @Override
    public CharSequence getTitle() {
        return getBattleTitle();
    }

    /**
     * Static, so the same title can be read without an item; it never depends on the conversation.
     */
    public static String getBattleTitle() {
        return LanguageManager.getLangKey(TITLE_KEY);
    }
}
