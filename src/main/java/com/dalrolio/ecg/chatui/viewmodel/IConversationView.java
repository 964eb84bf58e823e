/*
 * Defines what a conversation answers to in two roles: as a list row (title, time, unread count,
 * avatar, divider, delete) and as an open chat (message rows, paging, draft, read state and the
 * send calls for text, horn, emoji, voice and preset statements). ConversationItem implements it
 * by delegating each call to its wrapped conversation.
 */
package com.dalrolio.ecg.chatui.viewmodel;

import com.dalrolio.chatservice.emoj.model.Emoji;
import com.dalrolio.chatservice.model.InputAtContent;
import com.dalrolio.chatservice.model.PresetStatement;
import com.dalrolio.ecg.chatui.data.model.IConversation;
import com.dalrolio.ecg.chatui.widget.AvatarView;

import java.util.List;

/**
 * A conversation as a list row and as an open chat. Fixed rows (friends, mods, blocked...) have
 * no conversation.
 */
public interface IConversationView {

    IConversation getConversation();

    CharSequence getTitle();

    CharSequence getTime();

    boolean dividerEnable();

    void setAvatar(AvatarView avatarView);

    boolean hasUnread();

    int getUnreadCount();

    boolean deleteEnable();

    void delete();

    List<IMessageView> getMessages();

    boolean hasMoreData();

    boolean isSendEnable();

    boolean hasDraft();

    String getDraft();

    /**
     * The at-list is handed over with the draft text so both are saved together.
     */
    void saveDraft(String draft, List<InputAtContent> atList);

    void markAsRead();

    void sendMessage(String content);

    void sendMessage(String content, List<InputAtContent> atList);

    /**
     * useGoldIfNoProp is passed unchanged to the conversation's horn send.
     */
    void sendHornMessage(String content, boolean useGoldIfNoProp);

    void sendHornMessage(String content, List<InputAtContent> atList, boolean useGoldIfNoProp);

    void sendEmoji(Emoji emoji);

    void sendVoice(String url, int duration);

    void sendPresetStatement(PresetStatement statement);
}
