package app.di

import app.battery.repository.SummaryRepository
import app.billing.BillingService
import app.cloud.sync.FirebaseCloudStore
import app.remoteconfig.RemoteConfigManager
import app.sync2.SummarySync
import app.sync3.ItemDiffer
import app.summary.crypto.SummaryDecoder
import app.summary.crypto.SummaryEncoder
import org.koin.core.parameter.ParametersHolder
import org.koin.core.scope.Scope

/**
 * Koin definition for SummarySync. Unlike the other sync providers, it takes no Context or
 * CloudIntentKeys. It does need BillingService and ItemDiffer bound, or get throws.
 */
class CloudSettingsServiceProvider : Function2<Scope, ParametersHolder, SummarySync> {

    override fun invoke(scope: Scope, parameters: ParametersHolder): SummarySync {
        return SummarySync(
            scope.get(FirebaseCloudStore::class, null, null) as FirebaseCloudStore,
            scope.get(SummaryEncoder::class, null, null) as SummaryEncoder,
            scope.get(SummaryDecoder::class, null, null) as SummaryDecoder,
            scope.get(SummaryRepository::class, null, null) as SummaryRepository,
            scope.get(
                ItemDiffer::class,
                null,
                null
            ) as ItemDiffer,
            scope.get(RemoteConfigManager::class, null, null) as RemoteConfigManager,
            scope.get(BillingService::class, null, null) as BillingService
        )
    }

}
