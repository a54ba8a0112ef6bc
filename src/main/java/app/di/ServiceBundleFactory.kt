/*
 * Registers one ChargeMonitor with fourteen collaborators plus the Android context, taking both
 * the WearNotifier behind NotificationBuilder and a MonitorNotifier from CommsFactory.
 */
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

/**
 * BatteryAlertState here is the singleton from UsageFactory, so ChargeMonitor, MonitorAction and
 * each MonitorNotifier share one alert state.
 */
internal val ServiceBundleFactory = module {
    // Singleton scope means the first resolution fixes which MonitorNotifier and WearNotifier this
    // instance holds for the container's life.
    single {
        // notificationUtil and notificationProcessor are different types: the first is the
        // WearNotifier bound in LaunchIntentFactory, the second a new MonitorNotifier that itself
        // receives that same WearNotifier.
        ChargeMonitor(
            context = androidContext(),
            analytics = get<AnalyticsTracker>(),
            monitorConfigRepository = get<MonitorConfigStore>(),
            notificationUtil = get<NotificationBuilder>(),
            notificationProcessor = get<MonitorNotifier>(),
            broadcasts = get<IonBroadcastMap>(),
            wearablePaths = get<WearablePathMap>(),
            wearableBroadcaster = get<ChargeStateSender>(),
            batteryStateRepository = get<BatteryStateReader>(),
            appConfigRepository = get<AppPreferences>(),
            localDeviceInfo = get<BatteryInfoProvider>(),
            monitorState = get<BatteryAlertState>(),
            electrophone = get<ChimePlayer>(),
            cloud = get<NotificationSender>(),
            billingRepository = get<BillingService>()
        )
    }
}
