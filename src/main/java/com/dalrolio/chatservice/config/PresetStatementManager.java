/*
 * Turns the config's presetStatement array into PresetStatement objects and publishes the whole
 * list at once for readers of getPresetStatement.
 */
package com.dalrolio.chatservice.config;

import android.text.TextUtils;

import com.dalrolio.chatservice.model.PresetStatement;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * The preset statements (quick phrases) from the config: "presetStatement" is an array of dialog
 * ids of the game's language table.
 */
public class PresetStatementManager {

    private static volatile List<PresetStatement> sPresetStatements = new ArrayList<>();

    /**
     * config must not be null; optJSONArray is called on it directly.
     */
    public static void setPresetStatement(JSONObject config) {
        List<PresetStatement> list = new ArrayList<>();
        JSONArray array = config.optJSONArray("presetStatement");
        // A missing array gives an empty list, which replaces any earlier statements.
        if (array != null) {
            for (int i = 0; i < array.length(); i++) {
                String dialogId = array.optString(i);
                // Empty ids are skipped, so ["a", "", "b"] yields two statements.
                if (!TextUtils.isEmpty(dialogId)) {
                    list.add(new PresetStatement(dialogId));
                }
            }
        }
        // The list is filled before this one volatile write, so a reader never sees it half built.
        sPresetStatements = list;
    }

    public static List<PresetStatement> getPresetStatement() {
        return sPresetStatements;
    }
}
