/*
 * The AI features the gate checks; each lowercased constant name is part of that feature's stored
 * preference keys.
 */
package app.report2

enum class AiFeature {
    Analyst,
    HealthCheck,
    DailySummary,
}
