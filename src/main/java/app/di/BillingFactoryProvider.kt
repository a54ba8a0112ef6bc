/*
 * Creates a PlanLabelProvider for Koin from the Android context alone and does not read the
 * definition parameters.
 */
package app.di

import app.billing3.PlanLabelProvider
import org.koin.android.ext.koin.androidContext
import org.koin.core.parameter.ParametersHolder
import org.koin.core.scope.Scope

internal object BillingFactoryProvider : (Scope, ParametersHolder) -> PlanLabelProvider {

    override fun invoke(scope: Scope, parameters: ParametersHolder): PlanLabelProvider {
        return PlanLabelProvider(scope.androidContext())
    }
}
