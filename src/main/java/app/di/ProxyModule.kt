/*
 * Module body that adds five singletons from shared definition functions, plus one type binding.
 */
package app.di

import app.battery5.DeviceConnectionRegistry
import app.callbacks.ProductsListener
import org.koin.core.module.Module

/**
 * Device names, connections and info of this phone and the devices it knows.
 */
internal object ProxyModule : (Module) -> Unit {
    override fun invoke(module: Module) {
        with(module) {
            single(definition = IonBroadcastRegistryFactory.instance)
            single(definition = IonSessionFactory.instance)
            // ProductsListener resolves to the DeviceConnectionRegistry singleton itself, so both
            // types share one instance; DeviceConnectionRegistry must be defined in another
            // started module.
            single<ProductsListener> { get<DeviceConnectionRegistry>() }
            single(definition = IonClientFactory.instance)
            single(definition = IonMonitorFactory.instance)
            single(definition = IonHandleFactory.instance)
        }
    }
}
