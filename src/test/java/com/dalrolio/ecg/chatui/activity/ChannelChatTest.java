/*
 * Exercises the chat screens end to end under Robolectric, talking to ChatServerStandIn over real
 * WebSockets. A test launches the game activity, which starts an activity by itself, and then
 * opens ChatMainActivity or ChatActivity from a started intent. Another player, usually Bob from
 * meetBob(), is an OtherPlayer: a socket logged into the country and alliance rooms whose received
 * frames queue up for next(). This lets a test both inject messages and see exactly what the chat
 * sent. Answers arrive on OkHttp threads while views change on the main looper, so checks go
 * through waitFor, next() and idle(), and each of these advances the main looper between waits.
 */
package com.dalrolio.ecg.chatui.activity;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.drawable.BitmapDrawable;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import com.dalrolio.chatservice.controller.ServiceInterface;
import com.dalrolio.chatservice.model.ChannelManager;
import com.dalrolio.chatservice.model.MsgItem;
import com.dalrolio.chatservice.model.ChatChannel;
import com.dalrolio.chatservice.model.ConfigManager;
import com.dalrolio.chatservice.model.LanguageManager;
import com.dalrolio.chatservice.model.UserInfo;
import com.dalrolio.chatservice.model.UserManager;
import com.dalrolio.chatservice.model.db.DBManager;
import com.dalrolio.chatservice.ndk.ECGNaviteAdapter;
import com.dalrolio.ecg.chatui.adapter.ConversationAdapter;
import com.dalrolio.ecg.chatui.lib.R;
import com.dalrolio.ecg.chatui.manager.MessageManager;
import com.dalrolio.ecg.chatui.voice.VoicePlayer;
import com.dalrolio.ecg.chatui.widget.ChatTabLayout;
import com.dalrolio.ecg.chatui.widget.InputAtTextView;
import com.dalrolio.ecg.chatui.widget.VoiceRecordView;

import org.dalvaria.IF.ChatServerStandIn;
import org.dalvaria.IF.IF;
import org.dalvaria.IF.Screens;
import org.dalvaria.util.GameContext;
import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowStatFs;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.io.InputStream;
import java.net.URL;
import java.nio.file.Files;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.WebSocket;
import okhttp3.WebSocketListener;

/** The channel chat: the game opens it on a channel; its country tab sends and receives. */
@RunWith(RobolectricTestRunner.class)
public class ChannelChatTest {
    /**
     * Room ids that each OtherPlayer logs into and speaks in, built from the game's server and
     * alliance ids so they match the chat's own rooms.
     */
    private static final String COUNTRY_ROOM = "country_" + GameContext.serverId;
    private static final String ALLIANCE_ROOM = "alliance_" + GameContext.allianceId;

    /**
     * The player set up by meetBob(); tearDown closes its socket after each test that made one.
     */
    private OtherPlayer mBob;

    @After
    public void tearDown() {
        if (mBob != null) {
            // 1000 is the WebSocket code for a normal closure.
            mBob.socket.close(1000, "");
        }
    }

    @Test
    public void opensOnTheGivenChannelWithItsTabs() throws Exception {
        IF game = startGame();
        // Drops the activity the game starts by itself at launch, so the next started activity is
        // the one opened by showActivity.
        shadowOf(game).getNextStartedActivity();
        ChatMainActivity.showActivity(game, 2);
        ChatMainActivity chat = open(shadowOf(game).getNextStartedActivity());

        ChatTabLayout tabs = chat.findViewById(R.id.ecg_chatui_chat_tab_layout);
        assertTrue(Screens.visibleText(chat).toString(), Screens.visibleText(chat).containsAll(java.util.Arrays.asList(
                "ecg_chatui_chat_tab_item_title: Kingdom", "ecg_chatui_chat_tab_item_title: Alliance",
                "ecg_chatui_chat_tab_item_title: Messages")));
        // With 2 passed to showActivity, the selected tab is expected at index 1.
        assertEquals(1, tabs.getSelectedTabPosition());
    }

