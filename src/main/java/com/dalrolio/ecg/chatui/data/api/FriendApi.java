package com.dalrolio.ecg.chatui.data.api;

import com.dalrolio.ecg.chatui.data.model.IFriend;
import com.dalrolio.ecg.chatui.data.model.IFriendList;

import io.reactivex.Single;
import io.reactivex.subjects.Subject;

/**
 * Friends, friend requests and shielded users. The friend subject emits the uid of each user
 * accepted, refused, shielded or unshielded.
 */
public interface FriendApi extends BaseApi {

    Subject<String> getFriendSubject();

    boolean isCurrentFriend(String friendId);

    IFriend getCurrentFriend();

    IFriend getFriend(String friendId);

    Single<IFriendList> querySingleFriendList();

    Single<IFriendList> querySingleNewFriendList();

    Single<IFriendList> querySingleShieldFriendList();

    Single<IFriendList> querySingleAllFriendList();

    Single<IFriend> querySingleFriend(String friendId);

    Single<IFriend> querySingleFriend(String conversationId, int conversationType);

    void acceptFriend(String friendId);

    void refuseFriend(String friendId);

    void shieldFriend(String friendId);

    void unShieldFriend(String friendId);
}
