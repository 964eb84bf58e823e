/*
 * Holds static entry points that the game calls to drive the chat screens and the socket rooms.
 * Screens registered with pushActivity and popActivity share one list under the class lock, and
 * clearActivityStack finishes every registered screen that is still running. The show methods open
 * chat or web screens, or hand the emoji store to the game through doHostAction. The alliance,
 * camp, sect force, battle and observer calls record the new state on ChatServiceController where
 * it has a field, then forward to WebSocketManager. Float notices wait per channel type until they
 * are taken once.
 */
package com.dalrolio.chatservice.controller;

import android.app.Activity;
import android.util.SparseArray;

import com.dalrolio.chatservice.chatui.log.SDKLog;
import com.dalrolio.chatservice.chatui.webview.WebViewActivity;
import com.dalrolio.chatservice.model.UserInfo;
import com.dalrolio.chatservice.model.UserManager;
import com.dalrolio.chatservice.net.WebSocketManager;
import com.dalrolio.ecg.chatui.activity.ChatActivity;

import java.util.ArrayList;

/**
 * The game's entry points into the chat: open screens, follow the game's channel changes, and
 * drop the chat screens when the game comes back on top.
 */
public class ServiceInterface {
    private static final String TAG = "ServiceInterface";

    private static final ArrayList<Activity> sActivityStack = new ArrayList<>();
    private static final SparseArray<String> sPendingFloatNotice = new SparseArray<>();

    public static synchronized void pushActivity(Activity activity) {
        sActivityStack.add(activity);
    }

    public static synchronized void popActivity(Activity activity) {
        sActivityStack.remove(activity);
    }

    public static synchronized void clearActivityStack() {
        // The loop runs over a copy, so the list can change while screens finish without breaking
        // the iteration.
        for (Activity activity : new ArrayList<>(sActivityStack)) {
            if (!activity.isFinishing()) {
                activity.finish();
            }
        }
        // The list is emptied even of screens that were already finishing.
        sActivityStack.clear();
    }

    public static void showChatActivity(String uid, String userName) {
        showChatActivity(ChatServiceController.getCurrentActivity(), uid, userName);
    }

    public static void showChatActivity(Activity activity, String uid, String userName) {
        SDKLog.d(TAG, "showChatActivity uid:" + uid + ", userName:" + userName);
        // userName is only logged; the screen gets the uid and the fixed type 3.
        ChatActivity.showActivity(activity, uid, 3);
    }

    /**
     * The emoji store is the game's screen: the game shows it when it is back on top.
     */
    public static void showEmojSubscribActivity(Activity activity) {
        ChatServiceController.doHostAction("showEmojSubscrib", "", "", "", true);
    }

    public static void showForumActivity(int forumType, Activity activity, String url) {
        SDKLog.d(TAG, "showForumActivity type:" + forumType + ", url:" + url);
        WebViewActivity.showActivity(activity, url);
    }

    /**
     * The player is no longer in an alliance: its alliance room is left and its alliance cleared.
     */
    public static void resetPlayerIsInAlliance(boolean isReset) {
        UserInfo user = UserManager.getInstance().getCurrentUser();
        // When isReset is false or there is no current user, nothing changes.
        if (!isReset || user == null) {
            return;
        }
        // The id is cleared before updateRooms, so the room update runs after the user already has
        // no alliance.
        user.allianceId = "";
        WebSocketManager.getInstance().updateRooms();
    }

    public static void joinSaCamp(String campId) {
        ChatServiceController.saCampId = campId;
        WebSocketManager.getInstance().joinSaCamp(campId);
    }

    public static void joinSectForce(String sectForceId, long setTime) {
        SDKLog.d(TAG, "joinSectForce id:" + sectForceId + ", time:" + setTime);
        // setTime is only logged.
        ChatServiceController.sectForceId = sectForceId;
        WebSocketManager.getInstance().joinSectForce(sectForceId);
    }

    public static void setBattleInfo(int domainType, int serverType, int serverId, String attach) {
        ChatServiceController.battleType = domainType;
        // A domainType of -1 turns battle chat off; a value of 3, for example, turns it on and
        // makes isEatChickenBattle true.
        ChatServiceController.isBattleChatEnable = domainType != -1;
        WebSocketManager.getInstance().setBattleInfo(domainType, serverType, serverId, attach);
    }

    public static void joinOBChannel(String roomId) {
        WebSocketManager.getInstance().joinOBChannel(roomId);
    }

    public static void leaveOBChannel(String roomId) {
        WebSocketManager.getInstance().leaveOBChannel(roomId);
    }

    /**
     * Kept until the channel's screen shows it.
     */
    public static synchronized void pendIngShowFloatNotice(int channelType, String notice) {
        // A newer notice for the same channel type replaces the one still waiting.
        sPendingFloatNotice.put(channelType, notice);
    }

    public static synchronized String takePendingFloatNotice(int channelType) {
        // Returns null when nothing is waiting; the notice is removed so that it is shown once.
        String notice = sPendingFloatNotice.get(channelType);
        sPendingFloatNotice.remove(channelType);
        return notice;
    }
}
