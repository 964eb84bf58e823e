/*
 * Checks how the chat UI shows each kind of message another player sends. The player is a Peer
 * that joins the country room and the alliance room at ChatServerStandIn.getUrl(). Before each
 * test the game is started and the chat language gets test strings. The chat main screen is then
 * built from the game's started intent, and Bob logs in. A test makes Bob say a message with a
 * post type, text and extra, then polls the last shown row until its text or bubble shows the
 * expected result. Helpers find the shown chat list, scroll so a row gets laid out, and flatten
 * its visible texts with "|" between them. Taps on rows drive dialogs, popup menus and game
 * actions, which are read back from the game's if_action view.
 */
package com.dalrolio.ecg.chatui.helper;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.dalrolio.chatservice.model.ChannelManager;
import com.dalrolio.chatservice.model.LanguageManager;
import com.dalrolio.chatservice.model.UserInfo;
import com.dalrolio.chatservice.model.UserManager;
import com.dalrolio.chatservice.model.db.DBManager;
import com.dalrolio.ecg.chatui.activity.ChatActivity;
import com.dalrolio.ecg.chatui.activity.ChatMainActivity;
import com.dalrolio.ecg.chatui.adapter.ConversationAdapter;
import com.dalrolio.ecg.chatui.data.model.impl.conversation.AllianceSystemConversation;
import com.dalrolio.ecg.chatui.data.model.impl.conversation.CountrySystemConversation;
import com.dalrolio.ecg.chatui.lib.R;
import com.dalrolio.ecg.chatui.widget.ChatTabLayout;

import java.io.File;
import java.net.URI;
import java.time.Duration;
import java.util.HashMap;
import java.util.Map;
import java.util.function.BooleanSupplier;

import org.dalvaria.IF.ChatServerStandIn;
import org.dalvaria.IF.GameStarts;
import org.dalvaria.IF.IF;
import org.dalvaria.util.GameContext;
import org.java_websocket.client.WebSocketClient;
import org.java_websocket.handshake.ServerHandshake;
import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

/** Messages of each kind that another player sends to the country channel, as their rows show them. */
@RunWith(RobolectricTestRunner.class)
public class MessageKindsTest {
    /**
     * Built once, when the class loads, from GameContext.serverId; the peer's login and say frames
     * use it.
     */
    private static final String ROOM = "country_" + GameContext.serverId;
    private static final String ALLIANCE_ROOM = "alliance_" + GameContext.allianceId;

    /**
     * Bob, the other player; he logs in after the chat screen exists.
     */
    private Peer mBob;
    private IF mGame;
    private ChatMainActivity mChat;
    /**
     * Kept so that closePeer can take the chat screen through its lifecycle to destroy.
     */
    private ActivityController<ChatMainActivity> mChatController;

    @Before
    public void openCountryTab() throws Exception {
        IF game = mGame = GameStarts.startAndLoadSwitches().get(); // auto-translation follows this start's switches
        // The wait ends once the game has started the chat screen; the intent is only peeked, so
        // it is still there for the build below.
        await(() -> shadowOf(game).peekNextStartedActivity() != null);
        Map<String, String> lang = new HashMap<>(GameContext.LANGUAGE);
        String[] keys = {"134054", "{1} takes on {0}", "200100", "Ann", "102519", "{0} found", "200102", "Ruby Chest",
                "102528", "Help us build", "dlg1", "{0}: {1}", "dlg2", "{0} is now {1}", "off1", "Marshal",
                "111136", "Lucky draw", "115188", "Welcome", "115181", "new member", "9900283", "Lord Showdown",
                "9900286", "{0} challenges {1} in {2}s"};
        // Reads the array as key/value pairs: index i is a key and i + 1 its value. An odd length
        // would throw ArrayIndexOutOfBoundsException.
        for (int i = 0; i < keys.length; i += 2) {
            lang.put(keys[i], keys[i + 1]);
        }
        // The language is set before the chat screen is built, so the rows render with these
        // strings.
        LanguageManager.initChatLanguage(lang);
        mChatController = Robolectric.buildActivity(ChatMainActivity.class, shadowOf(game).getNextStartedActivity()).setup();
        mChat = mChatController.get();
        // Bob logs in last, so all his messages arrive while the chat screen is open.
        mBob = new Peer("2000031");
    }

