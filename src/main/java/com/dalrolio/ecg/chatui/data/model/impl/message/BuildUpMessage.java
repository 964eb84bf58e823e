/*
 * Gives building upgrade messages their own class, with the behaviour of Message unchanged.
 */
package com.dalrolio.ecg.chatui.data.model.impl.message;

import com.dalrolio.chatservice.model.MsgItem;

/**
 * A building upgrade message (posts 9, 31, 41, 43).
 */
public class BuildUpMessage extends Message {

    public BuildUpMessage(MsgItem message) {
        super(message);
    }
}
