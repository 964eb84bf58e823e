/*
 * Wraps a red package message for the chat list and picks its row type from isReceive, giving
 * receive and send rows their own layouts.
 */
package com.dalrolio.ecg.chatui.viewmodel.impl.message;

import com.dalrolio.ecg.chatui.data.model.IMessage;

/**
 * A red package message row.
 */
public class RedPackageMessageItem extends MessageItem {

    public RedPackageMessageItem(IMessage message) {
        super(message);
    }

    @Override
    public int getItemType() {
        return isReceive() ? RED_PACKAGE_RECEIVE_TYPE : RED_PACKAGE_SEND_TYPE;
    }
}
