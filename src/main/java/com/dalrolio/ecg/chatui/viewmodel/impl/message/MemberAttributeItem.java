/*
 * A member attribute row that uses MEMBER_ATTRIBUTE whether the message was sent or received.
 */
package com.dalrolio.ecg.chatui.viewmodel.impl.message;

import com.dalrolio.ecg.chatui.data.model.IMessage;

/**
 * A member attribute row.
 */
public class MemberAttributeItem extends MessageItem {

    public MemberAttributeItem(IMessage message) {
        super(message);
    }

    @Override
    public int getItemType() {
        return MEMBER_ATTRIBUTE;
    }
}
