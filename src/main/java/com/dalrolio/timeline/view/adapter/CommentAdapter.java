/*
 * Binds each comment row to a text comment holder and passes a tap on the row, with its comment,
 * to the listener given at construction.
 */
package com.dalrolio.timeline.view.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import com.dalrolio.timeline.R;
import com.dalrolio.timeline.model.CommentItem;
import com.dalrolio.timeline.view.viewholder.CommentTextViewHolder;

/**
 * The comments of a post or of a thread; a tap on a comment is handed to the listener (reply).
 */
public class CommentAdapter extends BaseRecycleViewAdapter<CommentItem> {
    private final OnItemClickListener listener;

    public CommentAdapter(Context context, OnItemClickListener listener) {
        super(context);
        this.listener = listener;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // The row is inflated against the parent for its layout params but not attached, because
        // the RecyclerView attaches it itself.
        View view = LayoutInflater.from(context).inflate(R.layout.timeline_comment_item, parent, false);
        return new CommentTextViewHolder(context, view, CommentTextViewHolder.TYPE_TEXT);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        final CommentItem item = datas.get(position);
        ((CommentTextViewHolder) holder).update(item);
        // The click listener is set again on every bind, so a reused holder reports the comment it
        // shows now rather than an earlier one.
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The listener is called without a null check, so the adapter must be built with a
                // non-null one.
                listener.onItemClick(item);
            }
        });
    }

    public interface OnItemClickListener {
        void onItemClick(CommentItem item);
    }
}
