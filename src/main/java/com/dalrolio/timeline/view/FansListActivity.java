/*
 * One list screen serving four user lists for the signed-in user, chosen by the "type" extra: each
 * value from 1 to 4 picks a title in onCreate and a FirebaseManager query in onRefresh. type is
 * read before super.onCreate, so if the base setup calls getListAdapter, FansAdapter gets the
 * chosen type instead of the field's default 0. Each query's success callback replaces the
 * adapter's whole data set and redraws it.
 */
package com.dalrolio.timeline.view;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.dalrolio.chatservice.model.LanguageManager;
import com.dalrolio.timeline.manager.FirebaseManager;
import com.dalrolio.timeline.manager.UserManager;
import com.dalrolio.timeline.model.User;
import com.dalrolio.timeline.view.adapter.BaseRecycleViewAdapter;
import com.dalrolio.timeline.view.adapter.FansAdapter;

import java.util.ArrayList;

public class FansListActivity extends BaseListActivity {
    private static final String KEY_Fans = "fans_id";
    /**
     * 1 to 4 select a list; any other value sets no title and loads nothing.
     */
    public int type;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // When the extra is missing, type falls back to 3, the getuserfans list.
        type = getIntent().getIntExtra("type", 3);
        super.onCreate(savedInstanceState);
        if (type == 1) {
            myTitleBar.setTitle(LanguageManager.getLangByKey("112104"));
        } else if (type == 2) {
            myTitleBar.setTitle(LanguageManager.getLangByKey("112113"));
        } else if (type == 3) {
            myTitleBar.setTitle(LanguageManager.getLangByKey("112115"));
        } else if (type == 4) {
            myTitleBar.setTitle(LanguageManager.getLangByKey("112116"));
        }

        superRecyclerView.setupMoreListener(null, 1);
        // The first load goes through the same onRefresh the base list may call later.
        onRefresh();
    }

    @Override
    protected BaseRecycleViewAdapter getListAdapter() {
        return new FansAdapter(this, type);
    }

    @Override
    public void onRefresh() {
        // Mapping: 1 runs getuserfloows, 2 getWhoSeeMelist, 3 getuserfans, 4 getuserWholikemeList;
        // each queries by the current user's uid.
        if (type == 1) {
            getuserfloows();
        } else if (type == 2) {
            getWhoSeeMelist();
        } else if (type == 3) {
            getuserfans();
        } else if (type == 4) {
            getuserWholikemeList();
        }
    }

    /**
     * Callers pass the list type 1 to 4, which onCreate reads back from the "type" extra.
     */
    public static void showActivity(Context context, int type) {
        Intent intent = new Intent(context, FansListActivity.class);
        intent.putExtra("type", type);
        context.startActivity(intent);
    }

    private void getuserfans() {
        FirebaseManager.getInstance(getApplicationContext()).getUserFansList(UserManager.getInstance().user.getUid(), new IDataChangeList<User>() {
            @Override
            public void OnSuccess(ArrayList<User> datas) {
                // The result replaces the whole list; a failure keeps whatever was shown before.
                mAdapter.setDatas(datas);
                mAdapter.notifyDataSetChanged();
            }

            @Override
            public void OnFailed() {

            }
        });
    }

    private void getuserfloows() {
        FirebaseManager.getInstance(getApplicationContext()).getUserFlollwsList(UserManager.getInstance().user.getUid(), new IDataChangeList<User>() {
            @Override
            public void OnSuccess(ArrayList<User> datas) {
                mAdapter.setDatas(datas);
                mAdapter.notifyDataSetChanged();
            }

            @Override
            public void OnFailed() {

            }
        });
    }

    private void getuserWholikemeList() {
        FirebaseManager.getInstance(getApplicationContext()).getUserlikemeList(UserManager.getInstance().user.getUid(), new IDataChangeList<User>() {
            @Override
            public void OnSuccess(ArrayList<User> datas) {
                mAdapter.setDatas(datas);
                mAdapter.notifyDataSetChanged();
            }

            @Override
            public void OnFailed() {

            }
        });
    }

    private void getWhoSeeMelist() {
        FirebaseManager.getInstance(getApplicationContext()).getWhoSeeMeList(UserManager.getInstance().user.getUid(), new IDataChangeList<User>() {
            @Override
            public void OnSuccess(ArrayList<User> datas) {
                mAdapter.setDatas(datas);
                mAdapter.notifyDataSetChanged();
            }

            @Override
            public void OnFailed() {

            }
        });
    }

    /**
     * Nothing more is loaded here; the list stays as the last query's result.
     */
    @Override
    public void onMoreAsked(int overallItemsCount, int itemsBeforeMore, int maxLastVisiblePosition) {

    }
}
