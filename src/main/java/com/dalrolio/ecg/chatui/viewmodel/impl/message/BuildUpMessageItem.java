/*
 * A building-upgrade row whose layout follows the side: received messages use
 * BUILD_UP_RECEIVE_TYPE and sent ones use BUILD_UP_SEND_TYPE.
 */
package com.dalrolio.ecg.chatui.viewmodel.impl.message;

import com.dalrolio.ecg.chatui.data.model.IMessage;

/**
 * A building upgrade message row.
 */
public class BuildUpMessageItem extends MessageItem {

    public BuildUpMessageItem(IMessage message) {
        super(message);
    }

    @Override
    public int getItemType() {
        return isReceive() ? BUILD_UP_RECEIVE_TYPE : BUILD_UP_SEND_TYPE;
    }
}
