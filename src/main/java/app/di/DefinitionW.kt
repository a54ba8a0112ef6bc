package app.di

import analytics.AnalyticsEventForwarder
import analytics.AnalyticsTracker
import app.cloud.events.AuthProvider
import org.koin.core.parameter.ParametersHolder
import app.scope.ParametersFactory

internal object DefinitionW : (ParametersFactory, ParametersHolder) -> AuthProvider {
    override fun invoke(defs: ParametersFactory, parma: ParametersHolder): AuthProvider {
        // AuthProvider is answered with an AnalyticsEventForwarder that wraps the registered
        // tracker.
        return AnalyticsEventForwarder(defs.get(AnalyticsTracker::class, null, null) as AnalyticsTracker)
    }
}
