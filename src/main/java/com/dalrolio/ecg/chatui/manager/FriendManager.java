/*
 * Forwards friend and blacklist calls from one shared instance to the FriendApi that ChatManager
 * passes to setApi, and turns model results into view items. Each forwarding call first runs
 * checkApi and throws IllegalArgumentException when no api is set. List queries return RxJava
 * Singles mapped through FriendListItem.wrap, with a second argument of 1 for new-friend rows and
 * 3 for the shielded list. Single-friend queries go through BaseFriendItem.wrap. Accept, refuse,
 * shield and unshield return nothing to the caller.
 */
package com.dalrolio.ecg.chatui.manager;

import android.text.TextUtils;

import com.dalrolio.ecg.chatui.data.api.FriendApi;
import com.dalrolio.ecg.chatui.data.model.IFriend;
import com.dalrolio.ecg.chatui.data.model.IFriendList;
import com.dalrolio.ecg.chatui.viewmodel.IFriendListView;
import com.dalrolio.ecg.chatui.viewmodel.IFriendView;
import com.dalrolio.ecg.chatui.viewmodel.impl.friend.BaseFriendItem;
import com.dalrolio.ecg.chatui.viewmodel.impl.friend.FriendListItem;

import java.util.ArrayList;
import java.util.List;

import io.reactivex.Single;
import io.reactivex.functions.BiFunction;
import io.reactivex.functions.Function;
import io.reactivex.subjects.Subject;

/**
 * @Description : 好友/黑名单管理
 */
public class FriendManager {

  /**
   * Null until setApi runs; checkApi guards every use.
   */
  private FriendApi mApi;

  public static FriendManager getInstance() {
    return FriendManager.Instance.instance;
  }

  /**
   * The holder class is loaded on the first getInstance call, so the JVM creates the instance once
   * without explicit locking.
   */
  private static class Instance {
    public static final FriendManager instance = new FriendManager();
  }

  private FriendManager() {

  }

  public void setApi(FriendApi api) {
    mApi = api;
  }

  public Subject getFriendSubject() {
    checkApi();
    return mApi.getFriendSubject();
  }

  public boolean isCurrentFriend(IFriend friend) {
    // A null friend or an empty id returns false without touching the api, so this overload does
    // not throw when no api is set.
    if (friend == null || TextUtils.isEmpty(friend.getFriendId())) {
      return false;
    }

    return isCurrentFriend(friend.getFriendId());
  }

  public boolean isCurrentFriend(String friendId) {
    checkApi();
    return mApi.isCurrentFriend(friendId);
  }

  public IFriend getCurrentFriend() {
    checkApi();
    return mApi.getCurrentFriend();
  }

  public IFriend getFriend(String friendId) {
    checkApi();
    return mApi.getFriend(friendId);
  }

  public Single<IFriendListView> querySingleFriendList() {
    checkApi();
    // The pending friend requests come first, as new-friend rows, then the friends.
    return Single.zip(querySingleNewFriendList(), mApi.querySingleFriendList().map(new Function<IFriendList, IFriendListView>() {
      @Override
      public IFriendListView apply(IFriendList friendList) throws Exception {
        return FriendListItem.wrap(friendList);
      }
    }), new BiFunction<IFriendListView, IFriendListView, IFriendListView>() {
      @Override
      public IFriendListView apply(IFriendListView newFriends, IFriendListView friends) throws Exception {
        // Copies into a fresh list so addAll does not change the list held by newFriends.
        List<IFriendView> rows = new ArrayList<>(newFriends.getFriendList());
        rows.addAll(friends.getFriendList());
        return new FriendListItem(rows);
      }
    });
  }

  public Single<IFriendListView> querySingleNewFriendList() {
    checkApi();
    return mApi.querySingleNewFriendList().map(new Function<IFriendList, IFriendListView>() {
      @Override
      public IFriendListView apply(IFriendList friendList) throws Exception {
        // Passes 1 as the second wrap argument; the shielded list passes 3, and the other lists
        // use the one-argument overload.
        return FriendListItem.wrap(friendList, 1);
      }
    });
  }

  public Single<IFriendListView> querySingleShieldFriendList() {
    checkApi();
    return mApi.querySingleShieldFriendList().map(new Function<IFriendList, IFriendListView>() {
      @Override
      public IFriendListView apply(IFriendList friendList) throws Exception {
        return FriendListItem.wrap(friendList, 3);
      }
    });
  }

  public Single<IFriendListView> querySingleAllFriendList() {
    checkApi();

    return mApi.querySingleAllFriendList().map(new Function<IFriendList, IFriendListView>() {
      @Override
      public IFriendListView apply(IFriendList friendList) throws Exception {
        return FriendListItem.wrap(friendList);
      }
    });
  }

  /**
   * Reads the same api query and uses the same mapping as querySingleAllFriendList.
   */
  public Single<IFriendListView> querySingleChoiceFriendList() {
    checkApi();

    return mApi.querySingleAllFriendList().map(new Function<IFriendList, IFriendListView>() {
      @Override
      public IFriendListView apply(IFriendList friendList) throws Exception {
        return FriendListItem.wrap(friendList);
      }
    });
  }

  public Single<IFriendView> querySingleFriend(String friendId) {
    checkApi();

    return mApi.querySingleFriend(friendId).map(new Function<IFriend, IFriendView>() {
      @Override
      public IFriendView apply(IFriend group) throws Exception {
        return BaseFriendItem.wrap(group);
      }
    });
  }

  public Single<IFriendView> querySingleFriend(String conversationId, int conversationType) {
    checkApi();

    // Looks the friend up by conversation id and type instead of by friend id; the result is
    // wrapped the same way.
    return mApi.querySingleFriend(conversationId, conversationType).map(new Function<IFriend, IFriendView>() {
      @Override
      public IFriendView apply(IFriend group) throws Exception {
        return BaseFriendItem.wrap(group);
      }
    });
  }

  public void acceptFriend(String friendId) {
    checkApi();
    mApi.acceptFriend(friendId);
  }

  public void refuseFriend(String friendId) {
    checkApi();
    mApi.refuseFriend(friendId);
  }

  public void unShieldFriend(String friendId) {
    checkApi();
    mApi.unShieldFriend(friendId);
  }

  public void shieldFriend(String friendId) {
    checkApi();
    mApi.shieldFriend(friendId);
  }

  /**
   * Throws when setApi has not yet been called, which is the case before ChatManager.init.
   */
  private void checkApi() {
    if (mApi == null) {
      throw new IllegalArgumentException("Api not init");
    }
  }
}
