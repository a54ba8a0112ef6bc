/*
 * Koin definition function that assembles RequestSync from a Context, the cloud store, the request
 * encoder and decoder, the local device id resolver, CloudIntentKeys and a CloudRequestFactory,
 * all from the calling scope.
 */
package app.di

import android.content.Context
import app.cloud.sync.FirebaseCloudStore
import app.cloudrequest.CloudRequestFactory
import app.devices2.LocalDeviceIdResolver
import app.sync2.RequestSync
import cloud.CloudIntentKeys
import cloud.rentarex.CloudRequestDecoder
import cloud.rentarex.CloudRequestEncoder
import org.koin.core.parameter.ParametersHolder
import org.koin.core.scope.Scope

class NotificationServiceProvider : Function2<Scope, ParametersHolder, RequestSync> {

    override fun invoke(scope: Scope, parameters: ParametersHolder): RequestSync {
        // Context is looked up as a plain default binding rather than through androidContext(), so
        // a missing context surfaces as Koin's general missing-definition error; the other six
        // resolve left to right in constructor order.
        return RequestSync(
            scope.get(Context::class, null, null),
            scope.get(FirebaseCloudStore::class, null, null),
            scope.get(
                CloudRequestEncoder::class,
                null,
                null
            ),
            scope.get(
                CloudRequestDecoder::class,
                null,
                null
            ),
            scope.get(
                LocalDeviceIdResolver::class,
                null,
                null
            ),
            scope.get(CloudIntentKeys::class, null, null),
            scope.get(CloudRequestFactory::class, null, null)
        )
    }

}
