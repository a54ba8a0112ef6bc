/*
 * Builds paired success and failure events for subscribing to a messaging topic, each carrying the
 * topic name under the topic key.
 */
package app.analytics.events

import android.os.Bundle

object FcmTopicEvents {
    fun fcmPaTopicSubscribeFailed(topic: String): AnalyticsEvent {
        val bundle = Bundle()
        bundle.putString("topic", topic)
        return AnalyticsEvent("fcm_pa_topic_subscribe_failed", bundle)
    }
    fun fcmPaTopicSubscribed(topic: String): AnalyticsEvent {
        val bundle = Bundle()
        bundle.putString("topic", topic)
        return AnalyticsEvent("fcm_pa_topic_subscribed", bundle)
    }
}
