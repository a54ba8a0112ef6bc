/*
 * Supplies parameterless analytics events for sign-in, sign-out, Drive access and the privacy and
 * security pages. Each is a new AnalyticsEvent with a fixed key and no bundle.
 */
package app.analytics.events

internal object AuthEvents {
    fun securityUrlViewed() = AnalyticsEvent("auth_security_url_viewed")
    fun driveInitFailed() = AnalyticsEvent("auth_drive_init_failed")
    fun driveInitSuccess() = AnalyticsEvent("auth_drive_init_success")
    /**
     * Denied and granted use separate keys, so the outcome of a grant is counted by the key alone.
     */
    fun driveAccessDenied() = AnalyticsEvent("auth_drive_access_denied")
    fun driveAccessGranted() = AnalyticsEvent("auth_drive_access_granted")
    fun privacyPolicyViewed() = AnalyticsEvent("auth_privacy_policy_viewed")
    fun signInFailed() = AnalyticsEvent("auth_sign_in_failed")
    fun signInClicked() = AnalyticsEvent("auth_sign_in_clicked")
    fun signInFailedAgain() = AnalyticsEvent("auth_sign_in_failed")
    fun signOutClicked() = AnalyticsEvent("auth_sign_out_clicked")
    fun signOutFailed() = AnalyticsEvent("auth_sign_out_failed")
    fun signOutSuccess() = AnalyticsEvent("auth_sign_out_success")
}
