/*
 * Builds thread factories and timer names that all carry the "ECG-" prefix.
 */
package com.dalrolio.chatservice.thread;

import java.util.concurrent.ThreadFactory;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * Names the chat's threads and timers after their owner, e.g. "ECG-ChatServiceManager-1".
 */
public class ThreadFactoryUtils {

    private static final String PREFIX = "ECG-";

    public static ThreadFactory threadFactory(final String name) {
        // Each factory gets its own counter, so numbering starts at 1 for every factory and stays
        // unique even when threads are created concurrently.
        final AtomicInteger count = new AtomicInteger();
        return runnable -> new Thread(runnable, PREFIX + name + "-" + count.incrementAndGet());
    }

    public static String timerName(String name) {
        return PREFIX + "Timer-" + name;
    }
}
