package com.obrevio.tinyinvoice.view;

import android.app.Activity;

/**
 * Holds the rewarded video ad that the settings screen pauses along with itself. No ad service is
 * part of this build, so no ad is ever loaded and getRewardedAd answers null.
 */
public class AdHelper {

    /**
     * Nothing here assigns it, so it stays null and callers must check before pause.
     */
    private RewardedAd rewardedAd;

    public RewardedAd getRewardedAd() {
        return rewardedAd;
    }

    /**
     * A loaded rewarded video ad.
     */
    public interface RewardedAd {
        void pause(Activity activity);
    }
}
