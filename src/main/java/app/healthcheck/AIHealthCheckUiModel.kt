/*
 * Holds one health-check summary for display, and isNew defaults to false when it is not given.
 */
package app.healthcheck

import java.util.Date

data class AIHealthCheckUiModel(
    val summaryId: String,
    val date: Date,
    val summary: String,
    val notes: String,
    val isNew: Boolean = false,
)
