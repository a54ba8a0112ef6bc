/*
 * Koin definition function that builds a DeviceInfoEncoder from the device-info JSON converter,
 * the cipher and the remote config manager.
 */
package app.di

import app.crypto.KeystoreCipher
import app.remoteconfig.RemoteConfigManager
import deviceinfo.DeviceInfoEncoder
import org.koin.core.parameter.ParametersHolder
import org.koin.core.scope.Scope
import strange.watch.longevity.ion.database.json.CloudDeviceInfoJsonConverter

class CloudDeviceInfoRepositoryProvider : Function2<Scope, ParametersHolder, DeviceInfoEncoder> {

    override fun invoke(scope: Scope, parameters: ParametersHolder): DeviceInfoEncoder {
        // Lookups run left to right with no qualifier or parameters; if any of the three types has
        // no definition, Koin throws and nothing is built.
        return DeviceInfoEncoder(
            scope.get(
                CloudDeviceInfoJsonConverter::class,
                null,
                null
            ),
            scope.get(
                KeystoreCipher::class,
                null,
                null
            ),
            scope.get(
                RemoteConfigManager::class,
                null,
                null
            )
        )
    }

}
