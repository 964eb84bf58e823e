/*
 * Shows one conversation's messages and sends whatever the input bar produces. The conversation is
 * queried by id and type through ConversationManager on an io thread and applied on the main
 * thread. A chat subject pushes conversation ids so that the list reloads when this conversation
 * changes. Each reload replaces the adapter data, restores the saved scroll position and updates
 * the parent tab or ChatActivity. All subscriptions share one CompositeDisposable, which onDestroy
 * disposes.
 */
package com.dalrolio.ecg.chatui.fragment;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.dalrolio.chatservice.chatui.helper.MessageLimitHelper;
import com.dalrolio.chatservice.chatui.log.SDKLog;
import com.dalrolio.chatservice.chatui.ChatUIManager;
import com.dalrolio.chatservice.config.PresetStatementManager;
import com.dalrolio.chatservice.emoj.model.Emoji;
import com.dalrolio.chatservice.gswitch.SwitchManager;
import com.dalrolio.chatservice.model.InputAtContent;
import com.dalrolio.chatservice.model.PresetStatement;
import com.dalrolio.ecg.chatui.activity.ChatActivity;
import com.dalrolio.ecg.chatui.activity.RedPackageInfoActivity;
import com.dalrolio.ecg.chatui.adapter.ChatAdapter;
import com.dalrolio.ecg.chatui.data.model.ConversationType;
import com.dalrolio.ecg.chatui.data.model.IConversation;
import com.dalrolio.ecg.chatui.data.model.IMessage;
import com.dalrolio.ecg.chatui.helper.ChatUIHelper;
import com.dalrolio.ecg.chatui.helper.HornMessageHelper;
import com.dalrolio.ecg.chatui.lib.R;
import com.dalrolio.ecg.chatui.manager.ChatListUIManager;
import com.dalrolio.ecg.chatui.manager.ConversationManager;
import com.dalrolio.ecg.chatui.manager.MessageManager;
import com.dalrolio.ecg.chatui.viewmodel.IConversationView;
import com.dalrolio.ecg.chatui.viewmodel.IMessageView;
import com.dalrolio.ecg.chatui.widget.FloatInputView;
import com.dalrolio.ecg.chatui.widget.InputAtTextView;

import io.reactivex.SingleObserver;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.CompositeDisposable;
import io.reactivex.disposables.Disposable;
import io.reactivex.schedulers.Schedulers;

import java.util.List;

/**
 * One conversation: its messages and the input bar. Inside a ChatTabFragment (a channel tab of
 * ChatMainActivity) it reports tips, notices and the member choice to the tab; in ChatActivity
 * it gives the activity the conversation's title.
 */
public class ChatFragment extends BaseFragment {
    private static final String TAG = "ChatFragment";

    /**
     * newInstance and onSaveInstanceState use the same two keys, so a restored fragment reopens
     * the same conversation.
     */
    private static final String ID = "conversation_id";
    private static final String TYPE = "conversation_type";

    /**
     * newInstance(type) leaves this null; isCurrentConversation then accepts any id while the page
     * is shown.
     */
    private String mConversationId;
    private int mConversationType;
    /**
     * The last view loaded. It is null until the first query succeeds, which is why every action
     * checks it first.
     */
    private IConversationView mConversation;

    private RecyclerView mRecyclerView;
    private ChatAdapter mAdapter;
    private FloatInputView mInputView;
    private final CompositeDisposable mDisposable = new CompositeDisposable();

    /**
     * Used by the tabs, which pass only a conversation type and no id.
     */
    public static ChatFragment newInstance(int conversationType) {
        return newInstance(null, conversationType);
    }

    public static ChatFragment newInstance(String conversationId, int conversationType) {
        ChatFragment fragment = new ChatFragment();
        Bundle bundle = new Bundle();
        bundle.putString(ID, conversationId);
        bundle.putInt(TYPE, conversationType);
        fragment.setArguments(bundle);
        return fragment;
    }

    @Override
    protected void onFragmentCreate(Bundle savedInstanceState) {
        // When saved state exists, it is read instead of the arguments; both carry the same two
        // keys.
        Bundle args = savedInstanceState != null ? savedInstanceState : getArguments();
        mConversationId = args.getString(ID);
        // A missing type reads as 0.
        mConversationType = args.getInt(TYPE, 0);
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putString(ID, mConversationId);
        outState.putInt(TYPE, mConversationType);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        View view = inflater.inflate(R.layout.ecg_chatui_fragment_chat, container, false);
        mRecyclerView = view.findViewById(R.id.ecg_chatui_chat_list);
        mRecyclerView.setLayoutManager(new LinearLayoutManager(getActivity()));
        mAdapter = new ChatAdapter();
        mRecyclerView.setAdapter(mAdapter);
        mInputView = view.findViewById(R.id.ecg_chatui_chat_inputview);
        mInputView.setListener(mInputListener);
        return view;
    }

