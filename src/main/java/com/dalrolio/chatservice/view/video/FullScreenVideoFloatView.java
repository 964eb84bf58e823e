/*
 * Shows a full-screen video from an inflated layout that holds a FullScreenVideoView, a play
 * button, a loading spinner and a skip area, and drives them from MediaPlayer callbacks. Once
 * inflation finishes, initView finds the child views, anchors a VideoControllerView to this layout
 * and registers the listeners. These listeners toggle the button and spinner and forward events to
 * the VideoPlayListener and to the VideoDot made by each setVideoURI call. playVideo starts
 * playback and a countdown that reveals the skip icon after skipStartShowOffset seconds, while any
 * touch reveals it at once. onPause stores the position that onResume seeks back to.
 */
package com.dalrolio.chatservice.view.video;

import android.content.Context;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Build;
import android.os.CountDownTimer;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;
import com.dalrolio.chatservice.R;
import com.dalrolio.chatservice.chatui.log.SDKLog;
import com.dalrolio.chatservice.chatui.video.VideoManager;
import com.dalrolio.chatservice.model.LanguageManager;

public class FullScreenVideoFloatView extends FrameLayout {

    /**
     * Built from the runtime class, so a subclass logs under its own name.
     */
    private final String TAG = getClass().getSimpleName();
    private FrameLayout mVideoOverlayView;
    private FullScreenVideoView mVideoView;
    private ProgressBar mLoadProgressBar;
    private ImageView mPlayButton;
    private VideoControllerView mController;
    /**
     * Milliseconds saved by onPause; onResume seeks only when it is above zero, so a pause at the
     * very start resumes from wherever the player stands.
     */
    private int mCurrentPosition;
    private Uri mUri;
    /**
     * Null until setVideoURI runs and replaced on every call, which is why each use is guarded.
     */
    private VideoDot mDot;
    //显示LoadBar
    private boolean mShowLoadEnable = true;
    //显示播放、暂停按钮
    private boolean mShowPlayEnable = true;
    //显示控制器
    private boolean mShowControllerEnable = true;
    //显示跳过按钮
    private boolean mShowSkipEnable = false;
    //跳过按钮是否可用
    private boolean mSkipEnable = false;
    //是否显示skip文字,默认为图片形式
    private boolean mSkipTvEnable = false;
    //为true时忽略setSkipDuration的倒计时设置
    private boolean mSkipAlwaysShow = false;
    private VideoPlayListener mListener;
    private ImageView mSkipView;
    private TextView mSkipText;
    private FrameLayout mVideoSkipView;
    private LinearLayout mSkipLv;
    private TextView mCountTimerView;
    private CountDownTimer skipOffsetTimer;//跳过倒计时
    /**
     * Seconds before the skip icon appears; 3 gives a 3000 ms timer ticking every 1000 ms, and 0
     * or less starts no timer, so only a touch or setSkipDuration reveals the icon.
     */
    private int skipStartShowOffset;

    public FullScreenVideoFloatView(Context context) {
        super(context);
    }

