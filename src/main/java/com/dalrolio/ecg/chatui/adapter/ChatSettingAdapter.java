package com.dalrolio.ecg.chatui.adapter;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.dalrolio.ecg.chatui.lib.R;
import com.dalrolio.ecg.chatui.viewmodel.IChatSettingView;

/**
 * The settings rows of the chat info screens. A settings row carries no data yet
 * (IChatSettingView has no members), so a row is only its layout.
 */
public class ChatSettingAdapter extends BaseQuickAdapter<IChatSettingView, BaseViewHolder> {

    public ChatSettingAdapter() {
        super(R.layout.ecg_chatui_chat_setting_item);
    }

    @Override
    protected void convert(BaseViewHolder helper, IChatSettingView item) {
    }
}
