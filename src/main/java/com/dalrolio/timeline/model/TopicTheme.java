/*
 * A theme label parsed with Gson, whose id is taken from the snapshot key. Colour getters parse
 * strings with Color.parseColor, so each must be guarded by its has-check.
 */
package com.dalrolio.timeline.model;

import android.graphics.Color;
import android.text.TextUtils;

import com.dalrolio.timeline.utils.GsonUtil;
import com.google.firebase.database.DataSnapshot;

import java.io.Serializable;

/**
 * A topic theme of coreData/theme/&lt;id&gt;: the label put before a post's text. Colors are
 * "#RRGGBB" strings.
 */
public class TopicTheme implements Serializable {
    private String id;
    private String text;
    private String textColor;
    private String backgroundColor;
    /**
     * It is 0 when absent from the stored value, and valid is false when absent.
     */
    private int showOrder;
    private boolean valid;

    public static TopicTheme wrap(DataSnapshot dataSnapshot) {
        if (dataSnapshot == null || !dataSnapshot.exists()) {
            return null;
        }
        TopicTheme theme = GsonUtil.fromJson(dataSnapshot, TopicTheme.class);
        if (theme != null) {
            // The key overrides any id in the JSON. A failed parse still returns null.
            theme.id = dataSnapshot.getKey();
        }
        return theme;
    }

    public String getId() {
        return id;
    }

    public String getText() {
        return text;
    }

    public boolean hasTextColor() {
        return !TextUtils.isEmpty(textColor);
    }

    public int getTextColor() {
        // This throws IllegalArgumentException on an empty or malformed colour. Call
        // hasTextColor() first.
        return Color.parseColor(textColor);
    }

    public boolean hasBackgroundColor() {
        return !TextUtils.isEmpty(backgroundColor);
    }

    public int getBackGroundColor() {
        // This throws on an empty or malformed colour. Guard it with hasBackgroundColor().
        return Color.parseColor(backgroundColor);
    }

    public int getShowOrder() {
        return showOrder;
    }

    public boolean isValid() {
        return valid;
    }
}
