/*
 * Calls Jni through the JniController singleton. It checks a returned value, a void call seen
 * through the static Jni.chatSwitchInitFinished field, and null answers for lookups that fail.
 */
package com.dalrolio.chatservice.controller;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import org.dalvaria.IF.Jni;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** Calls into the game by name: found by name and argument count, answered by the game. */
@RunWith(RobolectricTestRunner.class)
public class JniControllerTest {

    @Test
    public void gameMethodIsFoundByNameAndCount() {
        assertEquals(Boolean.FALSE, JniController.getInstance()
                .excuteJNIMethod("hasInfoOnGameServer", new Object[]{"original_showed_tip"}));
        // The void call returns nothing, so its effect is read from the Jni field it sets.
        JniController.getInstance().excuteJNIVoidMethod("onChatSwitchInitFinished", new Object[]{true});
        assertTrue(Jni.chatSwitchInitFinished);
    }

    @Test
    public void missingGameMethodAnswersNull() {
        assertNull(JniController.getInstance().excuteJNIMethod("noSuchGameCall", new Object[]{"x"}));
        // A null argument array also answers null instead of throwing, even for a method that
        // exists.
        assertNull(JniController.getInstance().excuteJNIMethod("hasInfoOnGameServer", null));
    }
}
