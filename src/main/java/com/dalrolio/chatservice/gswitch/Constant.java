package com.dalrolio.chatservice.gswitch;

import java.util.HashMap;
import java.util.Map;

/**
 * Default switch values: NATIVE_DEFAULT for the switches the game sets, CHAT_DEFAULT for the
 * remote switches when the switch server gives no answer.
 */
public class Constant {

    public static final Map<String, Boolean> NATIVE_DEFAULT = new HashMap<>();
    public static final Map<String, Boolean> CHAT_DEFAULT = new HashMap<>();

    static {
        NATIVE_DEFAULT.put("new_chat_setting", false);
        NATIVE_DEFAULT.put("new_chat_setting_android", false);

        CHAT_DEFAULT.put("ecg_chat_send_enable", true);
        CHAT_DEFAULT.put("ecg_chat_translate", true);
    }
}
