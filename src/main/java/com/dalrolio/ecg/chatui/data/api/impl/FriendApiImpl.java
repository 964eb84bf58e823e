/*
 * Answers friend queries from UserManager and ChannelManager and wraps each UserInfo through
 * BaseFriend. Accepting, refusing, shielding or unshielding a user pushes that user's uid into a
 * serialized subject. The queries are Singles built with fromCallable, so the lists are read only
 * when a caller subscribes. A uid that UserManager does not know still yields a friend, built from
 * the uid alone. init and destroy hold no state.
 */
package com.dalrolio.ecg.chatui.data.api.impl;

import com.dalrolio.chatservice.chatui.helper.BlockHelper;
import com.dalrolio.chatservice.chatui.log.SDKLog;
import com.dalrolio.chatservice.model.ChannelManager;
import com.dalrolio.chatservice.model.ChatChannel;
import com.dalrolio.chatservice.model.UserInfo;
import com.dalrolio.chatservice.model.UserManager;
import com.dalrolio.chatservice.util.ChannelUtils;
import com.dalrolio.ecg.chatui.data.api.FriendApi;
import com.dalrolio.ecg.chatui.data.model.IFriend;
import com.dalrolio.ecg.chatui.data.model.IFriendList;
import com.dalrolio.ecg.chatui.data.model.impl.friend.BaseFriend;
import com.dalrolio.ecg.chatui.helper.GameAction;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import io.reactivex.Single;
import io.reactivex.subjects.PublishSubject;
import io.reactivex.subjects.Subject;

/**
 * Friends over UserManager: the user's friends; friend requests are the single chats with
 * strangers (neither friends nor alliance members); shielded users (restrict type 1, told to the
 * game) are those of the blocked single chats.
 */
public class FriendApiImpl implements FriendApi {
    private static final String TAG = "FriendApiImpl";

    /**
     * Serialized so the four user actions can emit from any thread. Subscribers see only the uids
     * emitted after they subscribe.
     */
    private final Subject<String> mFriendSubject = PublishSubject.<String>create().toSerialized();

    @Override
    public void init() {
    }

    @Override
    public void destroy() {
    }

    @Override
    public Subject<String> getFriendSubject() {
        return mFriendSubject;
    }

    @Override
    public boolean isCurrentFriend(String friendId) {
        // A null id gives false and is never compared with the current user.
        return friendId != null && friendId.equals(UserManager.getInstance().getCurrentUserId());
    }

    @Override
    public IFriend getCurrentFriend() {
        return BaseFriend.wrap(UserManager.getInstance().getCurrentUser());
    }

    @Override
    public IFriend getFriend(String friendId) {
        return BaseFriend.wrap(getUser(friendId));
    }

    private static UserInfo getUser(String uid) {
        UserInfo user = UserManager.getInstance().getUser(uid);
        // An unknown uid becomes a new UserInfo carrying only that uid, so BaseFriend is never
        // handed null here.
        return user != null ? user : new UserInfo(uid);
    }

    @Override
    public Single<IFriendList> querySingleFriendList() {
        return Single.fromCallable(() -> {
            List<IFriend> friends = new ArrayList<>();
            for (UserInfo user : UserManager.getInstance().getFriendMemberList()) {
                // Friends that appear in restrict list 1 are left out of this list.
                if (!UserManager.getInstance().isInRestrictList(user.uid, 1)) {
                    friends.add(BaseFriend.wrap(user));
                }
            }
            return toList(friends);
        });
    }

    @Override
    public Single<IFriendList> querySingleNewFriendList() {
        return Single.fromCallable(() -> {
            List<IFriend> friends = new ArrayList<>();
            for (ChatChannel channel : ChannelManager.getInstance().getAllMsgChannelById("message")) {
                // A friend request is a user chat channel with a stranger that is not blocked. The
                // user's uid is taken from the channel id.
                if (channel.isUserChatChannel() && ChannelUtils.isStrangerChannel(channel) && !BlockHelper.isBlock(channel)) {
                    friends.add(BaseFriend.wrap(getUser(ChannelManager.getInstance().getActualUidFromChannelId(channel.channelID))));
                }
            }
            return toList(friends);
        });
    }

    @Override
    public Single<IFriendList> querySingleShieldFriendList() {
        return Single.fromCallable(() -> {
            List<IFriend> friends = new ArrayList<>();
            for (ChatChannel channel : ChannelManager.getInstance().getAllMsgChannelById("message")) {
                if (BlockHelper.isBlock(channel)) {
                    // Every blocked "message" channel is listed, each user wrapped through
                    // wrapShield instead of wrap.
                    friends.add(BaseFriend.wrapShield(getUser(ChannelManager.getInstance().getActualUidFromChannelId(channel.channelID))));
                }
            }
            return toList(friends);
        });
    }

    /**
     * The friends and the alliance members, the current user aside: whom a group can be made with.
     */
    @Override
    public Single<IFriendList> querySingleAllFriendList() {
        return Single.fromCallable(() -> {
            // Keyed by uid, so a user who is both a friend and an alliance member appears once.
            // Such a user keeps their place from the friend list but takes the alliance record.
            // For example, friends A and B with alliance members B, C and the current user give A,
            // B and C.
            Map<String, UserInfo> users = new LinkedHashMap<>();
            for (UserInfo user : UserManager.getInstance().getFriendMemberList()) {
                users.put(user.uid, user);
            }
            for (UserInfo user : UserManager.getInstance().getAllianceAtMemberList()) {
                users.put(user.uid, user);
            }
            users.remove(UserManager.getInstance().getCurrentUserId());
            List<IFriend> friends = new ArrayList<>();
            for (UserInfo user : users.values()) {
                friends.add(BaseFriend.wrap(user));
            }
            return toList(friends);
        });
    }

    private static IFriendList toList(final List<IFriend> friends) {
        // IFriendList has a single method, so a lambda returning the built list serves as the
        // answer.
        return () -> friends;
    }

    @Override
    public Single<IFriend> querySingleFriend(final String friendId) {
        return Single.fromCallable(() -> getFriend(friendId));
    }

    /**
     * The user of a single chat conversation.
     */
    @Override
    public Single<IFriend> querySingleFriend(final String conversationId, int conversationType) {
        // The conversation type is not used. The uid comes from the conversation id alone.
        return Single.fromCallable(() -> getFriend(ChannelManager.getInstance().getActualUidFromChannelId(conversationId)));
    }

    @Override
    public void acceptFriend(String friendId) {
        SDKLog.d(TAG, "acceptFriend " + friendId);
        // Uses getUser, so accepting an unknown uid still stores a record for it.
        UserManager.getInstance().addFriendMember(getUser(friendId));
        mFriendSubject.onNext(friendId);
    }

    @Override
    public void refuseFriend(String friendId) {
        SDKLog.d(TAG, "refuseFriend " + friendId);
        UserManager.getInstance().removeFriendMember(friendId);
        mFriendSubject.onNext(friendId);
    }

    @Override
    public void shieldFriend(String friendId) {
        // The game gets the uid and the user's display name. The subject emits right away, without
        // waiting for the game's answer.
        GameAction.shieldUser(friendId, UserManager.getInstance().getNameStr(friendId));
        mFriendSubject.onNext(friendId);
    }

    @Override
    public void unShieldFriend(String friendId) {
        GameAction.unShieldUser(friendId, UserManager.getInstance().getNameStr(friendId));
        mFriendSubject.onNext(friendId);
    }
}
