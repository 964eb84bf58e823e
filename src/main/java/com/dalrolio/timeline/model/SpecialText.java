/*
 * Style of one highlighted word, deserialized from a post. Each colour has a has-check and a
 * getter. Callers must call the has-check first, because the getter parses the string with
 * Color.parseColor, and that throws on null, empty or malformed input.
 */
package com.dalrolio.timeline.model;

import android.graphics.Color;
import android.text.TextUtils;

import com.dalrolio.timeline.utils.TopicUtils;

import java.io.Serializable;

/**
 * A styled word of a post's text; it opens the avatar screen when clickable from canClickVersion
 * on. Colors are "#RRGGBB" strings.
 */
public class SpecialText implements Serializable {
    private String text;
    /**
     * This is compared by TopicUtils.canClick, which decides whether the word is clickable in this
     * build.
     */
    private String canClickVersion;
    private String textColor;
    private boolean textBold;
    private String underlineColor;
    private boolean underlineBold;
    private String backgroundColor;

    public String getText() {
        return text;
    }

    public String getCanClickVersion() {
        return canClickVersion;
    }

    public boolean hasTextColor() {
        return !TextUtils.isEmpty(textColor);
    }

    public int getTextColor() {
        // This throws IllegalArgumentException unless hasTextColor() is true and the string is a
        // valid colour such as "#FF0000".
        return Color.parseColor(textColor);
    }

    public boolean isTextBold() {
        return textBold;
    }

    public boolean hasUnderlineColor() {
        return !TextUtils.isEmpty(underlineColor);
    }

    public int getUnderlineColor() {
        // This has the same contract as getTextColor and is guarded by hasUnderlineColor().
        return Color.parseColor(underlineColor);
    }

    public boolean isUnderlineBold() {
        return underlineBold;
    }

    public boolean hasBackgroundColor() {
        return !TextUtils.isEmpty(backgroundColor);
    }

    public int getBackgroundColor() {
        // This has the same contract as getTextColor and is guarded by hasBackgroundColor().
        return Color.parseColor(backgroundColor);
    }

    public boolean canClick() {
        // The check is delegated to TopicUtils so that all version logic lives in one place.
        return TopicUtils.canClick(this);
    }
}