    @Test
    public void lawNoticeShowsOnEnteringUntilPausedForAMonth() throws Exception {
        IF game = startGame();
        ActivityController<ChatMainActivity> first = Robolectric.buildActivity(ChatMainActivity.class, shadowOf(game).getNextStartedActivity()).setup();
        // Entering the chat for the first time shows the law notice once.
        idle();
        assertEquals(1, lawNotices());
        AlertDialog notice = (AlertDialog) ShadowDialog.getLatestDialog();
        // Ticks the box that stops the notice from showing, then closes the dialog with its
        // negative button.
        notice.findViewById(R.id.ecg_chatui_notice_dialog_not_show_checkbox).performClick();
        notice.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        idle();
        assertFalse(notice.isShowing());
        // Pausing and resuming the same activity must not show the notice again.
        first.pause().resume();
        idle();
        assertEquals(1, lawNotices());
        SharedPreferences prefs = game.getSharedPreferences("ChatLimitNotice", 0);
        // 29 * 86400000 ms is 29 days, so the next show time must be stored at least that far
        // ahead.
        assertTrue(prefs.getLong("nextTimeToshowNotice", 0) > System.currentTimeMillis() + 29 * 86400000L);

        ChatMainActivity.showActivity(game, 1);
        open(shadowOf(game).getNextStartedActivity());
        // A fresh chat opened while the pause holds still shows no second notice.
        assertEquals(1, lawNotices());

        // the month is over
        prefs.edit().putLong("nextTimeToshowNotice", System.currentTimeMillis() - 1).apply();
        ChatMainActivity.showActivity(game, 1);
        open(shadowOf(game).getNextStartedActivity());
        // Once the stored time is in the past, entering again shows the notice; lawNotices counts
        // every dialog shown so far, so 2 means one new notice.
        assertEquals(2, lawNotices());
    }

    @Test
    public void countryTabSendsTextAndMentionAndShowsOthers() throws Exception {
        ChatMainActivity chat = openCountryTab();
        // say() returns once Bob's own message has come back to him; the chat shows it only after
        // the looper work that waitFor drives.
        mBob.say("Hello from Bob");
        waitFor(() -> shows(chat, "Hello from Bob"));

        type(chat, "Hi all");
        // mBob.next() returns the frame the chat sent into the room, read from Bob's socket.
        assertEquals("Hi all", mBob.next().optString("msg"));
        waitFor(() -> shows(chat, "Hi all"));

        InputAtTextView input = chat.findViewById(R.id.ecg_chatui_float_input_text);
        input.requestFocus();
        // Typing "@B" fills the mention suggestions with exactly one entry, Bob. Picking it
        // replaces "@B" with "@Bob ", as the sent text "@Bob see you" shows.
        input.setText("@B");
        waitFor(() -> input.getAdapter().getCount() == 1);
        input.getOnItemClickListener().onItemClick(null, null, 0, 0);
        input.append("see you");
        // The previous send time is cleared before each further send in these tests; meetBob()
        // clears it before the first send.
        MessageManager.getInstance().mPreviousSendTime = 0;
        chat.findViewById(R.id.ecg_chatui_float_input_send).performClick();
        JSONObject mention = mBob.next();
        assertEquals("@Bob see you", mention.optString("msg"));
        // The at field carries the mention list as JSON text, which must contain Bob's uid.
        assertTrue(mention.optString("at"), mention.optString("at").contains(mBob.uid));

        // of two mentions, the first loses its space and goes; the second moves to the text's start
        input.setText("@B");
        waitFor(() -> input.getAdapter().getCount() == 1);
        input.getOnItemClickListener().onItemClick(null, null, 0, 0);
        input.append("@");
        input.append("B");
        waitFor(() -> input.getAdapter().getCount() == 1);
        input.getOnItemClickListener().onItemClick(null, null, 0, 0);
        // After both picks the text reads "@Bob @Bob "; deleting index 4 removes the space between
        // them, giving "@Bob@Bob ".
        input.getText().delete(4, 5);
        MessageManager.getInstance().mPreviousSendTime = 0;
        chat.findViewById(R.id.ecg_chatui_float_input_send).performClick();
        JSONArray at = new JSONArray(mBob.next().optString("at"));
        assertEquals(1, at.length());
        assertEquals(1, at.getJSONObject(0).getInt("startPos")); // the name, after its @
    }

