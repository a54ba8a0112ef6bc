package app.di.viewmodel

import android.os.Bundle
import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider
import androidx.lifecycle.ViewModelStoreOwner
import androidx.savedstate.SavedStateRegistryOwner
import kotlin.reflect.KClass

fun <VM : ViewModel> createViewModel(owner: ViewModelStoreOwner, clazz: KClass<VM>, qualifier: q8.a_2?, parameters: (() -> p8.a_2)?, state: (() -> Bundle)?, scope: s8.a_2): ViewModelProvider.Factory {
    // Saved state is used only when a state supplier is given and the owner is a
    // SavedStateRegistryOwner; otherwise null is passed.
    val savedStateOwner = if ((state != null) && (owner is SavedStateRegistryOwner)) owner else null
    return f8.b_2.a(scope,
        f8.a_2(clazz, qualifier, state, parameters, owner, savedStateOwner)
    )
}
