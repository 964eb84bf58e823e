/*
 * Bridges native game code to the Java chat SDK through static entry points. Most methods forward
 * their arguments to a manager singleton, set a static switch flag on ECGNativeSwitch, or start
 * asynchronous work. Results from that work go back to native code: ad load and play results are
 * posted through ECGNativeJniWrapper.runOnGLThread, while image-save and guide-video results call
 * ECGNativeJniWrapper directly. Several paths read ChatServiceController.hostActivity and skip or
 * report failure when it is null. The guide-video path copies a packaged asset into the cache
 * directory, wraps it in a FileProvider URI and starts a player on the UI thread.
 */
package com.dalrolio.chatservice.ndk;

import android.graphics.Rect;
import android.net.Uri;
import android.util.Log;

import androidx.core.content.FileProvider;

import com.dalrolio.chatservice.admob.AdMobApi;
import com.dalrolio.chatservice.admob.AdMobDot;
import com.dalrolio.chatservice.admob.AdMobManager;
import com.dalrolio.chatservice.chatui.ChatUIManager;
import com.dalrolio.chatservice.chatui.chatfloat.ChatFloatManager;
import com.dalrolio.chatservice.chatui.helper.CommonMessageHelper;
import com.dalrolio.chatservice.chatui.helper.ImageHelper;
import com.dalrolio.chatservice.chatui.log.SDKLog;
import com.dalrolio.chatservice.chatui.mamager.ChatServiceManager;
import com.dalrolio.chatservice.chatui.mamager.RedPackageManager;
import com.dalrolio.chatservice.chatui.mamager.UIManager;
import com.dalrolio.chatservice.chatui.message.MessageClickManager;
import com.dalrolio.chatservice.chatui.video.IVideoInfo;
import com.dalrolio.chatservice.chatui.video.SplashVideoManager;
import com.dalrolio.chatservice.chatui.video.VideoManager;
import com.dalrolio.chatservice.chatui.video.impl.PlayerGuideVideoInfo;
import com.dalrolio.chatservice.chatui.video.impl.PlayerGuideVideoPlayer;
import com.dalrolio.chatservice.config.ConfigManager;
import com.dalrolio.chatservice.controller.ChatServiceController;
import com.dalrolio.chatservice.controller.CrossServiceChatManager;
import com.dalrolio.chatservice.controller.ServiceInterface;
import com.dalrolio.chatservice.gswitch.SwitchManager;
import com.dalrolio.chatservice.net.PingManager;
import com.dalrolio.chatservice.net.WebSocketManager;
import com.dalrolio.chatservice.translate.TranslateHelper;
import com.dalrolio.chatservice.util.ChannelUtils;
import com.dalrolio.chatservice.util.GooglePlayStore;
import com.dalrolio.chatservice.util.LogUtil;
import com.dalrolio.chatservice.util.VibratorHelper;
import com.dalrolio.chatservice.util.VideoPlayer;
import com.dalrolio.chatservice.verify.VerifiedManager;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.lang.reflect.Method;

public class ECGNaviteAdapter {
    private static final String TAG = "ECGNaviteAdapter";

    /**
     * Every method is static, so the instance is only needed by callers that want an object. The
     * holder class is loaded on the first call here, which makes creation lazy, and the JVM's
     * class initialisation makes it thread-safe without locking.
     */
    public static ECGNaviteAdapter getInstance() {
        return ECGNaviteAdapter.Instance.instance;
    }

    private ECGNaviteAdapter() {
    }

    /**
     * A null url is logged as an empty string but is passed to VideoPlayer unchanged, so
     * VideoPlayer sees the raw null.
     */
    public static void playVideo(String url, float x, float y, float w, float h) {
        LogUtil.printVariablesWithFuctionName(2, "chatservice.debug",
                "playVideo url:" + (url == null ? "" : url) + ", x:" + x + ", y:" + y + ", w:" + w + ", h:" + h);
        VideoPlayer.playVideo(url, x, y, w, h);
    }

    public static void stopVideo() {
        LogUtil.printVariablesWithFuctionName(2, "chatservice.debug");
        VideoPlayer.stopVideo();
    }

