/*
 * Builds friend-list rows from a friend list. The flag chooses the row class for every entry, so
 * one list holds only one kind of row, and the divider depends on position.
 */
package com.dalrolio.ecg.chatui.viewmodel.impl.friend;

import com.dalrolio.ecg.chatui.data.model.IFriend;
import com.dalrolio.ecg.chatui.data.model.IFriendList;
import com.dalrolio.ecg.chatui.viewmodel.IFriendListView;
import com.dalrolio.ecg.chatui.viewmodel.IFriendView;

import java.util.ArrayList;
import java.util.List;

/**
 * The rows of a friend list.
 */
public class FriendListItem implements IFriendListView {
    /**
     * Values for wrap's flag. Any other value, including the 0 passed by the one-argument wrap,
     * gives plain FriendItem rows.
     */
    public static final int FLAG_NEW_FRIEND = 1;
    public static final int FLAG_SHIELD_FRIEND = 3;

    private final List<IFriendView> friendList;

    public FriendListItem(List<IFriendView> friendList) {
        // Stored as given, with no null check.
        this.friendList = friendList;
    }

    @Override
    public List<IFriendView> getFriendList() {
        return friendList;
    }

    public static IFriendListView wrap(IFriendList friendList) {
        return wrap(friendList, 0);
    }

    /**
     * Flag 1 makes friend-request rows, 3 shielded-friend rows, anything else plain friend rows;
     * every row but the last has a divider.
     */
    public static IFriendListView wrap(IFriendList friendList, int flag) {
        List<IFriendView> views = new ArrayList<>();
        List<IFriend> friends = friendList == null ? null : friendList.getFriendList();
        if (friends != null) {
            for (int i = 0; i < friends.size(); i++) {
                // With 3 friends, indices 0 and 1 get a divider and index 2 does not.
                boolean divider = i < friends.size() - 1;
                if (flag == FLAG_NEW_FRIEND) {
                    views.add(new NewFriendItem(friends.get(i), divider));
                } else if (flag == FLAG_SHIELD_FRIEND) {
                    views.add(new ShieldFriendItem(friends.get(i), divider));
                } else {
                    views.add(new FriendItem(friends.get(i), divider));
                }
            }
        }
        return new FriendListItem(views);
    }
}
