/*
 * Module body that adds the chat API, its auth service, the credentials and four classes resolved
 * by type. Each single is built the first time it is requested and is reused after that.
 */
package app.di2

import app.auth.AuthRepository
import app.config.AppPreferences
import app.remoteconfig.RemoteConfigManager
import app.weltetro.FleetChatsManager
import app.weltetro.api.FleetChatsApi
import auth.UserCredentials
import app.weltetro.ResourceFormatter
import app.weltetro.WelteTroSummaryManager
import org.koin.core.module.Module
import org.koin.core.module.dsl.singleOf

/**
 * The AI back end's chat and summary clients and their prompt texts.
 */
internal object CoreModule2 : (Module) -> Unit {
    override fun invoke(module: Module) {
        // Both services read the base URL once, when they are created, so a later remote config
        // change does not reach them; the credentials likewise hold the node id read at creation.
        module.single { FleetChatsApi.create(get<RemoteConfigManager>().middlewareBaseUrl()) }
        module.single { FleetChatsApi.createAuthService(get<RemoteConfigManager>().middlewareBaseUrl()) }
        module.single { UserCredentials("handheld", get<AppPreferences>().localNodeId, "") }
        module.singleOf(::AuthRepository)
        module.singleOf(::ResourceFormatter)
        module.singleOf(::FleetChatsManager)
        module.singleOf(::WelteTroSummaryManager)
    }
}
