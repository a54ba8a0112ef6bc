/*
 * Declares sending a notification by title and optional message, plus a readiness check.
 */
package app.cloudsync

interface NotificationSender {
    fun sendNotificationAsync(title : String, message : String? = null)

    fun isReady() : Boolean
}
