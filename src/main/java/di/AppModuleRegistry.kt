/*
 * Each call builds a new Koin module whose definitions are supplied by the billing module
 * definition.
 */
package di

import app.di.BillingModuleDefinition
import org.koin.core.module.Module
import org.koin.dsl.module

/**
 * Modules loaded beside the Application's own list: billing.
 */
object AppModuleRegistry {
    fun modules(): List<Module> = listOf(module { BillingModuleDefinition.instance.defineBillingModule(this) })
}
