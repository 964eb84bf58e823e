/*
 * Holds, unchanged, a request to translate several texts of one chat channel into one target
 * language. TranslateManager sends its texts, channel type, channel id and auto flag, then passes
 * this same object back to the listener.
 */
package com.dalrolio.chatservice.translate;

import java.util.List;

public class MultiTranslateEntry {
    private final int channelType;
    private final String channelID;
    private final List<String> texts;
    private final String targetLang;
    private final boolean auto;

    /**
     * auto: asked by auto-translation rather than by the user.
     */
    public MultiTranslateEntry(int channelType, String channelID, List<String> texts, String targetLang, boolean auto) {
        this.channelType = channelType;
        this.channelID = channelID;
        // Keeps the caller's list itself rather than a copy.
        this.texts = texts;
        this.targetLang = targetLang;
        this.auto = auto;
    }

    public int getChannelType() {
        return channelType;
    }

    public String getChannelID() {
        return channelID;
    }

    public List<String> getTexts() {
        return texts;
    }

    public String getTargetLang() {
        return targetLang;
    }

    public boolean isAuto() {
        return auto;
    }
}
