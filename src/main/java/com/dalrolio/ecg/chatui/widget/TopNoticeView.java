package com.dalrolio.ecg.chatui.widget;

import android.content.Context;
import android.util.AttributeSet;

import skin.support.widget.SkinCompatTextView;

/**
 * The notice line over the chat tabs; a tap opens its FAQ.
 */
public class TopNoticeView extends SkinCompatTextView {

    public TopNoticeView(Context context) {
        super(context);
    }

    public TopNoticeView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public TopNoticeView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public void setTitle(String title) {
        setText(title);
    }
}
