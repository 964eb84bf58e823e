package com.dalrolio.ecg.chatui.data.api;

import com.dalrolio.chatservice.model.PresetStatement;
import com.dalrolio.ecg.chatui.data.model.IConversation;

import java.util.List;

import io.reactivex.Single;
import io.reactivex.subjects.Subject;

/**
 * Conversations over the chat model's channels. The chat subject emits the id of each
 * conversation that changed (a message sent, received or deleted, a group changed).
 */
public interface ConversationApi extends BaseApi {

    Subject<String> getChatSubject();

    void enterConversation(String conversationId, int conversationType);

    Single<IConversation> querySingleConversation(String conversationId, int conversationType);

    Single<List<PresetStatement>> queryPresetStatementList();

    Single<List<IConversation>> querySingleConversationList();

    Single<List<IConversation>> querySingleBlockConversationList();

    Single<List<IConversation>> querySingleModConversationList();

    Single<List<IConversation>> querySingleSystemConversationList();

    boolean hasWorldChpTeamConversation();
}
