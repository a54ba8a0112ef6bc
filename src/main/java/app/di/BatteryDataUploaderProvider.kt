/*
 * Koin definition function that builds a BatteryStateEncoder from the JSON converter, cipher and
 * remote config bound in the calling scope.
 */
package app.di

import app.sync.mapping.BatteryStateEncoder
import app.crypto.KeystoreCipher
import app.remoteconfig.RemoteConfigManager
import org.koin.core.parameter.ParametersHolder
import org.koin.core.scope.Scope
import strange.watch.longevity.ion.database.json.BatteryDataJsonConverter

class BatteryDataUploaderProvider : Function2<Scope, ParametersHolder, BatteryStateEncoder> {

    override fun invoke(scope: Scope, parameters: ParametersHolder): BatteryStateEncoder {
        // The three lookups use no qualifier or parameters and are passed in constructor order;
        // the parameters argument is unused.
        return BatteryStateEncoder(
            scope.get(
                BatteryDataJsonConverter::class,
                null,
                null
            ),
            scope.get(KeystoreCipher::class, null, null),
            scope.get(RemoteConfigManager::class, null, null)
        )
    }

}
