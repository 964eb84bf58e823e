/*
 * Wraps an inflated video view in a float overlay with a play button, a loading spinner, a
 * countdown label, a close icon and a pop-up controller. After inflation it looks up these
 * children and registers one listener set on the video view and the controller. Media-player
 * callbacks update the spinner and button and are passed on to a VideoPlayListener and to the
 * VideoDot tracker made by setVideoURI. Callers set a URI before playVideo, and pair onPause with
 * onResume so playback resumes at the saved position.
 */
package com.dalrolio.chatservice.view.video;

import android.content.Context;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Build;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.dalrolio.chatservice.R;
import com.dalrolio.chatservice.chatui.log.SDKLog;

public class AdMobVideoFloatView extends FrameLayout {

    private static final String TAG = "AdMobVideoFloatView";

    private Uri mUri;
    /**
     * Position in milliseconds saved by onPause and restored by onResume; zero means no seek is
     * made.
     */
    private int mCurrentPosition;
    /**
     * These flags gate the spinner, the overlay play button and the touch-shown controller; while
     * false, each of those stays hidden.
     */
    private boolean mShowLoadEnable = false;
    private boolean mShowPlayEnable = false;
    private boolean mShowControllerEnable = false;

    private View.OnClickListener mCloseListener;
    private VideoPlayListener mListener;
    private VideoDot mDot;

    private AdMobVideoView mVideoView;
    private ImageView mPlayButton;
    private ProgressBar mLoadProgressBar;
    private LinearLayout mVideoCloseView;
    private TextView mCountTimerView;
    private ImageView mCloseView;
    private FrameLayout mVideoOverlayView;
    private VideoControllerView mController;

    public AdMobVideoFloatView(Context context) {
        super(context);
    }

    public AdMobVideoFloatView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public AdMobVideoFloatView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    /**
     * Children are looked up only here, so every view field is null until inflation ends, and the
     * layout must contain each of these ids.
     */
    @Override protected void onFinishInflate() {
        super.onFinishInflate();
        initView();
    }

    private void initView() {
        mVideoView = findViewById(R.id.ad_mob_video_container);
        mVideoOverlayView = findViewById(R.id.ad_mob_video_overlay_container);
        mPlayButton = findViewById(R.id.ad_mob_video_play);
        mLoadProgressBar = findViewById(R.id.ad_mob_video_progress_bar);
        mVideoCloseView = findViewById(R.id.ad_mob_video_close_container);
        mCountTimerView = findViewById(R.id.ad_mob_video_count_timer);
        mCloseView = findViewById(R.id.ad_mob_video_close_icon);
        // The controller is anchored to this layout and drives mVideoView as its media player, so
        // its play and pause buttons act on the same playback.
        mController = new VideoControllerView(getContext());
        mController.setAnchorView(this);
        mController.setMediaPlayer(mVideoView);

        mVideoView.setOnCompletionListener(mCompletionListener);
        mVideoView.setOnErrorListener(mErrorListener);
        // Buffering events are only wired on API 17 and up; updateLoadStatus also returns early
        // below 17, so the spinner never changes there.
        if (Build.VERSION.SDK_INT >= 17) {
            mVideoView.setOnInfoListener(mInfoListener);
        }
        mVideoView.setOnPreparedListener(mPreparedListener);

        mController.setOnControlStatusListener(mControlStatusListener);

        mPlayButton.setOnClickListener(mClickListener);
        mCloseView.setOnClickListener(mCloseWrapListener);
        setOnTouchListener(mTouchListener);
    }

    /**
     * Shows the spinner only when both the flag and load are true; for example load true with
     * mShowLoadEnable false gives GONE.
     */
    private void updateLoadStatus(boolean load) {
        if(mLoadProgressBar == null) {
            return;
        }

        if(Build.VERSION.SDK_INT < 17) {
            return;
        }

        mLoadProgressBar.setVisibility(mShowLoadEnable && load ? View.VISIBLE : View.GONE);
    }

    /**
     * The play button is visible only when enabled and not playing; with the flag off it is always
     * GONE.
     */
    private void updatePlayButton(boolean play) {
        if(mPlayButton == null) {
            return;
        }

        if(mShowPlayEnable) {
            mPlayButton.setVisibility(!play ? View.VISIBLE : View.GONE);
        } else {
            mPlayButton.setVisibility(View.GONE);
        }
    }

    public void setVideoURI(String url) {
        mUri = Uri.parse(url);
        mVideoView.setVideoURI(mUri);
        SDKLog.d(TAG, "setVideoURI Uri:" + mUri);

        // A fresh VideoDot per source restarts its tracking; before any setVideoURI mDot is null
        // and every tracking call is skipped.
        mDot = new VideoDot();
    }

    public void setVideoURI(Uri uri) {
        mUri = uri;
        mVideoView.setVideoURI(uri);
        SDKLog.d(TAG, "setVideoURI Uri:" + mUri);

        mDot = new VideoDot();
    }

    /**
     * Returning true consumes every touch on the layout; the controller is only popped up while
     * playing, hidden and enabled.
     */
    private OnTouchListener mTouchListener = new OnTouchListener() {
        @Override public boolean onTouch(View v, MotionEvent event) {
            if(mVideoView.isPlaying() && !mController.isShowing() && mShowControllerEnable) {
                mController.show();
            }
            return true;
        }
    };

    private View.OnClickListener mCloseWrapListener = new View.OnClickListener() {
        @Override public void onClick(View v) {
            SDKLog.d(TAG, "close click.");
            if(mCloseListener != null) {
                mCloseListener.onClick(v);
            }
        }
    };

