/*
 * Persists the state of one video in a private SharedPreferences file: an enable flag, a played
 * flag, the stored file path or URI, a skip URL, a play-interval rule, and counters of calls,
 * plays and plays per day. Every key passes through the subclass's getPrefix, so several stores
 * can share the one file without clashing. setPlayed updates the counters, and setVideoPath clears
 * them whenever the stored path changes. downloadAsync uses isDownload to check whether the stored
 * file still matches the URL and MD5. If it does not, it fetches the file into a cache
 * subdirectory with DownloadManager and records the new path on completion, which in turn resets
 * the counters.
 */
package com.dalrolio.chatservice.chatui.video.impl;

import android.content.Context;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Environment;
import android.text.TextUtils;
import android.util.Pair;

import com.dalrolio.chatservice.chatui.file.FileMD5;
import com.dalrolio.chatservice.chatui.http.DownloadManager;
import com.dalrolio.chatservice.chatui.log.SDKLog;
import com.dalrolio.chatservice.chatui.time.TimeHelper;
import com.dalrolio.chatservice.chatui.video.IVideoStore;
import com.dalrolio.chatservice.model.TimeManager;
import com.dalrolio.chatservice.util.MathUtil;

import java.io.File;

public abstract class BaseVideoStore implements IVideoStore {

    protected static final String TAG = "BaseVideoStore";

    /**
     * All stores share this preferences file name, and the keys inside it are kept apart only by
     * getPrefix.
     */
    private static final String VIDEO_STORE_FILE = "chat_video_store_file";

    private static final String VIDEO_ENABLE = "video_enable";
    private static final String VIDEO_PLAYED = "video_played";
    private static final String VIDEO_FILE = "video_file";
    private static final String VIDEO_SKIP_URL = "video_skip_url";

    private static final String VIDEO_PLAY_INTERVAL_TYPE = "video_play_interval_type";
    private static final String VIDEO_PLAY_INTERVAL_VALUE = "video_play_interval_value";

    private static final String VIDEO_PLAY_CALL_COUNT = "video_play_call_count";
    private static final String VIDEO_PLAY_COUNT = "video_play_count";
    private static final String VIDEO_PLAY_PREVIOUS_TIME = "video_play_previous_time";
    private static final String VIDEO_PLAY_DAY_COUNT = "video_play_day_count";

    /**
     * Name of the subdirectory under the cache dir that holds downloaded videos; it is itself
     * passed through getPrefix.
     */
    private static final String VIDEO_STORE_DIR = "video";

    @Override
    public boolean isEnable(Context context) {
        return isEnable(context, false);
    }

    @Override
    public boolean isEnable(Context context, boolean defaultValue) {
        return getVideoSP(context).getBoolean(getPrefix(VIDEO_ENABLE), defaultValue);
    }

    @Override
    public void setEnable(Context context, boolean enable) {
        getVideoSP(context).edit()
                .putBoolean(getPrefix(VIDEO_ENABLE), enable)
                .apply();
    }

    @Override
    public boolean isPlayed(Context context) {
        return isPlayed(context, false);
    }

    @Override
    public boolean isPlayed(Context context, boolean defaultValue) {
        return getVideoSP(context).getBoolean(getPrefix(VIDEO_PLAYED), defaultValue);
    }

    /**
     * Marking a play also updates the play counters from the values stored before this call, while
     * clearing the flag stores only the flag and leaves every counter as it is.
     */
    @Override
    public void setPlayed(Context context, boolean isPlay) {
        SharedPreferences preferences = getVideoSP(context);
        SharedPreferences.Editor editor = preferences
                .edit()
                .putBoolean(getPrefix(VIDEO_PLAYED), isPlay);

        if (isPlay) {
            int playCount = preferences.getInt(getPrefix(VIDEO_PLAY_COUNT), 0);
            playCount++;
            editor.putInt(getPrefix(VIDEO_PLAY_COUNT), playCount);

            // The day counter restarts at 1 when the last play was on another day according to
            // TimeHelper.isSameDay; e.g. a stored count of 2 from earlier the same day becomes 3,
            // while a play on the next day gives 1.
            int playDayCount = preferences.getInt(getPrefix(VIDEO_PLAY_DAY_COUNT), 0);
            long previousTime = preferences.getLong(getPrefix(VIDEO_PLAY_PREVIOUS_TIME), 0);
            long currentTime = TimeManager.getInstance().getCurrentTimeMS();
            boolean isSameDay = TimeHelper.isSameDay(previousTime, currentTime);
            if (isSameDay) {
                playDayCount++;
            } else {
                playDayCount = 1;
            }
            editor.putInt(getPrefix(VIDEO_PLAY_DAY_COUNT), playDayCount);
            // The current time becomes the previous-play time read by the next call here and by
            // the day-interval rule in SplashVideoStrategy.
            editor.putLong(getPrefix(VIDEO_PLAY_PREVIOUS_TIME), currentTime).apply();
        }
        editor.apply();
    }