    @Override
    protected void onInitData() {
        // Each conversation id pushed by the chat subject (a message came or went) refreshes the
        // list when it is this conversation.
        mDisposable.add(ConversationManager.getInstance().getChatSubject()
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(conversationId -> {
                    if (isCurrentConversation(conversationId)) {
                        // true keeps the text being typed in the input bar and reloads only the
                        // list and the parent.
                        queryData(true);
                    }
                }));
        // Loaded once while still hidden, so the tab shows its unread tip.
        queryData(true);
        PresetStatementManager.getPresetStatement();
        ConversationManager.getInstance().queryPresetStatementList()
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new SingleObserver<List<PresetStatement>>() {
                    @Override
                    public void onSubscribe(Disposable d) {
                        mDisposable.add(d);
                    }

                    @Override
                    public void onSuccess(List<PresetStatement> list) {
                        // The result arrives on the main thread, which is where the input view may
                        // be changed.
                        mInputView.setPresetStatementList(list);
                    }

                    @Override
                    public void onError(Throwable e) {
                        SDKLog.e(TAG, "queryPresetStatementList err:", e);
                    }
                });
    }

    @Override
    protected void onQueryData() {
        SDKLog.d(TAG, "onQueryData type:" + mConversationType);
        ConversationManager.getInstance().enterConversation(mConversationId, mConversationType);
        ChatListUIManager.getInstance().setCurrentConversation(mConversationType, mConversationId, 0);
        // false marks a full refresh, in which updateConversation also resets the input bar from
        // the conversation and its draft.
        queryData(false);
    }

    @Override
    protected void onFragmentHide() {
        super.onFragmentHide();
        // The read state and the draft are both saved when the page is hidden; neither does
        // anything before the first load.
        markAsRead();
        saveDraft();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Disposing ends every pending query and the chat subject subscription, so no callback
        // reaches views that are gone.
        mDisposable.dispose();
    }

    /**
     * Once loaded, only the loaded conversation's own id matches. Before that, a shown page
     * matches its own id, or any non-empty id when it has none, and a hidden page matches nothing.
     */
    private boolean isCurrentConversation(String conversationId) {
        if (TextUtils.isEmpty(conversationId)) {
            return false;
        }
        if (mConversation != null && mConversation.getConversation() != null) {
            return conversationId.equals(mConversation.getConversation().getId());
        }
        return isFragmentShow() && (TextUtils.isEmpty(mConversationId) || mConversationId.equals(conversationId));
    }

    /**
     * Each query's subscription is added to mDisposable. isNewMsg decides whether the input bar is
     * reset.
     */
    private void queryData(final boolean isNewMsg) {
        ConversationManager.getInstance()
                .querySingleConversation(mConversationId, mConversationType)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new SingleObserver<IConversationView>() {
                    @Override
                    public void onSubscribe(Disposable d) {
                        mDisposable.add(d);
                    }

                    @Override
                    public void onSuccess(IConversationView view) {
                        updateConversation(view, isNewMsg);
                    }

                    @Override
                    public void onError(Throwable e) {
                        SDKLog.e(TAG, "queryData err:", e);
                    }
                });
    }

    private void updateConversation(IConversationView view, boolean isNewMsg) {
        if (mConversation != null) {
            // The outgoing view's scroll position is saved before the swap, and
            // restoreChatPosition below applies a saved position to the new view.
            ChatListUIManager.getInstance().saveChatPosition(mConversation, mRecyclerView);
        }
        mConversation = view;
        List<IMessageView> messages = view.getMessages();
        if (messages != null) {
            // Every message view is prepared before the adapter binds it.
            for (IMessageView message : messages) {
                message.prepare();
            }
        }
        mAdapter.setNewData(messages);
        ChatListUIManager.getInstance().restoreChatPosition(view, mRecyclerView);
        IConversation conversation = view.getConversation();
        if (conversation != null) {
            // The @ candidates follow every reload, including the ones caused by new messages.
            mInputView.setAtFriendList(conversation.getAtList());
        }
        // Only a full refresh resets the input bar; otherwise every incoming message would replace
        // what the user is typing with the saved draft.
        if (!isNewMsg) {
            updateInputView(view, conversation);
        }
        updateParent(view, conversation);
    }

    private void updateInputView(IConversationView view, IConversation conversation) {
        mInputView.setInputEnable(view.isSendEnable());
        if (conversation == null) {
            return;
        }
        mInputView.setInputHint(conversation.getSendHint());
        mInputView.setHornEnable(conversation.isHornEnable());
        mInputView.setVoiceEnable(conversation.isVoiceEnable());
        // With no draft, the text is set to empty, so older text does not remain in the bar.
        mInputView.setInputText(view.hasDraft() && view.getDraft() != null ? view.getDraft() : "");
        List<InputAtTextView.Entry> atList = ChatUIHelper.getAtList(conversation.getDraftAtList());
        // A null @ list leaves the input's current @ entries as they are.
        if (atList != null) {
            mInputView.setInputAtList(atList);
        }
    }

    /** The tab (or ChatActivity) above shows what this conversation has. */
    private void updateParent(IConversationView view, IConversation conversation) {
        if (getActivity() instanceof ChatActivity) {
            ((ChatActivity) getActivity()).setConversationTitle(view.getTitle());
        }
        Fragment parent = getParentFragment();
        if (!(parent instanceof ChatTabFragment) || conversation == null) {
            return;
        }
        ChatTabFragment tab = (ChatTabFragment) parent;
        // A shown page reports 0, and a hidden page reports its unread count; for example, 3
        // unread messages on a hidden page give a tip of 3.
        tab.setTabTip(this, isFragmentShow() ? 0 : conversation.getUnreadCount());
        // The activity's buttons and tips follow the page on screen only, not a hidden page's current tab.
        if (!isFragmentShow()) {
            return;
        }
        tab.setCreateGroupEnable(this, ChatUIManager.isGroupEnable());
        // The notice buttons are enabled only for the country and alliance conversation types,
        // respectively.
        tab.setCountryNoticeEnable(this, mConversationType == ConversationType.TYPE_COUNTRY);
        tab.setAllianceNoticeEnable(this, mConversationType == ConversationType.TYPE_ALLIANCE);
        // The list is captured at this reload, so the tip's click scrolls to the first unhandled
        // red package message as it was then.
        final List<IMessage> unhandled = conversation.getUnhandledRPMessage();
        tab.showUnhandledRedPackageTip(this, conversation.hasUnhandledRPMessage(), v -> scrollToMessage(unhandled));
    }

    /**
     * Searches the adapter items in order for the first given message using isEqualsMessage and
     * scrolls to the first match; if there is no match, nothing happens.
     */
    private void scrollToMessage(List<IMessage> messages) {
        if (messages == null || messages.isEmpty()) {
            return;
        }
        IMessage message = messages.get(0);
        for (int i = 0; i < mAdapter.getItemCount(); i++) {
            IMessageView item = mAdapter.getItem(i);
            if (item != null && item.getMessage() != null && item.getMessage().isEqualsMessage(message)) {
                mRecyclerView.scrollToPosition(i);
                return;
            }
        }
    }

    private void markAsRead() {
        if (mConversation != null) {
            mConversation.markAsRead();
        }
    }

    private void saveDraft() {
        if (mConversation == null || mInputView == null) {
            return;
        }
        // The text and its @ entries are saved to the view together.
        mConversation.saveDraft(mInputView.getText(), ChatUIHelper.getAtList(mInputView.getAtList()));
    }

    @Override
    public void hideExpandView() {
        if (mInputView != null) {
            mInputView.hideSoftKeyBoard();
        }
    }

    @Override
    public boolean isSoftKeyBoardShow() {
        return mInputView != null && mInputView.isSoftKeyBoardShow();
    }

    @Override
    public void recordState() {
        ChatListUIManager.getInstance().saveChatPosition(mConversation, mRecyclerView);
    }

    @Override
    public void clearState() {
        // Clears the list state that ChatListUIManager keeps for this fragment's type and id.
        ChatListUIManager.getInstance().clear(mConversationType, mConversationId);
    }

    /**
     * The actionbar's choice toggle: on, received messages can be checked; off, the senders of the
     * checked messages go to the tab, which creates a group with them.
     */
    @Override
    public void onChoice(boolean isChecked) {
        // Before onCreateView there is no adapter, so the toggle is ignored.
        if (mAdapter == null) {
            return;
        }
        if (isChecked) {
            mAdapter.setChoiceMode(true);
            return;
        }
        // The checked senders are read first, and then choice mode ends; an empty choice or a
        // parent that is not a tab creates no group.
        List<String> members = mAdapter.getCheckedSenders();
        mAdapter.setChoiceMode(false);
        if (!members.isEmpty() && getParentFragment() instanceof ChatTabFragment) {
            ((ChatTabFragment) getParentFragment()).onGroupMemberChoice(this, members);
        }
    }

    private String getChannelType() {
        // The channel type as a string, which is the key MessageLimitHelper uses for its limits.
        return String.valueOf(ConversationType.toChannelType(mConversationId, mConversationType));
    }

    /**
     * The length limit of the channel, then its interval limit since the last send; each refusal
     * shows its tip.
     */
    private boolean checkSend(String message) {
        if (MessageLimitHelper.isLimit(message, getChannelType())) {
            MessageLimitHelper.showLimitTip(getActivity());
            return false;
        }
        int interval = MessageLimitHelper.getLimitInterval(getChannelType());
        // The interval is in seconds and mPreviousSendTime is in ms. With an interval of 5, a send
        // 3000 ms after the last one is refused because 3000 < 5000; an interval of 0 or less sets
        // no limit.
        if (interval > 0 && System.currentTimeMillis() - MessageManager.getInstance().mPreviousSendTime < interval * 1000L) {
            MessageLimitHelper.showIntervalLimitTip(getActivity(), String.valueOf(interval));
            return false;
        }
        return true;
    }

    /**
     * Routes the input bar's actions to the loaded conversation; while none is loaded, each action
     * is dropped.
     */
    private final FloatInputView.Listener mInputListener = new FloatInputView.Listener() {
        @Override
        public void sendEmoj(Emoji emoj) {
            if (emoj != null && mConversation != null) {
                mConversation.sendEmoji(emoj);
                onSendAction();
            }
        }

        @Override
        public boolean sendMessage(String message, boolean send2Horn) {
            return send(message, null, send2Horn);
        }

        @Override
        public boolean sendAtMessage(String message, InputAtTextView.EntryList allAtList, boolean send2Horn) {
            return send(message, ChatUIHelper.getAtList(allAtList), send2Horn);
        }

        @Override
        public void sendVoiceMessage(String filePath, int time) {
            if (!TextUtils.isEmpty(filePath) && mConversation != null) {
                mConversation.sendVoice(filePath, time);
                onSendAction();
            }
        }

        @Override
        public void sendRedPackage() {
            IConversation conversation = mConversation != null ? mConversation.getConversation() : null;
            if (conversation != null && conversation.isRedPackageEnable()) {
                // Opens the red package screen with this conversation's id and type instead of
                // sending from here, and only when the conversation allows red packages.
                RedPackageInfoActivity.showActivity(getActivity(), conversation.getId(), conversation.getType());
            }
        }

        @Override
        public void sendPresetStatement(PresetStatement statement) {
            if (statement != null && mConversation != null) {
                mConversation.sendPresetStatement(statement);
                onSendAction();
            }
        }
    };

    /**
     * Returns false for empty text, no loaded conversation or a refused limit check. Otherwise it
     * returns true at once, even for a horn message whose check has not finished.
     */
    private boolean send(final String message, final List<InputAtContent> atList, boolean horn) {
        if (TextUtils.isEmpty(message) || mConversation == null || !checkSend(message)) {
            return false;
        }
        if (horn) {
            // The horn message is sent only when checkHorn's callback reports success, and useCorn
            // is passed through as given.
            HornMessageHelper.checkHorn(getActivity(), (result, useCorn) -> {
                if (result && mConversation != null) {
                    if (atList == null) {
                        mConversation.sendHornMessage(message, useCorn);
                    } else {
                        mConversation.sendHornMessage(message, atList, useCorn);
                    }
                }
            });
        } else if (atList == null) {
            mConversation.sendMessage(message);
        } else {
            mConversation.sendMessage(message, atList);
        }
        // Runs right away, before checkHorn has answered for a horn message.
        onSendAction();
        return true;
    }

    private void onSendAction() {
        ChatListUIManager.getInstance().scrollToBottom(mConversationType, mRecyclerView);
        // Marking the conversation read on send depends on the "ecg_chat_unread_click" switch.
        if (SwitchManager.isEnable("ecg_chat_unread_click")) {
            markAsRead();
        }
    }
}
