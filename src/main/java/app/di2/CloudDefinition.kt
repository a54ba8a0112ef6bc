/*
 * Koin definition for LocalDeviceIdResolver. It resolves AppPreferences once, when the resolver is
 * built, but the returned resolver reads localNodeId on every call instead of caching it.
 */
package app.di2

import app.config.AppPreferences
import app.devices2.LocalDeviceIdResolver
import org.koin.core.parameter.ParametersHolder
import org.koin.core.scope.Scope

/**
 * The cloud knows this phone by its local node id.
 */
internal object CloudDefinition : (Scope, ParametersHolder) -> LocalDeviceIdResolver {
    override fun invoke(scope: Scope, parameters: ParametersHolder): LocalDeviceIdResolver {
        val appPreferences: AppPreferences = scope.get()
        return object : LocalDeviceIdResolver {
            override fun resolve(): String = appPreferences.localNodeId
        }
    }
}
