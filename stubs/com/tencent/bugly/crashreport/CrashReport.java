package com.tencent.bugly.crashreport;

import android.content.Context;

import java.util.HashMap;
import java.util.Map;

/**
 * Stand-in for Bugly's crash report service (a service no registry serves): it keeps what the app
 * hands it (app id, strategy, user id, user data) in this process and uploads nothing.
 */
public class CrashReport {
    public static String appId;
    public static UserStrategy strategy;
    public static String userId;
    public static final Map<String, String> USER_DATA = new HashMap<>();

    public static void initCrashReport(Context context, String appId, boolean isDebug, UserStrategy strategy) {
        CrashReport.appId = appId;
        CrashReport.strategy = strategy;
    }

    public static void putUserData(Context context, String key, String value) {
        USER_DATA.put(key, value);
    }

    public static void setUserId(String userId) {
        CrashReport.userId = userId;
    }

    public static class UserStrategy {
        public boolean uploadProcess;
        public long appReportDelay;

        public UserStrategy(Context context) {
        }

        public void setUploadProcess(boolean uploadProcess) {
            this.uploadProcess = uploadProcess;
        }

        public void setAppReportDelay(long delay) {
            appReportDelay = delay;
        }
    }
}
