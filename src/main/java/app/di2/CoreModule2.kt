package app.di2

import app.weltetro.FleetChatsManager
import app.weltetro.ResourceFormatter
import app.weltetro.WelteTroSummaryManager
import org.koin.core.module.Module
import org.koin.core.module.dsl.singleOf

/**
 * The AI back end's chat and summary clients and their prompt texts.
 */
internal object CoreModule2 : (Module) -> Unit {
    override fun invoke(module: Module) {
        module.singleOf(::ResourceFormatter)
        module.singleOf(::FleetChatsManager)
        module.singleOf(::WelteTroSummaryManager)
    }
}
