package com.dalrolio.chatservice.chatui.log;

import org.json.JSONArray;

import java.util.HashSet;
import java.util.Set;

/**
 * Level and tags of dot (BI event) logging, set from the config's "log" section.
 */
public class DotLog {

    private static final String TAG = "DotLog";
    private static final DotLog sInstance = new DotLog();

    private volatile int mLevel = 7;
    private volatile Set<String> mTags = new HashSet<>();

    public static DotLog getInstance() {
        return sInstance;
    }

    public void setLevel(int level) {
        mLevel = level;
    }

    /**
     * A null array clears the tags.
     */
    public void setTag(JSONArray array) {
        Set<String> tags = new HashSet<>();
        if (array != null) {
            for (int i = 0; i < array.length(); i++) {
                tags.add(array.optString(i));
            }
        }
        mTags = tags;
        SDKLog.d(TAG, "level:" + mLevel + ", tags:" + tags);
    }
}
