/*
 * Provides one ExactAlarmChecker shared by every consumer, such as PeriodicMonitor.
 */
package app.di

import app.config.AppPreferences
import app.remoteconfig.RemoteConfigManager
import app.scheduling2.ExactAlarmChecker
import org.koin.android.ext.koin.androidContext
import org.koin.dsl.module

internal val ChannelFactory = module {
    single {
        // Receives androidContext() as given to Koin, not its applicationContext.
        ExactAlarmChecker(
            context = androidContext(),
            remoteConfig = get<RemoteConfigManager>(),
            appConfigRepository = get<AppPreferences>()
        )
    }
}
