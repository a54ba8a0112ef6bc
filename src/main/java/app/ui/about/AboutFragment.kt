/*
 * Shows an about screen of link cards whose targets come from remote config, and colours the whole
 * screen from the current palette. In onViewCreated each optional URL either wires its label to a
 * handler and fades the label in, or fades the label out when the URL is null. Every handler logs
 * an analytics event and hands the URL to openUrl, except the content layout, which opens
 * AboutActivity. applyTheme runs once when the view is created and again whenever ThemeReceiver
 * sees the theme-trial-ended broadcast. That receiver is registered only between onResume and
 * onPause.
 */
package app.ui.about

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import android.widget.Toast
import analytics.AnalyticsTracker
import androidx.fragment.app.Fragment
import app.analytics.events.InfoEvents
import app.binding.SummaryCardsBinding
import app.broadcast.BroadcastRegistrar
import app.core.AppVersionInfo
import app.ext.applyToAll
import app.ext.fadeInAndVisible
import app.ext.fadeOutAndGone
import app.ext.tintCompoundDrawables
import app.haptics.VibrationHelper
import app.remoteconfig.RemoteConfigManager
import app.solar.ThemeProvider
import app.solar.model.Palette
import com.belverel.sw.ion.R
import com.belverel.sw.ion.broadcasts.IonBroadcastMap
import com.belverel.sw.ion.ui_v2.EMBaseActivity
import com.belverel.sw.ion.ui_v2.about.AboutActivity
import org.koin.android.ext.android.get

class AboutFragment : Fragment() {

    /**
     * Dependencies are resolved through Koin when the fragment is constructed, so the Koin
     * container must already be started before this fragment is created.
     */
    private val settings: RemoteConfigManager = get()
    private val analytics: AnalyticsTracker = get()
    private val appInfo: AppVersionInfo = get()
    private val broadcastMap: IonBroadcastMap = get()
    private val receiverRegistry: BroadcastRegistrar = get()
    private val theme: ThemeProvider = get()
    private val textScaler: VibrationHelper = get()
    /**
     * Set in onCreateView and replaced each time the view is recreated; any use before that,
     * including through applyTheme, throws UninitializedPropertyAccessException.
     */
    private lateinit var binding: SummaryCardsBinding

    /**
     * A single instance is kept so that onPause unregisters the same object that onResume
     * registered.
     */
    private val themeReceiver = ThemeReceiver()

    /**
     * Inner so it can reach binding and theme. It is registered only after onViewCreated has run,
     * so binding is already set when onReceive calls applyTheme.
     */
    private inner class ThemeReceiver : BroadcastReceiver() {
        override fun onReceive(context: Context, intent: Intent) {
            // Other actions delivered to this receiver are ignored; only the theme-trial-ended
            // action causes a re-theme, using whatever palette theme.theme returns at that moment.
            if (intent.action == broadcastMap.themeTrialEndedAction) {
                applyTheme(theme.theme)
            }
        }
    }

    /**
     * Implements the function type (TextView) -> Unit so it can be passed as the onEach callback
     * of applyToAll, with one palette captured for every label it styles.
     */
    private class ButtonStyler(private val palette: Palette) : (TextView) -> Unit {
        override fun invoke(textView: TextView) {
            applyStyle(textView)
        }

        fun applyStyle(textView: TextView) {
            textView.setTextColor(palette.foreground)
            textView.tintCompoundDrawables(palette.blue)
            textView.setBackgroundColor(palette.listItemBackgroundColor)
        }
    }

    /**
     * Colours fixed views one by one, styles the link labels as a group, then updates the host
     * activity. Running it again with a new palette overwrites all of these colours.
     */
    private fun applyTheme(palette: Palette) {
        binding.root.setBackgroundColor(palette.backgroundPrimary)
        binding.contentLayout.setBackgroundColor(palette.listItemBackgroundColor)

        // label4 and label5 get only a text colour, so they are left out of the ButtonStyler group
        // below, which would also tint drawables and set a background.
        binding.label4.setTextColor(palette.foreground)
        binding.label5.setTextColor(palette.foreground)

        binding.card2.setCardBackgroundColor(palette.backgroundPrimaryDark)
        binding.card3.setCardBackgroundColor(palette.backgroundPrimaryDark)
        binding.label18.setTextColor(palette.foreground)

        binding.card4.setCardBackgroundColor(palette.backgroundPrimaryDark)

        // label1 is styled here even though onViewCreated gives it no click listener. A new link
        // label must be added both to this array and to the touch-listener list in onViewCreated.
        arrayOf(
            binding.label1,
            binding.label8,
            binding.label2,
            binding.label3,
            binding.label6,
            binding.label7,
            binding.label9,
            binding.label10,
            binding.label11,
            binding.label12,
            binding.label13,
            binding.label14,
            binding.label15,
            binding.label16,
            binding.label17,
            binding.label19,
            binding.label20
        ).applyToAll(onEach = ButtonStyler(palette))

        (requireActivity() as EMBaseActivity).applyThemeColors(
            theme = palette.themeSetting,
            paletteBackground = palette.backgroundPrimary,
            paletteForeground = palette.foreground
        )
    }

