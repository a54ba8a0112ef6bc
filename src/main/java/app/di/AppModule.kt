/*
 * Registers six definitions into a Koin module by building BeanDefinition objects and instance
 * factories directly, the same steps Koin's single and factory DSL performs. Five are singletons
 * and IonEventReceiver is a factory. All are bound in the root scope with no qualifier and no
 * secondary types. Singletons are queued for eager creation only when the module was declared
 * createdAtStart. Callers pass a Module to invoke, or to configure or the shared instance.
 */
@file:OptIn(org.koin.core.annotation.KoinInternalApi::class)
// Koin keeps these members internal to its inline DSL; the registrations below call them directly.
@file:Suppress("INVISIBLE_MEMBER", "INVISIBLE_REFERENCE")

package app.di

import app.billing2.BillingReceiverRegistrar
import app.broadcast.BroadcastRegistrar
import app.broadcast.IonEventReceiver
import androidx.localbroadcastmanager.content.LocalBroadcastManager
import com.belverel.sw.ion.billing.broadcasts.BillingBroadcastMap
import com.belverel.sw.ion.broadcasts.IonBroadcastMap
import org.koin.core.definition.BeanDefinition
import org.koin.core.definition.Kind
import org.koin.core.instance.FactoryInstanceFactory
import org.koin.core.instance.SingleInstanceFactory
import org.koin.core.module.Module
import org.koin.core.registry.ScopeRegistry

class AppModule : Function1<Module, Unit> {

    override fun invoke(module: Module) {
        // Each block below builds a BeanDefinition keyed on the root scope and the exact class,
        // with no qualifier and no secondary types, so a lookup must ask for that class and not a
        // supertype or interface.
        val currentExtendedRefWatcher = IonBroadcastMapFactory
        val qualifier = ScopeRegistry.rootScopeQualifier
        val kind = Kind.Singleton
        val bean = BeanDefinition(qualifier, IonBroadcastMap::class, null, currentExtendedRefWatcher, kind, emptyList())

        // SingleInstanceFactory creates the instance on first lookup and returns that same object
        // afterwards.
        val next = SingleInstanceFactory<IonBroadcastMap>(bean)
        // indexPrimaryType files the factory under its type, qualifier and scope; without it Koin
        // cannot find the definition.
        module.indexPrimaryType(next)
        // Only a module declared createdAtStart queues the singleton for creation at startup;
        // otherwise creation waits for the first lookup.
        if (module._createdAtStart) {
            module.prepareForCreationAtStart(next)
        }

        Pair(module, next)

        val currentExtendedRefWatcher3 = BroadcastReceiverFactory
        val qualifier3 = ScopeRegistry.rootScopeQualifier
        val kind3 = Kind.Singleton
        val bean3 = BeanDefinition(qualifier3, BroadcastRegistrar::class, null, currentExtendedRefWatcher3, kind3, emptyList())

        val next3 = SingleInstanceFactory<BroadcastRegistrar>(bean3)
        module.indexPrimaryType(next3)
        if (module._createdAtStart) {
            module.prepareForCreationAtStart(next3)
        }

        Pair(module, next3)

        val currentExtendedRefWatcher4 = BroadcastHelperFactory
        val qualifier4 = ScopeRegistry.rootScopeQualifier
        val kind4 = Kind.Singleton
        val bean4 = BeanDefinition(qualifier4, LocalBroadcastManager::class, null, currentExtendedRefWatcher4, kind4, emptyList())

        val next4 = SingleInstanceFactory<LocalBroadcastManager>(bean4)
        module.indexPrimaryType(next4)
        if (module._createdAtStart) {
            module.prepareForCreationAtStart(next4)
        }

        Pair(module, next4)

        val currentExtendedRefWatcher5 = IonEventReceiverFactory
        val qualifier5 = ScopeRegistry.rootScopeQualifier
        val kind5 = Kind.Factory
        val bean5 = BeanDefinition(qualifier5, IonEventReceiver::class, null, currentExtendedRefWatcher5, kind5, emptyList())

        // FactoryInstanceFactory builds a new IonEventReceiver on every lookup, and it is never
        // queued for eager creation, whatever the module's flag.
        val next5 = FactoryInstanceFactory<IonEventReceiver>(bean5)
        module.indexPrimaryType(next5)

        Pair(module, next5)

        val currentExtendedRefWatcher6 = BillingBroadcastMapFactory
        val qualifier6 = ScopeRegistry.rootScopeQualifier
        val kind6 = Kind.Singleton
        val bean6 = BeanDefinition(qualifier6, BillingBroadcastMap::class, null, currentExtendedRefWatcher6, kind6, emptyList())

        val next6 = SingleInstanceFactory<BillingBroadcastMap>(bean6)
        module.indexPrimaryType(next6)
        if (module._createdAtStart) {
            module.prepareForCreationAtStart(next6)
        }

        Pair(module, next6)

        val currentExtendedRefWatcher7 = BillingReceiverFactory
        val qualifier7 = ScopeRegistry.rootScopeQualifier
        val kind7 = Kind.Singleton
        val bean7 = BeanDefinition(qualifier7, BillingReceiverRegistrar::class, null, currentExtendedRefWatcher7, kind7, emptyList())

        val next7 = SingleInstanceFactory<BillingReceiverRegistrar>(bean7)
        module.indexPrimaryType(next7)
        if (module._createdAtStart) {
            module.prepareForCreationAtStart(next7)
        }

        Pair(module, next7)
    }

    /**
     * Delegates to invoke, so both register the same six definitions.
     */
    fun configure(module: Module) = invoke(module)

    companion object {
        // AppModule has no fields, so one shared instance can configure any module.
        val instance: AppModule = AppModule()
    }
}
