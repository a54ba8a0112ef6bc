/*
 * Builds per-feature AnalyticsEvent names by putting the lowercased AiFeature name into a fixed
 * pattern and passing the result through take with 40. eventForStatus maps a FeatureAvailability
 * to one of the status events, so callers can log a status without branching themselves.
 */
package app.analytics.events

import app.ext.take
import app.report2.AiFeature
import app.report2.FeatureAvailability
import java.util.Locale

object AiFeatureEvents {
    fun aiFeatureCancelClicked(feature: AiFeature): AnalyticsEvent {
        // Locale.ROOT keeps lowercasing the same on every device locale, and no separator is
        // added, so a feature named HealthCheck yields ai_feature_healthcheck_cancel_clicked.
        val f = feature.name.lowercase(Locale.ROOT)
        return AnalyticsEvent(take("ai_feature_${f}_cancel_clicked", 40))
    }

    /**
     * TemporarilyUnavailable is matched by equality, while TimeLimited and UpdateRequired are
     * matched by type, so any instance of those two matches; every other status returns null, and
     * the caller must skip logging.
     */
    fun eventForStatus(feature: AiFeature, status: FeatureAvailability): AnalyticsEvent? {
        return when {
            status == FeatureAvailability.TemporarilyUnavailable ->
                aiFeatureUnavailable(feature)
            status is FeatureAvailability.TimeLimited ->
                aiFeatureTimeLimited(feature)
            status is FeatureAvailability.UpdateRequired ->
                aiFeatureUpdateRequired(feature)
            else -> null
        }
    }

    fun aiFeatureServiceStatusClicked(feature: AiFeature): AnalyticsEvent {
        val f = feature.name.lowercase(Locale.ROOT)
        return AnalyticsEvent(take("ai_feature_${f}_service_status_clicked", 40))
    }

    fun aiFeatureSubscribeClicked(feature: AiFeature): AnalyticsEvent {
        val f = feature.name.lowercase(Locale.ROOT)
        return AnalyticsEvent(take("ai_feature_${f}_subscribe_clicked", 40))
    }

    fun aiFeatureTimeLimited(feature: AiFeature): AnalyticsEvent {
        val f = feature.name.lowercase(Locale.ROOT)
        return AnalyticsEvent(take("ai_feature_${f}_time_limited", 40))
    }

    fun aiFeatureUnavailable(feature: AiFeature): AnalyticsEvent {
        val f = feature.name.lowercase(Locale.ROOT)
        return AnalyticsEvent(take("ai_feature_${f}_unavailable", 40))
    }

    fun aiFeatureUpdateRequired(feature: AiFeature): AnalyticsEvent {
        val f = feature.name.lowercase(Locale.ROOT)
        return AnalyticsEvent(take("ai_feature_${f}_update_required", 40))
    }
}
