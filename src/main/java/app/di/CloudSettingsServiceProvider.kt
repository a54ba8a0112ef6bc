/*
 * Koin definition function that assembles SummarySync from the cloud store, the summary encoder
 * and decoder, the summary repository, an ItemDiffer, remote config and billing, all taken from
 * the calling scope.
 */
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

class CloudSettingsServiceProvider : Function2<Scope, ParametersHolder, SummarySync> {

    override fun invoke(scope: Scope, parameters: ParametersHolder): SummarySync {
        // Arguments resolve left to right by default binding; SummaryEncoder and SummaryDecoder
        // come from their own definitions, so they share the KeystoreCipher only if that type is
        // registered as a singleton.
        return SummarySync(
            scope.get(FirebaseCloudStore::class, null, null),
            scope.get(SummaryEncoder::class, null, null),
            scope.get(SummaryDecoder::class, null, null),
            scope.get(SummaryRepository::class, null, null),
            scope.get(
                ItemDiffer::class,
                null,
                null
            ),
            scope.get(RemoteConfigManager::class, null, null),
            scope.get(BillingService::class, null, null)
        )
    }

}
