/*
 * Launches the IF activity on a 360x640 dp xhdpi screen with native graphics, checks that a
 * visible TextView with id if_title reads Chat, and saves a screenshot whose decoded width must be
 * above zero.
 */
package org.dalvaria.IF;

import static org.junit.Assert.assertTrue;

import android.graphics.BitmapFactory;

import java.io.File;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowLooper;

/** The program's start: the game stand-in launches and shows its screen. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class StartTest {

    @Test
    public void launcherStartsAndShowsItsScreen() throws Exception {
        IF activity = Robolectric.buildActivity(IF.class).setup().get();
        ShadowLooper.idleMainLooper();

        // The whole list is the failure message, so a miss shows what was on screen.
        assertTrue(Screens.visibleText(activity).toString(),
                Screens.visibleText(activity).contains("if_title: Chat"));
        File png = Screens.screenshot(activity, new File("target/screenshots/start.png"));
        assertTrue(BitmapFactory.decodeFile(png.getPath()).getWidth() > 0);
    }
}
