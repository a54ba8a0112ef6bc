/*
 * Provides one NotificationPermissionChecker from androidContext() and app preferences.
 */
package app.di

import app.config.AppPreferences
import app.scheduling2.NotificationPermissionChecker
import org.koin.android.ext.koin.androidContext
import org.koin.dsl.module

internal val SettingsAwareFactory = module {
    // Permission Checker
    single {
        // Arguments are positional, so their order must match the constructor's.
        NotificationPermissionChecker(
            androidContext(),
            get<AppPreferences>()
        )
    }
}
