package com.google.android.gms.ads.reward;

/** Stand-in for Google's rewarded video reward: the screens read none of its members. */
public interface RewardItem {
}
