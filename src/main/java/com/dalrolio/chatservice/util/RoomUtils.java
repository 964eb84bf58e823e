package com.dalrolio.chatservice.util;

import android.text.TextUtils;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class RoomUtils {

    /**
     * Splits a room member string "uid1|uid2" into its uids.
     */
    public static List<String> getUidArr(String uidStr) {
        if (TextUtils.isEmpty(uidStr)) {
            return new ArrayList<>();
        }
        return new ArrayList<>(Arrays.asList(uidStr.split("\\|")));
    }
}
