/*
 * Adapts a chat service ChatChannel to the UI's IConversation interface. wrap chooses a subclass
 * from the type that ConversationType derives from the channel. Most reads and writes go straight
 * to fields of the wrapped channel, and the rest are passed on to MessageHelper, MessageManager
 * and MessageSenderManager. Most methods handle a null channel by returning an empty or false
 * result. Saving or clearing a draft writes the channel back through DBManager.
 */
package com.dalrolio.ecg.chatui.data.model.impl.conversation;

import android.text.TextUtils;

import com.dalrolio.chatservice.chatui.helper.BlockHelper;
import com.dalrolio.chatservice.emoj.model.Emoji;
import com.dalrolio.chatservice.model.ChannelManager;
import com.dalrolio.chatservice.model.ChatChannel;
import com.dalrolio.chatservice.model.InputAtContent;
import com.dalrolio.chatservice.model.InputDraft;
import com.dalrolio.chatservice.model.MsgItem;
import com.dalrolio.chatservice.model.PresetStatement;
import com.dalrolio.chatservice.model.TimeManager;
import com.dalrolio.chatservice.model.UserInfo;
import com.dalrolio.chatservice.model.UserManager;
import com.dalrolio.chatservice.model.db.DBManager;
import com.dalrolio.ecg.chatui.chat.MessageSenderManager;
import com.dalrolio.ecg.chatui.data.model.ConversationType;
import com.dalrolio.ecg.chatui.data.model.IConversation;
import com.dalrolio.ecg.chatui.data.model.IFriend;
import com.dalrolio.ecg.chatui.data.model.IMessage;
import com.dalrolio.ecg.chatui.data.model.IRecipient;
import com.dalrolio.ecg.chatui.data.model.impl.BaseRecipient;
import com.dalrolio.ecg.chatui.data.model.impl.friend.Friend;
import com.dalrolio.ecg.chatui.data.model.impl.message.BaseMessage;
import com.dalrolio.ecg.chatui.data.model.impl.message.MessageHelper;
import com.dalrolio.ecg.chatui.data.utils.WrapUtils;
import com.dalrolio.ecg.chatui.manager.MessageManager;

import java.util.Collections;
import java.util.List;

public class BaseConversation implements IConversation<ChatChannel> {
    /**
     * ID_SYSTEM_COUNTRY is the id that ConversationType.toChannelType checks to pick channel type
     * 10 for a system conversation.
     */
    public static final String ID_GLOBAL = "global_conversation_id";
    public static final String ID_LOCAL = "local_conversation_id";
    public static final String ID_SYSTEM = "system_conversation_id";
    public static final String ID_SYSTEM_COUNTRY = "country_system_conversation_id";
    public static final String ID_SYSTEM_ALLIANCE = "alliance_system_conversation_id";
    private static final String TAG = "BaseConversation";
    protected ChatChannel conversation;
    /**
     * Both flags are fixed at construction: the one-argument constructor sets hasMoreData to true,
     * and the shorter constructors set hasAtMessage to false.
     */
    protected boolean hasMoreData;
    protected boolean hasAtMessage;

    public BaseConversation(ChatChannel conversation) {
        this(conversation, true);
    }

    public BaseConversation(ChatChannel conversation, boolean hasMoreData) {
        this(conversation, hasMoreData, false);
    }

    public BaseConversation(ChatChannel conversation, boolean hasMoreData, boolean hasAtMessage) {
        this.conversation = conversation;
        this.hasMoreData = hasMoreData;
        this.hasAtMessage = hasAtMessage;
    }

    /**
     * Sorts the given list in place with ConversationComparator; a null or empty list is left
     * untouched.
     */
    public static void sort(List<IConversation> conversationList) {
        if (conversationList != null && !conversationList.isEmpty()) {
            Collections.sort(conversationList, new ConversationComparator());
        }
    }

    public static IConversation wrap(ChatChannel conversation, boolean hasMoreData) {
        return wrap(conversation, hasMoreData, false);
    }

