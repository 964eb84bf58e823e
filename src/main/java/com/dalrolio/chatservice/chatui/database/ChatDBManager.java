package com.dalrolio.chatservice.chatui.database;

import com.dalrolio.chatservice.config.ChatSetting;
import com.dalrolio.chatservice.config.ConfigManager;

/**
 * Which posts a channel shows, by the message types of the chat settings. A channel without a
 * configured list shows every post; without a list of system messages it has none.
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

    /**
     * Whether a country (0) or alliance (1) post is one of that channel's system messages, which
     * go to its system channel (10 or 8).
     */
    public static boolean isSystemMessage(int post, int channelType) {
        ChatSetting setting = ConfigManager.getInstance().getChatSetting();
        if (setting == null || (channelType != 0 && channelType != 1)) {
            return false;
        }
        int[] types = channelType == 0 ? setting.getCountrySystemMessageTypes() : setting.getAllianceSystemMessageTypes();
        return types != null && types.length > 0 && contains(types, post);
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
