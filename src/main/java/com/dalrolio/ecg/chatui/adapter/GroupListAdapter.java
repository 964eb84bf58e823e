/*
 * Binds each group view model to one row of the group item layout: the title text, the divider's
 * visibility from the model's flag, and the avatar, which the model draws into the row's
 * AvatarView itself.
 */
package com.dalrolio.ecg.chatui.adapter;

import android.text.Spannable;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.dalrolio.ecg.chatui.lib.R;
import com.dalrolio.ecg.chatui.viewmodel.IGroupView;
import com.dalrolio.ecg.chatui.widget.AvatarView;

public class GroupListAdapter extends BaseQuickAdapter<IGroupView, BaseViewHolder> {

    public GroupListAdapter() {
        super(R.layout.ecg_chatui_group_item);
    }

    @Override
    public int getItemCount() {
        // mData is the list held by the base adapter; a null list is reported as zero rows instead
        // of failing.
        return mData == null ? 0 : mData.size();
    }

    @Override
    protected void convert(BaseViewHolder helper, IGroupView item) {
        // A null entry returns early, so the reused row keeps whatever it showed for its previous
        // item.
        if (item == null){
            return;
        }
        Spannable title = item.getTitle();
        helper.setText(R.id.ecg_chatui_group_item_title, title);
        helper.setGone(R.id.ecg_chatui_group_item_divider, item.dividerEnable());
        item.setAvatar((AvatarView) helper.getView(R.id.ecg_chatui_avater_container));
    }
}
