package app.di

import org.koin.core.module.Module

/** Adds the definitions of this module body to [module]. */
fun ((Module) -> Unit).declare(module: Module) = invoke(module)

/** Adds this module's definitions to [module]. */
fun Module.declare(module: Module) = module.includes(this)
