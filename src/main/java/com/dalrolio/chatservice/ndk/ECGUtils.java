package com.dalrolio.chatservice.ndk;

import com.dalrolio.chatservice.gswitch.SwitchManager;

/**
 * Feature checks over the game's flags and switches.
 */
public class ECGUtils {

    public static boolean timeLineCropEnable() {
        return !ECGNativeSwitch.sTimeLineCropDisable;
    }

    public static boolean timeLineTranslateEnable() {
        return !ECGNativeSwitch.sTimeLineTranslateDisable;
    }

    /**
     * On: new posts go to the review queue in the database instead of the timeline API.
     */
    public static boolean timeLineReviewEnable() {
        return SwitchManager.isEnable("ecg_timeline_review");
    }

    /**
     * On: group messages go over the module's own WebSocket instead of through the game.
     */
    public static boolean customWebSocketEnable() {
        return SwitchManager.isEnable("ecg_chat_custom_websocket");
    }
}
