/*
 * Defines MonitorNotifier with factory scope, so each request builds a new instance, while its
 * twelve inputs come from whatever scope their own definitions declare.
 */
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
    // Because this is factory, not single, the singletons that take MonitorNotifier
    // (BatteryDischargeMonitor, ChargeMonitor, MonitorAction) each hold a separate instance, and
    // state kept inside one is not seen by the others.
    factory {
        // notificationUtil resolves through the NotificationBuilder binding, which
        // LaunchIntentFactory fills with a WearNotifier.
        MonitorNotifier(
            analytics = get<AnalyticsTracker>(),
            monitorConfigRepository = get<MonitorConfigStore>(),
            notificationUtil = get<NotificationBuilder>(),
            wearablePaths = get<WearablePathMap>(),
            wearableBroadcaster = get<ChargeStateSender>(),
            appConfigRepository = get<AppPreferences>(),
            localDeviceInfo = get<BatteryInfoProvider>(),
            monitorState = get<BatteryAlertState>(),
            billingRepository = get<BillingService>(),
            remoteConfig = get<RemoteConfigManager>(),
            electrophone = get<ChimePlayer>(),
            cloud = get<NotificationSender>()
        )
    }
}
