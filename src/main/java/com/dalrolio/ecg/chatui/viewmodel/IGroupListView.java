/*
 * The contract for a list of group rows, as GroupListItem builds them.
 */
package com.dalrolio.ecg.chatui.viewmodel;

import java.util.List;

public interface IGroupListView {

    List<IGroupView> getGroupList();
}
