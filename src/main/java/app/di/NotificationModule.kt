package app.di

import org.koin.core.module.Module

/**
 * Notification builder, monitor notifier and the notification permission check.
 */
internal object NotificationModule : (Module) -> Unit {
    override fun invoke(module: Module) {
        LaunchIntentFactory.declare(module)
        CommsFactory.declare(module)
        SettingsAwareFactory.declare(module)
    }
}
