/*
 * Answers SignInService requests with whatever the scope resolves for GoogleSignInService, binding
 * the interface to that implementation.
 */
package app.di

import auth2.GoogleSignInService
import auth2.SignInService
import org.koin.core.parameter.ParametersHolder
import org.koin.core.scope.Scope

internal object DefinitionV : (Scope, ParametersHolder) -> SignInService {
    override fun invoke(defs: Scope, params: ParametersHolder): SignInService {
        return defs.get(GoogleSignInService::class, null, null)
    }
}
