/*
 * An emoji or sticker row: received messages use IMAGE_RECEIVE_TYPE and sent ones use
 * IMAGE_SEND_TYPE.
 */
package com.dalrolio.ecg.chatui.viewmodel.impl.message;

import com.dalrolio.ecg.chatui.data.model.IMessage;

/**
 * An emoji or sticker message row.
 */
public class ImageMessageItem extends MessageItem {

    public ImageMessageItem(IMessage message) {
        super(message);
    }

    @Override
    public int getItemType() {
        return isReceive() ? IMAGE_RECEIVE_TYPE : IMAGE_SEND_TYPE;
    }
}
