package app.scheduling2

import android.content.Context
import androidx.core.app.NotificationManagerCompat
import app.config.AppPreferences

/**
 * Checks whether the app is permitted to post notifications by delegating to
 * [NotificationManagerCompat.areNotificationsEnabled].
 */
class NotificationPermissionChecker(
    private val context: Context,
    private val appConfigRepository: AppPreferences
) {

    /**
     * Returns `true` if notifications are currently enabled for this app.
     */
    fun areNotificationsEnabled(): Boolean {
        // Nothing is cached, so a change the user makes in system settings shows on the next call.
        val areEnabled = NotificationManagerCompat.from(
            context
        ).areNotificationsEnabled()

        return areEnabled
    }

}
