package com.dalrolio.optc.log;

/**
 * Settings of the optc log library: LogUtil prints only while debug is enabled.
 */
public class OPTCLogInstance {

    private static final OPTCLogInstance sInstance = new OPTCLogInstance();

    private volatile boolean mDebugEnable;

    public static OPTCLogInstance getInstance() {
        return sInstance;
    }

    public void setDebugEnable(boolean enable) {
        mDebugEnable = enable;
    }

    public boolean isDebugEnable() {
        return mDebugEnable;
    }
}
