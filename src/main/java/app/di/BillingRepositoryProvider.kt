package app.di

import analytics.ConnectedDeviceTracker
import billing6.BillingListener
import org.koin.core.parameter.ParametersHolder
import org.koin.core.scope.Scope

// A separate tracker instance, bound as the billing listener.
internal object BillingRepositoryProvider : (Scope, ParametersHolder) -> BillingListener {

    override fun invoke(scope: Scope, parameters: ParametersHolder): BillingListener {
        // Built directly instead of through get(), so state in this listener is not shared with
        // trackers resolved elsewhere.
        return ConnectedDeviceTracker(scope.get(), scope.get())
    }
}
