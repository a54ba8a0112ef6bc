/*
 * Formats Strings.messageTemplate through the Context, with total as the format argument.
 */
package app.weltetro

import android.content.Context
import app.resources.Strings

class ResourceFormatter(private val context: Context) {
    fun formatMessage(
        start: Long,
        deviceType: String,
        total: Int,
    ): String {
        return context.getString(
            Strings.messageTemplate, total
        )
    }
}
