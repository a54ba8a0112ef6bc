/*
 * Koin definition that resolves a Context from the scope and returns LocalBroadcastManager's
 * process-wide instance for it, so every injection shares one manager.
 */
package app.di

import androidx.localbroadcastmanager.content.LocalBroadcastManager
import org.koin.core.parameter.ParametersHolder
import org.koin.core.scope.Scope

/**
 * The monitor services' broadcaster, sending over the local broadcast manager.
 */
internal object BroadcastHelperFactory : (Scope, ParametersHolder) -> LocalBroadcastManager {
    override fun invoke(scope: Scope, parameters: ParametersHolder): LocalBroadcastManager =
        LocalBroadcastManager.getInstance(scope.get())
}
