package com.dalrolio.chatservice.model;

import android.graphics.Bitmap;
import android.text.TextUtils;

import com.dalrolio.chatservice.model.db.DBHelper;
import com.dalrolio.chatservice.model.db.DBManager;
import com.dalrolio.ecg.chatui.utils.TimeUtils;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * A chat channel: 0 country, 1 alliance, 2 user (mail), 3 chat room, 7 battle, 8 alliance
 * system, 10 country system, 11 cross-server group, 12/13 random, 14 knight team, ... Its
 * messages live in its own table of the database and are loaded page by page, oldest first in
 * msgList.
 */
public class ChatChannel extends ChannelListItem {
    public static final String CHANNEL_ID_POSTFIX_MOD = "@mod";
    public static final String CHANNEL_ID_POSTFIX_DRIFTING_BOTTLE = "@driftingbottle";
    public static final String CHANNEL_ID_POSTFIX_NEARBY = "@nearby";
    /**
     * Messages read from the table per load.
     */
    public static final int LOAD_COUNT = 20;

    public int channelType;
    public String channelID;
    public int unreadCount;
    public int createScenes;
    public String roomOwner;
    public List<String> memberUidArray = new ArrayList<>();
    public String draft;
    public List<InputAtContent> draftAt;
    public InputDraft inputDraft;
    public long draftTime;
    public List<MsgItem> msgList = new CopyOnWriteArrayList<>();
    public List<MsgItem> sendingMsgList = new CopyOnWriteArrayList<>();
    public UserInfo channelShowUserInfo;
    public MsgItem showItem;
    public Bitmap chatRoomBitmap;

    private boolean initLoaded;

    public ChatChannel() {
    }

    public ChatChannel(int channelType, String channelID) {
        this.channelType = channelType;
        this.channelID = channelID;
    }

    /**
     * The message table of this channel.
     */
    public String getChatTable() {
        return DBHelper.getChatTableName(channelType, channelID);
    }

    public boolean isCountryChannel() {
        return channelType == 0;
    }

    public boolean isAllianceChannel() {
        return channelType == 1;
    }

    public boolean isUserChatChannel() {
        return channelType == 2;
    }

    public boolean isModChannel() {
        return isUserChatChannel() && channelID != null && channelID.endsWith(CHANNEL_ID_POSTFIX_MOD);
    }

    public boolean isDriftingBottleChannel() {
        return isUserChatChannel() && channelID != null && channelID.endsWith(CHANNEL_ID_POSTFIX_DRIFTING_BOTTLE);
    }

    public boolean isNearbyChannel() {
        return isUserChatChannel() && channelID != null && channelID.endsWith(CHANNEL_ID_POSTFIX_NEARBY);
    }

    public boolean isUnread() {
        return unreadCount > 0;
    }

    public void markAsRead() {
        if (unreadCount != 0) {
            unreadCount = 0;
            DBManager.getInstance().updateChannel(this);
        }
    }

    public boolean hasInitLoaded() {
        return initLoaded;
    }

    /**
     * Puts the next older page of the table before the messages held.
     */
    public void loadMoreMsg() {
        MsgItem oldest = msgList.isEmpty() ? null : msgList.get(0);
        List<MsgItem> older = DBManager.getInstance().getMessages(this, initLoaded ? oldest : null, LOAD_COUNT);
        for (MsgItem item : older) {
            item.chatChannel = this;
        }
        msgList.addAll(0, older);
        initLoaded = true;
    }

    /**
     * Shows a message being sent until the server has it.
     */
    public void addDummyMsg(MsgItem item) {
        item.chatChannel = this;
        if (!msgList.contains(item)) {
            msgList.add(item);
        }
    }

    /**
     * Indexes of msgList that start a new time block (more than 5 minutes after the one before).
     */
    public List<Integer> getTimeNeedShowMsgIndex() {
        List<Integer> indexes = new ArrayList<>();
        long last = -1;
        for (int i = 0; i < msgList.size(); i++) {
            MsgItem item = msgList.get(i);
            long time = item.createTime > 0 ? item.createTime : item.sendLocalTime;
            if (last < 0 || time - last > 5 * 60) {
                indexes.add(i);
            }
            last = time;
        }
        return indexes;
    }

    /**
     * The team members a message of this channel goes to: everyone but the sender.
     */
    public String[] getTeamReceiveUserArray() {
        List<String> receivers = new ArrayList<>();
        String self = UserManager.getInstance().getCurrentUserId();
        for (String uid : memberUidArray) {
            if (!TextUtils.isEmpty(uid) && !uid.equals(self)) {
                receivers.add(uid);
            }
        }
        return receivers.toArray(new String[0]);
    }

    /**
     * A user channel shows its user's name; every channel shows its latest message.
     */
    public void refreshRenderData() {
        if (isUserChatChannel()) {
            String uid = ChannelManager.getInstance().getActualUidFromChannelId(channelID);
            channelShowUserInfo = UserManager.getInstance().getUser(uid);
            nameText = UserManager.getInstance().getNameStr(uid);
        }
        // The user's head picture, else the default head.
        UserInfo user = channelShowUserInfo;
        channelIcon = user != null && (user.headPicVer > 0 || !TextUtils.isEmpty(user.headPic)) ? user.getHeadUrl() : "g044";
        if (!msgList.isEmpty()) {
            showItem = msgList.get(msgList.size() - 1);
            contentText = showItem.msg;
            timeText = TimeUtils.getTimeToShow((showItem.createTime > 0 ? showItem.createTime : showItem.sendLocalTime) * 1000L);
        }
    }
}
