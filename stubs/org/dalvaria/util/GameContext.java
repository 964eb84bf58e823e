package org.dalvaria.util;

import android.util.Log;

import org.dalvaria.IF.IF;
import org.json.JSONObject;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

/**
 * Stand-in for the game's context: its main activity, its publisher (app events), and the little
 * game state that the game stand-ins answer from (the current player, the game language and its
 * table, the alliance).
 */
public class GameContext {
    private static final String TAG = "GameContext";

    public static String uid = "1000001";
    public static String userName = "Player1";
    public static String lang = "en";
    public static String pushToken = "fcm-token-1";
    public static int serverId = 1;
    public static int cityLevel = 10;
    public static String allianceId = "alliance1";
    public static int allianceRank = 5;
    public static int allianceMemberCount = 20;
    public static long regTime = 1577836800L;
    /** The alliance's creation and the player's joining, in seconds. */
    public static long allianceCreateTime = 1546300800L;
    public static long allianceJoinTime = 1546300800L;
    public static int gold = 1000;
    public static int hornCount = 1;
    public static int hornGoldCost = 50;
    /** Until when (seconds) the player's horn is banned; 0: not banned. */
    public static long hornBanEndTime;
    /** A refusal tip (language key) the game answers a message tap with; null: the tap is taken. */
    public static String messageClickRefusal;

    /** The data file of the language table, beside this file: {"key": "text", ...}. */
    public static final String LANGUAGE_FILE = "stubs/org/dalvaria/util/GameLanguage.json";
    /** The game's language table: text by key. */
    public static final Map<String, String> LANGUAGE = new HashMap<>();

    static {
        try {
            JSONObject table = new JSONObject(new String(Files.readAllBytes(new File(LANGUAGE_FILE).toPath()), StandardCharsets.UTF_8));
            for (Iterator<String> keys = table.keys(); keys.hasNext(); ) {
                String key = keys.next();
                LANGUAGE.put(key, table.getString(key));
            }
        } catch (Exception e) {
            throw new IllegalStateException("language table: " + e, e);
        }
    }

    /** The game's item table: property by name ("name", "description", "base") by item id. */
    public static final Map<String, Map<String, String>> ITEMS = new HashMap<>();
    /** The state of each red package the player met (1: not opened yet, the default). */
    public static final Map<String, Integer> RED_PACKAGE_STATUS = new HashMap<>();

    static {
        Map<String, String> horn = new HashMap<>();
        horn.put("name", "Horn");
        horn.put("description", "Sends a message to the whole kingdom");
        horn.put("base", "1");
        ITEMS.put("200011", horn);
    }

    private static final GamePublisher sPublisher = new GamePublisher();

    public static IF getGameInstance() {
        return IF.getInstance();
    }

    public static GamePublisher getGamePublisher() {
        return sPublisher;
    }

    /** The game's publisher SDK: it is told when the game goes to the foreground and back. */
    public static class GamePublisher {
        public void triggerEventAppForground() {
            Log.i(TAG, "publisher: app foreground");
        }

        public void triggerEventAppBackground() {
            Log.i(TAG, "publisher: app background");
        }
    }
}
