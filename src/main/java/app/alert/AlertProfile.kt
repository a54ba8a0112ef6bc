/*
 * Chooses which level set the alert screen edits: charge or discharge.
 */
package app.alert

enum class AlertProfile {
    Charge, Discharge
}
