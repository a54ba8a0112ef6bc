/*
 * Koin definition function that builds a SummaryEncoder from the scope's default KeystoreCipher
 * and RemoteConfigManager, in constructor order.
 */
package app.di

import app.crypto.KeystoreCipher
import app.remoteconfig.RemoteConfigManager
import app.summary.crypto.SummaryEncoder
import org.koin.core.parameter.ParametersHolder
import org.koin.core.scope.Scope

class ConfigRepositoryProvider : Function2<Scope, ParametersHolder, SummaryEncoder> {

    override fun invoke(scope: Scope, parameters: ParametersHolder): SummaryEncoder {
        return SummaryEncoder(
            scope.get(KeystoreCipher::class, null, null),
            scope.get(RemoteConfigManager::class, null, null)
        )
    }

}
