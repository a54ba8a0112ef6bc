/*
 * Builds the CloudRequestFactory from the remote config manager, local device ID resolver and
 * CloudDeviceActions found in the Koin scope.
 */
package app.di

import app.cloudrequest.CloudRequestFactory
import app.devices2.LocalDeviceIdResolver
import org.koin.core.parameter.ParametersHolder
import app.remoteconfig.RemoteConfigManager
import org.koin.core.scope.Scope
import com.belverel.galsalia.cloud.requests.CloudDeviceActions

internal object DefinitionT : (Scope, ParametersHolder) -> CloudRequestFactory {
    override fun invoke(defs: Scope, params: ParametersHolder): CloudRequestFactory {
        // Each lookup uses no qualifier and no parameters, so it gets the default registration for
        // that class.
        return CloudRequestFactory(defs.get(RemoteConfigManager::class, null, null), defs.get(LocalDeviceIdResolver::class, null, null), defs.get(CloudDeviceActions::class, null, null))
    }
}
