/*
 * Turns the separate uid, name and head picture values of a red package's detail json into a user
 * record, so its sender and receivers can be shown like any other friend.
 */
package com.dalrolio.ecg.chatui.data.model.impl.redpackage;

import com.dalrolio.chatservice.model.UserInfo;
import com.dalrolio.ecg.chatui.data.model.impl.friend.BaseFriend;

/**
 * A sender or receiver of a red package, as the detail json names it.
 */
public class FriendImpl extends BaseFriend {

    public FriendImpl(String uid, String name, String headPic, int headPicVer) {
        super(newUser(uid, name, headPic, headPicVer));
    }

    private static UserInfo newUser(String uid, String name, String headPic, int headPicVer) {
        // A new record in which only these four fields are set from the json values.
        UserInfo user = new UserInfo(uid);
        user.userName = name;
        user.headPic = headPic;
        user.headPicVer = headPicVer;
        return user;
    }

    @Override
    public String getName() {
        // Reads the name straight from the record built in the constructor.
        return friend.userName;
    }
}
