/*
 * Forwards AdMob ad lifecycle callbacks to analytics: each of the five overridden AdListener
 * methods logs the matching AdMobEvents event through the tracker. Load failures are not
 * overridden, so nothing is logged here for them.
 */
package app.ads

import analytics.AnalyticsTracker
import app.analytics.events.AdMobEvents
import com.google.android.gms.ads.AdListener

class AdAnalyticsListener(
    private val analytics: AnalyticsTracker
) : AdListener() {
    override fun onAdClicked() {
        analytics.logEvents(AdMobEvents.admobAdClicked())
    }

    override fun onAdClosed() {
        analytics.logEvents(AdMobEvents.admobAdClosed())
    }

    override fun onAdImpression() {
        analytics.logEvents(AdMobEvents.admobAdImpression())
    }

    override fun onAdLoaded() {
        analytics.logEvents(AdMobEvents.admobAdLoaded())
    }

    override fun onAdOpened() {
        analytics.logEvents(AdMobEvents.admobAdOpened())
    }
}