    /**
     * The argument is stored as given in sFormatMessageDisable. These setters write plain static
     * fields with no synchronisation, so readers on other threads rely on the call order alone.
     */
    public static void setFormatMessageDisable(boolean enable) {
        LogUtil.printVariablesWithFuctionName(2, "chatservice.debug", "enable", enable);
        ECGNativeSwitch.sFormatMessageDisable = enable;
    }

    public static void setTimeLineDisable(boolean cropDisable, boolean translateDisable) {
        LogUtil.printVariablesWithFuctionName(2, "chatservice.debug", "cropDisable", cropDisable, "translateDisable", translateDisable);
        ECGNativeSwitch.sTimeLineCropDisable = cropDisable;
        ECGNativeSwitch.sTimeLineTranslateDisable = translateDisable;
    }

    public static void setCommentOptDisable(boolean disable) {
        LogUtil.printVariablesWithFuctionName(2, "chatservice.debug", "disable", disable);
        ECGNativeSwitch.sTimeLineCommentOptDisable = disable;
    }

    public static void setScreenShotEnable(boolean enable) {
        LogUtil.printVariablesWithFuctionName(2, "chatservice.debug", "enable", enable);
        ECGNativeSwitch.sScreenShotEnable = enable;
    }

    public static void setEnvelopeMessageEnable(boolean enable) {
        LogUtil.printVariablesWithFuctionName(2, "chatservice.debug", "enable", enable);
        ECGNativeSwitch.sEnvelopeMessageEnable = enable;
    }

    public static boolean jumpAppStoreToComment() {
        return GooglePlayStore.jumpAppStoreToComment();
    }

    public static void showComplaintView() {
        GooglePlayStore.showComplaintDialog();
    }

    public static void singleChatSendMessageToUser(String sendToUid, String extraJson, String msg) {
        WebSocketManager.getInstance().singleChatSendMessageToUser(sendToUid, extraJson, msg);
    }

    public static void initSwitch(final Object gameActivity) {
        ChatServiceManager.initChatService(gameActivity);
    }

    public static void feedbackWithType(int type) {
        VibratorHelper.feedbackWithType(type);
    }

    public static void translate(String reqId, String message, String targetLang) {
        TranslateHelper.translate(reqId, message,targetLang);
    }

    /**
     * Only type 8 is acted on, and any other type is ignored silently. Any nonzero status counts
     * as on: for example, status 2 sets the alliance push to true and status 0 sets it to false.
     */
    public static void changePushStatus(int type, int status) {
        if (type == 8) {
            ConfigManager.getInstance().getUserSetting().setAlliancePush(status != 0);
        }
    }

    public static void createJoinServiceGroupChat(String memberUids,String allianceId, String attributeJsonStr) {
        CrossServiceChatManager.getInstance().createGroup(allianceId, memberUids, attributeJsonStr);
    }

    public static void joinApplyJoinServiceGroupChat(String applyUid,String allianceId) {
        CrossServiceChatManager.getInstance().joinGroup(allianceId, applyUid);
    }

    /**
     * Every key is stored in SwitchManager first. Only the two new_chat_setting keys also flip the
     * chat UI, so any other key changes stored state without touching the UI.
     */
    public static void notifyUserSettingSwitchChange(String switchKey, boolean switchStatus) {
        SDKLog.d(TAG, "switchKey:" + switchKey + "switchStatus:" + switchStatus);
        SwitchManager.setNativeSwitch(switchKey,switchStatus);

        if ("new_chat_setting".equals(switchKey)
                || "new_chat_setting_android".equals(switchKey)) {
            //new ui switch
            ChatUIManager.getInstance().setChatUI(switchStatus);
        }
    }

    public static void initConfigGoogleMobileAds(String unitId){
        SDKLog.d(TAG, "initConfigGoogleMobileAds");
        AdMobManager.getInstance().initAdMob(unitId);
    }

    public static boolean isCanPlayGoogleAds(){
        final boolean isCanShow = AdMobManager.getInstance().isCanShowAdMob();
        SDKLog.d(TAG, "isCanShowAdMob:" + isCanShow);
        return isCanShow;
    }

