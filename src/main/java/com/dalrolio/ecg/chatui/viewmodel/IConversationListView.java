package com.dalrolio.ecg.chatui.viewmodel;

import java.util.List;

/**
 * The rows of a conversation list and their unread total.
 */
public interface IConversationListView {

    List<IConversationView> getConversions();

    int getUnreadCount();
}
