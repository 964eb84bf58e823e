/*
 * Filters and orders the chat channels held by ChannelManager, and builds a JSON list of recent
 * private contacts. The list methods take channels from ChannelManager and split them with
 * isStrangerChannel, which reads the friend and alliance maps in UserManager.
 * getRecentContactListData keeps the type 2 channels from the "message" list, sorts them newest
 * first with sortChannel, trims the list to the requested count and turns each channel's user into
 * a JSON object. Sort keys come from a draft time or from the newest message time. The class keeps
 * no state of its own.
 */
package com.dalrolio.chatservice.util;

import android.text.TextUtils;

import com.dalrolio.chatservice.chatui.log.SDKLog;
import com.dalrolio.chatservice.model.ChannelManager;
import com.dalrolio.chatservice.model.ChatChannel;
import com.dalrolio.chatservice.model.MsgItem;
import com.dalrolio.chatservice.model.UserInfo;
import com.dalrolio.chatservice.model.UserManager;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class ChannelUtils {
    private static final String TAG = "ChannelUtils";


    /**
     * Returns a new list with null channels dropped, holding only stranger channels when
     * isStrangerChannels is true and only non-stranger channels otherwise; a null or empty source
     * gives an empty list, never null.
     */
    public static List<ChatChannel> getAllMsgChannels(String msgType, boolean isStrangerChannels) {
        List<ChatChannel> chatChannels = ChannelManager.getInstance().getAllMsgChannelById(msgType);
        if (chatChannels != null && !chatChannels.isEmpty()) {
            List<ChatChannel> result = new ArrayList<>(chatChannels.size());
            for (ChatChannel channel : chatChannels) {
                if (channel == null) {
                    continue;
                }
                if (isStrangerChannels) {
                    if (isStrangerChannel(channel)) {
                        result.add(channel);
                    }
                } else {
                    if (!isStrangerChannel(channel)) {
                        result.add(channel);
                    }
                }
            }
            LogUtil.printVariablesWithFuctionName(4, "chatservice.debug", "channelId:" + msgType + ", size:" + result.size());
            return result;
        }
        return new ArrayList<>();
    }

    /**
     * The stranger filter from getAllMsgChannels runs first, then only unread channels are kept,
     * so the result is never null.
     */
    public static List<ChatChannel> getAllUnreadMsgChannels(String msgType, boolean isStrangerChannels) {
        List<ChatChannel> chatChannels = getAllMsgChannels(msgType, isStrangerChannels);
        if (chatChannels != null && !chatChannels.isEmpty()) {
            List<ChatChannel> result = new ArrayList<>(chatChannels.size());
            for (ChatChannel channel : chatChannels) {
                if (channel != null && channel.isUnread()) {
                    result.add(channel);
                }
            }
            LogUtil.printVariablesWithFuctionName(4, "chatservice.debug", "channelId:" + msgType + ", size:" + result.size());
            return result;
        }
        return new ArrayList<>();
    }

    /**
     * Applies the same stranger filter as getAllMsgChannels, but to the loaded channel list
     * instead of the full one.
     */
    public static List<ChatChannel> getLoadedMsgChannels(String msgType, boolean isStrangerChannels) {
        List<ChatChannel> chatChannels = ChannelManager.getInstance().getLoadedChannelListById(msgType);
        if (chatChannels != null && !chatChannels.isEmpty()) {
            List<ChatChannel> result = new ArrayList<>(chatChannels.size());
            for (ChatChannel channel : chatChannels) {
                if (channel == null) {
                    continue;
                }
                if (isStrangerChannels) {
                    if (isStrangerChannel(channel)) {
                        result.add(channel);
                    }
                } else {
                    if (!isStrangerChannel(channel)) {
                        result.add(channel);
                    }
                }
            }
            LogUtil.printVariablesWithFuctionName(4, "chatservice.debug", "channelId:" + msgType + ", size:" + result.size());
            return result;
        }
        return new ArrayList<>();
    }

    /**
     * A channel with type 2 is a stranger only when its uid is neither in the friend map nor in
     * the alliance member map. A channel of any other type is not a stranger, but a null channel
     * or one with an empty id counts as a stranger.
     */
    public static boolean isStrangerChannel(ChatChannel channel) {
        if (channel != null && !TextUtils.isEmpty(channel.channelID)) {
            if (channel.channelType != 2) {
                return false;
            }
            String uid = ChannelManager.getInstance().getActualUidFromChannelId(channel.channelID);
            if (UserManager.getInstance().containFriendMemberInMap(uid)) {//在friend列表中
                return false;
            }
            // With no alliance map to check, any type 2 user who is not a friend counts as a
            // stranger.
            if (UserManager.getInstance().allianceMemberInfoMap == null) {
                return true;
            } else {
                return !UserManager.getInstance().allianceMemberInfoMap.containsKey(uid);//不在同盟里
            }
        }
        return true;
    }


    /**
     * A count of zero or less returns "" without reading any channels, and any exception also
     * returns "". On success the result is JSON array text, which may be "[]".
     */
    public static String getRecentContactListData(int contactNum) {
        if (contactNum <= 0) return "";
        try {
            List<ChatChannel> channelList = getRecentChannelBySort(contactNum);
            JSONArray jsonArray = new JSONArray();
            for (ChatChannel channel : channelList) {
                if (channel != null && !TextUtils.isEmpty(channel.channelID)) {
                    String userId = ChannelManager.getInstance().getActualUidFromChannelId(channel.channelID);
                    // Channels whose uid cannot be resolved are skipped, and so are users unknown
                    // to UserManager, so the array can hold fewer than contactNum entries.
                    if (TextUtils.isEmpty(userId)) continue;
                    JSONObject json = getUserJson(userId);
                    if (json != null) jsonArray.put(json);
                }
            }
            return jsonArray.toString();
        } catch (Exception e) {
            SDKLog.e(TAG, "getRecentContactListData err:", e);
        }
        return "";
    }

    private static List<ChatChannel> getRecentChannelBySort(int contactNum) {
        List<ChatChannel> messageChannelList = ChannelManager.getInstance().getAllMsgChannelById("message");
        List<ChatChannel> channelList = new ArrayList<>();
        if (messageChannelList != null && !messageChannelList.isEmpty()) {
            for (ChatChannel channel : messageChannelList) {
                if (channel != null && 2 == channel.channelType) { //个人
                    channelList.add(channel);
                }
            }
        }
        // Sorting happens before trimming so that the kept entries are the newest. For example,
        // with 7 private channels and contactNum 5, the 5 most recent channels remain.
        sortChannel(channelList);
        if (channelList.size() > contactNum) {
            channelList = channelList.subList(0, contactNum);
        }
        return channelList;
    }

    private static JSONObject getUserJson(String userId) {
        try {
            UserInfo user = UserManager.getInstance().getUser(userId);
            if (user != null) {
                JSONObject json = new JSONObject();
                json.put("userId", userId);
                json.put("userName", UserManager.getInstance().getNameStr(userId));
                json.put("headPicUrl", user.getHeadUrl());
                // A null or empty alliance short name is written as "", so the key is always
                // present in the object.
                if (TextUtils.isEmpty(user.asn)) {
                    json.put("allianceShortName", "");
                } else {
                    json.put("allianceShortName", user.asn);
                }
                return json;
            }
        } catch (Exception e) {
            SDKLog.e(TAG, "getUserJson err:", e);
        }
        return null;
    }

    /**
     * Sorts the list in place, newest first, and moves null entries to the end.
     */
    public static void sortChannel(List<ChatChannel> channelList) {
        if (channelList == null || channelList.isEmpty()) return;
        Collections.sort(channelList, new Comparator<ChatChannel>() {
            @Override
            public int compare(ChatChannel lhs, ChatChannel rhs) {
                if (lhs == null) {
                    return rhs == null ? 0 : 1;
                }
                if (rhs == null) return -1;

                long lhsTime = getLastMessageTime(lhs);
                long rhsTime = getLastMessageTime(rhs);
                // Comparing the values with > rather than subtracting them keeps a large long
                // difference from being cut down to a wrong int sign.
                if (lhsTime > rhsTime) {
                    return -1;
                } else if (lhsTime == rhsTime) {
                    return 0;
                } else {
                    return 1;
                }
            }
        });
    }

    private static long getLastMessageTime(ChatChannel channel) {
        if (channel == null) return -1;
        // A non-empty draft takes priority over all messages. Its draftTime is returned as stored,
        // without the ×1000 scaling that getMaxTime applies to message times.
        if (!TextUtils.isEmpty(channel.draft)) return channel.draftTime;

        long sendingMaxTime = getMaxTime(channel.sendingMsgList);
        long msgListMaxTime = getMaxTime(channel.msgList);
        // Returns the larger of the two maxima, or -1 when both lists have no usable message,
        // which places such a channel after any channel with a positive time.
        return msgListMaxTime > sendingMaxTime ? msgListMaxTime : sendingMaxTime;
    }

    private static long getMaxTime(List<MsgItem> msgList) {
        long maxTime = -1;
        if (msgList == null || msgList.isEmpty()) return maxTime;
        for (MsgItem msgItem : msgList) {
            if (msgItem == null) continue;
            // createTime is used when it is positive; otherwise the code falls back to
            // sendLocalTime. Either value is multiplied by 1000, so a createTime of 1500 gives
            // 1500000.
            if (msgItem.createTime > 0) {//如果createTime大于0 使用 createTime
                if (msgItem.createTime * 1000L > maxTime) {
                    maxTime = msgItem.createTime * 1000L;
                }
            } else {//否则使用 sendLocalTime
                if (msgItem.sendLocalTime * 1000L > maxTime) {
                    maxTime = msgItem.sendLocalTime * 1000L;
                }
            }
        }
        return maxTime;
    }

    /**
     * Returns true only for chat types 12 and 13.
     */
    public static boolean isRandomChat(int chatType) {
        return chatType == 12 || chatType == 13;
    }
}
