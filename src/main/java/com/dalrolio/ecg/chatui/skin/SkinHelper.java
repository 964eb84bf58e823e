/*
 * Records which skin package is current for the signed-in user, and finds and checks that skin's
 * file on disk. The current skin is kept as Gson JSON in a private SharedPreferences file. Its key
 * is the current friend's id, or "default" when no friend is set. A skin's file is named after its
 * md5 inside the skin-support skin directory. getSkinFile builds that path, and checkSkin compares
 * a freshly fetched SkinInfo with the stored one and then checks the file's digest. The download
 * code calls checkSkin first, and calls saveCurrentSkin only after the file is fully written.
 */
package com.dalrolio.ecg.chatui.skin;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;
import android.util.Log;

import com.dalrolio.chatservice.chatui.file.FileMD5;
import com.dalrolio.ecg.chatui.data.model.IFriend;
import com.dalrolio.ecg.chatui.manager.FriendManager;
import com.google.gson.Gson;

import java.io.File;
import java.io.IOException;
import java.util.Arrays;
import java.util.Comparator;

import skin.support.utils.SkinFileUtils;

public class SkinHelper {

    private final static String TAG = "SkinHelper";

    /**
     * Name of the SharedPreferences file that holds one JSON SkinInfo per user key.
     */
    private final static String FILE_NAME = "skin_version_file";

    private final static String SKIN_USER = "default";

    /**
     * Gson instances are thread-safe, so this one instance serves both the background update
     * thread and callers of getSkinPath.
     */
    private static Gson sGson = new Gson();

    /**
     * Returns null when nothing has been saved for the current user key or when the saved skin has
     * no md5.
     */
    public static String getSkinPath(Context context) {
        SkinInfo info = getCurrentSkin(context);
        return getSkinFile(context, info);
    }

    /**
     * Returns true only when a skin is stored for this user, its md5 and uiVersion match skinInfo,
     * and the file named by that md5 exists and passes the digest check. Any false result tells
     * the caller to download. A null skinInfo gives false, both when a skin is stored and when
     * none is.
     */
    public static boolean checkSkin(Context context, SkinInfo skinInfo) {
        // 1. skin sp . 2. skin file
        SkinInfo currentSkin = getCurrentSkin(context);
        if (currentSkin == null) {
            return false;// to update
        }
        if (!isSameSkin(skinInfo, currentSkin)) {
            return false;// to update
        }
        return checkSkinFile(context, skinInfo);
    }

    public static void saveCurrentSkin(Context context, SkinInfo skinInfo) {
        if (context == null || skinInfo == null) {
            return;
        }
        try {
            // apply writes to disk asynchronously, but the next getCurrentSkin sees the new value
            // in memory at once.
            SharedPreferences sp = context.getSharedPreferences(FILE_NAME, Context.MODE_PRIVATE);
            SharedPreferences.Editor editor = sp.edit();
            editor.putString(getSkinUser(), sGson.toJson(skinInfo));
            editor.apply();
        } catch (Exception e) {
            Log.e(TAG, "saveCurrentSkin", e);
        }
    }

    private static SkinInfo getCurrentSkin(Context context) {
        try {
            SkinInfo info = null;
            SharedPreferences sp = context.getSharedPreferences(FILE_NAME, Context.MODE_PRIVATE);
            // The key depends on the friend signed in at call time, so switching users reads a
            // different record.
            String json = sp.getString(getSkinUser(), null);
            if (!TextUtils.isEmpty(json)) {
                info = sGson.fromJson(json, SkinInfo.class);
            }
            return info;
        } catch (Exception e) {
            Log.e(TAG, "getCurrentSkin", e);
        }
        return null;
    }

    public static String getSkinFile(Context context, SkinInfo info) {
        if (info == null || TextUtils.isEmpty(info.getMd5())) {
            return null;
        }
        final String targetDir = SkinFileUtils.getSkinDir(context);
        if (TextUtils.isEmpty(targetDir)) {
            return null;
        }
        // Canonical paths resolve "..". An md5 such as "../x" therefore lands outside targetDir
        // and is refused here.
        if (!isInsideDir(new File(targetDir), new File(targetDir, info.getMd5()))) {
            return null;
        }
        return targetDir + File.separator + info.getMd5();
    }

    private static boolean isInsideDir(File dir, File file) {
        try {
            String base = dir.getCanonicalPath();
            String path = file.getCanonicalPath();
            // Appending the separator stops a sibling such as "/skins2/a" from matching base
            // "/skins".
            return path.startsWith(base.endsWith(File.separator) ? base : base + File.separator);
        } catch (IOException e) {
            Log.e(TAG, "isInsideDir", e);
            return false;
        }
    }

    private static boolean checkSkinFile(Context context, SkinInfo skinInfo) {
        final String targetDir = SkinFileUtils.getSkinDir(context);
        if (TextUtils.isEmpty(targetDir)) {
            return false;
        }
        if (TextUtils.isEmpty(skinInfo.getMd5())
                || !isInsideDir(new File(targetDir), new File(targetDir, skinInfo.getMd5()))) {
            return false;
        }
        // The same md5 serves as both the file name and the expected digest.
        return checkFileMd5(new File(targetDir, skinInfo.getMd5()), skinInfo.getMd5());
    }

    private static boolean isSameSkin(SkinInfo newSkin, SkinInfo oldSkin) {
        if (newSkin == null) {
            return oldSkin == null;
        }
        if (oldSkin == null) {
            return false;
        }
        // Example: md5 "ab" with uiVersion null equals md5 "ab" with uiVersion "", because isSame
        // treats null and empty alike.
        return isSame(newSkin.getMd5(), oldSkin.getMd5())
                && isSame(newSkin.getUiVersion(), oldSkin.getUiVersion());
    }

    private static String getSkinUser() {
        IFriend friend = FriendManager.getInstance().getCurrentFriend();
        return friend == null ? SKIN_USER : friend.getFriendId();
    }

    private static boolean checkFileMd5(File file, String md5) {
        if (file == null || !file.exists() || TextUtils.isEmpty(md5)) {
            return false;
        }
        return FileMD5.checkMD5(md5, file);
    }

    private static boolean isSame(String stringA, String stringB) {
        if (TextUtils.isEmpty(stringA)) {
            return TextUtils.isEmpty(stringB);
        }
        return stringA.equals(stringB);
    }

    /**
     * Returns the directory's entries sorted oldest first by last-modified time.
     */
    private static File[] orderByDate(String fileAbsolutePath) {
        File file = new File(fileAbsolutePath);
        File[] files = file.listFiles();
        Arrays.sort(files, new Comparator<File>() {

            public int compare(File f1, File f2) {
                // Only the sign of the long difference is returned. Casting the difference to int
                // could overflow for timestamps far apart.
                long diff = f1.lastModified() - f2.lastModified();
                if (diff > 0) {
                    return 1;
                } else if (diff == 0) {
                    return 0;
                } else {
                    return -1;
                }
            }

            @Override
            public boolean equals(Object obj) {
                return true;
            }
        });
        return files;
    }

}
