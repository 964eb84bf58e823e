/*
 * Adds a floating knight-team chat window on top of the game's activity and removes it again, and
 * forwards the team's new messages to the native game layer. showChatFloat puts a
 * ChatFloatFragment into a container view inside the activity's content and points
 * WebSocketManager at the team room. hideChatFloat removes the fragment and the container and
 * clears that room id. At construction, a listener is registered with MessageWrapper. It forwards
 * sent and received knight-team messages through JNI only while
 * setNotifyKnightTeamLatestMessage(true) is in effect.
 */
package com.dalrolio.chatservice.chatui.chatfloat;

import android.app.Activity;
import android.app.Fragment;
import android.app.FragmentManager;
import android.os.Bundle;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.dalrolio.chatservice.chatui.listener.MessageListener;
import com.dalrolio.chatservice.chatui.listener.MessageWrapper;
import com.dalrolio.chatservice.chatui.log.SDKLog;
import com.dalrolio.chatservice.model.ChatChannel;
import com.dalrolio.chatservice.model.MsgItem;
import com.dalrolio.chatservice.ndk.ECGNativeJniWrapper;
import com.dalrolio.chatservice.net.WebSocketManager;
import com.dalrolio.ecg.chatui.data.model.ConversationType;
import com.dalrolio.ecg.chatui.fragment.ChatFloatFragment;
import com.dalrolio.ecg.chatui.lib.R;

import java.util.Map;

/**
 * The small chat window of the knight team over the game's activity (x, y, width, height in pixels),
 * and the game's notice of the team's latest message.
 */
public class ChatFloatManager {
    private static final String TAG = "ChatFloatManager";
    private static final String FRAGMENT_TAG = "ChatFloatFragment";

    /**
     * Off until the game turns it on; it is volatile because message callbacks may read it on a
     * thread other than the one that sets it.
     */
    private volatile boolean mNotifyKnightTeamLatestMessage = false;

    /**
     * Receives message events from MessageWrapper; only send and receive are used, and both go
     * through the same knight-team filter.
     */
    private final MessageListener mListener = new MessageListener() {
        @Override
        public void onMessageSend(ChatChannel channel, MsgItem msgItem) {
            notifyLatestMessage(channel, msgItem);
        }

        @Override
        public void onMessageReceive(ChatChannel channel, MsgItem msgItem) {
            notifyLatestMessage(channel, msgItem);
        }

        @Override
        public void onMessageDelete(String channelId, int channelType) {
        }

        @Override
        public void onGroupChange(Map<String, String> groupArgs) {
        }
    };

    public static ChatFloatManager getInstance() {
        return Instance.instance;
    }

    private ChatFloatManager() {
        // The singleton is built once, on the first getInstance call, so the listener is
        // registered once for the life of the process.
        MessageWrapper.getInstance().registerListener(mListener);
    }

    public void showChatFloat(final Activity activity, final String teamId, final float x, final float y, final float w, final float h) {
        // Views and fragments must be changed on the UI thread, so the work is posted there
        // whichever thread calls.
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // An existing container is reused, so calling showChatFloat again moves and
                // resizes the window instead of adding a second container.
                FrameLayout container = activity.findViewById(R.id.ecg_chatui_chat_float_container);
                if (container == null) {
                    container = new FrameLayout(activity);
                    container.setId(R.id.ecg_chatui_chat_float_container);
                    ((ViewGroup) activity.findViewById(android.R.id.content)).addView(container);
                }
                // Floats are cut toward zero, so x = 10.7 becomes a left margin of 10 pixels.
                FrameLayout.LayoutParams params = new FrameLayout.LayoutParams((int) w, (int) h);
                params.leftMargin = (int) x;
                params.topMargin = (int) y;
                container.setLayoutParams(params);
                // Points the socket at this team's room before the fragment is created.
                WebSocketManager.getInstance().setKnightTeamRoomId(teamId);

                Bundle args = new Bundle();
                // The fragment reads the team id and the knight-team conversation type from these
                // arguments.
                args.putString(ChatFloatFragment.ID, teamId);
                args.putInt(ChatFloatFragment.TYPE, ConversationType.TYPE_KNIGHT_TEAM);
                ChatFloatFragment fragment = new ChatFloatFragment();
                fragment.setArguments(args);
                // replace swaps out any float fragment already in the container;
                // commitAllowingStateLoss lets the commit go through even after the activity has
                // saved its state.
                activity.getFragmentManager().beginTransaction()
                        .replace(R.id.ecg_chatui_chat_float_container, fragment, FRAGMENT_TAG)
                        .commitAllowingStateLoss();
                SDKLog.d(TAG, "showChatFloat teamId:" + teamId);
            }
        });
    }

    public void hideChatFloat(final Activity activity) {
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                FragmentManager manager = activity.getFragmentManager();
                // The fragment is found by the same tag that showChatFloat used, so calling hide
                // when nothing is shown does nothing.
                Fragment fragment = manager.findFragmentByTag(FRAGMENT_TAG);
                if (fragment != null) {
                    manager.beginTransaction().remove(fragment).commitAllowingStateLoss();
                }
                FrameLayout container = activity.findViewById(R.id.ecg_chatui_chat_float_container);
                // The container is taken off its parent so that the next showChatFloat creates it
                // again.
                if (container != null) {
                    ((ViewGroup) container.getParent()).removeView(container);
                }
                // Clears the room id that showChatFloat set.
                WebSocketManager.getInstance().setKnightTeamRoomId(null);
                SDKLog.d(TAG, "hideChatFloat");
            }
        });
    }

    public void setNotifyKnightTeamLatestMessage(boolean isNotify) {
        mNotifyKnightTeamLatestMessage = isNotify;
    }

    private void notifyLatestMessage(ChatChannel channel, MsgItem msgItem) {
        // Returns early when notices are off or when the channel or message is missing.
        if (!mNotifyKnightTeamLatestMessage || channel == null || msgItem == null) {
            return;
        }
        // Only the channel type that maps from TYPE_KNIGHT_TEAM passes; messages from every other
        // channel are dropped.
        if (channel.channelType != ConversationType.toChannelType(ConversationType.TYPE_KNIGHT_TEAM)) {
            return;
        }
        SDKLog.d(TAG, "notifyKnightTeamLatestMessage teamId:" + channel.channelID);
        ECGNativeJniWrapper.notifyKnightTeamLatestMessage(msgItem.sequenceId, msgItem.uid, channel.channelID, msgItem.msg);
    }

    private static class Instance {
        private static final ChatFloatManager instance = new ChatFloatManager();
    }
}
