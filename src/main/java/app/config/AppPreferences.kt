/*
 * Wraps an EnumPrefs store with typed getters and setters for app-wide settings. These cover
 * billing-check, monitor-restart, first-launch and start times, onboarding, permission-request and
 * notice-acceptance flags, ad personalisation, a local node id and a stats page index. Every key
 * is a private constant in the companion object, so callers never handle raw key strings. Values
 * that were never stored fall back to defaults: -1 for the times read back, false for flags, 0 for
 * the page and an empty string for the node id.
 */
package app.config

import app.prefs.EnumPrefs

class AppPreferences(private val preferences: EnumPrefs) {
    companion object {
        /**
         * These strings are the persisted identifiers, so renaming a value here makes anything
         * already stored under the old string unreachable.
         */
        private const val LAST_BILLING_CHECK: String = "last_billing_check"
        private const val LAST_MONITOR_RESTART_MILLIS: String = "last_monitor_restart_millis"
        private const val CMS_START_TIME: String = "cms_start_time"
        private const val PREF_ONBOARDING_VIEWED: String = "onboarding_viewed"
        private const val PERSONALISED_ADS_ALLOWED: String = "personalised_ads_allowed"



        private const val KEY_DEVICE_INFO_STATS_PAGE: String = "device_info_stats_page"
        private const val V418_MIGRATION_FLAG: String = "v418_migration__"
        private const val PREF_KEY_LOCAL_NODE_ID: String = "localNodeId"
        private const val POST_NOTIFICATIONS_PERMISSION_REQUESTED_ONCE: String =
            "post_notifications_permission_requested_once"
        private const val EXACT_ALARM_PERMISSION_REQUESTED_ONCE: String =
            "exact_alarm_permission_requested_once"
        private const val PRIVACY_POLICY_ACCEPTED: String = "privacy_policy_accepted"
        private const val AI_ANALYST_NOTICE_ACCEPTED: String = "ai_analyst_notice_accepted"
        private const val AI_ADVISOR_NOTICE_ACCEPTED: String = "ai_advisor_notice_accepted"
        private const val IGNORE_BATTERY_OPTIMISATION_REQUESTED: String =
            "ignore_battery_optimisation_requested"
        private const val FIRST_LAUNCH_TIME: String = "first_launch_time"
        private const val NEXT_SCHEDULED_DAILY_SUMMARY_TIME_MILLIS: String =
            "next_scheduled_daily_summary_time_millis"

    }


    /**
     * Returns -1 until setFirstLaunchTime has stored a value, so callers should treat a negative
     * result as never recorded.
     */
    fun getFirstLaunchTime(): Long {
        return preferences.getLong(FIRST_LAUNCH_TIME, -1)
    }

    /**
     * Defaults to false, so personalised ads stay disallowed until true is explicitly stored.
     */
    var isPersonalisedAdsAllowed: Boolean
        get() = preferences.getBoolean(PERSONALISED_ADS_ALLOWED, false)
        set(personalisedAdsAllowed) {
            preferences.putBoolean2(PERSONALISED_ADS_ALLOWED, personalisedAdsAllowed)
        }

    /**
     * Time of the last billing status check
     *
     * @return the system clock in millis, or -1 when never checked
     */
    fun getLastBillingCheck(): Long {
        return preferences.getLong(LAST_BILLING_CHECK, -1)
    }

    /**
     * Overwrites any previous check time; storing -1 makes getLastBillingCheck report again that
     * no check has happened.
     */
    fun setLastBillingCheck(timeMillis: Long) {
        preferences.putLong2(LAST_BILLING_CHECK, timeMillis)
    }

    /**
     * Last time the monitor was restarted
     *
     * @return the system clock in millis of last restart
     */
    fun getLastMonitorRestartMillis(): Long {
        // Returns -1 if no restart has been stored yet.
        return preferences.getLong(LAST_MONITOR_RESTART_MILLIS, -1)
    }

    fun setLastMonitorRestartMillis(timeMillis: Long) {
        preferences.putLong2(LAST_MONITOR_RESTART_MILLIS, timeMillis)
    }

    /**
     * Returns the stored start time
     *
     * @return null when no start time is stored
     */
    fun getCmsStartTime(): Long? {
        // -1 is the sentinel for no value: setCmsStartTime(null) writes -1 and this getter maps it
        // back to null, so a start time of exactly -1 reads back as null.
        val startTime = preferences.getLong(CMS_START_TIME, -1)
        return if (startTime == -1L) null else startTime
    }

