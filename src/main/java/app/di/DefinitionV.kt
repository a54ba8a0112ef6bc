package app.di

import auth2.GoogleSignInService
import auth2.SignInService
import org.koin.core.parameter.ParametersHolder
import app.scope.ParametersFactory

internal object DefinitionV : (ParametersFactory, ParametersHolder) -> SignInService {
    override fun invoke(defs: ParametersFactory, parma: ParametersHolder): SignInService {
        // Callers asking for SignInService receive the registered GoogleSignInService.
        return defs.get(GoogleSignInService::class, null, null) as SignInService
    }
}
