/*
 * Forwards group queries and actions from one lazily created instance to the GroupApi installed
 * through setApi, and wraps the results as GroupListItem and GroupItem view objects. Each
 * forwarding call first runs checkApi, which throws IllegalArgumentException when no api has been
 * set. isCurrentCreator does not use the group api; it asks FriendManager instead. The public
 * constants give int scene codes, the same type as createGroup's createScenes parameter, plus
 * string action names and argument keys.
 */
package com.dalrolio.ecg.chatui.manager;

import android.text.TextUtils;

import com.dalrolio.ecg.chatui.data.api.GroupApi;
import com.dalrolio.ecg.chatui.data.model.IGroup;
import com.dalrolio.ecg.chatui.data.model.IGroupList;
import com.dalrolio.ecg.chatui.viewmodel.IGroupListView;
import com.dalrolio.ecg.chatui.viewmodel.IGroupView;
import com.dalrolio.ecg.chatui.viewmodel.impl.friend.GroupItem;
import com.dalrolio.ecg.chatui.viewmodel.impl.friend.GroupListItem;

import io.reactivex.Single;
import io.reactivex.functions.Function;
import io.reactivex.subjects.Subject;

import java.util.List;
import java.util.Map;

/**
 * @Description : 管理群组相关的主要api
 */

public class GroupManager {
  /**
   * Three distinct scene codes, 1 to 3; createGroup passes its createScenes value to the api
   * unchanged.
   */
  public static final int CREATE_SCENES_FROM_MAIN = 1;
  public static final int CREATE_SCENES_FROM_SINGLE = 2;
  public static final int CREATE_SCENES_FROM_ROOM = 3;


  public final static String ACTION_GROUP_CREATE = "group_create";
  public final static String ACTION_GROUP_RENAME = "group_rename";
  public final static String ACTION_GROUP_INVITE = "group_invite";
  public final static String ACTION_GROUP_KICK = "group_kick";
  public final static String ACTION_GROUP_QUIT = "group_quit";
  public final static String ACTION_NAME = "action_name";


  /**
   * Key strings; each value is distinct from the others.
   */
  public static final String GROUP_ARG_ID = "group_arg_id";
  public static final String GROUP_ARG_NAME = "group_arg_name";
  public static final String GROUP_ARG_TYPE = "group_arg_type";
  public static final String GROUP_ARG_CREATOR = "group_arg_creator";
  public static final String GROUP_ARG_MEMBERS = "group_arg_members";

  private GroupApi mApi;

  public static GroupManager getInstance() {
    return GroupManager.Instance.instance;
  }

  private static class Instance {
    public static final GroupManager instance = new GroupManager();
  }

  private GroupManager() {

  }

  public void setApi(GroupApi api) {
    mApi = api;
  }


  public boolean isCurrentCreator(String creator) {
    // A null or empty creator returns false before any api is touched.
    if (TextUtils.isEmpty(creator)) {
      return false;
    }

    // The check goes to FriendManager, not the group api, so it throws if the friend api is not
    // set.
    return FriendManager.getInstance().isCurrentFriend(creator);
  }

  public Subject<Map<String, String>> getGroupSubject() {
    checkApi();

    return mApi.getGroupSubject();
  }




  public Single<IGroupListView> querySingleGroupList() {
    checkApi();

    return mApi.querySingleGroupList().map(new Function<IGroupList, IGroupListView>() {
      @Override
      public IGroupListView apply(IGroupList groupList) throws Exception {
        return GroupListItem.wrap(groupList);
      }
    });
  }

  public Single<IGroupView> querySingleGroup(String conversationId, int conversationType) {
    checkApi();

    // Looks the group up by conversation id and type; only successful results are mapped, and
    // errors pass through unchanged.
    return mApi.querySingleGroup(conversationId, conversationType).map(new Function<IGroup, IGroupView>() {
      @Override
      public IGroupView apply(IGroup group) throws Exception {
        return GroupItem.wrap(group);
      }
    });
  }

  public void createGroup(List<String> members, int createScenes) {
    checkApi();
    // Members and scene are passed on unchanged, and nothing is returned to the caller.
    mApi.createGroup(members, createScenes);
  }

  public void renameGroup(String groupId, String name) {
    checkApi();
    mApi.renameGroup(groupId, name);
  }

  public void addMembers(String groupId, List<String> members) {
    checkApi();
    mApi.addMembers(groupId, members);
  }


  public void quitGroup(String groupId) {
    checkApi();
    mApi.quitGroup(groupId);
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
