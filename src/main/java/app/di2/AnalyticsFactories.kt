/*
 * Koin definition functions for the ad classes. Unlike the object factories elsewhere, these are
 * classes, so each one must be instantiated before Koin can call it. The parameters are ignored,
 * and every constructor argument is resolved by type from the scope.
 */
package app.di2

import app.ads.AdAnalyticsListener
import app.ads.AdsInitializer
import app.ads.FileExportRewardStore
import org.koin.core.parameter.ParametersHolder
import org.koin.core.scope.Scope

internal class AnalyticsTrackerFactory : (Scope, ParametersHolder) -> AdsInitializer {
    override fun invoke(scope: Scope, parameters: ParametersHolder): AdsInitializer =
        AdsInitializer(scope.get(), scope.get(), scope.get(), scope.get())
}

internal class AnalyticsEventLoggerFactory : (Scope, ParametersHolder) -> FileExportRewardStore {
    override fun invoke(scope: Scope, parameters: ParametersHolder): FileExportRewardStore =
        FileExportRewardStore(scope.get())
}

internal class AnalyticsRepositoryFactory : (Scope, ParametersHolder) -> AdAnalyticsListener {
    override fun invoke(scope: Scope, parameters: ParametersHolder): AdAnalyticsListener =
        AdAnalyticsListener(scope.get())
}
