/*
 * Launches the IF activity under Robolectric and makes the static calls the game makes into the
 * chat module, then checks what each one leaves behind: a dialog or toast on screen, the last
 * action written into the if_action TextView, lines logged under the IF and CppCallJava tags, a
 * started intent, the vibrator's duration, or a request body recorded by ReportServerStandIn.
 * Where an effect goes through the main thread, the call is followed by idleMainLooper before
 * anything is read. Results that come from other threads are polled with GameStarts.await. Static
 * state a test changes, such as a native switch or realNameIdentify, is set back before the test
 * ends.
 */
package org.dalvaria.IF;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.os.Vibrator;
import android.util.Log;
import android.widget.EditText;
import android.widget.TextView;

import com.dalrolio.chatservice.R;
import com.dalrolio.chatservice.chatui.log.LogReportManager;
import com.dalrolio.chatservice.gswitch.SwitchManager;
import com.dalrolio.chatservice.ndk.ECGNativeJniAdapter;
import com.dalrolio.chatservice.ndk.ECGNativeJniWrapper;
import com.dalrolio.chatservice.ndk.ECGNaviteAdapter;
import com.dalrolio.chatservice.push.PushInterface;
import com.dalrolio.optc.log.FileUtil;
import com.tencent.bugly.crashreport.BuglyLog;
import com.tencent.bugly.crashreport.CrashReport;

import org.dalvaria.util.GameContext;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.stream.Collectors;

/** The game's remaining calls into the module, each from the game's start. */
@RunWith(RobolectricTestRunner.class)
public class GameEntryPointsTest {

    /**
     * setup() takes the activity through create, start, resume and visible, and draining the main
     * looper afterwards lets anything the game posted during startup run before a test calls in.
     */
    private static IF start() {
        IF game = Robolectric.buildActivity(IF.class).setup().get();
        ShadowLooper.idleMainLooper();
        return game;
    }

    @Test
    public void realNameDialogShowsAndCloses() {
        start();
        ECGNaviteAdapter.showRealNameAuthView(true);
        ShadowLooper.idleMainLooper();
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        // The id-card field shows that the latest dialog is the real-name form and not some other
        // dialog the game opened.
        assertNotNull(dialog.findViewById(R.id.cs_verify_id_card));

        // Closing goes through its own entry point rather than the dialog's buttons, so it must
        // dismiss the very dialog fetched above.
        ECGNaviteAdapter.closeRealNameAuthView();
        ShadowLooper.idleMainLooper();
        assertFalse(dialog.isShowing());
    }

    @Test
    public void realNameSubmitReachesTheGameWhichThenCountsThePlayerVerified() {
        IF game = start();
        try {
            ECGNaviteAdapter.showRealNameAuthView(true);
            ShadowLooper.idleMainLooper();
            AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
            ((EditText) dialog.findViewById(R.id.cs_verify_name)).setText("Li Lei");
            ((EditText) dialog.findViewById(R.id.cs_verify_id_card)).setText("110101199003074518");
            dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
            assertFalse(dialog.isShowing());
            // Submitting hands the game one action string: the command name, the player uid, then
            // a bar and a JSON object holding the name and the id card.
            assertEquals("authNameAndIdCard: " + GameContext.uid + "|{\"name\":\"Li Lei\",\"idCard\":\"110101199003074518\"}",
                    gameAction(game));

            ECGNaviteAdapter.showRealNameAuthView(true);
            ShadowLooper.idleMainLooper();
            // getLatestDialog still returns the first dialog, so the second request opened no new
            // dialog once the player had been submitted.
            assertSame(dialog, ShadowDialog.getLatestDialog());
        } finally {
            // realNameIdentify is static, so it is cleared even when an assertion fails; left set,
            // it would carry over into later tests in the same JVM.
            ECGNativeJniAdapter.realNameIdentify = null;
        }
    }

