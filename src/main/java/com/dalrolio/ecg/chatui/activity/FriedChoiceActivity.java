/*
 * Lets the user pick friends and returns their ids to the calling activity. The id list passed by
 * the caller sets the mode, and so the title: a non-empty list means member choice, while none
 * means group creation. That list is also given to FriendAdapter as a map and used to order the
 * loaded friends, with the caller's ids placed first. The friend list loads from FriendManager off
 * the main thread. The search box filters the adapter, and row taps go to the adapter while it is
 * in choice mode. The confirm button returns the chosen ids under EXTRA_RESULT with RESULT_OK.
 */
package com.dalrolio.ecg.chatui.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.Filter;
import android.widget.Filterable;
import android.widget.TextView;

import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.recyclerview.widget.SimpleItemAnimator;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.dalrolio.chatservice.model.UserInfo;
import com.dalrolio.chatservice.model.UserManager;
import com.dalrolio.ecg.chatui.adapter.FriendAdapter;
import com.dalrolio.ecg.chatui.data.model.IFriend;
import com.dalrolio.ecg.chatui.data.model.impl.friend.BaseFriend;
import com.dalrolio.ecg.chatui.language.LanguageManager;
import com.dalrolio.ecg.chatui.lib.R;
import com.dalrolio.ecg.chatui.manager.FriendManager;
import com.dalrolio.ecg.chatui.viewmodel.IFriendListView;
import com.dalrolio.ecg.chatui.viewmodel.IFriendView;
import com.dalrolio.ecg.chatui.viewmodel.impl.friend.FriendItem;
import com.dalrolio.ecg.chatui.widget.CustomDividerItemDecoration;
import com.dalrolio.ecg.chatui.widget.SearchView;

import io.reactivex.SingleObserver;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.schedulers.Schedulers;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import skin.support.annotation.Skinable;

@Skinable
public class FriedChoiceActivity extends BaseActivity {
    private static final String TAG = "FriedChoiceActivity";

    /**
     * Key under which the chosen ids are returned; ChatInfoActivity reads it in onActivityResult.
     */
    public static final String EXTRA_RESULT = "extra_result";
    private static final String EXTRA_TYPE = "extra_type";
    private static final String EXTRA_IDS = "extra_ids";
    /**
     * Mode values stored under EXTRA_TYPE. In this class they only decide the action bar title.
     */
    private static final int TYPE_CHOICE_MEMBER = 0;
    private static final int TYPE_CREATE_GROUP = 1;

    private int mType;
    /**
     * Ids from the caller; null or empty when the picker was opened in create-group mode.
     */
    private ArrayList<String> mIds;
    private SearchView mSearchView;
    private RecyclerView mRecyclerView;
    private FriendAdapter mAdapter;
    private TextView mChoiceButton;
    private TextView mEmptyView;

    @Override
    protected void onResume() {
        super.onResume();
        mSearchView.setQuery("", false);
        mSearchView.clearFocus();
        mSearchView.onActionViewCollapsed();
    }

    @Override
    protected void initData(Bundle savedInstanceState) {
        if (savedInstanceState == null) {
            // Type defaults to member-choice mode when absent, and mIds may stay null.
            mType = getIntent().getIntExtra(EXTRA_TYPE, TYPE_CHOICE_MEMBER);
            mIds = getIntent().getStringArrayListExtra(EXTRA_IDS);
        } else {
            mType = savedInstanceState.getInt(EXTRA_TYPE, TYPE_CHOICE_MEMBER);
            mIds = savedInstanceState.getStringArrayList(EXTRA_IDS);
        }
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putInt(EXTRA_TYPE, mType);
        outState.putStringArrayList(EXTRA_IDS, mIds);
    }

    @Override
    protected void createView() {
        setContentView(R.layout.ecg_chatui_activity_friend_choice);
    }

    @Override
    protected void initActionbarView() {
        super.initActionbarView();
        // Relies on mType from initData(Bundle): member choice and group creation get different
        // titles.
        if (mType == TYPE_CHOICE_MEMBER) {
            setActionbar(LanguageManager.getLangKey("132509"));
        } else {
            setActionbar(LanguageManager.getLangKey("132510"));
        }
    }

