/*
 * Module body whose only content is DataRepositoryModule's definitions, added through declare.
 */
package app.di

import org.koin.core.module.Module

/**
 * The connection check of the battery monitor.
 */
internal object SensorModule : (Module) -> Unit {
    override fun invoke(module: Module) {
        DataRepositoryModule.declare(module)
    }
}
