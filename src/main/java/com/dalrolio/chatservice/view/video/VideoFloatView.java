/*
 * Builds a floating video player in code and adds it as its own application window at the given
 * screen rectangle. The constructor places a VideoView sized to the rectangle, a centred play
 * button and a hidden spinner in this layout. It then attaches a VideoControllerView and adds
 * itself to the Activity's WindowManager, so the Context must be an Activity. MediaPlayer
 * callbacks toggle the button and spinner and report to the VideoDot made by setVideoURI, and
 * stopVideo stops playback and removes the window.
 */
package com.dalrolio.chatservice.view.video;

import android.app.Activity;
import android.content.Context;
import android.graphics.PixelFormat;
import android.graphics.Rect;
import android.media.MediaPlayer;
import android.os.Build;
import android.util.AttributeSet;
import android.util.Log;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.VideoView;

import com.dalrolio.chatservice.R;
import com.dalrolio.chatservice.util.LogUtil;

public class VideoFloatView extends FrameLayout {

    private static final String TAG = "VideoPlayerView";
    private VideoView mVideoView;
    private ProgressBar mLoadProgressBar;
    private ImageView mPlayButton;
    private VideoControllerView mController;
    private int mCurrentPosition;
    private String mUrl;
    private VideoDot mDot;
    /**
     * Screen rectangle in pixels; the AttributeSet constructors pass an empty Rect, which gives a
     * zero-sized video and window.
     */
    private Rect mRect;

    public VideoFloatView(Context context, Rect rect) {
        super(context);
        this.mRect = rect;
        initView(getContext());
    }

    public VideoFloatView(Context context, AttributeSet attrs) {
        super(context, attrs);
        mRect = new Rect();
        initView(getContext());
    }

