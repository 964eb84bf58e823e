/*
 * Assembles the message lists and availability flags the chat UI needs for a ChatChannel, and
 * deletes conversations. getMessages merges the channel's stored messages with its still-sending
 * messages: the shared filters drop empty or filtered items, pending items already present in the
 * stored list are removed by content equality, and each part is sorted before the pending part is
 * appended. getLastMessage, the at-mention list and the unhandled red-package query build on the
 * same managers and wrappers. Feature switches from SwitchManager choose between the newer
 * per-channel configuration rules and the older fixed rules.
 */
package com.dalrolio.ecg.chatui.data.model.impl.message;

import android.text.TextUtils;

import com.dalrolio.chatservice.chatui.database.ChatDBManager;
import com.dalrolio.chatservice.chatui.listener.MessageWrapper;
import com.dalrolio.chatservice.chatui.log.SDKLog;
import com.dalrolio.chatservice.chatui.mamager.RedPackageManager;
import com.dalrolio.chatservice.config.ChatSetting;
import com.dalrolio.chatservice.config.ConfigManager;
import com.dalrolio.chatservice.controller.ChatServiceController;
import com.dalrolio.chatservice.dot.RedPackageDot;
import com.dalrolio.chatservice.gswitch.SwitchManager;
import com.dalrolio.chatservice.model.ChannelManager;
import com.dalrolio.chatservice.model.ChatChannel;
import com.dalrolio.chatservice.model.MsgItem;
import com.dalrolio.chatservice.model.UserInfo;
import com.dalrolio.chatservice.model.UserManager;
import com.dalrolio.chatservice.net.WebSocketManager;
import com.dalrolio.chatservice.util.MessageUtils;
import com.dalrolio.ecg.chatui.data.model.ConversationType;
import com.dalrolio.ecg.chatui.data.model.IFriend;
import com.dalrolio.ecg.chatui.data.model.IMessage;
import com.dalrolio.ecg.chatui.data.model.impl.friend.BaseFriend;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

/**
 * 消息帮助类
 */
public class MessageHelper {
    private static final String TAG = "MessageHelper";

    /**
     * Returns the last element, or null when the list is null or empty; any failure is logged and
     * also yields null.
     */
    public static <E> E getLastMessage(List<E> list) {
        try {
            if (list != null && !list.isEmpty()) {
                return list.get(list.size() - 1);
            } else {
                return null;
            }
        } catch (Exception e) {
            SDKLog.e(TAG, "getLastMessage err:", e);
            return null;
        }
    }

    /**
     * Builds the at-mention candidates for a channel, skipping null entries, users with an empty
     * uid and the current user, and wrapping each remaining UserInfo with BaseFriend.wrap(info,
     * true). If an exception occurs mid-loop it is logged and the users added so far are still
     * returned.
     */
    public static List<IFriend> getAtList(ChatChannel channel) {
        List<IFriend> at = new ArrayList<>();
        try {
            List<UserInfo> users = getAtListForChannel(channel);
            if (users == null || users.isEmpty()) {
                return at;
            }
            for (UserInfo info : users) {
                // getAtListForChannel can hand back null entries from getUser, so this check also
                // drops those.
                if (info == null || TextUtils.isEmpty(info.uid) || info.uid.equals(UserManager.getInstance().getCurrentUserId())) {
                    continue;
                }
                at.add(BaseFriend.wrap(info, true));
            }
        } catch (Exception e) {
            SDKLog.e(TAG, "getAtList err:", e);
        }
        return at;
    }

    /**
     * Returns an empty list for a null channel or a channel type without at-message support; types
     * 0 and 1 draw from UserManager's prepared lists, and any other type resolves each uid in
     * memberUidArray.
     */
    private static List<UserInfo> getAtListForChannel(ChatChannel channelId) {
        List<UserInfo> at = new ArrayList<>();
        ChatChannel channel = channelId;
        if (channel == null || !MessageUtils.isSupportAtMessage(channel.channelType)) {
            return at;
        }

        if (channel.channelType == 0) {
            at.addAll(UserManager.getInstance().getCurrentCountryLoadUser());
        } else if (1 == channel.channelType) {
            at.addAll(UserManager.getInstance().getAllianceAtMemberList());
        } else {
            List<String> uids = channel.memberUidArray;
            // A null memberUidArray throws here, and the exception is caught and logged by
            // getAtList.
            for (String uid : uids) {
                UserInfo info = UserManager.getInstance().getUser(uid);
                at.add(info);
            }
        }
        return at;
    }

