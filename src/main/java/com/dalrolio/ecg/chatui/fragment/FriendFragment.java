/*
 * Lists friends in a RecyclerView headed by fixed special rows, and opens the screen each row
 * leads to. onQueryData loads the friend list on an IO thread and, back on the main thread, first
 * sets the empty-tip visibility and then rebuilds the adapter data. The rebuild skips friends
 * whose known user record has a destroyed account. It then puts a group row first, plus a
 * shielded-friends row unless ChatUIManager.enableChatUIV2 is on. Query subscriptions are
 * collected in a CompositeDisposable that onDestroy disposes.
 */
package com.dalrolio.ecg.chatui.fragment;

import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.DividerItemDecoration;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.dalrolio.chatservice.chatui.ChatUIManager;
import com.dalrolio.chatservice.model.UserInfo;
import com.dalrolio.chatservice.model.UserManager;
import com.dalrolio.ecg.chatui.activity.ChatActivity;
import com.dalrolio.ecg.chatui.activity.GroupListActivity;
import com.dalrolio.ecg.chatui.activity.NewFriendActivity;
import com.dalrolio.ecg.chatui.activity.ShieldFriendActivity;
import com.dalrolio.ecg.chatui.adapter.FriendAdapter;
import com.dalrolio.ecg.chatui.data.model.IFriend;
import com.dalrolio.ecg.chatui.data.utils.WrapUtils;
import com.dalrolio.ecg.chatui.language.LanguageManager;
import com.dalrolio.ecg.chatui.lib.R;
import com.dalrolio.ecg.chatui.manager.FriendManager;
import com.dalrolio.ecg.chatui.viewmodel.IFriendListView;
import com.dalrolio.ecg.chatui.viewmodel.IFriendView;
import com.dalrolio.ecg.chatui.viewmodel.impl.friend.BaseFriendItem;
import com.dalrolio.ecg.chatui.widget.CustomDividerItemDecoration;

import io.reactivex.SingleObserver;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.CompositeDisposable;
import io.reactivex.disposables.Disposable;
import io.reactivex.schedulers.Schedulers;

import java.util.ArrayList;
import java.util.List;

public class FriendFragment extends BaseFragment {
    private static final String TAG = "FriendFragment";
    private RecyclerView mRecyclerView;
    private IFriendListView mFriendList;
    private FriendAdapter mAdapter;
    private CompositeDisposable mDisposable = new CompositeDisposable();
    private TextView mEmptyTip;


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        View root = inflater.inflate(R.layout.ecg_chatui_fragment_friend, container, false);
        initRecyclerView(root);
        // The tip text is looked up in LanguageManager by key, and the tip starts hidden until a
        // query result finds the list empty.
        mEmptyTip = root.findViewById(R.id.tip_no_friend);
        mEmptyTip.setText(LanguageManager.getLangKey("52034878"));
        mEmptyTip.setVisibility(View.GONE);
        return root;
    }

    @Override
    protected void onFragmentCreate(Bundle savedInstanceState) {
    }

    @Override
    protected void onInitData() {
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Cancels any friend query still running so its result never reaches the views.
        mDisposable.dispose();
    }

    private void initRecyclerView(View root) {
        mRecyclerView = root.findViewById(R.id.ecg_chatui_friend_list);
        mRecyclerView.setLayoutManager(new LinearLayoutManager(getActivity()));
        mAdapter = new FriendAdapter();
        mRecyclerView.setAdapter(mAdapter);
        mAdapter.setOnItemClickListener(new BaseQuickAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(BaseQuickAdapter adapter, View view, int position) {
                Log.d(TAG, "onItemClick position:" + position);
                IFriendView item = mAdapter.getItem(position);
                // Special rows are checked first, in this order; any other row is treated as a
                // real friend and opens a chat with the conversation id that WrapUtils builds from
                // the friend id, plus the fixed value 3.
                if (item.isNewFriend()) {
                    NewFriendActivity.showActivity(getActivity());
                } else if (item.isGroupChat()) {
                    GroupListActivity.showActivity(getActivity());
                } else if (item.isShieldFriend()) {
                    ShieldFriendActivity.showActivity(getActivity());
                } else {
                    IFriend friend = item.getFriend();
                    ChatActivity.showActivity(getContext(), WrapUtils.wrapConversationId(friend.getFriendId()), 3);
                }
            }
        });
        mRecyclerView.setItemAnimator(new DefaultItemAnimator());
        mRecyclerView.addItemDecoration(new CustomDividerItemDecoration(getContext(), DividerItemDecoration.VERTICAL));
    }

    @Override
    public void onQueryData() {
        Log.d(TAG, "onQueryData");
        FriendManager.getInstance().querySingleFriendList()
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new SingleObserver<IFriendListView>() {
                    @Override
                    public void onSubscribe(Disposable d) {
                        mDisposable.add(d);
                    }

                    @Override
                    public void onSuccess(IFriendListView friendList) {
                        // The tip is decided from the unfiltered result, before destroyed accounts
                        // are removed. It is also set when updateFriendList then skips an
                        // unchanged list.
                        updateEmptyTip(friendList);
                        updateFriendList(friendList);
                    }

                    @Override
                    public void onError(Throwable e) {
                        Log.e(TAG, "querySingleFriendList onError", e);
                    }
                });
    }

    private void updateEmptyTip(IFriendListView friendList) {
        // A null result or an empty friend list shows the tip; anything else hides it.
        if (friendList == null || friendList.getFriendList().size() == 0) {
            mEmptyTip.setVisibility(View.VISIBLE);
        } else {
            mEmptyTip.setVisibility(View.GONE);
        }
    }

    private void updateFriendList(IFriendListView friendList) {
        Log.d(TAG, "updateFriendList:" + friendList);
        // The same list object as last time means no rebuild of the adapter data.
        if (friendList == mFriendList) return;

        mFriendList = friendList;
        List<IFriendView> friendViews = new ArrayList<>();
        for (IFriendView item : friendList.getFriendList()) {
            // A friend with no user record in UserManager is kept; only a known record marked as
            // destroyed drops the row.
            UserInfo user = UserManager.getInstance().getUser(item.getFriend().getFriendId());
            if (user != null && user.isAccountDestroy()) continue;
            friendViews.add(item);
        }

        mAdapter.replaceData(wrap(friendViews));
    }

    private List<IFriendView> wrap(List<IFriendView> friendViews) {
        int capacity = friendViews == null ? 0 : friendViews.size();
        // Reserves room for the friends plus the leading rows: with 5 friends the capacity is 8.
        // The list becomes the group row, then the shielded row when chat UI v2 is off, then the 5
        // friends in their original order.
        List<IFriendView> wrappedViews = new ArrayList<>(capacity + 3);
        wrappedViews.add(new BaseFriendItem.GroupSpecialItem());
        if (!ChatUIManager.enableChatUIV2()) {
            wrappedViews.add(new BaseFriendItem.ShieldFriendSpecialItem());
        }
        wrappedViews.addAll(friendViews);
        return wrappedViews;
    }

    /**
     * Plain factory with no arguments bundle.
     */
    public static FriendFragment newInstance() {
        return new FriendFragment();
    }
}
