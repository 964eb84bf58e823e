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


import org.dalvaria.IF.IF;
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

    @After
    public void stopNotifying() {
        ECGNaviteAdapter.setNotifyKnightTeamLatestMessage(false);
    }

    @Test
    public void gameOpensTheWindowSendsATeamMessageKeepsTheDraftAndClosesIt() throws Exception {
        ActivityController<IF> controller = Robolectric.buildActivity(IF.class).setup();
        IF game = controller.get();
        await(() -> ChatServiceManager.hasInitChatService() && ChatUIManager.getInstance().hasInitChatUI());

        ECGNaviteAdapter.setNotifyKnightTeamLatestMessage(true);
        ECGNaviteAdapter.openSmallWindowChatView("team7", 10, 20, 300, 200);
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
        await(() -> rowShows(list, "rally at the gate"));
        await(() -> ShadowLog.getLogsForTag("IF").stream()
                .anyMatch(log -> log.msg.equals("game action notifyKnightTeamLatestMessage: rally at the gate")));

        input.setText("half typed");
        controller.pause();
        assertEquals("half typed", ConversationManager.getInstance()
                .querySingleConversation("team7", ConversationType.TYPE_KNIGHT_TEAM).blockingGet().getDraft());
        controller.resume();

        ECGNaviteAdapter.closeSmallWindowChatView();
        ShadowLooper.idleMainLooper();
        assertNull(game.findViewById(R.id.ecg_chatui_chat_float_container));
        assertNull(game.getFragmentManager().findFragmentByTag("ChatFloatFragment"));
    }

    private static boolean rowShows(RecyclerView list, String text) {
        for (int i = 0; i < list.getChildCount(); i++) {
            View row = list.getChildAt(i).findViewById(R.id.ecg_chatui_chat_float_message_content);
            if (row != null && ((TextView) row).getText().toString().contains(text)) {
                return true;
            }
        }
        return false;
    }
}
