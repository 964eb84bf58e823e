/*
 * Builds the mail list activity twice against ChannelManager's shared state. The first build comes
 * after every mail channel is deleted and expects the no-mail tip. The second comes after two mail
 * channels are created and expects the tip gone, with the rows in order.
 */
package com.dalrolio.chatservice.view.recyclerrefreshview;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.view.View;

import com.dalrolio.chatservice.model.ChannelManager;
import com.dalrolio.chatservice.model.ChatChannel;

import org.dalvaria.IF.IF;
import org.dalvaria.IF.Screens;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

import java.util.List;

/** The mail channel list: the tip when there is no mail, else the mail channels, fixed ones on top. */
@RunWith(RobolectricTestRunner.class)
public class MailChannelListTest {

    @Test
    public void mailListShowsTheTipElseTheMailChannelsFixedOnesFirst() {
        // The game activity is launched before any channel is read or changed; all mail channels
        // are then deleted so the first list has none to show.
        Robolectric.buildActivity(IF.class).setup();
        for (ChatChannel channel : ChannelManager.getInstance().getAllMailChannel()) {
            ChannelManager.getInstance().deleteChannel(channel);
        }
        MailListActivity empty = Robolectric.buildActivity(MailListActivity.class).setup().get();
        assertEquals(View.VISIBLE, empty.noMailTip.getVisibility());
        assertEquals("No conversations yet.", empty.noMailTip.getText().toString());

        // getChannel creates the two mail channels here; "mod" is added after "u1" yet must be
        // listed first.
        ChannelManager.getInstance().getChannel(2, "u1");
        ChannelManager.getInstance().getChannel(2, "mod");
        MailListActivity list = Robolectric.buildActivity(MailListActivity.class).setup().visible().get();
        // Lets posted list updates run before the visible text is read.
        ShadowLooper.idleMainLooper();

        assertEquals(View.GONE, list.noMailTip.getVisibility());
        List<String> text = Screens.visibleText(list);
        // no names known: each row shows its uid
        int mods = text.indexOf("item_title: mod");
        int u1 = text.indexOf("item_title: u1");
        // The whole visible text goes into the failure message, so a wrong order shows what was on
        // screen.
        assertTrue(text.toString(), mods >= 0 && u1 > mods);
    }
}