    /**
     * The listener may fire on a non-GL thread, so the native callbacks are posted to the GL
     * thread. The reward is granted only when the play succeeded, and it runs before the finish
     * callback, which reports 1 or 0 for the result.
     */
    public static void playGoogleAdvertise() {
        AdMobManager.getInstance().showAdMob(UIManager.getGameActivity(),new AdMobApi.OnPlayListener() {
            @Override
            public void onPlayResult(String unitId, final boolean result, int errorCode) {
                ECGNativeJniWrapper.runOnGLThread(new Runnable() {
                    @Override
                    public void run() {
                        if (result) {
                            ECGNativeJniAdapter.rewardUserAfterPlayAdvertise();
                        }
                        ECGNativeJniAdapter.playInsideRewerdVideoFinishCallBack(result ? 1:0,1);
                    }
                });
            }
        });
    }

    public static void initAdMob(String unitId) {
        // Captured before init starts so the load callback can report the elapsed time. For
        // example, a start at 1000 ms and a result at 1350 ms record 350 ms.
        final long startTime = System.currentTimeMillis();
        AdMobDot.adMobInit(unitId);
        AdMobManager.getInstance().initAdMob(unitId, new AdMobApi.OnLoadListener() {
            @Override
            public void onLoadResult(final String unitId, final boolean result, final int errorCode) {
                SDKLog.d(TAG, "onLoadResult unitId:" + unitId + ", result:" + result + ", errorCode:" + errorCode);
                // Native code is told only about successful loads. The statistics call below runs
                // for both success and failure, on the callback thread rather than the GL thread.
                if (result) {
                    ECGNativeJniWrapper.runOnGLThread(new Runnable() {
                        @Override
                        public void run() {
                            ECGNativeJniAdapter.onAdMobLoadFinish(unitId);
                        }
                    });
                }
                AdMobDot.adMobIniResult(unitId, result, System.currentTimeMillis() - startTime, errorCode);
            }
        });
    }

    public static boolean isCanShowAdMob(String unitId) {
        final boolean isCanShow = AdMobManager.getInstance().isCanShowAdMob(unitId);
        SDKLog.d(TAG, "isCanShowAdMob:" + isCanShow + ", unitId:" + unitId);
        return isCanShow;
    }

    /**
     * The play event is recorded before showing. In the callback, the native finish is queued on
     * the GL thread, while the result event is recorded immediately, so it can run before the
     * native callback does.
     */
    public static void showAdMob(final String unitId) {
        AdMobDot.adMobPlay(unitId);
        AdMobManager.getInstance().showAdMob(UIManager.getGameActivity(), unitId, new AdMobApi.OnPlayListener() {
            @Override
            public void onPlayResult(final String unitId, final boolean result, final int errorCode) {
                ECGNativeJniWrapper.runOnGLThread(new Runnable() {
                    @Override
                    public void run() {
                        ECGNativeJniAdapter.onAdMobPlayFinish(unitId,result ? 1:0,1);
                    }
                });
                AdMobDot.adMobPlayResult(unitId,result,errorCode);
            }
        });
    }


    public static void initIPPingResponse(String ipStr) {
        PingManager.getInstance().queryPingList(ipStr);
    }

    public static void stopIPPingResponse(){
        PingManager.getInstance().stopPing();
    }

    public static void showRealNameAuthView(final boolean cancelable) {
        // When isSplashPlayed reports true, the dialog is deferred until the splash finish
        // listener fires. Otherwise it is shown at once, and either way the same cancelable flag
        // is passed through.
        if (VideoManager.getInstance().getSplashManager().isSplashPlayed()) {
            VideoManager.getInstance().getSplashManager().addSplashFinishListener(new SplashVideoManager.Listener() {
                @Override
                public void onSplashFinish() {
                    VerifiedManager.showVerifiedDialog(cancelable);
                }
            });
        } else {
            VerifiedManager.showVerifiedDialog(cancelable);
        }
    }

    public static void closeRealNameAuthView() {
        VerifiedManager.closeVerifiedDialog();
    }

    public static boolean isCanOpenChat(){
        // Both the chat service and the chat UI must be initialised. If either one is missing,
        // chat cannot be opened.
        boolean result = ChatServiceManager.hasInitChatService() && ChatUIManager.getInstance().hasInitChatUI();
        SDKLog.d(TAG, "isCanOpenChat result:" + result);
        return result;
    }

