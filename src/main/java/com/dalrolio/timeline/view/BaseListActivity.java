/*
 * Builds the layout shared by list screens: the title bar with a back button that finishes the
 * screen, and the list with the subclass's adapter. Subclasses must call super.onCreate first,
 * because myTitleBar, superRecyclerView and mAdapter stay null until it returns.
 */
package com.dalrolio.timeline.view;

import android.os.Bundle;
import android.view.View;

import com.dalrolio.timeline.R;
import com.dalrolio.timeline.view.adapter.BaseRecycleViewAdapter;
import com.malinskiy.superrecyclerview.OnMoreListener;
import com.malinskiy.superrecyclerview.SuperRecyclerView;

/**
 * A list screen: a title bar with back, and a list whose adapter the subclass gives
 * (getListAdapter) and fills (onRefresh, onMoreAsked).
 */
public abstract class BaseListActivity extends BaseActivity implements OnMoreListener {
    protected MyTitleBar myTitleBar;
    protected SuperRecyclerView superRecyclerView;
    protected BaseRecycleViewAdapter mAdapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_timeline_list);
        myTitleBar = findViewById(R.id.main_title_bar);
        myTitleBar.setLeftImageResource(R.drawable.back);
        myTitleBar.setLeftClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        superRecyclerView = findViewById(R.id.list);
        // getListAdapter runs inside this onCreate, before the subclass's own onCreate body. It
        // must not rely on fields that body sets.
        mAdapter = getListAdapter();
        superRecyclerView.setAdapter(mAdapter);
    }

    protected abstract BaseRecycleViewAdapter getListAdapter();

    public abstract void onRefresh();
}
