package com.dalrolio.chatservice.host;

/**
 * The timeline as the chat module's host sees it.
 */
public interface ITimeLine {
    /** Result of the timeline sign-in, called once on the main thread. */
    interface Listener {
        void onSuccess();

        void onFailed();
    }
}
