/*
 * Koin definition function that assembles BatteryStateSync from the context, cloud store,
 * BatteryStateEncoder, EncryptedBatteryStateMapper, device id resolver and CloudIntentKeys, all
 * from the calling scope.
 */
package app.di

import android.content.Context
import app.sync.mapping.BatteryStateEncoder
import app.sync.mapping.EncryptedBatteryStateMapper
import app.cloud.sync.FirebaseCloudStore
import app.devices2.LocalDeviceIdResolver
import app.sync2.BatteryStateSync
import cloud.CloudIntentKeys
import org.koin.core.parameter.ParametersHolder
import org.koin.core.scope.Scope

class UploadServiceProvider : Function2<Scope, ParametersHolder, BatteryStateSync> {

    override fun invoke(scope: Scope, parameters: ParametersHolder): BatteryStateSync {
        // Lookups run left to right with no qualifier or parameters; the encoder and mapper come
        // from separate definitions, so they are two distinct collaborators even though both
        // handle battery state.
        return BatteryStateSync(
            scope.get(Context::class, null, null),
            scope.get(FirebaseCloudStore::class, null, null),
            scope.get(BatteryStateEncoder::class, null, null),
            scope.get(
                EncryptedBatteryStateMapper::class,
                null,
                null
            ),
            scope.get(
                LocalDeviceIdResolver::class,
                null,
                null
            ),
            scope.get(CloudIntentKeys::class, null, null)
        )
    }

}