    @After
    public void closePeer() throws Exception {
        // The socket is closed first, then the chat screen is paused, stopped and destroyed, so no
        // later frame reaches a live screen.
        mBob.closeBlocking();
        mChatController.pause().stop().destroy();
    }

    @Test
    public void eachKindShowsItsText() throws Exception {
        // Example of the first row: post 11 with msg "3|134054|200100|[...]" must give "Ann takes
        // on Wall". Key 134054's template "{1} takes on {0}" gets "Ann", from key 200100, as {1}
        // and the name "Wall" from the JSON as {0}.
        String[][] kinds = {
                // post, msg, extra, the row's text
                {"11", "3|134054|200100|[{\"name\":\"Wall\"}]", null, "Ann takes on Wall"},
                {"14", "treasure", "2|200102", "Ruby Chest found"},
                {"16", "help", null, "Help us build"},
                {"20", "skill", "{\"skillId\":\"200011\",\"dialog\":\"dlg1\"}", "Horn: Sends a message to the whole kingdom"},
                {"23", "officer", "{\"dialog\":\"dlg2\",\"name\":\"Cid\",\"officer\":\"off1\"}", "Cid is now Marshal"},
                {"10", "lottery", null, "Lucky draw"},
                {"45", "showdown", "{\"type\":0,\"initiate\":{\"userName\":\"Eve\"},\"receive\":{\"userName\":\"Fay\"},\"lapseTime\":30}",
                        "Lord Showdown|Eve challenges Fay in 30s"},
                {"100", "Dan joined the kingdom", null, "Dan joined the kingdom"},
                // system messages get the system icon first, reports the share icon last
                {"4", "Battle at 12:34", null, "1Battle at 12:341"},
                {"5", "Scouted", null, "1Scouted1"},
        };
        for (String[] kind : kinds) {
            // Messages are sent one at a time, and each waits until it is the last row, so every
            // check reads its own message.
            mBob.say(Integer.parseInt(kind[0]), kind[1], kind[2]);
            await(() -> rowText(lastRow()).contains(kind[3]));
        }
        // System and horn messages take their own bubbles.
        assertEquals(R.drawable.chatsystem_left_bg, shadowOf(bubble()).getCreatedFromResId());
        mBob.say(6, "Hear me", null);
        await(() -> rowText(lastRow()).contains("Hear me"));
        assertEquals(R.drawable.chat_horn_left_bg, shadowOf(bubble()).getCreatedFromResId());
        // A red package shows its title in the bubble of its state.
        mBob.say(12, "Lucky gold", null);
        await(() -> rowText(lastRow()).contains("Lucky gold"));
        // A post 12 red package with no extra must use the background for state 1, not own
        // message.
        assertEquals(RedPackageUIHelper.getBackgroundResId(false, 1), shadowOf(bubble()).getCreatedFromResId());
    }

    @Test
    public void openedRedPackageKeepsTheGamesStatusInItsRowDialogAndTip() throws Exception {
        // A unique id keeps the seeded status and the database lookup tied to this package alone.
        String id = "rp_" + System.nanoTime();
        GameContext.RED_PACKAGE_STATUS.put(id, 2);
        // For post 12 the extra carries the package id; the database check below finds it as
        // attachmentId.
        mBob.say(12, "Gold for all", id);
        await(() -> rowText(lastRow()).contains("Gold for all"));
        View tip = mChat.findViewById(R.id.ecg_chatui_chat_new_red_packag_container);
        // An unopened red package shows the new-package tip on the chat screen.
        assertEquals(View.VISIBLE, tip.getVisibility());

        lastRow().findViewById(R.id.ecg_chatui_chat_message_content).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.red_package_open_btn).performClick();
        // After the open click the row's bubble switches to the state 2 background, and the tip is
        // hidden.
        await(() -> shadowOf(bubble()).getCreatedFromResId() == RedPackageUIHelper.getBackgroundResId(false, 2));
        assertEquals(View.GONE, tip.getVisibility());
        // The new state must also be stored: among the country channel's latest 50 stored
        // messages, one has this id and messageState 2.
        assertTrue(DBManager.getInstance().getMessages(ChannelManager.getInstance().getCountryChannel(), null, 50)
                .stream().anyMatch(m -> id.equals(m.attachmentId) && m.messageState == 2));

