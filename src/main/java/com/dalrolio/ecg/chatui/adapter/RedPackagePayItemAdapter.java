/*
 * A ListView adapter over the popup's pay items. Each row shows the package's gold and its price.
 * Rows are inflated only when no convertView is offered and are reused after that. The list is the
 * one the caller passed in, so later changes to it appear once the caller notifies the adapter.
 */
package com.dalrolio.ecg.chatui.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.dalrolio.chatservice.chatui.mamager.model.RedPackagePayItem;
import com.dalrolio.ecg.chatui.lib.R;

import java.util.List;

/**
 * Pay items of the red package form's popup: gold in the package and price.
 */
public class RedPackagePayItemAdapter extends BaseAdapter {
    private static final String TAG = "RedPackagePayItemAdapter";

    private final Context mContext;
    private final List<RedPackagePayItem> mItems;

    public RedPackagePayItemAdapter(Context context, List<RedPackagePayItem> items) {
        mContext = context;
        mItems = items;
    }

    @Override
    public int getCount() {
        // A null list counts as empty, so the popup shows no rows and getView is never asked for
        // one.
        return mItems == null ? 0 : mItems.size();
    }

    @Override
    public RedPackagePayItem getItem(int position) {
        return mItems.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The position is used as the id, so ids follow the list's order rather than the items.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            // The row is inflated against the parent for its layout params but not attached
            // (false), because the ListView adds the returned view itself.
            convertView = LayoutInflater.from(mContext).inflate(R.layout.ecg_chatui_red_package_pay_item, parent, false);
        }
        RedPackagePayItem item = getItem(position);
        ((TextView) convertView.findViewById(R.id.ecg_chatui_red_package_pay_item_gold)).setText("" + item.getPacketGold());
        ((TextView) convertView.findViewById(R.id.ecg_chatui_red_package_pay_item_price)).setText(item.getPrice());
        return convertView;
    }
}
