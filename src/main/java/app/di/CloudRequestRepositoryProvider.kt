/*
 * Koin definition function that builds a CloudRequestEncoder from the request JSON converter, the
 * cipher and the remote config manager.
 */
package app.di

import app.crypto.KeystoreCipher
import app.remoteconfig.RemoteConfigManager
import cloud.rentarex.CloudRequestEncoder
import com.belverel.galsalia.cloud.json.CloudRequestJsonConverter
import org.koin.core.parameter.ParametersHolder
import org.koin.core.scope.Scope

class CloudRequestRepositoryProvider : Function2<Scope, ParametersHolder, CloudRequestEncoder> {

    override fun invoke(scope: Scope, parameters: ParametersHolder): CloudRequestEncoder {
        // The three lookups pass no qualifier or parameters, so each gets its type's default
        // binding, in constructor order.
        return CloudRequestEncoder(
            scope.get(
                CloudRequestJsonConverter::class,
                null,
                null
            ),
            scope.get(KeystoreCipher::class, null, null),
            scope.get(RemoteConfigManager::class, null, null)
        )
    }

}
