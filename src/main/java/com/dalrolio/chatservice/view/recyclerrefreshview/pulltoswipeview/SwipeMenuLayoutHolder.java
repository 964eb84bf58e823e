package com.dalrolio.chatservice.view.recyclerrefreshview.pulltoswipeview;

import androidx.recyclerview.widget.RecyclerView;

/**
 * The holder the list binds: wraps the holder that the adapter created for a row.
 */
public class SwipeMenuLayoutHolder extends RecyclerView.ViewHolder {
    public RecyclerView.ViewHolder viewHolder;

    public SwipeMenuLayoutHolder(RecyclerView.ViewHolder viewHolder) {
        super(viewHolder.itemView);
        this.viewHolder = viewHolder;
    }
}