    /**
     * Stores the start time; null clears it
     */
    fun setCmsStartTime(startTime: Long?) {
        preferences.putLong2(CMS_START_TIME, startTime ?: -1L)
    }

    /**
     * The local node id, empty when not set.
     */
    var localNodeId: String
        get() = preferences.getString(PREF_KEY_LOCAL_NODE_ID, "")
        set(value) {
            preferences.putString2(PREF_KEY_LOCAL_NODE_ID, value)
        }
    var isOnboardingViewed: Boolean
        /**
         * returns true when user has viewed the
         * onboarding flow.
         */
        get() = preferences.getBoolean(PREF_ONBOARDING_VIEWED, false)
        /**
         * @param onboardingViewed flag value
         */
        set(onboardingViewed) {
            preferences.putBoolean2(PREF_ONBOARDING_VIEWED, onboardingViewed)
        }

    /**
     * Get the current page used on device info stats activity
     *
     * @return current page index
     */
    fun getDeviceInfoStatsPage(): Int {
        // Defaults to index 0 when no page has been saved.
        return preferences.getInt2(KEY_DEVICE_INFO_STATS_PAGE, 0)
    }

    /**
     * Sets the current page used on device info stats activity
     *
     * @param page current page index
     */
    fun setDeviceInfoStatsPage(page: Int) {
        preferences.putInt2(KEY_DEVICE_INFO_STATS_PAGE, page)
    }

    /**
     * Read-only view; it reads false until setV418MigrationFlag has stored true.
     */
    val isV418MigrationFlag: Boolean
        get() = preferences.getBoolean(V418_MIGRATION_FLAG, false)

    fun setV418MigrationFlag(isFixed: Boolean) {
        preferences.putBoolean2(V418_MIGRATION_FLAG, isFixed)
    }

    /**
     * Reads false until a value has been stored through the setter.
     */
    var isPostNotificationsPermissionRequestedOnce: Boolean
        get() = preferences.getBoolean(
            POST_NOTIFICATIONS_PERMISSION_REQUESTED_ONCE,
            false
        )
        set(postNotificationsPermissionRequestedOnce) {
            preferences.putBoolean2(
                POST_NOTIFICATIONS_PERMISSION_REQUESTED_ONCE,
                postNotificationsPermissionRequestedOnce
            )
        }

    var isExactAlarmPermissionRequestedOnce: Boolean
        get() = preferences.getBoolean(
            EXACT_ALARM_PERMISSION_REQUESTED_ONCE,
            false
        )
        set(value) {
            preferences.putBoolean2(EXACT_ALARM_PERMISSION_REQUESTED_ONCE, value)
        }

    fun setPrivacyPolicyAccepted(value: Boolean) {
        preferences.putBoolean2(PRIVACY_POLICY_ACCEPTED, value)
    }

    /**
     * Backed by the AI_ANALYST_NOTICE_ACCEPTED key and defaulting to false, it is stored
     * separately from the advisor notice flag below.
     */
    var isZalvoNorNoticeAccepted: Boolean
        get() = preferences.getBoolean(AI_ANALYST_NOTICE_ACCEPTED, false)
        set(value) {
            preferences.putBoolean2(AI_ANALYST_NOTICE_ACCEPTED, value)
        }

    var isAiAdvisorNoticeAccepted: Boolean
        get() = preferences.getBoolean(AI_ADVISOR_NOTICE_ACCEPTED, false)
        set(value) {
            preferences.putBoolean2(AI_ADVISOR_NOTICE_ACCEPTED, value)
        }

    var isIgnoreBatteryOptimisationRequested: Boolean
        get() = preferences.getBoolean(
            IGNORE_BATTERY_OPTIMISATION_REQUESTED,
            false
        )
        set(value) {
            preferences.putBoolean2(IGNORE_BATTERY_OPTIMISATION_REQUESTED, value)
        }

    fun setFirstLaunchTime(currentTimeMillis: Long) {
        preferences.putLong2(FIRST_LAUNCH_TIME, currentTimeMillis)
    }

    /**
     * Stores the time in millis under its own key, overwriting any earlier value.
     */
    fun setNextScheduledDailySummaryTimeMillis(timeMillis: Long) {
        preferences.putLong2(NEXT_SCHEDULED_DAILY_SUMMARY_TIME_MILLIS, timeMillis)
    }
}
