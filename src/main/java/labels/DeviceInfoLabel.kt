/*
 * Groups Android string resource ids by where the app uses them, as plain Int values. Several
 * names share one id, so editing such a resource changes every place that uses any of those names.
 */
package labels

import com.belverel.sw.ion.R

/** The string resources of device info, exports, reports and notifications. */
object DeviceInfoLabel {
    /**
     * Generic labels for sorting, values, answers, rates and charging status; LEVEL_LABEL is the
     * percent string.
     */
    val ASC_LABEL = R.string.label_sort_ascending
    val DESC_LABEL = R.string.label_sort_descending
    val CAPACITY_LABEL = R.string.label_capacity
    val NUMBER_FORMAT = R.string.label_number
    val YES_LABEL = R.string.button_yes
    val NO_LABEL = R.string.button_no
    val LEVEL_LABEL = R.string.percent
    val DRAIN_RATE_FORMAT = R.string.drain_rate_per_hour_short
    val CHARGE_RATE_FORMAT = R.string.charge_rate_per_hour_short
    val STATUS_FULL = R.string.battery_full
    val STATUS_DISCHARGING = R.string.battery_discharging
    val STATUS_CHARGING = R.string.battery_charging
    val STATUS_PLUGGED = R.string.battery_plugged_in

    /**
     * Labels of the exported report's header and statistics.
     */
    val EXPORT_TITLE = R.string.export_title
    val EXPORT_DATE_RANGE = R.string.export_date_range
    val EXPORT_DEVICE_INFO = R.string.export_device_info
    val EXPORT_MODEL = R.string.export_model
    val EXPORT_DEVICE_NAME = R.string.export_device_name
    val EXPORT_GENERATED_AT = R.string.export_generated_at
    val AVERAGE_DRAIN_RATE = R.string.export_average_drain_rate
    val AVERAGE_CHARGE_RATE = R.string.export_average_charge_rate
    val INTERVAL = R.string.export_interval
    val AVERAGE_INTERVAL = R.string.export_average_interval
    val LOWEST_TEMPERATURE = R.string.export_lowest_temperature
    val AVERAGE_TEMPERATURE = R.string.export_average_temperature
    val HIGHEST_TEMPERATURE = R.string.export_highest_temperature
    val LOWEST_VOLTAGE = R.string.export_lowest_voltage
    val AVERAGE_VOLTAGE = R.string.export_average_voltage
    val HIGHEST_VOLTAGE = R.string.export_highest_voltage
    val CREATOR_INFO = R.string.export_creator_info
    val CREATOR_DETAIL = R.string.export_creator_detail
    val STATUS = R.string.export_status
    val LEVEL_PERCENT = R.string.export_level
    val CHANGE_RATE = R.string.export_change_rate
    val TEMPERATURE = R.string.export_temperature
    val VOLTAGE = R.string.export_voltage

    /**
     * CSV column headers. Temperature, voltage, pluggedIn and charging reuse chart and status
     * resources rather than csv ones, so pluggedIn equals STATUS_PLUGGED and charging equals
     * STATUS_CHARGING.
     */
    val date = R.string.csv_date
    val time = R.string.csv_time
    val level = R.string.csv_level
    val status = R.string.csv_status
    val changeRate = R.string.csv_change_rate
    val temperature = R.string.battery_chart_temperature
    val voltage = R.string.battery_chart_voltage
    val pluggedIn = R.string.battery_plugged_in
    val charging = R.string.battery_charging

    /**
     * Messages for the daily summary's failure and disabled cases; notificationDenied borrows a
     * permission prompt string.
     */
    val configurationError = R.string.daily_summary_configuration_error
    val noConnection = R.string.daily_summary_no_connection
    val aiUnavailable = R.string.daily_summary_ai_unavailable
    val insufficientData = R.string.daily_summary_insufficient_data
    val apiError = R.string.daily_summary_api_error
    val subscriptionRequired = R.string.daily_summary_subscription_required
    val dailySummaryOff = R.string.daily_summary_off
    val notificationDenied = R.string.grant_permission_notification_3

    /**
     * Texts for the six battery warning conditions.
     */
    val coldWarning = R.string.warning_cold
    val deadWarning = R.string.warning_dead
    val overheatWarning = R.string.warning_overheat
    val overVoltageWarning = R.string.warning_over_voltage
    val failureWarning = R.string.warning_failure
    val lowBatteryWarning = R.string.warning_low_battery

    /**
     * Notification channel names, the device suffix and the action labels of notifications.
     */
    val monitorChannel = R.string.battery_monitor_title
    val levelChannel = R.string.battery_level
    val temperatureChannel = R.string.battery_chart_temperature_info
    val highDrainChannel = R.string.high_drain
    val lifePredictionChannel = R.string.life_prediction
    val chargePredictionChannel = R.string.charge_prediction
    val maintenanceChannel = R.string.caption_maintenance
    val dailySummaryChannel = R.string.daily_summary
    val deviceSuffix = R.string.notification_device_suffix
    val ignoreAction = R.string.action_ignore
    val retryAction = R.string.action_retry
    val reportErrorAction = R.string.action_report_error
    val analystAction = R.string.action_analyst
    val troubleshootAction = R.string.action_troubleshoot
    /**
     * Notification titles. highDrainTitle, chargePredictionTitle, lifePredictionTitle and
     * levelTitle share ids with their channels, and temperatureTitle equals temperatureChannel.
     */
    val highDrainTitle = R.string.high_drain
    val chargePredictionTitle = R.string.charge_prediction
    val lifePredictionTitle = R.string.life_prediction
    val lifePredictionPendingTitle = R.string.life_prediction_pending
    val stateTitle = R.string.battery_state_title
    val temperatureTitle = R.string.battery_chart_temperature_info
    val levelTitle = R.string.battery_level
    val monitorTitle = R.string.monitor_title
    val monitorIdleTitle = R.string.monitor_idle_title
    val permissionsTitle = R.string.permissions_title
    val permissionsText = R.string.permissions_text

    /**
     * Names of the six theme choices; navy and violet use resources without the theme prefix.
     */
    val themeSystem = R.string.theme_system
    val themeDark = R.string.theme_dark
    val themeLight = R.string.theme_light
    val themeNavy = R.string.navy
    val themeViolet = R.string.violet
    val themeRacingGreen = R.string.theme_racing_green

    /**
     * Layout arrangements and axis choices; labelTemperature shares its id with temperatureChannel
     * and temperatureTitle.
     */
    val tickerTape = R.string.arrangement_ticker_tape
    val stack = R.string.arrangement_stack
    val labelNone = R.string.axis_none
    val labelTemperature = R.string.battery_chart_temperature_info
    val labelVoltage = R.string.axis_voltage
}
