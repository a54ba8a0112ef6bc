/*
 * Wraps the shared Firebase Remote Config instance as a typed, read-only source of app settings.
 * Construction reads a fetch interval saved in a private preferences file and applies it as the
 * client's minimum fetch interval. It then registers in-app fallback values for the parameters.
 * fetchRemoteConfig fetches and activates server values and, on success, saves the newly active
 * interval so that the next construction starts with it. Each getter reads its key again on every
 * access and converts it to Int, Long, Double, Boolean or nullable String, and four getters pick a
 * handheld or wearable key from the DeviceType passed to the constructor.
 */
package app.remoteconfig

import android.content.Context
import android.content.SharedPreferences
import com.google.android.gms.tasks.Task
import com.google.firebase.remoteconfig.FirebaseRemoteConfig
import com.google.firebase.remoteconfig.FirebaseRemoteConfigSettings
import java.util.concurrent.TimeUnit
import logging.Logger

/**
 * Class for managing the app's remote configuration system.
 */
class RemoteConfigManager(context: Context, private val deviceType: DeviceType) {
    /**
     * Compile-time fallbacks. The private constants only seed the defaults map in applyDefaults.
     * The public ones (the upload multiplier, the notification character limit and the three
     * social URLs) can also be read by other code as the same value the map registers.
     */
    companion object {
        // Handheld-specific
        private const val AI_SUMMARY_DEFAULT_CHARACTER_LIMIT_HANDHELD = 300

        // Wearable-specific
        private const val AI_SUMMARY_DEFAULT_CHARACTER_LIMIT_WEARABLE = 200

        /**
         * Registered as the Double default of nonsubscriber_cloud_upload_rate_limit_multiplier and
         * read back with getDouble, so nonsubscriberCloudUploadRateLimitMultiplier returns exactly
         * 1.0 until a fetched value is activated.
         */
        const val NONSUBSCRIBER_DEFAULT_CLOUD_UPLOAD_RATE_LIMIT_MULTIPLIER = 1.0

        /**
         * Default for ai_summary_notification_character_limit. Unlike the summary character
         * limits, it has a single value for both device types, because
         * aiSummaryNotificationCharacterLimit does not branch on deviceType.
         */
        const val AI_SUMMARY_NOTIFICATION_DEFAULT_CHARACTER_LIMIT = 200

        // Used until a fetched value has been stored in the private prefs file
        private const val DEFAULT_RC_MINIMUM_FETCH_INTERVAL_HOURS = 8L

        /**
         * Both of these flags default to on, so their getters return true unless a fetched config
         * turns them off.
         */
        private const val SINGLE_FILE_EXPORT_REWARD_AVAILABLE = true
        private const val WIDGET_SHOW_MONITOR_SERVICE_UNAVAILABLE_STATE = true

        // Hard coded functionality but may still be enabled/disabled remotely
        private const val CLOUD_COMPRESSION_ENABLED = true
        /**
         * False, so isAdsEnabled reports false until an activated fetch sets ads_enabled to true.
         */
        private const val ADS_ENABLED = false
        private const val FEATURE_GOOGLE_PLAY_RATING_API_AVAILABLE = true
        /**
         * Seeds ai_features_enabled, which isAiFeaturesEnabled reads.
         */
        private const val AI_FEATURES_ENABLED = true
        /**
         * Seeds two keys, ai_feature_analyst_available and ai_feature_summary_available, so
         * changing it moves both defaults together.
         */
        private const val AI_FEATURE_ANALYST_AVAILABLE = true
        /**
         * Seeds both ai_feature_summary_notifications_enabled and
         * ai_feature_summary_notifications_available.
         */
        private const val AI_FEATURE_SUMMARY_NOTIFICATIONS_AVAILABLE = true
        private const val FEATURE_SOCIAL_REMINDER_DIALOG_ENABLED = true

        /**
         * Seeds two keys, ai_feature_analyst_enabled and ai_feature_summary_enabled. Editing it
         * changes the default of isAiFeatureSummaryEnabled as well as isAiFeatureAnalystEnabled.
         */
        private const val AI_FEATURE_ANALYST_ENABLED = true
        private const val AI_SUMMARY_BATTERY_LOG_COMPRESSION_ENABLED = true
        /**
         * Default for ai_summary_notification_schedule_exact_alarms, which
         * isAiSummaryNotificationScheduleExactAlarms returns until a server value is active.
         */
        private const val AI_SUMMARY_NOTIFICATION_SCHEDULE_EXACT_ALARMS = true
        private const val FEATURE_REMOTE_NOTIFICATION_FORWARDING_PROMO_DIALOG_ENABLED = true

        // Blank by default; the URL getters return null for a blank value
        const val URL_SOCIAL_LINKEDIN = ""
        const val URL_SOCIAL_INSTAGRAM = ""
        const val URL_SOCIAL_FACEBOOK = ""

        /**
         * All three dialog flags default to off. The last one seeds
         * show_social_dialog_in_device_list, which two getters near the end of the class read.
         */
        private const val SHOW_RATING_DIALOG_IN_DEVICE_LIST = false
        private const val SHOW_RATING_DIALOG_IN_DASHBOARD = false
        private const val SHOW_SOCIAL_DIALOG_IN_DEVICE_LIST = false
    }

    /**
     * Fixed for the life of the manager. It selects which key is read in
     * aiFeaturesMinimumVersionCode, aiSummaryInstructionsId, aiSummaryCharacterLimit and
     * aiSummaryNotificationInstructionsId. Those are exhaustive when expressions without an else
     * branch, so adding a constant forces each of them to handle it before the code compiles.
     */
    enum class DeviceType {
        Handheld,
        Wearable
    }

    /**
     * Private preferences file holding the fetch interval. init reads it before any fetch and
     * onFetchComplete writes it, so an interval chosen on the server carries across process
     * restarts.
     */
    private val prefs: SharedPreferences = context.getSharedPreferences(
        "rc.prefs",
        Context.MODE_PRIVATE
    )
    /**
     * getInstance returns the process-wide default instance. The settings and defaults this class
     * applies therefore affect anything else using that instance, and constructing a second
     * manager applies them again.
     */
    private val remoteConfig = FirebaseRemoteConfig.getInstance()

