package org.dalvaria.IF;

import android.app.NotificationManager;
import android.content.Context;
import android.text.TextUtils;
import android.util.Log;

import com.dalrolio.chatservice.chatui.listener.RedPackageWrapper;
import com.dalrolio.chatservice.model.UserInfo;
import com.dalrolio.chatservice.model.UserManager;

import org.dalvaria.util.GameContext;

import java.io.File;
import java.util.Map;

/**
 * Stand-in for the game's JNI class: the calls the chat module makes into the game by name
 * (JniController) land here, and the game answers from its state in GameContext. Room changes and
 * the messages the game sends go to the chat server stand-in, as the game's server would hand them.
 */
public class Jni {
    private static final String TAG = "Jni";

    private static String[] sActionAfterResume;
    public static volatile boolean chatSwitchInitFinished;

    /** Cancels the game's local notifications. */
    public static void cancelAll() {
        Context context = IF.getContext();
        if (context != null) {
            ((NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE)).cancelAll();
        }
    }

    /** Kept until the game's activity resumes, which then runs it. */
    public static synchronized void setActionAfterResume(String action, String actionArgs, String arg,
                                                         String attachmentId, boolean resumeTopActivity) {
        Log.i(TAG, "setActionAfterResume " + action + ", attachmentId:" + attachmentId);
        sActionAfterResume = new String[]{action, actionArgs, arg, attachmentId};
    }

    static synchronized String[] takeActionAfterResume() {
        String[] action = sActionAfterResume;
        sActionAfterResume = null;
        return action;
    }

    /** The game server keeps no record of tips already shown. */
    public static Boolean hasInfoOnGameServer(String key) {
        return Boolean.FALSE;
    }

    public static void onChatSwitchInitFinished(boolean finished) {
        chatSwitchInitFinished = finished;
    }

    public static void postEventlog(String tag, String json) {
        Log.i(TAG, "event " + tag + ": " + json);
    }

    /**
     * The game fetches a player's info and hands it to the chat; it knows its own player, and
     * another by the name that player logged in to the chat server with.
     */
    public static void getMultiUserInfo(String uid) {
        if (GameContext.uid.equals(uid)) {
            UserManager.getInstance().putUser(IF.currentUser());
        } else if (!TextUtils.isEmpty(ChatServerStandIn.getName(uid))) {
            UserInfo user = new UserInfo(uid);
            user.userName = ChatServerStandIn.getName(uid);
            UserManager.getInstance().putUser(user);
        }
    }

    /** Seconds the player's horn stays banned; 0: not banned. */
    public static Integer getHornBanedTime() {
        long left = GameContext.hornBanEndTime - System.currentTimeMillis() / 1000;
        return (int) Math.max(0, left);
    }

    /** 0 when the player holds a horn, else the gold one horn costs. */
    public static Integer isHornEnough() {
        return GameContext.hornCount > 0 ? 0 : GameContext.hornGoldCost;
    }

    public static Boolean isCornEnough(int gold) {
        return GameContext.gold >= gold;
    }

    public static String getNameById(String id) {
        return getPropById(id, "name");
    }

    public static String getPropById(String id, String prop) {
        Map<String, String> item = GameContext.ITEMS.get(id);
        return item == null ? "" : item.get(prop);
    }

    /** The game answers a red package's state through RedPackageWrapper, as it would over JNI. */
    public static void getRedPackageStatus(String packageId) {
        Integer status = GameContext.RED_PACKAGE_STATUS.get(packageId);
        RedPackageWrapper.getInstance().onReceiveRedPackageStatus(packageId, status == null ? 1 : status);
    }

    /** The game gets the translation it asked for (ECGNaviteAdapter.translate). */
    public static void notifyTranslateResult(String reqId, String original, String originalLang, String result,
            String resultLang) {
        IF.runGameAction("notifyTranslateResult", reqId + "|" + result);
    }

    /** The game sends the player's store review or complaint (type 1) or its cancel (type 2). */
    public static void sendChaPingCmd(String content, Integer type) {
        IF.runGameAction("sendChaPingCmd", type + "|" + content);
    }

    /** The game blocks the player's messages. */
    public static void shieldPlayer(String uid) {
        IF.runGameAction("shieldPlayer", uid);
    }

    public static void notifyShareResult(int result, int type) {
        IF.runGameAction("notifyShareResult", type + "|" + result);
    }

