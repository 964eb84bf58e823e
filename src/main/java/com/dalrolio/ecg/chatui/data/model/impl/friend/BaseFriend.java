/*
 * Wraps a chat service UserInfo as an IFriend and answers profile questions about it: id, display
 * name, VIP and knight levels, and the NPC flag. When the wrapped user is null, each getter
 * returns a fixed fallback such as null, "", false or -1. Display names come either from the
 * user's stored userName or from UserManager's lookup by uid, with "(asn)" in front when asn is
 * non-empty. Friend-request and shield actions do nothing here, and both flags report false. The
 * static wrap methods choose MemberFriend, Friend or ShieldFriend.
 */
package com.dalrolio.ecg.chatui.data.model.impl.friend;

import android.text.TextUtils;

import com.dalrolio.chatservice.gswitch.SwitchManager;
import com.dalrolio.chatservice.model.UserInfo;
import com.dalrolio.chatservice.model.UserManager;
import com.dalrolio.ecg.chatui.data.model.IFriend;
import com.dalrolio.ecg.chatui.manager.GroupManager;

import java.util.List;

public abstract class BaseFriend implements IFriend<UserInfo> {
    protected UserInfo friend;

    public BaseFriend(UserInfo user){
        this.friend = user;
    }

    @Override
    public UserInfo getFriend() {
        return friend;
    }

    @Override
    public String getFriendId() {
        return friend == null ? null : friend.uid;
    }



    @Override
    public String getName() {
        if (friend == null) {
            return "";
        }

        // The stored userName is used only when it is non-empty and the switch keyed
        // "ecg_chat_user_name_not_opt" reports disabled; otherwise the name comes from UserManager
        // by uid. Either way asn "ABC" with name "Bob" gives "(ABC)Bob".
        if (!TextUtils.isEmpty(friend.userName) && SwitchManager.isDisable("ecg_chat_user_name_not_opt")) {
            StringBuilder builder = new StringBuilder();
            if (!TextUtils.isEmpty(friend.asn)) {
                builder.append("(").append(friend.asn).append(")");
            }
            return builder.append(friend.userName).toString();
        }

        String nameStr = UserManager.getInstance().getNameStr(friend.uid);
        if (TextUtils.isEmpty(friend.asn)) {
            return nameStr;
        }
        return "(" + friend.asn + ")" + nameStr;
    }

    /**
     * Returns the UserManager name for the uid with no asn prefix, whatever hasAsn is.
     */
    @Override
    public String getName(boolean hasAsn) {
        if (friend == null) {
            return "";
        }

        return UserManager.getInstance().getNameStr(friend.uid);
    }

    @Override
    public boolean isSVip() {
        return friend == null ? false : friend.isSVIP();
    }

    @Override
    public String getVip() {
        if (friend == null) {
            return null;
        }

        // SVIP is checked first, so a user that is both SVIP and VIP reports the SVIP level.
        // Neither gives null.
        if (friend.isSVIP()) {
            return friend.getSVipLevel() + "";
        }

        if (friend.isVIP()) {
            return friend.getVipLevel() + "";
        }
        return null;
    }

    @Override
    public int getKnightLevel() {
        // -1 means no knight level
        return friend == null ? -1 : friend.knightLevel;
    }

    /**
     * Uses the same -1 sentinel as getKnightLevel when there is no user.
     */
    @Override
    public int getKnightSubLevel() {
        return friend == null ? -1 : friend.knightSubLevel;
    }

    @Override
    public boolean isNpc() {
        if (friend == null) {
            return false;
        }
        return friend.isNpc();
    }

    @Override
    public void createGroup(List<String> uids, int initType) {
        // A null or empty uid list returns without reaching GroupManager.
        if (uids == null || uids.isEmpty()) {
            return;
        }

        GroupManager.getInstance().createGroup(uids, initType);
    }

    @Override
    public boolean isShield() {
        return false;
    }

    @Override
    public boolean isAccept() {
        return false;
    }

    @Override
    public void acceptFriend() {

    }

    @Override
    public void refuseFriend() {

    }

    @Override
    public void shieldFriend() {

    }

    @Override
    public void unShieldFriend() {

    }

    /**
     * Makes string conversion yield the display name, with the same asn prefix rules as getName.
     */
    @Override
    public String toString() {
        return getName();
    }

    public static IFriend wrap(UserInfo user) {
        return wrap(user, false);
    }

    /**
     * isMember true yields MemberFriend, and false yields Friend; the one-argument wrap uses
     * false.
     */
    public static IFriend wrap(UserInfo user, boolean isMember) {
        if (isMember) {
            return new MemberFriend(user);
        } else {
            return new Friend(user);
        }
    }

    public static IFriend wrapShield(UserInfo user) {
        return new ShieldFriend(user);
    }
}
