package app.di

import org.koin.android.ext.koin.androidContext
import org.koin.core.parameter.ParametersHolder
import app.scope.ParametersFactory
import com.belverel.galsalia.cloud.requests.CloudDeviceActions

internal object DefinitionU : (ParametersFactory, ParametersHolder) -> CloudDeviceActions {
    override fun invoke(defs: ParametersFactory, parma: ParametersHolder): CloudDeviceActions {
        // Built from the package name alone. Nothing else is resolved from the factory.
        val packageName = defs.androidContext().getPackageName()
        return CloudDeviceActions(packageName)
    }
}