    public static void createChatRoom(String name, String uidStr, String nameStr, String extra, int type) {
        ChatServerStandIn.createRoom(GameContext.uid, name, uidStr);
    }

    public static void modifyChatRoomName(String roomId, String name) {
        ChatServerStandIn.renameRoom(roomId, name);
    }

    public static void inviteChatRoomMember(String roomId, String names, String uidStr) {
        ChatServerStandIn.inviteMembers(roomId, uidStr);
    }

    public static void quitChatRoom(String roomId) {
        ChatServerStandIn.quitRoom(roomId, GameContext.uid);
    }

    /** The game spends a horn (or its gold) and its server hands the horn to the kingdom's room. */
    public static void sendHornMessage(String msg, boolean usePoint, String sendTime) {
        spendHorn(usePoint);
        ChatServerStandIn.sendRoomFromGame(GameContext.uid, "country_" + GameContext.serverId, msg, 6, null, sendTime);
    }

    /** As sendHornMessage, to the rooms the chat names (the kingdom's, and the battle's while in one). */
    public static void sendOriginalServerHornMessage(String msg, boolean usePoint, String roomId, String extraRoomId,
            String sendTime) {
        spendHorn(usePoint);
        ChatServerStandIn.sendRoomFromGame(GameContext.uid, roomId, msg, 6, null, sendTime);
        ChatServerStandIn.sendRoomFromGame(GameContext.uid, extraRoomId, msg, 6, null, sendTime);
    }

    private static void spendHorn(boolean usePoint) {
        if (usePoint) {
            GameContext.gold -= GameContext.hornGoldCost;
        } else {
            GameContext.hornCount--;
        }
    }

    /** A kingdom (type 0) or alliance (type 1) message, which the game's server hands to the chat's rooms. */
    public static void sendChatMessage(String msg, int type, String sendTime, int post, String media, String roomId,
            String extraRoomId) {
        ChatServerStandIn.sendRoomFromGame(GameContext.uid, roomId, msg, post, media, sendTime);
        ChatServerStandIn.sendRoomFromGame(GameContext.uid, extraRoomId, msg, post, media, sendTime);
    }

    public static void sendChatRoomMsg(String roomId, String msg, String sendTime, boolean isGame, boolean isQuiz) {
        ChatServerStandIn.sendRoomFromGame(GameContext.uid, roomId, msg, isGame ? 15 : isQuiz ? 303 : 0, null, sendTime);
    }

    /** The game's mail types: 23 mod (39 with post 15), 43 drifting bottle, else normal (37 with post 15, 45 with post 303). */
    public static void sendMailMsg(String toName, String title, String msg, String allianceTag, String mailUid,
            boolean firstVisit, int mailType, String sendTime, String toUid) {
        int chatMailType = mailType == 23 || mailType == 39 ? 1 : mailType == 43 ? 2 : 0;
        int post = mailType == 37 || mailType == 39 ? 15 : mailType == 45 ? 303 : 0;
        ChatServerStandIn.sendUserFromGame(GameContext.uid, toUid, msg, post, chatMailType, sendTime);
    }

    /** The game lifts its block of the player's messages. */
    public static void unShieldPlayer(String uid, String name) {
        IF.runGameAction("unShieldPlayer", uid + "|" + name);
    }

    public static void unBanPlayer(String uid) {
        IF.runGameAction("unBanPlayer", uid);
    }

    public static void unBanPlayerNotice(String uid) {
        IF.runGameAction("unBanPlayerNotice", uid);
    }

    public static void reportPlayerChatContent(String uid, String alliance) {
        IF.runGameAction("reportPlayerChatContent", uid + "|" + alliance);
    }

    public static void reportCustomHeadImg(String uid) {
        IF.runGameAction("reportCustomHeadImg", uid);
    }

    /** The player finds a translation bad (type "notunderstand"). */
    public static void translateOptimize(String type, String originalLang, String translatedLang, String msg,
            String translateMsg) {
        IF.runGameAction("translateOptimize", type + "|" + originalLang + "|" + translatedLang + "|" + msg + "|" + translateMsg);
    }

    /** The chat channel the player is in. */
    public static void postCurChannel(int channelType) {
        IF.runGameAction("postCurChannel", "" + channelType);
    }

    /** The folder where the game keeps its animated head frames. */
    public static String getNativeFrameFolder() {
        return new File(IF.getContext().getFilesDir(), "frame").getPath();
    }
}
