package com.dalrolio.ecg.chatui.data.model;

import java.util.List;

/**
 * A user as the chat screens see it; T is the wrapped user record.
 */
public interface IFriend<T> {

    T getFriend();

    String getFriendId();

    String getName();

    String getName(boolean hasAsn);

    boolean isSVip();

    String getVip();

    int getKnightLevel();

    int getKnightSubLevel();

    boolean isNpc();

    void createGroup(List<String> uids, int initType);

    boolean isShield();

    boolean isAccept();

    void acceptFriend();

    void refuseFriend();

    void shieldFriend();

    void unShieldFriend();
}
