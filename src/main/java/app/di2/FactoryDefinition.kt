/*
 * Koin definition that builds NotificationTextBuilder from the application context and two
 * arguments resolved by type; the parameters are ignored.
 */
package app.di2

import app.notification.NotificationTextBuilder
import org.koin.android.ext.koin.androidContext
import org.koin.core.parameter.ParametersHolder
import org.koin.core.scope.Scope

internal object FactoryDefinition : (Scope, ParametersHolder) -> NotificationTextBuilder {
    override fun invoke(scope: Scope, parameters: ParametersHolder): NotificationTextBuilder =
        NotificationTextBuilder(scope.androidContext(), scope.get(), scope.get())
}
