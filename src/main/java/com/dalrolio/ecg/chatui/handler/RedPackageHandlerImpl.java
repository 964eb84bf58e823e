/*
 * Opens a red package dialog for a tapped message. It logs the message's attachment id and state,
 * then builds a new RedPackageDialog with the EcgRedPackageDialog style and shows that message in
 * it. Each tap creates its own dialog.
 */
package com.dalrolio.ecg.chatui.handler;

import android.content.Context;

import com.dalrolio.chatservice.chatui.handler.RedPackageHandler;
import com.dalrolio.chatservice.chatui.log.SDKLog;
import com.dalrolio.chatservice.model.MsgItem;
import com.dalrolio.ecg.chatui.dialog.RedPackageDialog;
import com.dalrolio.ecg.chatui.lib.R;

/**
 * A tap on a red package message opens its dialog.
 */
public class RedPackageHandlerImpl implements RedPackageHandler {
    private static final String TAG = "RedPackageHandlerImpl";

    @Override
    public void handleOnClick(Context context, MsgItem msgItem) {
        SDKLog.d(TAG, "handleOnClick attachmentId:" + msgItem.attachmentId + ", state:" + msgItem.messageState);
        new RedPackageDialog(context, R.style.EcgRedPackageDialog).showRedPackage(msgItem);
    }
}
