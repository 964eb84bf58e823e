/*
 * Plays a reward video full screen, shows how many seconds are left, and tells native code whether
 * the viewer watched to the end. The URL and an optional local path come from intent extras or
 * saved state; the local file is used when it exists, and the URL is parsed for orientation. A
 * switch flag picks one of two countdown modes. One polls the player's duration and position every
 * 200 ms. The other counts down once per second from a "duration=" number in the URL. Timer ticks
 * go through a main-thread Handler, and lifecycle callbacks and the exit dialog stop and restart
 * both the timer and playback.
 */
package com.dalrolio.chatservice.view;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;

import com.dalrolio.chatservice.R;
import com.dalrolio.chatservice.chatui.log.SDKLog;
import com.dalrolio.chatservice.chatui.video.impl.AdMobInfo;
import com.dalrolio.chatservice.gswitch.SwitchManager;
import com.dalrolio.chatservice.model.LanguageManager;
import com.dalrolio.chatservice.ndk.ECGNativeJniAdapter;
import com.dalrolio.chatservice.ndk.ECGNativeJniWrapper;
import com.dalrolio.chatservice.thread.ThreadFactoryUtils;
import com.dalrolio.chatservice.view.video.AdMobVideoFloatView;
import com.dalrolio.chatservice.view.video.VideoPlayListener;

import java.io.File;
import java.util.Timer;
import java.util.TimerTask;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * 广告视频
 */
public final class AdMobVideoActivity extends Activity implements VideoPlayListener {

    private static final String TAG = "AdMobVideoActivity";

    /**
     * Shared keys for the intent extras and the saved-instance bundle, so a recreated activity
     * reads the same values that startActivity wrote.
     */
    private static final String AD_MOB_URL = "ad_mob_video_url";
    private static final String AD_MOB_PATH = "ad_mob_video_path";

    /* 正常倒计时 */
    private static final int COUNT_DOWN = 1;
    /* 本地计时倒计时 */
    private static final int COUNT_DOWN_LOCAL = 2;

    /**
     * Finds the first "duration=" followed by digits in the video URL; getLocalDuration turns the
     * digits after '=' into the local countdown length in seconds, e.g. "...&duration=30" gives
     * 30.
     */
    private static final Pattern SPACE_REMOVAL = Pattern.compile("duration=[\\d]+");

    /* 视频地址 */
    private String mAdMobUrl;
    /* 视频本地路径 */
    private String mAdMobPath;

    private AdMobVideoFloatView mVideoView;

    /* 是否播放完成 */
    private boolean mAdMobComplete;

    /* 是否播放中 */
    private boolean mAdMobStart;

    /* 正常倒计时的剩余时长 */
    private int mDuration;

    /* 本地倒计时 */
    private int mLocalDuration = -1;

    /**
     * Replaced on each start; stopCountTimer cancels both, and startCountTimer calls it first so
     * only one ticking task exists at a time.
     */
    private Timer mTimer;
    private TimerTask mTimerTask;

    private AdMobInfo mAdMobInfo;

