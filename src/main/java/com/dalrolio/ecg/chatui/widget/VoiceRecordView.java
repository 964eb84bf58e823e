/*
 * A push-to-talk text view that records voice while it is held. Touch events post message codes to
 * mHandler, which starts, stops, cancels or times out a recording through one VoiceRecord
 * instance. While recording, a VoiceDialog shows a volume level polled every 100 ms. After (max
 * duration − countdown) seconds, a CountDownTimer switches the dialog to a countdown and ends in a
 * forced stop. VoiceRecord reports the finished file back through its listener; the file is
 * dropped if it lasts 1000 ms or less, and otherwise passed on with its length in whole seconds.
 */
package com.dalrolio.ecg.chatui.widget;

import android.app.ActionBar;
import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.CountDownTimer;
import android.os.Handler;
import android.os.Message;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.ViewParent;
import android.view.Window;

import com.dalrolio.chatservice.chatui.log.SDKLog;
import com.dalrolio.chatservice.config.ConfigManager;
import com.dalrolio.ecg.chatui.language.LanguageManager;
import com.dalrolio.ecg.chatui.lib.R;
import com.dalrolio.ecg.chatui.manager.PermissionManager;
import com.dalrolio.ecg.chatui.voice.VoicePlayer;
import com.dalrolio.ecg.chatui.voice.VoiceRecord;

import pub.devrel.easypermissions.EasyPermissions;

import skin.support.widget.SkinCompatTextView;

public class VoiceRecordView extends SkinCompatTextView {
    private static final String TAG = "VoiceRecordView";
    /**
     * Message codes for mHandler. Each code maps to one private method, so every recording action
     * runs on the handler's thread in the order it was posted.
     */
    private static final int WHAT_START_RECORD = 0;
    private static final int WHAT_CANCEL_RECORD = 1;
    private static final int WHAT_STOP_RECORD = 2;
    private static final int WHAT_RECORD_TIMEOUT = 3;
    private static final int WHAT_VOLUME_UPDATE = 4;
    /**
     * Set by the last ACTION_MOVE when the finger was outside the view's bounds. On release this
     * makes the view cancel instead of send.
     */
    private boolean mCancel = false;
    /**
     * Set by onRecordTimeout, so the later finger-up does not stop a recording that is already
     * stopped.
     */
    private boolean mTimeout = false;
    private final static int MAX_VOLUME = 7;
    private VoiceDialog mVoiceDialog;
    private VoiceRecord mVoiceRecord;
    private VoiceRecordListener mListener;
    /**
     * Both values are in seconds. mMaxDuration is the whole recording limit; mCountDown is the
     * length of the closing countdown shown in the dialog.
     */
    private int mMaxDuration;
    private int mCountDown;
    private CountDownTimer mCountDownTimer;

