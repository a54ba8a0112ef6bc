package app.di

import app.crypto.KeystoreCipher
import app.config.transfer.MonitorConfigEncoder
import com.belverel.galsalia.config.MonitorConfigJsonConverter
import org.koin.core.parameter.ParametersHolder
import org.koin.core.scope.Scope

/**
 * Koin definition for MonitorConfigEncoder. The converter and cipher come in constructor
 * order, and since no lookup has a qualifier, only each type's default binding is used.
 */
class MonitorConfigRepositoryProvider : Function2<Scope, ParametersHolder, MonitorConfigEncoder> {

    override fun invoke(scope: Scope, parameters: ParametersHolder): MonitorConfigEncoder {
        return MonitorConfigEncoder(
            scope.get(
                MonitorConfigJsonConverter::class,
                null,
                null
            ),
            scope.get(KeystoreCipher::class, null, null)
        )
    }

}
