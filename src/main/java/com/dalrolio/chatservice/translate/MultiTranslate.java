package com.dalrolio.chatservice.translate;

/**
 * A translation request of several texts of one channel (MultiTranslateEntry) and its answer.
 */
public class MultiTranslate {

    public interface Listener {
        void onTranslateComplete(MultiTranslateEntry entry, MultiTranslateResult result);

        void onTranslateError(MultiTranslateEntry entry);
    }
}
