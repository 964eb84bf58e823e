package org.dalvaria.IF;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.Environment;

import com.smartfoxserver.v2.entities.data.ISFSObject;

import org.cocos2dx.ext.Native;
import org.dalvaria.util.CommonUtil;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowLooper;

import java.io.File;
import java.nio.file.Files;

/** The game shell's services: its net client on the game server, and its self-update. */
@RunWith(RobolectricTestRunner.class)
public class GameShellTest {

    @Test
    public void lifecycleCallbacksCountTheGameInForegroundAndClearItsNotifications() {
        // create() alone does not start the activity, so the notification and the count are in
        // place before onStart runs.
        ActivityController<IF> game = Robolectric.buildActivity(IF.class).create();
        NotificationManager notifications = (NotificationManager) game.get().getSystemService(Context.NOTIFICATION_SERVICE);
        notifications.notify(1, new Notification());
        // APP_COUNT is static and other tests may have moved it, so it is compared against this
        // snapshot rather than zero, and stopping must bring it back down to it.
        int count = CommonUtil.APP_COUNT;

        game.start();
        assertEquals(count + 1, CommonUtil.APP_COUNT);
        assertEquals(0, shadowOf(notifications).size());
        game.resume().pause().stop();
        assertEquals(count, CommonUtil.APP_COUNT);
    }

    @Test
    public void netClientConnectsLogsInSendsAndDisconnects() throws Exception {
        Robolectric.buildActivity(IF.class).setup();
        // The returned uid is the handle every later call uses to address this client.
        String uid = NetClientManager.createNewNetClient();

        assertTrue(NetClientManager.connect(uid, "127.0.0.1", GameServerStandIn.launch(), "COK"));
        assertTrue(NetClientManager.login(uid, NetClientManager.getSFSObject(), "player1", "pw"));
        // Login's answer arrives on another thread and reaches the native side as "uid|json"; the
        // wait ends when that notification carries ok true.
        GameStarts.await(() -> String.valueOf(Native.lastNotificationData).matches(uid + "\\|.*\"ok\":true.*"));
        ISFSObject params = NetClientManager.getSFSObject();
        params.putUtfString("text", "hi");
        assertTrue(NetClientManager.send(uid, "chat.send", params));
        // The server records each request as "user|command|params", and its reply comes back as an
        // ext message for the same command.
        GameStarts.await(() -> GameServerStandIn.requests.contains("player1|chat.send|{\"text\":\"hi\"}"));
        GameStarts.await(() -> String.valueOf(Native.lastNotificationData).startsWith(uid + "|{\"c\":\"ext\",\"cmd\":\"chat.send\""));

        // After disconnect the uid is no longer connected, and send returns false rather than
        // throwing.
        assertTrue(NetClientManager.disconnect(uid));
        assertFalse(NetClientManager.isConnected(uid));
        assertFalse(NetClientManager.send(uid, "chat.send", params));
    }

    @Test
    public void updateCheckAtStartDownloadsANewerVersionAndAsksToInstallIt() throws Exception {
        // External storage must read as mounted before setup, since the update check runs during
        // start and the download is written there.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        String installed = UpdateServerStandIn.publishedVersion;
        // A version above the installed one makes the check download; the old value is restored in
        // finally so later tests find no update.
        UpdateServerStandIn.publishedVersion = "1.2.0";
        IF game = Robolectric.buildActivity(IF.class).setup().get();
        Intent[] install = new Intent[1];
        try {
            GameStarts.await(() -> (install[0] = installIntent(game)) != null);
        } finally {
            UpdateServerStandIn.publishedVersion = installed;
        }

        assertEquals("application/vnd.android.package-archive", install[0].getType());
        assertArrayEquals(UpdateServerStandIn.publishedApk, Files.readAllBytes(new File(install[0].getData().getPath()).toPath()));
    }

    @Test
    public void updateCheckWithTheSameVersionDownloadsNothing() throws Exception {
        IF game = Robolectric.buildActivity(IF.class).setup().get();
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);

        CheckManager check = new CheckManager(game);
        // Asking with the published version itself means there is nothing newer to fetch.
        check.execPHP(UpdateServerStandIn.launch() + "/ver?version=" + UpdateServerStandIn.publishedVersion);
        GameStarts.await(() -> check.bufferStr != null);
        // bufferStr being set shows the answer was read; the extra 300 ms gives a download the
        // chance to start before its absence is checked.
        Thread.sleep(300);

        assertNull(installIntent(game));
        assertFalse(new File(Environment.getExternalStorageDirectory(), "download/cn1").exists());
    }

    /**
     * Drains the activity's queue of started intents and returns the first VIEW intent, or null;
     * intents skipped on the way are used up, so a second call will not see them.
     */
    private static Intent installIntent(IF game) {
        ShadowLooper.idleMainLooper();
        Intent intent;
        while ((intent = shadowOf(game).getNextStartedActivity()) != null) {
            if (Intent.ACTION_VIEW.equals(intent.getAction())) {
                return intent;
            }
        }
        return null;
    }
}
