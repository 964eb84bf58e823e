package com.dalrolio.chatservice.model.ntptime;

import java.util.Date;
import java.util.concurrent.Callable;

import io.reactivex.Single;

/**
 * TrueTime with a builder and an Rx Single for the sync.
 */
public class TrueTimeRx extends TrueTime {

    public static TrueTimeRx build() {
        return new TrueTimeRx();
    }

    public TrueTimeRx withConnectionTimeout(int timeoutMs) {
        connectionTimeoutMs = timeoutMs;
        return this;
    }

    public TrueTimeRx withRetryCount(int count) {
        retryCount = count;
        return this;
    }

    public TrueTimeRx withLoggingEnabled(boolean enabled) {
        loggingEnabled = enabled;
        return this;
    }

    /**
     * Syncs with the host when subscribed; emits the true time.
     */
    public Single<Date> initializeRx(final String host) {
        return Single.fromCallable(new Callable<Date>() {
            @Override
            public Date call() throws Exception {
                return initialize(host);
            }
        });
    }
}
