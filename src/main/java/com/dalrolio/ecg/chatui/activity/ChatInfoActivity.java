/*
 * Shows an information screen for one conversation: it reads the conversation id and type, loads
 * the matching friend through FriendManager off the main thread, and shows that friend plus an add
 * tile in a four-column grid, along with the friend's settings list. Tapping the add tile opens
 * FriedChoiceActivity with the friend's id. The ids chosen there come back through
 * onActivityResult and, together with the friend's id, go to GroupManager.createGroup. mFriendView
 * links the load result to the later picker steps, so before the load finishes the friend's id is
 * not added to either list.
 */
package com.dalrolio.ecg.chatui.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.LinearLayout;

import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.dalrolio.ecg.chatui.adapter.ChatSettingAdapter;
import com.dalrolio.ecg.chatui.adapter.GroupMemberAdapter;
import com.dalrolio.ecg.chatui.language.LanguageManager;
import com.dalrolio.ecg.chatui.lib.R;
import com.dalrolio.ecg.chatui.manager.FriendManager;
import com.dalrolio.ecg.chatui.manager.GroupManager;
import com.dalrolio.ecg.chatui.viewmodel.IFriendView;
import com.dalrolio.ecg.chatui.viewmodel.impl.friend.BaseFriendItem;

import io.reactivex.SingleObserver;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.schedulers.Schedulers;

import java.util.ArrayList;
import java.util.List;

import skin.support.annotation.Skinable;

@Skinable
public class ChatInfoActivity extends BaseActivity {

    private static final String TAG = "ChatInfoActivity";
    /**
     * Key for the conversation id, used both in the launching Intent and in onSaveInstanceState,
     * so both sources are read the same way.
     */
    private static final String ID = "conversation_id";
    private static final String TYPE = "conversation_type";
    /**
     * Ties the FriedChoiceActivity result back to onActivityResult; results with any other request
     * code are ignored there.
     */
    private static final int REQUEST_CODE_CHOICE_MEMBER = 10000;

    private LinearLayout mMemberContainer;
    private RecyclerView mMemberView;
    private GroupMemberAdapter mMemberAdapter;
    private GridLayoutManager mMemberManager;

    private LinearLayout mSettingContainer;
    private RecyclerView mSettingView;
    private ChatSettingAdapter mSettingAdapter;
    private LinearLayoutManager mSettingManager;

    private String mConversationId;
    private int mConversationType;
    // data
    private IFriendView mFriendView;
    @Override
    protected void initData(Bundle savedInstanceState) {
        // A fresh launch reads the id and type from the Intent, with type defaulting to 0. A
        // recreated activity reads the values that onSaveInstanceState stored.
        if (savedInstanceState == null) {
            mConversationId = getIntent().getStringExtra(ID);
            mConversationType = getIntent().getIntExtra(TYPE, 0);
        } else {
            mConversationId = savedInstanceState.getString(ID);
            mConversationType = savedInstanceState.getInt(TYPE);
        }
        // Without an id there is no conversation to query, so the screen closes.
        if (TextUtils.isEmpty(mConversationId)) {
            finish();
        }
    }

    @Override
    protected void createView() {
        setContentView(R.layout.ecg_chatui_activity_friend_chat_info);
    }

    @Override
    protected void initView() {
        initMemberRecyclerView();
        initSettingRecyclerView();
    }

    @Override
    protected void initActionbarView() {
        super.initActionbarView();
        mActionbar.setTitle(LanguageManager.getLangKey("132511"));
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putString(ID, mConversationId);
        outState.putInt(TYPE, mConversationType);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only a confirmed choice from the member picker is handled. A cancelled picker or any
        // other request leaves the screen unchanged.
        if (requestCode == REQUEST_CODE_CHOICE_MEMBER && resultCode == Activity.RESULT_OK) {
            onMemberChoiceResult(data.getStringArrayListExtra(FriedChoiceActivity.EXTRA_RESULT));
        }
    }

