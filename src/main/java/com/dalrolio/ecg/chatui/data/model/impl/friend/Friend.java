/*
 * Adds friend state and actions to a wrapped user. Each state is read from UserManager by the
 * user's uid, and each action is passed to FriendManager by that uid.
 */
package com.dalrolio.ecg.chatui.data.model.impl.friend;

import com.dalrolio.chatservice.model.UserInfo;
import com.dalrolio.chatservice.model.UserManager;
import com.dalrolio.ecg.chatui.manager.FriendManager;

/**
 * A user with the friend actions: shielded is restrict type 1, accepted is a friend of the user.
 */
public class Friend extends BaseFriend {

    public Friend(UserInfo user) {
        super(user);
    }

    @Override
    public boolean isShield() {
        // A null wrapped user reads as neither shielded nor accepted, and every action below does
        // nothing for it.
        return friend != null && UserManager.getInstance().isInRestrictList(friend.uid, 1);
    }

    @Override
    public boolean isAccept() {
        return friend != null && UserManager.getInstance().containFriendMemberInMap(friend.uid);
    }

    @Override
    public void acceptFriend() {
        if (friend != null) {
            FriendManager.getInstance().acceptFriend(friend.uid);
        }
    }

    @Override
    public void refuseFriend() {
        if (friend != null) {
            FriendManager.getInstance().refuseFriend(friend.uid);
        }
    }

    @Override
    public void shieldFriend() {
        if (friend != null) {
            FriendManager.getInstance().shieldFriend(friend.uid);
        }
    }

    @Override
    public void unShieldFriend() {
        if (friend != null) {
            FriendManager.getInstance().unShieldFriend(friend.uid);
        }
    }
}
