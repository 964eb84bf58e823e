/*
 * A topic record deserialized from a database snapshot with Gson and also sent as a request body.
 * wrap sets the id from the node key. theme and createUser are not parsed. Callers attach them
 * with the setters before the item is displayed. getTextSpan hands the whole item to SpanHelper,
 * which builds the styled text from text, specialText and theme.
 */
package com.dalrolio.timeline.model;

import android.text.SpannableStringBuilder;
import android.util.Log;

import com.dalrolio.timeline.utils.GsonUtil;
import com.dalrolio.timeline.utils.SpanHelper;
import com.google.firebase.database.DataSnapshot;

import java.util.ArrayList;
import java.util.List;

/**
 * A topic (post) of coreData/topic/&lt;id&gt;; theme and createUser are attached by the client.
 */
public class TimelineItem extends BaseModel {
    private static final String TAG = "TimelineItem";
    private String id;
    private String createUid;
    private String themeId;
    private String text;
    private int topicType;
    /**
     * This is null when the stored topic has no mediaInfo field. The same holds for specialText.
     */
    private ArrayList<PhotoInfo> mediaInfo;
    /**
     * These are the styled words of text. SpanHelper reads them when building getTextSpan.
     */
    private List<SpecialText> specialText;
    private long createTime;
    private long lastUpdateTime;
    /**
     * readCount, commentCount and likeCount are longs read from the stored topic, and they are 0
     * when absent.
     */
    private long readCount;
    private long commentCount;
    private long likeCount;
    /**
     * This is not expected in the stored JSON. It stays null until setTheme is called.
     */
    private TopicTheme theme;
    /**
     * This stays null until setCreateUser is called. Callers resolve the user from createUid.
     */
    private User createUser;

    public static TimelineItem wrap(DataSnapshot dataSnapshot) {
        // A missing snapshot returns null without logging. A parse failure also returns null, but
        // logs the node key first.
        if (dataSnapshot == null || !dataSnapshot.exists()) {
            return null;
        }
        TimelineItem item = GsonUtil.fromJson(dataSnapshot, TimelineItem.class);
        if (item == null) {
            Log.e(TAG, "wrap failed: " + dataSnapshot.getKey());
            return null;
        }
        // The key wins over any id inside the JSON. Every topic returned by wrap therefore has a
        // non-null id.
        item.id = dataSnapshot.getKey();
        return item;
    }

    public SpannableStringBuilder getTextSpan() {
        // A new SpannableStringBuilder is built on every call. Callers that render often should
        // keep the result.
        return SpanHelper.getTextSpan(this);
    }

    public String getId() {
        return id;
    }

    public String getCreateUid() {
        return createUid;
    }

    public void setCreateUid(String createUid) {
        this.createUid = createUid;
    }

    public String getThemeId() {
        return themeId;
    }

    public void setThemeId(String themeId) {
        this.themeId = themeId;
    }

    public String getText() {
        return text;
    }

    public void setText(String text) {
        this.text = text;
    }

    public int getTopicType() {
        return topicType;
    }

    public void setTopicType(int topicType) {
        this.topicType = topicType;
    }

    public ArrayList<PhotoInfo> getMediaInfo() {
        return mediaInfo;
    }

    public void setMediaInfo(ArrayList<PhotoInfo> mediaInfo) {
        this.mediaInfo = mediaInfo;
    }

    public List<SpecialText> getSpecialText() {
        return specialText;
    }

    public long getCreateTime() {
        return createTime;
    }

    public void setCreateTime(long createTime) {
        this.createTime = createTime;
    }

    public long getLastUpdateTime() {
        return lastUpdateTime;
    }

    public long getReadCount() {
        return readCount;
    }

    public long getCommentCount() {
        return commentCount;
    }

    public long getLikeCount() {
        return likeCount;
    }

    public void setLikeCount(long likeCount) {
        // A setter exists only for this count, so the like count can be changed locally without
        // re-reading the topic.
        this.likeCount = likeCount;
    }

    public TopicTheme getTheme() {
        return theme;
    }

    public void setTheme(TopicTheme theme) {
        this.theme = theme;
    }

    public User getCreateUser() {
        return createUser;
    }

    public void setCreateUser(User createUser) {
        this.createUser = createUser;
    }
}
