/*
 * Runs Robolectric UI tests of the chat hub, its lists and the game's chat buttons, with other
 * players simulated over WebSocket. Each test starts the game, has peers send messages through
 * say(), and launches activities by waiting for the intent the previous screen fired and then
 * building it with start(). Progress is polled with await(), which advances the main looper and
 * sleeps between checks until a condition holds or ten seconds pass. Peer sockets and accepted
 * friends are recorded in fields so stop() can close and refuse them after every test.
 */
package com.dalrolio.ecg.chatui.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.dalrolio.chatservice.chatui.ChatUIManager;
import com.dalrolio.chatservice.chatui.mamager.ChatServiceManager;
import com.dalrolio.chatservice.model.ChannelManager;
import com.dalrolio.chatservice.view.recyclerrefreshview.MailListActivity;
import com.dalrolio.ecg.chatui.adapter.ConversationAdapter;
import com.dalrolio.ecg.chatui.fragment.ConversationFragment;
import com.dalrolio.ecg.chatui.fragment.FriendFragment;
import com.dalrolio.ecg.chatui.helper.GameAction;
import com.dalrolio.ecg.chatui.language.LanguageManager;
import com.dalrolio.ecg.chatui.lib.R;
import com.dalrolio.ecg.chatui.manager.FriendManager;
import com.dalrolio.ecg.chatui.viewmodel.IConversationView;
import com.dalrolio.ecg.chatui.viewmodel.IFriendView;
import com.dalrolio.ecg.chatui.viewmodel.impl.conversation.BlockConversationItem;
import com.dalrolio.ecg.chatui.viewmodel.impl.conversation.CustomListItem;
import com.dalrolio.ecg.chatui.viewmodel.impl.conversation.ModConversationItem;
import com.dalrolio.timeline.manager.HttpController;
import com.dalrolio.timeline.manager.TimelineCallback;
import com.dalrolio.timeline.model.TimelineItem;
import com.dalrolio.timeline.utils.ImageUtil;
import com.dalrolio.timeline.view.PersonCenterReviewActivity;
import com.dalrolio.timeline.widget.MultiImageView;

import java.io.File;
import java.net.URI;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;
import java.util.stream.IntStream;

import org.dalvaria.IF.ChatServerStandIn;
import org.dalvaria.IF.FileServerStandIn;
import org.dalvaria.IF.GameStarts;
import org.dalvaria.IF.IF;
import org.dalvaria.IF.Screens;
import org.dalvaria.util.GameContext;
import org.java_websocket.client.WebSocketClient;
import org.java_websocket.handshake.ServerHandshake;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLooper;

/**
 * The social hub and its friend, group, mod and block screens, and the game's ways into the chat, against
 * the chat server stand-in.
 */
@RunWith(RobolectricTestRunner.class)
public class HubTest {
    /**
     * Every socket opened by say(), kept open until stop() closes it so the peer's messages are
     * not cut off mid-test.
     */
    private final List<WebSocketClient> peers = new ArrayList<>();
    /**
     * Uids accepted as friends during a test; stop() refuses each one so later tests do not
     * inherit them.
     */
    private final List<String> friends = new ArrayList<>();
    private IF game;

    @Before
    public void start() throws Exception {
        // Blocks on the start future, so the game activity exists before any screen is driven.
        game = GameStarts.startAndLoadSwitches().get();
        // Chat screens depend on both the chat service and the chat UI being initialised, so the
        // test waits for both flags.
        await(() -> ChatServiceManager.hasInitChatService() && ChatUIManager.getInstance().hasInitChatUI());
    }

    @After
    public void stop() throws Exception {
        // Blocking close, so no peer socket outlives the test that opened it.
        for (WebSocketClient peer : peers) {
            peer.closeBlocking();
        }
        for (String uid : friends) {
            FriendManager.getInstance().refuseFriend(uid);
        }
    }

