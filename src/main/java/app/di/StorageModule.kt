/*
 * Module body that builds the database singleton and exposes its DAOs, three shared definitions,
 * and two battery state repositories whose constructor arguments are resolved by type.
 */
package app.di

import app.battery.repository.BatteryStateRepository
import app.battery.repository.SuspendBatteryStateRepository
import org.koin.core.module.Module
import org.koin.core.module.dsl.singleOf
import strange.watch.longevity.ion.database.MainDatabase

/**
 * The Room database, its DAOs and the repositories over them.
 */
internal object StorageModule : (Module) -> Unit {
    override fun invoke(module: Module) {
        with(module) {
            single(definition = MainDatabaseFactory.instance)
            // Each DAO is read from the one MainDatabase singleton when it is first requested, so
            // every DAO shares that database instance.
            single { get<MainDatabase>().batteryLogDao }
            single { get<MainDatabase>().cloudDeviceDao }
            single { get<MainDatabase>().connectedDeviceDao }
            single { get<MainDatabase>().summaryDao }
            single(definition = IonDispatcherFactory.instance)
            single(definition = IonSchedulerFactory.instance)
            single(definition = IonServiceFactory.instance)
            singleOf(::BatteryStateRepository)
            singleOf(::SuspendBatteryStateRepository)
        }
    }
}
