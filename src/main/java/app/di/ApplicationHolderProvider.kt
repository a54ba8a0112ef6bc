/*
 * Koin definition function that builds a GoogleSignInService from the Android context registered
 * with Koin, ignoring any parameters.
 */
package app.di

import auth2.GoogleSignInService
import org.koin.android.ext.koin.androidContext
import org.koin.core.parameter.ParametersHolder
import org.koin.core.scope.Scope

class ApplicationHolderProvider : Function2<Scope, ParametersHolder, GoogleSignInService> {

    override fun invoke(scope: Scope, parameters: ParametersHolder): GoogleSignInService {
        return GoogleSignInService(scope.androidContext())
    }

}
