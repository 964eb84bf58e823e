/*
 * Runs background tasks on one shared cached pool, which reuses an idle thread or else starts a
 * new one; its threads are named "ECG-ThreadExecutorWrapper-1", "-2" and so on.
 */
package com.dalrolio.chatservice.thread;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Shared pool for background tasks (file checks, downloads).
 */
public class ThreadExecutorWrapper {

    private static final ExecutorService sExecutor =
            Executors.newCachedThreadPool(ThreadFactoryUtils.threadFactory("ThreadExecutorWrapper"));

    public static void executeTask(Runnable task) {
        sExecutor.execute(task);
    }
}