    public VideoFloatView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        mRect = new Rect();
        initView(getContext());
    }


    private void initView(Context context) {
        mVideoView = new VideoView(context);
        // For Rect(100, 200, 500, 425), width is 500 - 100 = 400 and height is 425 - 200 = 225,
        // and the window below is placed at x 100, y 200.
        LayoutParams videoParams = new LayoutParams(mRect.right - mRect.left, mRect.bottom - mRect.top);
        videoParams.gravity = Gravity.CENTER_HORIZONTAL | Gravity.CENTER_VERTICAL;
        addView(mVideoView, videoParams);
        mController = new VideoControllerView(context);
        mController.setAnchorView(this);
        mController.setMediaPlayer(mVideoView);
        mPlayButton = new ImageView(context);
        LayoutParams playButtonParams = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        playButtonParams.gravity = Gravity.CENTER_HORIZONTAL | Gravity.CENTER_VERTICAL;
        mPlayButton.setScaleType(ImageView.ScaleType.CENTER);
        addView(mPlayButton, playButtonParams);
        mPlayButton.setImageResource(R.drawable.video_play_btn);
        mLoadProgressBar = new ProgressBar(context, null, android.R.attr.progressBarStyleInverse);
        LayoutParams loadParams = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        loadParams.gravity = Gravity.CENTER_HORIZONTAL | Gravity.CENTER_VERTICAL;
        mLoadProgressBar.setVisibility(View.GONE);
        addView(mLoadProgressBar, loadParams);
        WindowManager.LayoutParams params = new WindowManager.LayoutParams(mRect.right - mRect.left, mRect.bottom - mRect.top,
                WindowManager.LayoutParams.TYPE_APPLICATION, 0, PixelFormat.TRANSPARENT);
        // NOT_FOCUSABLE keeps key input with the activity, NOT_TOUCH_MODAL lets touches outside
        // the rectangle reach the windows behind, and SHOW_WHEN_LOCKED keeps the window over the
        // lock screen.
        params.flags = WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE | WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL | WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED;
        // LEFT | TOP makes x and y offsets from the top-left corner rather than from the centre.
        params.gravity = Gravity.LEFT | Gravity.TOP;
        params.x = mRect.left;
        params.y = mRect.top;
        ((Activity) context).getWindowManager().addView(this, params);
        mVideoView.setOnCompletionListener(mCompletionListener);
        mVideoView.setOnErrorListener(mErrorListener);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
            mVideoView.setOnInfoListener(mInfoListener);
        }
        mVideoView.setOnPreparedListener(mPreparedListener);
        mController.setOnControlStatusListener(mControlStatusListener);
        mPlayButton.setOnClickListener(mClickListener);
        setOnTouchListener(mTouchListener);
    }

    /**
     * Shows the controller only while playing and consumes every touch on the window.
     */
    private OnTouchListener mTouchListener = new OnTouchListener() {
        @Override
        public boolean onTouch(View view, MotionEvent motionEvent) {
            if (mVideoView.isPlaying() && !mController.isShowing()) {
                mController.show();
            }
            return true;
        }
    };

    /**
     * The only caller of playVideo, and only when nothing is playing.
     */
    OnClickListener mClickListener = new OnClickListener() {
        @Override
        public void onClick(View v) {
            if (!mVideoView.isPlaying()) {
                playVideo();
            }
        }
    };

    private MediaPlayer.OnCompletionListener mCompletionListener = new MediaPlayer.OnCompletionListener() {
        @Override
        public void onCompletion(MediaPlayer mediaPlayer) {
            updatePlayButton(false);
            updateLoadStatus(false);
        }
    };

    private MediaPlayer.OnErrorListener mErrorListener = new MediaPlayer.OnErrorListener() {
        @Override
        public boolean onError(MediaPlayer mediaPlayer, int what, int extra) {
            updatePlayButton(false);
            updateLoadStatus(false);
            // Returning true stops VideoView from showing its own error dialog or calling the
            // completion listener.
            return true;
        }
    };

    private MediaPlayer.OnInfoListener mInfoListener = new MediaPlayer.OnInfoListener() {
        @Override
        public boolean onInfo(MediaPlayer mediaPlayer, int what, int extra) {
            LogUtil.printVariablesWithFuctionName(Log.VERBOSE, TAG, "what:" + what + ", extra:" + extra);
            switch (what) {
                // Rendering start and buffering end both hide the spinner and call mDot.onPlay, so
                // it fires again after each buffering pause.
                case MediaPlayer.MEDIA_INFO_VIDEO_RENDERING_START:
                case MediaPlayer.MEDIA_INFO_BUFFERING_END:
                    updateLoadStatus(false);
                    if (mDot != null) {
                        mDot.onPlay();
                    }
                    break;
                case MediaPlayer.MEDIA_INFO_BUFFERING_START:
                    updateLoadStatus(true);
                    break;
            }
            return true;
        }
    };

    private MediaPlayer.OnPreparedListener mPreparedListener = new MediaPlayer.OnPreparedListener() {
        @Override
        public void onPrepared(MediaPlayer mediaPlayer) {
            LogUtil.printVariablesWithFuctionName(Log.VERBOSE, TAG, "onPrepared");
            if (mDot != null) {
                mDot.onReady();
            }
        }
    };

    private VideoControllerView.OnControlStatusListener mControlStatusListener = new VideoControllerView.OnControlStatusListener() {
        @Override
        public void onStart() {
            LogUtil.printVariablesWithFuctionName(Log.VERBOSE, "chatservice.debug");
            updatePlayButton(true);
        }

        @Override
        public void onPause() {
            LogUtil.printVariablesWithFuctionName(Log.VERBOSE, "chatservice.debug");
            updatePlayButton(false);
            updateLoadStatus(false);
        }
    };

    /**
     * On versions below API 17 the spinner is never shown, matching the info listener being
     * registered only from that level.
     */
    private void updateLoadStatus(boolean status) {
        if (mLoadProgressBar != null && Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
            mLoadProgressBar.setVisibility(status ? View.VISIBLE : View.GONE);
        }
    }

    private void updatePlayButton(boolean status) {
        if (mPlayButton == null) {
            return;
        }
        mPlayButton.setVisibility(status ? View.GONE : View.VISIBLE);
    }

    /**
     * Treated as a file path or URL string; a new VideoDot replaces any earlier one.
     */
    public void setVideoURI(String uriStr) {
        mUrl = uriStr;
        mVideoView.setVideoPath(uriStr);
        LogUtil.printVariablesWithFuctionName(Log.VERBOSE, TAG, "Url:" + mUrl);
        mDot = new VideoDot();
    }

    private void playVideo() {
        mVideoView.requestFocus();
        mVideoView.start();
        mController.updatePausePlay();
        updatePlayButton(true);
        updateLoadStatus(true);
        if (mDot != null) {
            mDot.init();
        }
    }

    /**
     * If stopPlayback throws, the catch skips the rest, so the window stays attached and mDot.dot
     * is not called.
     */
    public void stopVideo() {
        try {
            if (mVideoView != null) {
                mVideoView.stopPlayback();
            }
            Activity activity = (Activity) getContext();
            // The window is removed and mDot.dot reported. Exceptions are logged and not rethrown.
            if (activity != null) {
                activity.getWindowManager().removeViewImmediate(this);
                if (mDot != null) {
                    mDot.dot();
                }
            }
        } catch (Exception e) {
            LogUtil.printException(e);
        }
    }

    /**
     * Only seeks; playback restarts when the play button or controller is used.
     */
    public void onResume() {
        LogUtil.printVariablesWithFuctionName(Log.VERBOSE, TAG);
		if(mCurrentPosition > 0){
            mVideoView.seekTo(mCurrentPosition);
        }
    }

    public void onPause() {
        LogUtil.printVariablesWithFuctionName(Log.VERBOSE, TAG);
		// Saved before pausing so onResume returns to the frame shown at pause.
		mCurrentPosition = mVideoView.getCurrentPosition();
		if (mVideoView.isPlaying()) {
            mVideoView.pause();
        }
        updatePlayButton(false);
        updateLoadStatus(false);
    }

}
