/*
 * Orders messages by time in ascending order.
 */
package com.dalrolio.ecg.chatui.data.model.impl.message;

import com.dalrolio.ecg.chatui.data.model.IMessage;

import java.util.Comparator;

/**
 * Oldest first.
 */
public class MessageComparator implements Comparator<IMessage> {

    @Override
    public int compare(IMessage lhs, IMessage rhs) {
        // With times 80 and 50, the message at 50 comes first; equal times compare as 0.
        return Long.compare(lhs.getTime(), rhs.getTime());
    }
}