    private void initMemberRecyclerView() {
        mMemberContainer = findViewById(R.id.ecg_chatui_chat_info_member_container);
        mMemberView = findViewById(R.id.ecg_chatui_chat_info_member_list);

        // Four member tiles per row.
        mMemberManager = new GridLayoutManager(this, 4);
        mMemberView.setLayoutManager(mMemberManager);

        mMemberAdapter = new GroupMemberAdapter();
        mMemberView.setAdapter(mMemberAdapter);

        mMemberView.setItemAnimator(new DefaultItemAnimator());

        mMemberAdapter.setOnItemClickListener(new BaseQuickAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(BaseQuickAdapter adapter, View view, int position) {
                Log.d(TAG, "onItemClick position:" + position);
                IFriendView friendView = (IFriendView) adapter.getItem(position);
                // Only the add tile reacts; a tap on the friend's own tile is logged and ignored.
                if (friendView == null || !(friendView instanceof BaseFriendItem.AddMemberItem)) {
                    Log.e(TAG, "onItemClick itemView or conversation is null!");
                    return;
                }
                showMemberChoiceActivity();
            }
        });
    }

    private void initSettingRecyclerView() {
        mSettingContainer = findViewById(R.id.ecg_chatui_chat_info_setting_container);
        mSettingView = findViewById(R.id.ecg_chatui_chat_info_setting_list);

        mSettingManager = new LinearLayoutManager(this);
        mSettingView.setLayoutManager(mSettingManager);

        mSettingAdapter = new ChatSettingAdapter();
        mSettingView.setAdapter(mSettingAdapter);

        mSettingView.setItemAnimator(new DefaultItemAnimator());

        mSettingAdapter.setOnItemClickListener(new BaseQuickAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(BaseQuickAdapter adapter, View view, int position) {
                // Setting rows are only logged on click; nothing is changed from here.
                Log.d(TAG, "onItemClick position:" + position);

            }
        });
    }

    @Override
    public void initData() {
        Log.d(TAG, "initData");
        // Uses the id and type loaded by initData(Bundle). The lookup runs on the io scheduler and
        // the result is delivered on the main thread, where the views can be updated.
        FriendManager.getInstance().querySingleFriend(mConversationId, mConversationType) //
                .subscribeOn(Schedulers.io()) //
                .observeOn(AndroidSchedulers.mainThread()) //
                .subscribe(new SingleObserver<IFriendView>() {
                    @Override
                    public void onSubscribe(Disposable d) {
                        Log.d(TAG, "onSubscribe");
                        // Added to mDisposable along with the activity's other subscriptions.
                        mDisposable.add(d);
                    }

                    @Override
                    public void onSuccess(IFriendView friendList) {
                        updateFriend(friendList);
                    }

                    @Override
                    public void onError(Throwable e) {
                        // On failure the member and setting sections keep what they showed before,
                        // and the lookup is not retried.
                        Log.e(TAG, "querySingleFriend onError", e);
                    }
                });
    }

    private void updateFriend(IFriendView friendView) {
        if (friendView == null) {
            return;
        }
        // Kept for showMemberChoiceActivity and onMemberChoiceResult, which read the friend id
        // from it.
        mFriendView = friendView;
        updateMemberView(friendView);
        updateSettingView(friendView);
    }

    private void updateMemberView(IFriendView friendView) {
        mMemberContainer.setVisibility(View.VISIBLE);
        // Exactly two entries: the conversation's friend first, then the add tile that opens the
        // picker.
        List<IFriendView> list = new ArrayList<>(2);
        list.add(friendView);
        list.add(new BaseFriendItem.AddMemberItem());
        mMemberAdapter.setNewData(list);
    }

    private void updateSettingView(IFriendView friendView) {
        // The settings section is hidden completely when the friend reports none.
        if (friendView.hasSetting()) {
            mSettingContainer.setVisibility(View.VISIBLE);
            mSettingAdapter.setNewData(friendView.getSettings());
        } else {
            mSettingContainer.setVisibility(View.GONE);
        }
    }

    private void onMemberChoiceResult(List<String> members) {
        Log.d(TAG, "onMemberChoiceResult members");
        // An empty or missing selection creates no group.
        if (members == null || members.isEmpty()) {
            return;
        }
        // The current friend joins the chosen members, changing the result list in place. For
        // example, chosen [a, b] with friend c gives [a, b, c]. If the friend has not loaded yet,
        // only the chosen ids are used.
        if (mFriendView != null && mFriendView.getFriend() != null) {
            // add friend
            String friendId = mFriendView.getFriend().getFriendId();
            if (!TextUtils.isEmpty(friendId)) {
                members.add(friendId);
            }
        }

        Log.d(TAG, "onMemberChoiceResult members:" + members.size());
        GroupManager.getInstance().createGroup(members, 2);
    }

    private void showMemberChoiceActivity() {
        // A non-empty list makes FriedChoiceActivity open in member-choice mode and place this
        // friend first. An empty list would open it in create-group mode instead.
        ArrayList<String> ids = new ArrayList<>();
        if (mFriendView != null && mFriendView.getFriend() != null) {
            String friendId = mFriendView.getFriend().getFriendId();
            if (!TextUtils.isEmpty(friendId)) {
                ids.add(friendId);
            }
        }
        FriedChoiceActivity.showActivityForResult(this, REQUEST_CODE_CHOICE_MEMBER, ids);
    }

    public static void showActivity(Activity activity, String id, int type) {
        try {
            // A missing or finishing caller cannot start a new screen, so the call does nothing.
            if (null == activity || activity.isFinishing()) {
                return;
            }
            Intent intent = new Intent(activity, ChatInfoActivity.class);
            intent.putExtra(ID, id);
            intent.putExtra(TYPE, type);
            activity.startActivity(intent);
            activity.overridePendingTransition(R.anim.in_from_right, R.anim.out_to_left);
        } catch (Exception e) {
            Log.e(TAG, "showActivity", e);
        }
    }
}
