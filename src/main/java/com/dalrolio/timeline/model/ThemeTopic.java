/*
 * Models one entry under a theme's topic list: a topic id with its creation time. wrap turns a
 * Firebase snapshot into these entries, taking each child's key as the topic id and parsing the
 * child's value for the rest.
 */
package com.dalrolio.timeline.model;

import android.text.TextUtils;
import android.util.Log;

import com.dalrolio.chatservice.util.LogUtil;
import com.dalrolio.timeline.utils.GsonUtil;
import com.fasterxml.jackson.annotation.JsonIgnore;
import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.google.firebase.database.DataSnapshot;

import java.util.ArrayList;
import java.util.List;

@JsonIgnoreProperties(ignoreUnknown = true)
public class ThemeTopic extends BaseModel {
    private static final String TAG = "ThemeTopic";
    @JsonIgnore
    private String topicId;
    private long createTime;

    public String getTopicId() {
        return topicId;
    }

    public void setTopicId(String topicId) {
        this.topicId = topicId;
    }

    public long getCreateTime() {
        return createTime;
    }

    public void setCreateTime(long createTime) {
        this.createTime = createTime;
    }

    /**
     * Never returns null. A null or missing snapshot throws inside the try, which is caught and
     * logged, so the caller gets an empty list. Children with an empty key or a null value are
     * skipped, as are ones that parse to null. Any exception thrown during the loop discards the
     * entries already built and also returns an empty list.
     */
    public static List<ThemeTopic> wrap(DataSnapshot dataSnapshot) {
        try {
            if (null != dataSnapshot && dataSnapshot.exists()) {
                LogUtil.printVariablesWithFuctionName(Log.DEBUG, TAG, "dataSnapshot count:", (int)dataSnapshot.getChildrenCount());
                List<ThemeTopic> result = new ArrayList<>();
                for (DataSnapshot e : dataSnapshot.getChildren()) {
                    if (!TextUtils.isEmpty(e.getKey()) && null != e.getValue()) {
                        ThemeTopic item = GsonUtil.fromJson(e, ThemeTopic.class);
                        if (null == item) {
                            continue;
                        }
                        item.setTopicId(e.getKey());
                        result.add(item);
                    }
                }
                return result;
            } else {
                throw new IllegalArgumentException("DataSnapshot is null or not exist!!!");
            }
        } catch (Exception e) {
            Log.e(TAG, "wrap error:", e);
        }
        return new ArrayList<>();
    }
}
