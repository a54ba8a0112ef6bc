/*
 * Supplies parameterless analytics events for the links and buttons on the info screen. Each
 * builder returns a new event whose name is a fixed literal starting with info_, so repeated calls
 * give separate instances with the same name.
 */
package app.analytics.events

object InfoEvents {

    /**
     * The names are hard-coded instead of built from a shared prefix, so changing the prefix means
     * editing every literal below.
     */
    fun whatsNewLinkClicked(): AnalyticsEvent = AnalyticsEvent("info_whats_new_link_clicked")

    fun monitorTypesLinkClicked(): AnalyticsEvent = AnalyticsEvent("info_monitor_types_link_clicked")

    fun appHomepageClicked(): AnalyticsEvent = AnalyticsEvent("info_app_homepage_clicked")

    fun appPricingClicked(): AnalyticsEvent = AnalyticsEvent("info_app_pricing_clicked")

    fun aiFeaturesLinkClicked(): AnalyticsEvent = AnalyticsEvent("info_ai_features_link_clicked")

    fun exportFileTypesLinkClicked(): AnalyticsEvent = AnalyticsEvent("info_export_file_types_link_clicked")

    fun wearableSetupClicked(): AnalyticsEvent = AnalyticsEvent("info_wearable_setup_clicked")

    /**
     * A new link needs its own builder with a unique name, or its clicks cannot be told apart from
     * another link's by event name.
     */
    fun faqLinkClicked(): AnalyticsEvent = AnalyticsEvent("info_faq_link_clicked")

    fun gearShopLinkClicked(): AnalyticsEvent = AnalyticsEvent("info_gear_shop_link_clicked")

    fun privacyPolicyLinkClicked(): AnalyticsEvent = AnalyticsEvent("info_privacy_policy_link_clicked")

    fun handheldSetupClicked(): AnalyticsEvent = AnalyticsEvent("info_handheld_setup_clicked")

    fun featureRequestLinkClicked(): AnalyticsEvent = AnalyticsEvent("info_feature_request_link_clicked")

    fun aboutAppClicked(): AnalyticsEvent = AnalyticsEvent("info_about_app_clicked")

    fun reportTranslationErrorClicked(): AnalyticsEvent = AnalyticsEvent("info_report_translation_error_clicked")

    fun serviceStatusLinkClicked(): AnalyticsEvent = AnalyticsEvent("info_service_status_link_clicked")

    fun suggestionClicked(): AnalyticsEvent = AnalyticsEvent("info_suggestion_clicked")
}