    /**
     * The view parameter only lets the method match the shape of the click lambdas; this method
     * and the other handlers never read it.
     */
    private fun openAbout(@Suppress("UNUSED_PARAMETER") view: View) {
        openAboutActivity()
        analytics.logEvents(InfoEvents.aboutAppClicked())
    }

    private fun openSuggestion(
        url: String,
        @Suppress("UNUSED_PARAMETER") view: View
    ) {
        analytics.logEvents(InfoEvents.suggestionClicked())
        openUrl(url = url)
    }

    private fun openFeatureRequest(
        url: String,
        @Suppress("UNUSED_PARAMETER") view: View
    ) {
        analytics.logEvents(InfoEvents.featureRequestLinkClicked())
        openUrl(url = url)
    }

    private fun openTranslationReport(
        url: String,
        @Suppress("UNUSED_PARAMETER") view: View
    ) {
        analytics.logEvents(InfoEvents.reportTranslationErrorClicked())
        openUrl(url = url)
    }

    /**
     * Unlike its siblings, this handler opens the URL before logging. openUrl catches its own
     * failures, so the event is logged in both orders.
     */
    private fun openGearShop(
        url: String,
        @Suppress("UNUSED_PARAMETER") view: View
    ) {
        openUrl(url = url)
        analytics.logEvents(InfoEvents.gearShopLinkClicked())
    }

    private fun openPrivacyPolicy(
        url: String,
        @Suppress("UNUSED_PARAMETER") view: View
    ) {
        analytics.logEvents(InfoEvents.privacyPolicyLinkClicked())
        openUrl(url = url)
    }

    private fun openServiceStatus(
        url: String,
        @Suppress("UNUSED_PARAMETER") view: View
    ) {
        analytics.logEvents(InfoEvents.serviceStatusLinkClicked())
        openUrl(url = url)
    }

    private fun openMonitors(
        url: String,
        @Suppress("UNUSED_PARAMETER") view: View
    ) {
        analytics.logEvents(InfoEvents.monitorTypesLinkClicked())
        openUrl(url = url)
    }

    private fun openAiFeatures(
        url: String,
        @Suppress("UNUSED_PARAMETER") view: View
    ) {
        analytics.logEvents(InfoEvents.aiFeaturesLinkClicked())
        openUrl(url = url)
    }

    private fun openHandhelds(
        url: String,
        @Suppress("UNUSED_PARAMETER") view: View
    ) {
        analytics.logEvents(InfoEvents.handheldSetupClicked())
        openUrl(url = url)
    }

    private fun openWearOs(
        url: String,
        @Suppress("UNUSED_PARAMETER") view: View
    ) {
        analytics.logEvents(InfoEvents.wearableSetupClicked())
        openUrl(url = url)
    }

    private fun openRemoteDevices(
        url: String,
        @Suppress("UNUSED_PARAMETER") view: View
    ) {
        analytics.logEvents(InfoEvents.wearableSetupClicked())
        openUrl(url = url)
    }

    private fun openFileTypes(
        url: String,
        @Suppress("UNUSED_PARAMETER") view: View
    ) {
        analytics.logEvents(InfoEvents.exportFileTypesLinkClicked())
        openUrl(url = url)
    }

    private fun openBillingOptions(url: String, @Suppress("UNUSED_PARAMETER") view: View) {
        analytics.logEvents(InfoEvents.appPricingClicked())
        openUrl(url = url)
    }

    private fun openHomepage(url: String, @Suppress("UNUSED_PARAMETER") view: View) {
        analytics.logEvents(InfoEvents.appHomepageClicked())
        openUrl(url = url)
    }

    private fun openWhatsNew(url: String, @Suppress("UNUSED_PARAMETER") view: View) {
        analytics.logEvents(InfoEvents.whatsNewLinkClicked())
        openUrl(url = url)
    }

    private fun openSupport(url: String, @Suppress("UNUSED_PARAMETER") view: View) {
        analytics.logEvents(InfoEvents.faqLinkClicked())
        openUrl(url = url)
    }

    private fun openAboutActivity() {
        startActivity(AboutActivity.createIntent(requireActivity()))
    }

    /**
     * Uri.parse does not validate, so a malformed config value still reaches startActivity. Any
     * exception thrown there, for example when no app handles ACTION_VIEW, is logged to analytics
     * and shown as a long toast instead of crashing the screen.
     */
    private fun openUrl(url: String) {
        try {
            startActivity(Intent(Intent.ACTION_VIEW, Uri.parse(url)))
        } catch (ex: Exception) {
            analytics.logException(ex)
            Toast.makeText(requireContext(), "No browser installed", Toast.LENGTH_LONG).show()
        }
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        // Inflated without the container, so the root view gets no layout params from a parent at
        // this point.
        binding = SummaryCardsBinding.inflate(inflater)
        return binding.root
    }

    /**
     * Unregistered before super.onPause so that no theme broadcast can reach the fragment once it
     * has stopped being resumed.
     */
    override fun onPause() {
        receiverRegistry.unregisterReceiver(themeReceiver)
        super.onPause()
    }

