/*
 * Wraps one conversation as a row and an open chat. Display getters read it with empty or zero
 * fallbacks, and action calls forward to it only when it is present. getMessages turns its
 * messages into MessageItem rows and sets each row's time tip from the message before it. The
 * static wrap picks the subclass by conversation type, and ConversationListItem uses it to build
 * whole lists.
 */
package com.dalrolio.ecg.chatui.viewmodel.impl.conversation;

import com.dalrolio.chatservice.emoj.model.Emoji;
import com.dalrolio.chatservice.model.InputAtContent;
import com.dalrolio.chatservice.model.PresetStatement;
import com.dalrolio.ecg.chatui.data.model.ConversationType;
import com.dalrolio.ecg.chatui.data.model.IConversation;
import com.dalrolio.ecg.chatui.data.model.IMessage;
import com.dalrolio.ecg.chatui.data.model.IRecipient;
import com.dalrolio.ecg.chatui.helper.AvatarHelper;
import com.dalrolio.ecg.chatui.helper.TipMessageHelper;
import com.dalrolio.ecg.chatui.utils.TimeUtils;
import com.dalrolio.ecg.chatui.viewmodel.IConversationView;
import com.dalrolio.ecg.chatui.viewmodel.IMessageView;
import com.dalrolio.ecg.chatui.viewmodel.impl.message.MessageItem;
import com.dalrolio.ecg.chatui.widget.AvatarView;

import java.util.ArrayList;
import java.util.List;

/**
 * View model over one conversation. The fixed rows extend it with no conversation; every call
 * then answers empty, false or nothing.
 */
public class ConversationItem implements IConversationView {
    /**
     * Null for the fixed hub rows that come through CustomListItem. Every method below checks it
     * before use.
     */
    protected final IConversation conversation;
    private final boolean dividerEnable;

    /**
     * dividerEnable is stored as given. ConversationListItem.wrap passes false only for the last
     * row.
     */
    public ConversationItem(IConversation conversation, boolean dividerEnable) {
        this.conversation = conversation;
        this.dividerEnable = dividerEnable;
    }

    @Override
    public IConversation getConversation() {
        return conversation;
    }

    @Override
    public CharSequence getTitle() {
        // Falls back to an empty string when there is no conversation, no recipient or no
        // recipient name, so the row never gets null.
        IRecipient recipient = conversation == null ? null : conversation.getRecipient();
        return recipient == null || recipient.getName() == null ? "" : recipient.getName();
    }

    /**
     * The time of the last message; message times are in seconds.
     */
    @Override
    public CharSequence getTime() {
        // Seconds are scaled to milliseconds before formatting: a last time of 1,700,000,000
        // becomes 1,700,000,000,000. The long literal keeps the product in long arithmetic.
        IMessage last = conversation == null ? null : conversation.getLastMessage();
        return last == null ? "" : TimeUtils.getTimeToShow(last.getTime() * 1000L);
    }

    @Override
    public boolean dividerEnable() {
        return dividerEnable;
    }

    @Override
    public void setAvatar(AvatarView avatarView) {
        // A null view is ignored.
        if (avatarView != null) {
            AvatarHelper.setAvatar(avatarView, conversation);
        }
    }

    @Override
    public boolean hasUnread() {
        // This is derived from getUnreadCount, so a subclass that overrides the count
        // (CustomListItem sums its list) changes this answer too.
        return getUnreadCount() > 0;
    }

    @Override
    public int getUnreadCount() {
        return conversation == null ? 0 : conversation.getUnreadCount();
    }

    @Override
    public boolean deleteEnable() {
        return conversation != null && conversation.deleteEnable();
    }

    @Override
    public void delete() {
        if (conversation != null) {
            conversation.delete();
        }
    }

    /**
     * Each message as its row; a row shows the time when more than 5 minutes passed since the
     * message before it.
     */
    @Override
    public List<IMessageView> getMessages() {
        List<IMessageView> views = new ArrayList<>();
        // A missing conversation or message list gives an empty list, not null.
        List<IMessage> messages = conversation == null ? null : conversation.getMessages();
        if (messages == null) {
            return views;
        }
        // last holds the previous message so each row can be compared with its neighbour. For the
        // first message it is null.
        IMessage last = null;
        for (IMessage message : messages) {
            IMessageView view = MessageItem.wrap(message);
            view.setShowTimeTip(TipMessageHelper.isShowTimeTip(message, last));
            views.add(view);
            last = message;
        }
        return views;
    }

    @Override
    public boolean hasMoreData() {
        return conversation != null && conversation.hasMoreData();
    }

    @Override
    public boolean isSendEnable() {
        return conversation != null && conversation.isSendEnable();
    }

    @Override
    public boolean hasDraft() {
        return conversation != null && conversation.hasDraft();
    }

    @Override
    public String getDraft() {
        // Unlike getTitle, this returns null rather than an empty string when there is no
        // conversation.
        return conversation == null ? null : conversation.getDraft();
    }

    @Override
    public void saveDraft(String draft, List<InputAtContent> atList) {
        if (conversation != null) {
            conversation.saveDraft(draft, atList);
        }
    }

    @Override
    public void markAsRead() {
        if (conversation != null) {
            conversation.markAsRead();
        }
    }

    /**
     * This and each send call below do nothing when there is no conversation; no error or result
     * reaches the caller.
     */
    @Override
    public void sendMessage(String content) {
        if (conversation != null) {
            conversation.sendMessage(content);
        }
    }

    @Override
    public void sendMessage(String content, List<InputAtContent> atList) {
        if (conversation != null) {
            conversation.sendMessage(content, atList);
        }
    }

    @Override
    public void sendHornMessage(String content, boolean useGoldIfNoProp) {
        if (conversation != null) {
            conversation.sendHornMessage(content, useGoldIfNoProp);
        }
    }

    @Override
    public void sendHornMessage(String content, List<InputAtContent> atList, boolean useGoldIfNoProp) {
        if (conversation != null) {
            conversation.sendHornMessage(content, atList, useGoldIfNoProp);
        }
    }

    @Override
    public void sendEmoji(Emoji emoji) {
        if (conversation != null) {
            conversation.sendEmoji(emoji);
        }
    }

    @Override
    public void sendVoice(String url, int duration) {
        if (conversation != null) {
            conversation.sendVoice(url, duration);
        }
    }

    @Override
    public void sendPresetStatement(PresetStatement statement) {
        if (conversation != null) {
            conversation.sendPresetStatement(statement);
        }
    }

    /**
     * Battle and world-championship team conversations get their own titled items.
     */
    public static IConversationView wrap(IConversation conversation, boolean dividerEnable) {
        // A null conversation is treated as TYPE_DEFAULT and so gets a plain ConversationItem
        // whose calls all answer empty. For example, a TYPE_BATTLE conversation gets BattleItem,
        // titled from its language key instead of the recipient.
        int type = conversation == null ? ConversationType.TYPE_DEFAULT : conversation.getType();
        if (type == ConversationType.TYPE_BATTLE) {
            return new BattleItem(conversation, dividerEnable);
        } else if (type == ConversationType.TYPE_WORLD_CHAMPIONSHIP_TEAM) {
            return new WorldChpTeamItem(conversation, dividerEnable);
        }
        return new ConversationItem(conversation, dividerEnable);
    }
}