    @Test
    public void eachTabsNoticeButtonFollowsTheTabOnScreenWhileTheOtherTabsMessagesArrive() throws Exception {
        ChatMainActivity chat = openCountryTab();
        // Both notice buttons are in the action bar; only the one for the tab on screen should
        // show.
        View countryNotice = chat.findViewById(R.id.ecg_chatui_actionbar_country_notice);
        View allianceNotice = chat.findViewById(R.id.ecg_chatui_actionbar_alliance_notice);
        waitFor(countryNotice::isShown);
        ChatChannel alliance = ChannelManager.getInstance().getAllianceChannel();
        mBob.say(ALLIANCE_ROOM, "Rally at noon");
        // Waits until the alliance message is in the channel model before checking that it did not
        // change the country notice.
        waitFor(() -> alliance.msgList.stream().anyMatch(m -> "Rally at noon".equals(m.msg)));
        // Ten idles advance the main looper by one simulated second, so any posted view change has
        // landed before the notice states are checked.
        for (int i = 0; i < 10; i++) {
            idle();
        }
        assertTrue(countryNotice.isShown());
        assertFalse(allianceNotice.isShown());

        ((ViewPager) chat.findViewById(R.id.ecg_chatui_chat_view_pager)).setCurrentItem(1, false);
        waitFor(allianceNotice::isShown);
        mBob.say("Kingdom news");
        ChatChannel country = ChannelManager.getInstance().getCountryChannel();
        waitFor(() -> country.msgList.stream().anyMatch(m -> "Kingdom news".equals(m.msg)));
        for (int i = 0; i < 10; i++) {
            idle();
        }
        assertTrue(allianceNotice.isShown());
        assertFalse(countryNotice.isShown());
    }

    @Test
    public void hornGoesThroughTheGameToOthersAsAHornAndIsConfirmedAndStored() throws Exception {
        ChatMainActivity chat = openCountryTab();
        // The horn count is saved so finally can restore it; it is set to 1 for this send, and
        // isFirstUserHorn is set true ahead of the confirm dialog clicked below.
        int horns = GameContext.hornCount;
        GameContext.hornCount = 1;
        ConfigManager.isFirstUserHorn = true;
        try {
            ((CheckBox) chat.findViewById(R.id.ecg_chatui_float_input_horn)).setChecked(true);
            type(chat, "Hear ye");
            // The horn does not go out until the OK of this confirm dialog is clicked.
            ShadowDialog.getLatestDialog().findViewById(R.id.horn_message_ok_layout).performClick();

            JSONObject horn = mBob.next();
            assertEquals("Hear ye", horn.optString("msg"));
            // The frame Bob gets has post 6, and the stored copy must have post 6 and
            // SEND_SUCCESS.
            assertEquals(6, horn.optInt("post"));
            waitFor(() -> DBManager.getInstance().getMessages(ChannelManager.getInstance().getCountryChannel(), null, 50).stream()
                    .anyMatch(m -> "Hear ye".equals(m.msg) && m.post == 6 && m.sendState == MsgItem.SEND_SUCCESS));
            waitFor(() -> shows(chat, "Hear ye"));
        } finally {
            GameContext.hornCount = horns;
        }
    }

    @Test
    public void othersMessageIsAutoTranslatedByConfigWhileTheChatIsOpen() throws Exception {
        openCountryTab();
        // the shipped white list keeps Russian out of the Kingdom; the alliance has it
        mBob.say(ALLIANCE_ROOM, "Привет, Боб");
        ChatChannel alliance = ChannelManager.getInstance().getAllianceChannel();
        // No tap is needed: the stored alliance message gains the "[en]"-prefixed translation
        // while the chat is open.
        waitFor(() -> DBManager.getInstance().getMessages(alliance, null, 50).stream()
                .anyMatch(m -> "[en] Привет, Боб".equals(m.translateMsg)));
    }

    @Test
    public void gameOpensAOneToOneChat() throws Exception {
        IF game = startGame();
        shadowOf(game).getNextStartedActivity();
        meetBob();
        // a chat with another player is on top: it comes to the front showing Bob
        ServiceInterface.showChatActivity(game, "2000077", "Carol");
        ActivityController<ChatActivity> onTop = Robolectric.buildActivity(ChatActivity.class, shadowOf(game).getNextStartedActivity()).setup();
        idle();
        ServiceInterface.showChatActivity(game, mBob.uid, "Bob");
        // newIntent delivers Bob's intent to the ChatActivity already on top instead of building
        // another one.
        ChatActivity chat = onTop.newIntent(shadowOf(game).getNextStartedActivity()).get();
        idle();

        ((TextView) chat.findViewById(R.id.ecg_chatui_float_input_text)).setText("Hi Bob");
        chat.findViewById(R.id.ecg_chatui_float_input_send).performClick();
        JSONObject sent = mBob.next();
        // The sent frame is a user-to-user chat command, not a room command.
        assertEquals("chat.user", sent.optString("cmd"));
        assertEquals("Hi Bob", sent.optString("msg"));
    }

