/*
 * Koin definition function that builds a FirebaseCloudStore from the app's package name and three
 * services taken from the calling scope. The parameters argument is never read.
 */
package app.di

import app.billing.BillingService
import app.cloud.sync.FirebaseCloudStore
import app.devices2.LocalDeviceIdResolver
import auth2.GoogleSignInService
import org.koin.android.ext.koin.androidContext
import org.koin.core.parameter.ParametersHolder
import org.koin.core.scope.Scope

class AppInfoProvider : Function2<Scope, ParametersHolder, FirebaseCloudStore> {

    override fun invoke(scope: Scope, parameters: ParametersHolder): FirebaseCloudStore {
        // androidContext() fails if Koin was started without an Android context; the null
        // qualifier and null parameters pick each type's default binding.
        return FirebaseCloudStore(
            scope.androidContext().packageName,
            scope.get(
                GoogleSignInService::class,
                null,
                null
            ),
            scope.get(
                LocalDeviceIdResolver::class,
                null,
                null
            ),
            scope.get(BillingService::class, null, null)
        )
    }

}
