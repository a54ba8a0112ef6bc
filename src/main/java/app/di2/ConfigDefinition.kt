/*
 * Koin definition that builds RemoteConfigManager for the application context with the device type
 * fixed to Handheld; the parameters are ignored.
 */
package app.di2

import app.remoteconfig.RemoteConfigManager
import org.koin.android.ext.koin.androidContext
import org.koin.core.parameter.ParametersHolder
import org.koin.core.scope.Scope

internal object ConfigDefinition : (Scope, ParametersHolder) -> RemoteConfigManager {
    override fun invoke(scope: Scope, parameters: ParametersHolder): RemoteConfigManager =
        RemoteConfigManager(scope.androidContext(), RemoteConfigManager.DeviceType.Handheld)
}
