/*
 * Orders conversations for a list by the time of each one's last message, in descending order.
 */
package com.dalrolio.ecg.chatui.data.model.impl.conversation;

import com.dalrolio.ecg.chatui.data.model.IConversation;
import com.dalrolio.ecg.chatui.data.model.IMessage;

import java.util.Comparator;

/**
 * Newest last message (or draft) first; conversations without any come last.
 */
public class ConversationComparator implements Comparator<IConversation> {

    @Override
    public int compare(IConversation lhs, IConversation rhs) {
        // The arguments are swapped to sort in descending order: with times 50 and 80, the
        // conversation at 80 comes first, and equal times compare as 0.
        return Long.compare(getTime(rhs), getTime(lhs));
    }

    private static long getTime(IConversation conversation) {
        IMessage last = conversation.getLastMessage();
        // -1 stands for a conversation with no last message, placing it after any whose message
        // time is zero or more.
        return last == null ? -1 : last.getTime();
    }
}
