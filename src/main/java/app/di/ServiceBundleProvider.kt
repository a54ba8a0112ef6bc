/*
 * Koin definition function that assembles DeviceInfoSync from the context, cloud store, the
 * device-info encoder and decoder, the purchase and products listeners, the cloud device
 * repository, the device id resolver and CloudIntentKeys.
 */
package app.di

import android.content.Context
import app.battery.repository.CloudDeviceRepository
import app.callbacks.ProductsListener
import app.callbacks.PurchaseListener
import app.cloud.sync.FirebaseCloudStore
import app.devices2.LocalDeviceIdResolver
import app.sync2.DeviceInfoSync
import cloud.CloudIntentKeys
import deviceinfo.DeviceInfoDecoder
import deviceinfo.DeviceInfoEncoder
import org.koin.core.parameter.ParametersHolder
import org.koin.core.scope.Scope

class ServiceBundleProvider : Function2<Scope, ParametersHolder, DeviceInfoSync> {

    override fun invoke(scope: Scope, parameters: ParametersHolder): DeviceInfoSync {
        // Each of the nine arguments is the type's default binding, fetched in constructor order
        // with no parameters; the parameters passed to invoke are never forwarded, and a missing
        // definition fails the whole call.
        return DeviceInfoSync(
            scope.get(Context::class, null, null),
            scope.get(FirebaseCloudStore::class, null, null),
            scope.get(DeviceInfoEncoder::class, null, null),
            scope.get(DeviceInfoDecoder::class, null, null),
            scope.get(PurchaseListener::class, null, null),
            scope.get(ProductsListener::class, null, null),
            scope.get(
                CloudDeviceRepository::class,
                null,
                null
            ),
            scope.get(LocalDeviceIdResolver::class, null, null),
            scope.get(CloudIntentKeys::class, null, null)
        )
    }

}
