// Stand-in for AdMob's rewarded ad (play-services-ads 19.0.1 is served, but its ads come from an ad
// server and none loads here): the members the app calls, compiled over the served class. A loaded
// ad is ready at once; showing it opens it, and only a test's own call (earnReward) grants its
// reward and closes it.
package com.google.android.gms.ads.rewarded;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import com.google.android.gms.ads.AdRequest;

public final class RewardedAd {
    private static RewardedAdCallback showing;

    public RewardedAd(Context context, String adUnitId) {}

    public final void loadAd(AdRequest request, RewardedAdLoadCallback callback) {
        // Every load succeeds here, whatever the request, where AdMob can report a failed load.
        new Handler(Looper.getMainLooper()).post(callback::onRewardedAdLoaded);
    }

    public final void show(Activity activity, RewardedAdCallback callback) {
        showing = callback;
        callback.onRewardedAdOpened();
    }

    // A test's own call: the ad on show grants its reward and closes.
    public static void earnReward() {
        RewardedAdCallback callback = showing;
        showing = null;
        if (callback != null) {
            callback.onUserEarnedReward(RewardItem.DEFAULT_REWARD);
            callback.onRewardedAdClosed();
        }
    }
}
