/*
 * Navigation requests the log viewer sends to its host: settings, sharing, file creation,
 * Bluetooth, social links and review.
 */
package app.batterylog

import android.net.Uri

interface BatteryLogNavigator {
    fun openConfiguration()
    fun shareFile(fileUri: Uri)
    fun launchFileCreation(mimeType: String, filename: String)
    fun requestBluetoothEnable()
    fun showSocialLinks()
    fun maybeRequestReview(show: Boolean)
}
