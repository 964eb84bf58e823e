/*
 * Process-wide feature flags, all false until set. They are volatile, so a write from one thread
 * is seen by readers on other threads.
 */
package com.dalrolio.chatservice.ndk;

/**
 * Flags that the game sets through ECGNaviteAdapter.
 */
public class ECGNativeSwitch {
    public static volatile boolean sFormatMessageDisable;
    public static volatile boolean sTimeLineCropDisable;
    public static volatile boolean sTimeLineTranslateDisable;
    public static volatile boolean sTimeLineCommentOptDisable;
    public static volatile boolean sScreenShotEnable;
    public static volatile boolean sEnvelopeMessageEnable;
}
