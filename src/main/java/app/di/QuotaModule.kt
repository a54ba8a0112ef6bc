/*
 * Module body that adds two definition groups through declare and one singleton from a shared
 * definition function.
 */
package app.di

import org.koin.core.module.Module

/**
 * Battery alert state and the exact alarm check.
 */
internal object QuotaModule : (Module) -> Unit {
    override fun invoke(module: Module) {
        UsageFactory.declare(module)
        ChannelFactory.declare(module)
        module.single(definition = IonBroadcastFactory.instance)
    }
}
