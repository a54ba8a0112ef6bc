/*
 * Registers one MonitorAction, the collaborator PeriodicMonitor receives, built from fourteen
 * dependencies passed by position.
 */
package app.di

import analytics.AnalyticsTracker
import app.battery.alerts.BatteryAlertState
import app.battery.repository.BatteryStateRepository
import app.battery5.BatteryInfoProvider
import app.battery3.BatteryStateReader
import app.billing.BillingService
import app.cloudsync.NotificationSender
import app.config.AppPreferences
import app.devicedata.ChargeStateSender
import ion3.DurationFormatter
import app.monitor.MonitorAction
import app.monitor2.MonitorNotifier
import app.monitor3.MonitorConfigStore
import app.notify.NotificationBuilder
import com.belverel.sw.ion.comms.WearablePathMap
import org.koin.dsl.module

internal val SyncCoordinatorFactory = module {
    // Each argument is matched by position, so this list must follow the constructor's parameter
    // order; it takes both BatteryStateRepository and BatteryStateReader as two separately
    // resolved types, plus its own MonitorNotifier instance because that definition is a factory.
    single { MonitorAction(
        get<AnalyticsTracker>(),
        get<WearablePathMap>(),
        get<ChargeStateSender>(),
        get<NotificationBuilder>(),
        get<MonitorNotifier>(),
        get<BatteryStateRepository>(),
        get<BatteryStateReader>(),
        get<BatteryAlertState>(),
        get<MonitorConfigStore>(),
        get<AppPreferences>(),
        get<DurationFormatter>(),
        get<BillingService>(),
        get<NotificationSender>(),
        get<BatteryInfoProvider>()
    ) }
}