    /**
     * Only country, alliance, battle, knight team and world championship team channels get their
     * own subclass. All other types, including a null channel (which counts as a single chat),
     * become a plain Conversation.
     */
    public static IConversation wrap(ChatChannel conversation, boolean hasMoreData, boolean hasAtMessage) {
        int type = ConversationType.wrapConversationType(conversation);
        switch (type) {
            case ConversationType.TYPE_COUNTRY:
                return new CountryConversion(conversation, hasMoreData, hasAtMessage);
            case ConversationType.TYPE_ALLIANCE:
                return new AllianceConversation(conversation, hasMoreData, hasAtMessage);
            case ConversationType.TYPE_BATTLE:
                return new BattleConversion(conversation, hasMoreData, hasAtMessage);
            case ConversationType.TYPE_KNIGHT_TEAM:
                return new KnightTeamConversation(conversation, hasMoreData, hasAtMessage);
            case ConversationType.TYPE_WORLD_CHAMPIONSHIP_TEAM:
                return new WorldChpTeamConversation(conversation, hasMoreData, hasAtMessage);
            default:
                return new Conversation(conversation, hasMoreData, hasAtMessage);
        }
    }

    @Override
    public int getType() {
        // The type is worked out again on each call, so it follows any later change to the random
        // room ids in WebSocketManager.
        return ConversationType.wrapConversationType(conversation);
    }

    @Override
    public String getId() {
        return conversation == null ? "" : conversation.channelID;
    }

    @Override
    public ChatChannel getConversation() {
        return conversation;
    }

    @Override
    public IRecipient getRecipient() {
        // With no channel, the recipient is a bare name with an empty name and a null id.
        if (conversation == null) {
            return new BaseRecipient.Recipient("");
        }
        if (conversation.isUserChatChannel()) {
            // The user id is recovered from the channel id. If UserManager does not know that
            // user, a UserInfo built from the id alone is used, so a user chat always yields a
            // SingleRecipient.
            String uid = ChannelManager.getInstance().getActualUidFromChannelId(conversation.channelID);
            UserInfo user = UserManager.getInstance().getUser(uid);
            if (user == null) {
                user = new UserInfo(uid);
            }
            return new BaseRecipient.SingleRecipient(new Friend(user));
        } else {
            // For every other channel, the channel's nameText is used as the recipient's name and
            // no id is given.
            return new BaseRecipient.Recipient(conversation.nameText);
        }
    }

    @Override
    public boolean hasUnread() {
        return getUnreadCount() > 0;
    }

    @Override
    public int getUnreadCount() {
        getType();
        return conversation == null ? 0 : conversation.unreadCount;
    }

    @Override
    public boolean hasUnreadAtMessage() {
        return hasAtMessage;
    }

    @Override
    public IMessage getUnreadAtMessage() {
        return null;
    }

    @Override
    public boolean hasUnhandledRPMessage() {
        return !getUnhandledRPMessage().isEmpty();
    }

    @Override
    public boolean hasMoreData() {
        return hasMoreData;
    }

    @Override
    public boolean hasDraft() {
        if (conversation == null) {
            return false;
        }
        // A draft counts only when it is non-empty; an empty string is the same as no draft.
        return !TextUtils.isEmpty(conversation.draft);
    }

    @Override
    public String getDraft() {
        if (conversation == null) {
            return null;
        }
        return conversation.draft;
    }

    @Override
    public List<InputAtContent> getDraftAtList() {
        if (conversation == null) {
            return null;
        }
        return conversation.draftAt;
    }

    @Override
    public void saveDraft(String draft, List<InputAtContent> inputAtList) {
        // The draft and its at-list are copied into the channel fields and into inputDraft, which
        // is created on first use. The draft time is then stamped and the channel persisted.
        // Passing null for both clears the draft, and the send methods rely on this. With a null
        // channel nothing is stored.
        if (conversation != null) {
            conversation.draft = draft;
            conversation.draftAt = inputAtList;
            if (conversation.inputDraft == null) {
                conversation.inputDraft = new InputDraft();
            }
            conversation.inputDraft.setDraft(conversation.draft);
            conversation.inputDraft.setInputAt(conversation.draftAt);
            conversation.draftTime = TimeManager.getInstance().getCurrentTimeMS();
            DBManager.getInstance().updateChannel(conversation);
        }
    }

    @Override
    public List<IFriend> getAtList() {
        return MessageHelper.getAtList(conversation);
    }

    @Override
    public IMessage getLastMessage() {
        return MessageHelper.getLastMessage(conversation);
    }