    /**
     * This inverts the splash-enabled flag, so it returns true when the splash video is disabled.
     */
    public static boolean doNotPlaylaunchVideoSwitch() {
        return !VideoManager.getInstance().getSplashManager().isSplashEnable();
    }

    public static void playInsideRewardVideo(String videoUrl) {
        VideoManager.getInstance().getAdMobManger().playAdMobVideo(videoUrl);
    }

    public static void sendMessageCommonMethod(String jsonStr) {
        CommonMessageHelper.sendCommonMessage(jsonStr);
    }

    public static String getRecentContactListData(int num) {
        String str = ChannelUtils.getRecentContactListData(num);
        SDKLog.d(TAG, "getRecentContactListData count: " + num + ", result: " + str);
        return str;
    }

    public static void notifyPayResult(String resultJson) {
        SDKLog.d(TAG, "notifyPayResult resultJson: " + resultJson);
        RedPackageManager.getInstance().notifyPayResult(resultJson);
    }

    public static void notifNativeShowPrompt(String str, boolean isNeedConfirm) {
        NativeDialogHelper.showDialog(str, isNeedConfirm);
    }

    public static void notifRedPacketReceiveDetailData(int cbTag, String jsonStr) {
        SDKLog.d(TAG, "REDPACKAGE notifRedPacketReceiveDetailData");
        RedPackageManager.getInstance().notifyRedPackageDetail(cbTag, jsonStr);
    }

    public static void saveImageToPhotoAlbum(String path) {
        // The listener reports the boolean result straight to native code, on whatever thread
        // ImageHelper invokes it.
        ImageHelper.insertImage(ChatServiceController.hostActivity, path, new ImageHelper.Listener() {
            @Override
            public void onResult(final boolean result) {
                ECGNativeJniWrapper.saveImageToPhotoAlbumResult(result);
            }
        });
    }
    public static void notifyClickGameShareMessageResult(String result, boolean val, String param) {
        MessageClickManager.getInstance().onHandlerGameWaitClickResult(result, val, param);
    }

    public static void openSmallWindowChatView(String str,float x,float y,float w,float h) {
        SDKLog.d(TAG, "openSmallWindowChatView teamId:" + (str == null ? "" : str)
                + ", x:" + x + ", y:" + y + ", w:" + w + ", h:" + h);

        // The float is shown only while the host activity exists and is not finishing; otherwise
        // the call is silently ignored. The same guard protects closing below.
        if(ChatServiceController.hostActivity != null &&
                !ChatServiceController.hostActivity.isFinishing()){
            ChatFloatManager.getInstance().showChatFloat(ChatServiceController.hostActivity,str,x,y,w,h);
        }
    }

    public static void closeSmallWindowChatView() {
        SDKLog.d(TAG, "closeSmallWindowChatView");
        if(ChatServiceController.hostActivity != null &&
                !ChatServiceController.hostActivity.isFinishing()){
            ChatFloatManager.getInstance().hideChatFloat(ChatServiceController.hostActivity);
        }
    }

    public static void setNotifyKnightTeamLatestMessage(boolean isNotify){
        SDKLog.d(TAG, "setNotifyKnightTeamLatestMessage:" + isNotify);
        ChatFloatManager.getInstance().setNotifyKnightTeamLatestMessage(isNotify);
    }

    public static void beRejectedAlliance() {
        SDKLog.d(TAG, "beRejectedAlliance");
        ServiceInterface.resetPlayerIsInAlliance(true);
    }


    /**
     * The crash-report class is looked up by name on each call, and buglyLog is invoked as a
     * static method with a null receiver. Every exception is swallowed, so a missing class or
     * method leaves only the debug log line.
     */
    public static void buglyLog(int priority, String tag, String msg) {
        try {
            SDKLog.d(TAG, "buglyLog level:" + priority + ", tag:" + tag + ", log:" + msg);
            Class<?> clazz = Class.forName("org.dalvaria.IF.crash.CrashReportManager");
            Method method = clazz.getMethod("buglyLog", int.class, String.class, String.class);
            method.invoke(null, priority, tag, msg);

        } catch (Exception e) {
        }
    }

