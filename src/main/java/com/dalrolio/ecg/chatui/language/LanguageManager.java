package com.dalrolio.ecg.chatui.language;

/**
 * UI text for the chat screens, from the game's language table.
 */
public class LanguageManager {

    /**
     * The text of key with "{0}", "{1}"... filled from args; an unknown key shows as itself.
     */
    public static String getLangKey(String key, String... args) {
        return com.dalrolio.chatservice.model.LanguageManager.getLangByKey(key, (Object[]) args);
    }
}