    private View.OnClickListener mClickListener =  new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            if(!mVideoView.isPlaying()) {
                playVideo();
            }
        }
    };

    /**
     * Hides the play button and shows the spinner at once; the spinner is cleared later by a
     * buffering-end or first-frame info event.
     */
    public void playVideo() {
        SDKLog.d(TAG, "playVideo");
        mVideoView.requestFocus();
        mVideoView.start();
        mController.updatePausePlay();

        updatePlayButton(true);
        updateLoadStatus(true);

        if(mDot != null) {
            mDot.init();
        }
    }

    /**
     * The finally block reports onPlayStop even when stopPlayback or the tracker throws; such an
     * exception is logged and not rethrown.
     */
    public void stopVideo() {
        try {
            if(mVideoView != null) {
                mVideoView.stopPlayback();
            }
            if(mDot != null) {
                mDot.dot();
            }
        } catch (Exception e) {
            SDKLog.e(TAG, "stopVideo err:", e);
        } finally {
            if(mListener != null) {
                mListener.onPlayStop();
            }
        }
    }

    private MediaPlayer.OnCompletionListener mCompletionListener = new MediaPlayer.OnCompletionListener() {
        @Override
        public void onCompletion(MediaPlayer mp) {
            // On completion the button returns and the spinner hides so the user can replay.
            updatePlayButton(false);
            updateLoadStatus(false);
            if(mListener != null) {
                mListener.onPlayComplete();
            }
        }
    };

    private MediaPlayer.OnErrorListener mErrorListener = new MediaPlayer.OnErrorListener() {
        @Override
        public boolean onError(MediaPlayer mp, int what, int extra) {
            updatePlayButton(false);
            updateLoadStatus(false);
            if(mListener != null) {
                mListener.onPlayError();
            }
            // Returning true marks the error as handled, so the completion listener is not also
            // invoked for it.
            return true;
        }
    };

    private MediaPlayer.OnInfoListener mInfoListener = new MediaPlayer.OnInfoListener() {

        @Override
        public boolean onInfo(MediaPlayer mp, int what, int extra) {
            SDKLog.d(TAG, "onInfo what:" + what + ", extra:" + extra);

            switch (what) {
                // Buffering start shows the spinner; buffering end and first-frame rendering both
                // hide it and report a start, so onPlayStart and mDot.onPlay can run more than
                // once per playback, once per rebuffer.
                case MediaPlayer.MEDIA_INFO_BUFFERING_START:
                    updateLoadStatus(true);
                    break;
                case MediaPlayer.MEDIA_INFO_BUFFERING_END:
                case MediaPlayer.MEDIA_INFO_VIDEO_RENDERING_START:
                    updateLoadStatus(false);
                    if(mListener != null) {
                        mListener.onPlayStart();
                    }
                    
                    if(mDot != null) {
                        mDot.onPlay();
                    }
                    break;
            }
            return true;
        }
    };

    private MediaPlayer.OnPreparedListener mPreparedListener = new MediaPlayer.OnPreparedListener() {
        @Override public void onPrepared(MediaPlayer mp) {
            // Duration and position are logged when the media is ready; only then are the listener
            // and tracker told.
            SDKLog.d(TAG, "onPrepared duration:" + mp.getDuration() + ", currentPosition:" + mp.getCurrentPosition());
            if(mListener != null) {
                mListener.onPlayPrepared();
            }

            if(mDot != null) {
                mDot.onReady();
            }
        }
    };

    /**
     * Keeps the overlay play button in step when the controller's own buttons start or pause
     * playback.
     */
    private VideoControllerView.OnControlStatusListener mControlStatusListener = new VideoControllerView.OnControlStatusListener() {
        @Override public void onStart() {
            SDKLog.d(TAG, "onStart");
            updatePlayButton(true);
        }

        @Override public void onPause() {
            SDKLog.d(TAG, "onPause");
            updatePlayButton(false);
            updateLoadStatus(false);
        }
    };

    public void setListener(VideoPlayListener listener) {
        mListener = listener;
    }

    public void setOnCloseListener(View.OnClickListener listener) {
        mCloseListener = listener;
    }

    public void onResume(){
        SDKLog.d(TAG, "onResume currentPosition:" + mCurrentPosition);
        // A saved position of zero, as before any onPause, skips the seek; start is called in
        // either case.
        if(mCurrentPosition > 0) {
            mVideoView.seekTo(mCurrentPosition);
        }
        mVideoView.start();
    }

    public void onPause() {
        SDKLog.d(TAG, "onPause");
        // Position is read before pausing so onResume can seek back to it.
        mCurrentPosition = mVideoView.getCurrentPosition();

        if (mVideoView.isPlaying()) {
            mVideoView.pause();
        }
        updatePlayButton(false);
        updateLoadStatus(false);
    }

    public int getDuration() {
        // Returns zero when the video view has not been found yet.
        return mVideoView == null ? 0 : mVideoView.getDuration();
    }

    public int getCurrentPosition() {
        return mVideoView == null ? 0 : mVideoView.getCurrentPosition();
    }

    public void setDuration(int duration) {
        SDKLog.d(TAG, "setDuration duration:" + duration);
        // INVISIBLE keeps the label's space in the layout; the text is the raw number, so 15 shows
        // "15", and zero or less hides the label but still sets its text.
        mCountTimerView.setVisibility(duration > 0 ? VISIBLE : INVISIBLE);
        mCountTimerView.setText(duration + "");
    }
    
}
