/*
 * Registers one BatteryDischargeMonitor, giving it the context and seven collaborators, among them
 * the MonitorNotifier from CommsFactory and the wearable charge-state sender.
 */
package app.di

import analytics.AnalyticsTracker
import app.battery2.BatteryDischargeMonitor
import app.battery3.BatteryStateReader
import app.config.AppPreferences
import app.devicedata.ChargeStateSender
import app.monitor2.MonitorNotifier
import app.monitor3.MonitorConfigStore
import com.belverel.sw.ion.comms.WearablePathMap
import org.koin.android.ext.koin.androidContext
import org.koin.dsl.module

internal val DeviceStatusFactory = module {
    // As a singleton it keeps the MonitorNotifier Koin builds at its first resolution; since that
    // notifier is a factory, no other consumer shares it.
    single {
        BatteryDischargeMonitor(
            context = androidContext(),
            analytics = get<AnalyticsTracker>(),
            monitorConfigRepository = get<MonitorConfigStore>(),
            notificationProcessor = get<MonitorNotifier>(),
            wearablePaths = get<WearablePathMap>(),
            wearableBroadcaster = get<ChargeStateSender>(),
            batteryStateRepository = get<BatteryStateReader>(),
            appConfigRepository = get<AppPreferences>()
        )
    }
}
