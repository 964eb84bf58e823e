/*
 * Wraps a text message for the chat list and picks its row type from isReceive, receive or send.
 */
package com.dalrolio.ecg.chatui.viewmodel.impl.message;

import com.dalrolio.ecg.chatui.data.model.IMessage;

/**
 * A text message row.
 */
public class TextMessageItem extends MessageItem {

    public TextMessageItem(IMessage message) {
        super(message);
    }

    @Override
    public int getItemType() {
        return isReceive() ? TEXT_RECEIVE_TYPE : TEXT_SEND_TYPE;
    }
}
