/*
 * Lists conversations in a RecyclerView and refreshes them from ConversationManager. The
 * conversation_type argument picks one of three variants (default, blocked or mod), and that value
 * chooses both the empty-list text and which query getConversationSingle returns. onInitData
 * subscribes to the manager's chat subject and re-queries whenever a non-empty conversation id
 * arrives. Each query runs on the io scheduler and is applied on the main thread: it replaces the
 * adapter data and pushes the unread count to a hosting MainActivity. Every subscription goes into
 * mDisposable, which onDestroy disposes.
 */
package com.dalrolio.ecg.chatui.fragment;

import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.DividerItemDecoration;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.dalrolio.chatservice.gswitch.SwitchManager;
import com.dalrolio.chatservice.model.LanguageManager;
import com.dalrolio.ecg.chatui.activity.BlockConversationActivity;
import com.dalrolio.ecg.chatui.activity.ChatActivity;
import com.dalrolio.ecg.chatui.activity.MainActivity;
import com.dalrolio.ecg.chatui.adapter.ConversationAdapter;
import com.dalrolio.ecg.chatui.lib.R;
import com.dalrolio.ecg.chatui.manager.ConversationManager;
import com.dalrolio.ecg.chatui.view.swipe.SwipeLayout;
import com.dalrolio.ecg.chatui.viewmodel.IConversationListView;
import com.dalrolio.ecg.chatui.viewmodel.IConversationView;
import com.dalrolio.ecg.chatui.viewmodel.impl.conversation.BlockConversationItem;
import com.dalrolio.ecg.chatui.widget.CustomDividerItemDecoration;

import io.reactivex.Single;
import io.reactivex.SingleObserver;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.CompositeDisposable;
import io.reactivex.disposables.Disposable;
import io.reactivex.functions.Consumer;
import io.reactivex.schedulers.Schedulers;

/**
 * 对话列表
 */
public class ConversationFragment extends BaseFragment implements BaseQuickAdapter.RequestLoadMoreListener {

    private static final String TAG = "ConversationFragment";
    private static final String TYPE = "conversation_type";
    private static final int TYPE_DEFAULT = 0;
    /**
     * 屏蔽的对话
     */
    private static final int TYPE_BLOCK = 1;
    /**
     * mod私聊
     */
    private static final int TYPE_MOD = 2;

