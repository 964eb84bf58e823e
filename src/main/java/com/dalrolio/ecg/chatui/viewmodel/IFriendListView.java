/*
 * The contract for a list of friend rows, as FriendListItem builds them.
 */
package com.dalrolio.ecg.chatui.viewmodel;

import java.util.List;

public interface IFriendListView {

    List<IFriendView> getFriendList();
}
