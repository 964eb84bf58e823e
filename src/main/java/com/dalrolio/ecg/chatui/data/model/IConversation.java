/*
 * Declares what the chat screens need from one conversation: its id, type and recipient, its
 * unread and mention state, the loaded messages, a draft with its mentions, and the send actions,
 * each with an enable flag to check beside it. Implementations wrap a channel as T, and
 * ConversationApiImpl builds them.
 */
package com.dalrolio.ecg.chatui.data.model;

import com.dalrolio.chatservice.emoj.model.Emoji;
import com.dalrolio.chatservice.model.InputAtContent;
import com.dalrolio.chatservice.model.PresetStatement;

import java.util.List;

/**
 * One conversation (a channel) with its messages, draft and send actions; T is the wrapped
 * channel. getType is a ConversationType value.
 */
public interface IConversation<T> {

    int getType();

    String getId();

    T getConversation();

    IRecipient getRecipient();

    boolean hasUnread();

    int getUnreadCount();

    /**
     * ConversationApiImpl works this out for ordinary conversations and passes false for the
     * system ones.
     */
    boolean hasUnreadAtMessage();

    IMessage getUnreadAtMessage();

    boolean hasUnhandledRPMessage();

    /**
     * ConversationApiImpl sets it when the first load filled a whole page of LOAD_COUNT messages.
     */
    boolean hasMoreData();

    boolean hasDraft();

    String getDraft();

    List<InputAtContent> getDraftAtList();

    /**
     * The draft text and its mention list are saved together in one call.
     */
    void saveDraft(String draft, List<InputAtContent> inputAtList);

    List<IFriend> getAtList();

    IMessage getLastMessage();

    IMessage getUnreadMessage();

    List<IMessage> getUnhandledRPMessage();

    List<IMessage> getMessages();

    boolean markAsRead();

    boolean delete();

    boolean deleteEnable();

    boolean isSendEnable();

    boolean isHornEnable();

    boolean isVoiceEnable();

    boolean isRedPackageEnable();

    String getSendHint();

    void sendMessage(String content);

    void sendMessage(String content, List<InputAtContent> atList);

    void sendHornMessage(String content, boolean useGoldIfNoProp);

    void sendHornMessage(String content, List<InputAtContent> atList, boolean useGoldIfNoProp);

    void sendEmoji(Emoji emoji);

    void sendVoice(String url, int duration);

    void sendPresetStatement(PresetStatement statement);

    boolean isSingle();

    boolean isBlock();

    boolean isMod();
}
