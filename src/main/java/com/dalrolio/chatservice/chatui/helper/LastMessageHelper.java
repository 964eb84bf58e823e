/*
 * Finds the newest message to show, either for one chat channel or across a combined set of custom
 * channels. For one channel, it merges the loaded msgList with the pending sendingMsgList and
 * drops pending entries that duplicate a loaded message. It then sorts oldest to newest and takes
 * the last item. getCustomLastMessage repeats this for the country and alliance system channels
 * plus the message and mod channels, then picks the newest of those results. The public entry
 * points catch and log exceptions, returning null instead of throwing.
 */
package com.dalrolio.chatservice.chatui.helper;

import android.text.TextUtils;

import com.dalrolio.chatservice.chatui.log.SDKLog;
import com.dalrolio.chatservice.gswitch.SwitchManager;
import com.dalrolio.chatservice.model.ChannelManager;
import com.dalrolio.chatservice.model.ChatChannel;
import com.dalrolio.chatservice.model.MsgItem;
import com.dalrolio.chatservice.model.UserInfo;
import com.dalrolio.chatservice.model.UserManager;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Iterator;
import java.util.List;

public class LastMessageHelper {
    private static final String TAG = "LastMessageHelper";

    /**
     * Returns null when no channel yields a message or when building the list fails.
     */
    public static MsgItem getCustomLastMessage() {
        try {
            List<ChatChannel> chatChannels = getCustomChannelList();
            List<MsgItem> msgItems = new ArrayList<>(chatChannels.size());
            for (ChatChannel chatChannel : chatChannels) {
                MsgItem msgItem = getLastMessage(chatChannel);
                if (msgItem != null) {
                    msgItems.add(msgItem);
                }
            }
            sortMessage(msgItems);
            return getLastMessage(msgItems);
        } catch (Exception e) {
            SDKLog.e(TAG,"getCustomLastMessage err:",e);
        }

        return null;
    }

    /**
     * The alliance system channel is added only when the current user has a non-empty alliance id.
     * Null entries are skipped when loading and make getLastMessage return null.
     */
    private static List<ChatChannel> getCustomChannelList() {
        List<ChatChannel> channelList = new ArrayList<>();
        channelList.add(ChannelManager.getInstance().getCountrySysChannel());
        if (hasAllianceConversation()) {
            channelList.add(ChannelManager.getInstance().getAllianceSysChannel());
        }
        channelList.addAll(ChannelManager.getInstance().getAllMsgChannelById("message"));
        channelList.addAll(ChannelManager.getInstance().getAllMsgChannelById("mod"));
        // Channels not yet loaded start loading here, but they are read right after, so the result
        // reflects whatever msgList holds at that moment.
        for (ChatChannel channel: channelList){
            if(channel!=null && !channel.hasInitLoaded()){
                channel.loadMoreMsg();
            }
        }
        return channelList;
    }

    /**
     * Applies the block filter, so a blocked channel returns null.
     */
    public static MsgItem getLastMessage(ChatChannel conversation) {
        return getLastMessage(conversation,true);
    }
    public static MsgItem getLastMessage(ChatChannel conversation, boolean hasFilter) {
        List<MsgItem> msgItems = new ArrayList<>();
        try{
            if (conversation == null || (hasFilter && BlockHelper.isBlock(conversation))) {
                return null;
            }
            List<MsgItem> sendMessages = getSendMessage(conversation);
            if (conversation.msgList != null) {
                for (MsgItem item : conversation.msgList) {
                    // Expired messages are kept only while the ecg_show_expired_messages switch is
                    // on; messages with empty text are never candidates.
                    if (item != null && !TextUtils.isEmpty(item.msg) && (SwitchManager.isEnable("ecg_show_expired_messages") || !item.isExpire())) {
                        msgItems.add(item);
                        // Each kept message removes its pending copy, so one message is not
                        // counted twice.
                        removeHasSendMessage(sendMessages, item);
                    }
                }
            }

            List<MsgItem> sendMessageValidList = new ArrayList<>(sendMessages.size());
            for (MsgItem item : sendMessages) {
                if (item != null && !TextUtils.isEmpty(item.msg)) {
                    sendMessageValidList.add(item);
                }
            }
            // Pending messages are appended after loaded ones. Because Collections.sort is stable,
            // a pending message with the same time as a loaded one ends up last and is returned.
            msgItems.addAll(sendMessageValidList);
            sortMessage(msgItems);
            return getLastMessage(msgItems);
        }
        catch (Exception e){
            SDKLog.e(TAG,"getMessages err:"+e);
        }
        return null;
    }

