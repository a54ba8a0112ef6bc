package app.di

import app.config.transfer.MonitorConfigDecoder
import app.crypto.KeystoreCipher
import org.koin.core.parameter.ParametersHolder
import org.koin.core.scope.Scope
import com.belverel.galsalia.config.MonitorConfigJsonConverter

/**
 * Builds the decoder from the registered JSON converter and KeystoreCipher. A mistyped
 * registration throws at its get call.
 */
internal object DefinitionQ : (Scope, ParametersHolder) -> MonitorConfigDecoder {
    override fun invoke(defs: Scope, params: ParametersHolder): MonitorConfigDecoder {
        return MonitorConfigDecoder(defs.get(MonitorConfigJsonConverter::class, null, null), defs.get(KeystoreCipher::class, null, null))
    }
}