    init {
        // Falls back to 8 hours when nothing has been saved yet, for example on first launch or
        // when no fetch has ever succeeded.
        val minFetchIntervalHoursPref = prefs.getLong(
            "rc_minimum_fetch_interval_hours",
            DEFAULT_RC_MINIMUM_FETCH_INTERVAL_HOURS
        )

        // The saved value is in hours but the settings builder takes seconds: 8 hours becomes
        // 28,800 seconds. A saved 0 gives 0 seconds, so fetches are not served from the cache.
        val minFetchIntervalSeconds = TimeUnit.HOURS.toSeconds(minFetchIntervalHoursPref)

        // run scopes the builder so that the block's last expression, build(), becomes
        // remoteConfigSettings.
        val remoteConfigSettings = FirebaseRemoteConfigSettings.Builder().run {
            setMinimumFetchIntervalInSeconds(minFetchIntervalSeconds)
            build()
        }

        // The returned Task is ignored, so the constructor does not wait for the settings to be
        // applied.
        remoteConfig.setConfigSettingsAsync(remoteConfigSettings)

        // Called after the settings are queued. Both operations are asynchronous and unawaited, so
        // neither is guaranteed to have completed when the constructor returns.
        applyDefaults(remoteConfig)
    }

    /**
     * Applies default (fallback) values for the app's RC parameters.
     */
    private fun applyDefaults(remoteConfig: FirebaseRemoteConfig) {
        // Each key string must match its getter's string exactly. A default is returned only while
        // no activated fetched value exists for that key. Numbers are given as Int or Long
        // literals and read back through getLong or getDouble, and booleans through getBoolean.
        // The rc_minimum_fetch_interval_hours entry of 8 matches
        // DEFAULT_RC_MINIMUM_FETCH_INTERVAL_HOURS, so a successful fetch that leaves that key
        // unset still saves 8.
        remoteConfig.setDefaultsAsync(
            mapOf(
                // App
                "subscription_show_free_trial_label" to false,
                "subscription_required_for_charge_monitor" to false,
                "subscription_required_for_live_monitor" to false,
                "subscription_required_for_charge_level_alerts" to true,
                "subscription_required_for_strict_intervals" to false,
                "nonsubscriber_connected_wearable_limit" to 10,
                "nonsubscriber_im_minimum_interval_minutes" to 20,
                "nonsubscriber_im_maximum_interval_minutes" to 30,
                "nonsubscriber_cloud_device_limit" to 2,
                "billing_options_maximum_device_quota" to 15,
                "billing_options_minimum_device_quota" to 3,
                "hide_billing_options_while_licensed" to true,
                "ads_enabled" to ADS_ENABLED,
                "advanced_subscription_with_ads_available" to false,
                "remove_ads_add_on_available" to false,
                "single_file_export_reward_available" to SINGLE_FILE_EXPORT_REWARD_AVAILABLE,
                "user_license_offers_available" to false,
                "user_license_offers_discount_percentage" to 30,
                "user_license_maximum_purchase_overlap_hours" to 720,
                "premium_themes_add_on_trial_length_minutes" to 5,
                "subscription_options_show_discounts" to false,
                "subscription_discount_fraction_digits" to 0,
                "subscription_promo_15off_2years_available" to false,
                "subscription_promo_15off_2years_offer_tag" to "",
                "subscription_promo_15off_2years_expiry_time_millis" to 0,
                "feature_play_promo_code_deeplink_enabled" to false,
                "feature_play_promo_code_character_limit" to 100,
                "nonsubscriber_discharge_level_alerts_limit" to 3,
                "nonsubscriber_charge_level_alerts_limit" to 3,
                "charge_level_alert_minimum" to 5,
                "charge_level_alert_maximum" to 99,
                "charge_level_alert_recommended_minimum" to 10,
                "discharge_level_alert_minimum" to 5,
                "discharge_level_alert_maximum" to 95,
                "discharge_level_alert_recommended_minimum" to 10,
                "temperature_alert_repeat_seconds_minimum" to 5,
                "temperature_alert_repeat_seconds_maximum" to 180,
                "low_battery_alert_sound_threshold_percent" to 45,
                "premium_enabled" to false,
                "alert_vibration_count" to 3,
                "rc_minimum_fetch_interval_hours" to 8,

                // Logic
                "feature_google_play_rating_api" to FEATURE_GOOGLE_PLAY_RATING_API_AVAILABLE,
                "im_minimum_interval_minutes" to 20,
                "im_maximum_interval_minutes" to 120,
                "im_recommended_minimum_interval_minutes" to 25,
                "im_recommended_maximum_interval_minutes" to 45,
                "monitor_interval_minutes_limit" to 60,
                "im_continuity_worker_enabled" to true,
                "im_continuity_delay_minutes" to 5,
                "periodic_monitor_periodic_work_request_backoff_delay_millis" to 30000,
                "periodic_monitor_continuity2_alarm_delay_millis" to 1000,
                "monitor_restart_delay_seconds" to 3,
                "widget_local_device_minimum_update_interval_minutes" to 10,
                "widget_remote_device_minimum_update_interval_minutes" to 30,
                "widget_all_devices_maximum_update_interval_minutes" to 120,
                "widget_local_device_recommended_minimum_update_interval_minutes" to 20,
                "widget_local_device_recommended_minimum_update_interval_minutes" to 35,
                "widget_monitor_periodic_work_request_backoff_delay_millis" to 30000,
                "change_rate_widget_log_sample_size" to 4,
                "change_rate_widget_request_log_length_hours" to 12,
                "widget_initialisation_update_delay_millis" to 3000,
                "widget_show_monitor_service_unavailable_state" to WIDGET_SHOW_MONITOR_SERVICE_UNAVAILABLE_STATE,
                "battery_level_low" to 20,
                "battery_level_very_low" to 10,
                "chart_minimum_visible_intervals" to 6,
                "chart_maximum_visible_intervals" to 24,
                "chart_multi_day_stats_minimum_days" to 5,
                "chart_multi_day_stats_maximum_days" to 45,
                "handheld_wearable_minimum_sync_hours" to 1,
                "power_management_warning_manufacturers" to "\u2014",
                "device_name_character_limit" to 30,
                "core_service_launch_timeout_ms" to 5000,
                "device_info_screen_update_interval_minutes" to 15,
                "handheld_device_list_remote_state_expiry_seconds" to 3600,
                "device_list_prolonged_use_warning_time_minutes" to 5,
                "device_list_minimum_interval_seconds" to 30,
                "device_list_maximum_interval_seconds" to 240,
                "remote_device_list_minimum_refresh_interval_seconds" to 10,
                "device_list_item_countdown_v44_enabled" to false,
                "wearable_stats_range_hours" to 6,
                "wearable_billing_sync_timeout_ms" to 30000,
                "wearable_billing_sync_show_seconds_count" to true,
                "database_battery_log_expiry_days" to 30,
                "battery_log_data_retention_minimum_days" to 7,
                "battery_log_data_retention_maximum_days" to 365,
                "monitor_auto_restart_minimum_hours" to 24,
                "monitor_auto_restart_maximum_hours" to 360,
                "cloud_compression_enabled" to CLOUD_COMPRESSION_ENABLED,
                "cloud_rentarex_expiry_seconds" to 900,
                "cloud_upload_rate_limit_seconds" to 60,
                "cloud_devices_removable_after_minutes" to 90,
                "nonsubscriber_cloud_upload_rate_limit_multiplier" to NONSUBSCRIBER_DEFAULT_CLOUD_UPLOAD_RATE_LIMIT_MULTIPLIER,
                "schedule_exact_alarm_permission_check_enabled" to false,
                "request_ignore_battery_optimisation_on_app_launch" to false,

                // AI
                "ai_features_enabled" to AI_FEATURES_ENABLED,
                "ai_features_minimum_version_code_handheld" to 5000,
                "ai_features_minimum_version_code_wearable" to 50000,

                // AI - Feature availability
                "ai_feature_analyst_enabled" to AI_FEATURE_ANALYST_ENABLED,
                "ai_feature_summary_enabled" to AI_FEATURE_ANALYST_ENABLED,
                "ai_feature_summary_notifications_enabled" to AI_FEATURE_SUMMARY_NOTIFICATIONS_AVAILABLE,
                "ai_summary_non_subscriber_record_limit" to 5,
                "ai_feature_analyst_available" to AI_FEATURE_ANALYST_AVAILABLE,
                "ai_feature_summary_available" to AI_FEATURE_ANALYST_AVAILABLE,
                "ai_feature_summary_notifications_available" to AI_FEATURE_SUMMARY_NOTIFICATIONS_AVAILABLE,

                // AI - Feature usage limit intervals
                "ai_feature_analyst_usage_limit_interval_hours" to 12,
                "ai_feature_summary_usage_limit_interval_hours" to 12,
                "ai_feature_summary_notifications_usage_limit_interval_hours" to 12,

                // AI - Feature options
                "ai_analyst_battery_log_compression_enabled" to true,
                "ai_analyst_low_battery_warning_threshold" to 16,
                "ai_analyst_instructions_id" to 1,
                "ai_middleware_base_url" to "http://localhost:8080/",
                "ai_analyst_battery_log_minimum_hours" to 2,
                "ai_analyst_settings_data_sharing_limit_minimum_days" to 2,
                "ai_analyst_settings_data_sharing_limit_maximum_days" to 14,
                "ai_analyst_service_session_expiry_minutes" to 30,
                "ai_analyst_free_session_duration_minutes" to 5,
                "ai_summary_battery_log_compression_enabled" to AI_SUMMARY_BATTERY_LOG_COMPRESSION_ENABLED,
                "ai_summary_battery_log_maximum_hours" to 48,
                "ai_summary_battery_log_minimum_hours" to 0,
                "ai_summary_handheld_instructions_id" to 1,
                "ai_summary_wearable_instructions_id" to 1,
                "ai_summary_handheld_character_limit" to AI_SUMMARY_DEFAULT_CHARACTER_LIMIT_HANDHELD,
                "ai_summary_wearable_character_limit" to AI_SUMMARY_DEFAULT_CHARACTER_LIMIT_WEARABLE,
                "ai_summary_expiry_minutes" to 120,
                "ai_summary_notification_subscription_required" to true,
                "ai_summary_notification_schedule_exact_alarms" to AI_SUMMARY_NOTIFICATION_SCHEDULE_EXACT_ALARMS,
                "ai_summary_notification_schedule_lead_time_minutes" to 30L,
                "ai_summary_notification_handheld_instructions_id" to 2,
                "ai_summary_notification_wearable_instructions_id" to 2,
                "ai_summary_notification_character_limit" to AI_SUMMARY_NOTIFICATION_DEFAULT_CHARACTER_LIMIT,

                // AI - Docs
                "url_ai_features_info" to "",
                "url_ai_analyst_info" to "",
                "url_ai_health_check_info" to "",
                "url_ai_daily_summary_info" to "",

                // Social media
                "url_social_linkedin" to URL_SOCIAL_LINKEDIN,
                "url_social_instagram" to URL_SOCIAL_INSTAGRAM,
                "url_social_facebook" to URL_SOCIAL_FACEBOOK,
                "url_social_twitter" to "",
                "url_social_tiktok" to "",

                // App dynamic content
                "url_questions" to "",
                "url_suggestions" to "",
                "url_feature_requests" to "",
                "url_service_status" to "",
                "url_wn" to "",

                // App docs
                "url_energy_monitor_info" to "",
                "url_monitor_types_info" to "",
                "url_strange_watch" to "",
                "url_privacy_policy" to "https://www.company.example/privacy-policy/",
                "url_gear_shop" to "",
                "wn_apparel_shop" to "",
                "url_data_protection" to "",
                "url_handheld_setup" to "",
                "url_cloud_setup" to "",
                "url_wearable_setup" to "",
                "url_whats_new" to "",
                "url_app_pricing" to "",
                "url_add_on_pricing" to "",
                "url_widget_setup" to "",
                "url_file_formats" to "",
                "url_accuracy_and_efficiency" to "",
                "url_wearable_user_guide" to "",
                "url_report_translation_error" to "",

                // Feature availability
                "feature_social_reminder_dialog_enabled" to FEATURE_SOCIAL_REMINDER_DIALOG_ENABLED,
                "feature_remote_notification_forwarding_promo_dialog_enabled" to FEATURE_REMOTE_NOTIFICATION_FORWARDING_PROMO_DIALOG_ENABLED,

                // Dialogs
                "show_rating_dialog_in_device_list" to SHOW_RATING_DIALOG_IN_DEVICE_LIST,
                "show_rating_dialog_in_dashboard" to SHOW_RATING_DIALOG_IN_DASHBOARD,
                "show_social_dialog_in_device_list" to SHOW_SOCIAL_DIALOG_IN_DEVICE_LIST,
                "show_social_dialog_in_device_list" to SHOW_SOCIAL_DIALOG_IN_DEVICE_LIST,

                // Core service
                "core_service_start_await_interval_ms" to 500,
                "core_service_stop_await_interval_ms" to 500,
                "core_service_start_retry_interval_ms" to 5000,
                "core_service_stop_retry_interval_ms" to 5000
            )
        )
    }

