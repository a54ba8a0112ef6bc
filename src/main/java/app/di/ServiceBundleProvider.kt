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

/**
 * Koin definition for DeviceInfoSync. Each dependency is looked up with no qualifier and no
 * parameters, so each needs a default binding or get throws.
 */
class ServiceBundleProvider : Function2<Scope, ParametersHolder, DeviceInfoSync> {

    override fun invoke(scope: Scope, parameters: ParametersHolder): DeviceInfoSync {
        // Arguments are positional, so their order must match the DeviceInfoSync constructor. The
        // caller's parameters are never read.
        return DeviceInfoSync(
            scope.get(Context::class, null, null) as Context,
            scope.get(FirebaseCloudStore::class, null, null) as FirebaseCloudStore,
            scope.get(DeviceInfoEncoder::class, null, null) as DeviceInfoEncoder,
            scope.get(DeviceInfoDecoder::class, null, null) as DeviceInfoDecoder,
            scope.get(PurchaseListener::class, null, null) as PurchaseListener,
            scope.get(ProductsListener::class, null, null) as ProductsListener,
            scope.get(
                CloudDeviceRepository::class,
                null,
                null
            ) as CloudDeviceRepository,
            scope.get(LocalDeviceIdResolver::class, null, null) as LocalDeviceIdResolver,
            scope.get(CloudIntentKeys::class, null, null) as CloudIntentKeys
        )
    }

}
