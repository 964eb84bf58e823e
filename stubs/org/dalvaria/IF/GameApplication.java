package org.dalvaria.IF;

import android.app.Application;

/**
 * Stand-in for the game's Application: it registers the game's activity lifecycle callbacks
 * (COKLifecycleCallbacks: Facebook, Branch, foreground count), as the game does.
 */
public class GameApplication extends Application {

    @Override
    public void onCreate() {
        super.onCreate();
        registerActivityLifecycleCallbacks(new COKLifecycleCallbacks());
    }
}
