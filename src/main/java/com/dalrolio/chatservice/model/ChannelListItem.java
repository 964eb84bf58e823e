package com.dalrolio.chatservice.model;

/**
 * A row of the channel list: what the row shows.
 */
public class ChannelListItem {
    public String nameText = "";
    public String contentText = "";
    public String timeText = "";
    public String channelIcon = "";
}
