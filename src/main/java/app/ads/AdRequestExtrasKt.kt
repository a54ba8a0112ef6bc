/*
 * Attaches an AdMob network extras bundle to a request builder and returns the same builder, so it
 * can sit inside a builder chain.
 */
package app.ads

import android.os.Bundle
import com.google.ads.mediation.admob.AdMobAdapter
import com.google.android.gms.ads.AdRequest

fun AdRequest.Builder.addNonPersonalizedExtras(isAllowPersonalisedAds: Boolean): AdRequest.Builder {
    val extras = Bundle()
    // The bundle is always attached. It is empty when personalised ads are allowed, and carries
    // both flags otherwise.
    if (!isAllowPersonalisedAds) {
        extras.putString("npa", "1")
        extras.putString("rdp", "1")
    }
    addNetworkExtrasBundle(AdMobAdapter::class.java, extras)
    return this
}
