package app.di

import org.koin.android.ext.koin.androidContext as getContext
import app.crypto.KeystoreCipher
import org.koin.core.parameter.ParametersHolder as DefinitionParameters
import app.scope.ParametersFactory

internal object DefinitionX : (ParametersFactory, DefinitionParameters) -> KeystoreCipher {
    override fun invoke(defs: ParametersFactory, parma: DefinitionParameters): KeystoreCipher {
        // Needs only a Context. Nothing is resolved from the factory.
        return KeystoreCipher(defs.getContext())
    }
}
