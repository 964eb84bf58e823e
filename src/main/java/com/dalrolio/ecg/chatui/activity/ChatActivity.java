/*
 * Hosts a single conversation, identified by an id and an int type that arrive as intent extras or
 * saved state. initData(Bundle) fills the two fields, initView adds a ChatFragment for them, and
 * initData() registers the pair as the current conversation in ChatListUIManager; onBack clears
 * that registration. Because showActivity starts the screen with FLAG_ACTIVITY_REORDER_TO_FRONT,
 * an existing instance can be reused, and onNewIntent then reruns the same steps for the new pair.
 */
package com.dalrolio.ecg.chatui.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;

import com.dalrolio.chatservice.chatui.log.SDKLog;
import com.dalrolio.ecg.chatui.data.model.ConversationType;
import com.dalrolio.ecg.chatui.data.model.IConversation;
import com.dalrolio.ecg.chatui.fragment.ChatFragment;
import com.dalrolio.ecg.chatui.lib.R;
import com.dalrolio.ecg.chatui.manager.ChatListUIManager;

import skin.support.annotation.Skinable;

/**
 * One conversation (a friend, a group, a system channel...) in a ChatFragment under the actionbar;
 * for a friend or a group the add button opens its info screen.
 */
@Skinable
public class ChatActivity extends BaseActivity {
    private static final String TAG = "ChatActivity";
    /**
     * Used as a key by the intent extras and by the saved state, so initData(Bundle) reads both
     * the same way.
     */
    private static final String ID = "conversation_id";
    private static final String TYPE = "conversation_type";
    private static final String FRAGMENT_TAG = "chat_fragment";
    /**
     * onActivityResult acts only on results carrying this code, which is sent only by the group
     * info screen.
     */
    private static final int REQUEST_CODE_GROUP_INFO = 10003;

    private String mConversationId;
    private int mConversationType;
    private ChatFragment mFragment;

    @Override
    protected void initData(Bundle savedInstanceState) {
        // Saved state wins over the extras. onSaveInstanceState writes the current pair, so after
        // recreation the screen restores the conversation it last showed, including one switched
        // to by onNewIntent. When neither source has the keys, the id stays null and the type 0.
        Bundle args = savedInstanceState != null ? savedInstanceState : getIntent().getExtras();
        if (args != null) {
            mConversationId = args.getString(ID);
            mConversationType = args.getInt(TYPE, 0);
        }
        SDKLog.d(TAG, "initData id:" + mConversationId + ", type:" + mConversationType);
    }