    public static void handleCampIdChange(String campId) {
        ServiceInterface.joinSaCamp(campId);
    }

    public static void setSectForceInfo(String sectForceId, long sectForceInfoSetTime) {
        ServiceInterface.joinSectForce(sectForceId, sectForceInfoSetTime);
    }

    public static void accessBattlefieldChatServer(int bytDoMainType, int bytServerType, int unServerID, String strAttach) {
        ServiceInterface.setBattleInfo(bytDoMainType, bytServerType, unServerID, strAttach);
    }

    public static void showForceNoticeMessage(String arg){
        ServiceInterface.pendIngShowFloatNotice(1001,arg);
    }
    public static void playNewPlayerGuideVideo(String path, float x, float y, float w, float h) {
        LogUtil.printVariablesWithFuctionName(2, "chatservice.debug",
                "playVideo url:" + (path == null ? "" : path) + ", x:" + x + ", y:" + y + ", w:" + w + ", h:" + h);
        Log.i(TAG, "play Guide Video");
        // When the play_guide_switch_android switch reports enabled, no video is played and native
        // code receives SWITCHOFF instead.
        if (SwitchManager.isEnable("play_guide_switch_android")) {
            ECGNativeJniWrapper.playNewPlayerGuideVideoFinish(PlayerGuideVideoPlayer.PGVideoCode.SWITCHOFF.code);
            return;
        }
        // Every early exit reports a finish code to native code before returning, so the native
        // side gets a result on each path that does not reach the player.
        if (ChatServiceController.hostActivity == null) {
            SDKLog.e(TAG, "playNewPlayerGuideVideo:Activity is null");
            ECGNativeJniWrapper.playNewPlayerGuideVideoFinish(PlayerGuideVideoPlayer.PGVideoCode.UNKNOW.code);
            return;
        }
        // copy the video from assets into the cache dir
        File dir = new File(ChatServiceController.hostActivity.getCacheDir(), "player_guide_video");
        if (!dir.exists()) {
            dir.mkdirs();
        }
        File file = new File(path);
        // This is the same path copyAssetToDir writes to, because both take the name after the
        // last slash. For example, "assets/video/guide.mp4" gives
        // "<cache>/player_guide_video/guide.mp4".
        String newPath = dir.getAbsolutePath() + "/" + file.getName();
        // On failure the result has already been reported to native from inside copyAssetToDir.
        if (!copyAssetToDir(dir.getAbsolutePath(), path)) {
            return;
        }
        file = new File(newPath);
        // The authority is the package name plus ".fileprovider". getUriForFile throws
        // IllegalArgumentException if no provider with that authority covers the cache
        // subdirectory.
        Uri uri = FileProvider.getUriForFile(ChatServiceController.hostActivity, ChatServiceController.hostActivity.getPackageName() + ".fileprovider", file);
        // The float coordinates are truncated toward zero by the int casts, so 10.9 becomes 10.
        // The cached path is kept alongside the URI.
        IVideoInfo videoInfo = new PlayerGuideVideoInfo(uri, new Rect((int) x, (int) y, (int) w, (int) h), newPath);
        if (ChatServiceController.hostActivity != null) {
            // Views must be built on the UI thread. The player is registered with VideoManager
            // before it is shown, so other code can reach it while the video plays.
            ChatServiceController.hostActivity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    PlayerGuideVideoPlayer player = new PlayerGuideVideoPlayer();
                    VideoManager.getInstance().setPlayerGuideVideoPlayer(player);
                    player.showVideo(ChatServiceController.hostActivity, videoInfo);
                    player.playVideo();
                }
            });
        } else {
            SDKLog.e(TAG, "playNewPlayerGuideVideo:Activity is null");
            ECGNativeJniWrapper.playNewPlayerGuideVideoFinish(PlayerGuideVideoPlayer.PGVideoCode.UNKNOW.code);
        }
    }

    /**
     * join leave ob watch battle chat channel
     * @param roomId  ob watch battle room id
     * @param isTestEnv now is test environment
     * @param isLeave is leave
     */
    public static void joinOrLeaveOBWatchBattleChatChannel(String roomId, boolean isTestEnv, boolean isLeave) {
        // roomId is logged before the test prefix is applied, so the log shows the id as the
        // caller passed it.
        Log.d(TAG, String.format("call joinOrLeaveOBWatchBattleChatChannel from cpp," +
                "params:roomId:%s", roomId));
        Log.d(TAG,"isTestEnv:" + isTestEnv + "\n"
                    +   " isLeave:" + isLeave);
        // If is test use, then override the roomId.
        if (isTestEnv) {
            // With the prefix, room "42" becomes "test_42". Join and leave must pass the same
            // isTestEnv flag, or a leave will target a different channel than the one joined.
            roomId = "test_" + roomId;
        }
        // Join or leave.
        if (isLeave) {
            ServiceInterface.leaveOBChannel(roomId);
        } else {
            ServiceInterface.joinOBChannel(roomId);
        }
    }

    /**
     * Returns true when the file is already cached or the copy succeeds. On an IOException it
     * reports a failure code to native code itself and returns false, so callers only need to
     * return.
     */
    private static Boolean copyAssetToDir(String dirPath, String assetPath) {
        try {
            // The name is taken after the last slash: "assets/video/guide.mp4" becomes
            // "<dirPath>/guide.mp4", the same path the caller builds as newPath.
            File target = new File(dirPath + "/" + assetPath.substring(assetPath.lastIndexOf("/") + 1));

            // strip the "/assets/" or "assets/" prefix
            int newBegin = 0;
            // "/assets/" is 8 characters and "assets/" is 7, so "/assets/video/guide.mp4" becomes
            // "video/guide.mp4", a path relative to the asset root. Any other path is used as
            // given.
            if (assetPath.startsWith("/assets")) {
                newBegin = 8;
            } else if (assetPath.startsWith("assets")) {
                newBegin = 7;
            }
            assetPath = assetPath.substring(newBegin);
            Log.d(TAG, "playNewPlayerGuideVideo：Assets file name:" + assetPath);

            // An existing target is reused without a new copy. This is safe only because the
            // target is created by an atomic rename of a fully written file, so a copy cut short
            // never leaves a partial file under the final name.
            if (!target.exists()) {
                File file = new File(dirPath);
                if (!file.exists()) {
                    file.mkdirs();
                }
                File tmp = new File(dirPath, target.getName() + ".tmp");
                // Both streams are closed by try-with-resources even when reading throws, and the
                // exception then reaches the catch below.
                try (InputStream inputStream = ChatServiceController.hostActivity.getApplication().getAssets().open(assetPath);
                     FileOutputStream fileOutputStream = new FileOutputStream(tmp)) {
                    byte[] buf = new byte[1024];
                    int c;
                    // read returns -1 at end of stream. It cannot return 0 here because the buffer
                    // is not empty, so the loop ends only at end of stream.
                    while ((c = inputStream.read(buf)) > 0) {
                        fileOutputStream.write(buf, 0, c);
                    }
                    fileOutputStream.flush();
                }
                // If the rename fails, it is turned into an IOException so the failure is reported
                // to native code through the same catch as a copy error.
                if (!tmp.renameTo(target)) {
                    throw new IOException("rename failed: " + tmp.getAbsolutePath());
                }
            } else {
                Log.i(TAG, "file already exits");
            }
            return true;
        } catch (IOException e) {
            Log.e(TAG, "playNewPlayerGuideVideo:Video is not found\n" + e.getMessage());
            // A missing asset is reported to native as VIDEO_NOT_FOUND; other I/O errors are
            // reported as UNKNOW, and both cases return false.
            if (e instanceof FileNotFoundException) {
                SDKLog.e(TAG, "playNewPlayerGuideVideo:Video is not found");
                ECGNativeJniWrapper.playNewPlayerGuideVideoFinish(PlayerGuideVideoPlayer.PGVideoCode.VIDEO_NOT_FOUND.code);
            } else {
                ECGNativeJniWrapper.playNewPlayerGuideVideoFinish(PlayerGuideVideoPlayer.PGVideoCode.UNKNOW.code);
            }
        }
        // Reached only after the catch block has already reported the failure to native code.
        return false;
    }
    /**
     * 单例.
     */
    private static class Instance {
        /**
         * 实例.
         */
        public static final ECGNaviteAdapter instance = new ECGNaviteAdapter();
    }

}
