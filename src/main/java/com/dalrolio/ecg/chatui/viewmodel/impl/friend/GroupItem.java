package com.dalrolio.ecg.chatui.viewmodel.impl.friend;

import com.dalrolio.ecg.chatui.data.model.IGroup;
import com.dalrolio.ecg.chatui.viewmodel.impl.group.BaseGroupItem;

/**
 * A group row and the group's info.
 */
public class GroupItem extends BaseGroupItem {

    public GroupItem(IGroup group, boolean dividerEnable) {
        super(group, dividerEnable);
    }
}
