/*
 * Shows feed posts with one of two holder kinds chosen by the topic type. Both a tap on the row
 * and the holder's comment callback open the detail screen of that post. The sort type is fixed
 * per adapter and passed to every holder.
 */
package com.dalrolio.timeline.view.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import com.dalrolio.timeline.R;
import com.dalrolio.timeline.model.TimelineItem;
import com.dalrolio.timeline.view.DetailActivity;
import com.dalrolio.timeline.view.OnCommentItemListener;
import com.dalrolio.timeline.view.viewholder.BaseTimelineViewHolder;
import com.dalrolio.timeline.view.viewholder.ImageViewHolder;
import com.dalrolio.timeline.view.viewholder.TextViewHolder;

/**
 * The posts of a feed: text posts (type 1) and picture posts (type 2); a post or its comment
 * count opens the post's detail.
 */
public class TimelineAdapter extends BaseRecycleViewAdapter<TimelineItem> {
    private final String sortType;

    public TimelineAdapter(Context context, String sortType) {
        super(context);
        this.sortType = sortType;
    }

    @Override
    public int getItemViewType(int position) {
        // Any topic type other than the image type, unknown ones included, falls back to the text
        // layout.
        return datas.get(position).getTopicType() == BaseTimelineViewHolder.TYPE_IMAGE
                ? BaseTimelineViewHolder.TYPE_IMAGE : BaseTimelineViewHolder.TYPE_TEXT;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(context).inflate(R.layout.timeline_item, parent, false);
        // Both kinds inflate the same row layout and differ only in the holder class that fills
        // it.
        BaseTimelineViewHolder holder = viewType == BaseTimelineViewHolder.TYPE_IMAGE
                ? new ImageViewHolder(context, view, sortType) : new TextViewHolder(context, view, sortType);
        // Set once per holder; it opens the post the holder passes in, not a captured one, so it
        // stays correct when the holder is rebound.
        holder.setOnCommentItemListener(new OnCommentItemListener() {
            @Override
            public void onItemClick(View view, int position, TimelineItem timelineItem) {
                DetailActivity.showActivity(context, timelineItem);
            }
        });
        return holder;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        final TimelineItem item = datas.get(position);
        ((BaseTimelineViewHolder) holder).update(item, position);
        // Set again on each bind so the tap opens the post bound now.
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                DetailActivity.showActivity(context, item);
            }
        });
    }
}
