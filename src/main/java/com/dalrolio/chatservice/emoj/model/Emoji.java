package com.dalrolio.chatservice.emoj.model;

/**
 * An emoji of the emoji panel; sent as its code text ("category|id" for image emoji).
 */
public class Emoji {
    private final String unicode;

    public Emoji(String unicode) {
        this.unicode = unicode;
    }

    public String getUnicode() {
        return unicode;
    }
}
