/*
 * Constructs a ConnectedDeviceTracker under its own type, apart from any instance bound as
 * BillingListener; both arguments resolve by type.
 */
package app.di

import analytics.ConnectedDeviceTracker
import org.koin.core.parameter.ParametersHolder
import org.koin.core.scope.Scope

internal object PurchaseHelperProvider : (Scope, ParametersHolder) -> ConnectedDeviceTracker {

    override fun invoke(scope: Scope, parameters: ParametersHolder)
            : ConnectedDeviceTracker {
        return ConnectedDeviceTracker(scope.get(), scope.get())
    }
}
