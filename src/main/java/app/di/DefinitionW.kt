/*
 * Satisfies AuthProvider requests with a new AnalyticsEventForwarder wrapping the AnalyticsTracker
 * from the Koin scope.
 */
package app.di

import analytics.AnalyticsEventForwarder
import analytics.AnalyticsTracker
import app.cloud.events.AuthProvider
import org.koin.core.parameter.ParametersHolder
import org.koin.core.scope.Scope

internal object DefinitionW : (Scope, ParametersHolder) -> AuthProvider {
    override fun invoke(defs: Scope, params: ParametersHolder): AuthProvider {
        // Each call builds a fresh forwarder; whether it is shared depends on how this definition
        // is registered.
        return AnalyticsEventForwarder(defs.get(AnalyticsTracker::class, null, null))
    }
}
