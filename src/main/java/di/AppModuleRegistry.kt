package di

import app.di.geoModule
import org.koin.core.module.Module

/**
 * Modules loaded beside the Application's own list: billing.
 */
object AppModuleRegistry {
    fun modules(): List<Module> = listOf(geoModule)
}
