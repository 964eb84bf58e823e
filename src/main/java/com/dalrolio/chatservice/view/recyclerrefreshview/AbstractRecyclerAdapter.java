/*
 * Base for channel list adapters. It holds the owning activity, an inflater built from it, the
 * item list, and the type and channel id given by the subclass. Subclasses supply item lookup,
 * reloading and reordering. Redraws from other threads go through notifyDataSetChangedOnUI.
 */
package com.dalrolio.chatservice.view.recyclerrefreshview;

import android.view.LayoutInflater;

import androidx.recyclerview.widget.RecyclerView;

import com.dalrolio.chatservice.model.ChannelListItem;

import java.util.List;

/**
 * Channel list adapter of an AbstractRecyclerActivity; the activity wraps its holders in
 * SwipeMenuLayoutHolder.
 */
public abstract class AbstractRecyclerAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    private static final String TAG = "AbstractRecyclerAdapter";

    /** Channels kept on top of the main list, in this order. */
    public static String[] MAIN_CHANNEL_ORDERS = {"message", "mod"};

    public AbstractRecyclerActivity context;
    public List<ChannelListItem> list;
    public LayoutInflater inflater;
    protected int type;
    protected String channelID;

    public AbstractRecyclerAdapter(AbstractRecyclerActivity context, int type, String channelID) {
        this.context = context;
        this.type = type;
        this.channelID = channelID;
        this.inflater = LayoutInflater.from(context);
    }

    /**
     * Binds nothing here; subclasses that show data override it, and the holder they receive is
     * the SwipeMenuLayoutHolder wrapper.
     */
    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
    }

    public abstract ChannelListItem getItem(int position);

    public abstract void reloadData();

    public abstract void refreshOrder();

    public void notifyDataSetChangedOnUI() {
        // runOnUiThread runs at once when already on the UI thread and posts otherwise. The
        // resulting onChanged also redraws the wrapping SwipeAdapter.
        context.runOnUiThread(this::notifyDataSetChanged);
    }
}
