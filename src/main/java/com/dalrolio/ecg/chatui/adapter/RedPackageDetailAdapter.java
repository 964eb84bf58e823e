/*
 * Binds one receiver row of a red package. BaseQuickAdapter inflates the single row layout passed
 * to the constructor and calls convert for each position. The item supplies the title, content and
 * receive count as texts and an icon drawable, and then draws its own avatar into the row's
 * AvatarView.
 */
package com.dalrolio.ecg.chatui.adapter;

import android.widget.ImageView;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.dalrolio.ecg.chatui.lib.R;
import com.dalrolio.ecg.chatui.viewmodel.IRedPackageFriendView;
import com.dalrolio.ecg.chatui.widget.AvatarView;

/**
 * Receivers of one red package: avatar, name, time and amount.
 */
public class RedPackageDetailAdapter extends BaseQuickAdapter<IRedPackageFriendView, BaseViewHolder> {
    private static final String TAG = "RedPackageDetailAdapter";

    public RedPackageDetailAdapter() {
        super(R.layout.ecg_chatui_red_package_detail_item);
    }

    @Override
    protected void convert(BaseViewHolder helper, IRedPackageFriendView item) {
        // A null item returns at once, so the recycled row keeps whatever it showed last.
        if (item == null) {
            return;
        }
        helper.setText(R.id.ecg_chatui_red_package_detail_item_name, item.getTitle());
        helper.setText(R.id.ecg_chatui_red_package_detail_item_time, item.getContent());
        helper.setText(R.id.ecg_chatui_red_package_detail_item_count, item.getReceiveCount());
        ((ImageView) helper.getView(R.id.ecg_chatui_red_package_detail_item_icon)).setImageDrawable(item.getIconDrawable());
        // The avatar view is handed to the item instead of being bound here, so the item fills it
        // itself.
        item.setAvatar((AvatarView) helper.getView(R.id.ecg_chatui_avater_container));
    }
}
