/*
 * Exercises the red package screens of the chat UI inside a game activity built by Robolectric.
 * Before each test, startGame waits until the switch listener reports that loading is done. Each
 * test then builds the send, chat or detail screen from an intent that the game or the test
 * starts. Payment is steered through the static ECGNativeJniAdapter.paymentAnswer, which a test
 * sets before building the send screen and the @After method resets. Package status and language
 * strings are seeded in GameContext and LanguageManager before the screens read them, and detail
 * data is pushed in as JSON through ECGNaviteAdapter.
 */
package com.dalrolio.ecg.chatui.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.content.Intent;
import android.widget.TextView;

import com.dalrolio.chatservice.chatui.handler.HandlerManager;
import com.dalrolio.chatservice.chatui.mamager.RedPackageManager;
import com.dalrolio.chatservice.gswitch.SwitchManager;
import com.dalrolio.chatservice.model.ChatChannel;
import com.dalrolio.chatservice.model.LanguageManager;
import com.dalrolio.chatservice.model.MsgItem;
import com.dalrolio.chatservice.ndk.ECGNativeJniAdapter;
import com.dalrolio.chatservice.ndk.ECGNaviteAdapter;
import com.dalrolio.ecg.chatui.lib.R;

import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import org.dalvaria.IF.IF;
import org.dalvaria.IF.Screens;
import org.dalvaria.util.GameContext;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

/** Red packages: the send screen with the game's pay items and payment, the open dialog, the detail screen. */
@RunWith(RobolectricTestRunner.class)
public class RedPackageTest {

    /**
     * The started game activity; every started intent the tests read is taken from its shadow.
     */
    private IF game;

    @Before
    public void startGame() throws Exception {
        // The latch only counts down once onAfter fires. It must be set up before the game
        // activity is built, or the signal could come before anyone waits for it.
        CountDownLatch switches = new CountDownLatch(1);
        SwitchManager.addSingleListener(new SwitchManager.Listener() {
            @Override
            public void onBefore() {
            }

            @Override
            public void onAfter() {
                switches.countDown();
            }
        });
        game = Robolectric.buildActivity(IF.class).setup().get();
        // Fails the setup if the switches do not report done within 20 seconds; the idle that
        // follows runs the work they posted to the main looper.
        assertTrue(switches.await(20, TimeUnit.SECONDS));
        ShadowLooper.idleMainLooper();
    }

    @After
    public void unpaid() {
        // paymentAnswer is static, so it is set back to false here. Otherwise a test that pays
        // would leave later tests paying too.
        ECGNativeJniAdapter.paymentAnswer = false;
    }

    private RedPackageInfoActivity sendScreen() {
        // Opens the send screen for the conversation "alliance1" with type 2.
        Intent intent = new Intent(game, RedPackageInfoActivity.class)
                .putExtra("conversation_id", "alliance1").putExtra("conversation_type", 2);
        RedPackageInfoActivity screen = Robolectric.buildActivity(RedPackageInfoActivity.class, intent).setup().get();
        // Runs the main-looper work the screen posted during setup, such as filling in its item
        // and price, before any test reads them.
        ShadowLooper.idleMainLooper();
        return screen;
    }