        lastRow().findViewById(R.id.ecg_chatui_chat_message_content).performClick();
        // Tapping the opened package again shows the warning text of key 104978.
        assertEquals(LanguageManager.getLangByKey("104978"),
                ((TextView) ShadowDialog.getLatestDialog().findViewById(R.id.red_package_warning)).getText().toString());
    }

    @Test
    public void systemMessagesGoToTheKingdomAndAllianceNotices() throws Exception {
        // post 2 is a system message of the country and of the alliance (config messageShow)
        mBob.say(2, "join", null);
        mBob.say(ALLIANCE_ROOM, 2, "join", null);
        ChatTabLayout tabs = mChat.findViewById(R.id.ecg_chatui_chat_tab_layout);
        // Tab 2 is the conversations tab that holds the two system conversations.
        tabs.getTabAt(2).select();
        RecyclerView rows = mChat.findViewById(R.id.ecg_chatui_custom_list);
        // the rows of both system conversations in the Messages tab show their unread count, time, name and last notice
        String[] names = {LanguageManager.getLangByKey("105300"), LanguageManager.getLangByKey("115000")};
        Class<?>[] systems = {CountrySystemConversation.class, AllianceSystemConversation.class};
        // each follows its own tip setting: the Kingdom's a dot, the Alliance's a count
        String[] counts = {"", "1\\|"};
        for (int i = 0; i < systems.length; i++) {
            // For the alliance the row must match, for example, "1|12:34|name|...Welcome...":
            // count, time, name, then a last notice containing "Welcome". The kingdom row has no
            // count in front.
            String row = counts[i] + "\\d\\d:\\d\\d\\|" + names[i] + "\\|.*Welcome.*";
            Class<?> system = systems[i];
            // systemRow returns "" until the row exists, so the wait simply keeps polling.
            await(() -> systemRow(rows, system).matches(row));
        }

        int[] buttons = {R.id.ecg_chatui_actionbar_country_notice, R.id.ecg_chatui_actionbar_alliance_notice};
        for (int tab = 0; tab < buttons.length; tab++) {
            tabs.getTabAt(tab).select();
            idle();
            // Tabs 0 and 1 are the country and alliance chats. The system message must not show in
            // their chat lists, only behind their notice buttons.
            assertFalse(rowText(lastRow(mChat)).contains("Welcome"));
            mChat.findViewById(buttons[tab]).performClick();
            await(() -> shadowOf(mChat).peekNextStartedActivity() != null);
            // The notice screen is built from the intent the notice button started.
            ChatActivity notices = Robolectric.buildActivity(ChatActivity.class, shadowOf(mChat).getNextStartedActivity()).setup().get();
            await(() -> rowText(lastRow(notices)).contains("1Welcome(new member)"));
        }
    }

    @Test
    public void stickerShowsItsPicture() throws Exception {
        mBob.say(303, "7|sticker_smile|0", null);
        // Waits until the row has an image view whose drawable is a loaded bitmap.
        await(() -> lastRow().findViewById(R.id.ecg_chatui_chat_message_image) != null
                && ((ImageView) lastRow().findViewById(R.id.ecg_chatui_chat_message_image)).getDrawable() instanceof BitmapDrawable);
        // A sticker row shows only the picture; its text view is gone.
        assertEquals(View.GONE, lastRow().findViewById(R.id.ecg_chatui_chat_message_content).getVisibility());
    }

    @Test
    public void bubbleIsDownloadedElseTheDefaultStays() throws Exception {
        // "{isSelfMessage}" in the name becomes "left" for another player's message, as the cached
        // file name below shows.
        mBob.say(39, "gold", "{\"bubbleImageName\":\"chat/{isSelfMessage}_gold\",\"contentInfo\":{}}");
        // Rows are bound again as the list shows them; the picture is there once downloaded.
        await(() -> {
            RecyclerView list = find(mChat.getWindow().getDecorView());
            if (list != null) {
                // Binding the last row again lets the adapter pick up a picture that has arrived
                // since the first bind.
                list.getAdapter().notifyItemChanged(list.getAdapter().getItemCount() - 1);
            }
            return bubble() instanceof BitmapDrawable;
        });
        // The downloaded picture is cached under chat_bubble in the app's cache directory.
        assertTrue(new File(mChat.getCacheDir(), "chat_bubble/left_gold.png").isFile());

        mBob.say(39, "none", "{\"bubbleImageName\":\"chat/{isSelfMessage}_none\",\"contentInfo\":{}}");
        await(() -> rowText(lastRow()).contains("none"));
        // The sleep and idle give a download for "none" time to finish or fail before the check,
        // so the default bubble is checked after the attempt.
        Thread.sleep(500);
        idle();
        assertEquals(R.drawable.ecgnc_background_chat_bubble_left, shadowOf(bubble()).getCreatedFromResId());
    }

    @Test
    public void tapOnAMessageOffersToBlockUnblockReportItsSenderAndFaultItsTranslation() throws Exception {
        UserInfo bob = new UserInfo("2000031");
        bob.userName = "Mallory";
        bob.allianceId = "alliance9";
        // Bob's name and alliance are stored as a local user, so the unshield and report actions
        // can include them.
        UserManager.getInstance().putUser(bob);
        mBob.say(0, "Здравствуйте", null);
        // The row shows the "[en] " translation; GameStarts.await is used for this wait.
        GameStarts.await(() -> rowText(lastRow()).contains("[en] Здравствуйте"));

        pick(R.string.ecg_chatui_quick_action_shield);
        // Each menu pick must write its action for the game into if_action; shielding also puts
        // Bob's uid on the restrict list.
        assertEquals("shieldPlayer: 2000031", gameAction());
        assertTrue(UserManager.getInstance().isInRestrictList("2000031", 1));
        pick(R.string.ecg_chatui_quick_action_unshield);
        assertEquals("unShieldPlayer: 2000031|Mallory", gameAction());
        pick(R.string.ecg_chatui_quick_action_report);
        assertEquals("reportPlayerChatContent: 2000031|alliance9", gameAction());
        pick(R.string.ecg_chatui_quick_action_translate_optimize);
        // The translation fault reports its reason, source "ru" and target "en" languages, the
        // original text and the shown translation.
        assertEquals("translateOptimize: notunderstand|ru|en|Здравствуйте|[en] Здравствуйте", gameAction());
    }

    /** Taps the last message and picks the menu entry of the given title. */
    private void pick(int title) {
        // Tapping the message content opens its quick-action popup.
        lastRow().findViewById(R.id.ecg_chatui_chat_message_content).performClick();
        ViewGroup menu = (ViewGroup) shadowOf(mChat.getApplication()).getLatestPopupWindow().getContentView();
        for (int i = 0; i < menu.getChildCount(); i++) {
            // Every child whose text matches the title is clicked; the loop does not stop at the
            // first.
            if (mChat.getString(title).equals(((TextView) menu.getChildAt(i)).getText().toString())) {
                menu.getChildAt(i).performClick();
            }
        }
        // The idle runs the work the pick posted before the caller reads its result.
        idle();
    }

    private String gameAction() {
        // The game activity shows the last chat action in its if_action TextView.
        return ((TextView) mGame.findViewById(org.dalvaria.IF.R.id.if_action)).getText().toString();
    }

    private View lastRow() {
        return lastRow(mChat);
    }

    private static View lastRow(Activity activity) {
        // A placeholder View is returned when no chat list is shown or it is empty. Callers then
        // get null from findViewById and "" from rowText instead of a NullPointerException.
        RecyclerView list = find(activity.getWindow().getDecorView());
        int position = list == null ? -1 : list.getAdapter().getItemCount() - 1;
        if (position < 0) {
            return new View(activity);
        }
        // RecyclerView only lays out rows near the visible range, so it scrolls to the row and
        // idles before looking up its view.
        list.scrollToPosition(position);
        idle();
        View row = list.getLayoutManager().findViewByPosition(position);
        return row == null ? new View(activity) : row;
    }

    /** The time shown in the row of the conversation of that class, "" without one. */
    private static String systemRow(RecyclerView list, Class<?> conversation) {
        // Finds the first adapter item whose conversation is of that class, scrolls there and
        // returns the whole row's text. It returns "" if there is no such item or the row is not
        // laid out.
        ConversationAdapter adapter = (ConversationAdapter) list.getAdapter();
        for (int i = 0; i < adapter.getItemCount(); i++) {
            if (conversation.isInstance(adapter.getItem(i).getConversation())) {
                list.scrollToPosition(i);
                idle();
                View row = list.getLayoutManager().findViewByPosition(i);
                return row == null ? "" : rowText(row);
            }
        }
        return "";
    }

    private static RecyclerView find(View view) {
        // Only a shown view with the chat list id counts, so a list with that id that is not on
        // screen is passed over.
        if (view.getId() == R.id.ecg_chatui_chat_list && view.isShown()) {
            return (RecyclerView) view;
        }
        // Depth-first over the children; the first shown match wins.
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            RecyclerView found = find(((ViewGroup) view).getChildAt(i));
            if (found != null) {
                return found;
            }
        }
        return null;
    }

    /** The bubble of the last row, null before there is one. */
    private Drawable bubble() {
        // Placeholder rows have no bubble container, which gives null.
        View container = lastRow().findViewById(R.id.ecg_chatui_chat_message_container);
        return container == null ? null : container.getBackground();
    }

    /** The shown texts of a row, "|" between them. */
    private static String rowText(View view) {
        // A view that is not visible contributes nothing, and neither do its children.
        if (view.getVisibility() != View.VISIBLE) {
            return "";
        }
        StringBuilder out = new StringBuilder();
        // Empty TextViews are skipped. A showdown row, for example, reads "Lord Showdown|Eve
        // challenges Fay in 30s|".
        if (view instanceof TextView && ((TextView) view).length() > 0) {
            out.append(((TextView) view).getText()).append('|');
        }
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            out.append(rowText(((ViewGroup) view).getChildAt(i)));
        }
        return out.toString();
    }

    private static void idle() {
        // Advances the main looper's clock by 100 ms and runs every task due in that time.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
    }

    private static void await(BooleanSupplier done) throws Exception {
        // Up to 100 rounds of a 50 ms sleep and a 100 ms idle. The condition is then checked once
        // more, so a late success still passes.
        for (int i = 0; i < 100 && !done.getAsBoolean(); i++) {
            Thread.sleep(50);
            idle();
        }
        assertTrue("timed out", done.getAsBoolean());
    }

    /** Another player, in the country room of the chat server stand-in. */
    private static final class Peer extends WebSocketClient {
        Peer(String uid) throws Exception {
            super(new URI(ChatServerStandIn.getUrl()));
            connectBlocking();
            // Logs in with lastSeq set to Integer.MAX_VALUE and both rooms listed: the country
            // room as channel type 0 and the alliance room as 1.
            send(new JSONObject().put("cmd", "login").put("uid", uid).put("lastSeq", Integer.MAX_VALUE)
                    .put("rooms", new JSONArray().put(new JSONObject().put("roomId", ROOM).put("channelType", 0))
                            .put(new JSONObject().put("roomId", ALLIANCE_ROOM).put("channelType", 1))).toString());
            // Gives the server 200 ms to handle the login before the first say.
            Thread.sleep(200);
        }

        void say(int post, String msg, String extra) throws Exception {
            say(ROOM, post, msg, extra);
        }

        void say(String room, int post, String msg, String extra) throws Exception {
            // Android's org.json drops the key when put gets a null value, so a null extra is sent
            // without an "extra" field. sendTime is in seconds, cast to int.
            send(new JSONObject().put("cmd", "chat.room").put("roomId", room).put("msg", msg).put("post", post)
                    .put("extra", extra).put("userLang", "en").put("sendTime", (int) (System.currentTimeMillis() / 1000)).toString());
        }

        @Override
        public void onOpen(ServerHandshake handshake) {
        }

        /**
         * Bob ignores what the server sends him; the tests only read the chat screen.
         */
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
