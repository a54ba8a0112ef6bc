/*
 * Base class for monitor notifications: subclasses build the charge and interval notifications
 * from a map of node id to BatteryState and post free-text device messages. The base supplies the
 * monitor configuration for the local node and hands rendering of state text to
 * NotificationTextBuilder.
 */
package app.notification

import battery.BatteryState
import android.app.Notification
import android.content.Context
import app.config.AppPreferences
import app.monitor3.MonitorConfigStore
import com.belverel.galsalia.config.MonitorConfig
import device.DeviceType

abstract class BaseMonitorNotification protected constructor(
    protected val context: Context,
    private val notificationStringGenerator: NotificationTextBuilder,
    private val appConfig: AppPreferences,
    private val monitorConfigRepository: MonitorConfigStore
) {
    /**
     * The config is looked up again on every call, so a config change takes effect with the next
     * notification built.
     */
    protected fun getMonitorConfig(): MonitorConfig {
        return monitorConfigRepository.getConfig(appConfig.localNodeId)
    }

    protected fun buildNotificationText(
        monitorType: MonitorType,
        stateMap: Map<String, BatteryState>
    ): CharSequence {
        return notificationStringGenerator.buildStateText(monitorType, stateMap)
    }

    abstract fun buildChargeNotification(stateMap: Map<String, BatteryState>): Notification
    abstract fun buildIntervalNotification(stateMap: Map<String, BatteryState>): Notification

    abstract fun notifyDeviceMessage(deviceId: String, deviceType : DeviceType, text: String, expandAfter: Boolean)
}
