/*
 * Defines a group row and the group's info screen. Each action has a matching enable check:
 * renameEnable with renameGroup, addMemberEnable with addMembers, and quiteEnable with quiteGroup.
 * hasMember and hasSetting tell whether the member and settings lists have entries to show.
 */
package com.dalrolio.ecg.chatui.viewmodel;

import android.text.Spannable;

import com.dalrolio.ecg.chatui.data.model.IGroup;
import com.dalrolio.ecg.chatui.widget.AvatarView;

import java.util.List;

/**
 * A group row and the group's info screen: members, settings, rename and quit.
 */
public interface IGroupView {

    IGroup getGroup();

    Spannable getTitle();

    boolean hasMember();

    List<IFriendView> getMembers();

    boolean hasSetting();

    List<IChatSettingView> getSettings();

    boolean renameEnable();

    void renameGroup(String name);

    boolean addMemberEnable();

    void addMembers(List friendList);

    boolean quiteEnable();

    void quiteGroup();

    boolean dividerEnable();

    void setAvatar(AvatarView avatarView);

    void showPlayer();
}
