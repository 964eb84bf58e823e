package com.dalrolio.ecg.chatui.manager;

import com.dalrolio.ecg.chatui.viewmodel.IChatSettingView;

import java.util.ArrayList;
import java.util.List;

/**
 * The settings rows of a chat's info screen. No chat has settings rows yet, so the info screens
 * hide their settings section.
 */
public class ChatSettingManager {

    private static class Instance {
        public static final ChatSettingManager instance = new ChatSettingManager();
    }

    public static ChatSettingManager getInstance() {
        return Instance.instance;
    }

    private ChatSettingManager() {
    }

    public List<IChatSettingView> getChatSettings(String conversationId, int conversationType) {
        return new ArrayList<>();
    }
}
