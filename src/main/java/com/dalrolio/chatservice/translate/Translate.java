package com.dalrolio.chatservice.translate;

/**
 * A one-text translation request (TranslateEntry) and its answer (TranslateResult).
 */
public class Translate {

    public interface Listener {
        void onTranslateComplete(TranslateEntry entry, TranslateResult result);

        void onTranslateError(TranslateEntry entry);
    }
}
