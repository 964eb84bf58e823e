package com.google.android.gms.ads.rewarded;

/**
 * Stand-in for Google Mobile Ads' RewardItem: what the user earned by watching.
 */
public interface RewardItem {
    String getType();

    int getAmount();
}
