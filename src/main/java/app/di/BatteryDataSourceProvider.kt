/*
 * Koin definition function that builds a BatteryLogDecoder from the scope's
 * BatteryDataJsonConverter and KeystoreCipher.
 */
package app.di

import app.crypto.KeystoreCipher
import battery.logs.BatteryLogDecoder
import org.koin.core.parameter.ParametersHolder
import org.koin.core.scope.Scope
import strange.watch.longevity.ion.database.json.BatteryDataJsonConverter

class BatteryDataSourceProvider : Function2<Scope, ParametersHolder, BatteryLogDecoder> {

    override fun invoke(scope: Scope, parameters: ParametersHolder): BatteryLogDecoder {
        // Each lookup uses no qualifier and no parameters, so the type's default binding is
        // supplied in constructor order.
        return BatteryLogDecoder(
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
