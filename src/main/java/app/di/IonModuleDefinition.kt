/*
 * Registers the app's preference and configuration types into a Koin Module as nine root-scope
 * singletons, each backed by the shared instance of a definition class in this package. The
 * file-level suppressions and opt-in let it call Koin's internal module members. EnumPrefs is the
 * base: GeneralConfigRepository, MonitorConfigStore, AppPreferences and DeviceUpdateStore are
 * built from it, and MonitorConfigStore in turn backs ConfigCallback and MonitorConfigMigration.
 */
@file:Suppress("INVISIBLE_MEMBER", "INVISIBLE_REFERENCE")
@file:OptIn(org.koin.core.annotation.KoinInternalApi::class)

package app.di

import app.callback.ConfigCallback
import app.config.AppPreferences
import app.config2.GeneralConfigRepository
import app.monitor3.MonitorConfigMigration
import app.monitor3.MonitorConfigStore
import app.prefs.EnumPrefs
import app.prefs.SharedPrefs
import com.belverel.galsalia.config.MonitorConfigJsonConverter
import device.update.DeviceUpdateStore
import org.koin.core.definition.BeanDefinition
import org.koin.core.definition.Kind
import org.koin.core.instance.SingleInstanceFactory
import org.koin.core.module.Module
import org.koin.core.registry.ScopeRegistry

internal class IonModuleDefinition private constructor() : Function1<Module, Unit> {
  public fun defineIonModule(module: Module) {
    val provider1 = SharedPrefsDefinition.instance
    val qualifiers1 = ScopeRegistry.Companion
    // No qualifier and an empty secondary-type list mean SharedPrefs is found only by its own
    // class. SingleInstanceFactory builds it once and returns that object to every later lookup.
    var instance1: SingleInstanceFactory<*> = SingleInstanceFactory(BeanDefinition(qualifiers1.rootScopeQualifier,
        SharedPrefs::class, null, provider1, Kind.Singleton, emptyList()))
    module.indexPrimaryType(instance1)
    // With createdAtStart set on the module, every singleton here is built during Koin startup.
    // Otherwise, for example, requesting AppPreferences first builds EnumPrefs, then
    // AppPreferences, and a later DeviceUpdateStore request reuses that EnumPrefs.
    if (module._createdAtStart) {
      module.prepareForCreationAtStart(instance1)
    }

    Pair(module, instance1)
    val provider2 = EnumPrefsDefinition.instance
    val qualifiers2 = ScopeRegistry.Companion
    // EnumPrefs needs nothing from this module, and its dependents below would still resolve if
    // the blocks were reordered, because each provider looks up its dependencies only when
    // invoked.
    instance1 = SingleInstanceFactory(BeanDefinition(qualifiers2.rootScopeQualifier,
        EnumPrefs::class, null, provider2, Kind.Singleton, emptyList()))
    module.indexPrimaryType(instance1)
    if (module._createdAtStart) {
      module.prepareForCreationAtStart(instance1)
    }

    Pair(module, instance1)
    val provider3 = GeneralConfigRepositoryDefinition.instance
    val qualifiers3 = ScopeRegistry.Companion
    instance1 = SingleInstanceFactory(BeanDefinition(qualifiers3.rootScopeQualifier,
        GeneralConfigRepository::class, null, provider3, Kind.Singleton, emptyList()))
    module.indexPrimaryType(instance1)
    if (module._createdAtStart) {
      module.prepareForCreationAtStart(instance1)
    }

    Pair(module, instance1)
    val provider4 = MonitorConfigStoreDefinition.instance
    val qualifiers4 = ScopeRegistry.Companion
    instance1 = SingleInstanceFactory(BeanDefinition(qualifiers4.rootScopeQualifier,
        MonitorConfigStore::class, null, provider4, Kind.Singleton, emptyList()))
    module.indexPrimaryType(instance1)
    if (module._createdAtStart) {
      module.prepareForCreationAtStart(instance1)
    }

    Pair(module, instance1)
    val provider5 = ConfigCallbackDefinition.instance
    val qualifiers5 = ScopeRegistry.Companion
    // ConfigCallbackDefinition returns the MonitorConfigStore singleton, whose entry above has no
    // secondary types, so ConfigCallback needs this entry; both keys then lead to one object.
    instance1 = SingleInstanceFactory(BeanDefinition(qualifiers5.rootScopeQualifier,
        ConfigCallback::class, null, provider5, Kind.Singleton, emptyList()))
    module.indexPrimaryType(instance1)
    if (module._createdAtStart) {
      module.prepareForCreationAtStart(instance1)
    }

    Pair(module, instance1)
    val provider6 = MonitorConfigJsonConverterDefinition.instance
    val qualifiers6 = ScopeRegistry.Companion
    // MonitorConfigJsonConverterDefinition returns a Kotlin object, so the cached value is that
    // same object.
    instance1 = SingleInstanceFactory(BeanDefinition(qualifiers6.rootScopeQualifier,
        MonitorConfigJsonConverter::class, null, provider6, Kind.Singleton, emptyList()))
    module.indexPrimaryType(instance1)
    if (module._createdAtStart) {
      module.prepareForCreationAtStart(instance1)
    }

    Pair(module, instance1)
    val provider7 = MonitorConfigMigrationDefinition.instance
    val qualifiers7 = ScopeRegistry.Companion
    // MonitorConfigMigration receives the same MonitorConfigStore instance that ConfigCallback
    // lookups return.
    instance1 = SingleInstanceFactory(BeanDefinition(qualifiers7.rootScopeQualifier,
        MonitorConfigMigration::class, null, provider7, Kind.Singleton, emptyList()))
    module.indexPrimaryType(instance1)
    if (module._createdAtStart) {
      module.prepareForCreationAtStart(instance1)
    }

    Pair(module, instance1)
    val provider8 = AppPreferencesDefinition.instance
    val qualifiers8 = ScopeRegistry.Companion
    instance1 = SingleInstanceFactory(BeanDefinition(qualifiers8.rootScopeQualifier,
        AppPreferences::class, null, provider8, Kind.Singleton, emptyList()))
    module.indexPrimaryType(instance1)
    if (module._createdAtStart) {
      module.prepareForCreationAtStart(instance1)
    }

    Pair(module, instance1)
    val provider9 = DeviceUpdateStoreDefinition.instance
    val qualifiers9 = ScopeRegistry.Companion
    instance1 = SingleInstanceFactory(BeanDefinition(qualifiers9.rootScopeQualifier,
        DeviceUpdateStore::class, null, provider9, Kind.Singleton, emptyList()))
    module.indexPrimaryType(instance1)
    if (module._createdAtStart) {
      module.prepareForCreationAtStart(instance1)
    }

    Pair(module, instance1)
  }

  override operator fun invoke(module: Module): Unit {
    defineIonModule(module)
  }

  companion object {
    val instance: IonModuleDefinition = IonModuleDefinition()
  }
}
