/*
 * Singleton that fans each message event out to all registered listeners, in registration order.
 * Listeners are added once each and can be removed. Every callback runs inside its own try-catch,
 * so an exception from one listener is logged and the remaining listeners still get the event.
 */
package com.dalrolio.chatservice.chatui.listener;

import com.dalrolio.chatservice.chatui.log.SDKLog;
import com.dalrolio.chatservice.model.ChatChannel;
import com.dalrolio.chatservice.model.MsgItem;

import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Hands message events on to every registered listener.
 */
public class MessageWrapper implements MessageListener {
    private static final String TAG = "MessageWrapper";

    /**
     * CopyOnWriteArrayList lets a listener register or unregister during a dispatch without a
     * ConcurrentModificationException; the running loop goes on over the list as it was when the
     * loop began.
     */
    private final List<MessageListener> mListeners = new CopyOnWriteArrayList<>();

    private static class Instance {
        public static final MessageWrapper instance = new MessageWrapper();
    }

    public static MessageWrapper getInstance() {
        return Instance.instance;
    }

    private MessageWrapper() {
    }

    /**
     * Static shortcut that dispatches a sent message to every listener.
     */
    public static void notifyMessageSend(ChatChannel channel, MsgItem msgItem) {
        getInstance().onMessageSend(channel, msgItem);
    }

    public void registerListener(MessageListener listener) {
        // Null and duplicate registrations are ignored, so a listener gets each event only once.
        if (listener != null && !mListeners.contains(listener)) {
            mListeners.add(listener);
        }
    }

    public void unregisterListener(MessageListener listener) {
        mListeners.remove(listener);
    }

    @Override
    public void onMessageSend(ChatChannel channel, MsgItem msgItem) {
        for (MessageListener listener : mListeners) {
            // Catching per listener keeps one failing listener from stopping delivery to the ones
            // after it.
            try {
                listener.onMessageSend(channel, msgItem);
            } catch (Exception e) {
                SDKLog.e(TAG, "onMessageSend", e);
            }
        }
    }

    @Override
    public void onMessageReceive(ChatChannel channel, MsgItem msgItem) {
        for (MessageListener listener : mListeners) {
            try {
                listener.onMessageReceive(channel, msgItem);
            } catch (Exception e) {
                SDKLog.e(TAG, "onMessageReceive", e);
            }
        }
    }

    @Override
    public void onMessageDelete(String channelId, int channelType) {
        for (MessageListener listener : mListeners) {
            try {
                listener.onMessageDelete(channelId, channelType);
            } catch (Exception e) {
                SDKLog.e(TAG, "onMessageDelete", e);
            }
        }
    }

    @Override
    public void onGroupChange(Map<String, String> groupArgs) {
        for (MessageListener listener : mListeners) {
            try {
                listener.onGroupChange(groupArgs);
            } catch (Exception e) {
                SDKLog.e(TAG, "onGroupChange", e);
            }
        }
    }
}
