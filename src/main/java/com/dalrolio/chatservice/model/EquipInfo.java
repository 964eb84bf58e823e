package com.dalrolio.chatservice.model;

import android.text.TextUtils;

import org.apache.commons.lang3.StringUtils;

/**
 * An equipment share: msg is "color|nameKey[|dialogKey]"; the text is the dialog (default 111660)
 * filled with the equipment's name.
 */
public class EquipInfo {
    private String text;
    private String name = "";
    private int nameColor = -1;

    /**
     * Never null: a message in another form gives its raw text with no name.
     */
    public static EquipInfo parse(String msg) {
        EquipInfo info = new EquipInfo();
        info.text = msg;
        if (TextUtils.isEmpty(msg)) {
            return info;
        }
        String[] args = msg.split("\\|");
        if (args.length >= 2) {
            if (StringUtils.isNumeric(args[0])) {
                info.nameColor = Integer.parseInt(args[0]);
            }
            info.name = LanguageManager.getLangByKey(args[1]);
            String dialog = args.length >= 3 && StringUtils.isNotEmpty(args[2]) ? args[2] : "111660";
            info.text = LanguageManager.getLangByKey(dialog, info.name);
        }
        return info;
    }

    public String getText() {
        return text;
    }

    public String getName() {
        return name;
    }

    public int getNameColor() {
        return nameColor;
    }
}
