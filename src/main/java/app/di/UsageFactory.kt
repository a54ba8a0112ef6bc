/*
 * Provides one BatteryAlertState, built over EnumPrefs, which MonitorNotifier, ChargeMonitor and
 * MonitorAction all receive.
 */
package app.di

import app.battery.alerts.BatteryAlertState
import app.prefs.EnumPrefs
import org.koin.dsl.module

internal val UsageFactory = module {
    single { BatteryAlertState(get<EnumPrefs>()) }
}
