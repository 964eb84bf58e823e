/*
 * Checks ChatDBManager's post filters against the ChatSetting held by ConfigManager: each test
 * first sets an empty setting, then a configured one, and the setting found when the test object
 * was made is put back afterwards.
 */
package com.dalrolio.chatservice.chatui.database;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.dalrolio.chatservice.config.ChatSetting;
import com.dalrolio.chatservice.config.ConfigManager;
import com.dalrolio.chatservice.gswitch.SwitchManager;

import org.dalvaria.IF.GameStarts;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** Which posts a channel shows, by the configured message types. */
@RunWith(RobolectricTestRunner.class)
public class ChatDBManagerTest {

    /**
     * Captured per test, since JUnit makes a new instance for each test method.
     */
    private final ChatSetting mSaved = ConfigManager.getInstance().getChatSetting();

    @After
    public void restore() {
        ConfigManager.getInstance().setChatSetting(mSaved);
    }

    @Test
    public void channelShowsConfiguredPostsOrAllWithoutConfig() throws Exception {
        GameStarts.awaitNoLoad();
        ConfigManager.getInstance().setChatSetting(new ChatSetting());
        // With no types configured, any post passes the normal filter: type 12 on channel 3.
        assertTrue(ChatDBManager.isMessageNormalFiler(12, 3));

        ChatSetting setting = new ChatSetting();
        SwitchManager.setNativeSwitch("ecg_chat_new_base_config", true);
        setting.setNormalMessageTypesByChannelType("3", new int[]{0, 6});
        setting.setKnightTeamMessageTypes(new int[]{0});
        ConfigManager.getInstance().setChatSetting(setting);

        // Channel 3 allows types 0 and 6, so 6 passes and 12 does not.
        assertTrue(ChatDBManager.isMessageNormalFiler(6, 3));
        assertFalse(ChatDBManager.isMessageNormalFiler(12, 3));
        // Team posts are checked against their own list, which holds only type 0.
        assertTrue(ChatDBManager.isKnightTeam(0, 14));
        assertFalse(ChatDBManager.isKnightTeam(6, 14));
    }

    @Test
    public void systemMessagesAreTheConfiguredPostsOfCountryAndAllianceOrNoneWithoutConfig() throws Exception {
        GameStarts.awaitNoLoad();
        ConfigManager.getInstance().setChatSetting(new ChatSetting());
        // Without configuration nothing counts as a system message.
        assertFalse(ChatDBManager.isSystemMessage(2, 0));

        ChatSetting setting = new ChatSetting();
        setting.setCountrySystemMessageTypes(new int[]{2});
        setting.setAllianceSystemMessageTypes(new int[]{3});
        ConfigManager.getInstance().setChatSetting(setting);

        // Channel 0 uses the country list and channel 1 the alliance list; channel 3, with no list
        // configured, rejects type 2.
        assertTrue(ChatDBManager.isSystemMessage(2, 0));
        assertFalse(ChatDBManager.isSystemMessage(3, 0));
        assertTrue(ChatDBManager.isSystemMessage(3, 1));
        assertFalse(ChatDBManager.isSystemMessage(2, 1));
        assertFalse(ChatDBManager.isSystemMessage(2, 3));
    }
}
