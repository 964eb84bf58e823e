/*
 * A single centered button that toggles the attached MediaPlayerControl between playing and
 * paused. show() adds this view to the bottom of the anchor once and restarts a hide timer, so the
 * bar leaves three seconds after the latest show or click; hide() removes it. setAnchorView and
 * setMediaPlayer come first: without an anchor the bar never appears, and without a player the
 * button does nothing.
 */
package com.dalrolio.chatservice.view.video;

import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.MediaController;

/**
 * A pause/play bar laid at the bottom of its anchor for a few seconds; user pauses and starts are
 * reported to the OnControlStatusListener.
 */
public class VideoControllerView extends FrameLayout {

    /**
     * Milliseconds the bar stays after the latest show.
     */
    private static final int SHOW_TIMEOUT = 3000;

    private ViewGroup mAnchor;
    private MediaController.MediaPlayerControl mPlayer;
    private OnControlStatusListener mListener;
    private ImageButton mPauseButton;
    /**
     * Guards addView and removeView, because adding a view that already has a parent throws.
     */
    private boolean mShowing;

    private final Runnable mHideRunnable = new Runnable() {
        @Override
        public void run() {
            hide();
        }
    };

    public VideoControllerView(Context context) {
        super(context);
        mPauseButton = new ImageButton(context);
        addView(mPauseButton, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT, Gravity.CENTER));
        mPauseButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                doPauseResume();
                show();
            }
        });
    }

    public void setAnchorView(ViewGroup view) {
        mAnchor = view;
    }

    public void setMediaPlayer(MediaController.MediaPlayerControl player) {
        mPlayer = player;
    }

    public void setOnControlStatusListener(OnControlStatusListener listener) {
        mListener = listener;
    }

    public boolean isShowing() {
        return mShowing;
    }

    public void show() {
        if (!mShowing && mAnchor != null) {
            mAnchor.addView(this, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.BOTTOM));
            mShowing = true;
        }
        updatePausePlay();
        // Dropping the pending hide before posting a new one makes repeated shows extend the time
        // on screen instead of stacking timers.
        removeCallbacks(mHideRunnable);
        postDelayed(mHideRunnable, SHOW_TIMEOUT);
    }

    public void hide() {
        if (mShowing && mAnchor != null) {
            removeCallbacks(mHideRunnable);
            mAnchor.removeView(this);
            mShowing = false;
        }
    }

    public void updatePausePlay() {
        if (mPlayer == null) {
            return;
        }
        // The icon shows the action a click will take: pause while playing, play while stopped.
        mPauseButton.setImageResource(mPlayer.isPlaying()
                ? android.R.drawable.ic_media_pause : android.R.drawable.ic_media_play);
    }

    private void doPauseResume() {
        if (mPlayer == null) {
            return;
        }
        // Listeners hear only clicks on this button, not pauses or starts made through the player
        // elsewhere.
        if (mPlayer.isPlaying()) {
            mPlayer.pause();
            if (mListener != null) {
                mListener.onPause();
            }
        } else {
            mPlayer.start();
            if (mListener != null) {
                mListener.onStart();
            }
        }
        updatePausePlay();
    }

    public interface OnControlStatusListener {
        void onStart();

        void onPause();
    }
}
