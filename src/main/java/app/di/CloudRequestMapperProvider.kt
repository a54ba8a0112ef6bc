/*
 * Koin definition function that builds a CloudRequestDecoder from the scope's
 * CloudRequestJsonConverter and KeystoreCipher.
 */
package app.di

import app.crypto.KeystoreCipher
import cloud.rentarex.CloudRequestDecoder
import com.belverel.galsalia.cloud.json.CloudRequestJsonConverter
import org.koin.core.parameter.ParametersHolder
import org.koin.core.scope.Scope

class CloudRequestMapperProvider : Function2<Scope, ParametersHolder, CloudRequestDecoder> {

    override fun invoke(scope: Scope, parameters: ParametersHolder): CloudRequestDecoder {
        // Both dependencies are the default bindings, resolved in constructor order.
        return CloudRequestDecoder(
            scope.get(
                CloudRequestJsonConverter::class,
                null,
                null
            ),
            scope.get(KeystoreCipher::class, null, null)
        )
    }

}
