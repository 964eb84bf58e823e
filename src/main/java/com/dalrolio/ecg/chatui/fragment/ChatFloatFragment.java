/*
 * A floating chat panel that shows one conversation's message list above a FloatInputView. The
 * conversation id and type come from the arguments or the saved state. On create it subscribes to
 * the ConversationManager chat subject and loads the preset statements. Each time the fragment
 * turns shown it enters the conversation and queries it, and the result replaces the adapter data
 * while ChatListStateHelper saves and restores the scroll anchor. Input callbacks pass the limit
 * check and then call the send methods, which delegate to the current IConversationView and scroll
 * to the bottom. Every Rx subscription lands in one CompositeDisposable that is disposed in
 * onDestroy.
 */
package com.dalrolio.ecg.chatui.fragment;

import android.app.Fragment;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.dalrolio.chatservice.chatui.helper.MessageLimitHelper;
import com.dalrolio.chatservice.chatui.log.SDKLog;
import com.dalrolio.chatservice.config.PresetStatementManager;
import com.dalrolio.chatservice.emoj.model.Emoji;
import com.dalrolio.chatservice.gswitch.SwitchManager;
import com.dalrolio.chatservice.model.InputAtContent;
import com.dalrolio.chatservice.model.LanguageManager;
import com.dalrolio.chatservice.model.PresetStatement;
import com.dalrolio.ecg.chatui.adapter.ChatFloatAdapter;
import com.dalrolio.ecg.chatui.data.model.ConversationType;
import com.dalrolio.ecg.chatui.data.model.IConversation;
import com.dalrolio.ecg.chatui.data.model.IMessage;
import com.dalrolio.ecg.chatui.helper.ChatUIHelper;
import com.dalrolio.ecg.chatui.helper.HornMessageHelper;
import com.dalrolio.ecg.chatui.lib.R;
import com.dalrolio.ecg.chatui.manager.ConversationManager;
import com.dalrolio.ecg.chatui.utils.ScaleUtil;
import com.dalrolio.ecg.chatui.viewmodel.IConversationView;
import com.dalrolio.ecg.chatui.viewmodel.IMessageView;
import com.dalrolio.ecg.chatui.widget.FloatInputView;
import com.dalrolio.ecg.chatui.widget.InputAtTextView;

import io.reactivex.SingleObserver;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.CompositeDisposable;
import io.reactivex.disposables.Disposable;
import io.reactivex.functions.Consumer;
import io.reactivex.schedulers.Schedulers;

import java.util.ArrayList;
import java.util.List;

/**
 * Listening to the root view's attach state lets the show/hide state be checked again whenever the
 * view is attached to a window.
 */
public class ChatFloatFragment extends Fragment implements View.OnAttachStateChangeListener {
    private static final String TAG = "ChatFloatFragment";

    /**
     * Bundle keys used both for the creation arguments and for the saved instance state.
     */
    public static final String ID = "conversation_id";
    public static final String TYPE = "conversation_type";

    private RecyclerView mRecyclerView;
    private ChatFloatAdapter mAdapter;
    /**
     * Keeps the scroll anchor of the conversation being replaced, so the list position can be
     * restored after new data is set.
     */
    private ChatListStateHelper mHelper;
    /**
     * Null until the first successful queryData; while null, the send methods skip the delegate
     * call but still scroll.
     */
    private IConversationView mConversation;
    private FloatInputView mInputView;
    private LinearLayoutManager mManager;
    private String mConversationId;
    /**
     * Stays -1 until onFragmentCreate fills it from the arguments or the saved state.
     */
    private int mConversationType = -1;
    /**
     * Set in onViewCreated; isFragmentShow is false before this, so no query runs before the views
     * exist.
     */
    private boolean mCreateView = false;

