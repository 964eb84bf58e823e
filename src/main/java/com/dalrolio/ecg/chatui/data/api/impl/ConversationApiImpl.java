/*
 * Serves conversations from ChannelManager's chat channels and turns each one into an
 * IConversation, loading the channel's first page of messages first when it has none yet. init
 * registers a MessageWrapper listener that pushes changed conversation ids into a serialized
 * subject, and destroy removes it, so subscribers only see changes between those two calls. Every
 * query runs in Single.fromCallable, so the work happens when and where the caller subscribes. The
 * list queries split the "message" channels by block state and sort the result. The system query
 * builds the country and alliance conversations.
 */
package com.dalrolio.ecg.chatui.data.api.impl;

import android.text.TextUtils;

import com.dalrolio.chatservice.chatui.helper.BlockHelper;
import com.dalrolio.chatservice.chatui.listener.MessageListener;
import com.dalrolio.chatservice.chatui.listener.MessageWrapper;
import com.dalrolio.chatservice.chatui.log.SDKLog;
import com.dalrolio.chatservice.config.PresetStatementManager;
import com.dalrolio.chatservice.model.ChannelManager;
import com.dalrolio.chatservice.model.ChatChannel;
import com.dalrolio.chatservice.model.InputAtContent;
import com.dalrolio.chatservice.model.MsgItem;
import com.dalrolio.chatservice.model.PresetStatement;
import com.dalrolio.chatservice.model.UserManager;
import com.dalrolio.chatservice.net.WebSocketManager;
import com.dalrolio.ecg.chatui.data.api.ConversationApi;
import com.dalrolio.ecg.chatui.data.model.IConversation;
import com.dalrolio.ecg.chatui.data.model.impl.conversation.AllianceSystemConversation;
import com.dalrolio.ecg.chatui.data.model.impl.conversation.BaseConversation;
import com.dalrolio.ecg.chatui.data.model.impl.conversation.CountrySystemConversation;
import com.dalrolio.ecg.chatui.data.utils.WrapUtils;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import io.reactivex.Single;
import io.reactivex.subjects.PublishSubject;
import io.reactivex.subjects.Subject;

/**
 * Conversations over ChannelManager's channels; the chat subject follows MessageWrapper's events.
 */
public class ConversationApiImpl implements ConversationApi {
    private static final String TAG = "ConversationApiImpl";

    /**
     * Serialized so the listener callbacks can call onNext from different threads. Being a
     * PublishSubject, it gives a subscriber only the ids emitted after it subscribes.
     */
    private final Subject<String> mChatSubject = PublishSubject.<String>create().toSerialized();

    private final MessageListener mListener = new MessageListener() {
        @Override
        public void onMessageSend(ChatChannel channel, MsgItem msgItem) {
            // A null channel turns into a null id, which notifyChange drops.
            notifyChange(channel == null ? null : channel.channelID);
        }

        @Override
        public void onMessageReceive(ChatChannel channel, MsgItem msgItem) {
            notifyChange(channel == null ? null : channel.channelID);
        }

        @Override
        public void onMessageDelete(String channelId, int channelType) {
            notifyChange(channelId);
        }

        @Override
        public void onGroupChange(Map<String, String> groupArgs) {
            // A group event names its conversation under "group_arg_id". A null map or a missing
            // key sends nothing.
            notifyChange(groupArgs == null ? null : groupArgs.get("group_arg_id"));
        }
    };

    @Override
    public void init() {
        MessageWrapper.getInstance().registerListener(mListener);
    }

    @Override
    public void destroy() {
        MessageWrapper.getInstance().unregisterListener(mListener);
    }

    private void notifyChange(String conversationId) {
        // Null or empty ids are dropped, so subscribers only receive real conversation ids.
        if (!TextUtils.isEmpty(conversationId)) {
            mChatSubject.onNext(conversationId);
        }
    }

    @Override
    public Subject<String> getChatSubject() {
        return mChatSubject;
    }

    /**
     * Loads the conversation's first page of messages from the database.
     */
    @Override
    public void enterConversation(String conversationId, int conversationType) {
        SDKLog.d(TAG, "enterConversation id:" + conversationId + ", type:" + conversationType);
        // load does nothing when WrapUtils finds no channel or when the channel already has its
        // first page.
        load(WrapUtils.getChannel(conversationId, conversationType));
    }

    @Override
    public Single<IConversation> querySingleConversation(final String conversationId, final int conversationType) {
        // wrap throws for an unknown id, so the Single ends in an IllegalArgumentException error
        // instead of a null value.
        return Single.fromCallable(() -> wrap(WrapUtils.getChannel(conversationId, conversationType)));
    }

