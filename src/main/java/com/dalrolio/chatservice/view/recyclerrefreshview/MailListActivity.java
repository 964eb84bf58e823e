package com.dalrolio.chatservice.view.recyclerrefreshview;

import com.dalrolio.chatservice.model.ChannelManager;
import com.dalrolio.chatservice.model.ChatChannel;

/**
 * The mail channel list: the user (mail) channels in a RecyclerMainChannelAdapter, each row showing
 * its user's name and latest message.
 */
public class MailListActivity extends AbstractRecyclerActivity {
    private static final String TAG = "MailListActivity";

    @Override
    protected AbstractRecyclerAdapter createAdapter() {
        for (ChatChannel channel : ChannelManager.getInstance().getAllMailChannel()) {
            channel.refreshRenderData();
        }
        return new RecyclerMainChannelAdapter(this, 0, "");
    }
}