    /**
     * Example: msgList holds A and B, and sendingMsgList holds B2 and C, where B2 matches B by
     * sender side, send time and text. The stored loop adds A and B and removes B2 from sending,
     * so the result is sorted [A, B] followed by sorted [C]. Pending messages always come after
     * stored ones, whatever their timestamps.
     */
    public static List<IMessage> getMessages(ChatChannel conversation) {
        List<IMessage> messages = new ArrayList<>();
        if (conversation == null) {
            return messages;
        }

        try {
            List<MsgItem> sending = getSendMessage(conversation);
            if (conversation.msgList != null && !conversation.msgList.isEmpty()) {
                for (MsgItem o : conversation.msgList) {
                    if (o == null || TextUtils.isEmpty(o.msg)) {
                        continue;
                    }
                    if (!isMessageFiler(conversation, o)) {
                        // Expired messages are kept only while the ecg_show_expired_messages
                        // switch is on; the same check is repeated for pending messages below.
                        if (!SwitchManager.isEnable("ecg_show_expired_messages") && o.isExpire()) {
                            continue;
                        }
                        messages.add(BaseMessage.wrap(o));
                        // This runs only for messages that were actually added, so a pending copy
                        // is not removed when its stored counterpart was dropped as expired.
                        removeHasSendMessage(sending, o);
                    }
                }
            }
            // The two parts are sorted separately, so sorting never moves a pending message in
            // among the stored ones.
            BaseMessage.sort(messages);

            // send message
            List<IMessage> unSend = new ArrayList<>(sending.size());
            for (MsgItem o : sending) {
                if (o == null || TextUtils.isEmpty(o.msg)) {
                    continue;
                }
                if (!SwitchManager.isEnable("ecg_show_expired_messages") && o.isExpire()) {
                    continue;
                }
                unSend.add(BaseMessage.wrap(o));
            }
            BaseMessage.sort(unSend);

            messages.addAll(unSend);
        } catch (Exception e) {
            SDKLog.e(TAG, "getMessages err:" + e);
        }
        return messages;
    }

    /**
     * Only conversation types 1 and 2 are served; anything else returns an empty list. Entries in
     * the shared unhandled red-package map must match the converted channel type and must not be
     * the user's own messages.
     */
    public static List<IMessage> getUnhandledRPMessage(int conversationType) {
        if (conversationType != 1 && conversationType != 2) {
            return new ArrayList<>();
        }
        int channelType = ConversationType.toChannelType(conversationType);
        Map<String, MsgItem> unHandleRedPackageMap = ChannelManager.getInstance().getUnHandleRedPackageMap();
        List<IMessage> list = new ArrayList<>();
        if (unHandleRedPackageMap != null) {
            try {
                Iterator<Map.Entry<String, MsgItem>> iterator = unHandleRedPackageMap.entrySet().iterator();
                while (iterator.hasNext()) {
                    Map.Entry<String, MsgItem> entry = iterator.next();
                    if (entry == null) {
                        continue;
                    }
                    MsgItem value = entry.getValue();
                    if (value == null || value.channelType != channelType || value.isSelfMsg()) {
                        continue;
                    }

                    // This runs on the shared MsgItem before messageState is read, so the check
                    // below sees whatever state the call leaves behind.
                    value.handleRedPackageFinishState();

                    // Keeps messages whose state is 1 or any negative value.
                    if (value.messageState == 1
                            || value.messageState < 0) {
                        list.add(BaseMessage.wrap(value));
                    }
                }
            } catch (Exception e) {
                SDKLog.e(TAG, "getUnhandledRPMessage err:", e);
            }
        }
        return list;
    }

    /**
     * Removes every pending item that matches o under the MsgItem equality rule, so duplicates in
     * the pending list are all dropped.
     */
    private static void removeHasSendMessage(List<MsgItem> sending, MsgItem o) {
        for (Iterator<MsgItem> iterator = sending.iterator(); iterator.hasNext(); ) {
            MsgItem x = iterator.next();
            if (isEqualMessage(x, o)) {
                iterator.remove();
            }
        }
    }

