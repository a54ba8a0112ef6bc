/*
 * Creates the KeystoreCipher from the Android context bound to the Koin scope; it needs no other
 * registered dependency.
 */
package app.di

import org.koin.android.ext.koin.androidContext
import app.crypto.KeystoreCipher
import org.koin.core.parameter.ParametersHolder
import org.koin.core.scope.Scope

internal object DefinitionX : (Scope, ParametersHolder) -> KeystoreCipher {
    override fun invoke(defs: Scope, params: ParametersHolder): KeystoreCipher {
        return KeystoreCipher(defs.androidContext())
    }
}
