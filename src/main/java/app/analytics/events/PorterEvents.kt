/*
 * Builds the one event logged when the file formats URL is viewed.
 */
package app.analytics.events

object PorterEvents {
    fun porterFileFormatsUrlViewed() =
        AnalyticsEvent("porter_file_formats_url_viewed")
}
