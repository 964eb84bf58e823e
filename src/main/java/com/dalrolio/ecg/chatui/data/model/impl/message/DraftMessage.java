package com.dalrolio.ecg.chatui.data.model.impl.message;

import com.dalrolio.chatservice.model.ChatChannel;

/**
 * A conversation's unsent draft, shown as its last message. The draft is the content and its save
 * time (ms) the time, in seconds like other messages.
 */
public class DraftMessage extends BaseMessage {
    private final ChatChannel channel;

    public DraftMessage(ChatChannel channel) {
        super(null);
        this.channel = channel;
    }

    @Override
    public String getContent() {
        return channel == null || channel.draft == null ? "" : channel.draft;
    }

    @Override
    public long getTime() {
        return channel == null ? 0 : channel.draftTime / 1000;
    }

    @Override
    public boolean isReceive() {
        return false;
    }
}