    @Override
    protected void initView() {
        initSearchView();
        initRecyclerView();
        initButtonView();
    }

    @Override
    protected void initData() {
        Log.d(TAG, "initData");
        // The list loads on the io scheduler and is applied on the main thread.
        FriendManager.getInstance().querySingleChoiceFriendList() //
                .subscribeOn(Schedulers.io()) //
                .observeOn(AndroidSchedulers.mainThread()) //
                .subscribeWith(new SingleObserver<IFriendListView>() {
                    @Override
                    public void onSubscribe(Disposable d) {
                        mDisposable.add(d);
                    }

                    @Override
                    public void onSuccess(IFriendListView friendList) {
                        updateRecyclerView(friendList);
                    }

                    @Override
                    public void onError(Throwable e) {
                        Log.e(TAG, "querySingleChoiceFriendList", e);
                        // A failed load shows the empty view over an empty list.
                        setNewData(null);
                    }
                });
    }

    private void initSearchView() {
        mSearchView = findViewById(R.id.ecg_chatui_friend_choice_search);
        mSearchView.setQueryHint(LanguageManager.getLangKey("140247"));
        mSearchView.setOnCloseListener(new androidx.appcompat.widget.SearchView.OnCloseListener() {
            @Override
            public boolean onClose() {
                // Returning false lets SearchView run its default close behaviour.
                return false;
            }
        });
        mSearchView.clearFocus();
        mSearchView.setOnQueryTextListener(new androidx.appcompat.widget.SearchView.OnQueryTextListener() {
            @Override
            public boolean onQueryTextSubmit(String query) {
                Log.d(TAG, "onQueryTextSubmit query:" + query);
                return false;
            }

            @Override
            public boolean onQueryTextChange(String newText) {
                Log.d(TAG, "onQueryTextChange newText:" + newText);
                // The check skips filtering if the adapter is not Filterable. An empty query is
                // sent to the filter as null rather than as an empty string.
                if (mAdapter instanceof Filterable) {
                    Filter filter = mAdapter.getFilter();
                    if (TextUtils.isEmpty(newText)) {
                        filter.filter(null);
                    } else {
                        filter.filter(newText);
                    }
                }
                // Returning true marks the text change as handled by this listener.
                return true;
            }
        });
    }

