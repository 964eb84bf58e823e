/*
 * Binds each floating-chat message to a FloatMessageTextItemView row. onDestroy lets the owner
 * drop the adapter's context and rows.
 */
package com.dalrolio.ecg.chatui.adapter;

import android.content.Context;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.dalrolio.chatservice.chatui.log.SDKLog;
import com.dalrolio.ecg.chatui.lib.R;
import com.dalrolio.ecg.chatui.view.FloatMessageTextItemView;
import com.dalrolio.ecg.chatui.viewmodel.IMessageView;

/**
 * The messages of the floating chat, one FloatMessageTextItemView row each.
 */
public class ChatFloatAdapter extends BaseQuickAdapter<IMessageView, BaseViewHolder> {
    private static final String TAG = "ChatFloatAdapter";

    private Context mContext;

    public ChatFloatAdapter(Context context) {
        super(R.layout.ecg_chatui_chat_float_message_text);
        mContext = context;
    }

    @Override
    protected void convert(BaseViewHolder helper, IMessageView item) {
        ((FloatMessageTextItemView) helper.itemView).setMessage(this, helper, item);
    }

    public void onDestroy() {
        SDKLog.d(TAG, "onDestroy");
        mContext = null;
        // The rows are cleared directly, and no change notification is sent.
        mData.clear();
    }
}
