/*
 * Koin definition that builds ChargeStateSender from the application context and one argument
 * resolved by type; the parameters are ignored.
 */
package app.di2

import app.devicedata.ChargeStateSender
import org.koin.android.ext.koin.androidContext
import org.koin.core.parameter.ParametersHolder
import org.koin.core.scope.Scope

internal object ChargeDefinition : (Scope, ParametersHolder) -> ChargeStateSender {
    override fun invoke(scope: Scope, parameters: ParametersHolder): ChargeStateSender =
        ChargeStateSender(scope.androidContext(), scope.get())
}