    @Test
    public void complaintTextAndCancelReachTheGame() {
        IF game = start();
        ECGNaviteAdapter.showComplaintView();
        ShadowLooper.idleMainLooper();
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        ((EditText) dialog.findViewById(R.id.cs_complaint_content)).setText("too hard");
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        ShadowLooper.idleMainLooper();
        // Confirming sends type 1 followed by the typed text.
        assertEquals("sendChaPingCmd: 1|too hard", gameAction(game));

        ECGNaviteAdapter.showComplaintView();
        ShadowLooper.idleMainLooper();
        ShadowDialog.getLatestDialog().cancel();
        ShadowLooper.idleMainLooper();
        // Cancelling the dialog, as the back key would, still tells the game: type 2 with an empty
        // text.
        assertEquals("sendChaPingCmd: 2|", gameAction(game));
    }

    @Test
    public void photoAlbumSaveTellsTheGameItsResult() throws Exception {
        IF game = start();
        // Nothing creates this file in the cache folder, so the save has nothing to copy and must
        // report false.
        ECGNaviteAdapter.saveImageToPhotoAlbum(new File(game.getCacheDir(), "none.png").getPath());
        // what the game was told (its screen shows only the latest action)
        GameStarts.await(() -> told().stream().anyMatch(line -> line.startsWith("saveImageToPhotoAlbumResult")));
        // Exactly one result line is expected; a second report, or a true result, fails the list
        // comparison.
        assertEquals(Arrays.asList("saveImageToPhotoAlbumResult: false"),
                told().stream().filter(line -> line.startsWith("saveImageToPhotoAlbumResult")).collect(Collectors.toList()));
    }

