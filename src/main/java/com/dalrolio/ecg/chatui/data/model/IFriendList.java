package com.dalrolio.ecg.chatui.data.model;

import java.util.List;

/**
 * A list of friends as the friend api answers it.
 */
public interface IFriendList {

    List<IFriend> getFriendList();
}
