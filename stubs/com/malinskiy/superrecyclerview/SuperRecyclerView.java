// Stand-in for SuperRecyclerView (com.malinskiy:superrecyclerview, on no registry the build
// reaches): a RecyclerView that asks its OnMoreListener for more rows once the last visible row
// comes within max rows of the end, once until the adapter's rows change.
package com.malinskiy.superrecyclerview;

import android.content.Context;
import android.util.AttributeSet;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

public class SuperRecyclerView extends RecyclerView {
    private OnMoreListener onMoreListener;
    private int itemLeftMoreThreshold;
    private boolean isLoadingMore;

    public SuperRecyclerView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setLayoutManager(new LinearLayoutManager(context));
        addOnScrollListener(new OnScrollListener() {
            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                int total = getAdapter() == null ? 0 : getAdapter().getItemCount();
                int last = ((LinearLayoutManager) getLayoutManager()).findLastVisibleItemPosition();
                if (onMoreListener != null && !isLoadingMore && total > 0 && total - last <= itemLeftMoreThreshold) {
                    isLoadingMore = true;
                    onMoreListener.onMoreAsked(total, itemLeftMoreThreshold, last);
                }
            }
        });
    }

    @Override
    public void setAdapter(Adapter adapter) {
        super.setAdapter(adapter);
        adapter.registerAdapterDataObserver(new AdapterDataObserver() {
            @Override
            public void onChanged() {
                isLoadingMore = false;
            }
        });
    }

    public void setupMoreListener(OnMoreListener onMoreListener, int max) {
        this.onMoreListener = onMoreListener;
        this.itemLeftMoreThreshold = max;
    }
}
