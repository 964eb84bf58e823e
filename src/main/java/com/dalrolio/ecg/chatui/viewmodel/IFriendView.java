package com.dalrolio.ecg.chatui.viewmodel;

import com.dalrolio.ecg.chatui.data.model.IFriend;
import com.dalrolio.ecg.chatui.widget.AvatarView;

import java.util.List;

/**
 * A friend row (or a fixed entry row such as the group list) with its button and settings.
 */
public interface IFriendView {

    IFriend getFriend();

    CharSequence getTitle();

    CharSequence getContent();

    boolean hasContent();

    void setAvatar(AvatarView avatarView);

    boolean hasButton();

    CharSequence getButtonName();

    /** A drawable resource. */
    int getButtonBackground();

    boolean isShield();

    void shieldFriend();

    void unShieldFriend();

    boolean isAccept();

    void acceptFriend();

    void refuseFriend();

    boolean dividerEnable();

    boolean isNewFriend();

    boolean isGroupChat();

    boolean isShieldFriend();

    boolean hasSetting();

    List<IChatSettingView> getSettings();
}
