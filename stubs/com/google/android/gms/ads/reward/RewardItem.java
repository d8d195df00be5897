package com.google.android.gms.ads.reward;

/** Stand-in for Google Mobile Ads' RewardItem: the reward a watched video grants (its fields go unread here). */
public interface RewardItem {
}
