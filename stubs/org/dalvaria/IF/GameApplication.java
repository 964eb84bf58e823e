package org.dalvaria.IF;

import android.app.Application;

import org.dalvaria.IF.crash.CrashReportManager;

/**
 * Stand-in for the game's Application: it starts crash reports (CrashReportManager) and registers
 * the game's activity lifecycle callbacks (COKLifecycleCallbacks: Facebook, Branch, foreground
 * count), as the game does.
 */
public class GameApplication extends Application {

    @Override
    public void onCreate() {
        super.onCreate();
        CrashReportManager.init(this);
        registerActivityLifecycleCallbacks(new COKLifecycleCallbacks());
    }
}
