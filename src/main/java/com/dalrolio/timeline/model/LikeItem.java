package com.dalrolio.timeline.model;

/**
 * Body of like/create and like/remove: a topic like {topicId, createUid} or a user like
 * {createUid, targetUid}.
 */
public class LikeItem extends BaseModel {
    private String topicId;
    private String createUid;
    private String targetUid;

    public String getTopicId() {
        return topicId;
    }

    public void setTopicId(String topicId) {
        this.topicId = topicId;
    }

    public void setCreateUid(String createUid) {
        this.createUid = createUid;
    }

    public void setTargetUid(String targetUid) {
        this.targetUid = targetUid;
    }
}
