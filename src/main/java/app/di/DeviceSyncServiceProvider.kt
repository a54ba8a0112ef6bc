/*
 * Koin definition function that assembles BatteryLogSync from the Android context, the cloud
 * store, the battery state repository, the log encoder and decoder, and CloudIntentKeys, all
 * resolved from the calling scope.
 */
package app.di

import app.battery.repository.BatteryStateRepository
import app.cloud.sync.FirebaseCloudStore
import app.sync2.BatteryLogSync
import battery.logs.BatteryLogDecoder
import battery.logs.BatteryLogEncoder
import cloud.CloudIntentKeys
import org.koin.android.ext.koin.androidContext
import org.koin.core.parameter.ParametersHolder
import org.koin.core.scope.Scope

class DeviceSyncServiceProvider : Function2<Scope, ParametersHolder, BatteryLogSync> {

    override fun invoke(scope: Scope, parameters: ParametersHolder): BatteryLogSync {
        // androidContext() is read first and fails if Koin has no Android context; the rest
        // resolve left to right by default binding, so a missing definition stops construction at
        // that point.
        return BatteryLogSync(
            scope.androidContext(),
            scope.get(FirebaseCloudStore::class, null, null),
            scope.get(
                BatteryStateRepository::class,
                null,
                null
            ),
            scope.get(
                BatteryLogEncoder::class,
                null,
                null
            ),
            scope.get(
                BatteryLogDecoder::class,
                null,
                null
            ),
            scope.get(CloudIntentKeys::class, null, null)
        )
    }

}
