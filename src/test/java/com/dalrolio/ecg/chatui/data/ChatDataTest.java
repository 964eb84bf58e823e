/*
 * Tests the chat data layer of the started game end to end: conversations, sending, drafts,
 * friends and groups. A second player connects over a WebSocket to the server at
 * ChatServerStandIn.getUrl(). Each test connects its own Peer with a distinct uid, lets it send
 * frames, and then polls the managers' RxJava queries until the data shows up. Changes are also
 * observed through the managers' subjects with TestObserver. Peer records every frame the server
 * pushes to it, so tests can check what reached the server. await drives the Robolectric main
 * looper while it waits, because the managers post results there.
 */
package com.dalrolio.ecg.chatui.data;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.dalrolio.chatservice.chatui.ChatUIManager;
import com.dalrolio.chatservice.chatui.mamager.ChatServiceManager;
import com.dalrolio.chatservice.model.ChatChannel;
import com.dalrolio.chatservice.model.MsgItem;
import com.dalrolio.chatservice.model.db.DBManager;
import com.dalrolio.ecg.chatui.data.model.impl.message.DraftMessage;
import com.dalrolio.ecg.chatui.manager.ConversationManager;
import com.dalrolio.ecg.chatui.manager.FriendManager;
import com.dalrolio.ecg.chatui.manager.GroupManager;
import com.dalrolio.ecg.chatui.manager.MessageManager;
import com.dalrolio.ecg.chatui.viewmodel.IConversationListView;
import com.dalrolio.ecg.chatui.viewmodel.IConversationView;
import com.dalrolio.ecg.chatui.viewmodel.IFriendView;
import com.dalrolio.ecg.chatui.viewmodel.IGroupView;
import com.dalrolio.ecg.chatui.viewmodel.impl.conversation.BlockConversationItem;

import java.net.URI;
import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;

import io.reactivex.observers.TestObserver;

import org.dalvaria.IF.ChatServerStandIn;
import org.dalvaria.IF.GameStarts;
import org.java_websocket.client.WebSocketClient;
import org.java_websocket.handshake.ServerHandshake;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

/** The chat data layer as the started program joins it, against the chat server stand-in. */
@RunWith(RobolectricTestRunner.class)
public class ChatDataTest {
    /**
     * The peer of the current test. JUnit builds a fresh instance for each test, so it is null
     * unless this test connected.
     */
    private Peer peer;

    @Before
    public void start() throws Exception {
        GameStarts.startAndLoadSwitches();
        // The previous send time is kept on the MessageManager singleton. It is cleared so that a
        // time recorded by an earlier test in the run has no effect on this test's sends.
        MessageManager.getInstance().mPreviousSendTime = 0;
        // Tests only start once both the chat service and the chat UI report that they are
        // initialised.
        await("chat up", () -> ChatServiceManager.hasInitChatService() && ChatUIManager.getInstance().hasInitChatUI());
    }

    @After
    public void stop() throws Exception {
        if (peer != null) {
            // closeBlocking waits until the socket is closed, so the next test's peer starts
            // without this connection still open.
            peer.closeBlocking();
        }
    }

    @Test
    public void conversationListHasTheChannelsWithUnreadCounts() throws Exception {
        String peerId = connect("2000011");
        // The subject is subscribed before the peer sends, so the emission for the new
        // conversation is recorded.
        TestObserver<String> changes = ConversationManager.getInstance().getChatSubject().test();
        peer.sendTo("hi there");
        // The list is queried again on every poll. The wait ends once the peer's conversation
        // exists with exactly one unread message.
        await("conversation", () -> find(list(), peerId) != null && find(list(), peerId).getUnreadCount() == 1);
        IConversationListView list = list();
        assertEquals("hi there", find(list, peerId).getConversation().getLastMessage().getContent());
        assertTrue(changes.values().contains(peerId));
    }

