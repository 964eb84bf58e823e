package com.dalrolio.timeline.view;

import android.view.View;

import com.dalrolio.timeline.model.TimelineItem;

/**
 * Click on a feed row's comment count.
 */
public interface OnCommentItemListener {
    void onItemClick(View view, int position, TimelineItem item);
}
