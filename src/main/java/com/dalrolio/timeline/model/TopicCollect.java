/*
 * A favourite entry from the user's collected-topics node, parsed with Gson from the stored value.
 */
package com.dalrolio.timeline.model;

import com.dalrolio.timeline.utils.GsonUtil;
import com.google.firebase.database.DataSnapshot;

/**
 * A favourite of userCollectTopic/&lt;uid&gt;: the topic and when it was collected.
 */
public class TopicCollect {
    private String topicId;
    private long time;

    public static TopicCollect wrap(DataSnapshot dataSnapshot) {
        if (dataSnapshot == null || !dataSnapshot.exists()) {
            return null;
        }
        // Unlike the other wrappers, this one takes nothing from the key. topicId must be present
        // in the stored value itself.
        return GsonUtil.fromJson(dataSnapshot, TopicCollect.class);
    }

    public String getTopicId() {
        return topicId;
    }

    public long getTime() {
        return time;
    }
}
