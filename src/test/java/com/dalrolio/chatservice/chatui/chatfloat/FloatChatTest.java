/*
 * Robolectric tests that drive the small team chat window the way the game does, through
 * ECGNaviteAdapter. The first opens a window, checks its placement and fragment, sends a message
 * and waits for it to show in the list and for the game's notification log line, checks that
 * pausing saves the draft, then closes the window. The second adds a WebSocket teammate in the
 * same room to check that messages pass in both directions. Each test waits for the chat service
 * and UI to finish starting before using them.
 */
package com.dalrolio.chatservice.chatui.chatfloat;

import static org.dalvaria.IF.GameStarts.await;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.dalrolio.chatservice.chatui.ChatUIManager;
import com.dalrolio.chatservice.chatui.mamager.ChatServiceManager;
import com.dalrolio.chatservice.ndk.ECGNaviteAdapter;
import com.dalrolio.ecg.chatui.data.model.ConversationType;
import com.dalrolio.ecg.chatui.fragment.ChatFloatFragment;
import com.dalrolio.ecg.chatui.lib.R;
import com.dalrolio.ecg.chatui.manager.ConversationManager;
import com.dalrolio.ecg.chatui.manager.MessageManager;

import java.net.URI;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import org.dalvaria.IF.ChatServerStandIn;
import org.dalvaria.IF.GameStarts;
import org.dalvaria.IF.IF;
import org.java_websocket.client.WebSocketClient;
import org.java_websocket.handshake.ServerHandshake;
import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowLooper;

/** The game opens the small team chat over its screen, types in it and closes it. */
@RunWith(RobolectricTestRunner.class)
public class FloatChatTest {

    /**
     * The notify flag is static, so it is switched off after each test to keep it from reaching
     * the next one.
     */
    @After
    public void stopNotifying() {
        ECGNaviteAdapter.setNotifyKnightTeamLatestMessage(false);
    }

    @Test
    public void gameOpensTheWindowSendsATeamMessageKeepsTheDraftAndClosesIt() throws Exception {
        // setup() takes the activity through create, start and resume.
        ActivityController<IF> controller = Robolectric.buildActivity(IF.class).setup();
        IF game = controller.get();
        await(() -> ChatServiceManager.hasInitChatService() && ChatUIManager.getInstance().hasInitChatUI());

        ECGNaviteAdapter.setNotifyKnightTeamLatestMessage(true);
        // Room id, then left, top, width and height; 10, 20, 300 and 200 come back below as the
        // margins and size of the window's layout.
        ECGNaviteAdapter.openSmallWindowChatView("team7", 10, 20, 300, 200);
        // The window is added by posted work, so the main looper is run before looking it up.
        ShadowLooper.idleMainLooper();
        FrameLayout window = game.findViewById(R.id.ecg_chatui_chat_float_container);
        FrameLayout.LayoutParams rect = (FrameLayout.LayoutParams) window.getLayoutParams();
        assertEquals(10, rect.leftMargin);
        assertEquals(20, rect.topMargin);
        assertEquals(300, rect.width);
        assertEquals(200, rect.height);
        assertTrue(game.getFragmentManager().findFragmentByTag("ChatFloatFragment") instanceof ChatFloatFragment);

        TextView input = window.findViewById(R.id.ecg_chatui_float_input_text);
        MessageManager.getInstance().mPreviousSendTime = 0; // an earlier test's send would hold this one back
        input.setText("rally at the gate");
        window.findViewById(R.id.ecg_chatui_float_input_send).performClick();
        RecyclerView list = window.findViewById(R.id.ecg_chatui_chat_list);
        // Rows appear asynchronously, so the check is polled.
        await(() -> rowShows(list, "rally at the gate"));
        // The game notification shows up as a log line under the tag IF, matched exactly.
        await(() -> ShadowLog.getLogsForTag("IF").stream()
                .anyMatch(log -> log.msg.equals("game action notifyKnightTeamLatestMessage: rally at the gate")));

        input.setText("half typed");
        // Pausing must save the typed text as the draft of the team conversation of room team7,
        // read back below.
        controller.pause();
        assertEquals("half typed", ConversationManager.getInstance()
                .querySingleConversation("team7", ConversationType.TYPE_KNIGHT_TEAM).blockingGet().getDraft());
        controller.resume();

        ECGNaviteAdapter.closeSmallWindowChatView();
        ShadowLooper.idleMainLooper();
        // Closing removes both the container view and the fragment.
        assertNull(game.findViewById(R.id.ecg_chatui_chat_float_container));
        assertNull(game.getFragmentManager().findFragmentByTag("ChatFloatFragment"));
    }

