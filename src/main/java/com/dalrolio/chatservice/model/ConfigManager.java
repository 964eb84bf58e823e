package com.dalrolio.chatservice.model;

import java.util.Locale;

/**
 * The game's settings for the chat: its language, the user's auto-translate choice, horn and send
 * limits, the image scale and the CDN. Not config.ConfigManager (settings from the config server).
 */
public class ConfigManager {
    private static ConfigManager instance;

    public static boolean isFirstUserHorn = true;
    public static boolean isFirstUserCornForHorn = true;
    /**
     * Least milliseconds between two sends.
     */
    public static long sendInterval = 1000;
    public static double scaleRatio = 1;
    public static boolean autoTranlateEnableBySetting = true;
    /**
     * Base URL of the CDN holding head pictures (a setting; stand-ins point it at 127.0.0.1).
     */
    public static String cdnUrl = "https://chat-cdn.example/";

    public String gameLang = Locale.getDefault().getLanguage();

    public static synchronized ConfigManager getInstance() {
        if (instance == null) {
            instance = new ConfigManager();
        }
        return instance;
    }

    public static boolean isAutoTranslateEnable() {
        return autoTranlateEnableBySetting;
    }

    public static String getCDNUrl(String fileName) {
        return cdnUrl + fileName;
    }

    /**
     * Right-to-left game languages: Arabic, Persian, Hebrew, Urdu.
     */
    public boolean needRTL() {
        if (gameLang == null) {
            return false;
        }
        String lang = gameLang.toLowerCase(Locale.ROOT);
        return lang.startsWith("ar") || lang.startsWith("fa") || lang.startsWith("he") || lang.startsWith("ur");
    }
}
