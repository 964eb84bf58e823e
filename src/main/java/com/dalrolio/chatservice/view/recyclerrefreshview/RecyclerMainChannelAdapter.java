/*
 * Shows the mail channels held by ChannelManager as a RecyclerView list, with each row bound to a
 * category item view. Construction calls reloadData, which refills the shared list, moves the
 * channels named in MAIN_CHANNEL_ORDERS to the top through refreshOrder, and shows the no-mail tip
 * on the activity when the list is empty. Binding reads rows through getItem, which returns null
 * outside the list's bounds, so a bad position binds nothing.
 */
package com.dalrolio.chatservice.view.recyclerrefreshview;

import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.recyclerview.widget.RecyclerView;

import com.dalrolio.chatservice.R;
import com.dalrolio.chatservice.model.ChannelListItem;
import com.dalrolio.chatservice.model.ChannelManager;
import com.dalrolio.chatservice.model.ChatChannel;
import com.dalrolio.chatservice.util.ImageUtil;
import com.dalrolio.chatservice.util.LogUtil;
import com.dalrolio.chatservice.view.recyclerrefreshview.pulltoswipeview.SwipeMenuLayoutHolder;

import java.util.ArrayList;

/**
 * RecyclerView的适配器，主要负责将数据以UI的篇展示出来
 */
public class RecyclerMainChannelAdapter extends AbstractRecyclerAdapter {
    @Override
    public void onBindViewHolder(final RecyclerView.ViewHolder holder, int position) {
        super.onBindViewHolder(holder, position);
        SwipeMenuLayoutHolder swipeHolder=(SwipeMenuLayoutHolder)holder;
        // Rows whose inner holder is not a CategoryRecyclerViewHolder are left as the superclass
        // bound them.
        if (swipeHolder != null&&swipeHolder.viewHolder!=null&&swipeHolder.viewHolder instanceof CategoryRecyclerViewHolder) {
            CategoryRecyclerViewHolder categoryHolder = (CategoryRecyclerViewHolder) swipeHolder.viewHolder;
            final ChatChannel item = (ChatChannel) getItem(position);
            if (item == null) {
                return;
            }
            // The edit-mode flag comes from the activity, so every row follows the screen's
            // current mode.
            categoryHolder.setContent(context,item,true,null,item.nameText,item.contentText,item.timeText,context.isInEditMode(),0);
            setIcon(item, categoryHolder.item_icon);
        }
    }

    public void setIcon(final ChatChannel channel, final ImageView image) {

        ImageUtil.setHeadImage(context, channel.channelIcon, image, null);

    }

    @Override
    public int getItemCount() {
        if (list == null) {
            return 0;
        }
        return list.size();
    }

    @Override
    public ChannelListItem getItem(int position) {
        int count = getItemCount();
        // With 3 items, position 3 or -1 gives null instead of an out-of-range exception.
        if (count == 0 || position < 0 || position >= count) {
            return null;
        }
        return list.get(position);
    }
    public RecyclerMainChannelAdapter(AbstractRecyclerActivity context, int type, String channelID) {
        super(context,type,channelID);
        // Loading here means the list already holds the channels before the first layout pass.
        reloadData();

    }

    @Override
    public void reloadData() {
        if (list == null) {
            list = new ArrayList<>();
        } else {
            // Clearing and refilling the same list keeps any reference to it valid.
            list.clear();
        }
        LogUtil.printVariablesWithFuctionName(2,"chatservice.debug");
        list.addAll(ChannelManager.getInstance().getAllMailChannel());
        refreshOrder();
        if(list.size()>0){
            context.setNoMailTipVisible(false);
        } else{
            context.setNoMailTipVisible(true);
        }
    }
    @Override
    public void refreshOrder() {
        if (list == null) {
            return;
        }
        // Walking the IDs from last to first and moving each match to index 0 leaves them in array
        // order: for IDs [A, B], B goes first, then A goes in front of it, giving A, B, then the
        // rest.
        for (int i = RecyclerMainChannelAdapter.MAIN_CHANNEL_ORDERS.length - 1; i >= 0; i--) {
            final String ID = RecyclerMainChannelAdapter.MAIN_CHANNEL_ORDERS[i];
            for (int j = 0; j < list.size(); j++) {
                final ChatChannel item = (ChatChannel) list.get(j);
                if (item == null) {
                    continue;
                }
                if (item.channelID.equals(ID)) {
                    list.add(0, list.remove(j));
                    // Only the first channel with a given ID is moved.
                    break;
                }
            }
        }
        notifyDataSetChangedOnUI();
    }
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int itemType) {
        View convertView = inflater.inflate(R.layout.recycler_category_list_item, parent, false);
        return new CategoryRecyclerViewHolder(convertView);
    }


}
