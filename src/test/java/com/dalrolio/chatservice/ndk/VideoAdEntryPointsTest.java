/*
 * Drives ECGNaviteAdapter's static entry points while an IF activity runs. Results are read from
 * three places: views that the window manager shadow holds, the if_action text naming a callback
 * and its arguments, and intents started from IF. The guide video plays an asset through a content
 * URI in a FullScreenVideoFloatView. The rewarded ad uses AdMobManager's test unit, and the reward
 * video opens AdMobVideoActivity on a file that FileServerStandIn serves. Looper time is advanced
 * by hand to pass the skip delays.
 */
package com.dalrolio.chatservice.ndk;

import static org.dalvaria.IF.GameStarts.await;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.media.MediaPlayer;
import android.os.Looper;
import android.view.View;
import android.view.WindowManager;
import android.widget.TextView;
import android.widget.VideoView;

import com.dalrolio.chatservice.R;
import com.dalrolio.chatservice.admob.AdMobManager;
import com.dalrolio.chatservice.view.AdMobVideoActivity;
import com.dalrolio.chatservice.view.video.FullScreenVideoFloatView;

import org.dalvaria.IF.FileServerStandIn;
import org.dalvaria.IF.IF;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowWindowManagerImpl;
import org.robolectric.util.ReflectionHelpers;

import java.time.Duration;

/** The game's video and ad entry points: guide video, Google rewarded ad, in-house reward video. */
@RunWith(RobolectricTestRunner.class)
public class VideoAdEntryPointsTest {

    @Test
    public void guideVideoFromTheGameAssetPlaysInItsRectAndSkips() {
        IF game = start();
        // The four numbers arrive unchanged as x, y, width and height in the float view's
        // WindowManager.LayoutParams.
        ECGNaviteAdapter.playNewPlayerGuideVideo("assets/video/player_guide.mp4", 10, 20, 300, 200);
        // Drains the main looper so work queued by the call has run before the window views are
        // read.
        ShadowLooper.idleMainLooper();
        FullScreenVideoFloatView player = (FullScreenVideoFloatView) windowViews(game).stream()
                .filter(v -> v instanceof FullScreenVideoFloatView).findFirst().get();
        WindowManager.LayoutParams rect = (WindowManager.LayoutParams) player.getLayoutParams();
        assertEquals("10 20 300 200", rect.x + " " + rect.y + " " + rect.width + " " + rect.height);
        // The asset under assets/video is served through a FileProvider path named
        // player_guide_video, and the file name is kept.
        assertEquals("content://org.dalvaria.IF.fileprovider/player_guide_video/player_guide.mp4",
                shadowOf((VideoView) player.findViewById(R.id.screen_video_container)).getVideoURIString());

        View skip = player.findViewById(R.id.screen_video_skip_tv);
        assertEquals(View.GONE, skip.getVisibility());
        // The skip text stays GONE for three seconds of looper time and then shows.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
        assertEquals(View.VISIBLE, skip.getVisibility());
        player.findViewById(R.id.screen_video_skip_container).performClick();
        // A skip reports 0, while a missing asset reports 2, as the next test checks.
        assertEquals("playNewPlayerGuideVideoFinish: 0", gameAction(game));
        assertFalse(windowViews(game).contains(player));
    }

    @Test
    public void guideVideoMissingFromTheAssetsIsReportedAndNotPlayed() {
        IF game = start();
        // A path outside assets/ and a missing file inside it both report 2, and no player view is
        // added.
        ECGNaviteAdapter.playNewPlayerGuideVideo("none.mp4", 10, 20, 300, 200);
        assertEquals("playNewPlayerGuideVideoFinish: 2", gameAction(game));
        ECGNaviteAdapter.playNewPlayerGuideVideo("assets/video/none.mp4", 10, 20, 300, 200);
        assertEquals("playNewPlayerGuideVideoFinish: 2", gameAction(game));
        assertFalse(windowViews(game).stream().anyMatch(v -> v instanceof FullScreenVideoFloatView));
    }

