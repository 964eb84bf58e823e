/*
 * Shows the members of one conversation's group in a grid of four columns. The conversation id and
 * type come from the launching intent built by showActivity, or from the saved bundle after
 * recreation. onSaveInstanceState writes them back so that a recreated screen queries the same
 * group. The no-argument initData asks GroupManager for the group on an IO thread. It then hands
 * the result to updateGroup on the main thread, which fills the adapter and puts the member count
 * in the action bar title.
 */
package com.dalrolio.ecg.chatui.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.dalrolio.ecg.chatui.adapter.GroupMemberAdapter;
import com.dalrolio.ecg.chatui.language.LanguageManager;
import com.dalrolio.ecg.chatui.lib.R;
import com.dalrolio.ecg.chatui.manager.GroupManager;
import com.dalrolio.ecg.chatui.viewmodel.IGroupView;

import io.reactivex.SingleObserver;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.schedulers.Schedulers;

import java.util.List;

import skin.support.annotation.Skinable;

@Skinable
public class GroupMemberActivity extends BaseActivity {
    private static final String TAG = "GroupMemberActivity";
    /**
     * Keys shared by the launching intent and the saved-instance bundle, so both branches of
     * initData read the same names.
     */
    private static final String ID = "conversation_id";
    private static final String TYPE = "conversation_type";

    private RecyclerView mMemberView;
    private GridLayoutManager mMemberManager;
    private GroupMemberAdapter mMemberAdapter;

    private String mConversationId;
    private int mConversationType;

    @Override
    protected void initData(@Nullable Bundle savedInstanceState) {
        // A null bundle means a fresh start, so the values come from the intent, and a missing
        // type extra falls back to 0.
        if (savedInstanceState == null) {
            mConversationId = getIntent().getStringExtra(ID);
            mConversationType = getIntent().getIntExtra(TYPE, 0);
        } else {
            mConversationId = savedInstanceState.getString(ID);
            mConversationType = savedInstanceState.getInt(TYPE);
        }

        // A null or empty id leaves nothing to query, so the screen is asked to close.
        if (TextUtils.isEmpty(mConversationId)) {
            finish();
        }

    }

    @Override
    protected void createView() {
        setContentView(R.layout.ecg_chatui_activity_group_members);
    }

    @Override
    protected void initActionbarView() {
        super.initActionbarView();
        // This title stays only until a group loads, when updateMemberView replaces it with the
        // member label.
        mActionbar.setTitle(LanguageManager.getLangKey("132515"));
    }

    @Override
    protected void initView() {
        initMemberRecyclerView();
    }

    @Override
    protected void initData() {
        // The query runs on the IO scheduler and delivers on the main thread, because updateGroup
        // touches views and the adapter.
        GroupManager.getInstance().querySingleGroup(mConversationId, mConversationType)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new SingleObserver<IGroupView>() {
                    @Override
                    public void onSubscribe(@NonNull Disposable d) {
                        Log.d(TAG, "onSubscribe");
                        // The subscription goes into the inherited mDisposable so it is tracked
                        // with the activity's other subscriptions.
                        mDisposable.add(d);
                    }

                    @Override
                    public void onSuccess(@NonNull IGroupView group) {
                        updateGroup(group);
                    }

                    @Override
                    public void onError(@NonNull Throwable e) {
                        // A failed query is only logged, so the grid stays empty and the title
                        // keeps its initial text.
                        Log.e(TAG, "querySingleGroup onError", e);
                    }
                });
    }

    @Override
    protected void onSaveInstanceState(@NonNull Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putString(ID, mConversationId);
        outState.putInt(TYPE, mConversationType);
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    private void initMemberRecyclerView() {
        mMemberView = findViewById(R.id.ecg_chatui_group_members_list);
        // Four members per row, so 10 members fill three rows, the last holding two.
        mMemberManager = new GridLayoutManager(this, 4);
        mMemberView.setLayoutManager(mMemberManager);
        mMemberAdapter = new GroupMemberAdapter();
        mMemberView.setAdapter(mMemberAdapter);
        mMemberView.setItemAnimator(new DefaultItemAnimator());
        // A tap currently only logs the position of the member.
        mMemberAdapter.setOnItemClickListener(new BaseQuickAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(BaseQuickAdapter adapter, View view, int position) {
                Log.d(TAG, "onItemClick position:" + position);
            }
        });
    }

    private void updateGroup(IGroupView group) {
        // A null result, or one without a group object, leaves the screen as it is.
        if (group == null || group.getGroup() == null) {
            return;
        }

        updateMemberView(group);
    }

    private void updateMemberView(IGroupView group) {
        List members = group.getMembers();
        String memberLabel = LanguageManager.getLangKey("115672");
        // The count suffix is added only for a non-empty list. With 3 members the title becomes
        // the label followed by "(3)", while a null or empty list shows the bare label.
        if (members != null && !members.isEmpty()) {
            memberLabel += "(" + members.size() + ")";
        }

        mActionbar.setTitle(memberLabel);
        mMemberAdapter.setNewData(group.getMembers());
    }

    /**
     * Opens the member screen for a conversation. A null or finishing caller is ignored, and any
     * exception thrown while starting it is logged rather than rethrown. The slide-from-right
     * transition is applied on the caller.
     */
    public static void showActivity(Activity activity, String id, int type) {
        try {
            if (activity != null && !activity.isFinishing()) {
                Intent intent = new Intent(activity, GroupMemberActivity.class);
                intent.putExtra(ID, id);
                intent.putExtra(TYPE, type);
                activity.startActivity(intent);
                activity.overridePendingTransition(R.anim.in_from_right, R.anim.out_to_left);
            }
        } catch (Exception e) {
            Log.e(TAG, "showActivity", e);
        }
    }
}
