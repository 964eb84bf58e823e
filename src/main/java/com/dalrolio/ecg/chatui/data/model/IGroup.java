package com.dalrolio.ecg.chatui.data.model;

import java.util.List;

/**
 * A group chat; T is the wrapped channel. getType is one of BaseGroup's TYPE_ values.
 */
public interface IGroup<T> {

    T getGroup();

    String getGroupId();

    String getName();

    int getType();

    boolean hasMember();

    List<IFriend> getMembers();

    boolean addMemberEnable();

    void addMember(String uid);

    void addMembers(List<String> uids);

    boolean renameEnable();

    void renameGroup(String name);

    boolean quiteEnable();

    void quiteGroup();

    boolean isLocalChat();

    boolean isGlobalChat();
}