    @Override
    public int getPlayCallCount(Context context) {
        return getVideoSP(context).getInt(getPrefix(VIDEO_PLAY_CALL_COUNT), 0);
    }

    @Override
    public void setPlayCallCount(Context context, int playCount) {
        getVideoSP(context).edit()
                .putInt(getPrefix(VIDEO_PLAY_CALL_COUNT), playCount)
                .apply();
    }

    @Override
    public int getPlayCount(Context context) {
        return getVideoSP(context).getInt(getPrefix(VIDEO_PLAY_COUNT), 0);
    }

    @Override
    public void setPlayCount(Context context, int playCount) {
        getVideoSP(context).edit()
                .putInt(getPrefix(VIDEO_PLAY_COUNT), playCount)
                .apply();
    }

    @Override
    public int getPlayDayCount(Context context) {
        return getVideoSP(context).getInt(getPrefix(VIDEO_PLAY_DAY_COUNT), 0);
    }

    @Override
    public void setPlayDayCount(Context context, int playDayCount) {
        getVideoSP(context).edit()
                .putInt(getPrefix(VIDEO_PLAY_DAY_COUNT), playDayCount)
                .apply();
    }

    @Override
    public long getPlayPreviousTime(Context context) {
        return getVideoSP(context).getLong(getPrefix(VIDEO_PLAY_PREVIOUS_TIME), 0);
    }

    @Override
    public void setPlayPreviousTime(Context context, long playPreviousTime) {
        getVideoSP(context).edit()
                .putLong(getPrefix(VIDEO_PLAY_PREVIOUS_TIME), playPreviousTime)
                .apply();
    }

    /**
     * Stores the type and value pair that getPlayInterval returns; both read back as 0 when never
     * set.
     */
    @Override
    public void setPlayInterval(Context context, int type, int value) {
        SharedPreferences.Editor editor = getVideoSP(context).edit();
        editor.putInt(getPrefix(VIDEO_PLAY_INTERVAL_TYPE), type);
        editor.putInt(getPrefix(VIDEO_PLAY_INTERVAL_VALUE), value);
        editor.apply();
    }

    @Override
    public Pair<Integer, Integer> getPlayInterval(Context context) {
        SharedPreferences preferences = getVideoSP(context);
        int type = preferences.getInt(getPrefix(VIDEO_PLAY_INTERVAL_TYPE), 0);
        int value = preferences.getInt(getPrefix(VIDEO_PLAY_INTERVAL_VALUE), 0);
        return Pair.create(type, value);
    }

    /**
     * A path is stored only when it differs from the stored one or none is stored, and then all
     * play counters are cleared so that limits count from zero for the new video. Setting the same
     * path again keeps the counters; e.g. a stored "a.mp4" with 3 plays keeps 3 if "a.mp4" is set
     * again, and drops to 0 for "b.mp4".
     */
    @Override
    public void setVideoPath(Context context, String videoPath) {
        SharedPreferences preferences = getVideoSP(context);
        String oldVideoPath = preferences.getString(getPrefix(VIDEO_FILE), null);
        boolean isReset = TextUtils.isEmpty(oldVideoPath) || !oldVideoPath.equals(videoPath);

        if (isReset) {
            preferences.edit().putString(getPrefix(VIDEO_FILE), videoPath).apply();
            resetPlayInfo(context);
        }
    }

    @Override
    public String getVideoPath(Context context) {
        return getVideoSP(context).getString(getPrefix(VIDEO_FILE), null);
    }

    /**
     * A null URI is stored as a null path, which counts as a change when a path was stored, so it
     * also clears the counters.
     */
    @Override
    public void setVideoUri(Context context, Uri videoUri) {
        final String videoPath = videoUri == null ? null : videoUri.toString();
        setVideoPath(context, videoPath);
    }

    @Override
    public void setSkipUrl(Context context, String skipUrl) {
        getVideoSP(context).edit().putString(getPrefix(VIDEO_SKIP_URL), skipUrl).apply();
    }

    @Override
    public String getSkipUrl(Context context) {
        return getVideoSP(context).getString(getPrefix(VIDEO_SKIP_URL), null);
    }

    /**
     * Returns null for an absent or empty path, so callers can tell that no video is stored.
     */
    @Override
    public Uri getVideoUri(Context context) {
        final String videoPath = getVideoPath(context);
        if (TextUtils.isEmpty(videoPath)) {
            return null;
        }
        return Uri.parse(videoPath);
    }