    /**
     * Gives the pending messages of the conversation that pass the same empty-text and filter
     * checks as stored messages; on error the items collected so far are returned.
     */
    private static List<MsgItem> getSendMessage(ChatChannel conversation) {
        List<MsgItem> sending = new ArrayList<>();
        try {
            if (conversation.sendingMsgList != null && !conversation.sendingMsgList.isEmpty()) {
                for (MsgItem o : conversation.sendingMsgList) {
                    if (o == null || TextUtils.isEmpty(o.msg)) {
                        continue;
                    }
                    if (!isMessageFiler(conversation, o)) {
                        sending.add(o);
                    }
                }
            }
        } catch (Exception e) {
            SDKLog.e(TAG, "getSendMessage err:" + e);
        }
        return sending;
    }

    /**
     * 判断消息是否被系统过滤
     */
    private static boolean isMessageFiler(ChatChannel conversation, MsgItem msg) {
        // Returns true when the message should be hidden. With the new base config switch on,
        // channel types 0, 1, 8 and 10 are never filtered, and any other type hides a message
        // whose post fails isMessageNormalFiler. With the switch off, only type 14 is checked,
        // against isKnightTeam. A null message is never filtered.
        if (SwitchManager.isEnable("ecg_chat_new_base_config")) {
            if (conversation != null && conversation.channelType != 1
                    && conversation.channelType != 0
                    && conversation.channelType != 10
                    && conversation.channelType != 8) {
                return msg != null && !ChatDBManager.isMessageNormalFiler(msg.post, conversation.channelType);
            } else {
                return false;
            }
        } else if (conversation != null && 14 == conversation.channelType) {
            return msg != null && !ChatDBManager.isKnightTeam(msg.post, conversation.channelType);
        } else {
            return false;
        }
    }

    /**
     * get conversation last message
     */
    public static IMessage getLastMessage(ChatChannel conversation) {
        if (conversation == null) {
            return null;
        }
        try {
            // A non-empty draft takes precedence over real messages. Otherwise the full list is
            // built and its last item is returned, which is the newest pending message whenever
            // one exists.
            if (!TextUtils.isEmpty(conversation.draft)) {
                return BaseMessage.wrapDraftMessage(conversation);
            } else {
                List<IMessage> list = getMessages(conversation);
                if (list != null && !list.isEmpty()) {
                    return list.get(list.size() - 1);
                } else {
                    return null;
                }
            }
        } catch (Exception e) {
            SDKLog.e(TAG, "getLastMessage err:" + e);
            return null;
        }
    }

    /**
     * 能否发送小号角消息
     */
    public static boolean isHornEnable(int channelType) {
        // Because && binds tighter than ||, channel type 1 is always allowed while the switch is
        // on, and type 8 is allowed only outside an eat-chicken battle.
        if (SwitchManager.isEnable("ecg_chat_horn")) {
            return (channelType == 1 || channelType == 8 && !ChatServiceController.isEatChickenBattle());
        } else {
            return false;
        }
    }

    /**
     * 每个会话是否支持语音消息
     */
    public static boolean isVoiceEnable(ChatChannel conversation) {
        // The global audio switch being disabled overrides every per-channel rule below.
        if (conversation == null || SwitchManager.isDisable("ecg_support_audio_message")) {
            return false;
        }
        ChatSetting setting = ConfigManager.getInstance().getChatSetting();
        // Under the new config the per-channel setting is looked up with the channel type as a
        // string key, and only the value 1 enables audio.
        if (SwitchManager.isEnable("ecg_chat_new_base_config")) {
            return setting.getEnableSendAudio(String.valueOf(conversation.channelType)) == 1;
        } else {
            // The checks run in order, so a channel matching several predicates uses the switch of
            // the first one that matches; type 11 shares the country switch.
            if (conversation.isCountryChannel() || 11 == conversation.channelType) {
                return SwitchManager.isEnable("ecg_support_audio_message_country");
            }
            if (conversation.isAllianceChannel()) {
                return SwitchManager.isEnable("ecg_support_audio_message_alliance");
            }
            if (conversation.isModChannel()) {
                return SwitchManager.isEnable("ecg_support_audio_message_single_mod");
            }
            if (conversation.isUserChatChannel()) {
                return SwitchManager.isEnable("ecg_support_audio_message_single");
            }
            if (3 == conversation.channelType) {
                return SwitchManager.isEnable("ecg_support_audio_message_group");
            }
            return false;
        }
    }