    @Test
    public void tabsSwitchAndConversationsShowUnreadAndSwipeDelete() throws Exception {
        say("2000021", 0, "one");
        MainActivity.showActivity(game);
        MainActivity main = start(game, MainActivity.class);
        RecyclerView list = main.findViewById(R.id.ecg_chatui_messages_list);
        // the row: the unread count, its time of day, who wrote (no name known: the uid), the last message
        await(() -> rowText(list, "2000021").matches("1\\|\\d\\d:\\d\\d\\|2000021\\|one\\|.*"));
        say("2000021", 0, "two");
        await(() -> rowText(list, "2000021").matches("2\\|\\d\\d:\\d\\d\\|2000021\\|two\\|.*"));
        // The bottom bar shows the total across every conversation row, not just this peer's, so
        // all rows are summed before the label is compared.
        int total = 0;
        for (int i = 0; i < list.getAdapter().getItemCount(); i++) {
            total += ((ConversationAdapter) list.getAdapter()).getItem(i).getUnreadCount();
        }
        assertTrue(Screens.visibleText(main).contains("ecg_chatui_bottombar_unread: " + total));

        main.findViewById(R.id.ecg_chatui_bottombar_friend).performClick();
        // Tab switches post fragment transactions, so the looper must run before the hidden and
        // visible states are checked.
        idle();
        assertTrue(main.getSupportFragmentManager().findFragmentByTag(ConversationFragment.class.getName()).isHidden());
        assertTrue(main.getSupportFragmentManager().findFragmentByTag(FriendFragment.class.getName()).isVisible());
        main.findViewById(R.id.ecg_chatui_bottombar_message).performClick();
        idle();

        // Swiping requires a laid-out row view; the holder is found by the row's adapter position
        // after returning to the messages tab.
        View rowView = list.findViewHolderForAdapterPosition(row(list, "2000021")).itemView;
        // The swipe reveals the delete button; its label is then checked against the language key
        // before it is clicked.
        swipeLeft(rowView);
        assertTrue(Screens.visibleText(main).contains("ecg_chatui_fragment_messages_item_delete: " + LanguageManager.getLangKey("115890")));
        rowView.findViewById(R.id.ecg_chatui_fragment_messages_item_delete).performClick();
        // The row vanishing from the adapter confirms that the delete went through, not just that
        // the button was pressed.
        await(() -> row(list, "2000021") < 0);
    }

    @Test
    public void friendIsAcceptedRefusedShieldedAndUnshielded() throws Exception {
        say("2000022", 0, "add me");
        NewFriendActivity.showActivity(game);
        RecyclerView requests = start(game, NewFriendActivity.class).findViewById(R.id.ecg_chatui_new_friend_list);
        // The request only appears once the peer's message has come through, so the row is awaited
        // before its button is read.
        await(() -> row(requests, "2000022") >= 0);
        TextView button = button(requests, "2000022");
        assertEquals(LanguageManager.getLangKey("132516"), button.getText().toString());
        button.performClick();
        // Clicking the request button accepts it, and the label changes to the next language key.
        await(() -> LanguageManager.getLangKey("132517").equals(button(requests, "2000022").getText().toString()));

        ChatFriendActivity.showActivity(game);
        RecyclerView friendList = start(game, ChatFriendActivity.class).findViewById(R.id.ecg_chatui_friend_list);
        await(() -> row(friendList, "2000022") >= 0);

        // The same button is clicked again and must change back to the first label, and only then
        // is the shielding tested.
        button(requests, "2000022").performClick();
        await(() -> LanguageManager.getLangKey("132516").equals(button(requests, "2000022").getText().toString()));

        // Shielding the peer must add it to both the shielded-friend list and the
        // blocked-conversation list, each checked in its own activity.
        GameAction.shieldUser("2000022", "peer");
        ShieldFriendActivity.showActivity(game);
        RecyclerView shielded = start(game, ShieldFriendActivity.class).findViewById(R.id.ecg_chatui_new_friend_list);
        await(() -> row(shielded, "2000022") >= 0);
        BlockConversationActivity.showActivity(game);
        RecyclerView blocked = start(game, BlockConversationActivity.class).findViewById(R.id.ecg_chatui_messages_list);
        await(() -> row(blocked, "2000022") >= 0);

        // Clicking the button in the shielded list changes its label to a third key.
        button(shielded, "2000022").performClick();
        await(() -> LanguageManager.getLangKey("132518").equals(button(shielded, "2000022").getText().toString()));
    }

