package com.dalrolio.ecg.chatui.data.model.impl.friend;

import com.dalrolio.chatservice.model.UserInfo;

/**
 * A user of the shielded list.
 */
public class ShieldFriend extends Friend {

    public ShieldFriend(UserInfo user) {
        super(user);
    }
}