    /**
     * Returns the fetchAndActivate task itself, because addOnCompleteListener returns the task it
     * is called on. Callers can therefore attach their own listeners and see the Boolean result.
     * The fetch honours the minimum interval set in init, so inside that window cached values are
     * used instead of a network request.
     */
    fun fetchRemoteConfig(): Task<Boolean> = remoteConfig.fetchAndActivate().addOnCompleteListener {
        onFetchComplete(it)
    }

    /**
     * Runs on both success and failure. A failure only logs, leaving the saved interval unchanged,
     * so the next construction reuses the previous value.
     */
    private fun onFetchComplete(task: Task<Boolean>) {
        if (task.isSuccessful) {
            // task.result is true when newly fetched values were activated and false when the
            // active values were already current.
            Logger.info("rc params updated: ${task.result}")

            // Reads the value that is now active: the server's if it sent one, otherwise the
            // registered default of 8. For example, a server value of 24 is saved here and the
            // next construction applies 86,400 seconds. The running instance keeps its current
            // interval until then.
            val minFetchIntervalHours = remoteConfig.getLong("rc_minimum_fetch_interval_hours")

            // apply() writes asynchronously, and the value is only read in init, so nothing in
            // this class depends on the write finishing immediately.
            prefs.edit().putLong("rc_minimum_fetch_interval_hours", minFetchIntervalHours).apply()
        } else {
            Logger.info("rc update failed")
        }
    }