    @Test
    public void chatEventsReachTheGameOnlyWhenTheirSwitchIsOn() {
        start();
        ECGNativeJniWrapper.postChatEventToNative("ECGChatOff", new HashMap<>());
        // The first event is posted while the switch is off and the second while it is on, and the
        // switch is turned off again so later tests start with it off.
        SwitchManager.setNativeSwitch("log_seawar_chat_stuck", true);
        ECGNativeJniWrapper.postChatEventToNative("ECGChatOn", new HashMap<>());
        SwitchManager.setNativeSwitch("log_seawar_chat_stuck", false);

        StringBuilder events = new StringBuilder();
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("CppCallJava")) {
            events.append(item.msg).append('\n');
        }
        assertFalse(events.toString(), events.toString().contains("ECGChatOff"));
        // (?s) lets .* run across the newlines joined in above; an empty map was posted, yet the
        // logged event must carry chatServerInfo with a local websocket address, so the module
        // fills that in.
        assertTrue(events.toString(), events.toString().matches("(?s).*BI event ECGChatOn: \\{.*chatServerInfo=ws://127.0.0.1.*"));
    }

    @Test
    public void crashReportsStartWithTheAppAndCarryTheGamesLog() {
        start();
        assertEquals("YOUR_BUGLY_APP_ID", CrashReport.appId);
        assertEquals(20000, CrashReport.strategy.appReportDelay);
        ECGNaviteAdapter.buglyLog(Log.WARN, "chat", "socket lost");
        ECGNaviteAdapter.buglyLog(Log.ASSERT, "chat", "fatal");
        List<String> lines = BuglyLog.LINES;
        // WARN is written as W and ASSERT as V; only the last two lines are compared because LINES
        // is shared and may already hold lines from startup or other tests.
        assertEquals(Arrays.asList("W/chat: socket lost", "V/chat: fatal"), lines.subList(lines.size() - 2, lines.size()));
    }

    /**
     * The game shows only its latest action in if_action, so this reads the most recent call into
     * the game; earlier ones have been overwritten.
     */
    private static String gameAction(IF game) {
        ShadowLooper.idleMainLooper();
        return ((TextView) game.findViewById(R.id.if_action)).getText().toString();
    }

    /**
     * Each action the game receives is also logged under the IF tag as "game action ...";
     * stripping that prefix gives the whole history, which the single on-screen view cannot.
     */
    private static List<String> told() {
        ShadowLooper.idleMainLooper();
        return ShadowLog.getLogsForTag("IF").stream().map(log -> log.msg.replaceFirst("^game action ", ""))
                .collect(Collectors.toList());
    }

    @Test
    public void appStoreCommentOpensTheStorePageWhenAStoreIsInstalled() {
        IF game = start();
        // With no app resolving the store page the call reports false.
        assertFalse(ECGNaviteAdapter.jumpAppStoreToComment());

        Uri page = Uri.parse("https://play.google.com/store/apps/details?id=" + game.getPackageName());
        ResolveInfo store = new ResolveInfo();
        store.activityInfo = new android.content.pm.ActivityInfo();
        store.activityInfo.packageName = "com.android.vending";
        store.activityInfo.name = "Store";
        // Registering a resolver for exactly this VIEW intent makes the store reachable; the URL
        // must match what the module builds from the package name.
        shadowOf(game.getPackageManager()).addResolveInfoForIntent(new Intent(Intent.ACTION_VIEW, page), store);
        assertTrue(ECGNaviteAdapter.jumpAppStoreToComment());
        Intent started;
        // Startup may already have launched other activities, so intents are taken off the queue
        // until the first VIEW intent turns up.
        while ((started = shadowOf(game).getNextStartedActivity()) != null && !Intent.ACTION_VIEW.equals(started.getAction())) {
        }
        assertEquals(page, started.getData());
    }

    @Test
    public void feedbackVibratesByType() {
        IF game = start();
        ECGNaviteAdapter.feedbackWithType(2);
        // Feedback type 2 gives a 40 ms vibration.
        assertEquals(40, shadowOf((Vibrator) game.getSystemService(Context.VIBRATOR_SERVICE)).getMilliseconds());
    }

    @Test
    public void promptIsADialogToConfirmElseAToast() {
        start();
        ECGNaviteAdapter.notifNativeShowPrompt("Castle upgraded", false);
        ShadowLooper.idleMainLooper();
        // A false flag shows the text as a toast, while true below shows it as a dialog's message.
        assertEquals("Castle upgraded", ShadowToast.getTextOfLatestToast());

        ECGNaviteAdapter.notifNativeShowPrompt("Leave the alliance?", true);
        ShadowLooper.idleMainLooper();
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals("Leave the alliance?", ((TextView) dialog.findViewById(android.R.id.message)).getText().toString());
    }

    @Test
    public void pushTokenUploadCarriesTheAlliancePushSetting() throws Exception {
        start();
        // The setting made here must appear in the later upload's body as isAlliancePush true.
        ECGNaviteAdapter.changePushStatus(8, 1);
        // A unique token lets the test find its own upload among the bodies the server has
        // recorded from any earlier start.
        String token = "fcm-token-" + System.nanoTime();
        PushInterface.Factory.create(ReportServerStandIn.launch() + "/push").uploadGoogleFcmPush(token, "login");
        String[] body = new String[1];
        // The matching body is stored from inside the condition so it can be checked once the wait
        // ends.
        GameStarts.await(() -> (body[0] = ReportServerStandIn.received.getOrDefault("/push", List.of()).stream()
                .filter(b -> b.contains("\"token\":\"" + token + "\"")).findFirst().orElse(null)) != null);
        assertTrue(body[0], body[0].contains("\"platForm\":\"googleFcm\"") && body[0].contains("\"isAlliancePush\":true"));
    }

    @Test
    public void clickReportReachesTheLogServer() throws Exception {
        start();
        // The nanoTime suffix keeps bodies from earlier runs from matching the expected
        // {"messageClick":...} object.
        String param = "share_" + System.nanoTime();
        LogReportManager.reportClick(param);
        GameStarts.await(() -> ReportServerStandIn.received.getOrDefault("/log", List.of())
                .contains("{\"messageClick\":\"" + param + "\"}"));
    }

    @Test
    public void logFilesAppendAndDeleteWithSubfolders() {
        IF game = start();
        assertTrue(FileUtil.writeFile(game, "chat.log", "a", false));
        assertTrue(FileUtil.writeFile(game, "chat.log", "b", true));
        // false writes the file afresh and true appends, so the two calls leave "ab".
        assertEquals("ab", FileUtil.readFile(game, FileUtil.getFilePath(game, "chat.log")));

        File root = FileUtil.getFileRootPath(game);
        File sub = new File(root, "old");
        assertTrue(sub.mkdirs());
        assertTrue(FileUtil.writeFile(game, "old/x.log", "x", false));
        // deleteAll must remove the nested folder and its file as well as the root; had it stopped
        // at a non-empty subfolder, the root would still exist.
        FileUtil.deleteAll(root);
        assertFalse(root.exists());
    }
}