    /**
     * Edge flag so that onFragmentShow queries only on a hidden-to-shown transition, however many
     * lifecycle callbacks report "shown".
     */
    private boolean mFragmentShow = false;
    /**
     * Once disposed in onDestroy, the CompositeDisposable also disposes any Disposable added to it
     * later, so late onSubscribe calls do not keep running.
     */
    private CompositeDisposable mDisposable = new CompositeDisposable();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Must run before onInitData, because the chat subject filter compares event ids against
        // mConversationId.
        onFragmentCreate(savedInstanceState);
        onInitData();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        View view = inflater.inflate(R.layout.ecg_cahtui_fragment_chat_float, container, false);
        // Having a click listener makes the root clickable, so taps on its empty area are consumed
        // here and only logged.
        view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                SDKLog.d(TAG, "onClick");
            }
        });
        initRecyclerView(view);
        initView(view);
        return view;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // The adapter exists only if onCreateView ran, so it may be null when the view was never
        // created.
        if (mAdapter != null) {
            mAdapter.onDestroy();
        }
        // Cancels the chat subject subscription and any pending queries, so their main-thread
        // callbacks no longer touch the views.
        mDisposable.dispose();
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        SDKLog.d(TAG, "onViewCreated");
        mCreateView = true;
        // From here on, attach events of the root view run onViewAttachedToWindow.
        view.addOnAttachStateChangeListener(this);
    }

    @Override
    public void onViewAttachedToWindow(View v) {
        SDKLog.d(TAG, "onViewAttachedToWindow");
        // Fully shown means the view is created, the user hint is set and the fragment is visible.
        // If it is visible but the hint is false, it is treated as hidden.
        if (isFragmentShow()) {
            onFragmentShow();
        } else if (isVisible()) {
            onFragmentHide();
        }
    }

    @Override
    public void onViewDetachedFromWindow(View v) {
        SDKLog.d(TAG, "onViewDetachedFromWindow");
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Restored by onFragmentCreate when the fragment is recreated, so the same conversation is
        // queried again.
        outState.putString(ID, mConversationId);
        outState.putInt(TYPE, mConversationType);
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        // Same show/hide decision as on attach, now driven by the pager-style user visible hint.
        if (isFragmentShow()) {
            onFragmentShow();
        } else if (isVisible()) {
            onFragmentHide();
        }
        // Leaving the user's view always closes the soft keyboard, even when the show state did
        // not change.
        if (!isVisibleToUser) {
            hideExpandView();
        }
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        // Hidden maps directly to hide and shown to show. Both are idempotent because of
        // mFragmentShow.
        if (hidden) {
            onFragmentHide();
        } else {
            onFragmentShow();
        }
        if (hidden) {
            hideExpandView();
        }
    }

    protected void onFragmentCreate(Bundle savedInstanceState) {
        // On first creation the arguments must be present, and a missing type defaults to 0. A
        // saved bundle also yields 0 for a missing type.
        if (savedInstanceState == null) {
            mConversationId = getArguments().getString(ID);
            mConversationType = getArguments().getInt(TYPE, 0);
        } else {
            mConversationId = savedInstanceState.getString(ID);
            mConversationType = savedInstanceState.getInt(TYPE);
        }
    }

    protected boolean isFragmentShow() {
        // All three must hold. For example, a visible fragment whose user hint is false counts as
        // hidden.
        return mCreateView && getUserVisibleHint() && isVisible();
    }

    protected void onFragmentShow() {
        SDKLog.d(TAG, "onFragmentShow " + this);
        // Repeated calls are no-ops. If onResume and setUserVisibleHint(true) both arrive, only
        // the first one triggers a query.
        if (mFragmentShow) {
            return;
        }

        mFragmentShow = true;
        onQueryData();
    }

    protected boolean isFragmentHide() {
        return !isFragmentShow();
    }

    /**
     * Only clears the flag, so the next show queries again. Nothing else is stopped here.
     */
    protected void onFragmentHide() {
        SDKLog.d(TAG, "onFragmentHide " + this);
        if (!mFragmentShow) {
            return;
        }

        mFragmentShow = false;
    }

    private void scrollToBottom() {
        // Posting defers the scroll until the pending layout is done, so the item count and the
        // target position reflect newly set data.
        mRecyclerView.post(new Runnable() {
            @Override
            public void run() {
                if (mAdapter.getItemCount() > 0) {
                    mRecyclerView.scrollToPosition(mAdapter.getItemCount() - 1);
                }
            }
        });
    }

    private void initRecyclerView(final View view) {
        mRecyclerView = view.findViewById(R.id.ecg_chatui_chat_list);
        // Fixed size means adapter content changes do not cause the RecyclerView itself to be
        // re-measured.
        mRecyclerView.setHasFixedSize(true);
        mManager = new LinearLayoutManager(getActivity());
        mRecyclerView.setLayoutManager(mManager);
        mAdapter = new ChatFloatAdapter(getActivity());
        mHelper = new ChatListStateHelper();
        mRecyclerView.setAdapter(mAdapter);
        mRecyclerView.setItemAnimator(new DefaultItemAnimator());

        // The status bar height is captured once and used as the threshold for telling a keyboard
        // resize from other bottom shifts.
        final int statusBarHeight = ScaleUtil.getStatusBarHeight(getActivity());
        mRecyclerView.addOnLayoutChangeListener(new View.OnLayoutChangeListener() {
            @Override
            public void onLayoutChange(View v, int left, int top, int right, int bottom, int oldLeft, int oldTop, int oldRight, int oldBottom) {
                // dValue is positive when the bottom moves up. For example, oldBottom 1800 and
                // bottom 1000 give 800, which is above a 72 px threshold, so the list jumps to the
                // last item. A shift of exactly 72 is scrolled by that amount instead. Growth (a
                // negative value) only saves the anchor.
                int dValue = oldBottom - bottom;
                int hValue = statusBarHeight;
                if (dValue > hValue) {
                    //弹起
                    scrollToBottom();
                } else if (dValue == hValue) {
                    //倒退回来
                    mRecyclerView.scrollBy(0, dValue);
                }
                // The anchor is saved after every layout change, so a later conversation swap
                // restores the position the user last had.
                mHelper.saveChatPosition(mConversation, mRecyclerView);
            }
        });
    }

    @Override
    public void onStart() {
        super.onStart();
    }

    @Override
    public void onStop() {
        super.onStop();
    }

    protected void onQueryData() {
        SDKLog.d(TAG, "onQueryData");
        // The conversation is entered before the query, so the manager knows the active
        // conversation when the result arrives.
        ConversationManager.getInstance().enterConversation(mConversationId, mConversationType);
        // false marks a full refresh, so updateConversation also resets the input view and draft.
        queryData(false);
    }

    public void hideExpandView() {
        SDKLog.d(TAG, "hideExpandView " + this);
        // The input view is created in onCreateView, so calls made before that are ignored.
        if (mInputView == null) {
            return;
        }
        mInputView.hideSoftKeyBoard();
    }

    protected void initView(View view) {
        initRecyclerView(view);
        initInputView(view);
    }

    protected void onInitData() {
        SDKLog.d(TAG, "onInitData");
        // The subject emits conversation ids when chats change. Matching ids run queryData(true),
        // which refreshes the list but leaves the input text alone.
        mDisposable.add(ConversationManager.getInstance().getChatSubject()
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Consumer<String>() {
                    @Override
                    public void accept(String conversationId) {
                        SDKLog.d(TAG, "accept chat conversationId:" + conversationId);
                        if (!isCurrentConversation(conversationId)) {
                            return;
                        }
                        queryData(true);
                    }
                }));
        PresetStatementManager.getPresetStatement();
        ConversationManager.getInstance()
                .queryPresetStatementList()
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new SingleObserver<List<PresetStatement>>() {
                    @Override
                    public void onSubscribe(Disposable d) {
                        SDKLog.d(TAG, "queryPresetStatementList onSubscribe");
                        // Tracked so that onDestroy cancels a query that is still pending.
                        mDisposable.add(d);
                    }

                    @Override
                    public void onSuccess(List<PresetStatement> presetStatementList) {
                        SDKLog.d(TAG, "queryPresetStatementList" + presetStatementList.size());
                        // The list is passed to the input view only if it exists by then;
                        // otherwise the result is dropped.
                        updatePresetStatementList(presetStatementList);
                    }

                    @Override
                    public void onError(Throwable e) {
                        SDKLog.e(TAG, "queryPresetStatementList onError err:", e);
                    }
                });
    }

    @Override
    public void onResume() {
        SDKLog.d(TAG, "onResume " + this);
        super.onResume();
        // Unlike the other callers, onResume also shows when the fragment is merely visible, even
        // if the user hint is false. Only a non-visible fragment is hidden.
        if (isFragmentShow()) {
            onFragmentShow();
        } else if (isVisible()) {
            onFragmentShow();
        } else {
            onFragmentHide();
        }
        // Applies the send-enable state and the draft again after the fragment returns.
        if (mConversation != null) {
            updateInputView(mConversation);
        }
    }

    @Override
    public void onPause() {
        SDKLog.d(TAG, "onPause " + this);
        super.onPause();
        // Order on pause: stop the shown state, mark the conversation read, then store the current
        // input as a draft.
        onFragmentHide();
        markAsRead();
        saveDraft();
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
    }

    ////////////////////////////////////////////////////// conversation /////////////////////////////////////////////////////////////////

    private boolean isCurrentConversation(String conversationId) {
        // An empty incoming id never matches. An empty own id accepts any id. Otherwise the ids
        // must be equal, so "a" matches "a" but not "b".
        if (TextUtils.isEmpty(conversationId)) {
            return false;
        }
        if (TextUtils.isEmpty(mConversationId)) {
            return true;
        }
        return mConversationId.equals(conversationId);
    }

    private void checkConversation() {
        TextUtils.isEmpty(mConversationId);
    }

    private void markAsRead() {
        if (mConversation != null) {
            mConversation.markAsRead();
        }
    }

    private void saveDraft() {
        if (mConversation == null) {
            return;
        }
        // The draft is saved with an empty at-list, so mentions typed in the input are not kept
        // with the draft.
        String text = mInputView.getText();
        mConversation.saveDraft(text, new ArrayList<>());
    }

    private void initInputView(View view) {
        mInputView = view.findViewById(R.id.ect_chatui_chat_inputview);
        mInputView.setListener(new FloatInputView.Listener() {
            @Override
            public void sendEmoj(Emoji emoj) {
                sendEmoji(emoj);
            }

            @Override
            public boolean sendMessage(String message, boolean send2Horn) {
                // The limit is checked against the channel type derived from the conversation type
                // and passed as a string. When it fails, a tip is shown and false is returned to
                // the input view.
                if (MessageLimitHelper.isLimit(message, String.valueOf(ConversationType.toChannelType(mConversationType)))) {
                    MessageLimitHelper.showLimitTip(getActivity());
                    return false;
                }
                // The horn path goes through HornMessageHelper before sending, while the plain
                // path sends directly.
                if (send2Horn) {
                    sendHornMessage(message);
                } else {
                    ChatFloatFragment.this.sendMessage(message);
                }
                return true;
            }

            @Override
            public boolean sendAtMessage(String message, InputAtTextView.EntryList allAtList, boolean send2Horn) {
                if (MessageLimitHelper.isLimit(message, String.valueOf(ConversationType.toChannelType(mConversationType)))) {
                    MessageLimitHelper.showLimitTip(getActivity());
                    return false;
                }
                // The mention entries are converted to InputAtContent before either send path.
                List<InputAtContent> contents = ChatUIHelper.getAtList(allAtList);
                if (send2Horn) {
                    sendHornMessage(message, contents);
                } else {
                    ChatFloatFragment.this.sendMessage(message, contents);
                }
                return true;
            }

            @Override
            public void sendVoiceMessage(String filePath, int time) {
                ChatFloatFragment.this.sendVoiceMessage(filePath, time);
            }

            @Override
            public void sendRedPackage() {

            }

            @Override
            public void sendPresetStatement(PresetStatement statement) {
                ChatFloatFragment.this.sendPresetStatement(statement);
            }
        });
    }

    /**
     * Compares references, so a query that returns the same view object changes nothing, including
     * the input view.
     */
    private void updateConversation(IConversationView view, boolean isnewMsg) {
        SDKLog.d(TAG, "updateConversation:" + view);
        if (view == mConversation) {
            return;
        }
        // Saves the old conversation's anchor first, then swaps in the new view and sets its
        // messages, so the restore step can find the anchor message in the new list.
        mHelper.saveChatPosition(mConversation, mRecyclerView);
        mConversation = view;
        updateRecyclerView(mConversation);
        mHelper.restoreChatPosition(mConversation, mRecyclerView);

        // New-message refreshes keep whatever the user is typing. Only full queries reset the
        // input from the draft.
        if (!isnewMsg) {
            updateInputView(view);
        }
    }

    private void updatePresetStatementList(List<PresetStatement> presetStatementList) {
        if (mInputView != null) {
            mInputView.setPresetStatementList(presetStatementList);
        }
    }

    private void updateRecyclerView(IConversationView view) {
        List<IMessageView> list = view.getMessages();
        // A null message list is logged as size 0 and still passed to the adapter.
        SDKLog.d(TAG, "size:" + (list == null ? 0 : list.size()) + ", hasMoreData" + (view != null ? view.hasMoreData() : false));
        mAdapter.setNewData(list);
    }

    private void updateInputView(IConversationView view) {
        // The hint always comes from the same language key, whatever the conversation.
        mInputView.setInputEnable(view.isSendEnable());
        mInputView.setInputHint(LanguageManager.getLangByKey("682089"));
        //草稿
        if (view.hasDraft()) {
            if (view.getDraft() != null) {
                mInputView.setInputText(view.getDraft());
            } else {
                mInputView.setInputText("");
            }
        } else {
            mInputView.setInputText("");
        }
    }

    private void queryData(final boolean isnewMsg) {
        SDKLog.d(TAG, "queryData");
        // Runs on the io scheduler and delivers on the main thread, so updateConversation touches
        // the views only on the UI thread.
        ConversationManager.getInstance()
                .querySingleConversation(mConversationId, mConversationType)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new SingleObserver<IConversationView>() {
                    @Override
                    public void onSubscribe(Disposable d) {
                        SDKLog.d(TAG, "queryData onSubscribe");
                        mDisposable.add(d);
                    }

                    @Override
                    public void onSuccess(IConversationView conversationView) {
                        SDKLog.d(TAG, "queryData onSuccess");
                        updateConversation(conversationView, isnewMsg);
                    }

                    @Override
                    public void onError(Throwable e) {
                        SDKLog.e(TAG, "queryData onError err:", e);
                    }
                });
    }

    /**
     * Returns false before the input view exists.
     */
    public boolean isSoftKeyBoardShow() {
        if (mInputView != null) {
            return mInputView.isSoftKeyBoardShow();
        }

        return false;
    }

    public void sendMessage(String message) {
        // Empty text returns before scrolling. A missing conversation still scrolls and may mark
        // as read.
        if (TextUtils.isEmpty(message)) {
            return;
        }
        if (mConversation != null) {
            mConversation.sendMessage(message);
        }
        onSendAction();
    }

    public void sendMessage(String message, List contents) {
        if (TextUtils.isEmpty(message)) {
            return;
        }
        if (mConversation != null) {
            mConversation.sendMessage(message, contents);
        }
        onSendAction();
    }

    public void sendHornMessage(final String message) {
        if (TextUtils.isEmpty(message)) {
            return;
        }
        // onSendAction runs as soon as checkHorn returns. The actual send happens only when the
        // listener reports a true result while a conversation is set.
        HornMessageHelper.checkHorn(getActivity(), new HornMessageHelper.Listener() {
            @Override
            public void onResult(boolean result, boolean useCorn) {
                if (result && mConversation != null) {
                    mConversation.sendHornMessage(message, useCorn);
                }
            }
        });
        onSendAction();
    }

    public void sendHornMessage(final String message, final List contents) {
        if (TextUtils.isEmpty(message)) {
            return;
        }
        // Same flow as the single-argument horn send, with the mention contents passed through.
        HornMessageHelper.checkHorn(getActivity(), new HornMessageHelper.Listener() {
            @Override
            public void onResult(boolean result, boolean useCorn) {
                if (result && mConversation != null) {
                    mConversation.sendHornMessage(message, contents, useCorn);
                }
            }
        });
        onSendAction();
    }

    public void sendEmoji(Emoji emoji) {
        // A null emoji is ignored without scrolling.
        if (emoji == null) {
            return;
        }
        if (mConversation != null) {
            mConversation.sendEmoji(emoji);
        }
        onSendAction();
    }

    public void sendVoiceMessage(String filePath, int time) {
        // An empty file path is ignored. The duration is passed through unchanged.
        if (TextUtils.isEmpty(filePath)) {
            return;
        }
        if (mConversation != null) {
            mConversation.sendVoice(filePath, time);
        }
        onSendAction();
    }

    public void sendPresetStatement(PresetStatement statement) {
        if (statement == null) {
            return;
        }
        if (mConversation != null) {
            mConversation.sendPresetStatement(statement);
        }
        onSendAction();
    }

    private void onSendAction() {
        // After any accepted send the list jumps to the end. It is marked read only when the
        // switch is enabled.
        scrollToBottom();
        if (SwitchManager.isEnable("ecg_chat_unread_click")) {
            markAsRead();
        }
    }

    /**
     * An adapter index plus a pixel offset from the top of the list, as used by
     * scrollToPositionWithOffset.
     */
    static class Position {
        final int position;
        final int offset;

        public Position(int position) {
            this.position = position;
            this.offset = 0;
        }

        public Position(int position, int offset) {
            this.position = position;
            this.offset = offset;
        }

        @Override
        public String toString() {
            return "Position{" +
                    "position=" + position +
                    ", offset=" + offset +
                    '}';
        }
    }

    /**
     * Anchors the scroll state by message id rather than index, so the position still resolves
     * after messages are added before it.
     */
    static class ChatPosition {
        final String messageId;
        final int offset;

        public ChatPosition(String messageId, int offset) {
            this.messageId = messageId;
            this.offset = offset;
        }

        protected boolean isValid() {
            return !TextUtils.isEmpty(messageId);
        }

        /**
         * Linear scan for the message id. For example, with the id at index 5 and offset -40, it
         * returns Position(5, -40). If the id is absent, it returns null.
         */
        public Position getPosition(List<IMessageView> data) {
            if (!isValid()) {
                return null;
            }
            IMessageView view;
            for (int i = 0; i < data.size(); i++) {
                view = data.get(i);
                if (view != null && isEquals(view.getMessage())) {
                    return new Position(i, offset);
                }
            }

            return null;
        }

        protected boolean isEquals(IMessage message) {
            if (message == null) {
                return false;
            }
            // getPosition only calls this after isValid, so this branch is reached only through
            // direct calls.
            if (TextUtils.isEmpty(messageId)) {
                return TextUtils.isEmpty(message.getMessageId());
            }
            return messageId.equals(message.getMessageId());
        }

        @Override
        public String toString() {
            return "ChatPosition{" +
                    "messageId='" + messageId + '\'' +
                    ", offset=" + offset +
                    '}';
        }
    }

    /**
     * A non-static inner class holding a single anchor, which is shared by save, restore and its
     * bottom-scroll helper.
     */
    class ChatListStateHelper {

        /**
         * Null means "show the bottom". It is set by save and cleared by the posted bottom scroll.
         */
        ChatPosition mChatPosition;

        public void saveChatPosition(IConversationView view, RecyclerView recyclerView) {
            SDKLog.d(TAG, "saveChatPosition");
            if (!check(view, recyclerView)) {
                return;
            }
            // Overwrites any previous anchor, including with null when the list is already at its
            // bottom.
            mChatPosition = getCurrentChatPosition(recyclerView);
            SDKLog.d(TAG, "saveChatPosition chatPosition: " + (mChatPosition == null ? "null" : mChatPosition.toString()));
        }

        private boolean check(IConversationView view, RecyclerView recyclerView) {
            // Requires a RecyclerView, a view and its conversation. Without them, save and restore
            // leave the anchor untouched.
            return !(recyclerView == null || view == null || view.getConversation() == null);
        }

        public void restoreChatPosition(IConversationView view, RecyclerView recyclerView) {
            SDKLog.d(TAG, "restoreChatPosition");
            if (!check(view, recyclerView)) {
                return;
            }
            restoreRecyclerViewPosition(recyclerView, view.getConversation(), view.getMessages());
        }

        public void scrollToBottom(final int tag, final RecyclerView recyclerView) {
            if (recyclerView == null) {
                return;
            }
            // Posted so the item count is read after pending updates. The anchor is cleared after
            // the scroll, so a later restore goes to the bottom.
            recyclerView.post(new Runnable() {
                @Override
                public void run() {
                    RecyclerView.Adapter adapter = recyclerView.getAdapter();
                    if (adapter != null && adapter.getItemCount() > 0) {
                        recyclerView.scrollToPosition(adapter.getItemCount() - 1);
                    }
                    mChatPosition = null;
                }
            });
        }

        private void restoreRecyclerViewPosition(RecyclerView recyclerView, final IConversation conversation, List<IMessageView> data) {
            // An empty list skips scrolling entirely and keeps the anchor.
            if (data == null || data.isEmpty()) {
                return;
            }
            ChatPosition chatPosition = mChatPosition;
            SDKLog.d(TAG, "restoreRecyclerViewPosition chatPosition: " + (chatPosition == null ? "null" : chatPosition.toString()));
            if (chatPosition != null) {
                //到指定位置
                Position position = mChatPosition.getPosition(data);
                if (position != null) {
                    SDKLog.d(TAG, "restoreRecyclerViewPosition position:" + (position != null ? position.toString() : "null"));
                    scrollToPosition(recyclerView, position);
                } else {
                    //滚动到底部
                    scrollToPosition(recyclerView, data.size() - 1, 0);
                }
            } else {
                //滚动到底部
                scrollToPosition(recyclerView, data.size() - 1, 0);
            }
        }

        private void scrollToPosition(RecyclerView recyclerView, Position position) {
            scrollToPosition(recyclerView, position.position, position.offset);
        }

        private void scrollToPosition(RecyclerView recyclerView, int position, int offset) {
            // Restores are skipped while the user is dragging or a fling is settling, so a running
            // scroll is not overridden.
            if (recyclerView.getScrollState() != RecyclerView.SCROLL_STATE_IDLE) {
                return;
            }
            RecyclerView.LayoutManager layoutManager = recyclerView.getLayoutManager();
            // Only a LinearLayoutManager supports offset scrolling; other managers leave the
            // position as is.
            if (layoutManager instanceof LinearLayoutManager) {
                ((LinearLayoutManager) layoutManager).scrollToPositionWithOffset(position, offset);
            }
        }

        private ChatPosition getCurrentChatPosition(RecyclerView rv) {
            // If the list cannot scroll further down it is at the bottom, and null is returned so
            // a restore shows the newest message.
            boolean canScrollVertically = rv.canScrollVertically(1);
            if (!canScrollVertically) {
                SDKLog.d(TAG, "canScrollVertically false");
                return null;
            }
            LinearLayoutManager layoutManager = (LinearLayoutManager) rv.getLayoutManager();
            int pos = layoutManager.findFirstVisibleItemPosition();
            ChatFloatAdapter adapter = (ChatFloatAdapter) rv.getAdapter();
            IMessageView view = adapter.getItem(pos);
            if (view == null || view.getMessage() == null) {
                return null;
            }
            String messageId = view.getMessage().getMessageId();
            if (TextUtils.isEmpty(messageId)) {
                return null;
            }
            View rowView = layoutManager.findViewByPosition(pos);
            // The top of the first visible row is zero or negative when it is partly scrolled off.
            // A top of -40 is restored with offset -40 to reproduce the same pixel position.
            int offset = rowView == null ? 0 : rowView.getTop();
            return new ChatPosition(messageId, offset);
        }
    }
}
