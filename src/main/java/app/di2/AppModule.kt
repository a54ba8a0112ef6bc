/*
 * Registers five definitions as Koin singletons and FactoryDefinition as a factory, so each
 * injection of that one gets a new instance.
 */
package app.di2

import org.koin.core.module.Module

internal object AppModule : (Module) -> Unit {

    override fun invoke(module: Module) {
        module.single(definition = ConfigDefinition)
        module.single(definition = BatteryDefinition)
        module.single(definition = ChargeDefinition)
        module.single(definition = CloudDefinition)
        module.factory(definition = FactoryDefinition)
        module.single(definition = NotifierDefinition)
    }

}
