/*
 * Runs the program's chat client against ChatServerStandIn and opens a second WebSocket as user
 * PEER, whose frames land in mPeerFrames. Before each test the program starts and MessageManager's
 * previous send time is zeroed. A fresh hello from the peer is then awaited in the country
 * channel, which shows both sides share the room. Tests compare the channel's msgList, the stored
 * history from DBManager and frames relayed to the peer. Texts carry sPeerSeq because the channel
 * and the server outlive each test.
 */
package com.dalrolio.chatservice.net;

import static org.dalvaria.IF.GameStarts.await;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.dalrolio.chatservice.gswitch.SwitchManager;
import com.dalrolio.chatservice.model.ChannelManager;
import com.dalrolio.chatservice.model.ChatChannel;
import com.dalrolio.chatservice.model.MsgItem;
import com.dalrolio.chatservice.model.db.DBManager;
import com.dalrolio.chatservice.ndk.ECGNaviteAdapter;
import com.dalrolio.ecg.chatui.data.model.impl.message.MessageHelper;
import com.dalrolio.ecg.chatui.manager.MessageManager;

import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;

import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.WebSocket;
import okhttp3.WebSocketListener;

import org.dalvaria.IF.ChatServerStandIn;
import org.dalvaria.IF.GameStarts;
import org.dalvaria.util.GameContext;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

/** The program's user and a second user (this test, on its own connection) on the chat server stand-in. */
@RunWith(RobolectricTestRunner.class)
public class ChatConnectionTest {
    /**
     * The peer's uid. take discards frames carrying it, so the peer's own echoes are never taken
     * for relays.
     */
    private static final String PEER = "2000002";
    /**
     * A static counter shared by all test instances, raised in each setup so that texts differ
     * between tests.
     */
    private static int sPeerSeq;

    /**
     * Filled on OkHttp's listener thread and read on the test thread, and the blocking queue
     * handles that handoff.
     */
    private final BlockingQueue<JSONObject> mPeerFrames = new LinkedBlockingQueue<>();
    private WebSocket mPeer;

    @Before
    public void startProgramAndPeer() throws Exception {
        GameStarts.startAndLoadSwitches();
        // Zeroed so that an earlier send's time does not bear on this test's sends.
        MessageManager.getInstance().mPreviousSendTime = 0;
        mPeer = peer();
        ChatChannel country = ChannelManager.getInstance().getCountryChannel();
        String hello = "ready " + (++sPeerSeq);
        // getRoomId(0) names the country room here, as in login.
        peerSend("chat.room", "roomId", WebSocketManager.getInstance().getRoomId(0), hello, 0);
        // Once the hello shows in the country channel, both connections are in the room before the
        // test body starts.
        await(() -> has(country, hello));
    }

    @After
    public void closePeerAndFilters() {
        // 1000 is the normal WebSocket close code.
        mPeer.close(1000, null);
        // Turns off the filter that one test turns on, since switches outlive the test.
        SwitchManager.setNativeSwitch("ecg_chat_country_hide_other_send", false);
    }

    @Test
    public void roomMessageGoesBothWaysAndTheServerCopyConfirmsTheSend() throws Exception {
        ChatChannel country = ChannelManager.getInstance().getCountryChannel();
        String fromB = "hi from B " + sPeerSeq;
        String fromA = "hi from A " + sPeerSeq;
        peerSend("chat.room", "roomId", WebSocketManager.getInstance().getRoomId(0), fromB, 0);
        await(() -> has(country, fromB));
        // stored reads the database, so the message was both shown and saved.
        assertTrue(stored(country, fromB));

        MessageManager.getInstance().sendMessage(country, fromA);
        // find runs right after sendMessage, so the item is in msgList before any server answer,
        // and sent is that same object.
        MsgItem sent = find(country, fromA);
        JSONObject relayed = nextPeerFrame("chat.room");
        assertEquals(fromA, relayed.getString("msg"));
        // The server hands on the name that the program logged in with.
        assertEquals(GameContext.userName, relayed.getString("name"));
        // The channel outlives tests: an earlier test's send may still wait in it.
        await(() -> !country.sendingMsgList.contains(sent));
        // The server's copy moves the item out of sendingMsgList, marks it SEND_SUCCESS and gives
        // it a time. A count of 1 shows it was not added a second time.
        assertEquals(MsgItem.SEND_SUCCESS, sent.sendState);
        assertTrue(sent.createTime > 0);
        assertEquals(1, count(country, fromA));
    }

