package com.dalrolio.ecg.chatui.data.model.impl.group;

import com.dalrolio.chatservice.model.ChatChannel;

/**
 * The country channel seen as a group.
 */
public class CountryGroup extends BaseGroup {

    public CountryGroup(ChatChannel channel) {
        super(channel);
    }

    @Override
    public int getType() {
        return TYPE_COUNTRY_CHAT;
    }
}
