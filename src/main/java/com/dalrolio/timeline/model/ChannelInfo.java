package com.dalrolio.timeline.model;

/**
 * A private chat channel of freeData/messageChannel/&lt;uid&gt;; its id is the node key.
 */
public class ChannelInfo {
    private String channelId;

    public void setChannelId(String channelId) {
        this.channelId = channelId;
    }
}