    /** Brought to the front (FLAG_ACTIVITY_REORDER_TO_FRONT) for another conversation: that one is shown. */
    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // TextUtils.equals treats two nulls as equal. Reordering to the same conversation
        // therefore keeps the fragment and its state.
        if (TextUtils.equals(intent.getStringExtra(ID), mConversationId) && intent.getIntExtra(TYPE, 0) == mConversationType) {
            return;
        }
        // setIntent comes first, because initData(null) falls back to getIntent().getExtras() and
        // would otherwise reread the old extras.
        setIntent(intent);
        initData(null);
        mFragment = ChatFragment.newInstance(mConversationId, mConversationType);
        // replace, not add, and under the same tag, so the old ChatFragment is removed and later
        // findFragmentByTag lookups find the new one.
        getSupportFragmentManager().beginTransaction()
                .replace(R.id.ecg_chatui_chat_container, mFragment, FRAGMENT_TAG)
                .commit();
        // Rerun so the add button's enabled state follows the new type; for example, switching
        // from a group to a system channel disables it.
        initActionbarView();
        initData();
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putString(ID, mConversationId);
        outState.putInt(TYPE, mConversationType);
    }

    @Override
    protected void createView() {
        setContentView(R.layout.ecg_chatui_activity_chat);
    }

    @Override
    protected void initActionbarView() {
        // The base method finds the actionbar and sets its listener. That listener is replaced
        // below by one that also handles the add button.
        super.initActionbarView();
        mActionbar.setAddEnable(isSingle() || isGroup());
        mActionbar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (v.getId() == R.id.ecg_chatui_actionbar_back) {
                    onBack();
                } else if (v.getId() == R.id.ecg_chatui_actionbar_close) {
                    onClose();
                } else if (v.getId() == R.id.ecg_chatui_actionbar_add) {
                    showInfo();
                }
            }
        });
    }

    @Override
    protected void initView() {
        // After recreation the FragmentManager restores the fragment under FRAGMENT_TAG. It is
        // reused here so a second ChatFragment is not stacked into the container.
        mFragment = (ChatFragment) getSupportFragmentManager().findFragmentByTag(FRAGMENT_TAG);
        if (mFragment == null) {
            mFragment = ChatFragment.newInstance(mConversationId, mConversationType);
            getSupportFragmentManager().beginTransaction()
                    .add(R.id.ecg_chatui_chat_container, mFragment, FRAGMENT_TAG)
                    .commit();
        }
    }

    @Override
    protected void initData() {
        // Marks this pair as the current conversation; onBack clears the same pair.
        ChatListUIManager.getInstance().setCurrentConversation(mConversationType, mConversationId, 0);
    }

    /** The conversation's title, once the fragment has loaded it. */
    public void setConversationTitle(CharSequence title) {
        setActionbar(title == null ? "" : title.toString());
    }

    @Override
    protected void onBack() {
        // Cleared before super.onBack finishes the screen, while the id and type still name this
        // conversation.
        ChatListUIManager.getInstance().clear(mConversationType, mConversationId);
        super.onBack();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // The user quit the group or was removed from it: its chat closes too.
        if (requestCode == REQUEST_CODE_GROUP_INFO && resultCode == RESULT_OK && data != null
                && data.getBooleanExtra("flag_finish", false)) {
            finish();
        }
    }

    private boolean isSingle() {
        return mConversationType == ConversationType.TYPE_SINGLE;
    }

    private boolean isGroup() {
        return mConversationType == ConversationType.TYPE_GROUP;
    }

    /** The friend's or the group's info screen. */
    private void showInfo() {
        if (isSingle()) {
            // Single chats are started without a request code, so nothing comes back to
            // onActivityResult from them.
            ChatInfoActivity.showActivity(this, mConversationId, mConversationType);
        } else if (isGroup()) {
            GroupChatInfoActivity.showActivityForResult(this, mConversationId, mConversationType, REQUEST_CODE_GROUP_INFO);
        }
    }

    public boolean isSoftKeyBoardShow() {
        // Returns false until initView has set the fragment.
        return mFragment != null && mFragment.isSoftKeyBoardShow();
    }

    public static void showActivity(Activity activity, IConversation conversation) {
        // A null conversation opens nothing.
        if (conversation == null) {
            return;
        }
        showActivity(activity, conversation.getId(), conversation.getType());
    }

    public static void showActivity(Context context, String conversationId, int conversationType) {
        try {
            SDKLog.d(TAG, "showActivity id:" + conversationId + ", type:" + conversationType);
            // Only a live Activity is used. It is both the starter and the target of
            // overridePendingTransition, so any other context, or a finishing activity, is logged
            // and ignored.
            if (!(context instanceof Activity) || ((Activity) context).isFinishing()) {
                SDKLog.d(TAG, "showActivity not support.");
                return;
            }
            Activity activity = (Activity) context;
            Intent intent = new Intent(activity, ChatActivity.class);
            intent.putExtra(ID, conversationId);
            intent.putExtra(TYPE, conversationType);
            // An existing ChatActivity is brought forward instead of a new one being stacked. It
            // receives these extras in onNewIntent.
            intent.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
            activity.startActivity(intent);
            activity.overridePendingTransition(R.anim.in_from_right, R.anim.out_to_left);
        } catch (Exception e) {
            SDKLog.e(TAG, "showActivity", e);
        }
    }
}
