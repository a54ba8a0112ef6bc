package app.di

import org.koin.android.ext.koin.androidContext
import org.koin.core.parameter.ParametersHolder
import app.scope.ParametersFactory
import cloud.CloudIntentKeys

internal object DefinitionR : (ParametersFactory, ParametersHolder) -> CloudIntentKeys {
    override fun invoke(defs: ParametersFactory, parma: ParametersHolder): CloudIntentKeys {
        // CloudIntentKeys takes only the package name, so its keys follow the installed
        // application id.
        val packageName = defs.androidContext().getPackageName()
        return CloudIntentKeys(packageName)
    }
}