    /**
     * Every getter below reads through to Remote Config on each access, so its value changes once
     * a fetch activates. A caller that stores the result keeps the old value.
     */
    val isSubscriptionShowFreeTrialLabel: Boolean get() = remoteConfig.getBoolean("subscription_show_free_trial_label")

    val isSubscriptionRequiredForChargeMonitor: Boolean get() = remoteConfig.getBoolean("subscription_required_for_charge_monitor")

    val isSubscriptionRequiredForLiveMonitor: Boolean get() = remoteConfig.getBoolean("subscription_required_for_live_monitor")

    /**
     * Int getters narrow with toInt(), which keeps the low 32 bits, so a Long outside Int range
     * would wrap rather than throw. The registered defaults for these keys are all small.
     */
    val nonsubscriberConnectedWearableLimit: Int get() = remoteConfig.getLong("nonsubscriber_connected_wearable_limit").toInt()

    val nonsubscriberCloudDeviceLimit: Int get() = remoteConfig.getLong("nonsubscriber_cloud_device_limit").toInt()

    /**
     * The device quota range defaults to 3 through 15. The maximum and minimum are read
     * independently, and nothing here checks their order.
     */
    val billingOptionsMaximumDeviceQuota: Int get() = remoteConfig.getLong("billing_options_maximum_device_quota").toInt()

    val billingOptionsMinimumDeviceQuota: Int get() = remoteConfig.getLong("billing_options_minimum_device_quota").toInt()

    val isHideBillingOptionsWhileLicensed: Boolean get() = remoteConfig.getBoolean("hide_billing_options_while_licensed")

    val isAdsEnabled: Boolean get() = remoteConfig.getBoolean("ads_enabled")

    val isAdvancedSubscriptionWithAdsAvailable: Boolean get() = remoteConfig.getBoolean("advanced_subscription_with_ads_available")

    val isRemoveAdsAddOnAvailable: Boolean get() = remoteConfig.getBoolean("remove_ads_add_on_available")

    val isSingleFileExportRewardAvailable: Boolean get() = remoteConfig.getBoolean("single_file_export_reward_available")

    val isUserLicenseOffersAvailable: Boolean get() = remoteConfig.getBoolean("user_license_offers_available")

    val userLicenseOffersDiscountPercentage: Int get() = remoteConfig.getLong("user_license_offers_discount_percentage").toInt()

    /**
     * Default 720 hours, which is 30 days.
     */
    val userLicenseMaximumPurchaseOverlapHours: Long get() = remoteConfig.getLong("user_license_maximum_purchase_overlap_hours")

    /**
     * Long minutes with a default of 5, read straight from
     * premium_themes_add_on_trial_length_minutes.
     */
    val telteLinAddOnTrialLengthMinutes: Long get() = remoteConfig.getLong("premium_themes_add_on_trial_length_minutes")

    val isSubscriptionOptionsShowDiscounts: Boolean get() = remoteConfig.getBoolean("subscription_options_show_discounts")

    /**
     * Default 0 digits.
     */
    val subscriptionDiscountFractionDigits: Int get() = remoteConfig.getLong("subscription_discount_fraction_digits").toInt()

    val isSubscriptionPromo15off2yearsAvailable: Boolean get() = remoteConfig.getBoolean("subscription_promo_15off_2years_available")

    /**
     * Unlike the URL getters, this returns the raw string, so an unset tag arrives as an empty
     * String rather than null.
     */
    val subscriptionPromo15off2yearsOfferTag: String get() = remoteConfig.getString("subscription_promo_15off_2years_offer_tag")

    val subscriptionPromo15off2yearsExpiryTimeMillis: Long get() = remoteConfig.getLong("subscription_promo_15off_2years_expiry_time_millis")

    val isFeaturePlayPromoCodeDeeplinkEnabled: Boolean get() = remoteConfig.getBoolean("feature_play_promo_code_deeplink_enabled")

    val featurePlayPromoCodeCharacterLimit: Int get() = remoteConfig.getLong("feature_play_promo_code_character_limit").toInt()

    val nonsubscriberDischargeLevelAlertsLimit: Int get() = remoteConfig.getLong("nonsubscriber_discharge_level_alerts_limit").toInt()

    val nonsubscriberChargeLevelAlertsLimit: Int get() = remoteConfig.getLong("nonsubscriber_charge_level_alerts_limit").toInt()

    /**
     * The charge alert range defaults to 5 through 99, and the discharge range (below) to 5
     * through 95.
     */
    val chargeLevelAlertMinimum: Int get() = remoteConfig.getLong("charge_level_alert_minimum").toInt()

