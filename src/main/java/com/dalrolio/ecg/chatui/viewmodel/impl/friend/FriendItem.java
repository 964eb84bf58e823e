package com.dalrolio.ecg.chatui.viewmodel.impl.friend;

import com.dalrolio.ecg.chatui.data.model.IFriend;

/**
 * A friend row that opens the chat with the friend.
 */
public class FriendItem extends BaseFriendItem {

    public FriendItem(IFriend friend) {
        this(friend, true);
    }

    public FriendItem(IFriend friend, boolean dividerEnable) {
        super(friend, dividerEnable);
    }
}