    @Test
    public void gamesSectForceNoticeShowsOnceWhenItsTabShows() throws Exception {
        IF game = startGame();
        shadowOf(game).getNextStartedActivity();
        // Gives the native adapter sect force info for this test; finally resets it to an empty
        // id.
        ECGNaviteAdapter.setSectForceInfo("force_7", 0);
        try {
            ECGNaviteAdapter.showForceNoticeMessage("The force gathers at dawn");
            ChatMainActivity.showActivity(game, 1);
            ChatMainActivity chat = open(shadowOf(game).getNextStartedActivity());
            // The notice waits while its tab is not on screen.
            assertEquals(0, tipsShown("The force gathers at dawn"));

            ViewPager pager = chat.findViewById(R.id.ecg_chatui_chat_view_pager);
            // Tab index 2 is the one whose showing brings up the force notice.
            pager.setCurrentItem(2);
            idle();
            assertEquals(1, tipsShown("The force gathers at dawn"));
            pager.setCurrentItem(0);
            idle();
            pager.setCurrentItem(2);
            idle();
            // Coming back to that tab does not show the notice a second time.
            assertEquals(1, tipsShown("The force gathers at dawn"));
        } finally {
            ECGNaviteAdapter.setSectForceInfo("", 0);
        }
    }

    @Test
    public void tooLongMessageIsRefusedWithItsTip() throws Exception {
        ChatMainActivity chat = openCountryTab();
        StringBuilder text = new StringBuilder();
        // Builds a 301-character text that must be refused.
        for (int i = 0; i < 301; i++) {
            text.append('a');
        }
        type(chat, text.toString());

        Dialog tip = ShadowDialog.getLatestDialog();
        // The expected tip text is read through LanguageManager by its key instead of being
        // written out.
        assertEquals(LanguageManager.getLangByKey("560000"),
                ((TextView) tip.findViewById(com.dalrolio.chatservice.R.id.cs__custom_dialog_message)).getText().toString());
        // The refused text stays in the input.
        assertEquals(text.toString(), ((TextView) chat.findViewById(R.id.ecg_chatui_float_input_text)).getText().toString());
        // Bob gets nothing within one second, so no frame went out.
        assertNull(mBob.frames.poll(1, TimeUnit.SECONDS));
    }

    @Test
    public void bannedPlayersSendFailsWithTheBanTip() throws Exception {
        ChatMainActivity chat = openCountryTab();
        // Loads the ban template, with its {0} placeholder, and the contact line; the tip joins
        // them.
        LanguageManager.initChatLanguage(Map.of("132372", "Banned for {0}. ", "132374", "Contact us"));
        // Bans the user until two hours from now; some time passes before the tip is built, so the
        // remaining time shows as 1:59 followed by seconds.
        ChatServerStandIn.ban(GameContext.uid, System.currentTimeMillis() + 2 * 3600 * 1000);
        try {
            type(chat, "Let me speak");
            waitFor(() -> Screens.visibleText(chat).stream().anyMatch(t ->
                    t.startsWith("ecg_chatui_chat_message_error_tip: Banned for 1:59:") && t.endsWith(". Contact us")));
        } finally {
            // Lifts the ban, with 0 as its end, even if the wait fails.
            ChatServerStandIn.ban(GameContext.uid, 0);
        }
        assertTrue(showsFailIcon(chat.getWindow().getDecorView()));
        // The failed send is kept in the database with SEND_FAILED and error code 105201.
        assertTrue(DBManager.getInstance().getMessages(ChannelManager.getInstance().getCountryChannel(), null, 50).stream()
                .anyMatch(m -> "Let me speak".equals(m.msg) && m.sendState == MsgItem.SEND_FAILED && "105201".equals(m.sendErrorCode)));
    }

