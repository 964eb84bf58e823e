/*
 * Starts the game and opens the chat main screen from the intent the game starts. Tapping its
 * title five times opens DeveloperActivity. The test then starts and plays an ad, expecting the
 * success toast, and enters 5 as the log level, expecting SDKLog to report it.
 */
package com.dalrolio.ecg.chatui.developer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.view.View;
import android.widget.EditText;

import com.dalrolio.chatservice.chatui.log.SDKLog;
import com.dalrolio.ecg.chatui.activity.ChatMainActivity;
import com.dalrolio.ecg.chatui.lib.R;

import org.dalvaria.IF.GameStarts;
import org.dalvaria.IF.IF;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

/** Five quick taps on the chat's title open the developer screen: it tries an ad and sets the log level. */
@RunWith(RobolectricTestRunner.class)
public class DeveloperScreenTest {

    @Test
    public void developerScreenPlaysATestAdAndSetsTheLogLevel() throws Exception {
        IF game = GameStarts.startAndLoadSwitches().get(); // the screen closes at once while its switch is off
        long end = System.currentTimeMillis() + 10000;
        // Polls for up to 10 seconds until the game has started an activity. peek does not consume
        // the intent, so getNextStartedActivity below still returns it.
        while (shadowOf(game).peekNextStartedActivity() == null) {
            assertTrue("timed out", System.currentTimeMillis() < end);
            Thread.sleep(50);
            ShadowLooper.idleMainLooper();
        }
        ChatMainActivity chat = Robolectric.buildActivity(ChatMainActivity.class, shadowOf(game).getNextStartedActivity()).setup().get();
        View title = chat.findViewById(R.id.ecg_chatui_actionbar_title);
        // The five clicks run back to back with no time passing, so they count as quick taps.
        for (int i = 0; i < 5; i++) {
            title.performClick();
        }
        // DeveloperActivity is built from the intent the fifth tap started.
        DeveloperActivity developer = Robolectric.buildActivity(DeveloperActivity.class, shadowOf(chat).getNextStartedActivity()).setup().get();

        developer.findViewById(R.id.ecg_chatui_ads_init).performClick();
        // Each click is followed by an idle, so the ad work the click posted has run before the
        // next step.
        ShadowLooper.idleMainLooper();
        developer.findViewById(R.id.ecg_chatui_ads_play).performClick();
        ShadowLooper.idleMainLooper();
        assertEquals("广告播放成功", ShadowToast.getTextOfLatestToast());

        ((EditText) developer.findViewById(R.id.ecg_chatui_new_chat_log_level)).setText("5");
        developer.findViewById(R.id.ecg_chatui_new_chat_log_level_button).performClick();
        // The level typed into the field is applied when the button is clicked.
        assertEquals(5, SDKLog.getLevel());
    }
}
