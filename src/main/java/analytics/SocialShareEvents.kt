/*
 * Builds analytics events for taps on social network links. Each factory pairs a fixed event key
 * with a bundle holding one "source" string, which is the lowercased name of where the tap
 * happened.
 */
package analytics

import android.os.Bundle
import app.analytics.events.AnalyticsEvent as Event

object SocialShareEvents {

    fun facebookClicked(source: SocialSource) = Event(
        key = "social_34_facebook_clicked",
        bundle = Bundle().apply {
            // SOCIAL_DIALOG is stored as "social_dialog" and ABOUT as "about".
            putString("source", source.name.lowercase())
        }
    )

    fun twitterClicked(source: SocialSource) = Event(
        key = "social_34_twitter_clicked",
        bundle = Bundle().apply {
            putString("source", source.name.lowercase())
        }
    )

    fun tiktokClicked(source: SocialSource) = Event(
        key = "social_34_tiktok_clicked",
        bundle = Bundle().apply {
            putString("source", source.name.lowercase())
        }
    )

    fun instagramClicked(source: SocialSource) = Event(
        key = "social_34_instagram_clicked",
        bundle = Bundle().apply {
            putString("source", source.name.lowercase())
        }
    )

    fun linkedinClicked(source: SocialSource) = Event(
        key = "social_34_linkedin_clicked",
        bundle = Bundle().apply {
            putString("source", source.name.lowercase())
        }
    )

    /**
     * The constant names become the logged "source" values, so renaming a constant changes the
     * recorded data.
     */
    enum class SocialSource {
        SOCIAL_DIALOG,
        ABOUT
    }
}
