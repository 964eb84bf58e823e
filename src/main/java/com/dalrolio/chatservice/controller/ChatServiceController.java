package com.dalrolio.chatservice.controller;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageInfo;

import com.dalrolio.chatservice.chatui.log.SDKLog;
import com.dalrolio.chatservice.model.UserInfo;
import com.dalrolio.chatservice.model.UserManager;

/**
 * The module's view of its host: the game's activity and class, the screen on top, and the game
 * state flags that the game sets and the chat screens read.
 */
public class ChatServiceController {
    private static final String TAG = "ChatServiceController";

    public static Activity hostActivity;
    public static Class<?> hostClass;
    public static Activity currentActivity;

    public static boolean isEmulator;
    public static boolean shouldShowTipWhenEnterCountryChannel;
    public static boolean shouldShowTipWhenEnterAllianceChannel;
    public static boolean isReturningToGame;
    public static boolean isNativeShowing;
    public static boolean isNativeOpenning;
    public static boolean randomChatEnable;
    public static boolean isNewYearStyleMsg;
    public static boolean isNewMailListEnable;
    public static boolean isInWorldChpTeam;
    public static boolean name_check_enable;
    public static boolean nameNicked;
    public static boolean isBattleChatEnable;
    public static int battleType = -1;
    public static int contactMode;
    public static int redEnvelopesCastleLevel;
    public static int chatRestrictLevel;
    public static String saCampId;
    public static String sectForceId;

    private static int sCurrentChannelType = -1;

    private static final ChatServiceController sInstance = new ChatServiceController();

    public static ChatServiceController getInstance() {
        return sInstance;
    }

    /**
     * The chat screen on top, or the game's activity when no chat screen is showing.
     */
    public static Activity getCurrentActivity() {
        if (currentActivity != null && !currentActivity.isFinishing()) {
            return currentActivity;
        }
        return hostActivity;
    }

    /**
     * Toasts sit a quarter of the screen down from the top.
     */
    public int getToastPosY() {
        return getCurrentActivity().getResources().getDisplayMetrics().heightPixels / 4;
    }

    /**
     * Hands the action to the game, which runs it when its activity resumes, then returns to the
     * game's activity, dropping the chat screens above it.
     */
    public static void doHostAction(String action, String actionArgs, String arg, String attachmentId, boolean isResumeToplayActivity) {
        SDKLog.d(TAG, "doHostAction action:" + action + ", attachmentId:" + attachmentId);
        JniController.getInstance().excuteJNIVoidMethod("setActionAfterResume",
                new Object[]{action, actionArgs, arg, attachmentId, isResumeToplayActivity});
        Activity activity = getCurrentActivity();
        isReturningToGame = true;
        Intent intent = new Intent(activity, hostClass);
        intent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP | Intent.FLAG_ACTIVITY_CLEAR_TOP);
        activity.startActivity(intent);
    }

    public static void setCurrentChannelType(int channelType) {
        sCurrentChannelType = channelType;
    }

    public static boolean isInCountryOrSysCountryChannel() {
        return sCurrentChannelType == 0 || sCurrentChannelType == 10;
    }

    /**
     * The system conversations (8, 10) hold only system messages, so they need no marker.
     */
    public static boolean canShowSysIconInAdapter() {
        return sCurrentChannelType != 8 && sCurrentChannelType != 10;
    }

    public static boolean isModContactMode() {
        return contactMode == 1;
    }

    public static boolean isDriftingBottleContactMode() {
        return contactMode == 2;
    }

    public static boolean isNearbyContactMode() {
        return contactMode == 3;
    }

    public static boolean isBattleChatEnable() {
        return isBattleChatEnable;
    }

    /**
     * The battle royale mode: its battle type is 3.
     */
    public static boolean isEatChickenBattle() {
        return isBattleChatEnable && battleType == 3;
    }

    public static boolean isSectForceEnable() {
        return sectForceId != null && !sectForceId.isEmpty();
    }

    public static int getChatRestrictLevel() {
        return chatRestrictLevel;
    }

    public static boolean isChatRestrictForLevel() {
        UserInfo user = UserManager.getInstance().getCurrentUser();
        return user != null && user.cityLevel < chatRestrictLevel;
    }

    public static String getApplicationName() {
        return hostActivity.getApplicationInfo().loadLabel(hostActivity.getPackageManager()).toString();
    }

    public static String getPackageName() {
        return hostActivity.getPackageName();
    }

    public static String getApplicationVersionName() {
        PackageInfo info = getPackageInfo();
        return info != null ? info.versionName : "";
    }

    public static int getApplicationVersionCode() {
        PackageInfo info = getPackageInfo();
        return info != null ? info.versionCode : 0;
    }

    private static PackageInfo getPackageInfo() {
        try {
            return hostActivity.getPackageManager().getPackageInfo(hostActivity.getPackageName(), 0);
        } catch (Exception e) {
            SDKLog.e(TAG, "getPackageInfo", e);
        }
        return null;
    }
}
