/*
 * Declares what the chat screens read from one message: its sender, receiver and recipient, state,
 * media location, validity, click and expiry flags, and translation flags. maskAsClick and prepare
 * are the only methods that return no value.
 */
package com.dalrolio.ecg.chatui.data.model;

/**
 * One chat message; T is the wrapped message record. getTime is in seconds.
 */
public interface IMessage<T> {

    int getType();

    String getMessageId();

    T getMessage();

    String getContent();

    IFriend getSender();

    IConversation getReceiver();

    IRecipient getRecipient();

    int getState();

    boolean isReceive();

    String getNationalFlag();

    String getKnightIcon();

    /**
     * ConversationComparator and MessageComparator both order messages by this value.
     */
    long getTime();

    String getErrorCode();

    long getErrorTime();

    String getLocalPath();

    String getUrl();

    String getMd5();

    boolean isUnhandled();

    boolean isValid();

    boolean isClick();

    void maskAsClick();

    boolean isExpire();

    int getDuration();

    boolean isEqualsMessage(IMessage message);

    void prepare();

    boolean isTranslateEnable();

    boolean isAutoTranslateEnable();

    boolean hasTranslated();
}