    /**
     * Posted by startCountDownTimer and run once the recording has lasted mMaxDuration −
     * mCountDown seconds.
     */
    private Runnable mTimer = new Runnable() {
        @Override
        public void run() {
            mCountDownTimer.start();
        }
    };
    /**
     * Posted on the view's own queue by hideVoiceDialogDelayed. showVoiceDialog removes it, so a
     * pending hide from an earlier recording cannot close a newer dialog.
     */
    private final Runnable mHideDialogTask = new Runnable() {
        @Override
        public void run() {
            hideVoiceDialog();
        }
    };
    /**
     * Created with the no-argument Handler constructor, so it binds to the looper of the thread
     * that constructs the view.
     */
    private Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case WHAT_START_RECORD:
                    startRecord();
                    break;
                case WHAT_CANCEL_RECORD:
                    cancelRecord();
                    break;
                case WHAT_STOP_RECORD:
                    stopRecord();
                    break;
                case WHAT_RECORD_TIMEOUT:
                    onRecordTimeout();
                    break;
                case WHAT_VOLUME_UPDATE:
                    updateVolume();
                    break;
            }
        }
    };

    public VoiceRecordView(Context context) {
        super(context);
        init();
    }

    public VoiceRecordView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public VoiceRecordView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    private void init() {
        // Configured values of zero or less fall back to a 10 s countdown and a 60 s maximum.
        int count_down = ConfigManager.getInstance().getChatSetting().getVoiceCountDown();
        int max_duration = ConfigManager.getInstance().getChatSetting().getVoiceMaxDuration();
        mCountDown = count_down > 0 ? count_down : 10;
        mMaxDuration = max_duration > 0 ? max_duration : 60;

        // Runs for the countdown plus 50 ms and ticks every second. With 10 s the total is 10050
        // ms, so the first tick sees just over 10000 ms and shows 10 rather than 9.
        mCountDownTimer = new CountDownTimer(mCountDown * 1000 + 50, 1000) {
            @Override
            public void onTick(long millisUntilFinished) {
                int countDown = (int) (millisUntilFinished / 1000);
                SDKLog.d(TAG, "onTick:" + countDown);
                onCountDownInterval(countDown);
            }

            @Override
            public void onFinish() {
                // The timeout is routed through the handler, like the touch actions.
                mHandler.sendEmptyMessage(WHAT_RECORD_TIMEOUT);
            }
        };
        mVoiceRecord = new VoiceRecord();
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        setText(LanguageManager.getLangKey("670598"));
        // VoiceRecord reports the finished file here. The timeout flag tells whether the stop came
        // from onRecordTimeout.
        mVoiceRecord.setVoiceRecordListener(new VoiceRecord.VoiceRecordListener() {
            @Override
            public void onRecordFinish(String path, long duration, boolean timeout) {
                onVoiceRecordFinish(path, duration, timeout);
            }
        });
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        switch (event.getAction()) {
            // A new press clears both flags left over from the previous gesture before asking the
            // handler to start.
            case MotionEvent.ACTION_DOWN:
                mCancel = false;
                mTimeout = false;
                mHandler.sendEmptyMessage(WHAT_START_RECORD);
                return true;
            case MotionEvent.ACTION_MOVE:
                int x = (int) event.getX();
                int y = (int) event.getY();
                // Any point outside [0, width) × [0, height) marks the gesture for cancel, and
                // moving back inside clears it again. Only the position at the last move counts.
                if (x < 0 || x >= getWidth() || y < 0 || y >= getHeight()) {
                    mCancel = true;
                } else {
                    mCancel = false;
                }
                ViewParent parent = getParent();
                if (parent != null) {
                    // Stops the parent from taking over the gesture while the finger slides, so UP
                    // or CANCEL still reaches this view.
                    parent.requestDisallowInterceptTouchEvent(true);
                }
                return true;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                // ACTION_CANCEL is handled like a release. A finger outside the view cancels;
                // otherwise the view stops and sends, unless the timeout has already stopped the
                // recording.
                if (mCancel) {
                    mHandler.sendEmptyMessage(WHAT_CANCEL_RECORD);
                } else if (!mTimeout) {
                    mHandler.sendEmptyMessage(WHAT_STOP_RECORD);
                }
                return true;
        }
        return super.onTouchEvent(event);
    }

    public void showVoice() {
        setText(LanguageManager.getLangKey("670598"));
        setVisibility(VISIBLE);
    }

    public void hideVoice() {
        setVisibility(GONE);
        setText(LanguageManager.getLangKey("670601"));
    }

    private void startRecord() {
        SDKLog.d(TAG, "startRecord");
        Context context = getContext();
        // Without an Activity context, nothing is done, and playback is not paused either.
        if (!(context instanceof Activity)) {
            return;
        }
        Activity activity = (Activity) context;
        if (activity == null || activity.isFinishing()) {
            return;
        }
        // If permission is missing, it is requested with code 10001 and this press records
        // nothing.
        if (!EasyPermissions.hasPermissions(activity, PermissionManager.VOICE_PERMISSION)) {
            EasyPermissions.requestPermissions(activity,
                    LanguageManager.getLangKey("670599"),
                    10001, PermissionManager.VOICE_PERMISSION);
        } else {
            startRecordInterval();
        }
        // Playback is paused whether or not recording began.
        VoicePlayer.getInstance().onPause();
    }

    private void startRecordInterval() {
        // The dialog is created before updateVolume, so the first poll already has a dialog.
        // updateVolume then reschedules itself every 100 ms.
        showVoiceDialog();
        updateVolume();
        setText(LanguageManager.getLangKey("670601"));
        mVoiceRecord.startRecord(getContext());
        startCountDownTimer();
    }

    private void cancelRecord() {
        SDKLog.d(TAG, "cancelRecord");
        // Clears both timer stages and the volume loop, closes the dialog, discards the recording
        // and notifies onRecordCancel.
        stopCountDownTimer();
        stopUpdateVolume();
        hideVoiceDialog();
        setText(LanguageManager.getLangKey("670598"));
        mVoiceRecord.cancelRecord();
        if (mListener != null) {
            mListener.onRecordCancel();
        }
    }

    private void stopRecord() {
        SDKLog.d(TAG, "stopRecord");
        stopCountDownTimer();
        stopUpdateVolume();
        setText(LanguageManager.getLangKey("670598"));
        // The dialog is left open here. onVoiceRecordFinish or checkVoiceDuration closes it once
        // VoiceRecord reports back.
        mVoiceRecord.stopRecord(false);
    }

    private void onRecordTimeout() {
        if (mVoiceDialog != null) {
            // Switches the dialog to the long tip and stops recording with timeout=true. The
            // countdown timer has already finished, so it is not cancelled.
            mVoiceDialog.showLongTip();
        }
        stopUpdateVolume();
        setText(LanguageManager.getLangKey("670598"));
        mVoiceRecord.stopRecord(true);
        mTimeout = true;
    }

    private void onVoiceRecordFinish(String path, long duration, boolean timeout) {
        boolean enable = checkVoiceDuration(duration);
        if (enable) {
            if (timeout) {
                // After a timeout, the long tip stays visible for 1 s before the dialog hides.
                hideVoiceDialogDelayed(1000);
            } else {
                hideVoiceDialog();
            }
            if (mListener != null) {
                // The cast applies before the division, so 5800 ms becomes 5 seconds.
                mListener.onRecordFinish(path, (int) duration / 1000);
            }
        }
    }

    private void updateVolume() {
        // Reads the current level and shows it in the dialog. The message then reschedules itself
        // until stopUpdateVolume or onCountDownInterval removes it.
        int voiceLevel = mVoiceRecord.getVoiceLevel(MAX_VOLUME);
        if (mVoiceDialog != null) {
            mVoiceDialog.updateVoiceVolume(voiceLevel);
        }
        mHandler.sendEmptyMessageDelayed(WHAT_VOLUME_UPDATE, 100);
    }

    private void stopUpdateVolume() {
        mHandler.removeMessages(WHAT_VOLUME_UPDATE);
    }

    private void onCountDownInterval(int countDown) {
        // Once the countdown begins, volume polling is dropped so that the dialog shows the
        // countdown instead.
        mHandler.removeMessages(WHAT_VOLUME_UPDATE);
        if (mVoiceDialog != null) {
            mVoiceDialog.showCountdown(countDown);
        }
    }

    /**
     * when record ends, check the duration is valid or not
     */
    private boolean checkVoiceDuration(long duration) {
        SDKLog.d(TAG, "duration:" + duration);
        // The limit is strictly greater than 1000 ms, so exactly 1000 ms is rejected. In that case
        // the short tip shows, the dialog hides after 1 s, and no listener is called.
        if (duration > 1000) {
            return true;
        }
        if (mVoiceDialog != null) {
            mVoiceDialog.showShortTip();
        }
        hideVoiceDialogDelayed(1000);
        return false;
    }

    private void showVoiceDialog() {
        // Cancels any pending delayed hide and closes any existing dialog, so that only one dialog
        // is referenced at a time.
        removeCallbacks(mHideDialogTask);
        hideVoiceDialog();
        mVoiceDialog = new VoiceDialog(getContext(), R.style.EcgVoiceDialog);
        Window window = mVoiceDialog.getWindow();
        // requestFeature is called before showVoice, because Android accepts it only before
        // content is added to the window.
        window.requestFeature(Window.FEATURE_NO_TITLE);
        window.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        window.setLayout(ActionBar.LayoutParams.WRAP_CONTENT, ActionBar.LayoutParams.WRAP_CONTENT);
        mVoiceDialog.showVoice();

    }

    private void hideVoiceDialog() {
        try {
            // If the Activity is finishing, the dialog is not dismissed and the reference is kept.
            // Exceptions from dismiss are swallowed, which also leaves mVoiceDialog set.
            if (mVoiceDialog != null) {
                //Context is Activity, if activity is not finish, dismiss the dialog
                if (getContext() != null && getContext() instanceof Activity
                        && ((Activity) getContext()).isFinishing()) {
                    //do not hide dialog
                } else {
                    mVoiceDialog.dismiss();
                    mVoiceDialog = null;
                }
            }
        } catch (Exception e) {
        }
    }

    private void hideVoiceDialogDelayed(long duration) {
        postDelayed(mHideDialogTask, duration);
    }

    public void setVoiceRecordListener(VoiceRecordListener listener) {
        mListener = listener;
    }

    private void startCountDownTimer() {
        // With the defaults, the delay is 60 − 10 = 50 s. The countdown then runs about 10.05 s,
        // so the timeout lands about 60 s after the start.
        int duration = mMaxDuration - mCountDown;
        mHandler.postDelayed(mTimer, duration * 1000);
    }

    private void stopCountDownTimer() {
        // Removes a countdown start that is still pending and cancels a countdown already running.
        mHandler.removeCallbacks(mTimer);
        if (mCountDownTimer != null) {
            mCountDownTimer.cancel();
        }
    }

    public interface VoiceRecordListener {
        /**
         * The duration is in whole seconds. onRecordCancel fires only when the finger is released
         * outside the view.
         */
        void onRecordFinish(String path, int duration);
        void onRecordCancel();
    }
}
