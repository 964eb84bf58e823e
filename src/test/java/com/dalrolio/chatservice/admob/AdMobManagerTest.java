package com.dalrolio.chatservice.admob;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

import java.util.ArrayList;
import java.util.List;

/** A Google rewarded ad is loaded, shown and rewarded; a bad unit id fails to load. */
@RunWith(RobolectricTestRunner.class)
public class AdMobManagerTest {

    @Test
    public void rewardedAdLoadsShowsAndRewards() {
        Activity game = Robolectric.buildActivity(Activity.class).setup().get();
        AdMobManager manager = AdMobManager.getInstance();
        manager.init(game);
        final List<String> results = new ArrayList<>();

        manager.initAdMob(AdMobManager.UNIT_ID_TEST, (unitId, ok, error) -> results.add("load " + ok + " " + error));
        manager.initAdMob("bad-unit", (unitId, ok, error) -> results.add("bad " + ok + " " + error));
        ShadowLooper.idleMainLooper();
        assertTrue(manager.isCanShowAdMob(AdMobManager.UNIT_ID_TEST));
        assertFalse(manager.isCanShowAdMob("bad-unit"));

        manager.showAdMob(game, AdMobManager.UNIT_ID_TEST, (unitId, ok, error) -> results.add("play " + ok));
        ShadowLooper.idleMainLooper();
        assertEquals("[load true 0, bad false 1, play true]", results.toString());
        // a new ad is loaded in place of the shown one
        assertTrue(manager.isCanShowAdMob(AdMobManager.UNIT_ID_TEST));
    }
}
