/*
 * A ClickableSpan that routes a tap by the click info's jumpType. A value of 1 goes to
 * MessageExtra.gotoGame with the whole message, 2 opens the web view through ClickInfo, and any
 * other value does nothing. The span also draws without an underline.
 */
package com.dalrolio.chatservice.chatui.message;

import android.text.TextPaint;
import android.text.style.ClickableSpan;
import android.view.View;

import com.dalrolio.chatservice.chatui.log.SDKLog;
import com.dalrolio.chatservice.model.MsgItem;

public class MessageClickSpan extends ClickableSpan {

    private static final String TAG = "MessageClickSpan";

    private static final int JUMP_GAME = 1;
    private static final int JUMP_WEB_VIEW = 2;

    private ClickInfo clickInfo;
    private MsgItem message;

    public MessageClickSpan(MsgItem pItem, ClickInfo pClickInfo) {
        message = pItem;
        clickInfo = pClickInfo;
    }

    @Override
    public void onClick(View widget) {
        if (clickInfo == null) {
            return;
        }
        SDKLog.d(TAG, "onClick info:" + clickInfo);
        if (clickInfo.jumpType == JUMP_GAME) {
            // The game jump receives the message item rather than this click info.
            MessageExtra.gotoGame(widget.getContext(), message);
        } else if (clickInfo.jumpType == JUMP_WEB_VIEW) {
            clickInfo.gotoWebView(widget.getContext());
        }
    }

    /**
     * Super is not called, so only the underline setting is applied to the paint and the default
     * link color is not.
     */
    @Override
    public void updateDrawState(TextPaint ds) {
        //设置超链接没有下划线
        ds.setUnderlineText(false);
    }
}
