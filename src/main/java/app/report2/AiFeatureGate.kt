/*
 * Turns remote config flags, the installed version code, purchase status and two stored timestamps
 * per feature into a FeatureAvailability. recordUsage writes the timestamps and checkAvailability
 * reads them back through isSessionActive, so the two methods share state in EnumPrefs. The first
 * matching condition wins, which means an outdated install reports UpdateRequired even when the
 * features are switched off remotely.
 */
package app.report2

import app.billing.BillingService
import app.billing3.Feature
import app.core.AppLog
import app.core.AppVersionInfo
import app.prefs.EnumPrefs
import app.remoteconfig.RemoteConfigManager
import app.util.TimeUtils.nowMillis
import app.time.Clock
import java.util.concurrent.TimeUnit

/**
 * Decides whether an AI-powered feature can be used.
 *
 * Checks, in this order:
 * 1. **App version floor** ([RemoteConfigManager.aiFeaturesMinimumVersionCode]) — when the
 *    installed app is below the floor every AI feature is
 *    [FeatureAvailability.UpdateRequired].
 * 2. **Global kill switch** ([RemoteConfigManager.isAiFeaturesEnabled])
 * 3. **Per-feature switches** ([AiFeature])
 * 4. **Purchase status** ([BillingService.isPurchased] with
 *    [Feature.AIServices]) and **usage interval** per feature.
 */
class AiFeatureGate(
    private val appVersionInfo: AppVersionInfo,
    private val remoteConfig: RemoteConfigManager,
    private val preferences: EnumPrefs,
    private val billingRepository: BillingService,
) {

    /**
     * Read once on first use and kept for the lifetime of this gate.
     */
    private val currentVersionCode by lazy {
        appVersionInfo.versionCode
    }

    private fun isUpdateRequired(): Boolean =
        currentVersion() < remoteConfig.aiFeaturesMinimumVersionCode

    private fun currentVersion(): Long = currentVersionCode

    /**
     * Reads the remote "Available" flags; a false result makes checkAvailability return
     * TemporarilyUnavailable rather than Hidden.
     */
    private fun isEnabledFor(feature: AiFeature): Boolean = when (feature) {
        AiFeature.Analyst -> remoteConfig.isAiFeatureAnalystAvailable
        AiFeature.HealthCheck -> remoteConfig.isAiFeatureSummaryAvailable
        AiFeature.DailySummary -> remoteConfig.isAiFeatureSummaryNotificationsAvailable
    }

    /**
     * Reads the remote "Enabled" flags; a false result hides the feature entirely and is checked
     * before isEnabledFor.
     */
    private fun isAllowedFor(feature: AiFeature): Boolean = when (feature) {
        AiFeature.Analyst -> remoteConfig.isAiFeatureAnalystEnabled
        AiFeature.HealthCheck -> remoteConfig.isAiFeatureSummaryEnabled
        AiFeature.DailySummary -> remoteConfig.isAiFeatureSummaryNotificationsEnabled
    }

    private val AiFeature.sessionLengthHours: Long
        get() = when (this) {
            AiFeature.Analyst -> remoteConfig.aiFeatureAnalystUsageLimitIntervalHours
            AiFeature.HealthCheck -> remoteConfig.aiFeatureSummaryUsageLimitIntervalHours
            AiFeature.DailySummary -> remoteConfig.aiFeatureSummaryNotificationsUsageLimitIntervalHours
        }

    /**
     * For example, an interval of 24 hours becomes 86,400,000 ms.
     */
    private val AiFeature.sessionLengthMillis: Long get() = TimeUnit.HOURS.toMillis(this.sessionLengthHours)

    /**
     * Renaming an AiFeature constant changes this key and leaves earlier stored values unread,
     * e.g. DailySummary maps to "ai_feature_dailysummary_used".
     */
    private fun AiFeature.usedKey() = "ai_feature_${this.name.lowercase()}_used"

    private fun AiFeature.sessionEndsKey() = "ai_feature_${this.name.lowercase()}_session_ends"

    private fun AiFeature.lastUsedMillis(): Long = preferences.getLong(usedKey(), 0L)

    /**
     * A stored value of zero or below counts as no session.
     */
    private fun AiFeature.sessionEndMillis(): Long? = preferences.getLong(sessionEndsKey()).let { if (it <= 0) null else it}

    /**
     * True means the feature is in its cooldown. Subscribers, a free session whose end lies in the
     * future, and a feature never used all give false. Otherwise the cooldown runs from the last
     * use: last used at 10:00 with a 24 hour interval, checked at 15:00, gives true until 10:00
     * the next day.
     */
    private fun AiFeature.isSessionActive(): Boolean =
        if (billingRepository.isPurchased(Feature.AIServices)) {
            AppLog.logAiFeature("User is subscribed")
            false
        } else (sessionLengthMillis.let { sessionLength ->
            val lastUsedTime = lastUsedMillis()
            val endTime = sessionEndMillis()
            if (endTime != null && endTime > nowMillis()) {
                AppLog.logAiFeature("Session allowed until ${Clock.formattedNow()}")
                false
            } else if (lastUsedTime == 0L) {
                false
            }  else nowMillis() < lastUsedTime + sessionLength
        })

    /**
     * Persists the current timestamp as the "last used" marker for
     * [feature]; for [AiFeature.Analyst] also starts a new free session
     * when none is running.
     */
    fun recordUsage(feature: AiFeature) {
        // Every use inside a free session moves this mark, so the cooldown after the session
        // counts from the latest use.
        preferences.putLong2(feature.usedKey(), nowMillis())
        if (feature == AiFeature.Analyst) {
            // A session still running is left untouched, so repeated use does not extend it; only
            // an expired one is replaced.
            feature.sessionEndMillis()?.let { currentEnd ->
                if (currentEnd < nowMillis()) {
                    preferences.putLong2(feature.sessionEndsKey(), nowMillis() + remoteConfig.zalvoNorFreeSessionDurationMillis)
                }
            } ?: run {
                // No stored end yet, so the first use starts a session of the remotely configured
                // length.
                preferences.putLong2(feature.sessionEndsKey(), nowMillis() + remoteConfig.zalvoNorFreeSessionDurationMillis)
            }
        }
    }

    /**
     * Logs both version codes on every call before evaluating.
     */
    fun checkAvailability(feature: AiFeature): FeatureAvailability {
        AppLog.logAiFeature("app version= ${currentVersion()}, required version = ${remoteConfig.aiFeaturesMinimumVersionCode}")
        return when {
            isUpdateRequired() -> FeatureAvailability.UpdateRequired(remoteConfig.aiFeaturesMinimumVersionCode)
            !remoteConfig.isAiFeaturesEnabled -> FeatureAvailability.Hidden
            !isAllowedFor(feature) -> FeatureAvailability.Hidden
            !isEnabledFor(feature) -> FeatureAvailability.TemporarilyUnavailable
            // The reported end matches the cooldown test in isSessionActive: last use plus the
            // interval in milliseconds.
            feature.isSessionActive() -> FeatureAvailability.TimeLimited(
                feature.lastUsedMillis() + feature.sessionLengthMillis
            )
            else -> FeatureAvailability.Available
        }
    }

}
