/*
 * Outcomes of AiFeatureGate.checkAvailability; isAvailable is true only for Available and
 * TimeLimited, so a time-limited result still counts as available.
 */
package app.report2

sealed class FeatureAvailability {
    val isAvailable: Boolean get() = this is Available || this is TimeLimited

    data object Available : FeatureAvailability()

    data class TimeLimited(val untilMillis: Long) : FeatureAvailability()

    data object Hidden : FeatureAvailability()

    data object TemporarilyUnavailable : FeatureAvailability()

    data class UpdateRequired(val minimumVersion: Long) : FeatureAvailability()
}
