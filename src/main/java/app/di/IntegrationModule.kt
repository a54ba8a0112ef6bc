/*
 * Module body that adds one singleton, built by the DefinitionR definition function.
 */
package app.di

import org.koin.core.module.Module

/**
 * Intent keys of the cloud requests.
 */
internal object IntegrationModule : (Module) -> Unit {
    override fun invoke(module: Module) {
        with(module) {
            single(definition = DefinitionR)
        }
    }
}
