/*
 * Holds a mutable day-count limit and a boolean flag, and exposes the limit in milliseconds.
 */
package aiconfig

import java.util.concurrent.TimeUnit

data class AIConfig(
    var dataSharingLimitDays: Long,
    var keepChatSessions: Boolean
) {
    fun getDataSharingLimitMillis() = TimeUnit.DAYS.toMillis(dataSharingLimitDays)
}
