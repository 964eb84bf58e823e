package com.dalrolio.chatservice.chatui;

import com.dalrolio.chatservice.chatui.log.SDKLog;
import com.dalrolio.chatservice.gswitch.SwitchManager;
import com.dalrolio.ecg.chatui.manager.ChatManager;

/**
 * Whether the new chat UI (com.dalrolio.ecg.chatui) is on, and which of its parts, from the game's
 * setting and the switches.
 */
public class ChatUIManager {
    private static final String TAG = "ChatUIManager";

    private volatile boolean mChatUI;

    public static ChatUIManager getInstance() {
        return Instance.instance;
    }

    private static class Instance {
        private static final ChatUIManager instance = new ChatUIManager();
    }

    private ChatUIManager() {
    }

    /** The game's user setting for the new chat UI. */
    public void setChatUI(boolean enable) {
        SDKLog.d(TAG, "setChatUI:" + enable);
        mChatUI = enable;
    }

    /** The new UI's data layer is set up (ChatManager.init has run). */
    public boolean hasInitChatUI() {
        return ChatManager.getContext() != null;
    }

    /** On by the game's setting, or by the switch (the developer screen can set it). */
    public static boolean enableChatUI() {
        return getInstance().mChatUI || SwitchManager.isEnable("chat_ui_android_v1");
    }

    public static boolean enableChatUIV2() {
        return SwitchManager.isEnable("chat_ui_android_v2");
    }

    public static boolean enableChatTitleDialog() {
        return SwitchManager.isEnable("ecg_chat_title_dialog");
    }

    public static boolean isMessageEnable() {
        return SwitchManager.isEnable("ecg_chat_ui_message");
    }

    public static boolean isFriendEnable() {
        return SwitchManager.isEnable("ecg_chat_ui_friend");
    }

    public static boolean isTimeLineEnable() {
        return SwitchManager.isEnable("ecg_chat_ui_timeline");
    }

    public static boolean isProfileEnable() {
        return SwitchManager.isEnable("ecg_chat_ui_profile");
    }

    public static boolean isGroupEnable() {
        return SwitchManager.isEnable("ecg_chat_ui_group");
    }
}