    @Test
    public void arrivingCountryMessagesPassTheLanguageWhiteListAndTheCountryFilter() throws Exception {
        ChatChannel country = ChannelManager.getInstance().getCountryChannel();
        // the shipped config turns the white list {en} on: a French message is kept out, an English one shows
        String fr = "bonjour " + sPeerSeq;
        String en = "hello " + sPeerSeq;
        // French goes first and English after it, so once the English message shows, the French
        // one is absent.
        assertKeptOut(fr, "fr", 0, en, "en", 0);
        // one stored while the list was off is left out of the history; the player's own message stays in it
        SwitchManager.setNativeSwitch("ecg_chat_language_white_list", false);
        // (Russian: the translation stand-in's script detection would take French for English)
        String before = "привет " + sPeerSeq;
        // Sent while the list is off, so it shows in the channel.
        peerSay(before, "ru", 0);
        await(() -> has(country, before));
        // With the list back on, the Russian and French messages are missing from the stored
        // history, while the English one and the player's own message are there.
        SwitchManager.setNativeSwitch("ecg_chat_language_white_list", true);
        String mine = "mine " + sPeerSeq;
        MessageManager.getInstance().sendMessage(country, mine);
        // The player's own message is awaited in the stored history before the history is checked.
        await(() -> stored(country, mine));
        assertFalse(stored(country, fr) || stored(country, before));
        assertTrue(stored(country, en));

        // the country filter keeps out other players' text, not the game's posts
        SwitchManager.setNativeSwitch("ecg_chat_country_hide_other_send", true);
        // With the filter on, the post-0 text is kept out and the post-39 message arrives.
        assertKeptOut("just talk " + sPeerSeq, "en", 0, "castle razed " + sPeerSeq, "en", 39);
    }

    @Test
    public void theGamesCommonMessageGoesToItsRoom() throws Exception {
        // The adapter takes one JSON string. Here channelType 0 leads to a chat.room frame and to
        // the country channel.
        ECGNaviteAdapter.sendMessageCommonMethod("{\"channelType\":0,\"channelId\":\"1\",\"content\":\"castle built\","
                + "\"post\":39,\"extra\":{\"post\":39}}");
        // The relay carries the content as msg and the post taken from the JSON.
        JSONObject frame = nextPeerFrame("chat.room");
        assertEquals("castle built", frame.getString("msg"));
        assertEquals(39, frame.getInt("post"));
        await(() -> has(ChannelManager.getInstance().getCountryChannel(), "castle built"));
    }

    @Test
    public void aDeletedConversationDoesNotComeBack() throws Exception {
        // A private message from the peer to the program's uid lands in the type-2 channel keyed
        // by the peer's uid.
        peerSend("chat.user", "toUid", GameContext.uid, "to be deleted", 0);
        ChatChannel single = ChannelManager.getInstance().getChannel(2, PEER);
        await(() -> has(single, "to be deleted"));

        MessageHelper.deleteConversation(single);
        // A frame after the delete on the same connection: once it is relayed, the delete was done.
        MessageManager.getInstance().mPreviousSendTime = 0;
        MessageManager.getInstance().sendMessage(ChannelManager.getInstance().getCountryChannel(), "after delete");
        nextPeerFrame("chat.room");
        // The same user on a fresh device gets its history from the server, without the deleted one.
        BlockingQueue<JSONObject> frames = new LinkedBlockingQueue<>();
        // This second connection logs in with the program's own uid, like a new device.
        WebSocket device = connect(frames);
        // lastSeq 0 here, against the peer's Integer.MAX_VALUE, lets this login receive the stored
        // history.
        device.send(login(GameContext.uid, 0).toString());
        // A message to its own uid marked "end" follows the history, so reading stops at it.
        device.send(new JSONObject().put("cmd", "chat.user").put("toUid", GameContext.uid).put("msg", "end").toString());
        JSONObject f;
        // Every history frame before the marker is checked, and the deleted text must not be among
        // them.
        while (!"end".equals((f = take(frames, "chat.user")).optString("msg"))) {
            assertFalse(f.toString(), "to be deleted".equals(f.optString("msg")));
        }
        device.close(1000, null);
    }

    @Test
    public void afterALostConnectionTheClientComesBackGetsWhatItMissedAndSendsWhatWaited() throws Exception {
        // The server drops the connections. The client's private mConnected field is read by
        // reflection to see that the client noticed.
        ChatServerStandIn.dropConnections();
        java.lang.reflect.Field connected = WebSocketManager.class.getDeclaredField("mConnected");
        connected.setAccessible(true);
        await(() -> {
            try {
                return !connected.getBoolean(WebSocketManager.getInstance());
            } catch (IllegalAccessException e) {
                throw new AssertionError(e);
            }
        });
        // The peer's socket is replaced with a fresh login.
        mPeer = peer();
        ChatChannel single = ChannelManager.getInstance().getChannel(2, PEER);
        // Both messages go while the client is down: one to the client, and one from it that has
        // to wait.
        peerSend("chat.user", "toUid", GameContext.uid, "while you were away", 0);
        MessageManager.getInstance().sendMessage(single, "written offline");

        // After reconnecting, the client receives the missed message, and chat.user frames are
        // read until the waiting one is relayed.
        await(() -> has(single, "while you were away"));
        JSONObject frame = nextPeerFrame("chat.user");
        while (!"written offline".equals(frame.getString("msg"))) {
            frame = nextPeerFrame("chat.user");
        }
    }

