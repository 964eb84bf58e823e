package com.dalrolio.ecg.chatui.data.model;

import java.util.List;

/**
 * A list of groups as the group api answers it.
 */
public interface IGroupList {

    List<IGroup> getGroupList();
}
