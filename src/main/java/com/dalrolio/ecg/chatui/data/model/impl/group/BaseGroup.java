/*
 * Wraps a ChatChannel as an IGroup, exposing its id, rendered name and member list. Add, rename
 * and quit are allowed or refused by comparing the subclass's getType() code with the TYPE_
 * constants. Only TYPE_GROUP_CHAT allows adding members and renaming. Quitting is allowed for
 * every type except country and alliance chat. Allowed changes are sent to GroupManager with the
 * channel id. The static wrap maps a channel's conversation type code to a concrete subclass.
 */
package com.dalrolio.ecg.chatui.data.model.impl.group;

import android.text.TextUtils;
import android.util.Log;

import com.dalrolio.chatservice.model.ChatChannel;
import com.dalrolio.chatservice.model.UserInfo;
import com.dalrolio.chatservice.model.UserManager;
import com.dalrolio.ecg.chatui.data.model.ConversationType;
import com.dalrolio.ecg.chatui.data.model.IFriend;
import com.dalrolio.ecg.chatui.data.model.IGroup;
import com.dalrolio.ecg.chatui.data.model.impl.friend.BaseFriend;
import com.dalrolio.ecg.chatui.manager.GroupManager;

import java.util.ArrayList;
import java.util.List;

public abstract class BaseGroup implements IGroup<ChatChannel>{
    private ChatChannel channel;
    private static final String TAG = "BaseGroup";

    public static final int TYPE_GROUP_CHAT = 0;
    public static final int TYPE_LOCAL_CHAT = 1;
    public static final int TYPE_GLOBAL_CHAT = 2;
    public static final int TYPE_COUNTRY_CHAT = 3;
    public static final int TYPE_ALLIANCE_CHAT = 4;
    public static final int TYPE_CROSS_CHAT = 5;

    public BaseGroup(ChatChannel channel){
        this.channel = channel;
    }

    @Override
    public ChatChannel getGroup() {
        return channel;
    }

    /**
     * Requires a non-null channel, unlike getName and getMembers, which check for null.
     */
    @Override
    public String getGroupId() {
        return channel.channelID;
    }

    /**
     * Refreshes the channel's render data on every call before nameText is read, and returns null
     * when there is no channel.
     */
    @Override
    public String getName() {
        if (channel != null) {
            channel.refreshRenderData();
            return channel.nameText;
        }

        return null;
    }

    /**
     * Builds the full member list only to test emptiness, so it runs the same user lookups and
     * checkUser requests as getMembers.
     */
    @Override
    public boolean hasMember() {
        List<IFriend> members = getMembers();
        return members !=null && !members.isEmpty();
    }

    @Override
    public List<IFriend> getMembers() {
        // Returns null rather than an empty list when there is no channel or no member uids;
        // hasMember treats both cases as having no members.
        if (channel == null || channel.memberUidArray.isEmpty()) {
            return null;
        }

        List<IFriend> users = new ArrayList<>();
        for (String uid: channel.memberUidArray) {
            UserInfo user = UserManager.getInstance().getUser(uid);
            // Known users are wrapped as MemberFriend. An unknown uid is logged and passed to
            // UserManager.checkUser, then a placeholder UserInfo built from that uid is wrapped as
            // a plain Friend. The list therefore keeps one entry per uid, in channel order.
            if (user != null) {
                users.add(BaseFriend.wrap(user, true));
            } else {
                Log.d(TAG, "query uid:" + (uid == null ? "null" : uid));
                UserManager.checkUser(uid,"",0);
                users.add(BaseFriend.wrap(new UserInfo(uid)));
            }
        }

        return users;
    }

    @Override
    public boolean addMemberEnable() {
        return getType() == TYPE_GROUP_CHAT;
    }

    @Override
    public void addMember(String uid) {
        if (TextUtils.isEmpty(uid)) {
            return;
        }

        if (!addMemberEnable()) {
            return;
        }

        // Wraps the single uid in a one-element list; addMembers checks the type again, which is
        // harmless.
        List<String> members = new ArrayList<>();
        members.add(uid);
        addMembers(members);
    }



    @Override
    public void addMembers(List<String> uids) {
        if (uids == null || uids.isEmpty() ) {
            return;
        }

        if (!addMemberEnable()) {
            return;
        }

        GroupManager.getInstance().addMembers(getGroupId(), uids);
    }

    @Override
    public boolean renameEnable() {
        return getType() == TYPE_GROUP_CHAT;
    }

    @Override
    public void renameGroup(String name) {
        if(!renameEnable()) {
            return;
        }

        if (TextUtils.isEmpty(name)) {
            return;
        }

        GroupManager.getInstance().renameGroup(getGroupId(), name);
    }

    /**
     * For example, TYPE_LOCAL_CHAT (1) can be quit, but TYPE_ALLIANCE_CHAT (4) cannot.
     */
    @Override
    public boolean quiteEnable() {
        return getType() != TYPE_COUNTRY_CHAT && getType() != TYPE_ALLIANCE_CHAT;
    }

    @Override
    public void quiteGroup() {
        if(!quiteEnable()) {
            return;
        }

        GroupManager.getInstance().quitGroup(getGroupId());
    }

    @Override
    public boolean isLocalChat() {
        return getType() == TYPE_LOCAL_CHAT;
    }

    @Override
    public boolean isGlobalChat() {
        return getType() == TYPE_GLOBAL_CHAT;
    }

    public static IGroup wrap(ChatChannel channel) {
        // conversation type values as returned by ConversationType.wrapConversationType
        switch (ConversationType.wrapConversationType(channel)) {
            case 4:
                return new Group(channel);

            case 2:
                return new AllianceGroup(channel);

            case 1:
            case 8:
                return new CountryGroup(channel);

            // LocalGroup and GlobalGroup are built without the channel.
            case 5:
                return new LocalGroup();

            case 6:
                return new GlobalGroup();

            case 7:
                return new CrossGroup(channel);
        }

        // Any other conversation type code yields null, so callers must handle a null group.
        return null;
    }

}
