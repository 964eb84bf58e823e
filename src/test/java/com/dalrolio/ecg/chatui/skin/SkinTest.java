/*
 * Checks skin loading at app start. A test publishes a package file for APP_ID, starts the IF
 * activity, then polls until the file appears in the cache's skins directory under the md5 that
 * publish returned. It then compares the colour that SkinCompatResources resolves. unpublish runs
 * after each test, so the next start does not find the previous test's skin.
 */
package com.dalrolio.ecg.chatui.skin;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.dalrolio.ecg.chatui.lib.R;

import java.io.File;
import java.nio.file.Files;
import java.time.Duration;
import java.util.function.BooleanSupplier;

import org.dalvaria.IF.IF;
import org.dalvaria.IF.SkinServerStandIn;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import skin.support.content.res.SkinCompatResources;

/** The skin the skin server publishes for the app is downloaded at the start and its resources are used. */
@RunWith(RobolectricTestRunner.class)
public class SkinTest {
    private static final String APP_ID = "100001";

    @After
    public void unpublish() {
        SkinServerStandIn.unpublish(APP_ID);
    }

    /** skin_blue.apk: aapt2-linked package com.dalrolio.skin.blue with ecg_chatui_text #FF1E40C0. */
    @Test
    public void publishedSkinIsDownloadedAndUsed() throws Exception {
        // publish returns the md5 that names the downloaded file in the cache. The expected colour
        // comes from the package's own resources.
        String md5 = SkinServerStandIn.publish(APP_ID, "2", new File(getClass().getResource("/skin_blue.apk").toURI()));
        IF game = Robolectric.buildActivity(IF.class).setup().get();
        await(() -> new File(game.getCacheDir(), "skins/" + md5).isFile()
                && SkinCompatResources.getColor(game, R.color.ecg_chatui_text) == 0xFF1E40C0);
    }

    @Test
    public void brokenSkinLeavesTheAppsOwn() throws Exception {
        File broken = File.createTempFile("skin", ".apk");
        Files.write(broken.toPath(), "not a package".getBytes());
        String md5 = SkinServerStandIn.publish(APP_ID, "3", broken);
        IF game = Robolectric.buildActivity(IF.class).setup().get();
        // For the broken package, the wait is only until the download is non-empty. The real sleep
        // and the extra looper time then give the load time to fail before the colour is compared
        // with the app's own.
        await(() -> new File(game.getCacheDir(), "skins/" + md5).length() > 0);
        Thread.sleep(300);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
        assertEquals(game.getColor(R.color.ecg_chatui_text), SkinCompatResources.getColor(game, R.color.ecg_chatui_text));
    }

    /**
     * Polls up to 200 rounds of 50 ms real sleep plus 100 ms of main-looper time, about 10 s of
     * wall time. The final assert checks once more, so a success in the last round still passes.
     */
    private static void await(BooleanSupplier done) throws Exception {
        for (int i = 0; i < 200 && !done.getAsBoolean(); i++) {
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        }
        assertTrue("timed out", done.getAsBoolean());
    }
}
