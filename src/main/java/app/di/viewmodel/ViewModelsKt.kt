/*
 * Builds a ViewModelProvider.Factory that lets Koin create view models of a given class from a
 * dependency scope.
 */
package app.di.viewmodel

import android.os.Bundle
import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider
import androidx.lifecycle.ViewModelStoreOwner
import androidx.savedstate.SavedStateRegistryOwner
import kotlin.reflect.KClass
import org.koin.core.parameter.ParametersHolder
import org.koin.core.qualifier.Qualifier
import org.koin.core.scope.Scope
import org.koin.viewmodel.factory.KoinViewModelFactory

fun <VM : ViewModel> createViewModel(owner: ViewModelStoreOwner, clazz: KClass<VM>, qualifier: Qualifier?, parameters: (() -> ParametersHolder)?, state: (() -> Bundle)?, scope: Scope): ViewModelProvider.Factory {
    val savedStateOwner = if ((state != null) && (owner is SavedStateRegistryOwner)) owner else null
    // Koin resolves clazz inside scope, using qualifier to pick among definitions and, when
    // parameters is non-null, calling it for constructor arguments.
    return KoinViewModelFactory(clazz, scope,
        qualifier, parameters
    )
}
