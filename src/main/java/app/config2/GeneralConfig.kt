/*
 * Holds the general settings in one mutable data class, with a nested object giving defaults for
 * some of its fields. Each default is built on first read and then kept, so the temperature
 * default follows the locale at that first read.
 */
package app.config2

import app.common.SortOrder
import app.solar.ThemeSetting
import formats.AlertLevel
import formats.AlertType
import units.ElectricPotentialUnit
import units.TemperatureUnit
import java.util.Locale

/**
 * In a data class with var fields, equals, hashCode and copy use every constructor field. Changing
 * a field changes the hash, so an instance mutated while inside a hashed collection can no longer
 * be found there.
 */
data class GeneralConfig(
  internal var lastUpdateMillis: Long,
  internal var temperatureUnit: TemperatureUnit,
  internal var electricPotentialUnit: ElectricPotentialUnit,
  internal var rightAxisMode: AxisMode,
  internal var showCirclesOnChart: Boolean,
  internal var showValuesOnChart: Boolean,
  internal var chartVisibleIntervalRange: Int,
  internal var hapticFeedback: Boolean,
  internal var decimalPrecision: Int,
  internal var themeSetting: ThemeSetting,
  internal var remoteIntervalMonitorEnabled: Boolean,
  internal var notificationMonitorIntervalMinutes: Int,
  internal var hiddenDeviceIds: Set<String>,
  internal var blockNotificationsFromRemoteDeviceIds: Set<String>,
  internal var disabledCloudDeviceIds: Set<String>,
  internal var showHiddenDeviceCounts: Boolean,
  internal var prolongedUseWarningEnabled: Boolean,
  internal var deviceListRefreshRateSeconds: Long,
  internal var showRemoteDeviceIdentifierCodes: Boolean,
  internal var showRemoteDevicesSection: Boolean,
  internal var showConnectedWatchSection: Boolean,
  internal var multiDayStatsLimitDays: Long,
  internal var dateFormat: AlertLevel,
  internal var timeFormat: AlertType,
  internal var exportSortingOrder: SortOrder,
  internal var dataRetentionDays: Long,
  internal var deviceInfoStatsArrangement: DeviceInfoStatsArrangement,
) {

  // Default values for the config fields, each computed once on first use.
  internal object GeneralConfigDefaults {
    internal val defaultTemperatureUnit by lazy {
      // isO3Country gives the three-letter country code, so en_US yields "USA" and Fahrenheit,
      // while en_GB yields "GBR" and Celsius.
      if (Locale.getDefault().isO3Country == "USA") {
        TemperatureUnit.FAHRENHEIT
      } else {
        TemperatureUnit.CELSIUS
      }
    }
    internal val defaultElectricPotentialUnit by lazy {
      ElectricPotentialUnit.Volts
    }
    internal val defaultRightAxisMode by lazy {
      AxisMode.Temperature
    }
    internal val defaultThemeSetting by lazy {
      ThemeSetting.SYSTEM
    }
    /**
     * These sets are typed read-only, so changing the config means assigning a new set rather than
     * adding to this one.
     */
    internal val defaultHiddenDeviceIds by lazy {
      emptySet<String>()
    }
    internal val defaultDisabledCloudDeviceIds by lazy {
      emptySet<String>()
    }
    internal val defaultBlockNotificationIds by lazy {
      emptySet<String>()
    }
    internal val defaultDateFormat by lazy {
      AlertLevel.DayMonthYear
    }
    internal val defaultTimeFormat by lazy {
      AlertType.TwentyFourHour
    }
    internal val defaultExportSortingOrder by lazy {
      SortOrder.DESC
    }
    internal val defaultDeviceInfoStatsArrangement by lazy {
      DeviceInfoStatsArrangement.Stack
    }
  }
}