    override fun onResume() {
        super.onResume()
        // Registered after super.onResume and paired with the unregister in onPause, so the
        // receiver is only active while the fragment is resumed.
        receiverRegistry.registerUpdateReceiver(themeReceiver)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // The version text is set once per view creation from appInfo.displayVersion through the
        // version_string format resource.
        binding.label5.text = getString(R.string.version_string, appInfo.displayVersion)
        // Opening AboutActivity does not depend on any remote-config value.
        binding.contentLayout.setOnClickListener { openAbout(it) }

        // Each URL is read once here and captured by its click lambda, so later config changes do
        // not show until the view is recreated. For example, if gearShopUrl is null, card2 fades
        // out and label8 gets no listener at all.
        settings.gearShopUrl?.let { url ->
            binding.label8.setOnClickListener { openGearShop(url, it) }
            binding.card2.fadeInAndVisible()
        } ?: binding.card2.fadeOutAndGone()

        // In these blocks `it` is the URL and `view` is the clicked view; the blocks above name
        // them the other way round.
        settings.whatsNewUrl?.let {
            binding.label2.setOnClickListener { view -> openWhatsNew(it, view) }
            binding.label2.fadeInAndVisible()
        } ?: binding.label2.fadeOutAndGone()

        settings.questionsUrl?.let {
            binding.label3.setOnClickListener { view -> openSupport(it, view) }
            binding.label3.fadeInAndVisible()
        } ?: binding.label3.fadeOutAndGone()

        settings.suggestionsUrl?.let { url ->
            binding.label6.setOnClickListener { openSuggestion(url, it) }
            binding.label6.fadeInAndVisible()
        } ?: binding.label6.fadeOutAndGone()

        settings.featureRequestsUrl?.let { url ->
            binding.label7.setOnClickListener { openFeatureRequest(url, it) }
            binding.label7.fadeInAndVisible()
        } ?: binding.label7.fadeOutAndGone()

        settings.reportTranslationErrorUrl?.let { url ->
            binding.label9.setOnClickListener { openTranslationReport(url, it) }
            binding.label9.fadeInAndVisible()
        } ?: binding.label9.fadeOutAndGone()

        settings.privacyPolicyUrl?.let {
            binding.label10.setOnClickListener { view -> openPrivacyPolicy(it, view) }
            binding.label10.fadeInAndVisible()
        } ?: binding.label10.fadeOutAndGone()

        settings.serviceStatusUrl?.let {
            binding.label11.setOnClickListener { view -> openServiceStatus(it, view) }
            binding.label11.fadeInAndVisible()
        } ?: binding.label11.fadeOutAndGone()

        settings.monitorTypesInfoUrl?.let {
            binding.label12.setOnClickListener { view -> openMonitors(it, view) }
            binding.label12.fadeInAndVisible()
        } ?: binding.label12.fadeOutAndGone()

        settings.aiFeaturesInfoUrl?.let {
            binding.label13.setOnClickListener { view -> openAiFeatures(it, view) }
            binding.label13.fadeInAndVisible()
        } ?: binding.label13.fadeOutAndGone()

        settings.handheldSetupUrl?.let {
            binding.label14.setOnClickListener { view -> openHandhelds(it, view) }
            binding.label14.fadeInAndVisible()
        } ?: binding.label14.fadeOutAndGone()

        settings.wearableSetupUrl?.let {
            binding.label15.setOnClickListener { view -> openWearOs(it, view) }
            binding.label15.fadeInAndVisible()
        } ?: binding.label15.fadeOutAndGone()

        settings.cloudSetupUrl?.let {
            binding.label16.setOnClickListener { view -> openRemoteDevices(it, view) }
            binding.label16.fadeInAndVisible()
        } ?: binding.label16.fadeOutAndGone()

        settings.fileFormatsUrl?.let {
            binding.label17.setOnClickListener { view -> openFileTypes(it, view) }
            binding.label17.fadeInAndVisible()
        } ?: binding.label17.fadeOutAndGone()

        settings.appPricingUrl?.let {
            binding.label19.setOnClickListener { view -> openBillingOptions(it, view) }
            binding.label19.fadeInAndVisible()
        } ?: binding.label19.fadeOutAndGone()

        // The homepage button is driven by galsaLiaInfoUrl; no setting is named after the
        // homepage.
        settings.galsaLiaInfoUrl?.let {
            binding.label20.setOnClickListener { view -> openHomepage(it, view) }
            binding.label20.fadeInAndVisible()
        } ?: binding.label20.fadeOutAndGone()

        // Receives the same clickable views that were wired above, plus contentLayout. A view
        // hidden for a null URL is still passed here.
        textScaler.attachTouchListener(
            binding.contentLayout,
            binding.label8,
            binding.label2,
            binding.label3,
            binding.label6,
            binding.label7,
            binding.label9,
            binding.label10,
            binding.label11,
            binding.label12,
            binding.label13,
            binding.label14,
            binding.label15,
            binding.label16,
            binding.label17,
            binding.label19,
            binding.label20
        )

        // Called last so the palette is applied after every label's visibility and listener has
        // been set.
        applyTheme(theme.theme)
    }
}