    @Override
    public Single<List<PresetStatement>> queryPresetStatementList() {
        return Single.fromCallable(() -> {
            List<PresetStatement> list = PresetStatementManager.getPresetStatement();
            // A null preset list becomes an empty one, because RxJava 2's fromCallable turns a
            // null result into an error.
            return list == null ? new ArrayList<PresetStatement>() : list;
        });
    }

    /**
     * Single chats (mod chats aside) and groups, blocked ones aside; newest first.
     */
    @Override
    public Single<List<IConversation>> querySingleConversationList() {
        // false keeps only the unblocked channels. The block list passes true over the same
        // "message" channels, so each channel ends up in exactly one of the two lists.
        return Single.fromCallable(() -> wrap(ChannelManager.getInstance().getAllMsgChannelById("message"), false));
    }

    /**
     * Single chats with shielded users.
     */
    @Override
    public Single<List<IConversation>> querySingleBlockConversationList() {
        return Single.fromCallable(() -> wrap(ChannelManager.getInstance().getAllMsgChannelById("message"), true));
    }

    @Override
    public Single<List<IConversation>> querySingleModConversationList() {
        return Single.fromCallable(() -> wrap(ChannelManager.getInstance().getAllMsgChannelById("mod"), false));
    }

    /**
     * The country system conversation, and the alliance one while the user is in an alliance.
     */
    @Override
    public Single<List<IConversation>> querySingleSystemConversationList() {
        return Single.fromCallable(() -> {
            List<IConversation> list = new ArrayList<>();
            // The country channel comes first. Either channel may be null and is then skipped, so
            // the list holds zero to two conversations.
            for (ChatChannel channel : new ChatChannel[]{ChannelManager.getInstance().getCountrySysChannel(),
                    ChannelManager.getInstance().getAllianceSysChannel()}) {
                if (channel != null) {
                    list.add(wrap(channel));
                }
            }
            return list;
        });
    }

    @Override
    public boolean hasWorldChpTeamConversation() {
        // The world team conversation exists only while the connection holds a non-empty game team
        // room id.
        return !TextUtils.isEmpty(WebSocketManager.getGameTeamRoomId());
    }

    private List<IConversation> wrap(List<ChatChannel> channels, boolean block) {
        List<IConversation> list = new ArrayList<>();
        for (ChatChannel channel : channels) {
            if (BlockHelper.isBlock(channel) == block) {
                list.add(wrap(channel));
            }
        }
        BaseConversation.sort(list);
        return list;
    }

    private IConversation wrap(ChatChannel channel) {
        if (channel == null) {
            throw new IllegalArgumentException("No such conversation");
        }
        // Loading first means the page size check below sees the first page and not an empty list.
        load(channel);
        // A full first page is taken as a sign that older messages may exist. For example, with
        // fewer than LOAD_COUNT messages loaded, hasMoreData is false.
        boolean hasMoreData = channel.msgList.size() >= ChatChannel.LOAD_COUNT;
        // Channel type 10 becomes a country system conversation and 8 an alliance one. Both get
        // false where other channels get the result of the mention check.
        if (channel.channelType == 10) {
            return new CountrySystemConversation(channel, hasMoreData, false);
        } else if (channel.channelType == 8) {
            return new AllianceSystemConversation(channel, hasMoreData, false);
        }
        return BaseConversation.wrap(channel, hasMoreData, hasUnreadAtMessage(channel));
    }

    private static void load(ChatChannel channel) {
        // Loads only once, so a channel that is already loaded keeps its message list as it is.
        if (channel != null && !channel.hasInitLoaded()) {
            channel.loadMoreMsg();
        }
    }

    /**
     * Whether one of the unread messages mentions the current user.
     */
    private static boolean hasUnreadAtMessage(ChatChannel channel) {
        String uid = UserManager.getInstance().getCurrentUserId();
        int unread = channel.unreadCount;
        // Walks back from the newest message and stops after unreadCount messages from others,
        // skipping null and own messages. For example, with unreadCount 2 and the last three
        // messages being other, self, other, the check covers the two from others and ignores the
        // user's own.
        for (int i = channel.msgList.size() - 1; i >= 0 && unread > 0; i--) {
            MsgItem item = channel.msgList.get(i);
            if (item == null || item.isSelfMsg()) {
                continue;
            }
            unread--;
            if (item.inputAtList != null) {
                for (InputAtContent at : item.inputAtList) {
                    if (at != null && uid.equals(at.getUid())) {
                        return true;
                    }
                }
            }
        }
        return false;
    }
}
