package app.di

import org.koin.android.ext.koin.androidContext
import app.crypto.KeystoreCipher
import org.koin.core.parameter.ParametersHolder
import app.scope.ParametersFactory

internal object DefinitionX : (ParametersFactory, ParametersHolder) -> KeystoreCipher {
    override fun invoke(defs: ParametersFactory, parma: ParametersHolder): KeystoreCipher {
        // Needs only a Context. Nothing is resolved from the factory.
        return KeystoreCipher(defs.androidContext())
    }
}