    @Override
    public IMessage getUnreadMessage() {
        if(conversation == null){
            return null;
        }
        int unreadCount = getUnreadCount();
        // Worked example: unreadCount 2 and msgList [A from another user, B own, C from another
        // user]. C brings the count to 1, B is skipped, and A brings it to 0, so A is returned as
        // the oldest unread message.
        if(unreadCount <= 0){
            return null;
        }
        // Walk back from the newest message to the oldest unread one sent by others
        for(int i = conversation.msgList.size() - 1; i >= 0; --i) {
            MsgItem msg = conversation.msgList.get(i);
            // Null entries and the user's own messages are not counted as unread.
            if(msg == null || msg.isSelfMsg()) {
                continue;
            }
            --unreadCount;
            if(unreadCount == 0){
                return BaseMessage.wrap(msg);
            }
        }

        // Reached when the list holds fewer messages from others than the unread count.
        return null;
    }

    @Override
    public List<IMessage> getUnhandledRPMessage() {
        return MessageHelper.getUnhandledRPMessage(getType());
    }

    @Override
    public List<IMessage> getMessages() {
        return MessageHelper.getMessages(conversation);
    }

    @Override
    public boolean markAsRead() {
        if (conversation != null) {
            conversation.markAsRead();
        }
        // Returns true whether or not there was a channel to mark.
        return true;
    }

    @Override
    public boolean delete() {
        if (conversation != null) {
            MessageHelper.deleteConversation(conversation);
        }
        return true;
    }

    @Override
    public boolean deleteEnable() {
        // Only single, group and cross-group conversations may be deleted.
        return getType() == ConversationType.TYPE_SINGLE
                || getType() == ConversationType.TYPE_GROUP
                || getType() == ConversationType.TYPE_CROSS_GROUP;
    }

    @Override
    public boolean isSendEnable() {
        // Whether sending is allowed, and the hint text below, come from MessageManager's state,
        // not from this channel.
        return MessageManager.getInstance().isSendEnable();
    }

    @Override
    public boolean isHornEnable() {
        return MessageHelper.isHornEnable(getType());
    }

    @Override
    public boolean isVoiceEnable() {
        return MessageHelper.isVoiceEnable(conversation);
    }

    @Override
    public boolean isRedPackageEnable() {
        return MessageHelper.isRedPackageEnable(conversation);
    }

    @Override
    public String getSendHint() {
        return MessageManager.getInstance().getSendHint();
    }

    @Override
    public void sendMessage(String content) {
        // After the text is handed to MessageManager, the draft is cleared, which also writes the
        // channel to the database.
        MessageManager.getInstance().sendMessage(conversation, content);
        saveDraft(null, null);
    }

    @Override
    public void sendMessage(String content, List<InputAtContent> atList) {
        MessageManager.getInstance().sendMessageWithAt(conversation, content, atList);
        saveDraft(null, null);
    }

    @Override
    public void sendHornMessage(String content, boolean useGoldIfNoProp) {
        MessageManager.getInstance().sendHornMessage(conversation, content, useGoldIfNoProp);
        saveDraft(null, null);
    }

    @Override
    public void sendHornMessage(String content, List<InputAtContent> atList, boolean useGoldIfNoProp) {
        MessageManager.getInstance().sendHornMessageWithAt(conversation, content, atList, useGoldIfNoProp);
        saveDraft(null, null);
    }

    @Override
    public void sendEmoji(Emoji emoji) {
        // Unlike the text and horn sends, the emoji, voice and preset sends leave the draft as it
        // is.
        MessageManager.getInstance().sendEmoji(conversation, emoji);
    }

    @Override
    public void sendVoice(String url, int duration) {
        MessageSenderManager.getInstance().sendVoice(conversation, url, duration);
    }

    @Override
    public void sendPresetStatement(PresetStatement statement) {
        MessageSenderManager.getInstance().sendPresetStatement(conversation, statement);
    }

    @Override
    public boolean isSingle() {
        return WrapUtils.isSingleChat(conversation);
    }

    @Override
    public boolean isBlock() {
        // Blocking is checked only for single chats; any other type is never reported as blocked.
        return getType() == ConversationType.TYPE_SINGLE && BlockHelper.isBlock(conversation);
    }

    @Override
    public boolean isMod() {
        // With no channel the conversation is not treated as a mod channel.
        if (conversation != null) {
            return conversation.isModChannel();
        }

        return false;
    }
}
