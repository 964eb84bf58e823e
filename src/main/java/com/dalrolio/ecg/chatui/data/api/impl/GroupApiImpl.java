/*
 * Handles group chats. The queries read ChannelManager's "message" channels and wrap the type 3
 * ones through BaseGroup. Create, rename, invite and quit are handed to GameAction. The listener
 * registered in init forwards each group event into the subject. When the event reports a group
 * the current user created, the oldest pending create scene is first written to the new channel
 * and saved to the database. createGroup and onGroupAction share mCreateScenes as a first-in,
 * first-out queue, locked on the list itself.
 */
package com.dalrolio.ecg.chatui.data.api.impl;

import android.text.TextUtils;

import com.dalrolio.chatservice.chatui.listener.MessageListener;
import com.dalrolio.chatservice.chatui.listener.MessageWrapper;
import com.dalrolio.chatservice.chatui.log.SDKLog;
import com.dalrolio.chatservice.model.ChannelManager;
import com.dalrolio.chatservice.model.ChatChannel;
import com.dalrolio.chatservice.model.MsgItem;
import com.dalrolio.chatservice.model.UserManager;
import com.dalrolio.chatservice.model.db.DBManager;
import com.dalrolio.ecg.chatui.data.api.GroupApi;
import com.dalrolio.ecg.chatui.data.model.IGroup;
import com.dalrolio.ecg.chatui.data.model.IGroupList;
import com.dalrolio.ecg.chatui.data.model.impl.group.BaseGroup;
import com.dalrolio.ecg.chatui.data.utils.WrapUtils;
import com.dalrolio.ecg.chatui.helper.GameAction;
import com.dalrolio.ecg.chatui.manager.GroupManager;

import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

import io.reactivex.Single;
import io.reactivex.subjects.PublishSubject;
import io.reactivex.subjects.Subject;

/**
 * Group chats over ChannelManager's room channels. Create, rename, invite and quit go to the game
 * (GameAction); the chat server's answers come back through MessageWrapper as group events.
 */
public class GroupApiImpl implements GroupApi {
    private static final String TAG = "GroupApiImpl";

    /**
     * Serialized because group events and subscribers may be on different threads. Subscribers
     * receive only the events that come after they subscribe.
     */
    private final Subject<Map<String, String>> mGroupSubject = PublishSubject.<Map<String, String>>create().toSerialized();
    /** The scenes of the groups this user asked for, until the game reports each made. */
    private final List<Integer> mCreateScenes = new LinkedList<>();

    /**
     * Only group changes matter here, so the three message callbacks do nothing.
     */
    private final MessageListener mListener = new MessageListener() {
        @Override
        public void onMessageSend(ChatChannel channel, MsgItem msgItem) {
        }

        @Override
        public void onMessageReceive(ChatChannel channel, MsgItem msgItem) {
        }

        @Override
        public void onMessageDelete(String channelId, int channelType) {
        }

        @Override
        public void onGroupChange(Map<String, String> groupArgs) {
            onGroupAction(groupArgs);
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

    private void onGroupAction(Map<String, String> groupArgs) {
        if (groupArgs == null) {
            return;
        }
        SDKLog.d(TAG, "onGroupAction " + groupArgs);
        // Only create events whose creator is the current user take a scene from the queue. All
        // other events go straight to the subject.
        if (GroupManager.ACTION_GROUP_CREATE.equals(groupArgs.get(GroupManager.ACTION_NAME))
                && UserManager.getInstance().getCurrentUserId().equals(groupArgs.get(GroupManager.GROUP_ARG_CREATOR))) {
            Integer scenes;
            synchronized (mCreateScenes) {
                // Scenes pair with create events in order. For example, creating with scene 1 and
                // then with scene 2 gives 1 to the first reported group and 2 to the second. An
                // empty queue gives null, and then no scene is stored.
                scenes = mCreateScenes.isEmpty() ? null : mCreateScenes.remove(0);
            }
            ChatChannel channel = WrapUtils.getChannel(groupArgs.get(GroupManager.GROUP_ARG_ID),
                    Integer.parseInt(groupArgs.get(GroupManager.GROUP_ARG_TYPE)));
            // The scene is written and saved only when both the scene and the channel exist.
            if (scenes != null && channel != null) {
                channel.createScenes = scenes;
                DBManager.getInstance().updateChannel(channel);
            }
        }
        // Every non-null event reaches subscribers, after any scene has been saved.
        mGroupSubject.onNext(groupArgs);
    }

    @Override
    public Subject<Map<String, String>> getGroupSubject() {
        return mGroupSubject;
    }

    @Override
    public Single<IGroupList> querySingleGroupList() {
        return Single.fromCallable(() -> {
            final List<IGroup> groups = new ArrayList<>();
            for (ChatChannel channel : ChannelManager.getInstance().getAllMsgChannelById("message")) {
                // Only channels of type 3 are listed as groups.
                if (channel.channelType == 3) {
                    groups.add(BaseGroup.wrap(channel));
                }
            }
            // The cast gives the lambda IGroupList as its target type inside fromCallable.
            return (IGroupList) () -> groups;
        });
    }

    /**
     * An error when the conversation is no group.
     */
    @Override
    public Single<IGroup> querySingleGroup(final String conversationId, final int conversationType) {
        return Single.fromCallable(() -> BaseGroup.wrap(WrapUtils.getChannel(conversationId, conversationType)));
    }

    /**
     * The group is named after its members, the creator first.
     */
    @Override
    public void createGroup(List<String> members, int createScenes) {
        SDKLog.d(TAG, "createGroup members:" + members + ", scenes:" + createScenes);
        List<String> names = new ArrayList<>();
        // The creator's name leads the comma-joined name. For example, creator A inviting B and C
        // gives "A,B,C".
        names.add(UserManager.getInstance().getNameStr(UserManager.getInstance().getCurrentUserId()));
        for (String uid : members) {
            names.add(UserManager.getInstance().getNameStr(uid));
        }
        synchronized (mCreateScenes) {
            // The scene is queued before the game is asked, so it is already waiting when the
            // create event comes back.
            mCreateScenes.add(createScenes);
        }
        // The game receives a copy of the member list, not the caller's list.
        GameAction.createGroup(TextUtils.join(",", names), new ArrayList<>(members));
    }

    @Override
    public void renameGroup(String groupId, String name) {
        GameAction.renameGroup(groupId, name);
    }

    @Override
    public void addMembers(String groupId, List<String> members) {
        GameAction.addMembers(groupId, new ArrayList<>(members));
    }

    @Override
    public void quitGroup(String groupId) {
        GameAction.quitGroup(groupId);
    }
}