    /**
     * Throws ClassCastException if the view under id is not a TextView, and NullPointerException
     * if the activity has no such view.
     */
    private static String text(android.app.Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    @Test
    public void sendScreenShowsTheGamesDearestItemAndRefusesACountOutOfRange() {
        RedPackageInfoActivity screen = sendScreen();
        // The count and price come from the pay item that the game supplies, not from anything the
        // test sets.
        assertEquals("500", text(screen, R.id.red_package_current_count_content));
        assertEquals("$4.99", text(screen, R.id.red_package_pay_button_content));

        ((TextView) screen.findViewById(R.id.red_package_count_content)).setText("31");
        screen.findViewById(R.id.red_package_pay_button_container).performClick();

        assertTrue(ShadowDialog.getLatestDialog().isShowing());
        assertEquals("", text(screen, R.id.red_package_count_content));
        assertFalse(screen.isFinishing());
    }

    @Test
    public void unpaidPaymentShowsTheBillingsFailure() {
        // paymentAnswer is false here because of the @After reset, so the billing answer is a
        // failure.
        RedPackageInfoActivity screen = sendScreen();
        ((TextView) screen.findViewById(R.id.red_package_count_content)).setText("10");
        screen.findViewById(R.id.red_package_pay_button_container).performClick();
        ShadowLooper.idleMainLooper();

        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        // The dialog's text is every TextView in it joined with "|", so it only has to contain the
        // failure message.
        assertTrue(viewText(dialog).contains(ECGNativeJniAdapter.UNPAID_MESSAGE));
        dialogConfirm(dialog);
        assertFalse(screen.isFinishing());
    }

    @Test
    public void paidRedPackageHandsOverToTheGame() {
        // Must be set before the pay click, since the answer is read during payment.
        ECGNativeJniAdapter.paymentAnswer = true;
        RedPackageInfoActivity screen = sendScreen();
        ((TextView) screen.findViewById(R.id.red_package_count_content)).setText("10");
        screen.findViewById(R.id.red_package_pay_button_container).performClick();

        // A paid send closes the screen and hands control back by starting the game activity.
        assertTrue(screen.isFinishing());
        assertEquals(IF.class.getName(), Shadows.shadowOf(screen).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void redPackageMessageOpensItsDialogWithItsStateAndOpenAsksTheGame() throws Exception {
        // The status is seeded before the tap so that the open dialog and the later game answer
        // (3) both read it.
        GameContext.RED_PACKAGE_STATUS.put("rp3_1", 3);
        MsgItem msg = new MsgItem("u2", true, false, 1, MsgItem.POST_RED_PACKAGE, "gift", 0);
        msg.attachmentId = "rp3_1";
        msg.messageState = 2;
        ChatMainActivity.showActivity(game, 2);
        // ChatMainActivity is built from the intent that showActivity asked the game to start.
        ChatMainActivity chat = Robolectric.buildActivity(ChatMainActivity.class, Shadows.shadowOf(game).getNextStartedActivity()).setup().get();
        HandlerManager.getInstance().getRedPackageHandler().handleOnClick(chat, msg);

        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        // For a package whose seeded status is 3, the open dialog shows the warning text of key
        // 104978.
        assertEquals(LanguageManager.getLangByKey("104978"), ((TextView) dialog.findViewById(R.id.red_package_warning)).getText().toString());

        // the game answers the package's status (3, finished), which the detail screen shows
        dialog.findViewById(R.id.red_package_open_btn).performClick();
        dialog.findViewById(R.id.red_package_detail).performClick();
        // The detail screen is built from the intent the detail click started. detailIntent skips
        // any other starts queued before it.
        Robolectric.buildActivity(RedPackageDetailActivity.class, detailIntent()).setup();
        // Polls up to 100 times at 20 ms, about 2 seconds, until a new dialog replaces the open
        // one. It never fails by itself: on timeout the assertion below reads the old dialog.
        for (int i = 0; i < 100 && ShadowDialog.getLatestDialog() == dialog; i++) {
            Thread.sleep(20);
            ShadowLooper.idleMainLooper();
        }
        // The trailing "|" means the new dialog holds exactly one TextView, whose text is key
        // 650484.
        assertEquals(LanguageManager.getLangByKey("650484") + "|", viewText(ShadowDialog.getLatestDialog()));
    }

    @Test
    public void detailScreenShowsTheGamesDetailData() {
        // The language map is copied so that the override of key 104991 only reaches the chat
        // language set here. Its template turns receiveCount and count into, for example, "2/10
        // opened".
        Map<String, String> lang = new HashMap<>(GameContext.LANGUAGE);
        lang.put("104991", "{0}/{1} opened");
        LanguageManager.initChatLanguage(lang);
        MsgItem msg = new MsgItem("u2", true, false, 1, MsgItem.POST_RED_PACKAGE, "gift", 0);
        msg.attachmentId = "rp1_1";
        msg.messageState = 2;
        // Asks the game to start the detail screen; detailIntent picks that start out of the
        // game's queue.
        RedPackageManager.showRedPackageDetail(game, msg, "viewRedPackage");
        RedPackageDetailActivity screen = Robolectric.buildActivity(RedPackageDetailActivity.class, detailIntent()).setup().get();

        // Given receiveCount 2 and count 10, the status line must read "2/10 opened". The two
        // records must show up as rows with their names.
        ECGNaviteAdapter.notifRedPacketReceiveDetailData(5, "{\"info\":{\"id\":\"rp1\",\"count\":10,\"receiveCount\":2,"
                + "\"goldCount\":500,\"uid\":\"u2\",\"name\":\"Ann\",\"time\":1546300800000},\"ext\":{\"serverId\":1},\"status\":1,"
                + "\"records\":[{\"uid\":\"u3\",\"name\":\"Ben\",\"value\":60},{\"uid\":\"u4\",\"name\":\"Cid\",\"value\":40}]}");
        ShadowLooper.idleMainLooper();

        assertEquals("2/10 opened", text(screen, R.id.ecg_chatui_chat_red_package_receive_status));
        String rows = Screens.visibleText(screen).toString();
        assertTrue(rows, rows.contains("Ben") && rows.contains("Cid"));

        // a package nobody has opened yet comes with no records
        ECGNaviteAdapter.notifRedPacketReceiveDetailData(5, "{\"info\":{\"id\":\"rp1\",\"count\":10,\"receiveCount\":0,"
                + "\"goldCount\":500,\"uid\":\"u2\",\"name\":\"Ann\",\"time\":1546300800000},\"ext\":{\"serverId\":1},\"status\":1}");
        ShadowLooper.idleMainLooper();
        assertEquals("0/10 opened", text(screen, R.id.ecg_chatui_chat_red_package_receive_status));
    }

    @Test
    public void playerNewToTheAllianceMayNotSend() {
        ChatChannel alliance = new ChatChannel(1, "alliance1");
        assertTrue(RedPackageManager.getInstance().isRedPackageEnable(alliance));
        // The join time is global game state. It is saved here and put back in the finally block,
        // so a failed assertion cannot leave a fresh join time for later tests.
        long joinTime = GameContext.allianceJoinTime;
        // Join time is kept in seconds. Setting it to the current second makes the player newest
        // in the alliance, and the check must then refuse sending.
        GameContext.allianceJoinTime = System.currentTimeMillis() / 1000;
        try {
            assertFalse(RedPackageManager.getInstance().isRedPackageEnable(alliance));
        } finally {
            GameContext.allianceJoinTime = joinTime;
        }
    }

    /** The detail screen's start (the game may have opened the chat's main screen first). */
    private Intent detailIntent() {
        Intent started;
        // Consumes started intents in order until one targets RedPackageDetailActivity. If none is
        // left, getNextStartedActivity returns null and the loop fails with NullPointerException.
        do {
            started = Shadows.shadowOf(game).getNextStartedActivity();
        } while (!RedPackageDetailActivity.class.getName().equals(started.getComponent().getClassName()));
        return started;
    }

    private static String viewText(Dialog dialog) {
        StringBuilder out = new StringBuilder();
        // Walks the dialog's whole view tree from the decor view, so the text covers all content,
        // including titles and buttons.
        collect(dialog.getWindow().getDecorView(), out);
        return out.toString();
    }

    private static void collect(android.view.View v, StringBuilder out) {
        // Adds every TextView's text followed by "|", empty ones included, in depth-first
        // pre-order. An empty TextView therefore still adds a lone "|".
        if (v instanceof TextView) {
            out.append(((TextView) v).getText()).append('|');
        }
        if (v instanceof android.view.ViewGroup) {
            for (int i = 0; i < ((android.view.ViewGroup) v).getChildCount(); i++) {
                collect(((android.view.ViewGroup) v).getChildAt(i), out);
            }
        }
    }

    private static void dialogConfirm(Dialog dialog) {
        // The right button's id belongs to the chatservice R class, not the lib R used for the
        // other views.
        dialog.findViewById(com.dalrolio.chatservice.R.id.cs__custom_dialog_right).performClick();
    }
}
