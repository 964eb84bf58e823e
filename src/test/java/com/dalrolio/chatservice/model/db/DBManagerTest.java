/*
 * Inserts 25 messages into a new single-chat channel's table through DBManager and saves its
 * unread count and draft. It then finds the channel again in getAllChannels and pages its messages
 * with loadMoreMsg. Each page adds older messages in front, so msgList stays oldest first.
 * deleteOldChatData then trims the table, and getMessages returns what is left.
 */
package com.dalrolio.chatservice.model.db;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;

import com.dalrolio.chatservice.chatui.mamager.UIManager;
import com.dalrolio.chatservice.model.ChannelManager;
import com.dalrolio.chatservice.model.ChatChannel;
import com.dalrolio.chatservice.model.MsgItem;
import com.dalrolio.chatservice.model.UserInfo;
import com.dalrolio.chatservice.model.UserManager;

import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** The chat database: a channel's messages stored, read back page by page and trimmed. */
@RunWith(RobolectricTestRunner.class)
public class DBManagerTest {

    @Test
    public void channelMessagesAreStoredReadAndTrimmed() {
        // UIManager is given an activity and a current user is set before the channel and database
        // calls.
        UIManager.init(Robolectric.buildActivity(Activity.class).setup().get());
        UserManager.getInstance().setCurrentUser(new UserInfo("me"));
        // nanoTime makes the id unique, so no other channel in the database matches it.
        String id = "friend" + System.nanoTime();
        ChatChannel channel = ChannelManager.getInstance().getChannel(2, id);
        MsgItem[] items = new MsgItem[25];
        for (int i = 0; i < items.length; i++) {
            // Even indices are sent by "me", the current user, and odd ones by the friend. Times
            // 1000 to 1024 order them from m0, the oldest, to m24, the newest.
            items[i] = new MsgItem(i % 2 == 0 ? "me" : id, false, i % 2 == 0, 2, 0, "m" + i, 1000 + i);
        }
        DBManager.getInstance().insertMessages(items, channel.getChatTable());
        channel.unreadCount = 3;
        channel.draft = "draft";
        DBManager.getInstance().updateChannel(channel);

        ChatChannel read = null;
        // Scans every stored channel, and the unique id leaves a single match.
        for (ChatChannel c : DBManager.getInstance().getAllChannels()) {
            if (id.equals(c.channelID)) {
                read = c;
            }
        }
        assertEquals(3, read.unreadCount);
        assertEquals("draft", read.draft);
        read.loadMoreMsg();
        // The first page ends at m24 and starts at m5, so LOAD_COUNT is 20: the newest 20
        // messages, oldest first.
        assertEquals(ChatChannel.LOAD_COUNT, read.msgList.size());
        assertEquals("m5", read.msgList.get(0).msg);
        assertEquals("m24", read.msgList.get(ChatChannel.LOAD_COUNT - 1).msg);
        // m6 at index 1 is from "me" and m5 at index 0 is from the friend, so isSelfMsg follows
        // the sender.
        assertTrue(read.msgList.get(1).isSelfMsg());
        assertFalse(read.msgList.get(0).isSelfMsg());
        // The second load brings the remaining 5 older messages and puts them in front, so m0
        // comes first.
        read.loadMoreMsg();
        assertEquals(25, read.msgList.size());
        assertEquals("m0", read.msgList.get(0).msg);

        // Called with 20 and 10, the channel keeps 10 messages, m15 through m24.
        DBManager.getInstance().deleteOldChatData(20, 10);
        // The null second argument and a limit of 100 read every row left.
        List<MsgItem> left = DBManager.getInstance().getMessages(channel, null, 100);
        assertEquals(10, left.size());
        assertEquals("m15", left.get(0).msg);
    }
}
