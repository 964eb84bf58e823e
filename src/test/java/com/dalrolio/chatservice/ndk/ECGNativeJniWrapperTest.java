package com.dalrolio.chatservice.ndk;

import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.util.concurrent.FutureTask;
import java.util.concurrent.TimeUnit;

import org.dalvaria.IF.IF;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** Answers asked of the game on its GL thread (here the main thread), and one that never comes. */
@RunWith(RobolectricTestRunner.class)
public class ECGNativeJniWrapperTest {

    @Test
    public void gameAnswerOnItsThreadOrNullAfterTheWait() throws Exception {
        Robolectric.buildActivity(IF.class).setup();
        assertTrue(ECGNativeJniWrapper.getAllianceInfo().contains("allianceId"));

        // asked from another thread while the game's thread is busy: no answer within the wait
        FutureTask<String> call = new FutureTask<>(ECGNativeJniWrapper::getAllianceInfo);
        new Thread(call).start();
        assertNull(call.get(10, TimeUnit.SECONDS));
    }
}
