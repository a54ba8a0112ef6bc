package app.di

import app.cloudrequest.CloudRequestFactory
import app.devices2.LocalDeviceIdResolver
import org.koin.core.parameter.ParametersHolder
import app.remoteconfig.RemoteConfigManager
import app.scope.ParametersFactory
import com.belverel.galsalia.cloud.requests.CloudDeviceActions

internal object DefinitionT : (ParametersFactory, ParametersHolder) -> CloudRequestFactory {
    override fun invoke(defs: ParametersFactory, parma: ParametersHolder): CloudRequestFactory {
        // Arguments follow constructor order. CloudDeviceActions is taken from the factory rather
        // than built here, so whatever is registered for it is used.
        return CloudRequestFactory(defs.get(RemoteConfigManager::class, null, null) as RemoteConfigManager, defs.get(LocalDeviceIdResolver::class, null, null) as LocalDeviceIdResolver, defs.get(CloudDeviceActions::class, null, null) as CloudDeviceActions)
    }
}
