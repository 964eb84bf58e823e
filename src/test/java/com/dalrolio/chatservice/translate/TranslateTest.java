/*
 * Tests chat translation end to end under Robolectric. Each test launches the game activity and
 * puts an incoming alliance message into the database with receive(). It then triggers translation
 * by tapping a bound message view, by calling TranslateHelper.autoTranslate, or by calling the
 * native adapter. Results appear only after main-looper work, so every check goes through waitFor,
 * and stored() reads the message back to prove the translation was saved as well as shown. Tests
 * that change the static service URL or the shared disabled-language list restore them in finally
 * blocks, so later tests see the usual values.
 */
package com.dalrolio.chatservice.translate;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.view.LayoutInflater;
import android.view.ViewGroup;

import com.dalrolio.chatservice.R;
import com.dalrolio.chatservice.config.ConfigManager;
import com.dalrolio.chatservice.model.ChannelManager;
import com.dalrolio.chatservice.model.ChatChannel;
import com.dalrolio.chatservice.model.MsgItem;
import com.dalrolio.chatservice.model.db.DBManager;
import com.dalrolio.chatservice.ndk.ECGNaviteAdapter;
import com.dalrolio.ecg.chatui.data.model.impl.message.Message;
import com.dalrolio.ecg.chatui.view.MessageTextItemView;
import com.dalrolio.ecg.chatui.viewmodel.impl.message.TextMessageItem;

import org.dalvaria.IF.IF;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowLooper;

import java.util.concurrent.Callable;

/** Chat messages translated through the translation service stand-in. */
@RunWith(RobolectricTestRunner.class)
public class TranslateTest {
    private IF game;
    private ChatChannel channel;

    @Before
    public void startGame() throws Exception {
        // setup() takes the game activity through create, start and resume before the alliance
        // channel is looked up; every message in these tests goes to that channel.
        game = Robolectric.buildActivity(IF.class).setup().get();
        channel = ChannelManager.getInstance().getAllianceChannel();
    }

    @Test
    public void tapOnTranslateShowsTheTranslationAndStoresIt() throws Exception {
        final MsgItem item = receive("Привет");
        final MessageTextItemView view = bind(item);

        // The translation is not there when the click returns; it appears only after waitFor has
        // idled the main looper and the request has finished.
        view.getTranslateButton().performClick();

        waitFor(() -> view.getContentView().getText().toString().contains("[en] Привет"));
        // receive() sets no language, so "ru" here must come back from the translation step.
        assertEquals("ru", item.originalLang);
        // The database copy can lag behind the screen, so there is a second wait on the stored
        // translation.
        waitFor(() -> "[en] Привет".equals(stored(item).translateMsg));
    }

    @Test
    public void serviceThatFailsLeavesTheOriginal() throws Exception {
        String url = TranslateManager.URL;
        // Nothing normally listens on port 1 of the loopback address, so the connection is refused
        // and the failure path runs without waiting for a timeout.
        TranslateManager.URL = "http://127.0.0.1:1/translate";
        try {
            final MsgItem item = receive("Bonjour");
            MessageTextItemView view = bind(item);
            view.getTranslateButton().performClick();
            // isTranslating going false shows that the failed request has finished; checking
            // translateMsg before that point would pass trivially.
            waitFor(() -> !item.isTranslating);
            assertNull(item.translateMsg);
            assertEquals("Bonjour", view.getContentView().getText().toString());
        } finally {
            TranslateManager.URL = url;
        }
    }

    @Test
    public void newMessagesAreAutoTranslatedByConfigSkippingDisabledLanguages() throws Exception {
        // Auto-translation decides from the loaded config, so nothing is sent until ConfigManager
        // has one.
        waitFor(() -> ConfigManager.getInstance().getAutoTranslateConfig() != null);
        // Entries in disableLang are separated by '|'.
        TranslateManager.getInstance().disableLang = "ru|zh_TW";
        try {
            MsgItem ja = receive("こんにちは");
            MsgItem ru = receive("Пока");
            ru.originalLang = "ru";
            MsgItem tw = receive("再見");
            // tw is tagged "zh-TW" with a hyphen while the disabled list writes zh_TW, so the skip
            // has to match across that spelling; ja gets no tag and is left for detection.
            tw.originalLang = "zh-TW";

            TranslateHelper.autoTranslate(channel.channelType, channel.channelID, new MsgItem[]{ja, ru, tw});

            waitFor(() -> "[en] こんにちは".equals(ja.translateMsg));
            assertEquals("ja", ja.originalLang);
            waitFor(() -> "[en] こんにちは".equals(stored(ja).translateMsg));
            // ru and tw are checked only after ja's stored translation is seen, so the same batch
            // has had its chance to translate them.
            assertNull(ru.translateMsg);
            assertNull(tw.translateMsg);
        } finally {
            // disableLang lives on the shared TranslateManager instance, so leaving it set would
            // skip these languages in later tests.
            TranslateManager.getInstance().disableLang = "";
        }
    }

    @Test
    public void theGamesTranslateRequestIsAnsweredToTheGame() throws Exception {
        // The last argument is the target language; the answer the game gets carries the request
        // id, a '|', then the translation.
        ECGNaviteAdapter.translate("req7", "Hola", "ja");
        // what the game was told (its screen shows only the latest action)
        waitFor(() -> ShadowLog.getLogsForTag("IF").stream().anyMatch(log -> log.msg.equals("game action notifyTranslateResult: req7|[ja] Hola")));
    }

    private MsgItem receive(String text) {
        // A received message from uid "other" with the text under test; it is inserted into the
        // channel's table so stored() can find it by localUuid.
        MsgItem item = new MsgItem("other", true, false, channel.channelType, MsgItem.POST_NORMAL, text, 1);
        item.chatChannel = channel;
        DBManager.getInstance().insertMessages(new MsgItem[]{item}, channel.getChatTable());
        return item;
    }

    private MessageTextItemView bind(MsgItem item) {
        // Inflated with no parent and then attached to the activity's content so it is laid out
        // and shown; the params are MATCH_PARENT wide and WRAP_CONTENT high.
        MessageTextItemView view = (MessageTextItemView) LayoutInflater.from(game)
                .inflate(R.layout.ecg_chatui_chat_message_text_receive, null);
        game.addContentView(view, new ViewGroup.LayoutParams(-1, -2));
        view.setMessage(null, null, new TextMessageItem(new Message(item)));
        return view;
    }

    private MsgItem stored(MsgItem item) {
        // Searches up to 50 of the channel's stored messages for the same localUuid.
        for (MsgItem m : DBManager.getInstance().getMessages(channel, null, 50)) {
            if (m.localUuid.equals(item.localUuid)) return m;
        }
        // An empty item instead of null lets waitFor conditions read translateMsg on a row not
        // found yet instead of throwing a NullPointerException.
        return new MsgItem();
    }

    private static void waitFor(Callable<Boolean> done) throws Exception {
        // At most 250 rounds of idling the main looper and sleeping 20 ms, about five seconds of
        // wall time; the loop ends early once the condition holds.
        for (int i = 0; i < 250 && !done.call(); i++) {
            ShadowLooper.idleMainLooper();
            Thread.sleep(20);
        }
        // The condition is evaluated once more, so a timeout fails the test with an assertion
        // instead of returning quietly.
        assertTrue(done.call());
    }
}
