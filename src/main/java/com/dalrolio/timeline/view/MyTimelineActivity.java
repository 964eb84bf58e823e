/*
 * Reads a TopicTheme from the intent, uses its text as the title and fills the base list screen
 * with that theme's posts from TopicManager. Each result replaces all rows, and there is no
 * paging.
 */
package com.dalrolio.timeline.view;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.dalrolio.timeline.manager.TopicManager;
import com.dalrolio.timeline.model.TimelineItem;
import com.dalrolio.timeline.model.TopicTheme;
import com.dalrolio.timeline.view.adapter.BaseRecycleViewAdapter;
import com.dalrolio.timeline.view.adapter.TimelineAdapter;

import java.util.ArrayList;
import java.util.List;

/**
 * The posts of one topic theme (a tap on a post's theme label), newest first.
 */
public class MyTimelineActivity extends BaseListActivity {
    private static final String KEY_THEME = "KEY_THEME";
    private TopicTheme theme;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        theme = (TopicTheme) getIntent().getSerializableExtra(KEY_THEME);
        // With no theme the screen stays empty, with no title and no query. A later onRefresh
        // would still read theme.
        if (theme == null) {
            return;
        }
        myTitleBar.setTitle(theme.getText());
        onRefresh();
    }

    @Override
    protected BaseRecycleViewAdapter getListAdapter() {
        return new TimelineAdapter(this, "createTime");
    }

    @Override
    public void onRefresh() {
        TopicManager.queryThemeTopic(this, theme.getId(), new IDataChange<List<TimelineItem>>() {
            @Override
            public void OnSuccess(List<TimelineItem> list) {
                // A copy, so the adapter holds its own list. Each answer replaces every row.
                mAdapter.setDatas(new ArrayList<>(list));
                mAdapter.notifyDataSetChanged();
            }

            @Override
            public void OnFailed() {
            }
        });
    }

    /**
     * Left empty: nothing more is loaded beyond the first result.
     */
    @Override
    public void onMoreAsked(int overallItemsCount, int itemsBeforeMore, int maxLastVisiblePosition) {
    }

    public static void showActivity(Context context, TopicTheme theme) {
        Intent intent = new Intent(context, MyTimelineActivity.class);
        intent.putExtra(KEY_THEME, theme);
        context.startActivity(intent);
    }
}
