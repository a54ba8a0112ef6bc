package app.healthcheck

import java.util.Date

data class HealthCheckUiModel(
    val id: String,
    val date: Date,
    val summary: String,
    val notes: String,
    val isNewHealthCheck: Boolean = false,
)
