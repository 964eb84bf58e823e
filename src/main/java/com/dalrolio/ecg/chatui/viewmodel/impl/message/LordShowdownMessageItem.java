/*
 * A lord showdown row that uses LORD_SHOWDOWN_TYPE for sent and received messages alike.
 */
package com.dalrolio.ecg.chatui.viewmodel.impl.message;

import com.dalrolio.ecg.chatui.data.model.IMessage;

/**
 * A lord showdown card row.
 */
public class LordShowdownMessageItem extends MessageItem {

    public LordShowdownMessageItem(IMessage message) {
        super(message);
    }

    @Override
    public int getItemType() {
        return LORD_SHOWDOWN_TYPE;
    }
}
