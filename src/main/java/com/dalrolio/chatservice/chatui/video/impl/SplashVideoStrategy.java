/*
 * Decides whether the splash video may play: the app's package must be one of the listed kinds,
 * the store must be enabled, and the store's play-interval rule must not filter it out. The rule
 * is a type and value pair read from the store, and each type compares the value with a different
 * counter or timestamp that the store keeps. An unset or unknown type filters nothing.
 */
package com.dalrolio.chatservice.chatui.video.impl;

import android.content.Context;
import android.util.Pair;

import com.dalrolio.chatservice.chatui.log.SDKLog;
import com.dalrolio.chatservice.chatui.mamager.COKPackageManager;
import com.dalrolio.chatservice.chatui.time.TimeHelper;
import com.dalrolio.chatservice.chatui.video.IVideoStore;
import com.dalrolio.chatservice.chatui.video.IVideoStrategy;
import com.dalrolio.chatservice.model.TimeManager;

/**
 * 开屏页video播放策略;
 */
public class SplashVideoStrategy implements IVideoStrategy {

    private static final String TAG = "SplashVideoStrategy";

    private IVideoStore mStore;

    /**
     * Interval types stored through setPlayInterval: at most value plays per day, value days
     * between plays, at most value plays in total, and play only when the call count is a multiple
     * of value.
     */
    private static final int TYPE_EVERY_DAY = 1;
    private static final int TYPE_INTERVAL_DAY = 2;
    private static final int TYPE_TOTAL_TIME = 3;
    private static final int TYPE_INTERVAL_TIME = 4;


    public SplashVideoStrategy(IVideoStore store) {
        mStore = store;
    }

    @Override
    public boolean isCanPlay(Context context) {
        boolean isSupport = isSupportPackage(context);
        boolean isEnable = mStore.isEnable(context);
        boolean isFilter = isFilter(context);

        boolean isPlay = isSupport && isEnable && !isFilter;
        SDKLog.d(TAG, "isCanPlay isSupport:" + isSupport + ", isEnable:" + isEnable + ", isFilter:" + isFilter);
        return isPlay;
    }


    /**
     * A missing pair, a type of 0 or any other unknown number lets the video play.
     */
    private boolean isFilter(Context context) {
        Pair<Integer, Integer> playInterval = mStore.getPlayInterval(context);
        if (playInterval == null) {
            return false;
        }

        int type = playInterval.first == null ? 0 : playInterval.first;
        int value = playInterval.second == null ? 0 : playInterval.second;
        if (type == TYPE_EVERY_DAY) {
            return isEveryDayFiler(context, value);
        } else if (type == TYPE_INTERVAL_DAY) {
            return isIntervalDayFilter(context, value);
        } else if (type == TYPE_TOTAL_TIME) {
            return isTotalFiler(context, value);
        } else if (type == TYPE_INTERVAL_TIME) {
            return isIntervalTimeFilter(context, value);
        }

        return false;
    }

    /**
     * A limit of 0 or less blocks playback. Otherwise plays stop once the stored same-day count
     * reaches the limit; e.g. with a limit of 2 and two plays already counted, the next check is
     * filtered.
     */
    private boolean isEveryDayFiler(Context context, int maxPlayDayCount) {
        if (maxPlayDayCount <= 0) {
            return true;
        }

        int playDayCount = mStore.getPlayDayCount(context);
        SDKLog.d(TAG, "playDayCount:" + playDayCount + ", maxPlayDayCount:" + maxPlayDayCount);
        if (playDayCount >= maxPlayDayCount) {
            return true;
        }

        return false;
    }

    /**
     * Compares the day numbers from TimeHelper.getDate for the last play and now. Filters until
     * intervalDayCount days have passed. E.g. with an interval of 2, days 10 and 11 give 1, which
     * is filtered; days 10 and 12 play. A video never played (time 0) plays.
     */
    private boolean isIntervalDayFilter(Context context, int intervalDayCount) {
        // A non-positive interval blocks playback.
        if (intervalDayCount <= 0) {
            return true;
        }

        int previousDay = TimeHelper.getDate(mStore.getPlayPreviousTime(context));
        int currentDay = TimeHelper.getDate(TimeManager.getInstance().getCurrentTimeMS());
        SDKLog.d(TAG, "previousDay:" + previousDay + ", currentDay:"
                + currentDay + ", intervalDayCount:" + intervalDayCount);
        if (currentDay - previousDay < intervalDayCount) {
            return true;
        }

        return false;
    }

    /**
     * A non-positive limit blocks playback; otherwise plays stop once the total count since the
     * last path change reaches the limit, e.g. a limit of 3 allows counts 0, 1 and 2.
     */
    private boolean isTotalFiler(Context context, int maxPlayCount) {
        if (maxPlayCount <= 0) {
            return true;
        }

        int playCount = mStore.getPlayCount(context);
        SDKLog.d(TAG, "playCount:" + playCount + ", maxPlayCount:" + maxPlayCount);
        if (playCount >= maxPlayCount) {
            return true;
        }

        return false;
    }

    /**
     * A non-positive interval blocks playback. Otherwise the video plays only when the call count
     * is a multiple of the interval; e.g. with 3, counts 0, 3 and 6 play and 1, 2, 4 and 5 are
     * filtered.
     */
    private boolean isIntervalTimeFilter(Context context, int intervalTime) {
        if (intervalTime <= 0) {
            return true;
        }

        int playCallCount = mStore.getPlayCallCount(context);
        SDKLog.d(TAG, "playCallCount:" + playCallCount + ", intervalTime:" + intervalTime);
        if (playCallCount % intervalTime != 0) {
            return true;
        }

        return false;
    }

    /**
     * Any exception while reading or checking the package name counts as unsupported.
     */
    private boolean isSupportPackage(Context context) {
        try {
            final String packageName = context.getPackageName();
            // 非正式服及支持的渠道包
            boolean isSupport = COKPackageManager.isInner(packageName)
                    || COKPackageManager.isBeta(packageName)
                    || COKPackageManager.isCN1(packageName)
                    || COKPackageManager.isGoogle(packageName)
                    || COKPackageManager.isAmazon(packageName)
                    || COKPackageManager.isAu(packageName)
                    || COKPackageManager.isCafebazaar(packageName)
                    || COKPackageManager.isGash(packageName)
                    || COKPackageManager.isMycard(packageName)
                    || COKPackageManager.isTstore(packageName);
            return isSupport;
        } catch (Exception e) {
            SDKLog.e(TAG, "isSupport err:", e);
            return false;
        }
    }
}