    public static boolean isRedPackageEnable(ChatChannel channel) {
        try {
            // Each successful call reports the result through RedPackageDot; if the check throws,
            // false is returned and nothing is reported.
            boolean enable = RedPackageManager.getInstance().isRedPackageEnable(channel);
            RedPackageDot.sendRedEnvelopeSwitch(enable);
            return enable;
        } catch (Exception e) {
            return false;
        }
    }

    /**
     * 删除会话
     */
    public static boolean deleteConversation(ChatChannel conversation) {
        try {
            // Null input is thrown and caught below, so the caller sees a logged error and a false
            // result rather than an exception.
            if (conversation == null) {
                throw new IllegalArgumentException("Conversation is null!");
            }
            // Only types 2, 3 and 11 can be deleted; any other type returns false.
            if (conversation.channelType == 2) {
                return deleteSingleConversation(conversation);
            } else if (conversation.channelType == 3 || conversation.channelType == 11) {
                return deleteGroupConversation(conversation);
            }
        } catch (Exception e) {
            SDKLog.e(TAG, "deleteConversation err:", e);
        }
        return false;
    }

    private static boolean deleteSingleConversation(ChatChannel cov) {
        if (cov == null || cov.channelType != 2) {
            return false;
        }
        // The uid is resolved from the channel ID before the channel is deleted locally.
        String uid = ChannelManager.getInstance().getActualUidFromChannelId(cov.channelID);
        int type;
        // The server-side type code is chosen in this order, so a channel matching several
        // predicates gets the first matching code.
        if (cov.isModChannel()) {
            type = 2;
        } else if (cov.isDriftingBottleChannel()) {
            type = 3;
        } else if (cov.isNearbyChannel()) {
            type = 4;
        } else {
            type = 1;
        }

        ChannelManager.getInstance().deleteChannel(cov);

        // The local channel is removed first, then the server is asked to delete, then listeners
        // are told; true is returned without waiting for the server.
        WebSocketManager.getInstance().deleteUserMessage(uid, type);
        MessageWrapper.getInstance().onMessageDelete(cov.channelID,cov.channelType);
        return true;
    }

    private static boolean deleteGroupConversation(ChatChannel cov) {
        if (cov == null || (cov.channelType != 3 && cov.channelType != 11)) {
            return false;
        }

        // Group and type 11 conversations are deleted on the server by room ID rather than by user
        // ID.
        String uid = MessageUtils.getMessageRoomId(cov);
        ChannelManager.getInstance().deleteChannel(cov);

        WebSocketManager.getInstance().deleteRoomMessage(uid);
        MessageWrapper.getInstance().onMessageDelete(cov.channelID,cov.channelType);
        return true;
    }

    /**
     *  「真实性」判断两个数据是否一致
     */
    public static boolean isEqualMessage(IMessage a, IMessage b) {
        // Two nulls are equal and one null is not; the non-short-circuit operators are harmless
        // here because isNull has no side effects. Wrapped MsgItems use the field-based comparison
        // below, and other payloads fall back to equals.
        if (isNull(a) | isNull(b)) {
            return isNull(a) & isNull(b);
        }
        Object x = a.getMessage();
        Object y = b.getMessage();
        if (isNull(x) | isNull(y)) {
            return isNull(x) & isNull(y);
        }
        if (isMsgItem(x) & isMsgItem(y)) {
            return isEqualMessage((MsgItem) x, (MsgItem) y);
        }
        return x.equals(y);
    }

    private static boolean isEqualMessage(MsgItem a, MsgItem b) {
        if (isNull(a) | isNull(b)) {
            return isNull(a) & isNull(b);
        }
        // Messages from different sides never match, even when their time and text agree.
        if (a.isSelfMsg() ^ b.isSelfMsg()) {
            return false;
        }
        // Matching needs the same sendLocalTime plus the same text, where an empty or null text
        // matches only another empty or null text.
        if (a.sendLocalTime == b.sendLocalTime) {
            if (TextUtils.isEmpty(a.msg)) {
                return TextUtils.isEmpty(b.msg);
            } else {
                return a.msg.equals(b.msg);
            }
        } else {
            return false;
        }
    }

    private static boolean isMsgItem(Object o) {
        return o != null && o instanceof MsgItem;
    }

    private static boolean isNull(Object o) {
        return o == null;
    }

}