    @Test
    public void textSentInAConversationReachesTheChatServer() throws Exception {
        String peerId = connect("2000012");
        // 3 is the conversation type passed for a single peer chat here; blockingGet waits for the
        // query's result.
        IConversationView view = ConversationManager.getInstance().querySingleConversation(peerId, 3).blockingGet();
        // nanoTime makes the text unique, so that got() matches this send and not a frame left
        // from an earlier run.
        String text = "hello peer " + System.nanoTime();
        view.sendMessage(text);
        await("peer got it", () -> peer.got("chat.user", text));
        // The chat server has to see the message, and then the local last message has to reach
        // SEND_SUCCESS.
        await("confirmed", () -> view.getConversation().getLastMessage().getState() == MsgItem.SEND_SUCCESS);
        assertEquals(text, view.getConversation().getLastMessage().getContent());
    }

    @Test
    public void draftIsSavedAndReadBack() throws Exception {
        String peerId = connect("2000013");
        // The draft is saved through one view, then read back through a second query, so the check
        // does not rest on the first view's state.
        ConversationManager.getInstance().querySingleConversation(peerId, 3).blockingGet().saveDraft("half typed", null);
        IConversationView view = ConversationManager.getInstance().querySingleConversation(peerId, 3).blockingGet();
        assertEquals("half typed", view.getDraft());
        assertTrue(view.getConversation().getLastMessage() instanceof DraftMessage);
        boolean stored = false;
        for (ChatChannel channel : DBManager.getInstance().getAllChannels()) {
            // "|=" keeps the result true once any stored channel has the peer's id and the draft.
            stored |= peerId.equals(channel.channelID) && "half typed".equals(channel.draft);
        }
        assertTrue(stored);
    }

    @Test
    public void friendIsAcceptedAndShielded() throws Exception {
        String peerId = connect("2000014");
        peer.sendTo("add me");
        // A message from an unknown peer brings its conversation in; the friend request is then
        // looked for among the new-friend rows.
        await("request", () -> find(list(), peerId) != null);
        IFriendView request = null;
        for (IFriendView view : FriendManager.getInstance().querySingleNewFriendList().blockingGet().getFriendList()) {
            // Keeps the last matching row. If none matches, request stays null and acceptFriend
            // throws.
            request = peerId.equals(view.getFriend().getFriendId()) ? view : request;
        }
        request.acceptFriend();
        assertTrue(request.isAccept());
        // other tests' requests come first, as new-friend rows
        assertTrue(FriendManager.getInstance().querySingleFriendList().blockingGet().getFriendList().stream()
                .anyMatch(f -> !f.isNewFriend() && peerId.equals(f.getFriend().getFriendId())));

        request.shieldFriend();
        assertTrue(request.isShield());
        // Once shielded, the conversation list starts with a BlockConversationItem, and the block
        // list starts with the peer's conversation.
        assertTrue(list().getConversions().get(0) instanceof BlockConversationItem);
        assertEquals(peerId, ConversationManager.getInstance().querySingleBlockConversationList().blockingGet()
                .getConversions().get(0).getConversation().getId());
        // A shielded friend must be gone from the friend list entirely, as a friend and as a
        // new-friend row.
        assertTrue(FriendManager.getInstance().querySingleFriendList().blockingGet().getFriendList().stream()
                .noneMatch(f -> peerId.equals(f.getFriend().getFriendId())));
    }

    @Test
    public void groupIsCreatedRenamedJoinedAndQuitWithItsEvents() throws Exception {
        String peerId = connect("2000015");
        // Subscribed before createGroup so that every group event of this test is recorded.
        TestObserver<Map<String, String>> events = GroupManager.getInstance().getGroupSubject().test();
        GroupManager.getInstance().createGroup(Arrays.asList(peerId), GroupManager.CREATE_SCENES_FROM_ROOM);
        Map<String, String> created = event(events, "group_create");
        String id = created.get("group_arg_id");
        // The creator named in the event is checked against the current player. The server must
        // also have sent the peer a room.create frame, with any message text.
        assertTrue(GroupManager.getInstance().isCurrentCreator(created.get("group_arg_creator")));
        assertTrue(peer.got("room.create", null));

        // The group type comes from the create event, so the query matches what was created.
        IGroupView group = GroupManager.getInstance().querySingleGroup(id, Integer.parseInt(created.get("group_arg_type"))).blockingGet();
        group.renameGroup("Raiders");
        assertEquals("Raiders", event(events, "group_rename").get("group_arg_name"));
        group.addMembers(Arrays.asList("3000003"));
        event(events, "group_invite");
        // After one invite, the group queried with type 4 must list three members.
        group = GroupManager.getInstance().querySingleGroup(id, 4).blockingGet();
        assertEquals(3, group.getMembers().size());
        assertEquals(3, ((ChatChannel) group.getGroup().getGroup()).createScenes);

        group.quiteGroup();
        event(events, "group_quit");
        // After quitting, the group must be missing from every row of the group list.
        for (IGroupView left : GroupManager.getInstance().querySingleGroupList().blockingGet().getGroupList()) {
            assertFalse(id.equals(left.getGroup().getGroupId()));
        }
    }

