/*
 * Builds CloudIntentKeys from the application's package name, read from the Android context bound
 * to the Koin scope.
 */
package app.di

import org.koin.android.ext.koin.androidContext
import org.koin.core.parameter.ParametersHolder
import org.koin.core.scope.Scope
import cloud.CloudIntentKeys

internal object DefinitionR : (Scope, ParametersHolder) -> CloudIntentKeys {
    override fun invoke(defs: Scope, params: ParametersHolder): CloudIntentKeys {
        // Fails if Koin has no Android context.
        val packageName = defs.androidContext().getPackageName()
        return CloudIntentKeys(packageName)
    }
}
