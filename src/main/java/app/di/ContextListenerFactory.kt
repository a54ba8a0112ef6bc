/*
 * Provides one MonitorAlarmScheduler built on the application context, alongside remote
 * configuration.
 */
package app.di

import app.monitor.MonitorAlarmScheduler
import app.remoteconfig.RemoteConfigManager
import org.koin.android.ext.koin.androidContext
import org.koin.dsl.module

internal val ContextListenerFactory = module {
    single {
        MonitorAlarmScheduler(
            context = androidContext().applicationContext,
            remoteConfig = get<RemoteConfigManager>()
        )
    }
}