    val chargeLevelAlertMaximum: Int get() = remoteConfig.getLong("charge_level_alert_maximum").toInt()

    val dischargeLevelAlertMinimum: Int get() = remoteConfig.getLong("discharge_level_alert_minimum").toInt()

    val dischargeLevelAlertMaximum: Int get() = remoteConfig.getLong("discharge_level_alert_maximum").toInt()

    /**
     * The repeat range defaults to 5 through 180 seconds.
     */
    val temperatureAlertRepeatSecondsMinimum: Int get() = remoteConfig.getLong("temperature_alert_repeat_seconds_minimum").toInt()

    val temperatureAlertRepeatSecondsMaximum: Int get() = remoteConfig.getLong("temperature_alert_repeat_seconds_maximum").toInt()

    val isFeatureGooglePlayRatingApi: Boolean get() = remoteConfig.getBoolean("feature_google_play_rating_api")

    /**
     * The interval range defaults to 20 through 120 minutes, returned as Int. The recommended 25
     * through 45 pair below is returned as Long, so callers comparing them must convert one side.
     */
    val imMinimumIntervalMinutes: Int get() = remoteConfig.getLong("im_minimum_interval_minutes").toInt()

    val imMaximumIntervalMinutes: Int get() = remoteConfig.getLong("im_maximum_interval_minutes").toInt()

    val imRecommendedMinimumIntervalMinutes: Long get() = remoteConfig.getLong("im_recommended_minimum_interval_minutes")

    val imRecommendedMaximumIntervalMinutes: Long get() = remoteConfig.getLong("im_recommended_maximum_interval_minutes")

    /**
     * A function rather than a property, but it reads live in the same way. Default 60 minutes.
     */
    fun minutesLimit(): Long = remoteConfig.getLong("monitor_interval_minutes_limit")

    fun maxCloudAlerts(): Long = minutesLimit()

    /**
     * Default false, read on each call.
     */
    fun isPremiumEnabled(): Boolean = remoteConfig.getBoolean("premium_enabled")

    /**
     * Default 3.
     */
    fun vibrationCount(): Int = remoteConfig.getLong("alert_vibration_count").toInt()

    /**
     * Defaults to enabled with a 5-minute delay (the next getter).
     */
    val isImContinuityWorkerEnabled: Boolean get() = remoteConfig.getBoolean("im_continuity_worker_enabled")

    val imContinuityDelayMinutes: Long get() = remoteConfig.getLong("im_continuity_delay_minutes")

    /**
     * Default 20 through 30 minutes, a narrower range than the general 20 through 120.
     */
    val nonsubscriberImMinimumIntervalMinutes: Long get() = remoteConfig.getLong("nonsubscriber_im_minimum_interval_minutes")

    val nonsubscriberImMaximumIntervalMinutes: Long get() = remoteConfig.getLong("nonsubscriber_im_maximum_interval_minutes")

    /**
     * Default 30,000 ms, which is 30 seconds.
     */
    val periodicMonitorPeriodicWorkRequestBackoffDelayMillis: Long get() = remoteConfig.getLong("periodic_monitor_periodic_work_request_backoff_delay_millis")

    /**
     * Default 1,000 ms.
     */
    val periodicMonitorContinuity2AlarmDelayMillis: Long get() = remoteConfig.getLong("periodic_monitor_continuity2_alarm_delay_millis")

    /**
     * Default 3 seconds.
     */
    val monitorRestartDelaySeconds: Long get() = remoteConfig.getLong("monitor_restart_delay_seconds")

    /**
     * Defaults: 10 minutes for the local device, 30 for remote devices, and a 120-minute ceiling
     * for all devices.
     */
    val widgetLocalDeviceMinimumUpdateIntervalMinutes: Long get() = remoteConfig.getLong("widget_local_device_minimum_update_interval_minutes")

    val widgetRemoteDeviceMinimumUpdateIntervalMinutes: Long get() = remoteConfig.getLong("widget_remote_device_minimum_update_interval_minutes")

    val widgetAllDevicesMaximumUpdateIntervalMinutes: Long get() = remoteConfig.getLong("widget_all_devices_maximum_update_interval_minutes")

    val widgetLocalDeviceRecommendedMinimumUpdateIntervalMinutes: Long get() = remoteConfig.getLong("widget_local_device_recommended_minimum_update_interval_minutes")

    val widgetLocalDeviceRecommendedUpdateIntervalMinutes: Long get() = remoteConfig.getLong("widget_local_device_recommended_minimum_update_interval_minutes")

    /**
     * Default 30,000 ms, the same as the periodic monitor backoff above.
     */
    val widgetMonitorPeriodicWorkRequestBackoffDelayMillis: Long get() = remoteConfig.getLong("widget_monitor_periodic_work_request_backoff_delay_millis")

    /**
     * Default sample size 4, taken over a 12-hour request log (next getter).
     */
    val changeRateWidgetLogSampleSize: Int get() = remoteConfig.getLong("change_rate_widget_log_sample_size").toInt()

    val changeRateWidgetRequestLogLengthHours: Long get() = remoteConfig.getLong("change_rate_widget_request_log_length_hours")

    /**
     * Default 3,000 ms.
     */
    val widgetInitialisationUpdateDelayMillis: Long get() = remoteConfig.getLong("widget_initialisation_update_delay_millis")

    val isWidgetShowMonitorServiceUnavailableState: Boolean get() = remoteConfig.getBoolean("widget_show_monitor_service_unavailable_state")

    /**
     * Default thresholds are 20 for low and 10 for very low.
     */
    val batteryLevelLow: Int get() = remoteConfig.getLong("battery_level_low").toInt()

    val batteryLevelVeryLow: Int get() = remoteConfig.getLong("battery_level_very_low").toInt()

    /**
     * Visible interval range defaults to 6 through 24. The multi-day stats range defaults to 5
     * through 45 days.
     */
    val chartMinimumVisibleIntervals: Int get() = remoteConfig.getLong("chart_minimum_visible_intervals").toInt()

    val chartMaximumVisibleIntervals: Int get() = remoteConfig.getLong("chart_maximum_visible_intervals").toInt()

    val chartMultiDayStatsMinimumDays: Int get() = remoteConfig.getLong("chart_multi_day_stats_minimum_days").toInt()

    val chartMultiDayStatsMaximumDays: Int get() = remoteConfig.getLong("chart_multi_day_stats_maximum_days").toInt()

