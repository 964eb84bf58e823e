/*
 * Reads a topic id and a sort mode from its arguments and shows the topic's comments in a
 * RecyclerView built in code. onInitData asks FirebaseManager for the comments, and each result is
 * copied, sorted and given to the adapter as a whole. A row tap reaches the comment box only when
 * the host is DetailActivity.
 */
package com.dalrolio.timeline.view;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.dalrolio.ecg.chatui.fragment.BaseFragment;
import com.dalrolio.timeline.manager.FirebaseManager;
import com.dalrolio.timeline.model.CommentItem;
import com.dalrolio.timeline.view.adapter.CommentAdapter;
import com.dalrolio.timeline.widget.CommentEditTextView;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;

/**
 * The top-level comments of the post TOPIC_ID, live; SORT 1 newest first, 2 most replied first.
 * A tap on a comment makes the post's comment box a reply to it.
 */
public class CommentListFragment extends BaseFragment {
    private String topicId;
    private int sort;
    private CommentAdapter adapter;

    @Override
    protected void onFragmentCreate(Bundle savedInstanceState) {
        topicId = getArguments().getString("TOPIC_ID");
        // A missing SORT means 1. Any value other than 2 sorts by time only.
        sort = getArguments().getInt("SORT", 1);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        // The value returned by super.onCreateView is not used; this fragment's view is the list
        // built here.
        RecyclerView list = new RecyclerView(getContext());
        list.setLayoutManager(new LinearLayoutManager(getContext()));
        adapter = new CommentAdapter(getContext(), new CommentAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(CommentItem item) {
                // Outside DetailActivity a tap does nothing. Inside it, the tapped comment becomes
                // both the parent and the target of the next reply.
                if (getActivity() instanceof DetailActivity) {
                    ((DetailActivity) getActivity()).commentEditTextView.updateEditTextBodyVisible(View.VISIBLE,
                            new CommentEditTextView.CommentConfig(item.getId(), item.getId()));
                }
            }
        });
        list.setAdapter(adapter);
        return list;
    }

    @Override
    protected void onInitData() {
        FirebaseManager.getInstance(getContext().getApplicationContext()).getCommentList(topicId, new IDataChangeList<CommentItem>() {
            @Override
            public void OnSuccess(ArrayList<CommentItem> items) {
                // The copy is sorted, so the list passed to the callback stays as it came.
                ArrayList<CommentItem> sorted = new ArrayList<>(items);
                Collections.sort(sorted, new Comparator<CommentItem>() {
                    @Override
                    public int compare(CommentItem o1, CommentItem o2) {
                        // Sort 2 puts more replies first. For counts 5 (o1) and 2 (o2), the result
                        // is 2 - 5 = -3, so o1 comes first. Equal counts fall through to time.
                        if (sort == 2 && o1.getCommentCount() != o2.getCommentCount()) {
                            return o2.getCommentCount() - o1.getCommentCount();
                        }
                        // Long.compare with o2 first orders by newest createTime first. This is
                        // the whole rule for sort 1 and the tie-break for sort 2.
                        return Long.compare(o2.getCreateTime(), o1.getCreateTime());
                    }
                });
                adapter.setDatas(sorted);
                adapter.notifyDataSetChanged();
            }

            @Override
            public void OnFailed() {
            }
        });
    }

    /**
     * Left empty: all loading starts in onInitData.
     */
    @Override
    protected void onQueryData() {
    }
}
