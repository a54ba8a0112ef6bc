package app.di

import org.koin.core.module.Module

/**
 * Battery alert state, the exact alarm check and the multi-day summaries.
 */
internal object QuotaModule : (Module) -> Unit {
    override fun invoke(module: Module) {
        UsageFactory.declare(module)
        ChannelFactory.declare(module)
        module.single(definition = IonBroadcastFactory.instance)
    }
}