    private static <E> E getLastMessage(List<E> msgItems) {
        try {
            if (msgItems == null || msgItems.isEmpty()) {
                return null;
            }
            return msgItems.get(msgItems.size() - 1);
        }
        catch (Exception e){
            SDKLog.e(TAG,"getLastMessage err:",e);
        }
        return null;
    }

    /**
     * Sorts ascending by getTime with nulls first, so the newest message ends up at the end of the
     * list.
     */
    private static void sortMessage(List<MsgItem> data) {
        if (data == null || data.isEmpty()) {
            return;
        }
        Collections.sort(data, new Comparator<MsgItem>() {
            @Override
            public int compare(MsgItem lhs, MsgItem rhs) {
                if (lhs == null) {
                    if (rhs == null) {
                        return 0;
                    } else {
                        return -1;
                    }
                } else {
                    if (rhs == null) {
                        return 1;
                    }
                }
                if (getTime(lhs) > getTime(rhs)) {
                    return 1;
                }
                if (getTime(lhs) == getTime(rhs)) {
                    return 0;
                } else {
                    return -1;
                }
            }
        });
    }

    private static void removeHasSendMessage(List<MsgItem> sendMsgList, MsgItem item) {
        Iterator<MsgItem> iterator = sendMsgList.iterator();
        while (iterator.hasNext()) {
            MsgItem send = iterator.next();
            if (isEqualMessage(send, item)) {
                iterator.remove();
            }
        }
    }

    private static List<MsgItem> getSendMessage(ChatChannel conversation) {
        List<MsgItem> sendingMsg = new ArrayList<>();
        try{
            if (conversation.sendingMsgList != null) {
                for (MsgItem item : conversation.sendingMsgList) {
                    if (item != null && !TextUtils.isEmpty(item.msg)) {
                        sendingMsg.add(item);
                    }
                }
            }
        }
        catch (Exception e){
            SDKLog.e(TAG,"getSendMessage err:"+e);
        }
        return sendingMsg;
    }

    private static boolean hasAllianceConversation() {
        UserInfo userInfo = UserManager.getInstance().getCurrentUser();
        return userInfo != null && !TextUtils.isEmpty(userInfo.allianceId);
    }

    /**
     * Two nulls are equal and one null is not. Otherwise both must be on the same side (self or
     * not), share sendLocalTime and have equal text, with empty and null text counted as equal.
     */
    private static boolean isEqualMessage(MsgItem firstMsg, MsgItem secondMsg) {
        boolean result;
        if (isNull(firstMsg) | isNull(secondMsg)) {
            result = (isNull(firstMsg) & isNull(secondMsg));
            return result;
        }
        if (firstMsg.isSelfMsg() ^ secondMsg.isSelfMsg()) {
            return false;
        }
        if (firstMsg.sendLocalTime == secondMsg.sendLocalTime) {
            if (TextUtils.isEmpty(firstMsg.msg)) {
                return TextUtils.isEmpty(secondMsg.msg);
            }
            return firstMsg.msg.equals(secondMsg.msg);
        }
        return false;
    }
    /**
     * Falls back to sendLocalTime while createTime is not positive; e.g. createTime 0 with
     * sendLocalTime 1500 sorts as 1500.
     */
    private static  long getTime(MsgItem msg) {
        return msg.createTime > 0 ? msg.createTime : msg.sendLocalTime;
    }

    private static boolean isNull(Object object) {
        return object == null;
    }
}