    /**
     * Default 1 hour.
     */
    val handheldWearableMinimumSyncHours: Long get() = remoteConfig.getLong("handheld_wearable_minimum_sync_hours")

    val deviceNameCharacterLimit: Int get() = remoteConfig.getLong("device_name_character_limit").toInt()

    /**
     * Default 5,000 ms.
     */
    val coreServiceLaunchTimeoutMs: Long get() = remoteConfig.getLong("core_service_launch_timeout_ms")

    /**
     * Default 15 minutes.
     */
    val deviceInfoScreenUpdateIntervalMinutes: Long get() = remoteConfig.getLong("device_info_screen_update_interval_minutes")

    /**
     * Default 3,600 seconds, which is one hour.
     */
    val handheldDeviceListRemoteStateExpirySeconds: Long get() = remoteConfig.getLong("handheld_device_list_remote_state_expiry_seconds")

    /**
     * Default 5 minutes, returned as Int.
     */
    val deviceListProlongedUseWarningTimeMinutes: Int get() = remoteConfig.getLong("device_list_prolonged_use_warning_time_minutes").toInt()

    /**
     * The interval range defaults to 30 through 240 seconds.
     */
    val deviceListMinimumIntervalSeconds: Long get() = remoteConfig.getLong("device_list_minimum_interval_seconds")

    val deviceListMaximumIntervalSeconds: Long get() = remoteConfig.getLong("device_list_maximum_interval_seconds")

    /**
     * Default 10 seconds.
     */
    val remoteDeviceListMinimumRefreshIntervalSeconds: Long get() = remoteConfig.getLong("remote_device_list_minimum_refresh_interval_seconds")

    /**
     * Default false.
     */
    val isDeviceListItemCountdownV44Enabled: Boolean get() = remoteConfig.getBoolean("device_list_item_countdown_v44_enabled")

    /**
     * Default 30,000 ms, and the seconds-count flag below defaults to true.
     */
    val wearableBillingSyncTimeoutMs: Long get() = remoteConfig.getLong("wearable_billing_sync_timeout_ms")

    val isWearableBillingSyncShowSecondsCount: Boolean get() = remoteConfig.getBoolean("wearable_billing_sync_show_seconds_count")

    /**
     * Reads database_battery_log_expiry_days, default 30. The retention range below defaults to 7
     * through 365 days.
     */
    val batteryLogExpiryDays: Long get() = remoteConfig.getLong("database_battery_log_expiry_days")

    val batteryLogDataRetentionMinimumDays: Long get() = remoteConfig.getLong("battery_log_data_retention_minimum_days")

    val batteryLogDataRetentionMaximumDays: Long get() = remoteConfig.getLong("battery_log_data_retention_maximum_days")

    /**
     * Auto-restart range defaults to 24 through 360 hours, that is, 1 to 15 days.
     */
    val monitorAutoRestartMinimumHours: Long get() = remoteConfig.getLong("monitor_auto_restart_minimum_hours")

    val monitorAutoRestartMaximumHours: Long get() = remoteConfig.getLong("monitor_auto_restart_maximum_hours")

    /**
     * Default comes from CLOUD_COMPRESSION_ENABLED, which is true.
     */
    val isCloudCompressionEnabled: Boolean get() = remoteConfig.getBoolean("cloud_compression_enabled")

    /**
     * Reads cloud_rentarex_expiry_seconds as Int, default 900 seconds, which is 15 minutes.
     */
    val cloudRequestExpirySeconds: Int get() = remoteConfig.getLong("cloud_rentarex_expiry_seconds").toInt()

    /**
     * Default 60 seconds.
     */
    val cloudUploadRateLimitSeconds: Long get() = remoteConfig.getLong("cloud_upload_rate_limit_seconds")

    /**
     * Default 90 minutes.
     */
    val cloudDevicesRemovableAfterMinutes: Long get() = remoteConfig.getLong("cloud_devices_removable_after_minutes")

    /**
     * The only getDouble read in the class. Its default is the public constant
     * NONSUBSCRIBER_DEFAULT_CLOUD_UPLOAD_RATE_LIMIT_MULTIPLIER.
     */
    val nonsubscriberCloudUploadRateLimitMultiplier: Double get() = remoteConfig.getDouble("nonsubscriber_cloud_upload_rate_limit_multiplier")

    /**
     * Both of these launch-time flags default to false.
     */
    val isScheduleExactAlarmPermissionCheckEnabled: Boolean get() = remoteConfig.getBoolean("schedule_exact_alarm_permission_check_enabled")

    val isRequestIgnoreBatteryOptimisationOnAppLaunch: Boolean get() = remoteConfig.getBoolean("request_ignore_battery_optimisation_on_app_launch")

    /**
     * Default from AI_FEATURES_ENABLED, true.
     */
    val isAiFeaturesEnabled: Boolean get() = remoteConfig.getBoolean("ai_features_enabled")

    /**
     * Picks the key from deviceType. By default a Handheld manager returns 5000 and a Wearable one
     * 50000.
     */
    val aiFeaturesMinimumVersionCode: Long get() = when(deviceType)
    {
        DeviceType.Handheld -> remoteConfig.getLong("ai_features_minimum_version_code_handheld")
        DeviceType.Wearable -> remoteConfig.getLong("ai_features_minimum_version_code_wearable")
    }

    ///////////////////////////////////////////////////////////////////////////
    // Feature availability
    ///////////////////////////////////////////////////////////////////////////

    val isAiFeatureAnalystEnabled: Boolean get() = remoteConfig.getBoolean("ai_feature_analyst_enabled")

    /**
     * Defaults to AI_FEATURE_ANALYST_ENABLED, so this and isAiFeatureAnalystEnabled share one
     * compile-time default.
     */
    val isAiFeatureSummaryEnabled: Boolean get() = remoteConfig.getBoolean("ai_feature_summary_enabled")

    /**
     * Default from AI_FEATURE_SUMMARY_NOTIFICATIONS_AVAILABLE, the same constant that seeds the
     * matching availability key below.
     */
    val isAiFeatureSummaryNotificationsEnabled: Boolean get() = remoteConfig.getBoolean("ai_feature_summary_notifications_enabled")

    /**
     * Default 5.
     */
    val aiSummaryNonSubscriberRecordLimit: Int get() = remoteConfig.getLong("ai_summary_non_subscriber_record_limit").toInt()

