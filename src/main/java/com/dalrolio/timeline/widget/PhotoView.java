/*
 * Stacks two full-size images: the avatar inset on every side and the frame on top of it. Callers
 * load into each through its getter.
 */
package com.dalrolio.timeline.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;
import android.widget.ImageView;

/**
 * A user's picture: the avatar with the avatar frame (head box) drawn over it.
 */
public class PhotoView extends FrameLayout {
    private final ImageView avatarView;
    private final ImageView frameView;

    public PhotoView(Context context, AttributeSet attrs) {
        super(context, attrs);
        avatarView = new ImageView(context);
        frameView = new ImageView(context);
        // A 6 dp inset, 12 pixels at density 2, so the avatar sits inside the frame's border.
        int inset = (int) (6 * getResources().getDisplayMetrics().density);
        LayoutParams lp = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
        lp.setMargins(inset, inset, inset, inset);
        addView(avatarView, lp);
        // Added second, so it is drawn over the avatar.
        addView(frameView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
    }

    public ImageView getAvatarView() {
        return avatarView;
    }

    public ImageView getFrameView() {
        return frameView;
    }
}
