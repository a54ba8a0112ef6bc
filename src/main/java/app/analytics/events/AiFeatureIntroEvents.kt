/*
 * Builds intro-screen events for an AiFeature with the same scheme as AiFeatureEvents: the
 * lowercased feature name is placed in a fixed pattern, then passed through take with 40.
 */
package app.analytics.events

import app.ext.take
import app.report2.AiFeature
import java.util.Locale

object AiFeatureIntroEvents {
    fun aiFeatureIntroCancelClicked(feature: AiFeature): AnalyticsEvent {
        val f = feature.name.lowercase(Locale.ROOT)
        return AnalyticsEvent(take("ai_feature_${f}_intro_cancel_clicked", 40))
    }

    fun aiFeatureIntroContinueClicked(feature: AiFeature): AnalyticsEvent {
        val f = feature.name.lowercase(Locale.ROOT)
        return AnalyticsEvent(take("ai_feature_${f}_intro_continue_clicked", 40))
    }

    fun aiFeatureIntroPrivacyPolicyClicked(feature: AiFeature): AnalyticsEvent {
        val f = feature.name.lowercase(Locale.ROOT)
        // Without the feature name this pattern already has 40 characters (11 for the prefix plus
        // 29 for the suffix), so any feature name pushes the built string past 40 before take
        // runs.
        return AnalyticsEvent(take("ai_feature_${f}_intro_privacy_policy_clicked", 40))
    }

    fun aiFeatureIntroViewed(feature: AiFeature): AnalyticsEvent {
        val f = feature.name.lowercase(Locale.ROOT)
        return AnalyticsEvent(take("ai_feature_${f}_intro_viewed", 40))
    }
}
