/*
 * Builds the feature cards shown for purchasable privileges, each pairing an icon with a title and
 * a description string resource. Each builder function calls FeatureItem.create with fixed
 * resource ids and keeps nothing between calls, so callers get the card from the builder rather
 * than from shared state. infoForPrivilege is the entry point that routes a Feature to its
 * builder. Any Feature it does not list falls back to the general full-upgrade card.
 * lowBatteryInfo, batteryStatusInfo and watchSyncInfo are not reached through that routing and can
 * only be obtained by calling them by name.
 */
package app.galsalia.purchase

import com.belverel.sw.ion.R

import features.FeatureItem
import app.billing3.Feature

object PrivilegeInfoMapper {

    /**
     * The fallback card is reachable only through the else branch of infoForPrivilege, which is
     * why it is private.
     */
    private fun defaultInfo(): FeatureItem =
        FeatureItem.create(iconLight = R.drawable.full_upgrade_600_light, titleId = R.string.full_upgrade_for_elite_users_title, detailId = R.string.full_upgrade_desc)

    fun aiServicesInfo(): FeatureItem =
        FeatureItem.create(iconLight = R.drawable.ai_services_600_light, titleId = R.string.ai_services_title, detailId = R.string.ai_services_desc)

    fun chargeMonitorInfo(): FeatureItem =
        FeatureItem.create(iconLight = R.drawable.charge_level_600_light, titleId = R.string.charge_level_filters_title, detailId = R.string.charge_level_filters_desc)

    fun lowBatteryInfo(): FeatureItem =
        FeatureItem.create(iconLight = R.drawable.info_outline, titleId = R.string.info_outline, detailId = R.string.reduce_power_usage_desc)

    fun batteryStatusInfo(): FeatureItem =
        FeatureItem.create(iconLight = R.drawable.battery_alert_600_light, titleId = R.string.info_outline, detailId = R.string.battery_status_notification_desc)

    fun cloudNotificationForwardingInfo(): FeatureItem =
        FeatureItem.create(iconLight = R.drawable.send_600_light, titleId = R.string.self_hosted_notifications_title, detailId = R.string.self_hosted_notifications_desc)

    fun watchSyncInfo(): FeatureItem =
        FeatureItem.create(iconLight = R.drawable.full_upgrade_600_light, titleId = R.string.self_hosted_notifications_title, detailId = R.string.self_hosted_notifications_desc)

    fun unlimitedWatchesInfo(): FeatureItem =
        FeatureItem.create(iconLight = R.drawable.battery_alert_600_light, titleId = R.string.info_outline, detailId = R.string.unlimited_watches_desc)

    fun changeRateInfo(): FeatureItem =
        FeatureItem.create(iconLight = R.drawable.android_watch, titleId = R.string.widget_configuration_title, detailId = R.string.change_rate_in_notification_configure_desc)

    fun notifyHandheldInfo(): FeatureItem =
        FeatureItem.create(iconLight = R.drawable.send_to_mobile, titleId = R.string.notify_charge_level_configure_handheld_title, detailId = R.string.notify_charge_level_configure_handheld_desc)

    fun notifyWearableInfo(): FeatureItem =
        FeatureItem.create(iconLight = R.drawable.charge_level_600_light, titleId = R.string.notify_charge_level_configure_handheld_title, detailId = R.string.notify_charge_level_configure_handheld_desc)

    fun realTimeAlertsInfo(): FeatureItem =
        FeatureItem.create(iconLight = R.drawable.battery_alert_600_light, titleId = R.string.real_time_inbox_alerts_title, detailId = R.string.real_time_inbox_alerts_desc)

    fun remoteIntervalInfo(): FeatureItem =
        FeatureItem.create(iconLight = R.drawable.remote_monitor_600_light, titleId = R.string.remote_monitor_widget_cloud_title, detailId = R.string.remote_monitor_widget_cloud_desc)

    fun notificationForwardingInfo(): FeatureItem =
        FeatureItem.create(iconLight = R.drawable.notification_forwarding_600_light, titleId = R.string.music_player_title, detailId = R.string.music_player_desc)

    /**
     * The when covers ten Feature values explicitly, and every other value, such as
     * Feature.AdvancedWidgets, resolves to defaultInfo instead of failing. A new Feature therefore
     * gets the full-upgrade card until a branch is added for it.
     */
    fun infoForPrivilege(privilege: Feature): FeatureItem {
        return when (privilege) {
            Feature.NotificationForwarding -> notificationForwardingInfo()
            Feature.RemoteIntervalMonitor -> remoteIntervalInfo()
            Feature.RealTimeAlerts -> realTimeAlertsInfo()
            Feature.NotifyAtChargeLevelHandheld -> notifyHandheldInfo()
            Feature.NotifyAtChargeLevelWearable -> notifyWearableInfo()
            Feature.ChargeMonitor -> chargeMonitorInfo()
            Feature.ChangeRateInNotification -> changeRateInfo()
            Feature.UnlimitedWatches -> unlimitedWatchesInfo()
            Feature.CloudNotificationForwarding -> cloudNotificationForwardingInfo()
            Feature.AIServices -> aiServicesInfo()
            else -> defaultInfo()
        }
    }
}