    private void initRecyclerView() {
        mRecyclerView = findViewById(R.id.ecg_chatui_friend_choice_list);
        mEmptyView = findViewById(R.id.ecg_chatuichat_friend_choice_empty);
        mEmptyView.setText(LanguageManager.getLangKey("670596"));
        mRecyclerView.setLayoutManager(new LinearLayoutManager(this));
        // The adapter receives the caller's ids as a map, so mIds must be loaded before this runs.
        mAdapter = new FriendAdapter(getIdsMap());
        mRecyclerView.setAdapter(mAdapter);

        mRecyclerView.setItemAnimator(new DefaultItemAnimator());
        // Turning off change animations lets a changed row redraw in place instead of
        // cross-fading.
        if (mRecyclerView.getItemAnimator() instanceof SimpleItemAnimator) {
            ((SimpleItemAnimator) mRecyclerView.getItemAnimator()).setSupportsChangeAnimations(false);
        }
        mAdapter.setOnItemClickListener(new BaseQuickAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(BaseQuickAdapter adapter, View view, int position) {
                Log.d(TAG, "onItemClick");
                // choiceItem is called only while the adapter is in choice mode; other taps are
                // only logged.
                if (mAdapter.isChoiceMode()) {
                    mAdapter.choiceItem(position);
                }
            }
        });
        mRecyclerView.addItemDecoration(new CustomDividerItemDecoration(this, RecyclerView.VERTICAL));
    }

    private void initButtonView() {
        mChoiceButton = findViewById(R.id.ecg_chatuichat_friend_choice_button);
        mChoiceButton.setText(LanguageManager.getLangKey("confirm"));
        mChoiceButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onChoiceResult();
            }
        });
    }

    private void onChoiceResult() {
        // The chosen ids go back with RESULT_OK even when the list is empty; the caller decides
        // what an empty list means.
        ArrayList<String> list = mAdapter.getChoiceList();
        Intent intent = new Intent();
        intent.putStringArrayListExtra(EXTRA_RESULT, list);
        setResult(Activity.RESULT_OK, intent);
        finish();
    }

    private void updateRecyclerView(IFriendListView friendList) {
        if (friendList == null) {
            return;
        }
        // Without caller ids the list is shown as loaded, with no reordering and no skipping of
        // destroyed accounts.
        if (mIds == null || mIds.isEmpty()) {
            setNewData(friendList.getFriendList());
            return;
        }
        // Empty ids are dropped, and duplicates collapse into one entry in the set.
        Set<String> ids = new HashSet<>(mIds.size());
        for (String id : mIds) {
            if (!TextUtils.isEmpty(id)) {
                ids.add(id);
            }
        }
        List<IFriendView> newData = new ArrayList<>();
        List<IFriendView> tmpHide = new ArrayList<>();
        List<IFriendView> list = friendList.getFriendList();
        if (list != null && !list.isEmpty()) {
            // A friend whose id is in the set goes into newData and its id is removed from the
            // set. Any other friend goes into tmpHide. Null entries and friends without an id are
            // dropped.
            for (IFriendView friendView : list) {
                if (friendView == null) {
                    continue;
                }
                IFriend friend = friendView.getFriend();
                if (friend != null && !TextUtils.isEmpty(friend.getFriendId())) {
                    // 去除注销的用户
                    UserInfo userInfo = UserManager.getInstance().getUser(friend.getFriendId());
                    if (userInfo != null && userInfo.isAccountDestroy()) {
                        continue;
                    }
                    // check selected
                    if (ids.remove(friend.getFriendId())) {
                        newData.add(friendView);
                    } else {
                        tmpHide.add(friendView);
                    }
                }
            }
        }
        // Ids still in the set matched no listed friend, including ids of destroyed accounts
        // skipped above, and are added from FriendManager. Example: ids {b, x} and friends a, b, c
        // put b into newData and a, c into tmpHide. Then x is appended, then tmpHide, giving [b,
        // x, a, c].
        for (String id : ids) {
            IFriend friend = FriendManager.getInstance().getFriend(id);
            newData.add(new FriendItem(BaseFriend.wrap((UserInfo) friend.getFriend(), true)));
        }
        newData.addAll(tmpHide);
        setNewData(newData);
    }

    private void setNewData(List<IFriendView> list) {
        // Null or empty shows the empty view, and the adapter always receives a non-null list.
        if (list == null || list.isEmpty()) {
            mEmptyView.setVisibility(View.VISIBLE);
        } else {
            mEmptyView.setVisibility(View.GONE);
        }
        mAdapter.setNewData(list == null ? new ArrayList<IFriendView>() : list);
    }

    private Map<String, String> getIdsMap() {
        Map<String, String> map = new HashMap<>();

        // Builds a map from each non-empty caller id to itself; with no ids the map is empty.
        if (mIds == null || mIds.isEmpty()) {
            return map;
        }

        for (String id : mIds) {
            if (!TextUtils.isEmpty(id)) {
                map.put(id, id);
            }
        }
        return map;
    }

    public static void showActivityForResult(Activity activity, int requestCode) {
        // With no ids the picker opens in create-group mode.
        showActivityForResult(activity, requestCode, null);
    }

    public static void showActivityForResult(Activity activity, int requestCode, ArrayList<String> excludeIds) {
        try {
            if (null == activity || activity.isFinishing()) {
                return;
            }
            Intent intent = new Intent(activity, FriedChoiceActivity.class);
            // A non-empty list selects member-choice mode and is passed along; otherwise
            // create-group mode is set and no ids are sent.
            if (excludeIds != null && !excludeIds.isEmpty()) {
                intent.putStringArrayListExtra(EXTRA_IDS, excludeIds);
                intent.putExtra(EXTRA_TYPE, TYPE_CHOICE_MEMBER);
            } else {
                intent.putExtra(EXTRA_TYPE, TYPE_CREATE_GROUP);
            }
            activity.startActivityForResult(intent, requestCode);
            activity.overridePendingTransition(R.anim.in_from_right, R.anim.out_to_left);
        } catch (Exception e) {
            Log.e(TAG, "showActivityForResult", e);
        }
    }
}
