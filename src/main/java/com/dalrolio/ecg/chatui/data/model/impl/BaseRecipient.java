/*
 * Wraps a chat target as an IRecipient that exposes a display name and an id. There are three
 * variants: a friend, whose id is the friend id; a group, whose id is the group id; and a bare
 * name string, which has no id. The friend and group variants return null for both name and id
 * when the wrapped object is null.
 */
package com.dalrolio.ecg.chatui.data.model.impl;

import com.dalrolio.ecg.chatui.data.model.IFriend;
import com.dalrolio.ecg.chatui.data.model.IGroup;
import com.dalrolio.ecg.chatui.data.model.IRecipient;

public abstract class BaseRecipient<T> implements IRecipient {
    /**
     * May be null; the friend and group subclasses check for null before reading it, and the
     * plain-name subclass returns it as is.
     */
    protected T recipient;

    public BaseRecipient(T recipient) {
        this.recipient = recipient;
    }

    @Override
    public T getRecipient() {
        return recipient;
    }

    public static class SingleRecipient extends BaseRecipient<IFriend> {

        public SingleRecipient(IFriend object) {
            super(object);
        }

        @Override
        public String getName() {
            return recipient == null ? null : recipient.getName();
        }

        @Override
        public String getRecipientId() {
            return recipient == null ? null : recipient.getFriendId();
        }
    }

    public static class GroupRecipient extends BaseRecipient<IGroup> {

        public GroupRecipient(IGroup object) {
            super(object);
        }

        @Override
        public String getName() {
            return recipient == null ? null : recipient.getName();
        }

        @Override
        public String getRecipientId() {
            return recipient == null ? null : recipient.getGroupId();
        }
    }

    /**
     * Used for channels that are not user chats. The wrapped string is the display name, and
     * getRecipientId always returns null.
     */
    public static class Recipient extends BaseRecipient<String> {

        public Recipient(String object) {
            super(object);
        }

        @Override
        public String getName() {
            return recipient;
        }

        @Override
        public String getRecipientId() {
            return null;
        }
    }
}
