/*
 * Sets up each case by writing fields of a fresh SplashVideoStore directly, then asks
 * SplashVideoStrategy.isCanPlay. The context's package name decides the channel. The store's
 * enable flag, interval pair, call count, played flag and previous play time decide the rest.
 */
package com.dalrolio.chatservice.chatui.video.impl;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.content.ContextWrapper;

import com.dalrolio.chatservice.model.TimeManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** When the splash video may play: store channel, switch and the config's interval rule. */
@RunWith(RobolectricTestRunner.class)
public class SplashVideoStrategyTest {
    /**
     * One day in milliseconds, matching the clock that getCurrentTimeMS uses.
     */
    private static final long DAY_MS = 24L * 3600 * 1000;

    private final SplashVideoStore store = new SplashVideoStore();
    private final SplashVideoStrategy strategy = new SplashVideoStrategy(store);
    /** The game as built for Google Play. */
    private final Context gp = new ContextWrapper(RuntimeEnvironment.getApplication()) {
        @Override
        public String getPackageName() {
            return "com.hcg.cok.gp";
        }
    };

    @Test
    public void playsOnlyOnStoreBuildsWhenEnabled() {
        assertTrue(strategy.isCanPlay(gp));
        assertFalse(strategy.isCanPlay(RuntimeEnvironment.getApplication()));
        store.setEnable(gp, false);
        assertFalse(strategy.isCanPlay(gp));
    }

    @Test
    public void intervalRules() {
        // With the interval set to (4, 3), call counts of 0 and 3 allow play and a count of 1 does
        // not.
        store.setPlayInterval(gp, 4, 3); // every 3rd launch
        assertTrue(strategy.isCanPlay(gp));
        store.setPlayCallCount(gp, 1);
        assertFalse(strategy.isCanPlay(gp));
        store.setPlayCallCount(gp, 3);
        assertTrue(strategy.isCanPlay(gp));

        // Under (1, 2), play is still allowed after one recorded play and blocked after a second.
        store.setPlayInterval(gp, 1, 2); // twice a day
        store.setPlayed(gp, true);
        assertTrue(strategy.isCanPlay(gp));
        store.setPlayed(gp, true);
        assertFalse(strategy.isCanPlay(gp));

        // Under (2, 2) the state left so far blocks play. A previous time two days back allows it,
        // and so does a previous time of 0.
        store.setPlayInterval(gp, 2, 2); // every 2 days
        assertFalse(strategy.isCanPlay(gp));
        store.setPlayPreviousTime(gp, TimeManager.getInstance().getCurrentTimeMS() - 2 * DAY_MS);
        assertTrue(strategy.isCanPlay(gp));
        store.setPlayPreviousTime(gp, 0);
        assertTrue(strategy.isCanPlay(gp));
    }
}
