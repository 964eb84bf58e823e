/*
 * Builds group-list rows from a group list through BaseGroupItem.wrap. Rows for which wrap returns
 * null are dropped, and each divider is set from the row's position in the source list.
 */
package com.dalrolio.ecg.chatui.viewmodel.impl.friend;

import com.dalrolio.ecg.chatui.data.model.IGroup;
import com.dalrolio.ecg.chatui.data.model.IGroupList;
import com.dalrolio.ecg.chatui.viewmodel.IGroupListView;
import com.dalrolio.ecg.chatui.viewmodel.IGroupView;
import com.dalrolio.ecg.chatui.viewmodel.impl.group.BaseGroupItem;

import java.util.ArrayList;
import java.util.List;

/**
 * The rows of a group list.
 */
public class GroupListItem implements IGroupListView {
    private final List<IGroupView> groupList;

    public GroupListItem(List<IGroupView> groupList) {
        // Stored as given, with no null check.
        this.groupList = groupList;
    }

    @Override
    public List<IGroupView> getGroupList() {
        return groupList;
    }

    /**
     * Every group but the last has a divider; null groups are left out.
     */
    public static IGroupListView wrap(IGroupList groupList) {
        List<IGroupView> views = new ArrayList<>();
        List<IGroup> groups = groupList == null ? null : groupList.getGroupList();
        if (groups != null) {
            for (int i = 0; i < groups.size(); i++) {
                // The divider is decided from the index in the source list, not in views. With
                // groups [A, B, X] where X wraps to null, both A and B keep their dividers.
                IGroupView view = BaseGroupItem.wrap(groups.get(i), i < groups.size() - 1);
                if (view != null) {
                    views.add(view);
                }
            }
        }
        return new GroupListItem(views);
    }
}
