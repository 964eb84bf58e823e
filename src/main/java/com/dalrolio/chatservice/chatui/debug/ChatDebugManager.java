/*
 * Uploads the local chat SQLite database once for each debug version that the config requests.
 * setDBUploadVersion stores the requested version. debugDB compares it with the last version
 * recorded in private SharedPreferences and uploads through ChatFileManager when the requested
 * version is higher. The version is recorded only after a successful upload.
 */
package com.dalrolio.chatservice.chatui.debug;

import android.app.Activity;
import android.content.SharedPreferences;

import com.dalrolio.chatservice.chatui.log.SDKLog;
import com.dalrolio.chatservice.chatui.mamager.ChatFileManager;
import com.dalrolio.chatservice.controller.ChatServiceController;
import com.dalrolio.chatservice.model.db.DBManager;

/**
 * Uploads the chat database for debugging when the config asks for it: log.androidDebugDBVersion
 * above the version uploaded last time.
 */
public class ChatDebugManager {

    private static final String TAG = "ChatDebugManager";
    private static final String FILE_NAME = "ecg_chat_debug";
    private static final String KEY_DB_VERSION = "db_upload_version";

    /**
     * 0 or a negative value means no upload is requested.
     */
    private static volatile int sDBUploadVersion;

    public static void setDBUploadVersion(int version) {
        sDBUploadVersion = version;
    }

    public static void debugDB() {
        try {
            // Read once, so that the version compared and the version stored after upload are the
            // same value even if a new version is set meanwhile.
            final int version = sDBUploadVersion;
            Activity activity = ChatServiceController.hostActivity;
            // Needs the host activity for SharedPreferences.
            if (version <= 0 || activity == null) {
                return;
            }
            final SharedPreferences sp = activity.getSharedPreferences(FILE_NAME, Activity.MODE_PRIVATE);
            // Example: last uploaded 3 and requested 3 returns here; requested 4 uploads.
            if (sp.getInt(KEY_DB_VERSION, 0) >= version) {
                return;
            }
            String path = DBManager.getInstance().getSQLiteDatabase().getPath();
            SDKLog.d(TAG, "debugDB upload version:" + version + ", path:" + path);
            ChatFileManager.getInstance().uploadDBFile(path, String.valueOf(version), new ChatFileManager.FileUploadListener() {
                @Override
                public void onUploadComplete(String url, String extra) {
                    SDKLog.d(TAG, "debugDB uploaded:" + url);
                    // Stored only on success, so a failed upload is tried again on the next
                    // debugDB call.
                    sp.edit().putInt(KEY_DB_VERSION, version).apply();
                }

                @Override
                public void onUploadError(String msg, String extra) {
                    SDKLog.e(TAG, "debugDB upload error:" + msg);
                }
            });
        } catch (Exception e) {
            // Any failure, such as a missing database, is logged and not thrown to the caller.
            SDKLog.e(TAG, "debugDB err:", e);
        }
    }
}
