/*
 * Process-wide singleton that remembers which conversation is open and where its message list was
 * scrolled. setCurrentConversation stores the active entry, and the getters return fallbacks (1,
 * null, -1, false) when none is set. saveChatPosition records the first visible message's id and
 * pixel top, or null when the list is already at the bottom. restoreChatPosition finds that id in
 * the new data and scrolls to it, otherwise to the last item. scrollToBottom and clear drop the
 * saved position, so the next restore lands at the end. Positions are keyed by conversation type,
 * not id, so conversations of the same type share one slot.
 */
package com.dalrolio.ecg.chatui.manager;

import android.text.TextUtils;
import android.util.SparseArray;
import android.view.View;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.dalrolio.chatservice.chatui.log.SDKLog;
import com.dalrolio.chatservice.model.ChannelManager;
import com.dalrolio.chatservice.model.ChatChannel;
import com.dalrolio.ecg.chatui.adapter.ChatAdapter;
import com.dalrolio.ecg.chatui.data.model.ConversationType;
import com.dalrolio.ecg.chatui.data.model.IConversation;
import com.dalrolio.ecg.chatui.data.model.IMessage;
import com.dalrolio.ecg.chatui.viewmodel.IConversationView;
import com.dalrolio.ecg.chatui.viewmodel.IMessageView;

import java.util.List;

public class ChatListUIManager {

    private static final String TAG = "ChatListUIManager";


    /**
     * Saved scroll anchor per conversation type. A missing entry or a stored null both make
     * restore go to the last item.
     */
    private SparseArray<ChatPosition> mChatPositionMap = new SparseArray<>();

    /**
     * Holder idiom: the instance is created when getInstance first loads this nested class, and
     * JVM class initialization guarantees a single instance.
     */
    private static class Instance {
        public static ChatListUIManager instance = new ChatListUIManager();
    }

    public static ChatListUIManager getInstance() {
        return Instance.instance;
    }

    /**
     * Null until setCurrentConversation is called, and null again after clear or clearAll.
     */
    private ConversationEntry mCurrent;

    private ChatListUIManager() {

    }

    static class ConversationEntry {

        final int conversationType;
        final String conversationId;
        final int flagFrom;

        ConversationEntry(int conversationType, String conversationId, int flagFrom) {
            this.conversationType = conversationType;
            this.conversationId = conversationId;
            this.flagFrom = flagFrom;
        }

        @Override
        public String toString() {
            return "ConversationEntry{" +
                    "conversationType=" + conversationType +
                    ", conversationId='" + conversationId + '\'' +
                    ", flagFrom='" + flagFrom + '\'' +
                    '}';
        }
    }

    public void setCurrentConversation(int conversationType, String conversationId, int flagFrom) {
        mCurrent = new ConversationEntry(conversationType, conversationId, flagFrom);
        SDKLog.d(TAG, "setCurrentConversation " + mCurrent);
    }

    public int getCurrentConversationType() {
        if (mCurrent == null) {
            return 1;
        }

        return mCurrent.conversationType;
    }

    public boolean hasCurrentConversationType() {
        // Only a stored type above zero counts, so an entry with type 0 reports false even though
        // getCurrentConversationType would return 0.
        return mCurrent != null ? mCurrent.conversationType > 0 : false;
    }

    /**
     * Delegates to the static check with the stored type and id; returns false when no
     * conversation is open.
     */
    public boolean isCreateSenesGroup() {
        if(mCurrent != null) {
            return isCreateSenesGroup(mCurrent.conversationType, mCurrent.conversationId);
        }
        return false;
    }

    public String getCurrentConversationId() {
        if (mCurrent == null) {
            return null;
        }

        return mCurrent.conversationId;
    }

    public int getFlagFrom(){
        if (mCurrent == null) {
            return -1;
        }
        return mCurrent.flagFrom;
    }

    public boolean isCurrentConversation(int conversationType) {
        return mCurrent != null ? mCurrent.conversationType == conversationType : false;
    }

    /**
     * Only the type is used as the map key. conversationId is just logged, and mCurrent is cleared
     * whichever conversation it held.
     */
    public void clear(int conversationType, String conversationId) {
        SDKLog.d(TAG, "clear conversationType:" + conversationType + ", conversationId:" + conversationId);

        mChatPositionMap.remove(conversationType);
        mCurrent = null;
    }

    public void clearAll() {
        SDKLog.d(TAG, "clearAll");

        mChatPositionMap.clear();
        mCurrent = null;
    }


    /**
     * Overwrites this type's slot. It stores null when the list is at the bottom, so the next
     * restore goes to the end.
     */
    public void saveChatPosition(IConversationView view, RecyclerView recyclerView) {
        SDKLog.d(TAG, "saveChatPosition");

        if(!check(view, recyclerView)) return;

        int conversationType = view.getConversation().getType();
        ChatPosition chatPosition = getCurrentChatPosition(recyclerView);
        mChatPositionMap.put(conversationType, chatPosition);

        SDKLog.d(TAG, "saveChatPosition chatPosition: "+ (chatPosition == null ? "null" : chatPosition.toString()));
    }

    public void restoreChatPosition(IConversationView view, RecyclerView recyclerView) {
        SDKLog.d(TAG, "restoreChatPosition");
        if(!check(view, recyclerView)) return;

        restoreRecyclerViewPosition(recyclerView, view.getConversation(), view.getMessages());
    }

