package com.dalrolio.ecg.h12;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;

import androidx.recyclerview.widget.RecyclerView;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.dalrolio.chatservice.chatui.ChatUIManager;
import com.dalrolio.chatservice.chatui.mamager.ChatServiceManager;
import com.dalrolio.ecg.chatui.activity.ModConversationActivity;
import com.dalrolio.ecg.chatui.lib.R;
import com.dalrolio.ecg.chatui.viewmodel.IConversationView;
import com.dalrolio.ecg.chatui.viewmodel.IFriendView;

import java.net.URI;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;

import org.dalvaria.IF.ChatServerStandIn;
import org.dalvaria.IF.IF;
import org.java_websocket.client.WebSocketClient;
import org.java_websocket.handshake.ServerHandshake;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

/** The hub's lists against the chat server stand-in. */
@RunWith(RobolectricTestRunner.class)
public class HubTest {
    private final List<Peer> peers = new ArrayList<>();
    private IF game;

    @Before
    public void start() throws Exception {
        game = Robolectric.buildActivity(IF.class).setup().get();
        await("chat up", () -> ChatServiceManager.hasInitChatService() && ChatUIManager.getInstance().hasInitChatUI());
    }

    @After
    public void stop() throws Exception {
        for (Peer p : peers) {
            p.closeBlocking();
        }
    }

    @Test
    public void modListShowsModConversations() throws Exception {
        peer("2000023", 1).say("from a mod");
        ModConversationActivity.showActivity(game);
        RecyclerView modList = start(game, ModConversationActivity.class).findViewById(R.id.ecg_chatui_messages_list);
        await("mod row", () -> row(modList, "2000023") >= 0);
    }

    /** The row whose friend or conversation id is the uid, or -1. */
    private static int row(RecyclerView list, String uid) {
        BaseQuickAdapter adapter = (BaseQuickAdapter) list.getAdapter();
        for (int i = 0; i < adapter.getItemCount(); i++) {
            Object item = adapter.getItem(i);
            String id = null;
            if (item instanceof IFriendView && ((IFriendView) item).getFriend() != null) {
                id = ((IFriendView) item).getFriend().getFriendId();
            } else if (item instanceof IConversationView && ((IConversationView) item).getConversation() != null) {
                id = ((IConversationView) item).getConversation().getId();
            }
            if (id != null && id.startsWith(uid)) {
                return i;
            }
        }
        return -1;
    }

    @SuppressWarnings("unchecked")
    private static <T extends Activity> T start(Activity from, Class<T> cls) {
        Intent intent = shadowOf(from).getNextStartedActivity();
        while (intent != null && !cls.getName().equals(intent.getComponent().getClassName())) {
            intent = shadowOf(from).getNextStartedActivity();
        }
        return Robolectric.buildActivity(cls, intent).setup().get();
    }

    private Peer peer(String uid, int mailType) throws Exception {
        Peer p = new Peer(uid, mailType);
        peers.add(p);
        await("peer", p::isOpen);
        return p;
    }

    private static void await(String what, BooleanSupplier done) throws Exception {
        long end = System.currentTimeMillis() + 10000;
        while (!done.getAsBoolean()) {
            if (System.currentTimeMillis() > end) {
                fail("timed out waiting for " + what);
            }
            ShadowLooper.idleMainLooper(20, TimeUnit.MILLISECONDS);
            Thread.sleep(20);
        }
    }

    /** Another player on the chat server. */
    private static class Peer extends WebSocketClient {
        private final int mailType;

        Peer(String uid, int mailType) throws Exception {
            super(new URI(ChatServerStandIn.getUrl()));
            this.mailType = mailType;
            connectBlocking();
            send(new JSONObject().put("cmd", "login").put("uid", uid).toString());
        }

        void say(String msg) throws Exception {
            send(new JSONObject().put("cmd", "chat.user").put("toUid", "1000001").put("msg", msg).put("mailType", mailType)
                    .put("sendTime", (int) (System.currentTimeMillis() / 1000)).toString());
        }

        @Override
        public void onOpen(ServerHandshake handshake) {
        }

        @Override
        public void onMessage(String message) {
        }

        @Override
        public void onClose(int code, String reason, boolean remote) {
        }

        @Override
        public void onError(Exception ex) {
        }
    }
}
