package com.dalrolio.timeline.model;

/**
 * A like of coreData/likeOfTopic: who liked which topic.
 */
public class TopiclikeItem {
    private String topicid;

    public String getTopicid() {
        return topicid;
    }
}
