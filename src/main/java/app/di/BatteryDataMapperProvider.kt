/*
 * Koin definition function that builds an EncryptedBatteryStateMapper from the scope's
 * BatteryDataJsonConverter and KeystoreCipher.
 */
package app.di

import app.sync.mapping.EncryptedBatteryStateMapper
import app.crypto.KeystoreCipher
import org.koin.core.parameter.ParametersHolder
import org.koin.core.scope.Scope
import strange.watch.longevity.ion.database.json.BatteryDataJsonConverter

class BatteryDataMapperProvider : Function2<Scope, ParametersHolder, EncryptedBatteryStateMapper> {

    override fun invoke(scope: Scope, parameters: ParametersHolder): EncryptedBatteryStateMapper {
        // Both lookups pass a null qualifier and null parameters, so each resolves the default
        // binding; whether that object is shared depends on how its type is registered.
        return EncryptedBatteryStateMapper(
            scope.get(
                BatteryDataJsonConverter::class,
                null,
                null
            ),
            scope.get(
                KeystoreCipher::class,
                null,
                null
            )
        )
    }

}
