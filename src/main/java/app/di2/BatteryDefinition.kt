/*
 * Koin definition that builds BatteryStateReader from the application context and two arguments
 * resolved by type; the parameters are ignored.
 */
package app.di2

import app.battery3.BatteryStateReader
import org.koin.android.ext.koin.androidContext
import org.koin.core.parameter.ParametersHolder
import org.koin.core.scope.Scope

internal object BatteryDefinition : (Scope, ParametersHolder) -> BatteryStateReader {
    override fun invoke(scope: Scope, parameters: ParametersHolder): BatteryStateReader =
        BatteryStateReader(scope.androidContext(), scope.get(), scope.get())
}
