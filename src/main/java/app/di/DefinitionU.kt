/*
 * Creates CloudDeviceActions from the application package name, taken from the Android context
 * held by the Koin scope; the call parameters are not used.
 */
package app.di

import org.koin.android.ext.koin.androidContext
import org.koin.core.parameter.ParametersHolder
import org.koin.core.scope.Scope
import com.belverel.galsalia.cloud.requests.CloudDeviceActions

internal object DefinitionU : (Scope, ParametersHolder) -> CloudDeviceActions {
    override fun invoke(defs: Scope, params: ParametersHolder): CloudDeviceActions {
        val packageName = defs.androidContext().getPackageName()
        return CloudDeviceActions(packageName)
    }
}
