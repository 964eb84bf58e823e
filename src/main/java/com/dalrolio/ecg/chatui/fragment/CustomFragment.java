/*
 * Shows a list of custom conversation entries in a RecyclerView and sends taps to the matching
 * screens. onQueryData loads the list on an IO thread, and updateConversationList drops channels
 * whose shown user has a destroyed account before handing the rest to the adapter. A subscription
 * made in onInitData reruns that query whenever the conversation manager's chat subject emits a
 * non-empty id. The subscription and every query are held in one CompositeDisposable that
 * onDestroy disposes. Whenever the fragment is shown, it resets the game's current conversation
 * and switches off several controls of the hosting ChatMainActivity.
 */
package com.dalrolio.ecg.chatui.fragment;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.DividerItemDecoration;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.dalrolio.chatservice.chatui.log.SDKLog;
import com.dalrolio.chatservice.gswitch.SwitchManager;
import com.dalrolio.chatservice.model.ChatChannel;
import com.dalrolio.chatservice.model.UserInfo;
import com.dalrolio.ecg.chatui.activity.BlockConversationActivity;
import com.dalrolio.ecg.chatui.activity.ChatActivity;
import com.dalrolio.ecg.chatui.activity.ChatFriendActivity;
import com.dalrolio.ecg.chatui.activity.ChatMainActivity;
import com.dalrolio.ecg.chatui.activity.ModConversationActivity;
import com.dalrolio.ecg.chatui.activity.ShieldFriendActivity;
import com.dalrolio.ecg.chatui.adapter.ConversationAdapter;
import com.dalrolio.ecg.chatui.data.model.IConversation;
import com.dalrolio.ecg.chatui.helper.GameAction;
import com.dalrolio.ecg.chatui.lib.R;
import com.dalrolio.ecg.chatui.manager.ConversationManager;
import com.dalrolio.ecg.chatui.view.swipe.SwipeLayout;
import com.dalrolio.ecg.chatui.viewmodel.IConversationListView;
import com.dalrolio.ecg.chatui.viewmodel.IConversationView;
import com.dalrolio.ecg.chatui.viewmodel.impl.conversation.BlockConversationItem;
import com.dalrolio.ecg.chatui.viewmodel.impl.conversation.CustomListItem;
import com.dalrolio.ecg.chatui.viewmodel.impl.conversation.ModConversationItem;
import com.dalrolio.ecg.chatui.widget.CustomDividerItemDecoration;

import io.reactivex.SingleObserver;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.CompositeDisposable;
import io.reactivex.disposables.Disposable;
import io.reactivex.functions.Consumer;
import io.reactivex.schedulers.Schedulers;

import java.util.ArrayList;
import java.util.List;

