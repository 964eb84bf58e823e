package com.dalrolio.ecg.chatui.data.model;

import com.dalrolio.chatservice.model.MsgItem;

/**
 * The kind of row a message shows as: 0 text, 1 image (emoji), 2 tip, 3 red package, 4 member
 * attribute, 5 voice, 6 build-up, 7 lord showdown.
 */
public class MessageType {

    public static int wrapMessageType(MsgItem message) {
        if (message == null) {
            return 0;
        }
        if (message.isNewEmojMsg()) {
            return 1;
        } else if (message.isTipMsg()) {
            return 2;
        } else if (message.isRedPackageMessage()) {
            return 3;
        } else if (message.isMemberAttributeMsg()) {
            return 4;
        } else if (message.isVoiceMessage()) {
            return 5;
        } else if (message.post == 9 || message.post == 31 || message.post == 41 || message.post == 43) {
            return 6;
        } else if (message.isLordShowdownMessage()) {
            return 7;
        }
        return 0;
    }
}