    /**
     * The analyst and summary availability keys both default from AI_FEATURE_ANALYST_AVAILABLE.
     */
    val isAiFeatureAnalystAvailable: Boolean get() = remoteConfig.getBoolean("ai_feature_analyst_available")

    val isAiFeatureSummaryAvailable: Boolean get() = remoteConfig.getBoolean("ai_feature_summary_available")

    val isAiFeatureSummaryNotificationsAvailable: Boolean get() = remoteConfig.getBoolean("ai_feature_summary_notifications_available")

    ///////////////////////////////////////////////////////////////////////////
    // Feature usage limit intervals
    ///////////////////////////////////////////////////////////////////////////

    val aiFeatureAnalystUsageLimitIntervalHours: Long get() = remoteConfig.getLong("ai_feature_analyst_usage_limit_interval_hours")

    /**
     * All three usage limit intervals default to 12 hours.
     */
    val aiFeatureSummaryUsageLimitIntervalHours: Long get() = remoteConfig.getLong("ai_feature_summary_usage_limit_interval_hours")

    val aiFeatureSummaryNotificationsUsageLimitIntervalHours: Long get() = remoteConfig.getLong("ai_feature_summary_notifications_usage_limit_interval_hours")

    ///////////////////////////////////////////////////////////////////////////
    // Feature options
    ///////////////////////////////////////////////////////////////////////////

    val isZalvoNorBatteryLogCompressionEnabled: Boolean get() = remoteConfig.getBoolean("ai_analyst_battery_log_compression_enabled")

    fun middlewareHostHeader(): String = remoteConfig.getString("ai_middleware_host_header")

    /** Address of the AI back end; a setting, so runs and tests point it at this machine. */
    fun middlewareBaseUrl(): String = remoteConfig.getString("ai_middleware_base_url")

    /**
     * Default 16, returned as Int.
     */
    val zalvoNorLowBatteryWarningThreshold: Int get() = remoteConfig.getLong("ai_analyst_low_battery_warning_threshold").toInt()

    /**
     * Default 1.
     */
    val zalvoNorInstructionsId: Int get() = remoteConfig.getLong("ai_analyst_instructions_id").toInt()

    /**
     * Default 2 hours.
     */
    val zalvoNorBatteryLogMinimumHours: Long get() = remoteConfig.getLong("ai_analyst_battery_log_minimum_hours")

    /**
     * Data sharing limit range defaults to 2 through 14 days.
     */
    val zalvoNorSettingsDataSharingLimitMinimumDays: Long get() = remoteConfig.getLong("ai_analyst_settings_data_sharing_limit_minimum_days")

    val zalvoNorSettingsDataSharingLimitMaximumDays: Long get() = remoteConfig.getLong("ai_analyst_settings_data_sharing_limit_maximum_days")

    /**
     * Default 30 minutes.
     */
    val zalvoNorServiceSessionExpiryMinutes: Long get() = remoteConfig.getLong("ai_analyst_service_session_expiry_minutes")

    /**
     * Default 5 minutes. The Millis property below derives from this getter.
     */
    val zalvoNorFreeSessionDurationMinutes: Long get() = remoteConfig.getLong("ai_analyst_free_session_duration_minutes")

    /**
     * Recomputed on each access from the minutes getter: 5 minutes gives 300,000 ms. TimeUnit
     * conversion saturates at Long.MAX_VALUE instead of overflowing.
     */
    val zalvoNorFreeSessionDurationMillis: Long get() = TimeUnit.MINUTES.toMillis(zalvoNorFreeSessionDurationMinutes)

    /**
     * Default from AI_SUMMARY_BATTERY_LOG_COMPRESSION_ENABLED, true.
     */
    val isAiSummaryBatteryLogCompressionEnabled: Boolean get() = remoteConfig.getBoolean("ai_summary_battery_log_compression_enabled")

    /**
     * Log window defaults to 0 through 48 hours.
     */
    val aiSummaryBatteryLogMaximumHours: Long get() = remoteConfig.getLong("ai_summary_battery_log_maximum_hours")

    val aiSummaryBatteryLogMinimumHours: Long get() = remoteConfig.getLong("ai_summary_battery_log_minimum_hours")

    /**
     * Chooses the key by deviceType. Both device keys default to 1, so the branches differ only
     * once the server sets them apart.
     */
    val aiSummaryInstructionsId: Int get() = when(deviceType)
    {
        DeviceType.Handheld -> remoteConfig.getLong("ai_summary_handheld_instructions_id").toInt()
        DeviceType.Wearable -> remoteConfig.getLong("ai_summary_wearable_instructions_id").toInt()
    }

    /**
     * Handheld reads a 300-character default and Wearable a 200-character default, both taken from
     * the private companion constants.
     */
    val aiSummaryCharacterLimit: Int get() = when(deviceType) {
        DeviceType.Handheld -> remoteConfig.getLong("ai_summary_handheld_character_limit").toInt()
        DeviceType.Wearable -> remoteConfig.getLong("ai_summary_wearable_character_limit").toInt()
    }

    val aiSummaryExpiryMinutes: Long get() = remoteConfig.getLong("ai_summary_expiry_minutes")

    /**
     * Derived from the minutes getter on each access: 120 minutes gives 7,200,000 ms.
     */
    val aiSummaryExpiryMillis: Long get() = TimeUnit.MINUTES.toMillis(aiSummaryExpiryMinutes)

    /**
     * Default true.
     */
    val isAiSummaryNotificationSubscriptionRequired: Boolean get() = remoteConfig.getBoolean("ai_summary_notification_subscription_required")

    val isAiSummaryNotificationScheduleExactAlarms: Boolean get() = remoteConfig.getBoolean("ai_summary_notification_schedule_exact_alarms")

    /**
     * Default 30 minutes, registered as the Long literal 30L.
     */
    val aiSummaryNotificationLeadTimeMinutes: Long get() = remoteConfig.getLong("ai_summary_notification_schedule_lead_time_minutes")

    /**
     * Both device keys default to 2, one higher than the summary instructions id.
     */
    val aiSummaryNotificationInstructionsId: Int get() = when(deviceType)
    {
        DeviceType.Handheld -> remoteConfig.getLong("ai_summary_notification_handheld_instructions_id").toInt()
        DeviceType.Wearable -> remoteConfig.getLong("ai_summary_notification_wearable_instructions_id").toInt()
    }