public class CustomFragment extends BaseFragment {
    private static final String TAG = CustomFragment.class.getName();
    private RecyclerView mRecyclerView;
    private IConversationListView mConversationList;
    private ConversationAdapter mAdapter;
    /**
     * Holds the chat-subject subscription and each query subscription so onDestroy can cancel them
     * together; once it is disposed, any later add is disposed at once instead of kept.
     */
    private CompositeDisposable mDisposable = new CompositeDisposable();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        // attachToRoot is false because the fragment framework attaches the returned view to the
        // container itself.
        View root = inflater.inflate(R.layout.ecg_chatui_fragment_custom, container, false);
        initRecyclerView(root);
        return root;
    }

    @Override
    protected void onFragmentCreate(Bundle savedInstanceState) {
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Disposing here stops chat-subject events from starting new queries and drops pending
        // query results, so updateConversationList is not reached after destruction.
        mDisposable.dispose();
    }

    @Override
    protected void onFragmentShow() {
        super.onFragmentShow();
        // All of these steps run on every show; the four activity helpers return early unless the
        // host passes ChatMainActivity.checkActivity and the fragment is shown.
        setCurrentConversation();
        updateUnhandledRedPackageTip();
        setCreateGroupEnable();
        setCountryNoticeEnable();
        setAllianceNoticeEnable();
    }

    @Override
    protected void onInitData() {
        // The consumer runs on whatever thread the subject emits on; it only triggers onQueryData,
        // which moves its own work to IO and back to the main thread.
        mDisposable.add(ConversationManager.getInstance().getChatSubject().subscribe(new Consumer<String>() {
            @Override
            public void accept(String conversationId) throws Exception {
                SDKLog.d(TAG, "accept");
                // A null or empty id is ignored, so only a real conversation id causes a reload.
                if (!TextUtils.isEmpty(conversationId)) {
                    onQueryData();
                }
            }
        }));
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        // Covers visibility-hint changes, while onHiddenChanged below covers show and hide; both
        // reset the game's current conversation when the list becomes visible.
        if (isVisibleToUser) {
            setCurrentConversation();
        }
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        if (!hidden) {
            setCurrentConversation();
        }
    }

    private void setCurrentConversation() {
        // Passes null as the conversation together with the fixed value 999 to the game side.
        GameAction.setCurrentConversationToGame(null, 999);
    }

    private void updateUnhandledRedPackageTip() {
        // The check runs before the cast, so a host that fails checkActivity, or a fragment that
        // is not shown, is left alone; any exception from the host call is logged rather than
        // thrown.
        try {
            if (!ChatMainActivity.checkActivity(getActivity()) || !isFragmentShow())
                return;
            ((ChatMainActivity) getActivity()).showUnhandledRedPackageTip(false, null);
        } catch (Exception e) {
            SDKLog.e(TAG, "updateUnhandledRedPackageTip err:", e);
        }
    }

    private void setCreateGroupEnable() {
        try {
            // Same guard and logging as updateUnhandledRedPackageTip; here the host's create-group
            // control is turned off.
            if (!ChatMainActivity.checkActivity(getActivity()) || !isFragmentShow())
                return;
            ((ChatMainActivity) getActivity()).setCreateGroupEnable(false);
        } catch (Exception e) {
            SDKLog.e(TAG, "setCreateGroupEnable err:", e);
        }
    }

    private void setCountryNoticeEnable() {
        try {
            // Same guard and logging as above; here the host's country notice is turned off.
            if (!ChatMainActivity.checkActivity(getActivity()) || !isFragmentShow())
                return;
            ((ChatMainActivity) getActivity()).setCountryNoticeEnable(false);
        } catch (Exception e) {
            SDKLog.e(TAG, "setCountryNoticeEnable err:", e);
        }
    }

    private void setAllianceNoticeEnable() {
        try {
            // Same guard and logging as above; here the host's alliance notice is turned off.
            if (!ChatMainActivity.checkActivity(getActivity()) || !isFragmentShow())
                return;
            ((ChatMainActivity) getActivity()).setAllianceNoticeEnable(false);
        } catch (Exception e) {
            SDKLog.e(TAG, "setAllianceNoticeEnable err:", e);
        }
    }

    private void initRecyclerView(View root) {
        mRecyclerView = root.findViewById(R.id.ecg_chatui_custom_list);
        mRecyclerView.setLayoutManager(new LinearLayoutManager(getActivity()));
        mAdapter = new ConversationAdapter();
        mRecyclerView.setAdapter(mAdapter);
        // The remote switch picks the click model: with delete on, rows report child clicks so the
        // delete button and the content can be told apart; otherwise a plain row click opens the
        // item.
        if (SwitchManager.isEnable("ecg_chat_message_delete_android")) {
            mAdapter.setOnItemChildClickListener(new BaseQuickAdapter.OnItemChildClickListener() {
                @Override
                public void onItemChildClick(BaseQuickAdapter adapter, View view, int position) {
                    SDKLog.d(TAG, "setOnItemChildClickListener view:" + view + ", id:" + view.getId() + ", position:" + position);
                    if (R.id.ecg_chatui_fragment_messages_item_delete == view.getId()) {
                        onItemDeleteClick(position);
                    } else {
                        // While SwipeLayout holds a cached view, the content tap does nothing
                        // instead of opening the item.
                        View viewCache = SwipeLayout.getViewCache();
                        if (viewCache != null) {
                            return;
                        }
                        onItemContentClick(position);
                    }
                }
            });
        } else {
            mAdapter.setOnItemClickListener(new BaseQuickAdapter.OnItemClickListener() {
                @Override
                public void onItemClick(BaseQuickAdapter adapter, View view, int position) {
                    SDKLog.d(TAG, "onItemClick");
                    onItemContentClick(position);
                }
            });
        }
        mRecyclerView.setItemAnimator(new DefaultItemAnimator());
        mRecyclerView.addItemDecoration(new CustomDividerItemDecoration(getContext(), DividerItemDecoration.VERTICAL));
    }

    private void onItemContentClick(int position) {
        SDKLog.d(TAG, "onItemContentClick position:" + position);
        // BaseQuickAdapter.getItem returns null for a position outside its data, so such a click
        // is simply ignored.
        IConversationView itemView = mAdapter.getItem(position);
        if (itemView == null) return;

        // Rows carrying no conversation are dispatched by their concrete class, e.g. a
        // CustomListItem.FriendItem opens ChatFriendActivity; a row with a conversation always
        // opens ChatActivity for that conversation.
        if (itemView.getConversation() == null) {
            if (itemView instanceof CustomListItem.FriendItem) {
                ChatFriendActivity.showActivity(getActivity());
            } else if (itemView instanceof CustomListItem.ShieldItem) {
                ShieldFriendActivity.showActivity(getActivity());
            } else if (itemView instanceof ModConversationItem) {
                ModConversationActivity.showActivity(getActivity());
            } else if (itemView instanceof CustomListItem.TimeLineItem) {
                //  目前先不做处理
            } else if (itemView instanceof BlockConversationItem) {
                BlockConversationActivity.showActivity(getActivity());
            } else {
                // Reached only for a conversation-less row of an unlisted class; it is logged and
                // no screen opens.
                SDKLog.e(TAG, "onItemClick itemView or conversation is null!");
            }
        } else {
            ChatActivity.showActivity(getActivity(), itemView.getConversation());
        }
    }

    private void onItemDeleteClick(int position) {
        SDKLog.d(TAG, "onItemDeleteClick position:" + position);
        IConversationView itemView = mAdapter.getItem(position);
        // Only rows backed by a conversation can be deleted; the row itself decides through
        // deleteEnable whether delete is called.
        if (itemView == null || itemView.getConversation() == null) {
            SDKLog.e(TAG, "onItemDeleteClick itemView or conversation is null!");
            return;
        }
        if (itemView.deleteEnable()) {
            itemView.delete();
        } else {
            SDKLog.e(TAG, "onItemDeleteClick itemView is not enable delete!");
        }
    }

    @Override
    protected void onQueryData() {
        SDKLog.d(TAG, "onQueryData");
        // The single query runs on the IO scheduler and delivers its result on the main thread,
        // because updateConversationList changes the adapter.
        ConversationManager.getInstance().querySingleCustomConversationList()
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new SingleObserver<IConversationListView>() {
                    @Override
                    public void onSubscribe(Disposable d) {
                        // Registering the disposable lets onDestroy cancel a query that is still
                        // in flight.
                        mDisposable.add(d);
                    }

                    @Override
                    public void onSuccess(IConversationListView conversationList) {
                        updateConversationList(conversationList);
                    }

                    @Override
                    public void onError(Throwable e) {

                    }
                });
    }

    private void updateConversationList(IConversationListView conversationList) {
        SDKLog.d(TAG, "updateConversationList:" + conversationList.getConversions().size());
        // The same list object as last time means no rebuild; a new object is always filtered
        // again and replaces the adapter data.
        if (conversationList == mConversationList) return;

        mConversationList = conversationList;
        List<IConversationView> conversions = new ArrayList<>();
        for (IConversationView item : conversationList.getConversions()) {
            IConversation conversation = item.getConversation();
            // Only ChatChannel conversations are checked: with three channels where one shown user
            // has a destroyed account, two rows reach the adapter, and rows without a conversation
            // always stay.
            if (conversation != null && conversation.getConversation() instanceof ChatChannel) {
                UserInfo user = ((ChatChannel) conversation.getConversation()).channelShowUserInfo;
                if (user != null && user.isAccountDestroy()) {
                    SDKLog.d(TAG, "user account destroyed");
                    continue;
                }
            }
            conversions.add(item);
        }
        // The filtered list, not the list from the query, is what the adapter receives.
        mAdapter.replaceData(conversions);
    }

    /**
     * Plain factory; no arguments bundle is set.
     */
    public static CustomFragment newInstance() {
        return new CustomFragment();
    }
}
