@file:OptIn(KoinInternalApi::class)

package app.scope

import android.content.ComponentCallbacks
import org.koin.android.scope.AndroidScopeComponent
import org.koin.core.annotation.KoinInternalApi
import org.koin.core.component.KoinComponent
import org.koin.core.component.KoinScopeComponent
import org.koin.core.context.GlobalContext
import org.koin.core.scope.Scope

/**
 * Scope of this [ComponentCallbacks]: its own scope when it has one,
 * otherwise the root scope of its Koin instance or of the global one.
 */
fun ComponentCallbacks.scopeOf(): Scope = when (this) {
    is AndroidScopeComponent -> scope
    is KoinScopeComponent -> scope
    is KoinComponent -> getKoin().scopeRegistry.rootScope
    else -> GlobalContext.get().scopeRegistry.rootScope
}

@JvmName("scopeOfComponent")
fun scopeOf(component: ComponentCallbacks): Scope = component.scopeOf()