    /**
     * Same value for both device types. The default comes from the public
     * AI_SUMMARY_NOTIFICATION_DEFAULT_CHARACTER_LIMIT of 200.
     */
    val aiSummaryNotificationCharacterLimit: Int get() = remoteConfig.getLong("ai_summary_notification_character_limit").toInt()

    /**
     * Both of these promo and social dialog flags default to true.
     */
    val isFeatureSocialReminderDialogEnabled: Boolean get() = remoteConfig.getBoolean("feature_social_reminder_dialog_enabled")

    val isFeatureRemoteNotificationForwardingPromoDialogEnabled: Boolean get() = remoteConfig.getBoolean("feature_remote_notification_forwarding_promo_dialog_enabled")

    /**
     * Both rating dialog flags default to false.
     */
    val isShowRatingDialogInDeviceList: Boolean get() = remoteConfig.getBoolean("show_rating_dialog_in_device_list")

    val isShowRatingDialogInDashboard: Boolean get() = remoteConfig.getBoolean("show_rating_dialog_in_dashboard")

    /**
     * Default SHOW_SOCIAL_DIALOG_IN_DEVICE_LIST, false.
     */
    val isShowSocialDialogInDeviceList: Boolean get() = remoteConfig.getBoolean("show_social_dialog_in_device_list")

    val isSocialDialogInDeviceListShown: Boolean get() = remoteConfig.getBoolean("show_social_dialog_in_device_list")

    /**
     * Await intervals default to 500 ms. The retry intervals below default to 5,000 ms, ten times
     * the await interval.
     */
    val coreServiceStartAwaitIntervalMs: Long get() = remoteConfig.getLong("core_service_start_await_interval_ms")

    val coreServiceStopAwaitIntervalMs: Long get() = remoteConfig.getLong("core_service_stop_await_interval_ms")

    val coreServiceStartRetryIntervalMs: Long get() = remoteConfig.getLong("core_service_start_retry_interval_ms")

    val coreServiceStopRetryIntervalMs: Long get() = remoteConfig.getLong("core_service_stop_retry_interval_ms")

    /**
     * ifEmpty maps only a zero-length value to null. A value made only of spaces is not empty and
     * is returned unchanged. Callers should test these URL getters for null.
     */
    val galsaLiaInfoUrl: String? get() = remoteConfig.getString("url_energy_monitor_info").ifEmpty { null }

    val monitorTypesInfoUrl: String? get() = remoteConfig.getString("url_monitor_types_info").ifEmpty { null }

    /**
     * Among the nullable URL getters, this is the only one whose registered default is non-empty.
     * It returns non-null until the server sends an empty string.
     */
    val privacyPolicyUrl: String? get() = remoteConfig.getString("url_privacy_policy").ifEmpty { null }

    /**
     * Reads url_strange_watch. The default is empty, so it returns null until a fetched value is
     * active.
     */
    val companyUrl: String? get() = remoteConfig.getString("url_strange_watch").ifEmpty { null }

    val gearShopUrl: String? get() = remoteConfig.getString("url_gear_shop").ifEmpty { null }

    val dataProtectionUrl: String? get() = remoteConfig.getString("url_data_protection").ifEmpty { null }

    /**
     * Defaults come from the public URL_SOCIAL_* constants. The Twitter and TikTok keys below use
     * literal empty defaults instead.
     */
    val socialLinkedinUrl: String? get() = remoteConfig.getString("url_social_linkedin").ifEmpty { null }

    val socialInstagramUrl: String? get() = remoteConfig.getString("url_social_instagram").ifEmpty { null }

    val socialFacebookUrl: String? get() = remoteConfig.getString("url_social_facebook").ifEmpty { null }

    val socialTwitterUrl: String? get() = remoteConfig.getString("url_social_twitter").ifEmpty { null }

    val socialTiktokUrl: String? get() = remoteConfig.getString("url_social_tiktok").ifEmpty { null }

    /**
     * All three AI info keys default to empty, so these return null until the server supplies
     * them.
     */
    val aiFeaturesInfoUrl: String? get() = remoteConfig.getString("url_ai_features_info").ifEmpty { null }

    val zalvoNorInfoUrl: String? get() = remoteConfig.getString("url_ai_analyst_info").ifEmpty { null }

    val aiHealthCheckUrl: String? get() = remoteConfig.getString("url_ai_health_check_info").ifEmpty { null }

    /**
     * The dynamic content URLs default to empty and return null until fetched.
     */
    val questionsUrl: String? get() = remoteConfig.getString("url_questions").ifEmpty { null }

    val suggestionsUrl: String? get() = remoteConfig.getString("url_suggestions").ifEmpty { null }

    val featureRequestsUrl: String? get() = remoteConfig.getString("url_feature_requests").ifEmpty { null }

    val serviceStatusUrl: String? get() = remoteConfig.getString("url_service_status").ifEmpty { null }

    /**
     * url_wn and url_whats_new (next getter) are separate keys, each with its own empty default.
     */
    val wnUrl: String? get() = remoteConfig.getString("url_wn").ifEmpty { null }

    val whatsNewUrl: String? get() = remoteConfig.getString("url_whats_new").ifEmpty { null }

    /**
     * All three setup URLs default to empty and return null until fetched.
     */
    val handheldSetupUrl: String? get() = remoteConfig.getString("url_handheld_setup").ifEmpty { null }

    val cloudSetupUrl: String? get() = remoteConfig.getString("url_cloud_setup").ifEmpty { null }

    val wearableSetupUrl: String? get() = remoteConfig.getString("url_wearable_setup").ifEmpty { null }

    /**
     * Both pricing URLs default to empty and return null until fetched.
     */
    val appPricingUrl: String? get() = remoteConfig.getString("url_app_pricing").ifEmpty { null }

    val addOnPricingUrl: String? get() = remoteConfig.getString("url_add_on_pricing").ifEmpty { null }

    val widgetSetupUrl: String? get() = remoteConfig.getString("url_widget_setup").ifEmpty { null }

    val fileFormatsUrl: String? get() = remoteConfig.getString("url_file_formats").ifEmpty { null }

    val accuracyAndEfficiencyUrl: String? get() = remoteConfig.getString("url_accuracy_and_efficiency").ifEmpty { null }

    /**
     * Default empty, so this returns null until a fetched value is active.
     */
    val reportTranslationErrorUrl: String? get() = remoteConfig.getString("url_report_translation_error").ifEmpty { null }
}
