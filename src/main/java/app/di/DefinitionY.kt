package app.di

import cloud.MonitorBackend
import org.koin.android.ext.koin.androidContext
import app.crypto.KeystoreCipher
import org.koin.core.parameter.ParametersHolder
import org.koin.core.scope.Scope

internal object DefinitionY : (Scope, ParametersHolder) -> MonitorBackend {
    override fun invoke(defs: Scope, params: ParametersHolder): MonitorBackend {
        // Touches the companion before the backend is built; the value itself is not used.
        val companion = MonitorBackend::class
        val context = defs.androidContext()
        // The package name comes from the same context that is passed below.
        val packageName = defs.androidContext().getPackageName()
        val defsC: KeystoreCipher = defs.get(KeystoreCipher::class, null, null)
        // The display label is a fixed string here and is not read from resources.
        return MonitorBackend(defs.get())
    }
}
