/*
 * Koin definition function that assembles MonitorConfigSync from nine scope dependencies: context,
 * cloud store, remote config, the config encoder and decoder, two callback types, CloudIntentKeys
 * and a CloudRequestFactory.
 */
package app.di

import android.content.Context
import app.callback.ConfigCallback
import app.callbacks.PurchaseListener
import app.cloud.sync.FirebaseCloudStore
import app.cloudrequest.CloudRequestFactory
import app.remoteconfig.RemoteConfigManager
import app.sync2.MonitorConfigSync
import cloud.CloudIntentKeys
import app.config.transfer.MonitorConfigDecoder
import app.config.transfer.MonitorConfigEncoder
import org.koin.core.parameter.ParametersHolder
import org.koin.core.scope.Scope

class ReportServiceProvider : Function2<Scope, ParametersHolder, MonitorConfigSync> {

    override fun invoke(scope: Scope, parameters: ParametersHolder): MonitorConfigSync {
        // All nine lookups use no qualifier or parameters and run left to right, so ConfigCallback
        // and PurchaseListener must each have a default binding in this scope or Koin throws
        // before MonitorConfigSync is built.
        return MonitorConfigSync(
            scope.get(Context::class, null, null),
            scope.get(FirebaseCloudStore::class, null, null),
            scope.get(RemoteConfigManager::class, null, null),
            scope.get(
                MonitorConfigEncoder::class,
                null,
                null
            ),
            scope.get(
                MonitorConfigDecoder::class,
                null,
                null
            ),
            scope.get(ConfigCallback::class, null, null),
            scope.get(PurchaseListener::class, null, null),
            scope.get(CloudIntentKeys::class, null, null),
            scope.get(CloudRequestFactory::class, null, null)
        )
    }

}
