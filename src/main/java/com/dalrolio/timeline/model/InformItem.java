/*
 * Request body with which fromUid reports topicId. The app id comes from BaseModel.
 */
package com.dalrolio.timeline.model;

/**
 * Body of topic/complain: fromUid reports topicId.
 */
public class InformItem extends BaseModel {
    private String fromUid;
    private String topicId;

    public void setFromUid(String fromUid) {
        this.fromUid = fromUid;
    }

    public void setTopicId(String topicId) {
        this.topicId = topicId;
    }
}
