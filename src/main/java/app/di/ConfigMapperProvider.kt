/*
 * Koin definition function that builds a SummaryDecoder around the scope's default KeystoreCipher.
 */
package app.di

import app.crypto.KeystoreCipher
import app.summary.crypto.SummaryDecoder
import org.koin.core.parameter.ParametersHolder
import org.koin.core.scope.Scope

class ConfigMapperProvider : Function2<Scope, ParametersHolder, SummaryDecoder> {

    override fun invoke(scope: Scope, parameters: ParametersHolder): SummaryDecoder {
        return SummaryDecoder(scope.get(KeystoreCipher::class, null, null))
    }

}
