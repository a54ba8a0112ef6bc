package app.engagement

import analytics.AnalyticsTracker
import app.analytics.events.SocialEvents
import app.core.AppLog
import app.prefs.SharedPrefs
import app.remoteconfig.RemoteConfigManager

class SrdTrigger(
    private val prefs: SharedPrefs,
    private val analytics: AnalyticsTracker,
    private val remoteConfig: RemoteConfigManager
) {
    companion object {
        private const val INVOCATION_TARGET = "srd_invocation_target_v1"
        private const val TRIGGER_COUNT = "srd_trigger_count_v1"
        private const val DISABLED = "srd_disabled_v1"
    }

    /**
     * Callback invoked whenever the trigger target is reached.
     */
    private var onTriggered: (() -> Unit)? = null

    /**
     * Number of calls to [trigger] since the last reset.
     */
    private var triggerCount: Int
        get() = prefs.getInt(TRIGGER_COUNT, 0)
        set(value) = prefs.putInt(TRIGGER_COUNT, value)

    /**
     * How many local triggers are required until the SRD is shown.
     */
    private var invocationTarget: Int
        get() = prefs.getInt(INVOCATION_TARGET, 10)
        set(value) = prefs.putInt(INVOCATION_TARGET, value)

    /**
     * If true, the SRD is disabled.
     */
    var isDisabled: Boolean
        get() = prefs.getBoolean(DISABLED, false)
        set(value) = prefs.putBoolean(DISABLED, value)

    /**
     * Counts calls while the feature is enabled. When the count reaches the target, the listener
     * fires once and the trigger disables itself. All state is kept in prefs, so it survives
     * restarts.
     */
    fun trigger() {
        if (isDisabled) {
            return
        }

        // When the remote flag is off, calls are not counted.
        if (!remoteConfig.isFeatureSocialReminderDialogEnabled) {
            return
        }

        // Increase the count of triggers
        triggerCount += 1

        // If we've reached the target number of triggers...
        if (triggerCount == invocationTarget) {
            // Log that we've hit the target
            analytics.logEvents(SocialEvents.socialDialogShown(invocationTarget))

            // Double the number of local triggers
            invocationTarget *= 2

            // With the default target of 10, the tenth call logs 10 and 20, resets the count to 0,
            // fires and disables. The doubled target only matters if isDisabled is later set back
            // to false.
            AppLog.log("SRD invoked at $triggerCount. target set to $invocationTarget")

            // Reset the local count of triggers
            triggerCount = 0

            // triggering the SRD interaction
            onTriggered?.invoke()

            // Disable subsequent interactions
            isDisabled = true
        } else {
            AppLog.log("SRD invoked $triggerCount/$invocationTarget")
        }
    }

    /**
     * Pass null to remove the listener. Only one listener is kept, and reaching the target with
     * none set still disables the trigger.
     */
    fun setListener(listener: (() -> Unit)?) {
        onTriggered = listener
    }
}
