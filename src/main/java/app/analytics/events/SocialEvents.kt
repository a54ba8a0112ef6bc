/*
 * Builds the social dialog event, with the trigger count stored as an Int under trigger_count.
 */
package app.analytics.events

import android.os.Bundle

object SocialEvents {
    fun socialDialogShown(triggerCount: Int): AnalyticsEvent {
        val bundle = Bundle()
        bundle.putInt("trigger_count", triggerCount)
        return AnalyticsEvent("social_dialog_shown", bundle)
    }
}
