package com.dalrolio.ecg.chatui.viewmodel.impl.conversation;

import com.dalrolio.ecg.chatui.data.model.IConversation;
import com.dalrolio.ecg.chatui.viewmodel.IConversationListView;
import com.dalrolio.ecg.chatui.viewmodel.IConversationView;

import java.util.ArrayList;
import java.util.List;

/**
 * The rows of a conversation list; the unread total adds up every row's unread count.
 */
public class ConversationListItem implements IConversationListView {
    private final List<IConversationView> conversations;

    public ConversationListItem(List<IConversationView> conversations) {
        this.conversations = conversations == null ? new ArrayList<IConversationView>() : conversations;
    }

    @Override
    public List<IConversationView> getConversions() {
        return conversations;
    }

    @Override
    public int getUnreadCount() {
        int count = 0;
        for (IConversationView view : conversations) {
            count += view.getUnreadCount();
        }
        return count;
    }

    /**
     * Each conversation as its row, every row but the last with a divider.
     */
    public static IConversationListView wrap(List<IConversation> conversations) {
        List<IConversationView> views = new ArrayList<>();
        if (conversations != null) {
            for (int i = 0; i < conversations.size(); i++) {
                views.add(ConversationItem.wrap(conversations.get(i), i < conversations.size() - 1));
            }
        }
        return new ConversationListItem(views);
    }
}
