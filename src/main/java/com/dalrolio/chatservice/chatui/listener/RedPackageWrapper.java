/*
 * Singleton that forwards red package events to the single listener that the chat UI registered.
 * Status updates are also written to the channel data first. Without a listener, each event is
 * logged and dropped.
 */
package com.dalrolio.chatservice.chatui.listener;

import android.app.Activity;

import com.dalrolio.chatservice.chatui.log.SDKLog;
import com.dalrolio.chatservice.model.ChannelManager;
import com.dalrolio.chatservice.model.MsgItem;

/**
 * Hands red package events on to the listener the chat UI registered.
 */
public class RedPackageWrapper implements RedPackageListener {
    private static final String TAG = "RedPackageWrapper";

    /**
     * Volatile because registration and events may come on different threads.
     */
    private volatile RedPackageListener mListener;

    private static class Instance {
        public static final RedPackageWrapper instance = new RedPackageWrapper();
    }

    public static RedPackageWrapper getInstance() {
        return Instance.instance;
    }

    private RedPackageWrapper() {
    }

    public void registerListener(RedPackageListener listener) {
        // Replaces any earlier listener; passing null stops forwarding.
        mListener = listener;
    }

    @Override
    public void onReceiveRedPackageInfo(int redPacketType, String json) {
        // Info is dropped when no listener is registered.
        if (mListener == null) {
            SDKLog.d(TAG, "onReceiveRedPackageInfo: no listener");
            return;
        }
        mListener.onReceiveRedPackageInfo(redPacketType, json);
    }

    /**
     * The status is kept on the package's messages before the listener hears it.
     */
    @Override
    public void onReceiveRedPackageStatus(String redPackageId, int status) {
        // The state is updated even when no listener is registered, so the stored messages stay
        // current.
        ChannelManager.getInstance().updateRedPackageState(redPackageId, status);
        if (mListener == null) {
            SDKLog.d(TAG, "onReceiveRedPackageStatus: no listener");
            return;
        }
        mListener.onReceiveRedPackageStatus(redPackageId, status);
    }

    @Override
    public void showRedPackageDetail(Activity activity, MsgItem msgItem, String action) {
        // With no listener, the detail request is dropped and nothing is shown.
        if (mListener == null) {
            SDKLog.d(TAG, "showRedPackageDetail: no listener");
            return;
        }
        mListener.showRedPackageDetail(activity, msgItem, action);
    }
}
