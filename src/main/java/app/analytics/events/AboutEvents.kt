/*
 * Builds parameterless AnalyticsEvent values, one for each link or action on an about screen. Each
 * call constructs a new event, and nothing here sends it.
 */
package app.analytics.events

object AboutEvents {
    fun aboutAppLinkClicked() =
        AnalyticsEvent("about_app_link_clicked")

    fun aboutFacebookLinkClicked() =
        AnalyticsEvent("about_facebook_link_clicked")

    fun aboutInstagramLinkClicked() =
        AnalyticsEvent("about_instagram_link_clicked")

    fun aboutLinkedinLinkClicked() =
        AnalyticsEvent("about_linkedin_link_clicked")

    fun aboutOpenSourceLicensesClicked() =
        AnalyticsEvent("about_open_source_licenses_clicked")

    fun aboutRateAppClicked() =
        AnalyticsEvent("about_rate_app_clicked")

    fun aboutTiktokLinkClicked() =
        AnalyticsEvent("about_tiktok_link_clicked")

    fun aboutTwitterLinkClicked() =
        AnalyticsEvent("about_twitter_link_clicked")

    /**
     * The logged name does not follow the method name, so search reports for
     * about_watch_and_navy_link_clicked, not for the method name.
     */
    fun aboutBelveRelLinkClicked() =
        AnalyticsEvent("about_watch_and_navy_link_clicked")
}
