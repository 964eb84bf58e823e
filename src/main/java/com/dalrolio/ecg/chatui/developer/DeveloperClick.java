/*
 * Counts quick successive taps on a view and starts the developer activity, by class name, once
 * five taps have come in a row.
 */
package com.dalrolio.ecg.chatui.developer;

import android.content.Intent;
import android.os.SystemClock;
import android.view.View;

/**
 * Opens the developer screen after 5 taps, each within a second of the one before.
 */
public class DeveloperClick implements View.OnClickListener {
    private static final int TAPS = 5;
    private static final long INTERVAL_MS = 1000;
    private static final String DEVELOPER_ACTIVITY = "com.dalrolio.ecg.chatui.developer.DeveloperActivity";

    private int mCount;
    private long mLastTime;

    @Override
    public void onClick(View v) {
        // Uptime is used because it does not move when the wall clock is changed.
        long now = SystemClock.uptimeMillis();
        // A gap of more than a second restarts the count at 1. For example, taps at 0, 900 and
        // 2100 ms give counts 1, 2 and 1.
        mCount = now - mLastTime <= INTERVAL_MS ? mCount + 1 : 1;
        mLastTime = now;
        if (mCount >= TAPS) {
            // The count is reset, so opening the screen again takes five more quick taps.
            mCount = 0;
            v.getContext().startActivity(new Intent().setClassName(v.getContext(), DEVELOPER_ACTIVITY));
        }
    }
}