    private String connect(String uid) throws Exception {
        // The constructor already connects and logs in; the wait only confirms that the socket is
        // open.
        peer = new Peer(uid);
        await("peer", () -> peer.isOpen());
        return uid;
    }

    private static IConversationListView list() {
        // Runs a fresh query on every call, so each poll sees the current conversations.
        return ConversationManager.getInstance().querySingleConversationList().blockingGet();
    }

    private static IConversationView find(IConversationListView list, String id) {
        for (IConversationView view : list.getConversions()) {
            // Views without a conversation are skipped. The first view whose conversation id
            // matches is returned.
            if (view.getConversation() != null && id.equals(view.getConversation().getId())) {
                return view;
            }
        }
        return null;
    }

    private static Map<String, String> event(TestObserver<Map<String, String>> events, String action) throws Exception {
        // Waits until an event with that action name has arrived, then returns the newest one, so
        // a repeated action yields its latest payload.
        await(action, () -> last(events, action) != null);
        return last(events, action);
    }

    private static Map<String, String> last(TestObserver<Map<String, String>> events, String action) {
        List<Map<String, String>> values = events.values();
        // Scans from the end, so the most recent matching event wins.
        for (int i = values.size() - 1; i >= 0; i--) {
            if (action.equals(values.get(i).get("action_name"))) {
                return values.get(i);
            }
        }
        return null;
    }

    private static void await(String what, BooleanSupplier done) throws Exception {
        // Gives up after 10 seconds; fail throws an AssertionError that names what was awaited.
        long end = System.currentTimeMillis() + 10000;
        while (!done.getAsBoolean()) {
            if (System.currentTimeMillis() > end) {
                fail("timed out waiting for " + what);
            }
            // Each round advances the main looper by 20 ms to run posted results, then sleeps 20
            // ms so the socket threads can make progress.
            ShadowLooper.idleMainLooper(20, TimeUnit.MILLISECONDS);
            Thread.sleep(20);
        }
    }

    /** Another player on the chat server. */
    private static class Peer extends WebSocketClient {
        /**
         * onMessage adds frames on the client's own thread while got() reads on the test thread. A
         * CopyOnWriteArrayList lets both run without a ConcurrentModificationException.
         */
        final List<JSONObject> frames = new CopyOnWriteArrayList<>();

        Peer(String uid) throws Exception {
            super(new URI(ChatServerStandIn.getUrl()));
            // Blocks until the handshake finishes, so the login frame is sent on an open socket.
            connectBlocking();
            send(new JSONObject().put("cmd", "login").put("uid", uid).toString());
        }

        void sendTo(String msg) throws Exception {
            // Every message goes to uid 1000001. sendTime is in seconds, cast to int.
            send(new JSONObject().put("cmd", "chat.user").put("toUid", "1000001").put("msg", msg).put("userLang", "en")
                    .put("sendTime", (int) (System.currentTimeMillis() / 1000)).toString());
        }

        boolean got(String cmd, String msg) {
            for (JSONObject f : frames) {
                // optString gives "" for a missing key, so frames without cmd never match. A null
                // msg matches any message.
                if (cmd.equals(f.optString("cmd")) && (msg == null || msg.equals(f.optString("msg")))) {
                    return true;
                }
            }
            return false;
        }

        @Override
        public void onOpen(ServerHandshake handshake) {
        }

        @Override
        public void onMessage(String message) {
            try {
                // Frames that are not JSON objects are dropped without being recorded.
                frames.add(new JSONObject(message));
            } catch (Exception ignored) {
            }
        }

        @Override
        public void onClose(int code, String reason, boolean remote) {
        }

        @Override
        public void onError(Exception ex) {
        }
    }
}
