/*
 * Module body that adds five groups of definitions through declare, then registers
 * RemoteMonitorCoordinator as a singleton whose constructor arguments Koin resolves by type on
 * first use.
 */
package app.di

import com.belverel.sw.ion.service.RemoteMonitorCoordinator
import org.koin.core.module.Module
import org.koin.core.module.dsl.singleOf

/**
 * The periodic monitor, its alarms and actions, and the charge and discharge monitors.
 */
internal object JobModule : (Module) -> Unit {
    override fun invoke(module: Module) {
        BroadcastHandlerFactory.declare(module)
        ContextListenerFactory.declare(module)
        SyncCoordinatorFactory.declare(module)
        ServiceBundleFactory.declare(module)
        DeviceStatusFactory.declare(module)
        module.singleOf(::RemoteMonitorCoordinator)
    }
}
