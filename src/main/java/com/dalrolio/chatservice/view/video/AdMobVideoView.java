/*
 * A plain VideoView subclass that only passes each constructor through, so it measures and plays
 * exactly as VideoView does.
 */
package com.dalrolio.chatservice.view.video;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.VideoView;

/**
 * The reward video's player; it keeps the video's aspect ratio.
 */
public class AdMobVideoView extends VideoView {

    public AdMobVideoView(Context context) {
        super(context);
    }

    /**
     * The attribute constructors let layouts inflate this view from XML.
     */
    public AdMobVideoView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public AdMobVideoView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }
}
