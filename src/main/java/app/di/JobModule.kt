package app.di

import org.koin.core.module.Module

/**
 * The periodic monitor, its alarms and actions, and the charge and discharge monitors.
 */
internal object JobModule : (Module) -> Unit {
    override fun invoke(module: Module) {
        SyncCoordinatorFactory.declare(module)
        ServiceBundleFactory.declare(module)
        DeviceStatusFactory.declare(module)
    }
}
