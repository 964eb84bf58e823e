/*
 * Lazily created singleton that holds one RedPackageHandler; a new set replaces the old one, and
 * get returns null until a handler is set.
 */
package com.dalrolio.chatservice.chatui.handler;

/**
 * Holds the handlers that the chat UI sets for message taps.
 */
public class HandlerManager {
    private static final String TAG = "HandlerManager";

    /**
     * Volatile so that a handler set on one thread is seen by getters on other threads.
     */
    private volatile RedPackageHandler mRedPackageHandler;

    private static class Instance {
        public static final HandlerManager instance = new HandlerManager();
    }

    public static HandlerManager getInstance() {
        return Instance.instance;
    }

    private HandlerManager() {
    }

    public void setRedPackageHandler(RedPackageHandler handler) {
        mRedPackageHandler = handler;
    }

    public RedPackageHandler getRedPackageHandler() {
        return mRedPackageHandler;
    }
}
