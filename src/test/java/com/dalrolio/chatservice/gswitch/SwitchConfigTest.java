/*
 * Starts the program through GameStarts and checks that SwitchManager and ConfigManager fill
 * switches and chat settings from the servers. The tests then swap the servers' static URL arrays
 * to make loads fail. A bad entry gives way to a later working one. When all entries fail,
 * switches keep their built-in values and the ChatSetting object is not replaced. Each test copies
 * the arrays first and restores them in finally, because later tests share them.
 */
package com.dalrolio.chatservice.gswitch;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import com.dalrolio.chatservice.chatui.helper.MessageLimitHelper;
import com.dalrolio.chatservice.chatui.mamager.ChatServiceManager;
import com.dalrolio.chatservice.chatui.mamager.RedPackageManager;
import com.dalrolio.chatservice.config.ChatSetting;
import com.dalrolio.chatservice.config.ConfigManager;
import com.dalrolio.chatservice.translate.TranslateHelper;

import java.net.ServerSocket;
import java.util.Arrays;

import org.dalvaria.IF.GameStarts;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** Switches and config from the switch and config server stand-ins (data: ConfigServerStandIn.json). */
@RunWith(RobolectricTestRunner.class)
public class SwitchConfigTest {

    @Test
    public void gameStartFillsSwitchesAndSettingsFromTheServers() throws Exception {
        GameStarts.startAndLoadSwitches();
        // Initialization finishes on another thread, so this polls up to 100 times at 20 ms, about
        // two seconds, before the assert reports the result.
        for (int i = 0; i < 100 && !ChatServiceManager.hasInitChatService(); i++) {
            Thread.sleep(20);
        }
        assertTrue(ChatServiceManager.hasInitChatService());
        assertTrue(SwitchManager.isEnable("ecg_chat_horn"));
        assertTrue(ConfigManager.getInstance().getChatSetting().isTopNoticeOpen());
        // message limits, red-package rules and auto-translate from the config
        char[] text = new char[151];
        Arrays.fill(text, 'a');
        // 151 characters are over the limit for the argument "0" but not for "1".
        assertTrue(MessageLimitHelper.isLimit(new String(text), "0"));
        assertFalse(MessageLimitHelper.isLimit(new String(text), "1"));
        // From the loaded config, a size of 4 is rejected and 30 is accepted.
        assertFalse(RedPackageManager.getInstance().checkRedPackageSize(4));
        assertTrue(RedPackageManager.getInstance().checkRedPackageSize(30));
        assertEquals(50, TranslateHelper.getMaxChatTranslateCount());
    }

    @Test
    public void badAnswerAndMissingServerAreSkippedForTheNextUrl() throws Exception {
        GameStarts.startAndLoadSwitches(); // no load of an earlier start still running
        // The clone keeps the old entries. The finally block copies them back into the same array
        // object that SwitchManager holds.
        String[] saved = SwitchManager.URLS.clone();
        try {
            // The first URL reaches the server on a path with no switch answer, and the second
            // points at a closed port, so a later entry has to supply the switches.
            SwitchManager.URLS[0] = saved[0].replace("/switch", "/nothing");
            SwitchManager.URLS[1] = "http://127.0.0.1:" + closedPort() + "/switch";
            // init runs on this thread, so the asserts follow its outcome directly.
            SwitchManager.init(null);
            assertTrue(SwitchManager.isInitSuccess());
            assertTrue(SwitchManager.isEnable("ecg_chat_horn"));
        } finally {
            System.arraycopy(saved, 0, SwitchManager.URLS, 0, saved.length);
        }
    }

    @Test
    public void serversThatFailLeaveTheDefaults() throws Exception {
        GameStarts.startAndLoadSwitches(); // no load of an earlier start still running
        String[] saved = SwitchManager.URLS.clone();
        String[] savedConfig = ConfigManager.URLS.clone();
        ChatSetting before = ConfigManager.getInstance().getChatSetting();
        try {
            // Every switch URL gets the path with no answer and every config URL gets the closed
            // port, so every attempt fails.
            Arrays.fill(SwitchManager.URLS, saved[0].replace("/switch", "/nothing"));
            Arrays.fill(ConfigManager.URLS, "http://127.0.0.1:" + closedPort() + "/config");
            // The retry pauses (Thread.sleep) end early when the thread is interrupted.
            runRetrying(() -> SwitchManager.init(null));
            // With no server answer, a switch that is on by default stays on, and one that the
            // servers turn on stays off.
            assertFalse(SwitchManager.isInitSuccess());
            assertTrue(SwitchManager.isEnable("ecg_chat_send_enable"));
            assertFalse(SwitchManager.isEnable("ecg_chat_horn"));
            runRetrying(() -> ConfigManager.getInstance().init());
            // assertSame shows the failed loads kept the very object from before, not a rebuilt
            // default.
            assertSame(before, ConfigManager.getInstance().getChatSetting());
        } finally {
            System.arraycopy(saved, 0, SwitchManager.URLS, 0, saved.length);
            System.arraycopy(savedConfig, 0, ConfigManager.URLS, 0, savedConfig.length);
            GameStarts.startAndLoadSwitches(); // later tests meet loaded switches
        }
    }

    /**
     * Binding port 0 lets the system pick a free port. Closing the socket leaves that port with no
     * listener.
     */
    private static int closedPort() throws Exception {
        try (ServerSocket socket = new ServerSocket(0)) {
            return socket.getLocalPort();
        }
    }

    /**
     * Runs init on its own thread and interrupts it every 20 ms until it ends. join(20) bounds
     * each wait, so the loop checks isAlive again about every 20 ms.
     */
    private static void runRetrying(Runnable init) throws InterruptedException {
        Thread thread = new Thread(init);
        thread.start();
        while (thread.isAlive()) {
            thread.interrupt();
            thread.join(20);
        }
    }
}
