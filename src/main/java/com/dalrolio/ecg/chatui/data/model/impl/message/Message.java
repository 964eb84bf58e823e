package com.dalrolio.ecg.chatui.data.model.impl.message;

import com.dalrolio.chatservice.model.MsgItem;

/**
 * A message as BaseMessage reads it.
 */
public class Message extends BaseMessage {

    public Message(MsgItem message) {
        super(message);
    }
}
