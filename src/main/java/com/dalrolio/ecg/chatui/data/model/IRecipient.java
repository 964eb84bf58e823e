package com.dalrolio.ecg.chatui.data.model;

/**
 * Whom a conversation or message is addressed to: a friend, a group or just a name.
 */
public interface IRecipient {

    Object getRecipient();

    String getName();

    String getRecipientId();
}
