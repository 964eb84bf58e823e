package org.dalvaria.IF;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;

import com.dalrolio.chatservice.chatui.mamager.UIManager;
import com.dalrolio.chatservice.model.LanguageManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** The game starts the chat module: it hands over its activity and its language table. */
@RunWith(RobolectricTestRunner.class)
public class GameStartTest {

    @Test
    public void gameHandsItsActivityAndLanguageToTheModule() {
        IF game = Robolectric.buildActivity(IF.class).setup().get();

        assertSame(game, UIManager.getGameActivity());
        assertEquals("Alliance", LanguageManager.getLangByKey("115000"));
    }
}
