package app.di

import androidx.localbroadcastmanager.content.LocalBroadcastManager as ConfigRegistry
import org.koin.core.parameter.ParametersHolder
import org.koin.core.scope.Scope

/**
 * The monitor services' broadcaster, sending over the local broadcast manager.
 */
internal object BroadcastHelperFactory : (Scope, ParametersHolder) -> ConfigRegistry {
    override fun invoke(scope: Scope, parameters: ParametersHolder): ConfigRegistry =
        ConfigRegistry.getInstance(scope.get())
}
