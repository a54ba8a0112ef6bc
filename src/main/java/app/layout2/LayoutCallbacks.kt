package app.layout2

import app.analytics.events.AnalyticsEvent

/**
 * Both callbacks default to no-ops, so implementers override only what they need.
 */
interface LayoutCallbacks : BaseNode {
    fun onSizeChanged(size: Long) {}
    fun onConstraintsChanged(constraints: AnalyticsEvent) {}
}
