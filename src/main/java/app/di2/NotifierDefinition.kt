/*
 * Koin definition for the BaseMonitorNotification type that always builds the
 * RemoteMonitorNotification subclass, from the application context and further arguments resolved
 * by type. Anything that injects the base type receives this subclass.
 */
package app.di2

import app.notification.BaseMonitorNotification
import app.notification.RemoteMonitorNotification
import org.koin.android.ext.koin.androidContext
import org.koin.core.parameter.ParametersHolder
import org.koin.core.scope.Scope

internal object NotifierDefinition : (Scope, ParametersHolder) -> BaseMonitorNotification {
    override fun invoke(scope: Scope, parameters: ParametersHolder): BaseMonitorNotification =
        RemoteMonitorNotification(
            scope.androidContext(),
            scope.get(),
            scope.get(),
            scope.get(),
            scope.get(),
            scope.get(),
            scope.get(),
            scope.get()
        )
}
