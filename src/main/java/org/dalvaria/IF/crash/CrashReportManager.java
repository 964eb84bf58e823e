/*
 * Wires crash reporting to the Bugly SDK, reaching it only through reflection. Factory.create
 * builds a fresh BuglyCrashReportApi on every call, and the static init and buglyLog wrappers go
 * through it each time. The implementation keeps no instance state, so nothing carries over
 * between calls. init builds a UserStrategy, uses the current process name to decide whether this
 * process uploads, and registers the crash reporter only when COKPackageManager reports a
 * non-inner build. Failures inside the reflective calls are caught and written to SDKLog instead
 * of reaching callers.
 */
package org.dalvaria.IF.crash;

import android.content.Context;
import android.os.Process;
import android.text.TextUtils;
import android.util.Log;

import com.dalrolio.chatservice.chatui.log.SDKLog;
import com.dalrolio.chatservice.chatui.mamager.COKPackageManager;

import java.io.BufferedReader;
import java.io.FileReader;
import java.io.IOException;
import java.lang.reflect.Method;

import org.cocos2dx.ext.Device;

public class CrashReportManager {
    public static class Factory {
        public static CrashReportApi create() {
            return new BuglyCrashReportApi();
        }
    }

    public interface CrashReportApi {
        void init(Context context);

        void setUserId(String userId);

        void buglyLog(int level, String tag, String log);
    }

    static class BuglyCrashReportApi implements CrashReportApi {
        private static final String TAG = "BuglyCrashReportApi";
        private static final String BUGLY_APP_ID = "YOUR_BUGLY_APP_ID";
        // 传给 setAppReportDelay 的上报延迟
        private static final int DELAY_TIME = 20000;

        @Override
        public void init(Context context) {
            try {
                String packageName = context.getPackageName();
                String processName = getProcessName(Process.myPid());

                // 初始化策略
                Class strategyClass = Class.forName("com.tencent.bugly.crashreport.CrashReport$UserStrategy");
                Object strategy = strategyClass.getConstructor(Context.class).newInstance(context);
                Method setUploadProcess = strategyClass.getMethod("setUploadProcess", boolean.class);
                // True for the main process or when the name can't be read. For package "com.x",
                // process "com.x" uploads, while "com.x:push" does not.
                setUploadProcess.invoke(strategy, processName == null || processName.equals(packageName));
                Method setAppReportDelay = strategyClass.getMethod("setAppReportDelay", long.class);
                setAppReportDelay.invoke(strategy, DELAY_TIME);

                SDKLog.i(TAG, "packageName: " + packageName + ", processName: " + processName + ", isDebug: " + isDebug(context));
                Log.i(TAG, "packageName: " + packageName + ", processName: " + processName + ", isDebug: " + isDebug(context));
                // In inner builds the strategy is still built, but initCrashReport and putUserData
                // are skipped, and "init success" is logged anyway.
                if (!isDebug(context)) {
                    Class crashReportClass = Class.forName("com.tencent.bugly.crashreport.CrashReport");
                    Method initCrashReport = crashReportClass.getMethod("initCrashReport", Context.class, String.class, boolean.class, strategyClass);
                    initCrashReport.invoke(null, context.getApplicationContext(), BUGLY_APP_ID, false, strategy);

                    // 在Crash上报的info里加上额外的信息
                    Method putUserData = crashReportClass.getMethod("putUserData", Context.class, String.class, String.class);
                    // Stores the version code as user data under the key "versionCode".
                    putUserData.invoke(null, context.getApplicationContext(), "versionCode", Device.getVersionCode());
                }
                SDKLog.d(TAG, "init success");
            } catch (Exception e) {
                SDKLog.e(TAG, "init err: ", e);
            }
        }

        private boolean isDebug(Context context) {
            return COKPackageManager.isInner(context);
        }

        @Override
        public void setUserId(String userId) {
            try {
                Log.i(TAG, "setUserId:" + userId);
                // The class is looked up on every call, and an absent SDK is caught and logged. No
                // static wrapper here forwards to setUserId; it is reached only through a
                // CrashReportApi instance.
                Class clazz = Class.forName("com.tencent.bugly.crashreport.CrashReport");
                Method setUserId = clazz.getMethod("setUserId", String.class);
                setUserId.invoke(null, userId);
            } catch (Exception e) {
                SDKLog.e(TAG, "setUserId err: ", e);
            }
        }

        @Override
        public void buglyLog(int level, String tag, String log) {
            try {
                Class clazz = Class.forName("com.tencent.bugly.crashreport.BuglyLog");
                // The default "v" covers any level outside VERBOSE..ERROR, so Log.ASSERT (7) is
                // logged as verbose, while Log.WARN (5) maps to "w".
                String methodName = "v";
                switch (level) {
                    case Log.VERBOSE:
                        methodName = "v";
                        break;
                    case Log.DEBUG:
                        methodName = "d";
                        break;
                    case Log.INFO:
                        methodName = "i";
                        break;
                    case Log.WARN:
                        methodName = "w";
                        break;
                    case Log.ERROR:
                        methodName = "e";
                        break;
                }
                Method method = clazz.getMethod(methodName, String.class, String.class);
                method.invoke(null, tag, log);
            } catch (Exception e) {
                SDKLog.e(TAG, "buglyLog err: ", e);
            }
        }
    }

    public static void init(Context context) {
        // Creating a new instance per call works because the implementation holds no fields.
        Factory.create().init(context);
    }

    public static void buglyLog(int level, String tag, String log) {
        Factory.create().buglyLog(level, tag, log);
    }

    private static String getProcessName(int pid) {
        BufferedReader reader = null;
        try {
            // cmdline holds the name followed by NUL bytes and no newline, so readLine reads to
            // the end of the file. trim then strips the trailing NULs, because it drops every char
            // at or below U+0020.
            reader = new BufferedReader(new FileReader("/proc/" + pid + "/cmdline"));
            String processName = reader.readLine();
            // An empty string is returned unchanged. It then fails the equals check in init, so
            // that process does not upload.
            if (!TextUtils.isEmpty(processName)) {
                processName = processName.trim();
            }
            return processName;
        } catch (Throwable throwable) {
            throwable.printStackTrace();
        } finally {
            try {
                if (reader != null) {
                    reader.close();
                }
            } catch (IOException exception) {
                exception.printStackTrace();
            }
        }
        // Reached only after a Throwable. init treats this null as the main process.
        return null;
    }
}
