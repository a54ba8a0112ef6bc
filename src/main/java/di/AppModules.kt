/*
 * Collects Koin modules into one object, with one accessor per module plus a local module. Every
 * accessor returns an existing module object rather than building a new one.
 */
package di

import app.di2.BroadcastModule
import app.di2.CoreModule
import app.di2.CoreModule2
import app.di2.HandheldModule
import app.di2.ServiceModule
import app.di2.SyncModule
import app.di2.WearableModule
import app.di2.module
import com.google.firebase.appcheck.AppCheckProviderFactory
import com.google.firebase.appcheck.playintegrity.PlayIntegrityAppCheckProviderFactory
import org.koin.core.module.Module
import org.koin.dsl.module
import report.ReportService

/**
 * The module lists of app.di2, in the form the Application loads them.
 */
object AppModules {
    /**
     * Both definitions are singletons: one ReportService built from a dependency that Koin
     * resolves, and the Play Integrity App Check provider factory.
     */
    private val appDependencyModule = module {
        single { ReportService(get()) }
        single<AppCheckProviderFactory> { PlayIntegrityAppCheckProviderFactory.getInstance() }
    }

    fun appModule(): Module = app.di2.appModule

    fun activityModule(): Module = app.di2.activityModule

    fun broadcastModule(): Module = BroadcastModule.module

    fun wearableModule(): Module = WearableModule.module

    fun syncModule(): Module = SyncModule.module

    fun coreModule2(): Module = CoreModule2.module

    fun serviceModule(): Module = ServiceModule.module

    /**
     * Returns CoreModule.module under this name.
     */
    fun analyticsModule(): Module = CoreModule.module

    fun handheldModule(): Module = HandheldModule.module

    fun appDependencyModule(): Module = appDependencyModule

    fun dataModule(): Module = app.di2.dataModule
}
