package app.di

import alert.chime.ChimePlayer
import app.battery.alerts.BatteryAlertState
import app.battery5.BatteryInfoProvider
import app.config.AppPreferences
import app.cloudsync.NotificationSender
import app.monitor2.MonitorNotifier
import app.monitor3.MonitorConfigStore
import app.notify.NotificationBuilder
import app.remoteconfig.RemoteConfigManager
import com.belverel.sw.ion.comms.WearablePathMap
import app.devicedata.ChargeStateSender
import app.billing.BillingService
import analytics.AnalyticsTracker
import org.koin.dsl.module

internal val CommsFactory = module {
    // factory, not single: every get builds a new MonitorNotifier, so no state inside it is shared
    // between ChargeMonitor, BatteryDischargeMonitor and MonitorAction.
    factory {
        MonitorNotifier(
            analyticsTracker = get<AnalyticsTracker>(),
            monitorConfigStore = get<MonitorConfigStore>(),
            notificationBuilder = get<NotificationBuilder>(),
            wearablePathMap = get<WearablePathMap>(),
            chargeStateSender = get<ChargeStateSender>(),
            appPreferences = get<AppPreferences>(),
            batteryInfoProvider = get<BatteryInfoProvider>(),
            batteryAlertState = get<BatteryAlertState>(),
            billingService = get<BillingService>(),
            remoteConfigManager = get<RemoteConfigManager>(),
            chimePlayer = get<ChimePlayer>(),
            notificationSender = get<NotificationSender>()
        )
    }
}