    /**
     * Logs in with the highest lastSeq, in contrast to the history login, which uses 0.
     */
    private WebSocket peer() throws Exception {
        WebSocket ws = connect(mPeerFrames);
        ws.send(login(PEER, Integer.MAX_VALUE).toString());
        return ws;
    }

    /** A login that keeps the user in the country room (the server's rooms are per user). */
    private static JSONObject login(String uid, int lastSeq) throws Exception {
        // channelType 0 and room 0's id put the user in the country room.
        JSONObject room = new JSONObject().put("roomId", WebSocketManager.getInstance().getRoomId(0)).put("channelType", 0);
        return new JSONObject().put("cmd", "login").put("uid", uid).put("lastSeq", lastSeq)
                .put("rooms", new org.json.JSONArray().put(room));
    }

    /**
     * Frames that are not JSON are dropped, and each parsed frame is queued for take.
     */
    private static WebSocket connect(BlockingQueue<JSONObject> frames) {
        return new OkHttpClient().newWebSocket(new Request.Builder().url(ChatServerStandIn.getUrl()).build(),
                new WebSocketListener() {
                    @Override
                    public void onMessage(WebSocket webSocket, String text) {
                        try {
                            frames.add(new JSONObject(text));
                        } catch (Exception ignored) {
                        }
                    }
                });
    }

    /**
     * sendTime 1 and userLang "en" are fixed, and key and target choose room or user delivery.
     */
    private void peerSend(String cmd, String key, String target, String msg, int post) throws Exception {
        mPeer.send(new JSONObject().put("cmd", cmd).put(key, target).put("msg", msg).put("post", post)
                .put("sendTime", 1).put("userLang", "en").toString());
    }

    /** A country message of the peer, in its language. */
    private void peerSay(String msg, String lang, int post) throws Exception {
        mPeer.send(new JSONObject().put("cmd", "chat.room").put("roomId", WebSocketManager.getInstance().getRoomId(0))
                .put("msg", msg).put("post", post).put("sendTime", 1).put("userLang", lang).toString());
    }

    /** Of two country messages of the peer, the first is kept out; the second, sent after it, arrives. */
    private void assertKeptOut(String out, String outLang, int outPost, String in, String inLang, int inPost)
            throws Exception {
        ChatChannel country = ChannelManager.getInstance().getCountryChannel();
        peerSay(out, outLang, outPost);
        peerSay(in, inLang, inPost);
        await(() -> has(country, in));
        assertFalse(has(country, out));
    }

    private JSONObject nextPeerFrame(String cmd) throws Exception {
        return take(mPeerFrames, cmd);
    }

    /**
     * Polls for up to 15 s, 50 ms at a time, draining the main looper each round so the client's
     * handlers run. Frames of other commands and the peer's own frames are discarded for good.
     */
    private static JSONObject take(BlockingQueue<JSONObject> frames, String cmd) throws Exception {
        long end = System.currentTimeMillis() + 15000;
        while (System.currentTimeMillis() < end) {
            ShadowLooper.idleMainLooper();
            JSONObject f = frames.poll(50, java.util.concurrent.TimeUnit.MILLISECONDS);
            if (f != null && cmd.equals(f.optString("cmd")) && !PEER.equals(f.optString("uid"))) {
                return f;
            }
        }
        // fail throws, so the return after it is never reached.
        fail("no " + cmd + " frame");
        return null;
    }

    /**
     * Returns the first item whose text matches exactly, or null.
     */
    private static MsgItem find(ChatChannel channel, String msg) {
        for (MsgItem item : channel.msgList) {
            if (msg.equals(item.msg)) {
                return item;
            }
        }
        return null;
    }

    private static boolean has(ChatChannel channel, String msg) {
        return find(channel, msg) != null;
    }

    /**
     * Counts exact matches, so a message added twice shows up.
     */
    private static int count(ChatChannel channel, String msg) {
        int n = 0;
        for (MsgItem item : channel.msgList) {
            n += msg.equals(item.msg) ? 1 : 0;
        }
        return n;
    }

    /**
     * Reads up to 50 messages through getMessages with a null second argument, so it sees the
     * stored history, not msgList.
     */
    private static boolean stored(ChatChannel channel, String msg) {
        for (MsgItem item : DBManager.getInstance().getMessages(channel, null, 50)) {
            if (msg.equals(item.msg)) {
                return true;
            }
        }
        return false;
    }
}
