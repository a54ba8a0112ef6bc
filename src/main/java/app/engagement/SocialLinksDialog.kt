/*
 * Shows a bottom sheet of social media icons whose links come from remote configuration. Once the
 * view exists, it expands the sheet, applies theme colours and binds each icon to its URL or hides
 * it. A tap logs an analytics event and opens the URL with an ACTION_VIEW intent. A broadcast
 * receiver is registered in onResume and unregistered in onPause, and while registered it
 * reapplies the theme when the theme trial ends.
 */
package app.engagement

import com.belverel.sw.ion.R

import analytics.AnalyticsTracker
import analytics.SocialShareEvents
import analytics.SocialShareEvents.SocialSource
import android.app.Dialog
import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.Window
import android.widget.FrameLayout
import android.widget.Toast
import app.binding.SocialLinksBinding
import app.broadcast.BroadcastRegistrar
import app.ext.fadeInAndVisible
import app.ext.fadeOutAndGone
import app.haptics.VibrationHelper
import app.remoteconfig.RemoteConfigManager
import app.solar.ThemeProvider
import com.google.android.material.bottomsheet.BottomSheetBehavior
import com.google.android.material.bottomsheet.BottomSheetDialog
import com.google.android.material.bottomsheet.BottomSheetDialogFragment
import com.belverel.sw.ion.broadcasts.IonBroadcastMap
import org.koin.android.ext.android.get

class SocialLinksDialog : BottomSheetDialogFragment() {
    /**
     * It is set in onCreateView and read again by the receiver, which is only registered from
     * onResume, after the view has been created.
     */
    private lateinit var binding: SocialLinksBinding
    /**
     * These dependencies are resolved through Koin when the fragment is constructed, not when it
     * is attached.
     */
    private val config: RemoteConfigManager = get()
    private val analytics: AnalyticsTracker = get()
    private val theme: ThemeProvider = get()
    private val helper: VibrationHelper = get()
    private val broadcastMap: IonBroadcastMap = get()
    private val registry: BroadcastRegistrar = get()
    private val receiver = SocialLinksReceiver()

    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        val dialog = BottomSheetDialog(requireActivity())
        // requestFeature has to run before the dialog's content is set, so the title bar is
        // removed here, when the dialog is created.
        dialog.window?.requestFeature(Window.FEATURE_NO_TITLE)
        return dialog
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        binding = SocialLinksBinding.inflate(inflater)
        return binding.root
    }

    override fun onPause() {
        // This pairs with the registration in onResume, so theme broadcasts are not handled while
        // the fragment is paused.
        registry.unregisterReceiver(receiver)
        super.onPause()
    }

    override fun onResume() {
        super.onResume()
        registry.registerUpdateReceiver(receiver)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        // The listener is never removed, so the sheet is set to expanded on every layout pass of
        // this view, not just the first.
        view.viewTreeObserver.addOnGlobalLayoutListener { expandSheet() }

        helper.attachTouchListener(binding.instagramIcon, binding.linkedInIcon, binding.facebookIcon, binding.twitterIcon)

        applyTheme(binding)

        bindSocialLinks(binding)
    }

    private fun applyTheme(binding: SocialLinksBinding) {
        val theme = theme.theme

        binding.container.setBackgroundColor(theme.backgroundPrimary)
        binding.title.setTextColor(theme.foreground)
        binding.subtitle.setTextColor(theme.foreground)

        binding.tikTokIcon.setImageResource(if (theme.isDarkTheme) {
            R.drawable.icon_tk_black
        } else {
            R.drawable.icon_tk_white
        })
    }

    private fun expandSheet() {
        // BottomSheetBehavior.from needs the Material container view with the id
        // design_bottom_sheet; the !! and the cast throw if the dialog or that view is missing.
        val sheet = dialog!!.findViewById<View>(R.id.design_bottom_sheet) as FrameLayout
        val behavior = BottomSheetBehavior.from(sheet)

        behavior.state = BottomSheetBehavior.STATE_EXPANDED
    }

    private fun bindSocialLinks(binding: SocialLinksBinding) {
        // A null URL hides its icon, so the sheet shows only networks that remote config supplies;
        // each URL is captured in its listener at bind time.
        config.socialFacebookUrl?.let {
            binding.facebookIcon.setOnClickListener { v -> openFacebook(it, v) }
            binding.facebookIcon.fadeInAndVisible()
        } ?: binding.facebookIcon.fadeOutAndGone()

        config.socialInstagramUrl?.let {
            binding.instagramIcon.setOnClickListener { v -> openInstagram(it, v) }
            binding.instagramIcon.fadeInAndVisible()
        } ?: binding.instagramIcon.fadeOutAndGone()

        config.socialLinkedinUrl?.let {
            binding.linkedInIcon.setOnClickListener { v -> openLinkedIn(it, v) }
            binding.linkedInIcon.fadeInAndVisible()
        } ?: binding.linkedInIcon.fadeOutAndGone()

        config.socialTwitterUrl?.let {
            binding.twitterIcon.setOnClickListener { v -> openTwitter(it, v) }
            binding.twitterIcon.fadeInAndVisible()
        } ?: binding.twitterIcon.fadeOutAndGone()

        config.socialTiktokUrl?.let {
            binding.tikTokIcon.setOnClickListener { v -> openTikTok(it, v) }
            binding.tikTokIcon.fadeInAndVisible()
        } ?: binding.tikTokIcon.fadeOutAndGone()
    }

    /**
     * Each open method logs its network's click event, tagged with the dialog as source, before it
     * opens the URL, so the event is logged even if opening fails.
     */
    private fun openLinkedIn(url: String, v: View) {
        analytics.logEvents(SocialShareEvents.linkedinClicked(SocialSource.SOCIAL_DIALOG))
        openUrl(url)
    }

    private fun openTwitter(url: String, v: View) {
        analytics.logEvents(SocialShareEvents.twitterClicked(SocialSource.SOCIAL_DIALOG))
        openUrl(url)
    }

    private fun openTikTok(url: String, v: View) {
        analytics.logEvents(SocialShareEvents.tiktokClicked(SocialSource.SOCIAL_DIALOG))
        openUrl(url)
    }

    private fun openFacebook(url: String, v: View) {
        analytics.logEvents(SocialShareEvents.facebookClicked(SocialSource.SOCIAL_DIALOG))
        openUrl(url)
    }

    private fun openInstagram(url: String, v: View) {
        analytics.logEvents(SocialShareEvents.instagramClicked(SocialSource.SOCIAL_DIALOG))
        openUrl(url)
    }

    private fun openUrl(url: String) {
        try {
            val intent = Intent(Intent.ACTION_VIEW, Uri.parse(url))
            startActivity(intent)
        } catch (ex: Exception) {
            // Any failure to start the intent, such as no app handling the URL, ends in a long
            // toast that shows the URL instead of a crash.
            Toast.makeText(requireActivity(), getString(R.string.last_ditch_crash, url), Toast.LENGTH_LONG).show()
        }
    }

    /**
     * The class is inner so that onReceive can reach binding and broadcastMap.
     */
    private inner class SocialLinksReceiver : BroadcastReceiver() {
        override fun onReceive(context: Context, intent: Intent) {
            when (intent.action) {
                // Actions other than the end of the theme trial are ignored.
                broadcastMap.themeTrialEndedAction -> applyTheme(binding)
            }
        }
    }
}
