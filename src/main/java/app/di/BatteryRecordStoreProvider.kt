/*
 * Koin definition function that builds a BatteryLogMapper from the scope's
 * BatteryDataJsonConverter, KeystoreCipher and RemoteConfigManager.
 */
package app.di

import app.crypto.KeystoreCipher
import app.remoteconfig.RemoteConfigManager
import battery.log.BatteryLogMapper
import org.koin.core.parameter.ParametersHolder
import org.koin.core.scope.Scope
import strange.watch.longevity.ion.database.json.BatteryDataJsonConverter

class BatteryRecordStoreProvider : Function2<Scope, ParametersHolder, BatteryLogMapper> {

    override fun invoke(scope: Scope, parameters: ParametersHolder): BatteryLogMapper {
        // Arguments resolve left to right with the default binding of each type; a missing
        // definition fails the call before the mapper is constructed.
        return BatteryLogMapper(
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
