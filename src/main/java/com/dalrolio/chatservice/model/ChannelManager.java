package com.dalrolio.chatservice.model;

import android.text.TextUtils;

import com.dalrolio.chatservice.chatui.listener.MessageWrapper;
import com.dalrolio.chatservice.model.db.DBManager;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * All channels of the current user, read from the channel table once and kept in step with it.
 * A user channel's id is the other user's uid, followed by "@mod", "@driftingbottle" or "@nearby"
 * for those kinds of contact.
 */
public class ChannelManager {
    private static final String TAG = "ChannelManager";
    private static ChannelManager instance;

    private final Map<String, ChatChannel> channels = new HashMap<>();
    private boolean loaded;

    public static synchronized ChannelManager getInstance() {
        if (instance == null) {
            instance = new ChannelManager();
        }
        return instance;
    }

    private static String key(int channelType, String channelId) {
        return channelType + "_" + channelId;
    }

    private synchronized void loadChannels() {
        if (!loaded) {
            loaded = true;
            for (ChatChannel channel : DBManager.getInstance().getAllChannels()) {
                channels.put(key(channel.channelType, channel.channelID), channel);
            }
        }
    }

    private synchronized List<ChatChannel> getAllChannels() {
        loadChannels();
        return new ArrayList<>(channels.values());
    }

    /**
     * The channel, made and stored when it is new; null for an empty id.
     */
    public synchronized ChatChannel getChannel(int channelType, String channelId) {
        if (TextUtils.isEmpty(channelId)) {
            return null;
        }
        loadChannels();
        ChatChannel channel = channels.get(key(channelType, channelId));
        if (channel == null) {
            channel = new ChatChannel(channelType, channelId);
            channels.put(key(channelType, channelId), channel);
            DBManager.getInstance().insertChannel(channel);
        }
        return channel;
    }

    /**
     * The channel when there is one; nothing is made.
     */
    public synchronized ChatChannel findChannel(int channelType, String channelId) {
        loadChannels();
        return channels.get(key(channelType, channelId));
    }

    private String getCountryId() {
        UserInfo user = UserManager.getInstance().getCurrentUser();
        return user == null ? null : String.valueOf(user.serverId);
    }

    private String getAllianceId() {
        UserInfo user = UserManager.getInstance().getCurrentUser();
        return user == null ? null : user.allianceId;
    }

    public ChatChannel getCountryChannel() {
        return getChannel(0, getCountryId());
    }

    public ChatChannel getCountrySysChannel() {
        return getChannel(10, getCountryId());
    }

    /**
     * Null when the user has no alliance.
     */
    public ChatChannel getAllianceChannel() {
        return getChannel(1, getAllianceId());
    }

    public ChatChannel getAllianceSysChannel() {
        return getChannel(8, getAllianceId());
    }

    /**
     * "uid@mod" gives "uid".
     */
    public String getActualUidFromChannelId(String channelId) {
        if (channelId == null) {
            return null;
        }
        int index = channelId.indexOf('@');
        return index >= 0 ? channelId.substring(0, index) : channelId;
    }

    /**
     * The user (mail) channels.
     */
    public List<ChatChannel> getAllMailChannel() {
        List<ChatChannel> result = new ArrayList<>();
        for (ChatChannel channel : getAllChannels()) {
            if (channel.isUserChatChannel()) {
                result.add(channel);
            }
        }
        return result;
    }

    /**
     * "message": user channels other than mod ones, and chat rooms; "mod": the mod channels.
     */
    public List<ChatChannel> getAllMsgChannelById(String id) {
        List<ChatChannel> result = new ArrayList<>();
        for (ChatChannel channel : getAllChannels()) {
            boolean isMessage = (channel.isUserChatChannel() && !channel.isModChannel()) || channel.channelType == 3;
            if (("message".equals(id) && isMessage) || ("mod".equals(id) && channel.isModChannel())) {
                result.add(channel);
            }
        }
        return result;
    }

    public List<ChatChannel> getLoadedChannelListById(String id) {
        List<ChatChannel> result = new ArrayList<>();
        for (ChatChannel channel : getAllMsgChannelById(id)) {
            if (channel.hasInitLoaded()) {
                result.add(channel);
            }
        }
        return result;
    }

    /**
     * Drops the channel with its messages.
     */
    public synchronized void deleteChannel(ChatChannel channel) {
        if (channel == null) {
            return;
        }
        channels.remove(key(channel.channelType, channel.channelID));
        DBManager.getInstance().deleteChannel(channel);
    }

    /**
     * Unopened red packages of the loaded messages, by attachmentId (the red package id).
     */
    public Map<String, MsgItem> getUnHandleRedPackageMap() {
        Map<String, MsgItem> result = new HashMap<>();
        for (ChatChannel channel : getAllChannels()) {
            for (MsgItem item : channel.msgList) {
                if (item.isRedPackageMessage() && !TextUtils.isEmpty(item.attachmentId)
                        && (item.messageState == MsgItem.RED_PACKAGE_UNHANDLE || item.messageState < 0)) {
                    result.put(item.attachmentId, item);
                }
            }
        }
        return result;
    }

    /**
     * The game's status of a red package is kept on its loaded messages and in their tables; the
     * screens hear of each changed message.
     */
    public void updateRedPackageState(String attachmentId, int state) {
        for (ChatChannel channel : getAllChannels()) {
            for (MsgItem item : channel.msgList) {
                if (item.isRedPackageMessage() && !TextUtils.isEmpty(attachmentId)
                        && attachmentId.equals(item.attachmentId) && item.messageState != state) {
                    item.messageState = state;
                    DBManager.getInstance().updateMessage(item, channel.getChatTable());
                    MessageWrapper.getInstance().onMessageReceive(channel, item);
                }
            }
        }
    }
}
