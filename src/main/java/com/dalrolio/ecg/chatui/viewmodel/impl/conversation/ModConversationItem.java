package com.dalrolio.ecg.chatui.viewmodel.impl.conversation;

import com.dalrolio.ecg.chatui.lib.R;
import com.dalrolio.ecg.chatui.viewmodel.IConversationListView;

/**
 * The row standing for the conversations with mods; it opens their list.
 */
public class ModConversationItem extends CustomListItem {

    public ModConversationItem(IConversationListView modConversations) {
        super("52034877", R.drawable.ecg_chatui_icon_mod, modConversations);
    }
}
