/*
 * Lists the friend entries from a Single returned by querySingleFriendList. The query runs on the
 * io scheduler, and its result replaces the FriendAdapter's rows on the main thread. Two subjects
 * keep the list current: a friend event only redraws the rows, while a chat event runs the query
 * again. All subscriptions go into the base class's mDisposable, so they end when the screen is
 * destroyed. ShieldFriendActivity reuses the whole flow by overriding the title key and the query.
 */
package com.dalrolio.ecg.chatui.activity;

import android.app.Activity;
import android.os.Bundle;

import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.DividerItemDecoration;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.dalrolio.chatservice.chatui.log.SDKLog;
import com.dalrolio.ecg.chatui.adapter.FriendAdapter;
import com.dalrolio.ecg.chatui.language.LanguageManager;
import com.dalrolio.ecg.chatui.lib.R;
import com.dalrolio.ecg.chatui.manager.ConversationManager;
import com.dalrolio.ecg.chatui.manager.FriendManager;
import com.dalrolio.ecg.chatui.viewmodel.IFriendListView;
import com.dalrolio.ecg.chatui.widget.CustomDividerItemDecoration;

import io.reactivex.Single;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.functions.Consumer;
import io.reactivex.schedulers.Schedulers;

import skin.support.annotation.Skinable;

/**
 * 新的好友界面：friend requests, each with an accept/refuse button. A friend action redraws the
 * rows (the button turns to its other action); a new message queries the list again.
 */
@Skinable
public class NewFriendActivity extends BaseActivity {
    private static final String TAG = "NewFriendActivity";

    private RecyclerView mRecyclerView;
    private FriendAdapter mAdapter;

    @Override
    protected void initData(Bundle savedInstanceState) {
    }

    @Override
    protected void createView() {
        setContentView(R.layout.ecg_chatui_activity_new_friend);
    }

    @Override
    protected void initActionbarView() {
        super.initActionbarView();
        mActionbar.setTitle(LanguageManager.getLangKey(getTitleKey()));
    }

    @Override
    protected void initView() {
        // initView runs before initData() in BaseActivity.onCreate, so mAdapter exists before any
        // subscription callback can use it.
        mRecyclerView = findViewById(R.id.ecg_chatui_new_friend_list);
        mRecyclerView.setLayoutManager(new LinearLayoutManager(this));
        mAdapter = new FriendAdapter();
        mRecyclerView.setAdapter(mAdapter);
        mRecyclerView.setItemAnimator(new DefaultItemAnimator());
        mRecyclerView.addItemDecoration(new CustomDividerItemDecoration(this, DividerItemDecoration.VERTICAL));
    }

    @Override
    @SuppressWarnings("unchecked")
    protected void initData() {
        // A friend event only rebinds the rows already shown, without a new query, so each row's
        // button redraws from the friend's current state.
        mDisposable.add(FriendManager.getInstance().getFriendSubject()
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Consumer<Object>() {
                    @Override
                    public void accept(Object friendId) throws Exception {
                        mAdapter.notifyDataSetChanged();
                    }
                }));
        // A chat event reloads the whole list, which can add or remove entries.
        mDisposable.add(ConversationManager.getInstance().getChatSubject()
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Consumer<String>() {
                    @Override
                    public void accept(String conversationId) throws Exception {
                        queryFriendList();
                    }
                }));
        // The first load; the subjects above only cover changes after subscribing.
        queryFriendList();
    }

    /**
     * Overridden by ShieldFriendActivity; initActionbarView reads it before initView and initData
     * run.
     */
    protected String getTitleKey() {
        return "132512";
    }

    /**
     * The data source hook; queryFriendList subscribes to whatever Single a subclass returns.
     */
    protected Single<IFriendListView> querySingleFriendList() {
        return FriendManager.getInstance().querySingleNewFriendList();
    }

    private void queryFriendList() {
        mDisposable.add(querySingleFriendList()
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Consumer<IFriendListView>() {
                    @Override
                    public void accept(IFriendListView friendList) throws Exception {
                        SDKLog.d(TAG, "updateFriendList:" + friendList.getFriendList().size());
                        // The rows are swapped for the new list as a whole. On error the branch
                        // below only logs, and the rows already shown stay.
                        mAdapter.replaceData(friendList.getFriendList());
                    }
                }, new Consumer<Throwable>() {
                    @Override
                    public void accept(Throwable e) throws Exception {
                        SDKLog.e(TAG, "queryFriendList", e);
                    }
                }));
    }

    public static void showActivity(Activity activity) {
        ModConversationActivity.show(activity, NewFriendActivity.class);
    }
}