    /**
     * Clears the call, play and day counters and the previous-play time, but leaves the enable
     * flag, played flag, interval rule and skip URL untouched.
     */
    private void resetPlayInfo(Context context) {
        SDKLog.d(TAG, "resetPlayInfo");
        SharedPreferences.Editor editor = getVideoSP(context).edit();
        editor.putInt(getPrefix(VIDEO_PLAY_CALL_COUNT), 0);
        editor.putInt(getPrefix(VIDEO_PLAY_COUNT), 0);
        editor.putInt(getPrefix(VIDEO_PLAY_DAY_COUNT), 0);
        editor.putLong(getPrefix(VIDEO_PLAY_PREVIOUS_TIME), 0);
        editor.apply();
    }

    protected SharedPreferences getVideoSP(Context context) {
        return context.getSharedPreferences(VIDEO_STORE_FILE, Context.MODE_PRIVATE);
    }


    /**
     * Runs on the caller's thread; SplashVideoStore calls it through ThreadExecutorWrapper. Any
     * exception from the check, the directory setup or the download start is logged and swallowed,
     * so a failed attempt leaves the stored path unchanged.
     */
    protected void downloadAsync(final Context context, final String url, final String md5) {
        try {
            SDKLog.d(TAG, "downloadAsync url:" + url);

            if (TextUtils.isEmpty(url)) {
                return;
            }
            boolean isDownloadUrl = isDownload(context, url, md5);
            if (!isDownloadUrl) {
                SDKLog.d(TAG, "download url not need.");
                return;
            }

            final String videoStoreDir = getVideoStoreDir(context);
            final String videoStoreName = getVideoStoreName(url);
            // The path recorded on completion is built from the same directory and name that are
            // handed to DownloadManager, so both must stay in step.
            final String videoPath = videoStoreDir + "/" + videoStoreName;

            DownloadManager.getInstance().download(url, videoStoreDir, videoStoreName, new DownloadManager.Listener() {

                @Override
                public void onDownloadComplete() {
                    // Recording the path through setVideoPath clears the counters when the file
                    // differs from the one stored.
                    setVideoPath(context, videoPath);
                    SDKLog.d(TAG, "storeSplashVideoFile videoPath:" + videoPath);
                }

                @Override
                public void onDownloadError() {
                    SDKLog.d(TAG, "onDownloadError");
                }
            });
        } catch (Exception e) {
            SDKLog.e(TAG, "downloadAsync err:", e);
        }
    }

    /**
     * Returns true when a download is needed: there is no stored path, no file at that path, a
     * file name other than the MD5 of the URL, or contents that fail FileMD5.checkMD5 against the
     * expected hash. A null context or an empty URL returns false, so nothing is fetched.
     */
    protected boolean isDownload(Context context, String url, String md5) {
        if (context == null || TextUtils.isEmpty(url)) {
            return false;
        }

        final String videoPath = getVideoPath(context);
        if (TextUtils.isEmpty(videoPath)) {
            return true;
        }

        File file = new File(videoPath);
        if (!file.exists()) {
            return true;
        }

        String fileName = file.getName();
        if (TextUtils.isEmpty(fileName)) {
            return true;
        }

        // This match holds only while getVideoStoreName names files by the MD5 of the URL, as
        // SplashVideoStore does.
        if (!fileName.equals(MathUtil.md5(url))) {
            return true;
        }

        if (!FileMD5.checkMD5(md5, file)) {
            return true;
        }

        return false;
    }

    /**
     * The returned name is the file name used inside getVideoStoreDir.
     */
    protected abstract String getVideoStoreName(String url);

    /**
     * The directory is created on first use; e.g. SplashVideoStore gets a "splash_video" folder
     * under the cache directory.
     */
    protected String getVideoStoreDir(Context context) {
        final File videoStoreDir = new File(getCacheDir(context), getPrefix(VIDEO_STORE_DIR));
        if (!videoStoreDir.exists()) {
            videoStoreDir.mkdirs();
        }
        return videoStoreDir.getAbsolutePath();
    }

    /**
     * Prefers the app's external cache dir when external storage is mounted and that dir exists or
     * can be made; otherwise falls back to the internal cache dir.
     */
    protected String getCacheDir(Context context) {
        if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
            File cacheDir = context.getExternalCacheDir();
            if (cacheDir != null && (cacheDir.exists() || cacheDir.mkdirs())) {
                return cacheDir.getAbsolutePath();
            }
        }
        return context.getCacheDir().getAbsolutePath();
    }
}
