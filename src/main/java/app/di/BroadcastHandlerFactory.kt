/*
 * Registers one PeriodicMonitor with Koin, wiring the application context to seven collaborators
 * resolved by type, among them MonitorAction from SyncCoordinatorFactory, the scheduler from
 * ContextListenerFactory and the checker from ChannelFactory.
 */
package app.di

import analytics.AnalyticsTracker
import app.config.AppPreferences
import app.monitor.MonitorAction
import app.monitor.MonitorAlarmScheduler
import app.monitor.PeriodicMonitor
import app.monitor3.MonitorConfigStore
import app.scheduling2.ExactAlarmChecker
import com.belverel.sw.ion.broadcasts.IonBroadcastMap
import org.koin.android.ext.koin.androidContext
import org.koin.dsl.module

internal val BroadcastHandlerFactory = module {
    single { 
        // Koin builds this lazily on first request, so a get<> type with no definition fails here
        // at resolution rather than when the module loads.
        PeriodicMonitor(
            context = androidContext().applicationContext,
            broadcasts = get<IonBroadcastMap>(),
            monitorConfigRepository = get<MonitorConfigStore>(),
            appConfigRepository = get<AppPreferences>(),
            monitorAction = get<MonitorAction>(),
            permissionUtil = get<ExactAlarmChecker>(),
            continuityManager = get<MonitorAlarmScheduler>(),
            analytics = get<AnalyticsTracker>()
        )
    }
}
