package di

import com.google.firebase.appcheck.AppCheckProviderFactory
import com.google.firebase.appcheck.playintegrity.PlayIntegrityAppCheckProviderFactory
import org.koin.core.module.Module
import org.koin.dsl.module
import report.ReportService

/**
 * The module lists of app.di2, in the form the Application loads them.
 */
object AppModules {
    private val appDependencyModule = module {
        single { ReportService(get()) }
        single<AppCheckProviderFactory> { PlayIntegrityAppCheckProviderFactory.getInstance() }
    }

    fun appModule(): Module = app.di2.appModule

    fun activityModule(): Module = app.di2.activityModule

    fun broadcastModule(): Module = app.di2.broadcastModule

    fun wearableModule(): Module = app.di2.wearableModule

    fun syncModule(): Module = app.di2.syncModule

    fun coreModule2(): Module = app.di2.coreModule

    fun serviceModule(): Module = app.di2.serviceModule

    fun analyticsModule(): Module = app.di2.analyticsModule

    fun handheldModule(): Module = app.di2.handheldModule

    fun appDependencyModule(): Module = appDependencyModule

    fun dataModule(): Module = app.di2.dataModule
}
