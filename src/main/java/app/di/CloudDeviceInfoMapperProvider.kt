/*
 * Koin definition function that builds a DeviceInfoDecoder from the scope's
 * CloudDeviceInfoJsonConverter and KeystoreCipher.
 */
package app.di

import app.crypto.KeystoreCipher
import deviceinfo.DeviceInfoDecoder
import org.koin.core.parameter.ParametersHolder
import org.koin.core.scope.Scope
import strange.watch.longevity.ion.database.json.CloudDeviceInfoJsonConverter

class CloudDeviceInfoMapperProvider : Function2<Scope, ParametersHolder, DeviceInfoDecoder> {

    override fun invoke(scope: Scope, parameters: ParametersHolder): DeviceInfoDecoder {
        // The null qualifier and null parameters select each type's default binding, passed in
        // constructor order.
        return DeviceInfoDecoder(
            scope.get(
                CloudDeviceInfoJsonConverter::class,
                null,
                null
            ),
            scope.get(
                KeystoreCipher::class,
                null,
                null
            )
        )
    }

}
