package com.dalrolio.chatservice.chatui.handler;

import android.content.Context;

import com.dalrolio.chatservice.model.MsgItem;

/**
 * Handles a tap on a red package message.
 */
public interface RedPackageHandler {

    void handleOnClick(Context context, MsgItem msgItem);
}
