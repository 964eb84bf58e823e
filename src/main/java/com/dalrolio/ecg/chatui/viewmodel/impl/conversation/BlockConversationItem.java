package com.dalrolio.ecg.chatui.viewmodel.impl.conversation;

import com.dalrolio.ecg.chatui.lib.R;
import com.dalrolio.ecg.chatui.viewmodel.IConversationListView;

/**
 * The stranger message box: the row standing for the blocked conversations; it opens their list.
 */
public class BlockConversationItem extends CustomListItem {

    public BlockConversationItem(IConversationListView blockConversations) {
        super("52034875", R.drawable.ecg_chatui_icon_block, blockConversations);
    }
}
