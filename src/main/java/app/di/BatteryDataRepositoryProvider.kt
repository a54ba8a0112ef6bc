/*
 * Koin definition function that builds a BatteryLogEncoder from the JSON converter, cipher and
 * RemoteConfigManager bound in the calling scope.
 */
package app.di

import app.crypto.KeystoreCipher
import app.remoteconfig.RemoteConfigManager
import battery.logs.BatteryLogEncoder
import org.koin.core.parameter.ParametersHolder
import org.koin.core.scope.Scope
import strange.watch.longevity.ion.database.json.BatteryDataJsonConverter

class BatteryDataRepositoryProvider : Function2<Scope, ParametersHolder, BatteryLogEncoder> {

    override fun invoke(scope: Scope, parameters: ParametersHolder): BatteryLogEncoder {
        // Arguments resolve left to right, so a missing definition for any of the three stops
        // construction with Koin's error before later lookups run.
        return BatteryLogEncoder(
            scope.get(
                BatteryDataJsonConverter::class,
                null,
                null
            ),
            scope.get(
                KeystoreCipher::class,
                null,
                null
            ),
            scope.get(
                RemoteConfigManager::class,
                null,
                null
            )
        )
    }

}
