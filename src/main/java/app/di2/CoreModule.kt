/*
 * Registers ad-related bindings in the Koin module it is invoked with: two singletons and one
 * factory, each built by a definition object instead of an inline lambda.
 */
package app.di2

import app.ads.AdAnalyticsListener
import app.ads.AdsInitializer
import app.ads.FileExportRewardStore
import org.koin.core.module.Module

internal object CoreModule : Function1<Module, Unit> {
    override fun invoke(module: Module) {
        module.defineModule()
    }

    private fun Module.defineModule() {
        single<AdsInitializer>(definition = AnalyticsTrackerFactory())
        single<FileExportRewardStore>(definition = AnalyticsEventLoggerFactory())
        // A factory binding yields a new listener on every lookup.
        factory<AdAnalyticsListener>(definition = AnalyticsRepositoryFactory())
    }
}
