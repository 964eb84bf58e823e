package com.dalrolio.chatservice.chatui.database;

import com.dalrolio.chatservice.config.ChatSetting;
import com.dalrolio.chatservice.config.ConfigManager;

/**
 * Which posts a channel shows, by the message types of the chat settings. A channel without a
 * configured list shows every post.
 */
public class ChatDBManager {

    public static boolean isMessageNormalFiler(int post, int channelType) {
        ChatSetting setting = ConfigManager.getInstance().getChatSetting();
        return setting == null || contains(setting.getNormalMessageTypesByChannelType(channelType), post);
    }

    public static boolean isKnightTeam(int post, int channelType) {
        ChatSetting setting = ConfigManager.getInstance().getChatSetting();
        return setting == null || contains(setting.getKnightTeamMessageTypes(), post);
    }

    private static boolean contains(int[] types, int post) {
        if (types == null || types.length == 0) {
            return true;
        }
        for (int type : types) {
            if (type == post) {
                return true;
            }
        }
        return false;
    }
}
