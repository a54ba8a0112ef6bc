/*
 * Registers billing-related types into a Koin Module as seven root-scope singletons and one
 * factory, each backed by a provider object that Koin invokes when the type is first needed. Every
 * block follows the same steps: wrap a BeanDefinition in an instance factory, index it under its
 * primary type and, for singletons, queue it for eager creation when the module is createdAtStart.
 * The file-level suppressions and opt-in let it reach Koin's internal module members, and the
 * stateless shared instance serves as a Module-to-Unit lambda.
 */
@file:Suppress("INVISIBLE_MEMBER", "INVISIBLE_REFERENCE")
@file:OptIn(org.koin.core.annotation.KoinInternalApi::class)

package app.di

import analytics.ConnectedDeviceTracker
import app.billing.BillingService
import app.billing.PurchaseStore
import app.billing3.PlanLabelProvider
import app.billing3.ProductIdCatalogue
import app.devices.store.DeviceRepository
import billing6.BillingListener
import com.belverel.sw.ion.billing.database.BillingDatabase
import org.koin.core.definition.BeanDefinition
import org.koin.core.definition.Kind
import org.koin.core.instance.FactoryInstanceFactory
import org.koin.core.instance.SingleInstanceFactory
import org.koin.core.module.Module
import org.koin.core.registry.ScopeRegistry

internal class BillingModuleDefinition private constructor() : Function1<Module, Unit> {
  public fun defineBillingModule(module: Module) {
    val provider1 = BillingDatabaseProvider
    val qualifiers1 = ScopeRegistry.Companion
    // With no qualifier and an empty secondary-type list, BillingDatabase is found only by its own
    // class, from any scope; SingleInstanceFactory builds it once and returns that object
    // afterwards.
    var instance1: SingleInstanceFactory<*> = SingleInstanceFactory(BeanDefinition(qualifiers1.rootScopeQualifier,
        BillingDatabase::class, null, provider1, Kind.Singleton, emptyList()))
    // Indexing is what makes lookups find this factory; building the factory alone registers
    // nothing.
    module.indexPrimaryType(instance1)
    // With the flag false, the singleton is first built by whichever get<BillingDatabase>() runs
    // first; with it true, Koin builds it during startup.
    if (module._createdAtStart) {
      module.prepareForCreationAtStart(instance1)
    }

    Pair(module, instance1)
    val provider2 = PurchaseDaoProvider
    val qualifiers2 = ScopeRegistry.Companion
    // Reassigning instance1 leaves the earlier registration intact, since the module already holds
    // that factory. This entry serves DeviceRepository through PurchaseDaoProvider.
    instance1 = SingleInstanceFactory(BeanDefinition(qualifiers2.rootScopeQualifier,
        DeviceRepository::class, null, provider2, Kind.Singleton, emptyList()))
    module.indexPrimaryType(instance1)
    if (module._createdAtStart) {
      module.prepareForCreationAtStart(instance1)
    }

    Pair(module, instance1)
    val provider3 = BillingManagerProvider
    val qualifiers3 = ScopeRegistry.Companion
    instance1 = SingleInstanceFactory(BeanDefinition(qualifiers3.rootScopeQualifier,
        BillingService::class, null, provider3, Kind.Singleton, emptyList()))
    module.indexPrimaryType(instance1)
    if (module._createdAtStart) {
      module.prepareForCreationAtStart(instance1)
    }

    Pair(module, instance1)
    val provider4 = ProductConfigProvider
    val qualifiers4 = ScopeRegistry.Companion
    instance1 = SingleInstanceFactory(BeanDefinition(qualifiers4.rootScopeQualifier,
        ProductIdCatalogue::class, null, provider4, Kind.Singleton, emptyList()))
    module.indexPrimaryType(instance1)
    if (module._createdAtStart) {
      module.prepareForCreationAtStart(instance1)
    }

    Pair(module, instance1)
    val provider5 = BillingBroadcastProvider
    val qualifiers5 = ScopeRegistry.Companion
    instance1 = SingleInstanceFactory(BeanDefinition(qualifiers5.rootScopeQualifier,
        PurchaseStore::class, null, provider5, Kind.Singleton, emptyList()))
    module.indexPrimaryType(instance1)
    if (module._createdAtStart) {
      module.prepareForCreationAtStart(instance1)
    }

    Pair(module, instance1)
    val provider6 = PurchaseHelperProvider
    val qualifiers6 = ScopeRegistry.Companion
    instance1 = SingleInstanceFactory(BeanDefinition(qualifiers6.rootScopeQualifier,
        ConnectedDeviceTracker::class, null, provider6, Kind.Singleton, emptyList()))
    module.indexPrimaryType(instance1)
    if (module._createdAtStart) {
      module.prepareForCreationAtStart(instance1)
    }

    Pair(module, instance1)
    val provider7 = BillingFactoryProvider
    val qualifiers7 = ScopeRegistry.Companion
    // Registered as a factory: a new instance on every lookup, never created at start
    var instance2 = FactoryInstanceFactory(BeanDefinition(qualifiers7.rootScopeQualifier,
        PlanLabelProvider::class, null, provider7, Kind.Factory, emptyList()))
    module.indexPrimaryType(instance2)
    Pair(module, instance2)
    val provider8 = BillingRepositoryProvider
    val qualifiers8 = ScopeRegistry.Companion
    // Providers look up their own dependencies only when invoked, so the order of these blocks
    // does not limit which of these types one provider may request.
    instance1 = SingleInstanceFactory(BeanDefinition(qualifiers8.rootScopeQualifier,
        BillingListener::class, null, provider8, Kind.Singleton, emptyList()))
    module.indexPrimaryType(instance1)
    if (module._createdAtStart) {
      module.prepareForCreationAtStart(instance1)
    }

    Pair(module, instance1)
  }

  override operator fun invoke(module: Module): Unit {
    defineBillingModule(module)
  }

  companion object {
    val instance: BillingModuleDefinition = BillingModuleDefinition()
  }
}
