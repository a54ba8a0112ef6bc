package app.analytics.events

/**
 * Analytics events fired when history screens are viewed.
 *
 * Event name per type: `{historyType}_history_viewed`
 */
object HistoryEvents {

    /**
     * Identifies the type of history being viewed.
     *
     * @param key Category name used as the event prefix.
     */
    enum class HistoryType(val key: String) {
        UserLicense("license"),

        AddOn("addon")
    }

    /**
     * Fires when a history screen is viewed.
     * Event name contains the type: e.g. `license_history_viewed`.
     *
     * @param historyType Categorizes which history screen was viewed.
     */
    fun historyViewed(
        historyType: HistoryType = HistoryType.UserLicense
    ): AnalyticsEvent {
        // The key comes before the suffix, so AddOn gives "addon_history_viewed". Renaming a key
        // renames the logged event.
        val eventName = String.format("%s_history_viewed", historyType.key)

        return AnalyticsEvent(eventName)
    }

}