    /**
     * Created on the activity's thread, so ticks sent from Timer threads update the view here
     * rather than on the timer thread.
     */
    private Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            if (msg.what == COUNT_DOWN) {
                refreshDuration();
            } else if (msg.what == COUNT_DOWN_LOCAL) {
                // arg1 carries the remaining seconds that were captured when the tick was queued.
                refreshLocalDuration(msg.arg1);
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Must run before the orientation and layout calls because both depend on mAdMobInfo;
        // finish() on an empty URL does not return, so the setup below still runs.
        initVideoInfo(savedInstanceState);
        setRequestedOrientation(mAdMobInfo != null && mAdMobInfo.isLandscape() ?
                ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE : ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        setContentView(R.layout.chat_ui_ad_mob_video);

        playAdMobVideo();
    }

    /**
     * Intent extras on first launch, the saved bundle after the activity is recreated.
     */
    private void initVideoInfo(Bundle savedInstanceState) {
        if (savedInstanceState == null) {
            mAdMobUrl = getIntent().getStringExtra(AD_MOB_URL);
            mAdMobPath = getIntent().getStringExtra(AD_MOB_PATH);
        } else {
            mAdMobUrl = savedInstanceState.getString(AD_MOB_URL);
            mAdMobPath = savedInstanceState.getString(AD_MOB_PATH);
        }
        if (TextUtils.isEmpty(mAdMobUrl)) {
            SDKLog.d(TAG, "adMob url is null.");
            finish();
        }
        SDKLog.d(TAG, "adMobUrl:" + mAdMobUrl + ", adMobPath" + mAdMobPath);
        mAdMobInfo = AdMobInfo.parse(mAdMobUrl);
    }

    /**
     * Source choice: the local file when the path is non-empty and exists on disk, otherwise the
     * URL. With the ignore-is-play switch on, the countdown counts as started right after
     * playVideo, without waiting for onPlayStart.
     */
    private void playAdMobVideo() {
        mVideoView = findViewById(R.id.ad_mob_video_layout);
        mVideoView.setListener(this);
        mVideoView.setOnCloseListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Close button: leaves directly once complete, otherwise asks for confirmation
                // first.
                if (mAdMobComplete) {
                    finish();
                } else {
                    showDialog();
                }
            }

        });
        try {
            if (TextUtils.isEmpty(mAdMobPath)) {
                mVideoView.setVideoURI(mAdMobUrl);
            } else {
                File file = new File(mAdMobPath);
                if (file.exists()) {
                    mVideoView.setVideoURI(mAdMobPath);
                } else {
                    mVideoView.setVideoURI(mAdMobUrl);
                }
            }
            mVideoView.playVideo();
            if (SwitchManager.isEnable("game_reward_video_timer_ignore_is_play")) {
                mAdMobStart = true;
            }
        } catch (Exception e) {
            SDKLog.e(TAG, "playAdMobVideo err:", e);
        }
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putString(AD_MOB_URL, mAdMobUrl);
        outState.putString(AD_MOB_PATH, mAdMobPath);
    }

    @Override
    protected void onResume() {
        SDKLog.d(TAG, "onResume");
        super.onResume();
        // startCountTimer does nothing until mAdMobStart is set, so a resume before playback
        // starts only resumes the view.
        resumeAdMob();
        startCountTimer();
    }

    @Override
    protected void onPause() {
        SDKLog.d(TAG, "onPause");
        super.onPause();
        // Stopping the timer freezes the countdown while the activity is hidden; the next start
        // recomputes the remaining seconds from the saved state.
        pauseAdMob();
        stopCountTimer();
    }

    @Override
    public void onBackPressed() {
        if (mAdMobComplete) {
            super.onBackPressed();
        } else {
            showDialog();
        }
    }

    @Override
    public void finish() {
        super.finish();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        stopCountTimer();
    }

    @Override
    public void onPlayPrepared() {
        SDKLog.d(TAG, "onPlayPrepared");
    }

    @Override
    public void onPlayStart() {
        SDKLog.d(TAG, "onPlayStart");
        if (SwitchManager.isDisable("game_reward_video_timer_ignore_is_play")) {
            mAdMobStart = true;
            startCountTimer();
        }
    }

    @Override
    public void onPlayStop() {
        // Ends the activity without reporting any result.
        SDKLog.d(TAG, "onPlayStop");
        finish();
    }

    @Override
    public void onPlayComplete() {
        SDKLog.d(TAG, "onPlayComplete");
        if (SwitchManager.isDisable("game_reward_video_timer_ignore_is_play")) {
            mAdMobComplete = true;
            refreshDuration();
            notifyGameResult(1);
        }
        stopCountTimer();
    }

    @Override
    public void onPlayError() {
        SDKLog.d(TAG, "onPlayError");
    }

    /**
     * Posts to the native GL thread, which passes the result and 0 to the native callback.
     */
    private void notifyGameResult(final int result) {
        // result 播放结果，0=播放未完成，1=播放完成
        ECGNativeJniWrapper.runOnGLThread(new Runnable() {
            @Override
            public void run() {
                // native 回调
                ECGNativeJniAdapter.playInsideRewerdVideoFinishCallBack(result, 0);
            }
        });
    }

    private void resumeAdMob() {
        if (mVideoView != null) {
            mVideoView.onResume();
        }
    }

    private void pauseAdMob() {
        if (mVideoView != null) {
            mVideoView.onPause();
        }
    }

    /**
     * Only while an incomplete video is showing and the activity is not finishing. The dialog
     * cannot be cancelled, so the user must either resume (negative) or give up (neutral,
     * reporting 0). Playback and timer are paused until one is chosen.
     */
    private void showDialog() {
        if (mVideoView != null && !mAdMobComplete) {
            if (!isFinishing()) {
                AlertDialog.Builder builder = new AlertDialog.Builder(this);
                builder.setCancelable(false);
                builder.setMessage(LanguageManager.getLangByKey("660505"));
                builder.setNegativeButton(LanguageManager.getLangByKey("108532"), new DialogInterface.OnClickListener() {

                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        SDKLog.d(TAG, "negative click");
                        resumeAdMob();
                        startCountTimer();
                    }

                });
                builder.setNeutralButton(LanguageManager.getLangByKey("140369"), new DialogInterface.OnClickListener() {

                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        SDKLog.d(TAG, "neutral click");
                        if (!mAdMobComplete) {
                            notifyGameResult(0);
                        }
                        finish();
                    }

                });
                builder.show();
                pauseAdMob();
                stopCountTimer();
            }
        }
    }

    /**
     * Total length in seconds: the URL's duration number in local mode, otherwise the player's
     * milliseconds divided by 1000, or -1 without a view.
     */
    private int getDuration() {
        if (SwitchManager.isEnable("game_reward_video_timer_ignore_is_play")) {
            return getLocalDuration();
        }
        return mVideoView != null ? mVideoView.getDuration() / 1000 : -1;
    }

    private int getCurrentPosition() {
        if (SwitchManager.isEnable("game_reward_video_timer_ignore_is_play")) {
            // Elapsed local seconds. Before the first local start mLocalDuration is -1, giving 0.
            // For URL duration 30 with mLocalDuration at 20, elapsed is 10, so the countdown
            // resumes at 20.
            return mLocalDuration >= 0 ? getLocalDuration() - mLocalDuration : 0;
        }
        // Player position in whole seconds, e.g. 12 750 ms gives 12.
        return mVideoView != null ? (int) Math.floor(mVideoView.getCurrentPosition() / 1000) : -1;
    }

    /**
     * 获取剩余倒计时
     */
    private int getCountDownDuration() {
        int duration = getDuration();
        int currentPosition = getCurrentPosition();
        SDKLog.d(TAG, "getCountDownDuration duration:" + duration + ", currentPosition:" + currentPosition);
        // Never negative: duration 30 and position 12 give 18, and a position at or past the
        // duration gives 0.
        return duration > currentPosition ? duration - currentPosition : 0;
    }

    private void refreshDuration() {
        SDKLog.d(TAG, "refreshDuration duration:" + mDuration);
        // -1 hides the countdown before playback starts or after completion.
        if (!mAdMobStart || mAdMobComplete) {
            mVideoView.setDuration(-1);
            return;
        }
        mDuration = getCountDownDuration();
        if (mVideoView != null) {
            mVideoView.setDuration(mDuration);
        }
    }

    /**
     * Called from onResume, onPlayStart and the dialog's resume button. Stopping first keeps
     * repeated calls from stacking timers.
     */
    public void startCountTimer() {
        stopCountTimer();
        if (!mAdMobStart || mAdMobComplete) {
            return;
        }
        // 获取剩余时长
        mDuration = getCountDownDuration();
        if (SwitchManager.isEnable("game_reward_video_timer_ignore_is_play")) {
            startLocalTimer(mDuration);
        } else {
            startVideoTimer(mDuration);
        }
    }

    private void startVideoTimer(int duration) {
        if (duration >= 0) {
            mTimerTask = new TimerTask() {
                @Override
                public void run() {
                    mHandler.sendEmptyMessage(COUNT_DOWN);
                }
            };
            mTimer = new Timer(ThreadFactoryUtils.timerName(TAG + "-Video"));
            // The first tick is immediate, then one every 200 ms; each tick recomputes the
            // remaining time from the player.
            mTimer.schedule(mTimerTask, 0, 200);
        }
        // Runs once right away, even when duration is negative and no timer was scheduled.
        refreshDuration();
    }

    /**
     * A cancelled Timer cannot be rescheduled, which is why both start methods build a new Timer
     * each time.
     */
    private void stopCountTimer() {
        if (mTimer != null) {
            mTimer.cancel();
        }
        if (mTimerTask != null) {
            mTimerTask.cancel();
        }
    }

    private void startLocalTimer(final int duration) {
        if (duration >= 0) {
            mLocalDuration = duration;
            mTimerTask = new TimerTask() {
                @Override
                public void run() {
                    // Post-decrement sends the current value, then lowers it. Starting from 20,
                    // messages carry 20, 19 … 0 one second apart, and the 0 tick ends the
                    // countdown.
                    Message message = mHandler.obtainMessage(COUNT_DOWN_LOCAL, mLocalDuration--, -1);
                    mHandler.sendMessage(message);
                }
            };
            mTimer = new Timer(ThreadFactoryUtils.timerName(TAG + "-Local"));
            mTimer.schedule(mTimerTask, 0, 1000);
        }
    }

    private void refreshLocalDuration(int duration) {
        SDKLog.d(TAG, "refreshLocalDuration duration:" + duration);
        if (!mAdMobStart || mAdMobComplete) {
            mVideoView.setDuration(-1);
        } else {
            if (mVideoView != null) {
                mVideoView.setDuration(duration);
            }
        }
        // Reaching zero counts as completion whatever the playback position. A URL without a
        // duration gives 0, so the first tick completes at once.
        if (duration == 0) {
            mAdMobComplete = true;
            notifyGameResult(1);
            stopCountTimer();
        }
    }

    /**
     * Any missing match or failed parse, including numbers too large for int, yields 0.
     */
    private int getLocalDuration() {
        try {
            Matcher matcher = SPACE_REMOVAL.matcher(mAdMobUrl);
            if (matcher.find()) {
                String param = matcher.group();
                String[] v = param.split("=");
                return Integer.valueOf(v[1]);
            }
        } catch (Exception e) { }
        return 0;
    }

    /**
     * Needs an Activity context because it also applies the slide-in transition; any other context
     * is only logged.
     */
    public static void startActivity(Context context, String adMobUrl, String adMobPath) {
        try {
            if (context instanceof Activity) {
                Activity activity = (Activity) context;
                Intent intent = new Intent(activity, AdMobVideoActivity.class);
                intent.putExtra(AD_MOB_URL, adMobUrl);
                intent.putExtra(AD_MOB_PATH, adMobPath);
                activity.startActivity(intent);
                activity.overridePendingTransition(R.anim.in_from_right, R.anim.out_to_left);
            } else {
                Log.d(TAG, "showActivity not support.");
            }
        } catch (Exception e) {
            Log.e(TAG, "showActivity", e);
        }
    }
}
