package com.dalrolio.ecg.chatui.data.model.impl.friend;

import com.dalrolio.chatservice.model.UserInfo;

/**
 * A member of a channel or group, as listed for @ and the member grid.
 */
public class MemberFriend extends Friend {

    public MemberFriend(UserInfo user) {
        super(user);
    }
}
