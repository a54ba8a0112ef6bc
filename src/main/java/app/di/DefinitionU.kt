package app.di

import org.koin.android.ext.koin.androidContext as getContext
import org.koin.core.parameter.ParametersHolder as DefinitionParameters
import app.scope.ParametersFactory
import com.belverel.galsalia.cloud.requests.CloudDeviceActions

internal object DefinitionU : (ParametersFactory, DefinitionParameters) -> CloudDeviceActions {
    override fun invoke(defs: ParametersFactory, parma: DefinitionParameters): CloudDeviceActions {
        // Built from the package name alone. Nothing else is resolved from the factory.
        val packageName = defs.getContext().getPackageName()
        return CloudDeviceActions(packageName)
    }
}
