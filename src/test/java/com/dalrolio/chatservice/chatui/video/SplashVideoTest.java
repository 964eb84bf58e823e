/*
 * Runs two starts of the IF activity in one Robolectric sandbox. At the first start the if_action
 * text reports the finish with an empty argument, and the configured video is downloaded; its path
 * is kept in shared preferences. The test then corrupts that file. The second start is only
 * created, and a FullScreenVideoFloatView is added to the window manager, which lets the test set
 * the video length before start and resume. After the skip, the file is expected to hold the
 * served bytes again.
 */
package com.dalrolio.chatservice.chatui.video;

import static org.dalvaria.IF.GameStarts.await;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;
import android.widget.VideoView;

import com.dalrolio.chatservice.R;
import com.dalrolio.chatservice.ndk.ECGNaviteAdapter;
import com.dalrolio.chatservice.view.video.FullScreenVideoFloatView;

import org.dalvaria.IF.FileServerStandIn;
import org.dalvaria.IF.GameApplication;
import org.dalvaria.IF.IF;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowStatFs;
import org.robolectric.shadows.ShadowWindowManagerImpl;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.time.Duration;
import java.util.Arrays;

/**
 * The splash video that the config names is downloaded at one start and plays at the next with its
 * skip countdown; the game hears when it starts and ends. The game is installed from Google Play
 * (splash videos play on store builds only), in its own sandbox since the module's singletons keep
 * the first Application they meet.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = SplashVideoTest.GooglePlayGame.class, instrumentedPackages = "com.dalrolio.chatservice.chatui.video")
public class SplashVideoTest {

    /**
     * Reports a fixed package name while Robolectric registered the app under its real one, so
     * onCreate installs a copy of the real PackageInfo under the reported name.
     */
    public static class GooglePlayGame extends GameApplication {
        @Override
        public void onCreate() {
            try {
                PackageInfo info = getPackageManager().getPackageInfo(super.getPackageName(), PackageManager.GET_META_DATA);
                // The chained assignment renames both the PackageInfo and its ApplicationInfo to
                // the overridden name.
                info.packageName = info.applicationInfo.packageName = getPackageName();
                shadowOf(getPackageManager()).installPackage(info);
            } catch (PackageManager.NameNotFoundException e) {
                throw new IllegalStateException(e);
            }
            // The parent onCreate runs after the install, so lookups it makes by the reported name
            // find an entry.
            super.onCreate();
        }

        @Override
        public String getPackageName() {
            return "com.hcg.cok.gp";
        }
    }

    @Test
    public void configVideoIsDownloadedCheckedByMd5AndPlaysAtTheNextStartWithItsSkipCountdown() throws Exception {
        // The device has room for the download (OkDownload checks; Robolectric reports none by default).
        ShadowStatFs.registerStats(RuntimeEnvironment.getApplication().getCacheDir(), 100, 100, 100);
        IF first = Robolectric.buildActivity(IF.class).setup().get();
        assertEquals("playLaunchVideoFinish: ", gameAction(first));
        // Waits for doNotPlaylaunchVideoSwitch to turn false before the stored path is read.
        await(() -> !ECGNaviteAdapter.doNotPlaylaunchVideoSwitch());
        // With the empty default the File names nothing, and the byte comparison below fails.
        File video = new File(first.getSharedPreferences("chat_video_store_file", 0).getString("splash_video_file", ""));
        byte[] served = Files.readAllBytes(new File(FileServerStandIn.FILES_DIR, "launch_video.mp4").toPath());
        assertTrue(sameBytes(served, video));
        Files.write(video.toPath(), new byte[] {1, 2, 3}); // a damaged copy fails the MD5 check

        // Only create runs here, so the VideoView's length can be set before start and resume
        // drive the countdown.
        ActivityController<IF> next = Robolectric.buildActivity(IF.class).create();
        assertEquals("startPlayLaunchVideo: ", gameAction(next.get()));
        FullScreenVideoFloatView player = (FullScreenVideoFloatView) windowViews(next.get()).stream()
                .filter(v -> v instanceof FullScreenVideoFloatView).findFirst().get();
        // Robolectric's VideoView has no real media, so its length is set by hand.
        shadowOf((VideoView) player.findViewById(R.id.screen_video_container)).setDuration(12000);
        next.start().resume();
        TextView count = player.findViewById(R.id.screen_video_count_timer);
        View skip = player.findViewById(R.id.screen_video_skip_icon);
        // The countdown starts at 5 and the skip icon stays hidden. Advancing the main looper's
        // clock by five seconds makes the icon visible.
        assertEquals("5", count.getText().toString());
        assertEquals(View.INVISIBLE, skip.getVisibility());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5));
        assertEquals(View.VISIBLE, skip.getVisibility());
        skip.performClick();
        // Skipping reports the same finish action as the first start and removes the player from
        // the window manager.
        assertEquals("playLaunchVideoFinish: ", gameAction(next.get()));
        assertFalse(windowViews(next.get()).contains(player));
        // Passes once a fresh download has replaced the corrupted copy with the served bytes.
        await(() -> sameBytes(served, video)); // fetched again
    }

    /**
     * The window manager shadow lists views added outside the activity's layout, which is where
     * the float player is.
     */
    private static java.util.List<View> windowViews(IF game) {
        return ((ShadowWindowManagerImpl) Shadow.extract(game.getWindowManager())).getViews();
    }

    /**
     * Drains the main looper first, so work queued for it has updated the if_action view before it
     * is read.
     */
    private static String gameAction(IF game) {
        ShadowLooper.idleMainLooper();
        return ((TextView) game.findViewById(org.dalvaria.IF.R.id.if_action)).getText().toString();
    }

    /**
     * A missing or unreadable file counts as a mismatch, so await keeps polling instead of failing
     * on the IOException.
     */
    private static boolean sameBytes(byte[] expected, File file) {
        try {
            return Arrays.equals(expected, Files.readAllBytes(file.toPath()));
        } catch (IOException e) {
            return false;
        }
    }
}
