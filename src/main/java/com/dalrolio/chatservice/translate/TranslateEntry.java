/*
 * Holds, unchanged, a request to translate one message into targetLang; TranslateManager sends it
 * as a one-text request with no channel and hands this same entry back to the listener.
 */
package com.dalrolio.chatservice.translate;

public class TranslateEntry {
    private final String message;
    private final String originalLang;
    private final String targetLang;

    /**
     * originalLang may be empty: the service then detects it.
     */
    public TranslateEntry(String message, String originalLang, String targetLang) {
        this.message = message;
        this.originalLang = originalLang;
        this.targetLang = targetLang;
    }

    public String getMessage() {
        return message;
    }

    public String getOriginalLang() {
        return originalLang;
    }

    public String getTargetLang() {
        return targetLang;
    }
}
