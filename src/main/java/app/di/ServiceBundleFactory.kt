package app.di

import alert.chime.ChimePlayer
import analytics.AnalyticsTracker
import app.battery.alerts.BatteryAlertState
import app.battery5.BatteryInfoProvider
import app.battery3.BatteryStateReader
import app.billing.BillingService
import app.charge.monitor.ChargeMonitor
import app.cloudsync.NotificationSender
import app.config.AppPreferences
import app.devicedata.ChargeStateSender
import app.monitor2.MonitorNotifier
import app.monitor3.MonitorConfigStore
import app.notify.NotificationBuilder
import com.belverel.sw.ion.broadcasts.IonBroadcastMap
import com.belverel.sw.ion.comms.WearablePathMap
import org.koin.android.ext.koin.androidContext
import org.koin.dsl.module

internal val ServiceBundleFactory = module {
    single {
        // Built once, on first request; every get below is resolved at that moment, so each
        // dependency's module must already be loaded. MonitorNotifier is defined with factory, so
        // this monitor keeps its own instance for its whole lifetime.
        ChargeMonitor(
            context = androidContext(),
            analyticsTracker = get<AnalyticsTracker>(),
            monitorConfigStore = get<MonitorConfigStore>(),
            notificationBuilder = get<NotificationBuilder>(),
            monitorNotifier = get<MonitorNotifier>(),
            ionBroadcastMap = get<IonBroadcastMap>(),
            wearablePathMap = get<WearablePathMap>(),
            chargeStateSender = get<ChargeStateSender>(),
            batteryStateReader = get<BatteryStateReader>(),
            appPreferences = get<AppPreferences>(),
            batteryInfoProvider = get<BatteryInfoProvider>(),
            batteryAlertState = get<BatteryAlertState>(),
            chimePlayer = get<ChimePlayer>(),
            notificationSender = get<NotificationSender>(),
            billingService = get<BillingService>()
        )
    }
}