    /**
     * Collects the chat-subject subscription and each query's Disposable; once this is disposed in
     * onDestroy, RxJava disposes anything added later at once, so late queries do not reach the
     * view.
     */
    private CompositeDisposable mDisposable = new CompositeDisposable();
    private ConversationAdapter mAdapter;
    private RecyclerView mRecyclerView;
    /**
     * Last list applied to the adapter; updateConversationList compares by reference to skip
     * re-applying the same instance.
     */
    private IConversationListView mConversationList;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public void onSaveInstanceState(@NonNull Bundle outState) {
        super.onSaveInstanceState(outState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        View view = inflater.inflate(R.layout.ecg_chatui_fragment_messages, container, false);
        initRecyclerView(view);
        return view;
    }

    @Override
    protected void onFragmentCreate(@Nullable Bundle savedInstanceState) {

    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        mDisposable.dispose();
    }

    @Override
    protected void onInitData() {
        mDisposable.add(ConversationManager.getInstance().getChatSubject().subscribe(new Consumer<String>() {
            @Override
            public void accept(String conversationId) throws Exception {
                Log.d(TAG, "accept");
                // Null or empty ids are ignored; any other id triggers a full re-query of the
                // list, not an update of one row.
                if (!TextUtils.isEmpty(conversationId)) {
                    onQueryData();
                }
            }
        }));
    }

    private void initRecyclerView(View rootView) {
        mRecyclerView = rootView.findViewById(R.id.ecg_chatui_messages_list);
        mRecyclerView.setLayoutManager(new LinearLayoutManager(getActivity()));
        mAdapter = new ConversationAdapter();
        // Inflated without a parent; the adapter shows it in place of rows whenever its data is
        // empty.
        View emptyView = LayoutInflater.from(getContext()).inflate(R.layout.ecg_chatui_empty_tip, null);
        mAdapter.setEmptyView(emptyView);
        TextView emptyTip = emptyView.findViewById(R.id.empty_tip);
        // Arguments are absent when the fragment comes from newInstance, which gives the default
        // type; values other than block and mod also get the default text.
        int type = getArguments() != null ? getArguments().getInt(TYPE, TYPE_DEFAULT) : TYPE_DEFAULT;
        if (type == TYPE_BLOCK) {
            emptyTip.setText(LanguageManager.getLangByKey("52034881"));
        } else if (type == TYPE_MOD) {
            emptyTip.setText(LanguageManager.getLangByKey("52034879"));
        } else {
            emptyTip.setText(LanguageManager.getLangByKey("52034880"));
        }
        mRecyclerView.setAdapter(mAdapter);
        // With the remote switch on, clicks are routed through child-click handling so a delete
        // view can be told apart from the row content; with it off, a plain row click opens the
        // conversation.
        if (SwitchManager.isEnable("ecg_chat_message_delete_android")) {
            mAdapter.setOnItemChildClickListener(new BaseQuickAdapter.OnItemChildClickListener() {
                @Override
                public void onItemChildClick(BaseQuickAdapter adapter, View view, int position) {
                    Log.d(TAG, "setOnItemChildClickListener view:" + view + ", id:" + view.getId() + ", position:" + position);
                    if (R.id.ecg_chatui_fragment_messages_item_delete == view.getId()) {
                        onItemDeleteClick(position);
                    } else {
                        // While SwipeLayout.getViewCache() is non-null, content taps are swallowed
                        // and nothing opens.
                        if (SwipeLayout.getViewCache() != null) {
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
                    Log.d(TAG, "onItemClick");
                    onItemContentClick(position);
                }
            });
        }
        mRecyclerView.setItemAnimator(new DefaultItemAnimator());
        mRecyclerView.addItemDecoration(new CustomDividerItemDecoration(getContext(), DividerItemDecoration.VERTICAL));
    }

    private void onItemContentClick(int position) {
        Log.d(TAG, "onItemContentClick position:" + position);
        IConversationView itemView = mAdapter.getItem(position);
        // A row without a conversation opens the blocked-conversations screen only if it is a
        // BlockConversationItem; a null item fails the instanceof check and is only logged.
        if (itemView == null || itemView.getConversation() == null) {
            if (itemView instanceof BlockConversationItem) {
                BlockConversationActivity.showActivity(getActivity());
            } else {
                Log.e(TAG, "onItemContentClick itemView or conversation is null!");
            }
        } else {
            ChatActivity.showActivity(getActivity(), itemView.getConversation());
        }
    }

    private void onItemDeleteClick(int position) {
        Log.d(TAG, "onItemDeleteClick position:" + position);
        IConversationView itemView = mAdapter.getItem(position);
        if (itemView == null || itemView.getConversation() == null) {
            Log.e(TAG, "onItemDeleteClick itemView or conversation is null!");
            return;
        }
        // Deletion needs both a conversation and the item's own deleteEnable(); the item carries
        // out the delete itself.
        if (itemView.deleteEnable()) {
            itemView.delete();
        } else {
            Log.e(TAG, "onItemDeleteClick itemView is not enable delete!");
        }
    }

    @Override
    protected void onQueryData() {
        Log.d(TAG, "onQueryData");
        // Queries off the main thread and delivers the result on it, since updateConversationList
        // touches the adapter and the activity; errors are ignored, so the current list stays on
        // screen.
        getConversationSingle().subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread())
            .subscribe(new SingleObserver<IConversationListView>() {

                @Override
                public void onSubscribe(Disposable d) {
                    mDisposable.add(d);
                }

                @Override
                public void onSuccess(IConversationListView o) {
                    updateConversationList(o);
                }

                @Override
                public void onError(Throwable e) {

                }
            });
    }

    private Single<IConversationListView> getConversationSingle() {
        // Types other than block and mod, including a missing argument, fall through to the
        // general list.
        int type = getArguments() != null ? getArguments().getInt(TYPE, TYPE_DEFAULT) : TYPE_DEFAULT;
        if (type == TYPE_BLOCK) {
            return ConversationManager.getInstance().querySingleBlockConversationList();
        } else if (type == TYPE_MOD) {
            return ConversationManager.getInstance().querySingleModConversationList();
        }
        return ConversationManager.getInstance().querySingleConversationList();
    }

    private void updateConversationList(IConversationListView o) {
        // RxJava 2 never passes null to onSuccess, so o is non-null here.
        Log.d(TAG, "updateConversationList:" + o.getConversions().size());
        // If the manager returns the same instance as last time, the adapter and unread count are
        // left as they are.
        if (o == mConversationList) {
            return;
        }
        mConversationList = o;
        mAdapter.replaceData(mConversationList.getConversions());
        updateUnreadCount(mConversationList.getUnreadCount());
    }

    @Override
    public void onLoadMoreRequested() {
        Log.d(TAG, "onLoadMoreRequested");
    }

    private void updateUnreadCount(int unreadCount) {
        // The count is dropped when the host is missing, finishing or not a MainActivity.
        if (getActivity() == null || getActivity().isFinishing() || !(getActivity() instanceof MainActivity)) {
            return;
        }
        ((MainActivity) getActivity()).updateUnreadCount(unreadCount);
    }

    /**
     * No arguments are attached, so the default list is shown unless the caller sets a bundle from
     * getBlockArgs or getModArgs.
     */
    public static ConversationFragment newInstance() {
        return new ConversationFragment();
    }

    /**
     * Arguments for the blocked-conversation variant, read back under conversation_type by
     * initRecyclerView and getConversationSingle.
     */
    public static Bundle getBlockArgs() {
        Bundle bundle = new Bundle();
        bundle.putInt(TYPE, TYPE_BLOCK);
        return bundle;
    }

    public static Bundle getModArgs() {
        Bundle bundle = new Bundle();
        bundle.putInt(TYPE, TYPE_MOD);
        return bundle;
    }
}
