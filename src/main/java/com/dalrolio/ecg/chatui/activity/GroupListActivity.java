/*
 * Lists the user's group chats. On start it runs one group-list query on an io thread and shows
 * the result on the main thread in a vertical list with dividers. Tapping a row opens the chat
 * screen with a chat type derived from the group's type. Going back first opens ChatFriendActivity
 * and then runs the base back handling.
 */
package com.dalrolio.ecg.chatui.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;

import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.DividerItemDecoration;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.dalrolio.ecg.chatui.adapter.GroupListAdapter;
import com.dalrolio.ecg.chatui.data.model.IGroup;
import com.dalrolio.ecg.chatui.language.LanguageManager;
import com.dalrolio.ecg.chatui.lib.R;
import com.dalrolio.ecg.chatui.manager.GroupManager;
import com.dalrolio.ecg.chatui.viewmodel.IGroupListView;
import com.dalrolio.ecg.chatui.viewmodel.IGroupView;
import com.dalrolio.ecg.chatui.widget.CustomDividerItemDecoration;

import io.reactivex.SingleObserver;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.schedulers.Schedulers;

import skin.support.annotation.Skinable;

/**
 * 群聊列表界面
 */
@Skinable
public class GroupListActivity extends BaseActivity {
    private static final String TAG = "GroupListActivity";

    private RecyclerView mRecyclerView;
    private GroupListAdapter mAdapter;
    private IGroupListView mGroupList;

    @Override
    protected void createView() {
        setContentView(R.layout.ecg_chatui_activity_new_friend);
    }

    @Override
    protected void initActionbarView() {
        super.initActionbarView();

        mActionbar.setTitle(LanguageManager.getLangKey("132515"));
    }

    @Override
    protected void onBack() {
        // The friend screen is launched before the base back handling runs, so leaving this list
        // lands on that screen.
        ChatFriendActivity.showActivity(this);
        super.onBack();
    }

    @Override
    protected void initView() {
        mRecyclerView = findViewById(R.id.ecg_chatui_new_friend_list);
        mRecyclerView.setLayoutManager(new LinearLayoutManager(this));

        mAdapter = new GroupListAdapter();
        mRecyclerView.setAdapter(mAdapter);

        mAdapter.setOnItemClickListener(new BaseQuickAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(BaseQuickAdapter adapter, View view, int position) {
                Log.d(TAG, "onItemClick");
                // Rows that are null or carry no group are ignored. Otherwise the group's id and
                // type are passed on.
                IGroupView itemView = (IGroupView) mAdapter.getItem(position);
                if (itemView == null || itemView.getGroup() == null) return;

                IGroup group = itemView.getGroup();
                showChatActivity(group.getGroupId(), group.getType());
            }
        });

        mRecyclerView.setItemAnimator(new DefaultItemAnimator());
        mRecyclerView.addItemDecoration(new CustomDividerItemDecoration(this, DividerItemDecoration.VERTICAL));
    }

    /**
     * No saved state is needed, because the list is re-queried every time.
     */
    @Override
    protected void initData(Bundle savedInstanceState) {

    }

    @Override
    public void initData() {
        Log.d(TAG, "initData");
        // Queries the list once. Errors are swallowed, so a failed query leaves the list empty
        // with no message.
        GroupManager.getInstance().querySingleGroupList()
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribeWith(new SingleObserver<IGroupListView>() {
                    @Override
                    public void onSubscribe(Disposable d) {
                        // Keeping the disposable lets the pending query be disposed with the rest
                        // of mDisposable.
                        mDisposable.add(d);
                    }

                    @Override
                    public void onSuccess(IGroupListView groupList) {
                        updateGroupList(groupList);
                    }

                    @Override
                    public void onError(Throwable e) {

                    }
                });
    }

    /**
     * Replaces the adapter's rows with the new list unless the result is the very same object
     * already shown.
     */
    private void updateGroupList(IGroupListView groupList) {
        Log.d(TAG, "updateGroupList:" + groupList.getGroupList().size());

        // This is an identity check, not equals, so only the same instance returned again skips
        // the rebuild. An equal but new list still replaces the rows.
        if (groupList == mGroupList) return;

        mGroupList = groupList;

        mAdapter.replaceData(mGroupList.getGroupList());
    }

    // 将群类型映射为聊天界面类型
    private void showChatActivity(String id, int type) {
        int chatType;
        switch (type) {
            case 1:
                chatType = 5;
                break;
            case 2:
                chatType = 6;
                break;
            case 5:
                chatType = 7;
                break;
            default:
                chatType = 4;
                break;
        }
        ChatActivity.showActivity(this, id, chatType);
    }

    // 启动Activity的静态函数
    public static void showActivity(Activity activity) {
        try {
            if (activity == null || activity.isFinishing()) return;

            Intent intent = new Intent(activity, GroupListActivity.class);
            intent.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
            activity.startActivity(intent);
            activity.overridePendingTransition(R.anim.in_from_right, R.anim.out_to_left);
        } catch (Exception e) {
            Log.e(TAG, "showActivity", e);
        }
    }
}
