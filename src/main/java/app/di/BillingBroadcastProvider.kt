/*
 * Builds a PurchaseStore for Koin from the Android context and two dependencies resolved from the
 * same scope.
 */
package app.di

import app.billing.PurchaseStore
import org.koin.android.ext.koin.androidContext
import org.koin.core.parameter.ParametersHolder
import org.koin.core.scope.Scope

internal object BillingBroadcastProvider : (Scope, ParametersHolder) -> PurchaseStore {

    override fun invoke(scope: Scope, parameters: ParametersHolder): PurchaseStore {
        // Both get() calls resolve by the constructor's parameter types in those positions, and
        // the parameters argument goes unused.
        return PurchaseStore(
            context = scope.androidContext(),
            scope.get(),
            scope.get()
        )
    }
}
