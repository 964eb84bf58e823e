package org.dalvaria.IF;

import static org.junit.Assert.assertTrue;

import com.dalrolio.chatservice.chatui.mamager.ChatServiceManager;
import com.dalrolio.chatservice.gswitch.SwitchManager;

import java.util.concurrent.atomic.AtomicBoolean;
import java.util.function.BooleanSupplier;

import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLooper;

/**
 * Test helpers: each start of the game loads the switches again (native ones reset, server ones
 * refetched); what the stand-ins' threads bring about is awaited while the main looper runs.
 */
public final class GameStarts {

    private GameStarts() {}

    /** Waits for a load that an earlier start left running (it resets native switches, replaces the config). */
    public static void awaitNoLoad() throws InterruptedException {
        for (int i = 0; i < 500 && ChatServiceManager.hasInitChatService() && !SwitchManager.hasInit(); i++) {
            Thread.sleep(20);
        }
    }

    /** Starts the game and waits for this start's switch load. */
    public static ActivityController<IF> startAndLoadSwitches() throws InterruptedException {
        awaitNoLoad(); // else it would answer for this start
        AtomicBoolean loaded = new AtomicBoolean();
        SwitchManager.addSingleListener(new SwitchManager.Listener() {
            @Override
            public void onBefore() {
            }

            @Override
            public void onAfter() {
                loaded.set(true);
            }
        });
        ActivityController<IF> controller = Robolectric.buildActivity(IF.class).setup();
        for (int i = 0; i < 1000 && !(loaded.get() && SwitchManager.hasInit()); i++) {
            Thread.sleep(20);
            ShadowLooper.idleMainLooper();
        }
        assertTrue("switches loaded", loaded.get() && SwitchManager.hasInit());
        return controller;
    }

    /** Waits up to 15 s for the condition, running the main looper meanwhile. */
    public static void await(BooleanSupplier condition) throws InterruptedException {
        long end = System.currentTimeMillis() + 15000;
        while (!condition.getAsBoolean()) {
            assertTrue("timed out", System.currentTimeMillis() < end);
            Thread.sleep(50);
            ShadowLooper.idleMainLooper();
        }
    }
}
