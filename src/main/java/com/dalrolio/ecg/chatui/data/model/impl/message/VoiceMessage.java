package com.dalrolio.ecg.chatui.data.model.impl.message;

import android.text.TextUtils;

import com.dalrolio.chatservice.model.MsgItem;

/**
 * A voice message (post 501); it can be played once it has a file or an uploaded url.
 */
public class VoiceMessage extends Message {

    public VoiceMessage(MsgItem message) {
        super(message);
    }

    @Override
    public boolean isValid() {
        return !TextUtils.isEmpty(getLocalPath()) || !TextUtils.isEmpty(getUrl());
    }
}
