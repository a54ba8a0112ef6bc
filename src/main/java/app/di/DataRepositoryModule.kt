/*
 * Registers one BatteryMonitor for the whole container, built from androidContext().
 */
package app.di

import app.callbacks.BatteryMonitor
import org.koin.android.ext.koin.androidContext
import org.koin.dsl.module

internal val DataRepositoryModule = module {
    single { BatteryMonitor(androidContext()) }
}
