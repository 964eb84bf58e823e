package com.dalrolio.chatservice.model;

import android.text.TextUtils;

import java.util.Locale;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * UI text by key from the game's language table, which the game hands at start. An unknown key
 * shows as itself; "{0}", "{1}"... are filled with the arguments.
 */
public class LanguageManager {
    private static final Map<String, String> sLangMap = new ConcurrentHashMap<>();

    public static void initChatLanguage(Map<String, String> table) {
        sLangMap.clear();
        if (table != null) {
            sLangMap.putAll(table);
        }
    }

    public static String getLangByKey(String key) {
        if (key == null) {
            return "";
        }
        String text = sLangMap.get(key);
        return TextUtils.isEmpty(text) ? key : text;
    }

    public static String getLangByKey(String key, Object... args) {
        String text = getLangByKey(key);
        if (args != null) {
            for (int i = 0; i < args.length; i++) {
                text = text.replace("{" + i + "}", String.valueOf(args[i]));
            }
        }
        return text;
    }

    /**
     * The name of a language code, e.g. "en"; unknown codes give "lang.<code>".
     */
    public static String getOriginalLangByKey(String lang) {
        return getLangByKey("lang." + lang);
    }

    public static String getNPCName() {
        return getLangByKey("Agatha");
    }

    /**
     * The image name of a game language, e.g. "lang_en".
     */
    public static String getLangImage(String lang) {
        return "lang_" + (lang == null ? "" : lang.toLowerCase(Locale.ROOT));
    }
}
