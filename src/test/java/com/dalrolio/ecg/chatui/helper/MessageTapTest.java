/*
 * Checks that taps on parts of a chat message end up as actions the game activity sees. Each test
 * triggers one tap: a clickable span, MessageItem.showPlayer, MessageExtra.gotoGame or a
 * quick-action item. gameAction then cycles the activity and reads the "if_action: " line from the
 * visible text. The share test also sets GameContext.messageClickRefusal so that the game answers
 * with a tip, then checks the toast. The copy test reads the clipboard instead.
 */
package com.dalrolio.ecg.chatui.helper;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.ClipboardManager;
import android.content.Context;
import android.text.Spanned;
import android.text.style.ClickableSpan;
import android.view.View;
import android.widget.TextView;

import com.dalrolio.chatservice.chatui.message.MessageExtra;
import com.dalrolio.chatservice.model.LanguageManager;
import com.dalrolio.chatservice.model.MsgItem;
import com.dalrolio.chatservice.model.UserInfo;
import com.dalrolio.chatservice.model.UserManager;
import com.dalrolio.chatservice.view.ChatQuickActionFactory;
import com.dalrolio.ecg.chatui.data.model.impl.message.BaseMessage;
import com.dalrolio.ecg.chatui.viewmodel.impl.message.MessageItem;

import java.util.Collections;

import org.dalvaria.IF.IF;
import org.dalvaria.IF.Screens;
import org.dalvaria.util.GameContext;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

/** Taps on a message row reach the game stand-in with their action. */
@RunWith(RobolectricTestRunner.class)
public class MessageTapTest {

    private ActivityController<IF> controller;
    private IF game;

    @Before
    public void startGame() {
        // The controller is kept alongside the activity because gameAction needs it to pause and
        // resume the game.
        controller = Robolectric.buildActivity(IF.class).setup();
        game = controller.get();
    }

    /** The chat hands the action over and goes back to the game, which runs it on resume. */
    private String gameAction() {
        // The pause/resume cycle is where the game picks up the action handed over by the chat.
        // Idling the main looper afterwards lets posted work run before the screen text is read.
        controller.pause().resume();
        ShadowLooper.idleMainLooper();
        for (String line : Screens.visibleText(game)) {
            if (line.startsWith("if_action: ")) {
                return line.substring("if_action: ".length());
            }
        }
        // Returning an empty string when no action line shows makes the assertEquals failure print
        // the expected action in full.
        return "";
    }

    @Test
    public void coordinateTapMovesTheGameThere() {
        MsgItem item = MessageRenderTest.message(MsgItem.POST_NORMAL, "meet at 123:456", null);
        Spanned text = (Spanned) TextMessageHelper.getText(game, new TextView(game), BaseMessage.wrap(item));
        // Clicks the only link span. The expected action carries both numbers separated by '|',
        // with a trailing '|'.
        text.getSpans(0, text.length(), ClickableSpan.class)[0].onClick(new View(game));
        assertEquals("gotoCoordinate: 123|456|", gameAction());
    }

    @Test
    public void avatarTapShowsThePlayer() {
        // "u2" matches the sender uid that MessageRenderTest.message always sets, so showPlayer
        // finds the stored user and sends its uid and name.
        UserInfo sender = new UserInfo("u2");
        sender.userName = "Ann";
        UserManager.getInstance().putUser(sender);
        MessageItem.wrap(BaseMessage.wrap(MessageRenderTest.message(MsgItem.POST_NORMAL, "hi", null))).showPlayer();
        assertEquals("showPlayerInfo: u2|Ann|", gameAction());
    }

    @Test
    public void gameShareTapWaitsForTheGamesAnswer() {
        LanguageManager.initChatLanguage(Collections.singletonMap("tip1", "Share is over"));
        // The first tap is accepted, and the action line carries the clickInfo param "share1".
        MessageExtra.gotoGame(game, shareWait("share1"));
        ShadowLooper.idleMainLooper();
        assertTrue(Screens.visibleText(game).contains("if_action: commonMessageClick: share1"));

        // The game refuses the next one with a tip (through ECGNaviteAdapter.notifyClickGameShareMessageResult).
        GameContext.messageClickRefusal = "tip1";
        // The refusal was set just before this try, and the finally clears it, so a throwing
        // gotoGame does not leave the refusal on for other tests. The expected toast is the
        // language value installed for "tip1".
        try {
            MessageExtra.gotoGame(game, shareWait("share2"));
            ShadowLooper.idleMainLooper();
        } finally {
            GameContext.messageClickRefusal = null;
        }
        assertEquals("Share is over", ShadowToast.getTextOfLatestToast());
    }

    /**
     * Each call builds a POST_GAME_SHARE_WAIT item whose clickInfo param is the given value, so
     * the two taps can be told apart in the action line.
     */
    private static MsgItem shareWait(String param) {
        return MessageRenderTest.message(MsgItem.POST_GAME_SHARE_WAIT, "come",
                "{\"contentInfo\":{\"clickInfo\":{\"jumpType\":1,\"param\":\"" + param + "\"}}}");
    }

    @Test
    public void lotteryShareViewOpensTheLotteryShare() {
        MsgItem item = MessageRenderTest.message(MsgItem.POST_LOTTERY_SHARE, "lucky", null);
        // ID_VIEW on a lottery share item is expected to produce an action whose two fields are
        // both empty.
        new MessageActionClick(new View(game), item).onItemClick(null, 0, ChatQuickActionFactory.ID_VIEW);
        assertEquals("viewLotteryShare: ||", gameAction());
    }

    @Test
    public void quickActionCopiesTheShownText() {
        MsgItem item = MessageRenderTest.message(MsgItem.POST_NORMAL, "hello there", null);
        // Renders the text and builds the quick action before the copy item is clicked. The
        // clipboard is then expected to hold exactly the message text.
        TextMessageHelper.getText(game, new TextView(game), BaseMessage.wrap(item));
        ChatQuickActionFactory.createQuickAction(game, item);
        new MessageActionClick(new View(game), item).onItemClick(null, 0, ChatQuickActionFactory.ID_COPY);
        ClipboardManager clipboard = (ClipboardManager) game.getSystemService(Context.CLIPBOARD_SERVICE);
        assertEquals("hello there", clipboard.getPrimaryClip().getItemAt(0).getText().toString());
    }
}
