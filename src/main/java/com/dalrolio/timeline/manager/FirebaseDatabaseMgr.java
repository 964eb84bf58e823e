/*
 * Creates the root references of three Firebase Realtime Databases, the common, config and open
 * ones, once per process. The database URLs are built from fixed prefixes plus an app id chosen by
 * build flavour. getCommonFree gives the free-data subtree that other managers, such as the
 * comment vote cache, use.
 */
package com.dalrolio.timeline.manager;

import android.content.Context;

import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.FirebaseDatabase;

/**
 * Holds the roots of the timeline's three databases: community (common), config and open. Inner
 * builds use the 111111 databases.
 */
public class FirebaseDatabaseMgr {
    private static FirebaseDatabaseMgr instance;
    private final DatabaseReference common;
    private final DatabaseReference config;
    private final DatabaseReference open;

    private FirebaseDatabaseMgr(Context context) {
        // A package name containing "inner" selects FirebaseManager.APP_ID_TEST. Any other package
        // selects FirebaseManager.APP_ID.
        String id = context.getPackageName().contains("inner") ? FirebaseManager.APP_ID_TEST : FirebaseManager.APP_ID;
        common = FirebaseDatabase.getInstance("https://forumdb" + id + ".firebaseio.com/").getReference();
        config = FirebaseDatabase.getInstance("https://forumdbconfig" + id + ".firebaseio.com/").getReference();
        open = FirebaseDatabase.getInstance("https://forumdbopen" + id + ".firebaseio.com/").getReference();
    }

    public static synchronized FirebaseDatabaseMgr getInstance(Context context) {
        if (instance == null) {
            // The instance is built only on the first call. Later contexts are ignored, and the
            // application context avoids leaking an Activity.
            instance = new FirebaseDatabaseMgr(context.getApplicationContext());
        }
        return instance;
    }

    public DatabaseReference getCommon() {
        return common;
    }

    public DatabaseReference getConfig() {
        return config;
    }

    public DatabaseReference getOpen() {
        return open;
    }

    public DatabaseReference getCommonFree() {
        // A new child reference is built on each call, under the FirebaseManager.FreeData key of
        // the common root.
        return common.child(FirebaseManager.FreeData);
    }
}
