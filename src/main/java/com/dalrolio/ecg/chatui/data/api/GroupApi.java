package com.dalrolio.ecg.chatui.data.api;

import com.dalrolio.ecg.chatui.data.model.IGroup;
import com.dalrolio.ecg.chatui.data.model.IGroupList;

import java.util.List;
import java.util.Map;

import io.reactivex.Single;
import io.reactivex.subjects.Subject;

/**
 * Group chats. The game makes the group changes; the results come back as the events of the
 * group subject (GroupManager's ACTION_ and GROUP_ARG_ keys).
 */
public interface GroupApi extends BaseApi {

    Subject<Map<String, String>> getGroupSubject();

    Single<IGroupList> querySingleGroupList();

    Single<IGroup> querySingleGroup(String conversationId, int conversationType);

    void createGroup(List<String> members, int createScenes);

    void renameGroup(String groupId, String name);

    void addMembers(String groupId, List<String> members);

    void quitGroup(String groupId);
}