    public FullScreenVideoFloatView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public FullScreenVideoFloatView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        // Child lookups need the inflated children, so this runs here rather than in the
        // constructors; a view built in code without inflation never calls initView.
        initView();
    }
    /**
     * Cancels any earlier timer first so repeated playVideo calls never stack timers, then starts
     * one only if skipping is allowed, the icon is not already on screen and the offset is
     * positive.
     */
    private void startSkipOffsetTimer() {
        Log.i(TAG, "start count down time to show skip view"+"--mskipEnable:"+mShowSkipEnable+" mSkipTvEnable:"+mSkipTvEnable);
        stopSkipOffsetTimer();
        if(!mShowSkipEnable)
            return;
        if (!IsSkipViewShowing()&&skipStartShowOffset>0) {
            skipOffsetTimer = new CountDownTimer(skipStartShowOffset * 1000, 1000) {
                @Override
                public void onTick(long millisUntilFinished) {
                    //这里会每隔1000ms执行一次
                    Log.i(TAG, "onTick" + millisUntilFinished);
                }

                @Override
                public void onFinish() {
                    Log.i(TAG, "onFinish:begin To show skip" );
                    // Reveals the icon and sets mSkipEnable, which mSkipListener checks before
                    // acting.
                    mSkipView.setVisibility(mShowSkipEnable ? View.VISIBLE : View.INVISIBLE);
                    mSkipText.setVisibility(mSkipTvEnable ? View.VISIBLE : View.GONE);
                    mSkipEnable = true;
                    FullScreenVideoFloatView.this.invalidate();
                }
            }.start();
        }
    }

    private void stopSkipOffsetTimer() {
        if (skipOffsetTimer != null) {
            skipOffsetTimer.cancel();
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        // Cancels the timer so its onFinish cannot touch the child views after this view leaves
        // the window.
        stopSkipOffsetTimer();
        super.onDetachedFromWindow();
    }
    private boolean IsSkipViewShowing(){
        // isShown also needs every ancestor to be visible and the view attached, so a hidden skip
        // container makes this false.
        return mSkipView!=null&&mSkipView.isShown();
    }
    private void initView() {
        mVideoView = findViewById(R.id.screen_video_container);
        mVideoOverlayView = findViewById(R.id.screen_video_overlay_container);
        mPlayButton = findViewById(R.id.screen_video_play);
        mLoadProgressBar = findViewById(R.id.screen_video_progress_bar);
        mVideoSkipView = findViewById(R.id.screen_video_skip_container);
        mCountTimerView = findViewById(R.id.screen_video_count_timer);
        mSkipLv = findViewById(R.id.screen_video_play_guide_skip_lv);
        mSkipView = findViewById(R.id.screen_video_skip_icon);
        mSkipText = findViewById(R.id.screen_video_skip_tv);


        // The controller is built in code rather than inflated; it is anchored to this layout and
        // drives mVideoView.
        mController = new VideoControllerView(getContext());
        mController.setAnchorView(this);
        mController.setMediaPlayer(mVideoView);
        mVideoView.setOnCompletionListener(mCompletionListener);
        mVideoView.setOnErrorListener(mErrorListener);
        // Info events are only hooked on API 17 and up; updateLoadStatus carries the same check,
        // so on older versions the spinner is never touched.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
            mVideoView.setOnInfoListener(mInfoListener);
        }
        mVideoView.setOnPreparedListener(mPreparedListener);
        mController.setOnControlStatusListener(mControlStatusListener);
        mPlayButton.setOnClickListener(mClickListener);
        // Both the container and the icon route to the same skip handler.
        mVideoSkipView.setOnClickListener(mSkipListener);
        mSkipView.setOnClickListener(mSkipListener);
        setOnTouchListener(mTouchListener);
        mSkipText.setText(LanguageManager.getLangByKey("683811"));
        mSkipText.invalidate();

        // Loads the skip icon from the splash manager's URL, with the bundled drawable as
        // placeholder and on error; an empty or null URL uses the drawable directly.
        String url =
                VideoManager.getInstance().getSplashManager()
                        .getSplashSkipUrl();
        if(TextUtils.isEmpty(url)){
            mSkipView.setImageResource(R.drawable.cs_play_video_speed);
        }else{
            Glide.with(getContext())
                    .load(url)
                    .apply(RequestOptions.placeholderOf(R.drawable.cs_play_video_speed)
                            .error(R.drawable.cs_play_video_speed))
                    .into(mSkipView);
        }
    }


    /**
     * Consumes every touch: it shows the controller only while playing and enabled, and the first
     * touch also reveals skip and cancels the countdown.
     */
    private OnTouchListener mTouchListener = new OnTouchListener() {
        @Override
        public boolean onTouch(View view, MotionEvent motionEvent) {
            if (mVideoView.isPlaying() && !mController.isShowing()&&mShowControllerEnable) {
                mController.show();
            }
            if (!IsSkipViewShowing()) {
                mSkipView.setVisibility(mShowSkipEnable ? View.VISIBLE : View.INVISIBLE);
                mSkipText.setVisibility(mSkipTvEnable ? View.VISIBLE : View.GONE);
                FullScreenVideoFloatView.this.invalidate();
                mSkipEnable = true;
                stopSkipOffsetTimer();
            }
            return true;
        }
    };

    /**
     * Ignored until mSkipEnable is true. In text mode it pauses, saving the position, and reports
     * onPlayStop without releasing the player; in icon mode stopVideo releases it and reports
     * instead.
     */
    private View.OnClickListener mSkipListener = new OnClickListener() {
        @Override
        public void onClick(View view) {
            SDKLog.d(TAG, "skip click.");
            if (mSkipEnable) {
                if (mSkipTvEnable) {
                    if (mVideoView.isPlaying()) {
                        onPause();
                    }
                    if (mListener != null) {
                        mListener.onPlayStop();
                    }
                } else {
                    stopVideo();
                }
            }
        }
    };

    /**
     * Starts playback only when not already playing, so repeated taps do not restart the timer or
     * re-init mDot.
     */
    OnClickListener mClickListener = new OnClickListener() {
        @Override
        public void onClick(View v) {
            if (!mVideoView.isPlaying()) {
                playVideo();
            }
        }
    };


    /**
     * Resets the button and spinner before the listener hears of completion.
     */
    private MediaPlayer.OnCompletionListener mCompletionListener = new MediaPlayer.OnCompletionListener() {
        @Override
        public void onCompletion(MediaPlayer mediaPlayer) {
            updatePlayButton(false);
            updateLoadStatus(false);
            if (mListener != null) {
                mListener.onPlayComplete();
            }
        }
    };

    private MediaPlayer.OnErrorListener mErrorListener = new MediaPlayer.OnErrorListener() {
        @Override
        public boolean onError(MediaPlayer mediaPlayer, int what, int extra) {
            updatePlayButton(false);
            updateLoadStatus(false);
            if (mListener != null) {
                mListener.onPlayError();
            }
            // Returning true tells VideoView the error is handled, so it shows no dialog of its
            // own and does not call the completion listener.
            return true;
        }
    };

    private MediaPlayer.OnInfoListener mInfoListener = new MediaPlayer.OnInfoListener() {
        @Override
        public boolean onInfo(MediaPlayer mediaPlayer, int what, int extra) {
			SDKLog.d(TAG, "onInfo what:" + what + ", extra:" + extra);
            switch (what) {
                // Rendering start and buffering end are both treated as playback starting, so
                // onPlayStart and mDot.onPlay fire again after every buffering pause.
                case MediaPlayer.MEDIA_INFO_VIDEO_RENDERING_START:
                case MediaPlayer.MEDIA_INFO_BUFFERING_END:
                    updateLoadStatus(false);
                    if (mListener != null) {
                        mListener.onPlayStart();
                    }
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
			SDKLog.d(TAG, "onPrepared duration:" + mediaPlayer.getDuration()
					+ ", currentPosition:" + mediaPlayer.getCurrentPosition());

            if (mListener != null) {
                mListener.onPlayPrepared();
            }
            if (mDot != null) {
                mDot.onReady();
            }
        }
    };

    /**
     * Mirrors play and pause from the controller onto the play button.
     */
    private VideoControllerView.OnControlStatusListener mControlStatusListener = new VideoControllerView.OnControlStatusListener() {
        @Override
        public void onStart() {
            SDKLog.d(TAG, "onStart");
            updatePlayButton(true);
        }

        @Override
        public void onPause() {
            SDKLog.d(TAG, "onPause");
            updatePlayButton(false);
            updateLoadStatus(false);
        }
    };

    private void updateLoadStatus(boolean status) {
        if (mLoadProgressBar != null && Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
            // Visible only when both mShowLoadEnable and status are true; with mShowLoadEnable
            // false the spinner always stays GONE.
            mLoadProgressBar.setVisibility(mShowLoadEnable && status ? View.VISIBLE : View.GONE);
        }
    }

    /**
     * status true means playing, which hides the button; with mShowPlayEnable false it stays GONE
     * whatever the status.
     */
    private void updatePlayButton(boolean status) {
        if (mPlayButton == null) {
            return;
        }
        if (mShowPlayEnable) {
            mPlayButton.setVisibility(status ? View.GONE : View.VISIBLE);
        }else {
            mPlayButton.setVisibility(View.GONE);
        }
    }

    public void setVideoURI(String uriStr) {
        // Each call discards the previous VideoDot, so events already reported to it are not
        // carried over.
        mUri = Uri.parse(uriStr);
        mVideoView.setVideoURI(mUri);
        SDKLog.d(TAG, "setVideoURI Uri:" + mUri);
        mDot = new VideoDot();
    }

    public void setVideoURI(Uri uri) {
        mUri = uri;
        mVideoView.setVideoURI(mUri);
        SDKLog.d(TAG, "setVideoURI Uri:" + mUri);
        mDot = new VideoDot();
    }

    /**
     * Shows the spinner until an info callback reports rendering start; the controller's
     * pause/play icon is synced right after start so it matches the new state.
     */
    public void playVideo() {
        SDKLog.d(TAG, "playVideo");
        mVideoView.requestFocus();
        mVideoView.start();
        mController.updatePausePlay();
        startSkipOffsetTimer();
        updatePlayButton(true);
        updateLoadStatus(true);
        if (mDot != null) {
            mDot.init();
        }
    }

    /**
     * The finally block reports onPlayStop even when stopPlayback or mDot.dot throws; the
     * exception is only logged.
     */
    public void stopVideo() {
        try {
            stopSkipOffsetTimer();
            if (mVideoView != null) {
                mVideoView.stopPlayback();
            }
            if (mDot != null) {
                mDot.dot();
            }
        } catch (Exception e) {
            SDKLog.e(TAG, "stopVideo err:", e);
        } finally {
            if (mListener != null) {
                mListener.onPlayStop();
            }
        }
    }

    public void setListener(VideoPlayListener mListener) {
        this.mListener = mListener;
    }

    /**
     * Starts playback unconditionally, so a video paused by the user before onPause also resumes.
     */
    public void onResume() {
        SDKLog.d(TAG, "onResume currentPosition:" + mCurrentPosition);
        if (mCurrentPosition > 0) {
            mVideoView.seekTo(mCurrentPosition);
        }
        mVideoView.start();
    }

    public void onPause() {
        SDKLog.d(TAG, "onPause");
        // Read before pausing so the saved position matches the frame shown.
        mCurrentPosition = mVideoView.getCurrentPosition();
        if (mVideoView.isPlaying()) {
            mVideoView.pause();
        }
        updatePlayButton(false);
        updateLoadStatus(false);
    }

    /**
     * Returns 0 if the video view was never found.
     */
    public int getDuration() {
        return mVideoView == null ? 0 : mVideoView.getDuration();
    }

    public int getCurrentPosition() {
        return mVideoView == null ? 0 : mVideoView.getCurrentPosition();
    }

    public void setShowLoadEnable(boolean enable) {
        mShowLoadEnable = enable;
    }

    public void setShowPlayEnable(boolean enable) {
        mShowPlayEnable = enable;
    }

    public void setShowSkipEnable(boolean enable) {
        mShowSkipEnable = enable;
    }

    public void setShowSkipTvEnable(boolean enable) {
        mSkipTvEnable = enable;
    }

    public void setSkipAlwaysShow(boolean mSkipAlwaysShow) {
        this.mSkipAlwaysShow = mSkipAlwaysShow;
    }

    /**
     * Read only by the next startSkipOffsetTimer, so changing it mid-countdown has no effect on
     * the running timer.
     */
    public void setSkipStartOffset(int startOffset){
        skipStartShowOffset = startOffset;
    }
    public void setSkipViewVisibility(boolean visibility) {
        SDKLog.d(TAG, "setSkipViewVisibility visibility:" + visibility);
        // INVISIBLE rather than GONE, so the container keeps its layout space when hidden.
        mVideoSkipView.setVisibility(mShowSkipEnable&&visibility ? View.VISIBLE : View.INVISIBLE);
    }

    /**
     * Does nothing when mSkipAlwaysShow is set. A duration of 5 disables skip, shows "5" in the
     * countdown view and hides the icon; 0 or less enables skip, hides the countdown and shows the
     * icon.
     */
    public void setSkipDuration(int duration) {
        if (mSkipAlwaysShow) {
            return;
        }
        mSkipEnable = duration > 0 ? false : true;
        SDKLog.d(TAG, "setSkipDuration duration:" + duration + ", skipEnable" + mSkipEnable);
        setSkipViewVisibility(true);
        if (mCountTimerView != null) {
            mCountTimerView.setVisibility(mSkipEnable ? View.GONE : View.VISIBLE);
            mCountTimerView.setText(duration + "");
        }
        if(mSkipView != null){
            mSkipView.setVisibility(mSkipEnable ? View.VISIBLE : View.INVISIBLE);
            mSkipView.invalidate();
        }
    }

    public void setShowControllerEnable(boolean enable) {
        mShowControllerEnable = enable;
    }
    /**
     * Delegates to VideoView.resume, unlike onResume, which seeks and starts.
     */
    public void resumeVideo(){
        if(mVideoView!=null)
            mVideoView.resume();
    }
}