    public void scrollToBottom(final int conversationType, final RecyclerView recyclerView) {
        if(recyclerView != null) {
            // Posted to the view's message queue, so the adapter count is read after the current
            // work finishes. Removing the saved entry makes later restores go to the bottom as
            // well.
            recyclerView.post(new Runnable() {
                @Override
                public void run() {
                    RecyclerView.Adapter adapter = recyclerView.getAdapter();
                    if(adapter != null && adapter.getItemCount() > 0) {
                        recyclerView.scrollToPosition(adapter.getItemCount() - 1);
                    }
                    mChatPositionMap.remove(conversationType);
                }
            });
        }
    }

    private void restoreRecyclerViewPosition(RecyclerView recyclerView, IConversation conversation, List<IMessageView> data) {
        // A null or empty list skips scrolling entirely and leaves any saved entry in place.
        if (data == null || data.isEmpty()) return;

        ChatPosition chatPosition = mChatPositionMap.get(conversation.getType());
        SDKLog.d(TAG, "restoreRecyclerViewPosition chatPosition: "+ (chatPosition == null ? "null" : chatPosition.toString()));
        if (chatPosition != null) {
            // A null result means the saved message id is not in the current data, so the list
            // falls back to the last item.
            Position position = chatPosition.getPosition(data);
            if (position != null) {
                SDKLog.d(TAG, "restoreRecyclerViewPosition position:"+ (position == null ? "null" : position.toString()));
                scrollToPosition(recyclerView, position);
            } else {
                scrollToPosition(recyclerView, data.size() - 1, 0);
            }
        } else {
            scrollToPosition(recyclerView, data.size() - 1, 0);
        }
    }

    private void scrollToPosition(RecyclerView recyclerView, Position position) {
        scrollToPosition(recyclerView, position.position, position.offset);
    }

    private void scrollToPosition(RecyclerView recyclerView, final int position, final int offset) {
        int scrollState = recyclerView.getScrollState();
        // Scrolling happens only while the list is idle, so a restore during a fling or drag is
        // skipped. A layout manager that is not a LinearLayoutManager is also ignored.
        if (scrollState == RecyclerView.SCROLL_STATE_IDLE) {
            RecyclerView.LayoutManager layoutManager = recyclerView.getLayoutManager();
            if (layoutManager instanceof LinearLayoutManager) {
                ((LinearLayoutManager) layoutManager).scrollToPositionWithOffset(position, offset);
            }
        }
    }

    private ChatPosition getCurrentChatPosition(RecyclerView recyclerView) {
        ChatPosition chatPosition = null;

        boolean canScrollVertically = recyclerView.canScrollVertically(1);
        if (!canScrollVertically) {//列表在底部时不记录位置，恢复时滚动到最后一个item
            SDKLog.d(TAG, "canScrollVertically false");
            return chatPosition;
        }

        // This assumes a LinearLayoutManager and a ChatAdapter. The first visible row may be
        // partly hidden, and its view top becomes the offset. For example, a row scrolled 40 px
        // above the edge is saved as -40, and scrollToPositionWithOffset later puts it back at
        // -40.
        LinearLayoutManager layoutManager = (LinearLayoutManager) recyclerView.getLayoutManager();
        int position = layoutManager.findFirstVisibleItemPosition();
        IMessageView messageView = ((ChatAdapter) recyclerView.getAdapter()).getItem(position);
        if (messageView != null && messageView.getMessage() != null) {
            String messageId = messageView.getMessage().getMessageId();
            // A row without an id could not be found again, so nothing is saved and the restore
            // goes to the bottom.
            if (TextUtils.isEmpty(messageId)) return chatPosition;

            View view = layoutManager.findViewByPosition(position);
            int offset = view == null ? 0 : view.getTop();
            chatPosition = new ChatPosition(messageId, offset);
        }

        return chatPosition;
    }



    /**
     * Adapter index plus pixel offset from the top of the list, built by ChatPosition.getPosition
     * from the current data.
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
     * Anchors by message id instead of index, so the saved spot still resolves after rows are
     * inserted above it. The id is turned into an index only at restore time.
     */
    static class ChatPosition {
        final String messageId;
        final int offset;

        public ChatPosition(String messageId, int offset){
            this.messageId = messageId;
            this.offset = offset;
        }

        protected boolean isValid() {
            return !TextUtils.isEmpty(messageId);
        }

        public Position getPosition(List<IMessageView> data) {
            if (!isValid()) return null;

            // Linear scan that returns the first match. For example, an id found at index 7 with a
            // saved offset of -40 gives Position(7, -40).
            for(int i = 0 ; i < data.size() ; ++i){
                IMessageView messageView = data.get(i);
                if(messageView != null && isEquals(messageView.getMessage())) {
                    return new Position(i, offset);
                }
            }

            return null;
        }

        protected boolean isEquals(IMessage item) {
            if (item != null) {
                if (TextUtils.isEmpty(messageId)) return TextUtils.isEmpty(item.getMessageId());
                else return messageId.equals(item.getMessageId());
            }

            return false;
        }

        @Override
        public String toString() {
            return "ChatPosition{" +
                    "messageId='" + messageId + '\'' +
                    ", offset=" + offset +
                    '}';
        }
    }

    private boolean check(IConversationView view, RecyclerView recyclerView) {
        if(recyclerView == null) {
            return false;
        }
        if(view == null || view.getConversation() == null) {
            return false;
        }

        return true;
    }

    /**
     * Returns true only for type 4 when the channel, looked up through ChannelManager with the
     * converted channel type, exists and has createScenes equal to 3.
     */
    public static boolean isCreateSenesGroup(int type, String channelId) {
        if(type == 4) {
            ChatChannel chatChannel = ChannelManager.getInstance().getChannel(ConversationType.toChannelType(type), channelId);
            if(chatChannel != null && chatChannel.createScenes == 3) {
                return true;
            }
        }
        return false;
    }

}
