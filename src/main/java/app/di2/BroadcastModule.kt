/*
 * Module body that registers CoreServiceStarter as a singleton, with its constructor arguments
 * resolved by type on first use.
 */
package app.di2

import app.service.CoreServiceStarter
import org.koin.core.module.Module
import org.koin.core.module.dsl.singleOf

/**
 * Starts the core monitor service through local broadcasts.
 */
internal object BroadcastModule : (Module) -> Unit {
    override fun invoke(module: Module) {
        module.singleOf(::CoreServiceStarter)
    }
}
