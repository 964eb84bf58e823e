/*
 * Robolectric tests that start the game activity, ask ShareManager for shares of several types,
 * and check what reaches the callback or what the game logged under the "IF" tag. share() clears
 * the shared result holder and installs a callback that fills it. await() then polls that holder
 * while idling the main looper, so share() must run before await(). Some tests instead catch an
 * activity started for result and feed a result back through the game's shadow.
 */
package com.mellaren.of;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Environment;

import com.dalrolio.chatservice.gswitch.SwitchManager;
import com.facebook.FacebookOperationCanceledException;
import com.facebook.internal.NativeProtocol;
import com.mellaren.of.share.ShareContent;
import com.mellaren.of.share.ShareManager;
import com.mellaren.of.twitter.ImageHelper;
import com.mellaren.of.weixin.WeixinUtil;

import java.io.File;
import java.util.Arrays;
import java.util.concurrent.atomic.AtomicReference;
import java.util.stream.Collectors;

import org.dalvaria.IF.GameStarts;
import org.dalvaria.IF.IF;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowLooper;

/**
 * A share asked for by the game reaches its sharer and its result comes back. No social app is
 * installed here, so each share ends in its not-installed or web path.
 */
@RunWith(RobolectricTestRunner.class)
public class ShareTest {
    /**
     * Holds the latest callback pair as {shareType, code}, or null while no result has come. It is
     * written by the callback, which may run on the share thread, and read by the test thread.
     */
    private final AtomicReference<int[]> result = new AtomicReference<>();

    private IF startGame() throws InterruptedException {
        return startAndLoadSwitches().get();
    }

    /** Starts the game and waits for this start's switches (loading them resets the native ones). */
    private static ActivityController<IF> startAndLoadSwitches() throws InterruptedException {
        // INTERNET is granted on the application's shadow before the game starts, so the
        // permission is already in place during startup.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.INTERNET);
        return GameStarts.startAndLoadSwitches();
    }

    private void share(int type) {
        // Cleared first so that a result left by an earlier share in the same test is not read as
        // this one's.
        result.set(null);
        ShareContent content = new ShareContent(type, "Join me", "https://example.com/join", null);
        // The callback stores the pair it receives, which is read as result.get()[0] for the type
        // and [1] for the code.
        ShareManager.create(content, (shareType, code) -> result.set(new int[]{shareType, code})).share(content);
    }

    /** Runs the share thread and the main looper until the result or the screen of screenClass starts. */
    private ShadowActivity.IntentForResult await(Activity activity, String screenClass) throws InterruptedException {
        // Polls at most 500 times with 10 ms sleeps, and stops early once the callback has stored
        // a result.
        for (int i = 0; i < 500 && result.get() == null; i++) {
            Thread.sleep(10);
            ShadowLooper.idleMainLooper();
            // Each call consumes one started activity, so a started screen of another class is
            // skipped and lost.
            ShadowActivity.IntentForResult started = shadowOf(activity).getNextStartedActivityForResult();
            if (started != null && started.intent.getComponent() != null
                    && screenClass.equals(started.intent.getComponent().getClassName())) {
                return started;
            }
        }
        // Null both when a result arrived and when time ran out, so callers read result to tell
        // the two apart.
        return null;
    }

    @Test
    public void sharesNeedingTheirAppFail() throws Exception {
        IF game = startGame();
        // Set after start, since loading this start's switches resets the native ones.
        SwitchManager.setNativeSwitch("share_twitter", true);
        for (int type : new int[]{ShareManager.SHARE_WECHAT, ShareManager.SHARE_WEIBO,
                ShareManager.SHARE_TWITTER, ShareManager.SHARE_MESSAGER}) {
            share(type);
            // An empty class name matches no component, so this only waits for the callback's
            // result.
            await(game, "");
            assertEquals(type, result.get()[0]);
            assertEquals(ShareManager.SHARE_FAILED, result.get()[1]);
        }
        // One more idle lets posted UI work run before at least one alert dialog is required.
        ShadowLooper.idleMainLooper();
        assertNotNull(ShadowAlertDialog.getLatestAlertDialog());
    }

    @Test
    public void gamesWeChatShareAnswersTheGame() throws Exception {
        startGame();
        SwitchManager.setNativeSwitch("h5_native_share_android", true);
        WeixinUtil.shareHtmlWeiXin("Join me", "Come along", "https://example.com/join", 0);
        // what the game was told (its screen shows only the latest action)
        for (int i = 0; i < 500 && ShadowLog.getLogsForTag("IF").stream().noneMatch(log -> log.msg.startsWith("game action notifyShareResult")); i++) {
            Thread.sleep(10);
            ShadowLooper.idleMainLooper();
        }
        // Exactly one such line, with this payload, must be logged, so a second notification would
        // also fail the test.
        assertEquals(Arrays.asList("game action notifyShareResult: 2|2"), ShadowLog.getLogsForTag("IF").stream()
                .map(log -> log.msg).filter(msg -> msg.startsWith("game action notifyShareResult")).collect(Collectors.toList()));
    }

    @Test
    public void facebookShareGoesThroughWebDialog() throws Exception {
        IF game = startGame();
        share(ShareManager.SHARE_FACEBOOK);
        ShadowActivity.IntentForResult dialog = await(game, "com.facebook.FacebookActivity");
        assertNotNull(dialog);
        // Feeds back a cancelled result built by the SDK's protocol helper and carrying an
        // operation-cancelled exception, which must reach the callback as SHARE_CANCEL.
        shadowOf(game).receiveResult(dialog.intent, Activity.RESULT_CANCELED,
                NativeProtocol.createProtocolResultIntent(dialog.intent, null, new FacebookOperationCanceledException()));
        assertEquals(ShareManager.SHARE_CANCEL, result.get()[1]);
    }

    @Test
    public void vkShareLogsInOnTheWeb() throws Exception {
        IF game = startGame();
        share(ShareManager.SHARE_VK);
        ShadowActivity.IntentForResult login = await(game, "com.vk.api.sdk.ui.VKWebViewAuthActivity");
        assertNotNull(login);
        // A cancelled result with no data intent must also end as SHARE_CANCEL.
        shadowOf(game).receiveResult(login.intent, Activity.RESULT_CANCELED, null);
        assertEquals(ShareManager.SHARE_CANCEL, result.get()[1]);
    }

    @Test
    public void sharedImageIsSavedWhileItsFoldersDoNotExistYet() {
        // saveImageToFile has to create its missing folders on mounted storage.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        String path = ImageHelper.saveImageToFile(RuntimeEnvironment.getApplication(), Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888));
        assertNotNull(path);
        // A nonzero length shows that bitmap bytes were written, not only that an empty file was
        // created.
        assertTrue(new File(path).length() > 0);
    }

    @Test
    public void invitationLinkReachesTheGame() throws Exception {
        Intent link = new Intent(Intent.ACTION_VIEW, Uri.parse("cok://invitation?code=AB12&pf=fb"))
                .addCategory(Intent.CATEGORY_BROWSABLE);
        ActivityController<IF> controller = startAndLoadSwitches();
        // Delivered to the already started activity through the new-intent path, not as its launch
        // intent.
        controller.newIntent(link);
        // what the game was told (its screen shows only the latest, and the splash may finish meanwhile)
        assertTrue(ShadowLog.getLogsForTag("IF").stream().anyMatch(log -> log.msg.equals("game action setInvitationCodeAndPlatform: AB12|fb")));
    }
}
