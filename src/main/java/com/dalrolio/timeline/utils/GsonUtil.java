package com.dalrolio.timeline.utils;

import android.util.Log;

import com.google.firebase.database.DataSnapshot;
import com.google.gson.Gson;

/**
 * Reads a database node into a model through Gson.
 */
public class GsonUtil {
    private static final String TAG = "GsonUtil";
    private static final Gson GSON = new Gson();

    /** Null for a missing node or one that does not fit the class. */
    public static <T> T fromJson(DataSnapshot dataSnapshot, Class<T> cls) {
        if (dataSnapshot == null || dataSnapshot.getValue() == null) {
            return null;
        }
        try {
            return GSON.fromJson(GSON.toJsonTree(dataSnapshot.getValue()), cls);
        } catch (Exception e) {
            Log.e(TAG, "fromJson " + cls.getSimpleName() + " error:", e);
            return null;
        }
    }
}
