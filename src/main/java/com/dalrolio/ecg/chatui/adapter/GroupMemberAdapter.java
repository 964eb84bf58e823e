/*
 * Binds each member view model to one row of the group member layout, setting the name text and
 * handing the row's AvatarView to the model to fill; each bind is logged at debug level.
 */
package com.dalrolio.ecg.chatui.adapter;

import android.util.Log;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.dalrolio.ecg.chatui.lib.R;
import com.dalrolio.ecg.chatui.viewmodel.IFriendView;
import com.dalrolio.ecg.chatui.widget.AvatarView;

public class GroupMemberAdapter extends BaseQuickAdapter<IFriendView, BaseViewHolder> {

    private static final String TAG = "GroupMemberAdapter";

    public GroupMemberAdapter() {
        super(R.layout.ecg_chatui_group_member_item);
    }

    @Override
    public int getItemCount() {
        // A null backing list counts as zero rows rather than failing.
        return mData == null ? 0 : mData.size();
    }

    @Override
    protected void convert(BaseViewHolder helper, IFriendView item) {
        Log.d(TAG, "convert");
        // A null entry leaves the reused row unchanged, still showing its previous member.
        if (item == null){
            return;
        }
        helper.setText(R.id.ecg_chatui_chat_group_member_name, item.getTitle());
        item.setAvatar((AvatarView) helper.getView(R.id.ecg_chatui_avater_container));
    }

}
