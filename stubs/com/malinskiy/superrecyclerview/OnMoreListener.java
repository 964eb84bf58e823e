// Stand-in for SuperRecyclerView's OnMoreListener (com.malinskiy:superrecyclerview, on no registry
// the build reaches): asked for more rows when the list nears its end.
package com.malinskiy.superrecyclerview;

public interface OnMoreListener {
    void onMoreAsked(int overallItemsCount, int itemsBeforeMore, int maxLastVisiblePosition);
}