    @Test
    public void voiceIsRecordedUploadedAndSentAndAReceivedOnePlays() throws Exception {
        ChatMainActivity chat = openCountryTab();
        // Grants the recording and storage permissions that the voice input asks for.
        shadowOf(chat.getApplication()).grantPermissions(Manifest.permission.RECORD_AUDIO, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        // Switches the input bar to voice so the record view can be pressed.
        chat.findViewById(R.id.ecg_chatui_float_input_voice).performClick();
        VoiceRecordView record = chat.findViewById(R.id.ecg_chatui_float_input_record);

        // Pressing starts recording and creates the empty file that recordingFile() looks for.
        record.dispatchTouchEvent(MotionEvent.obtain(0, SystemClock.uptimeMillis(), MotionEvent.ACTION_DOWN, 1, 1, 0));
        idle();
        // Robolectric's recorder writes nothing: the sound the microphone would give
        byte[] sound = {1, 2, 3, 4, 5, 6, 7, 8};
        // recordingFile() must run before this write, because it finds the file by its zero
        // length.
        Files.write(recordingFile(chat).toPath(), sound);
        // Three simulated seconds pass while the press is held, which gives the mediaDuration of 3
        // checked below.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
        record.dispatchTouchEvent(MotionEvent.obtain(0, SystemClock.uptimeMillis(), MotionEvent.ACTION_UP, 1, 1, 0));
        idle();

        JSONObject voice = mBob.next();
        JSONObject extra = voice.getJSONObject("extra");
        // 501 is the post that MessageUtils maps to the voice type.
        assertEquals(501, extra.getInt("post"));
        assertEquals(3, extra.getInt("mediaDuration"));
        assertTrue(extra.getString("mediaUrl"), extra.getString("mediaUrl").startsWith("http://127.0.0.1:"));
        // The upload URL serves back the same bytes that were recorded.
        try (InputStream in = new URL(extra.getString("mediaUrl")).openStream()) {
            assertArrayEquals(sound, in.readAllBytes());
        }

        // Bob sends it back as his, of 4 s: it is downloaded on tap and played.
        ShadowStatFs.registerStats(chat.getCacheDir(), 100, 100, 100);
        // Collects the files the media player is given as sources; the provider answers each with
        // a 4000 ms duration and no preparation delay.
        List<File> played = new ArrayList<>();
        ShadowMediaPlayer.setMediaInfoProvider(source -> {
            // The source's dataSource field is read by reflection and parsed as a Uri to get the
            // local file path.
            played.add(new File(Uri.parse(ReflectionHelpers.<String>getField(source, "dataSource")).getPath()));
            return new ShadowMediaPlayer.MediaInfo(4000, 0);
        });
        // Bob resends the same frame with a duration of 4, so his row reads "▶ 4''".
        extra.put("mediaDuration", 4);
        mBob.socket.send(voice.toString());
        waitFor(() -> !rowsShowing(chat.getWindow().getDecorView(), "▶ 4''").isEmpty());
        List<View> rows = rowsShowing(chat.getWindow().getDecorView(), "▶ 4''");
        // Taps the last matching row in tree order, which is Bob's newest one.
        rows.get(rows.size() - 1).performClick();
        waitFor(() -> played.size() == 1);
        // The played file holds the same bytes, so the download kept the content.
        assertArrayEquals(sound, Files.readAllBytes(played.get(0).toPath()));
        assertTrue(ReflectionHelpers.<MediaPlayer>getField(VoicePlayer.getInstance(), "mPlayer").isPlaying());
    }

    @Test
    public void typedEmojiGoAsTextAndAPickedStickerShowsAsItsPicture() throws Exception {
        ChatMainActivity chat = openCountryTab();
        // Emoji typed into the text field go as ordinary text with post 0.
        type(chat, "😀👍");
        JSONObject typed = mBob.next();
        assertEquals("😀👍", typed.optString("msg"));
        assertEquals(0, typed.optInt("post"));

        // the stickers that the config subscribes, picked in the input bar
        MessageManager.getInstance().mPreviousSendTime = 0;
        chat.findViewById(R.id.ecg_chatui_float_input_sticker).performClick();
        ListView stickers = (ListView) shadowOf(chat.getApplication()).getLatestPopupWindow().getContentView();
        assertEquals(1, stickers.getAdapter().getCount());
        stickers.performItemClick(null, 0, 0);
        JSONObject sticker = mBob.next();
        // Picking the sticker sends msg "100|sticker_smile" with post 303.
        assertEquals("100|sticker_smile", sticker.optString("msg"));
        assertEquals(303, sticker.optInt("post"));
        // The user's own row shows the sticker once its picture is loaded as a BitmapDrawable.
        waitFor(() -> showsSticker(chat.getWindow().getDecorView(), true));

        // Sending the same frame from Bob's socket makes it another player's message, so a row on
        // the other side must show it too.
        mBob.socket.send(sticker.toString());
        waitFor(() -> showsSticker(chat.getWindow().getDecorView(), false));
    }

    @Test
    public void presetStatementIsSent() throws Exception {
        ChatMainActivity chat = openCountryTab();
        // The first item of the preset popup is sent as msg "105301" with post 39.
        chat.findViewById(R.id.ecg_chatui_float_input_preset).performClick();
        ListView list = (ListView) shadowOf(chat.getApplication()).getLatestPopupWindow().getContentView();
        list.performItemClick(null, 0, 0);

        JSONObject preset = mBob.next();
        assertEquals("105301", preset.optString("msg"));
        assertEquals(39, preset.optInt("post"));
    }

    @Test
    public void othersAreShownByTheirNamesInTheChannelTheMessagesTabAndRecentContacts() throws Exception {
        IF game = startGame();
        ChatMainActivity chat = open(shadowOf(game).getNextStartedActivity());
        // Ann and Cid are extra players on their own sockets, closed in finally whether the test
        // passes or not.
        OtherPlayer ann = new OtherPlayer("3000101", "Ann");
        OtherPlayer cid = null;
        try {
            ann.say("Ann in the Kingdom");
            // Ann both speaks in the Kingdom and sends the user a private message.
            ann.tell(GameContext.uid, "Ann to you");
            // Cid, unknown to the chat, gets the user's private message a second later (times are seconds).
            Thread.sleep(1100);
            cid = new OtherPlayer("3000102", "Cid");
            MessageManager.getInstance().mPreviousSendTime = 0;
            // Channel type 2 with Cid's uid gives a private channel to a player the chat has not
            // met.
            ChatChannel toCid = ChannelManager.getInstance().getChannel(2, cid.uid);
            MessageManager.getInstance().sendMessage(toCid, "you to Cid");
            // The sending item is captured so the wait can check that it has left the sending
            // list.
            MsgItem sent = toCid.sendingMsgList.get(toCid.sendingMsgList.size() - 1);
            assertEquals("you to Cid", cid.next().optString("msg"));
            waitFor(() -> !toCid.sendingMsgList.contains(sent));
            // Cid, a partner only, is known by what the game answers; the newest contact comes first.
            JSONArray contacts = new JSONArray(ECGNaviteAdapter.getRecentContactListData(5));
            assertEquals(contacts.toString(), "Cid", contacts.getJSONObject(0).getString("userName"));
            assertEquals(contacts.toString(), "Ann", contacts.getJSONObject(1).getString("userName"));
            // Cid's name, known from the game's answer, must also be stored in the user table.
            assertEquals("Cid", DBManager.getInstance().getUser(cid.uid).userName);

            cid.say("Cid in the Kingdom");
            waitFor(() -> shows(chat, "Cid in the Kingdom"));
            assertTrue(Screens.visibleText(chat).toString(), Screens.visibleText(chat).containsAll(List.of(
                    "TextView: Ann", "ecg_chatui_chat_message_content: Ann in the Kingdom", "TextView: Cid")));

            // The argument 999 is expected to open the Messages tab, whose list is read below.
            ChatMainActivity.showActivity(game, 999);
            ChatMainActivity messages = open(shadowOf(game).getNextStartedActivity());
            RecyclerView list = messages.findViewById(R.id.ecg_chatui_custom_list);
            ConversationAdapter adapter = (ConversationAdapter) list.getAdapter();
            waitFor(() -> {
                // Ann's conversation may be off screen, so on every try the list scrolls to her
                // row before the visible text is checked.
                for (int i = 0; i < adapter.getItemCount(); i++) {
                    if (adapter.getItem(i).getConversation() != null && ann.uid.equals(adapter.getItem(i).getConversation().getId())) {
                        list.scrollToPosition(i);
                        idle();
                    }
                }
                return Screens.visibleText(messages).containsAll(List.of(
                        "TextView: Cid", "ecg_chatui_fragment_messages_item_content: you to Cid",
                        "TextView: Ann", "ecg_chatui_fragment_messages_item_content: Ann to you"));
            });
        } finally {
            ann.socket.close(1000, "");
            if (cid != null) {
                cid.socket.close(1000, "");
            }
        }
    }

    /**
     * Returns once the game has started its own activity, which stays queued for the caller to
     * take with getNextStartedActivity.
     */
    private static IF startGame() throws Exception {
        IF game = Robolectric.buildActivity(IF.class).setup().get();
        waitFor(() -> shadowOf(game).peekNextStartedActivity() != null);
        return game;
    }

    /** The game opens the chat on the country tab; Bob, another player there, is known to the game. */
    private ChatMainActivity openCountryTab() throws Exception {
        IF game = startGame();
        meetBob();
        return open(shadowOf(game).getNextStartedActivity());
    }

    private void meetBob() throws Exception {
        // Bob goes into UserManager with a name and the game's server id before his socket logs
        // in, so the chat knows him.
        UserInfo bob = new UserInfo("2000041");
        bob.userName = "Bob";
        bob.serverId = GameContext.serverId;
        UserManager.getInstance().putUser(bob);
        mBob = new OtherPlayer(bob.uid, bob.userName);
        MessageManager.getInstance().mPreviousSendTime = 0;
    }

    private static ChatMainActivity open(Intent intent) throws Exception {
        ChatMainActivity chat = Robolectric.buildActivity(ChatMainActivity.class, intent).setup().get();
        // One idle lets start-up work posted to the main looper run before the chat is used.
        idle();
        return chat;
    }

    private static long lawNotices() {
        // Counts every dialog shown in the test so far that contains the notice content view,
        // closed ones included.
        return ShadowDialog.getShownDialogs().stream()
                .filter(d -> d.findViewById(R.id.ecg_chatui_notice_dialog_content) != null).count();
    }

    private static void type(ChatMainActivity chat, String text) {
        ((TextView) chat.findViewById(R.id.ecg_chatui_float_input_text)).setText(text);
        chat.findViewById(R.id.ecg_chatui_float_input_send).performClick();
        // Sending is not checked here; callers read the frame with next() or look at the screen.
        idle();
    }

    private static boolean shows(ChatMainActivity chat, String text) {
        return Screens.visibleText(chat).contains("ecg_chatui_chat_message_content: " + text);
    }

    private static long tipsShown(String text) {
        return ShadowDialog.getShownDialogs().stream().filter(d -> {
            // A tip is a dialog whose content's first child is a TextView with exactly that text.
            View tip = ((ViewGroup) d.findViewById(android.R.id.content)).getChildAt(0);
            return tip instanceof TextView && text.contentEquals(((TextView) tip).getText());
        }).count();
    }

    private static boolean showsFailIcon(View view) {
        // Searches the view tree depth first for a shown fail icon in any message row.
        if (view.getId() == R.id.ecg_chatui_chat_message_fail && view.isShown()) {
            return true;
        }
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            if (showsFailIcon(((ViewGroup) view).getChildAt(i))) {
                return true;
            }
        }
        return false;
    }

