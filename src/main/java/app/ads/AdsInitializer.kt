/*
 * Starts the Mobile Ads SDK and keeps Firebase consent in step with the stored personalised-ads
 * preference. initialize marks requests as not child-directed, starts the SDK, pushes consent and
 * then raises the initialized flag. The preference lives in AppPreferences. setConsentEnabled only
 * stores it, so applyConsent must run again afterwards before Firebase sees the change.
 */
package app.ads

import android.content.Context
import app.billing.BillingService
import app.config.AppPreferences
import app.remoteconfig.RemoteConfigManager
import com.google.android.gms.ads.MobileAds
import com.google.android.gms.ads.RequestConfiguration
import com.google.firebase.analytics.FirebaseAnalytics

class AdsInitializer(
    private val billingRepository: BillingService,
    private val remoteConfig: RemoteConfigManager,
    private val appConfig: AppPreferences,
    private val firebaseAnalytics: FirebaseAnalytics,
) {
    fun initialize(context: Context) {
        val requestConfiguration = RequestConfiguration.Builder()
            .setTagForChildDirectedTreatment(RequestConfiguration.TAG_FOR_CHILD_DIRECTED_TREATMENT_FALSE)
            .build()
        MobileAds.setRequestConfiguration(requestConfiguration)
        MobileAds.initialize(context) {}
        applyConsent()
        // The flag is raised as soon as MobileAds.initialize returns, not from its completion
        // callback, which is empty.
        initialized = true
    }

    private var initialized = false

    fun isInitialized(): Boolean = initialized

    fun applyConsent() {
        val consentSettings = mutableMapOf<FirebaseAnalytics.ConsentType, FirebaseAnalytics.ConsentStatus>()
        val adsConsentStatus = if (isConsentEnabled()) {
            FirebaseAnalytics.ConsentStatus.GRANTED
        } else {
            FirebaseAnalytics.ConsentStatus.DENIED
        }
        // Analytics storage is granted whatever the preference; only ad storage follows it.
        consentSettings[FirebaseAnalytics.ConsentType.ANALYTICS_STORAGE] = FirebaseAnalytics.ConsentStatus.GRANTED
        consentSettings[FirebaseAnalytics.ConsentType.AD_STORAGE] = adsConsentStatus
        firebaseAnalytics.setConsent(consentSettings)
    }

    fun setConsentEnabled(enabled: Boolean) {
        appConfig.isPersonalisedAdsAllowed = enabled
    }

    fun isConsentEnabled(): Boolean = appConfig.isPersonalisedAdsAllowed

    /**
     * True only when remote config enables ads and the billing service reports that it is not
     * ready.
     */
    fun canShowAds(): Boolean = remoteConfig.isAdsEnabled && !billingRepository.isReady
}