    @Test
    public void rewardedAdLoadsShowsAndTheGameIsRewarded() {
        IF game = start();
        // Only the test unit reports a load, and the bad unit answers false to isCanShowAdMob.
        ECGNaviteAdapter.initAdMob("bad-unit");
        ECGNaviteAdapter.initAdMob(AdMobManager.UNIT_ID_TEST);
        assertEquals("onAdMobLoadFinish: " + AdMobManager.UNIT_ID_TEST, gameAction(game));
        assertFalse(ECGNaviteAdapter.isCanShowAdMob("bad-unit"));
        assertTrue(ECGNaviteAdapter.isCanShowAdMob(AdMobManager.UNIT_ID_TEST));

        ECGNaviteAdapter.showAdMob(AdMobManager.UNIT_ID_TEST);
        // After a show, the finish names the unit followed by two fields, both 1 here.
        assertEquals("onAdMobPlayFinish: " + AdMobManager.UNIT_ID_TEST + "|1|1", gameAction(game));
        assertTrue(ECGNaviteAdapter.isCanShowAdMob(AdMobManager.UNIT_ID_TEST)); // the next ad is loaded
    }

    @Test
    public void rewardVideoCountsDownRewardsAtItsEndAndThenClosesWithoutAsking() throws Exception {
        AdMobVideoActivity ad = playRewardVideo(start());
        VideoView video = ad.findViewById(R.id.ad_mob_video_container);
        // The length is 15000 ms. The rendering-start info is sent by hand through VideoView's
        // mOnInfoListener field, and the count reads 15 after it.
        shadowOf(video).setDuration(15000);
        ReflectionHelpers.<MediaPlayer.OnInfoListener>getField(video, "mOnInfoListener")
                .onInfo(null, MediaPlayer.MEDIA_INFO_VIDEO_RENDERING_START, 0);
        TextView count = ad.findViewById(R.id.ad_mob_video_count_timer);
        // After seeking to 6000 ms the count reads 9, the whole seconds left from the current
        // position.
        await(() -> "15".contentEquals(count.getText()));
        video.seekTo(6000);
        await(() -> "9".contentEquals(count.getText()));

        // The first field is 1 after completion and 0 after leaving early, as the next test shows.
        shadowOf(video).getOnCompletionListener().onCompletion(null);
        assertEquals("playInsideRewerdVideoFinishCallBack: 1|0", gameAction(IF.getInstance()));
        assertEquals(View.INVISIBLE, count.getVisibility());
        // After completion, the close icon finishes the activity without a dialog.
        ad.findViewById(R.id.ad_mob_video_close_icon).performClick();
        assertTrue(ad.isFinishing());
    }

    @Test
    public void closingTheRewardVideoEarlyAsksAndLeavingGivesNoReward() {
        AdMobVideoActivity ad = playRewardVideo(start());
        ad.findViewById(R.id.ad_mob_video_close_icon).performClick();
        // Closing early opens an AlertDialog, and the activity keeps running until a button is
        // chosen.
        AlertDialog ask = (AlertDialog) ShadowDialog.getLatestDialog();
        assertFalse(ad.isFinishing());
        // The neutral button leaves: the callback reads 0|0 and the activity finishes.
        ask.getButton(AlertDialog.BUTTON_NEUTRAL).performClick();
        assertEquals("playInsideRewerdVideoFinishCallBack: 0|0", gameAction(IF.getInstance()));
        assertTrue(ad.isFinishing());
    }

    /**
     * Builds a new IF for each test and drains the looper, so work queued during setup is done
     * before the test calls in.
     */
    private static IF start() {
        IF game = Robolectric.buildActivity(IF.class).setup().get();
        ShadowLooper.idleMainLooper();
        return game;
    }

    private static AdMobVideoActivity playRewardVideo(IF game) {
        // Skips other started intents until one names AdMobVideoActivity.
        ECGNaviteAdapter.playInsideRewardVideo(FileServerStandIn.launch() + "/launch_video.mp4");
        android.content.Intent intent;
        while (!AdMobVideoActivity.class.getName().equals((intent = shadowOf(game).getNextStartedActivity()).getComponent().getClassName())) {
        }
        // Robolectric only records started intents, so the activity is built here from the
        // captured intent to keep its extras.
        return Robolectric.buildActivity(AdMobVideoActivity.class, intent).setup().get();
    }

    /**
     * Lists the views added to IF's window manager, where the float player is.
     */
    private static java.util.List<View> windowViews(IF game) {
        return ((ShadowWindowManagerImpl) Shadow.extract(game.getWindowManager())).getViews();
    }

    /**
     * Drains the main looper before reading, so posted callbacks have written the if_action text.
     */
    private static String gameAction(IF game) {
        ShadowLooper.idleMainLooper();
        return ((TextView) game.findViewById(org.dalvaria.IF.R.id.if_action)).getText().toString();
    }
}