    /** Whether an own (or another's) row shows the subscribed sticker as its downloaded picture. */
    private static boolean showsSticker(View view, boolean own) {
        // The message behind an image view is read from its msg_tag tag.
        Object item = view.getTag(R.id.msg_tag);
        if (view.getId() == R.id.ecg_chatui_chat_message_image && view.isShown() && item instanceof MsgItem
                && ((MsgItem) item).isSelfMsg() == own && "100|sticker_smile".equals(((MsgItem) item).msg)
                && ((ImageView) view).getDrawable() instanceof BitmapDrawable) {
            return true;
        }
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            if (showsSticker(((ViewGroup) view).getChildAt(i), own)) {
                return true;
            }
        }
        return false;
    }

    /** The shown message texts that read the given text, in list order. */
    private static List<View> rowsShowing(View view, String text) {
        List<View> rows = new ArrayList<>();
        // Collects every shown content text view reading exactly this text, in the order the tree
        // walk meets them.
        if (view.getId() == R.id.ecg_chatui_chat_message_content && view.isShown()
                && ((TextView) view).getText().toString().equals(text)) {
            rows.add(view);
        }
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            rows.addAll(rowsShowing(((ViewGroup) view).getChildAt(i), text));
        }
        return rows;
    }

    /** The file being recorded: the empty one in the chat's voice dir. */
    private static File recordingFile(ChatMainActivity chat) {
        // Looks in the external cache first and then the internal one; getExternalCacheDir can
        // return null, which is skipped.
        for (File cache : new File[]{chat.getExternalCacheDir(), chat.getCacheDir()}) {
            File[] files = cache == null ? null : new File(cache, "chat_voice").listFiles();
            for (int i = 0; files != null && i < files.length; i++) {
                // The file being recorded is the zero-byte one, since Robolectric's recorder
                // writes nothing.
                if (files[i].length() == 0) {
                    return files[i];
                }
            }
        }
        // No empty voice file means recording did not start.
        throw new AssertionError("not recording");
    }

    /** Another player, on the chat server stand-in in the country room. */
    private static final class OtherPlayer extends WebSocketListener {
        final String uid;
        final WebSocket socket;
        /**
         * Frames arrive on OkHttp's thread and are taken on the test thread, hence a blocking
         * queue.
         */
        final BlockingQueue<JSONObject> frames = new LinkedBlockingQueue<>();
        /**
         * Released by onOpen; the constructor waits up to 5 s for it.
         */
        final CountDownLatch opened = new CountDownLatch(1);

        OtherPlayer(String uid, String name) throws Exception {
            this.uid = uid;
            socket = new OkHttpClient().newWebSocket(new Request.Builder().url(ChatServerStandIn.getUrl()).build(), this);
            // OkHttp queues a frame sent before the socket opens, so the login goes out as soon as
            // the connection is up; it names both rooms, with channel types 0 and 1.
            socket.send(new JSONObject().put("cmd", "login").put("uid", uid).put("name", name).put("lastSeq", Integer.MAX_VALUE)
                    .put("rooms", new org.json.JSONArray().put(new JSONObject().put("roomId", COUNTRY_ROOM).put("channelType", 0))
                            .put(new JSONObject().put("roomId", ALLIANCE_ROOM).put("channelType", 1)))
                    .toString());
            assertTrue(opened.await(5, TimeUnit.SECONDS));
            // A 200 ms pause after opening, before the test uses this player.
            Thread.sleep(200);
        }

        @Override
        public void onOpen(WebSocket webSocket, okhttp3.Response response) {
            opened.countDown();
        }

        void say(String text) throws Exception {
            say(COUNTRY_ROOM, text);
        }

        void say(String room, String text) throws Exception {
            socket.send(new JSONObject().put("cmd", "chat.room").put("roomId", room).put("msg", text)
                    .put("post", 0).put("userLang", "en").put("sendTime", (int) (System.currentTimeMillis() / 1000)).toString());
            // The server also sends the message back to its sender; reading that echo here keeps
            // it out of the frames the test later takes with next().
            assertEquals(text, next().optString("msg"));
        }

        void tell(String toUid, String text) throws Exception {
            socket.send(new JSONObject().put("cmd", "chat.user").put("toUid", toUid).put("msg", text).put("userLang", "en")
                    .put("sendTime", (int) (System.currentTimeMillis() / 1000)).toString());
            assertEquals(text, next().optString("msg"));
        }

        /** The next message this player gets, while the chat's looper runs. */
        JSONObject next() throws Exception {
            // Up to 100 polls of 50 ms each, about five seconds, idling the main looper between
            // them so the chat can do the work that sends the frame.
            for (int i = 0; i < 100; i++) {
                JSONObject f = frames.poll(50, TimeUnit.MILLISECONDS);
                if (f != null) {
                    return f;
                }
                idle();
            }
            throw new AssertionError("no message");
        }

        @Override
        public void onMessage(WebSocket webSocket, String text) {
            try {
                // A frame that is not JSON throws on OkHttp's thread instead of being queued.
                frames.add(new JSONObject(text));
            } catch (Exception e) {
                throw new IllegalStateException(e);
            }
        }
    }

    interface Condition {
        /**
         * The check that waitFor repeats; it may throw, so checks can call next() or JSON code.
         */
        boolean met() throws Exception;
    }

    static void idle() {
        // Each idle advances the main looper clock by 100 ms and runs whatever falls due.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
    }

    /** Runs the main looper while the stand-in servers answer on their threads. */
    static void waitFor(Condition condition) throws Exception {
        // At most 100 rounds of a 50 ms sleep and an idle: about 5 s of wall time and 10 s of
        // looper time.
        for (int i = 0; i < 100 && !condition.met(); i++) {
            Thread.sleep(50);
            idle();
        }
        // The condition is checked once more, so a timeout fails with "timed out".
        assertTrue("timed out", condition.met());
    }
}
