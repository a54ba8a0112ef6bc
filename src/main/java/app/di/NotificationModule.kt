/*
 * Module body that adds three definition groups through declare, then registers ChimePlayer as a
 * singleton with its constructor arguments resolved by type.
 */
package app.di

import alert.chime.ChimePlayer
import org.koin.core.module.Module
import org.koin.core.module.dsl.singleOf

/**
 * Notification builder, monitor notifier, alert chime and the notification permission check.
 */
internal object NotificationModule : (Module) -> Unit {
    override fun invoke(module: Module) {
        LaunchIntentFactory.declare(module)
        CommsFactory.declare(module)
        SettingsAwareFactory.declare(module)
        module.singleOf(::ChimePlayer)
    }
}