    @Test
    public void teamMessagesGoBetweenThePlayerAndATeammate() throws Exception {
        IF game = GameStarts.startAndLoadSwitches().get(); // acts after this start's switch load
        await(() -> ChatServiceManager.hasInitChatService() && ChatUIManager.getInstance().hasInitChatUI());
        // The teammate joins room team9 before the window opens, so it receives what the player
        // sends.
        Teammate ann = new Teammate("2000051", "team9");
        try {
            ECGNaviteAdapter.setNotifyKnightTeamLatestMessage(true);
            ECGNaviteAdapter.openSmallWindowChatView("team9", 0, 0, 300, 200);
            ShadowLooper.idleMainLooper();
            FrameLayout window = game.findViewById(R.id.ecg_chatui_chat_float_container);

            MessageManager.getInstance().mPreviousSendTime = 0;
            ((TextView) window.findViewById(R.id.ecg_chatui_float_input_text)).setText("hold the bridge");
            window.findViewById(R.id.ecg_chatui_float_input_send).performClick();
            // Polls the teammate's list, which its socket thread fills.
            await(() -> ann.heard("hold the bridge"));

            ann.say("on my way");
            RecyclerView list = window.findViewById(R.id.ecg_chatui_chat_list);
            await(() -> rowShows(list, "on my way"));
            await(() -> ShadowLog.getLogsForTag("IF").stream()
                    .anyMatch(log -> log.msg.equals("game action notifyKnightTeamLatestMessage: on my way")));
        } finally {
            ann.closeBlocking();
            ECGNaviteAdapter.closeSmallWindowChatView();
            ShadowLooper.idleMainLooper();
        }
    }

    /**
     * True when any laid-out row's content view contains the text; rows without that view are
     * skipped.
     */
    private static boolean rowShows(RecyclerView list, String text) {
        for (int i = 0; i < list.getChildCount(); i++) {
            View row = list.getChildAt(i).findViewById(R.id.ecg_chatui_chat_float_message_content);
            if (row != null && ((TextView) row).getText().toString().contains(text)) {
                return true;
            }
        }
        return false;
    }

    /** A teammate in the knight team's room of the chat server stand-in. */
    private static final class Teammate extends WebSocketClient {
        private final String mRoom;
        /**
         * Copy-on-write because onMessage adds from the socket thread while the test thread reads.
         */
        private final List<String> mHeard = new CopyOnWriteArrayList<>();

        Teammate(String uid, String room) throws Exception {
            super(new URI(ChatServerStandIn.getUrl()));
            mRoom = room;
            // Connects and logs in at once, joining the one room given.
            connectBlocking();
            send(new JSONObject().put("cmd", "login").put("uid", uid).put("lastSeq", Integer.MAX_VALUE)
                    .put("rooms", new JSONArray().put(new JSONObject().put("roomId", room).put("channelType", 14))).toString());
        }

        boolean heard(String text) {
            return mHeard.contains(text);
        }

        void say(String text) throws Exception {
            // sendTime is whole seconds since the epoch.
            send(new JSONObject().put("cmd", "chat.room").put("roomId", mRoom).put("msg", text).put("post", 0).put("userLang", "en")
                    .put("sendTime", (int) (System.currentTimeMillis() / 1000)).toString());
        }

        @Override
        public void onOpen(ServerHandshake handshake) {
        }

        @Override
        public void onMessage(String message) {
            try {
                // Records the "msg" field of every incoming message, an empty string when absent;
                // a non-JSON message throws on the socket thread.
                mHeard.add(new JSONObject(message).optString("msg"));
            } catch (Exception e) {
                throw new IllegalStateException(e);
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