    @Test
    public void friendRequestIsARowOfTheFriendsTabThatOpensTheRequests() throws Exception {
        say("2000028", 0, "add me");
        MainActivity.showActivity(game);
        MainActivity main = start(game, MainActivity.class);
        main.findViewById(R.id.ecg_chatui_bottombar_friend).performClick();
        RecyclerView friendList = main.findViewById(R.id.ecg_chatui_friend_list);
        await(() -> row(friendList, "2000028") >= 0);
        assertEquals(LanguageManager.getLangKey("132516"), button(friendList, "2000028").getText().toString());
        // Clicking the request row in the friends tab must start NewFriendActivity rather than a
        // chat.
        clickRow(friendList, row(friendList, "2000028"));
        await(main, NewFriendActivity.class);
    }

    @Test
    public void groupIsCreatedRenamedJoinedListedAndQuit() throws Exception {
        for (String uid : new String[]{"2000024", "2000025"}) {
            say(uid, 0, "hi");
            // A peer's first message arrives as a friend request; it must be listed before
            // acceptFriend can act on it.
            await(() -> FriendManager.getInstance().querySingleNewFriendList().blockingGet().getFriendList().stream()
                    .anyMatch(f -> uid.equals(f.getFriend().getFriendId())));
            FriendManager.getInstance().acceptFriend(uid);
            // Recorded so stop() refuses the friendship after the test.
            friends.add(uid);
        }
        MainActivity.showActivity(game);
        MainActivity main = start(game, MainActivity.class);
        main.findViewById(R.id.ecg_chatui_actionbar_add).performClick();
        // The add button opens the friend picker; choosing one friend creates a group, and the
        // resulting ChatActivity intent carries the group id.
        choose(main, "2000024");
        Intent chat = await(main, ChatActivity.class);
        String groupId = chat.getStringExtra("conversation_id");
        // The group's chat is built and left open so the test can check that it also handles the
        // quit.
        Robolectric.buildActivity(ChatActivity.class, chat).setup();

        // The chat intent is copied with only its class changed, so the info screen gets the same
        // conversation_id extra.
        GroupChatInfoActivity info = Robolectric.buildActivity(GroupChatInfoActivity.class,
                new Intent(chat).setClass(game, GroupChatInfoActivity.class)).setup().get();
        TextView name = info.findViewById(R.id.ecg_chatui_chat_group_name);
        await(() -> name.getText().length() > 0);
        info.findViewById(R.id.ecg_chatui_chat_eidt_name_button).performClick();
        AlertDialog dialog = (AlertDialog) ShadowAlertDialog.getLatestDialog();
        ((EditText) shadowOf(dialog).getView()).setText("Raiders");
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        await(() -> "Raiders".contentEquals(name.getText()));

        RecyclerView members = info.findViewById(R.id.ecg_chatui_chat_group_member_list);
        // After creation the member grid holds three rows; its last row opens the picker, and
        // adding one friend brings the count to four.
        await(() -> members.getAdapter().getItemCount() == 3);
        clickRow(members, members.getAdapter().getItemCount() - 1);
        choose(info, "2000025");
        await(() -> members.getAdapter().getItemCount() == 4);

        info.findViewById(R.id.ecg_chatui_chat_group_member_expand).performClick();
        RecyclerView all = start(info, GroupMemberActivity.class).findViewById(R.id.ecg_chatui_group_members_list);
        // The full member list shown by GroupMemberActivity is expected to hold three rows at this
        // point.
        await(() -> all.getAdapter().getItemCount() == 3);

        info.findViewById(R.id.ecg_chatuichat_group_quit_button).performClick();
        ((AlertDialog) ShadowAlertDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        await(info::isFinishing);
        // The group's chat, still open, hears of the quit too; the group stays gone.
        RecyclerView list = main.findViewById(R.id.ecg_chatui_messages_list);
        await(() -> row(list, groupId) < 0);
        // An extra second of looper time lets any late update run, so the checks below show the
        // group is not re-added afterwards.
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
        assertTrue(ChannelManager.getInstance().getAllMsgChannelById("message").stream().noneMatch(c -> groupId.equals(c.channelID)));
        assertTrue(row(list, groupId) < 0);
    }

    @Test
    public void modListShowsModConversations() throws Exception {
        say("2000023", 1, "from a mod");
        ModConversationActivity.showActivity(game);
        RecyclerView modList = start(game, ModConversationActivity.class).findViewById(R.id.ecg_chatui_messages_list);
        // A message sent with mailType 1 must show up in the mod conversation list.
        await(() -> row(modList, "2000023") >= 0);
    }

    @Test
    public void timelineAndProfileTabsShowAndCustomTabOpensTheLists() throws Exception {
        // A mod message and a message from a shielded peer are sent so that the mod row and the
        // blocked row exist in the custom list.
        say("2000026", 1, "from a mod");
        GameAction.shieldUser("2000027", "peer");
        say("2000027", 0, "blocked");
        // Drains the ChatMainActivity launch the game fired at start, so the next await picks up
        // the launch made by showActivity.
        await(game, ChatMainActivity.class);
        ChatMainActivity.showActivity(game, 999);
        ChatMainActivity chat = start(game, ChatMainActivity.class);
        RecyclerView custom = chat.findViewById(R.id.ecg_chatui_custom_list);
        // rows and opens are paired by index: a row of rows[i] must start opens[i] when clicked.
        Class<?>[] rows = {CustomListItem.FriendItem.class, CustomListItem.ShieldItem.class, ModConversationItem.class, BlockConversationItem.class};
        Class<?>[] opens = {ChatFriendActivity.class, ShieldFriendActivity.class, ModConversationActivity.class, BlockConversationActivity.class};
        for (int i = 0; i < rows.length; i++) {
            Class<?> type = rows[i];
            // A one-element array, because the lambda cannot assign a local variable; it carries
            // the found position out of await.
            int[] at = {-1};
            await(() -> (at[0] = IntStream.range(0, custom.getAdapter().getItemCount())
                    .filter(r -> type.isInstance(((ConversationAdapter) custom.getAdapter()).getItem(r))).findFirst().orElse(-1)) >= 0);
            // The row is scrolled to and the looper run so its view holder exists before it is
            // clicked.
            custom.scrollToPosition(at[0]);
            idle();
            custom.findViewHolderForAdapterPosition(at[0]).itemView.findViewById(R.id.ecg_chatui_fragment_messages_item).performClick();
            await(chat, opens[i]);
        }

        MainActivity.showActivity(game);
        MainActivity main = start(game, MainActivity.class);
        main.findViewById(R.id.ecg_chatui_bottombar_timeline).performClick();
        ViewGroup titleBar = main.findViewById(com.dalrolio.timeline.R.id.main_title_bar);
        // The title bar's first child only works once the timeline user has loaded, so both are
        // awaited.
        await(() -> titleBar.isShown() && com.dalrolio.timeline.manager.UserManager.getInstance().user != null);
        titleBar.getChildAt(0).performClick();
        await(main, PersonCenterReviewActivity.class);
        main.findViewById(R.id.ecg_chatui_bottombar_profile).performClick();
        idle();
        assertTrue(Screens.visibleText(main).contains("ecg_chatui_profile_name: " + GameContext.userName));
        // the titles are the game's words, not the keys they are looked up by
        assertFalse(Screens.visibleText(main).toString(), Screens.visibleText(main).stream().anyMatch(t -> t.matches(".*: (\\d{5,}|个人信息)")));
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    @Config(qualifiers = "w360dp-h640dp-xhdpi")
    public void gameScreenButtonsOpenTheChatTheHubAndTheMailListWithItsUnreadCounts() throws Exception {
        say("2000028", 0, "one");
        // each say is a connection of its own: "two" is said once "one" is in
        await(() -> ChannelManager.getInstance().getAllMailChannel().stream().anyMatch(c -> c.channelID.equals("2000028") && c.unreadCount == 1));
        say("2000028", 0, "two");
        say("2000029", 0, "three");
        await(() -> ChannelManager.getInstance().getAllMailChannel().stream()
                .filter(c -> c.channelID.equals("2000028") && c.unreadCount == 2 || c.channelID.equals("2000029") && c.unreadCount == 1).count() == 2);
        await(game, ChatMainActivity.class); // the start's own
        game.findViewById(org.dalvaria.IF.R.id.if_chat).performClick();
        await(game, ChatMainActivity.class);
        game.findViewById(org.dalvaria.IF.R.id.if_hub).performClick();
        await(game, MainActivity.class);
        game.findViewById(org.dalvaria.IF.R.id.if_mail).performClick();
        MailListActivity mail = start(game, MailListActivity.class);
        // The mail list's RecyclerView is the first child of the first child of the content view.
        RecyclerView list = (RecyclerView) ((ViewGroup) ((ViewGroup) mail.findViewById(android.R.id.content)).getChildAt(0)).getChildAt(0);
        List<String> rows = new ArrayList<>();
        for (int i = 0; i < list.getAdapter().getItemCount(); i++) {
            // Each row is scrolled to and the looper run before it is read, since only rows in
            // view have holders.
            list.scrollToPosition(i);
            idle();
            View row = list.findViewHolderForAdapterPosition(i).itemView;
            // each row shows a picture: the default head, as no head picture is known
            assertNotNull(((ImageView) row.findViewById(com.dalrolio.chatservice.R.id.item_icon)).getDrawable());
            rows.add(texts(row));
        }
        // each row: who wrote (no name known: the uid), the last message, its time today, the unread count
        String time = "\\|\\d\\d:\\d\\d\\|";
        // For example, a row reading "2000028|two|14:05|2|" matches the first pattern; both peers'
        // rows must match for the test to pass.
        assertTrue(rows.toString(), rows.stream().anyMatch(r -> r.matches("2000028\\|two" + time + "2\\|"))
                && rows.stream().anyMatch(r -> r.matches("2000029\\|three" + time + "1\\|")));
        Screens.screenshot(mail, new File("target/screenshots/mail_list.png"));
    }

    @Test
    public void timelinePostsPictureLoadsFromTheImageHost() throws Exception {
        MainActivity.showActivity(game);
        MainActivity main = start(game, MainActivity.class);
        main.findViewById(R.id.ecg_chatui_bottombar_timeline).performClick();
        await(() -> com.dalrolio.timeline.manager.UserManager.getInstance().user != null);
        // a post with a picture, uploaded to the image host as the post editor does
        TimelineItem post = new TimelineItem();
        post.setCreateUid(com.dalrolio.timeline.manager.UserManager.getInstance().user.getUid());
        // The topic type and media list are built as the post editor builds them, and the picture
        // is uploaded to the image host first.
        post.setTopicType(2);
        post.setText("a picture");
        post.setMediaInfo(new ArrayList<>(List.of(ImageUtil.sendImageToAws(main, FileServerStandIn.FILES_DIR + "/g044.png"))));
        post.setCreateTime(System.currentTimeMillis());
        boolean[] posted = new boolean[1];
        HttpController.getInstance().createTopic(post, new TimelineCallback() {
            // Only success sets the flag; on failure it stays false and the await below ends with
            // "timed out".
            @Override public void onSuccess(String bodyJson) { posted[0] = true; }
            @Override public void onFailed(int errorCode, String msgJson) { }
            @Override public void onFinish() { }
        });
        await(() -> posted[0]);

        // each show of the tab reloads the feed
        main.findViewById(R.id.ecg_chatui_bottombar_message).performClick();
        main.findViewById(R.id.ecg_chatui_bottombar_timeline).performClick();
        await(() -> {
            MultiImageView pictures = main.findViewById(com.dalrolio.timeline.R.id.multiImagView);
            return pictures != null && pictures.isShown()
                    && ((ImageView) ((ViewGroup) pictures.getChildAt(0)).getChildAt(0)).getDrawable() != null;
        });
    }

    /** Ticks the friend in the picker that the activity opened, confirms, and hands the result back. */
    private void choose(Activity from, String uid) throws Exception {
        // The picker must have been started by from; its intent is consumed here and reused for
        // receiveResult so the caller sees a reply to its own request.
        Intent intent = await(from, FriedChoiceActivity.class);
        FriedChoiceActivity choice = Robolectric.buildActivity(FriedChoiceActivity.class, intent).setup().get();
        RecyclerView list = choice.findViewById(R.id.ecg_chatui_friend_choice_list);
        await(() -> row(list, uid) >= 0);
        clickRow(list, row(list, uid));
        choice.findViewById(R.id.ecg_chatuichat_friend_choice_button).performClick();
        // The picker's result code and intent are passed back to from by hand, since nothing
        // routes them between activities in the test.
        shadowOf(from).receiveResult(intent, shadowOf(choice).getResultCode(), shadowOf(choice).getResultIntent());
    }

    private static void swipeLeft(View view) {
        // The events share one down time and are 10 ms apart, so the view sees them as a single
        // gesture.
        long t = SystemClock.uptimeMillis();
        float y = view.getHeight() / 2f;
        int[] actions = {MotionEvent.ACTION_DOWN, MotionEvent.ACTION_MOVE, MotionEvent.ACTION_MOVE, MotionEvent.ACTION_UP};
        // The touch starts 10 px from the right edge and ends 400 px from it; with a width of 1000
        // the x values are 990, 900, 600 and 600, all at mid-height.
        float[] xs = {view.getWidth() - 10, view.getWidth() - 100, view.getWidth() - 400, view.getWidth() - 400};
        for (int i = 0; i < actions.length; i++) {
            MotionEvent event = MotionEvent.obtain(t, t + i * 10, actions[i], xs[i], y, 0);
            view.dispatchTouchEvent(event);
            // Each obtained event goes back to the pool once it has been dispatched.
            event.recycle();
        }
    }

    private static void clickRow(RecyclerView list, int row) {
        // The row must already be laid out, or the holder is null; callers scroll to it or wait
        // for it first.
        list.findViewHolderForAdapterPosition(row).itemView.performClick();
        idle();
    }

    private static TextView button(RecyclerView list, String uid) {
        // the row is laid out once it is scrolled to (other tests' requests may come before it)
        int position = row(list, uid);
        list.scrollToPosition(position);
        idle();
        return list.findViewHolderForAdapterPosition(position).itemView.findViewById(R.id.ecg_chatui_friends_item_button);
    }

    /** The shown texts of the list's row of the uid, each followed by "|". */
    private static String rowText(RecyclerView list, String uid) {
        int position = row(list, uid);
        // Returning an empty string for a missing or unbound row lets await just retry its pattern
        // instead of throwing.
        if (position < 0) {
            return "";
        }
        list.scrollToPosition(position);
        idle();
        RecyclerView.ViewHolder holder = list.findViewHolderForAdapterPosition(position);
        return holder == null ? "" : texts(holder.itemView);
    }

    /**
     * Walks the tree depth first and joins each visible TextView's text followed by "|", so a row
     * reads as for example "1|12:30|2000021|one|".
     */
    private static String texts(View view) {
        // A view that is GONE or INVISIBLE is skipped along with all of its children.
        if (view.getVisibility() != View.VISIBLE) {
            return "";
        }
        if (view instanceof TextView) {
            return ((TextView) view).getText() + "|";
        }
        StringBuilder out = new StringBuilder();
        // The loop condition also guards non-ViewGroup leaves, which add nothing.
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            out.append(texts(((ViewGroup) view).getChildAt(i)));
        }
        return out.toString();
    }

    /** The row whose friend or conversation id starts with the uid, or -1. */
    private static int row(RecyclerView list, String uid) {
        BaseQuickAdapter<?, ?> adapter = (BaseQuickAdapter<?, ?>) list.getAdapter();
        for (int i = 0; i < adapter.getItemCount(); i++) {
            Object item = adapter.getItem(i);
            String id = null;
            // Friend rows are matched by friend id and conversation rows by conversation id; a row
            // with neither is skipped.
            if (item instanceof IFriendView && ((IFriendView) item).getFriend() != null) {
                id = ((IFriendView) item).getFriend().getFriendId();
            } else if (item instanceof IConversationView && ((IConversationView) item).getConversation() != null) {
                id = ((IConversationView) item).getConversation().getId();
            }
            // Matching by prefix means the first row whose id begins with the uid is returned.
            if (id != null && id.startsWith(uid)) {
                return i;
            }
        }
        return -1;
    }

    private static Intent await(Activity from, Class<?> cls) throws Exception {
        Intent[] found = new Intent[1];
        await(() -> {
            // Each poll consumes one started intent; any intent for another class is dropped, so
            // launches must be awaited in the order they happen.
            Intent intent = shadowOf(from).getNextStartedActivity();
            if (intent != null && cls.getName().equals(intent.getComponent().getClassName())) {
                found[0] = intent;
            }
            return found[0] != null;
        });
        return found[0];
    }

    private static <T extends Activity> T start(Activity from, Class<T> cls) throws Exception {
        // setup() takes the activity through create, start and resume before it is returned.
        return Robolectric.buildActivity(cls, await(from, cls)).setup().get();
    }

    private void say(String uid, int mailType, String msg) throws Exception {
        WebSocketClient peer = new WebSocketClient(new URI(ChatServerStandIn.getUrl())) {
            @Override public void onOpen(ServerHandshake handshake) { }
            @Override public void onMessage(String message) { }
            @Override public void onClose(int code, String reason, boolean remote) { }
            @Override public void onError(Exception ex) { }
        };
        peers.add(peer);
        // Waits for the handshake, so both sends below go out on an open connection.
        peer.connectBlocking();
        // The peer logs in as uid first, so the chat message that follows is sent from that uid to
        // the game's user.
        peer.send(new JSONObject().put("cmd", "login").put("uid", uid).toString());
        peer.send(new JSONObject().put("cmd", "chat.user").put("toUid", GameContext.uid).put("msg", msg).put("mailType", mailType).put("userLang", "en")
                .put("sendTime", (int) (System.currentTimeMillis() / 1000)).toString());
    }

    private static void idle() {
        // Runs main-looper work that is due within the next 50 ms of simulated time.
        ShadowLooper.idleMainLooper(50, TimeUnit.MILLISECONDS);
    }

    private static void await(BooleanSupplier done) throws Exception {
        // The ten-second limit is wall-clock time, measured from the first check.
        long end = System.currentTimeMillis() + 10000;
        while (!done.getAsBoolean()) {
            assertTrue("timed out", System.currentTimeMillis() < end);
            // Each round runs posted work and sleeps 20 ms of real time, so that work from the
            // socket threads can arrive; this allows at most about 500 checks before the assertion
            // fails.
            ShadowLooper.idleMainLooper(20, TimeUnit.MILLISECONDS);
            Thread.sleep(20);
        }
    }
}
