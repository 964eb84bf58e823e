/*
 * Wraps a ConversationApi, set through setApi, and turns its results into the list and row items
 * the screens show. Each query calls checkApi first, so using the manager before setApi throws
 * IllegalArgumentException. The list queries combine several API Singles with Single.zip, which
 * emits once all sources succeed and fails if any fails. They then build rows in a fixed order:
 * pinned custom rows, system conversations, the folded mod and blocked rows, and finally the plain
 * conversations.
 */
package com.dalrolio.ecg.chatui.manager;

import com.dalrolio.chatservice.chatui.ChatUIManager;
import com.dalrolio.chatservice.model.PresetStatement;
import com.dalrolio.ecg.chatui.data.api.ConversationApi;
import com.dalrolio.ecg.chatui.data.model.IConversation;
import com.dalrolio.ecg.chatui.viewmodel.IConversationListView;
import com.dalrolio.ecg.chatui.viewmodel.IConversationView;
import com.dalrolio.ecg.chatui.viewmodel.impl.conversation.BlockConversationItem;
import com.dalrolio.ecg.chatui.viewmodel.impl.conversation.ConversationItem;
import com.dalrolio.ecg.chatui.viewmodel.impl.conversation.ConversationListItem;
import com.dalrolio.ecg.chatui.viewmodel.impl.conversation.CustomListItem;
import com.dalrolio.ecg.chatui.viewmodel.impl.conversation.ModConversationItem;

import java.util.ArrayList;
import java.util.List;

import io.reactivex.Single;
import io.reactivex.subjects.Subject;

/**
 * The conversations and their lists as the screens show them.
 */
public class ConversationManager {

    /**
     * Shared by every caller through the singleton; replacing it redirects all later queries.
     */
    private ConversationApi mApi;

    private static class Instance {
        public static final ConversationManager instance = new ConversationManager();
    }

    public static ConversationManager getInstance() {
        return Instance.instance;
    }

    private ConversationManager() {
    }

    public void setApi(ConversationApi api) {
        mApi = api;
    }

    public Subject<String> getChatSubject() {
        checkApi();
        return mApi.getChatSubject();
    }

    public void enterConversation(String conversationId, int conversationType) {
        checkApi();
        mApi.enterConversation(conversationId, conversationType);
    }

    public Single<IConversationView> querySingleConversation(String conversationId, int conversationType) {
        checkApi();
        // Each emitted conversation is wrapped as a single row item.
        return mApi.querySingleConversation(conversationId, conversationType)
                .map(conversation -> ConversationItem.wrap(conversation, false));
    }

    public Single<List<PresetStatement>> queryPresetStatementList() {
        checkApi();
        return mApi.queryPresetStatementList();
    }

    /**
     * The conversations, after the row of the blocked ones when there are any.
     */
    public Single<IConversationListView> querySingleConversationList() {
        checkApi();
        // Both lists are requested together; blocked conversations appear as one folded row
        // holding their own list, not as separate rows.
        return Single.zip(mApi.querySingleConversationList(), mApi.querySingleBlockConversationList(),
                (conversations, blocks) -> {
                    List<IConversationView> rows = new ArrayList<>();
                    if (!blocks.isEmpty()) {
                        // An empty blocked list adds no row: 0 blocked and 3 conversations give 3
                        // rows, while 2 blocked and 3 conversations give 4.
                        rows.add(new BlockConversationItem(ConversationListItem.wrap(blocks)));
                    }
                    rows.addAll(ConversationListItem.wrap(conversations).getConversions());
                    return new ConversationListItem(rows);
                });
    }

    public Single<IConversationListView> querySingleBlockConversationList() {
        checkApi();
        return mApi.querySingleBlockConversationList().map(ConversationListItem::wrap);
    }

    public Single<IConversationListView> querySingleModConversationList() {
        checkApi();
        return mApi.querySingleModConversationList().map(ConversationListItem::wrap);
    }

    /**
     * The chat screen's custom tab: the friend, shield (and timeline) rows, the system
     * conversations, the rows of the mod and the blocked conversations when there are any, then
     * the conversations.
     */
    public Single<IConversationListView> querySingleCustomConversationList() {
        checkApi();
        // The four sources in zip order (system, mod, block, conversation) match the lambda's
        // parameters by position.
        return Single.zip(mApi.querySingleSystemConversationList(), mApi.querySingleModConversationList(),
                mApi.querySingleBlockConversationList(), mApi.querySingleConversationList(),
                (systems, mods, blocks, conversations) -> {
                    List<IConversationView> rows = new ArrayList<>();
                    rows.add(new CustomListItem.FriendItem());
                    rows.add(new CustomListItem.ShieldItem());
                    // The timeline flag is read when the zip function runs, after all sources
                    // emit, not when this method is called.
                    if (ChatUIManager.isTimeLineEnable()) {
                        rows.add(new CustomListItem.TimeLineItem());
                    }
                    rows.addAll(ConversationListItem.wrap(systems).getConversions());
                    // Mod and blocked lists each fold into one row; 2 systems, 1 mod, 0 blocked
                    // and 5 conversations with timeline off give 2 + 2 + 1 + 5 = 10 rows.
                    if (!mods.isEmpty()) {
                        rows.add(new ModConversationItem(ConversationListItem.wrap(mods)));
                    }
                    if (!blocks.isEmpty()) {
                        rows.add(new BlockConversationItem(ConversationListItem.wrap(blocks)));
                    }
                    rows.addAll(ConversationListItem.wrap(conversations).getConversions());
                    return new ConversationListItem(rows);
                });
    }

    public boolean hasWorldChpTeamConversation() {
        checkApi();
        return mApi.hasWorldChpTeamConversation();
    }

    /**
     * Every public query calls this before touching mApi.
     */
    private void checkApi() {
        if (mApi == null) {
            throw new IllegalArgumentException("Api not init");
        }
    }
}
