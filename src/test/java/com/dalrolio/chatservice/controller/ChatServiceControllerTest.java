/*
 * Runs IF, stops it, and makes a plain Activity ChatServiceController.currentActivity before
 * calling doHostAction. The controller starts an intent for IF from that activity. The action's
 * text shows in if_action only after IF restarts and resumes.
 */
package com.dalrolio.chatservice.controller;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.widget.TextView;

import org.dalvaria.IF.IF;
import org.dalvaria.IF.R;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

/** A host action goes back to the game's activity, and the game runs it when it resumes. */
@RunWith(RobolectricTestRunner.class)
public class ChatServiceControllerTest {

    @Test
    public void hostActionRunsWhenTheGameResumes() {
        ActivityController<IF> game = Robolectric.buildActivity(IF.class).setup();
        Activity chat = Robolectric.buildActivity(Activity.class).setup().get();
        game.pause().stop();
        // The static field is the activity the controller starts from, and the finally block
        // clears it so later tests do not meet this one.
        ChatServiceController.currentActivity = chat;
        try {
            ChatServiceController.doHostAction("showPlayerInfo", "2002", "Bob", "", true);

            Intent back = shadowOf(chat).getNextStartedActivity();
            assertEquals(IF.class.getName(), back.getComponent().getClassName());
            TextView action = game.get().findViewById(R.id.if_action);
            // While IF is stopped, the action text has not been written.
            assertFalse(action.getText().toString().startsWith("showPlayerInfo"));
            game.restart().resume();
            // The arguments are joined with '|' after the action name. The empty fourth argument
            // leaves a trailing separator, and the boolean does not appear.
            assertEquals("showPlayerInfo: 2002|Bob|", action.getText().toString());
        } finally {
            ChatServiceController.currentActivity = null;
        }
    }
}
