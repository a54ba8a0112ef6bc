package app.about

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.fragment.app.Fragment
import analytics.AnalyticsTracker
import app.analytics.events.AboutEvents
import app.binding.AboutBinding
import app.broadcast.BroadcastRegistrar
import app.core.AppVersionInfo
import app.ext.applyTint
import app.ext.applyToAll
import app.ext.fadeInAndVisible
import app.ext.fadeOutAndGone
import app.ext.getFragmentDrawable
import app.ext.tintCompoundDrawables
import app.ext.withTint
import app.extensions.openUrl
import app.haptics.VibrationHelper
import app.remoteconfig.RemoteConfigManager
import app.solar.ThemeProvider
import app.solar.model.Palette
import com.google.android.gms.oss.licenses.OssLicensesMenuActivity
import com.belverel.sw.ion.R
import com.belverel.sw.ion.broadcasts.IonBroadcastMap
import com.belverel.sw.ion.ui_v2.EMBaseActivity
import org.koin.android.ext.android.get
import java.util.Calendar

class AboutFragment : Fragment() {

    /**
     * These dependencies are resolved through Koin's get() when the fragment instance is
     * constructed, so each type must be available in the Koin graph before the fragment is
     * created.
     */
    private val remoteConfig: RemoteConfigManager = get()
    private val analytics: AnalyticsTracker = get()
    private val broadcastMap: IonBroadcastMap = get()
    private val session: BroadcastRegistrar = get()
    private val themeProvider: ThemeProvider = get()
    private val touchFeedback: VibrationHelper = get()

    // Re-applies the current palette when the theme broadcast arrives
    private val themeReceiver = object : BroadcastReceiver() {
        // Only themeTrialEndedAction reacts; any other action reaching this receiver is ignored.
        // It reads themeProvider.theme again instead of caching it, so the newest palette is
        // painted.
        override fun onReceive(context: Context, intent: Intent) {
            when (intent.action) {
                broadcastMap.themeTrialEndedAction -> applyTheme(themeProvider.theme)
            }
        }
    }

    /**
     * Lazy because requireActivity() throws before the fragment is attached; the intent is built
     * on the first licenses click and reused afterwards.
     */
    private val licensesIntent by lazy {
        Intent(requireActivity(), OssLicensesMenuActivity::class.java)
    }

    private lateinit var binding: AboutBinding
    private val licenseInfo: AppVersionInfo = get()
    /**
     * The string is resolved once per fragment instance with the current calendar year, so it
     * keeps the year that was current on first access. If the formatted lookup throws, the base
     * string without a year is used instead.
     */
    private val copyright by lazy {
        try {
            getString(R.string.about_copyright,
                Calendar.getInstance()[Calendar.YEAR]
            )
        } catch (e: Exception) {
            getString(R.string.about_copyright_base)
        }
    }
    
    private val versionText by lazy {
        "${licenseInfo.versionName}"
    }

    /**
     * Builds an ACTION_VIEW intent for the Play Store details page of this app's own package name;
     * openPlayStore is its only caller.
     */
    private val shareAction = {
        val intent = Intent(Intent.ACTION_VIEW).apply {
            data = Uri.parse(
                "https://play.google.com/store/apps/details?id=${requireActivity().packageName}")
        }

        startActivity(intent)
    }

    /**
     * Called from onViewCreated and from themeReceiver, so it must leave the screen fully coloured
     * no matter what the previous palette was. It casts the host to EMBaseActivity at the end, so
     * the fragment must be hosted by that activity or the cast throws.
     */
    private fun applyTheme(palette: Palette) {
        binding.root.setBackgroundColor(palette.backgroundPrimary)
        binding.productCard.setCardBackgroundColor(palette.listItemBackgroundColor)
        binding.appNameText.setTextColor(palette.foreground)
        binding.versionLabel.setTextColor(palette.foreground)
        binding.productDescriptionText.setTextColor(palette.foreground)
        binding.productArrowIcon.drawable.applyTint(palette.blue)

        binding.headerDivider.setBackgroundColor(palette.backgroundPrimaryDark)
        binding.companyButton.setBackgroundColor(palette.listItemBackgroundColor)
        binding.copyrightText.setTextColor(palette.foreground)
        binding.companyText.setTextColor(palette.foreground)
        binding.linksDivider.setBackgroundColor(palette.backgroundPrimaryDark)
        binding.companyArrowIcon.drawable.applyTint(palette.blue)

        // One tinted chevron instance is shared as the end drawable of all five social buttons; it
        // is null if the drawable lookup returns null, and the buttons then show no chevron.
        val defaultTint = getFragmentDrawable(R.drawable.ic_chevron_right)?.withTint(palette.blue)
        // Gives the seven list buttons the same text colour, compound tint and background in one
        // pass.
        arrayOf(
            binding.rateAppButton,
            binding.licensesButton,
            binding.instagramButton,
            binding.tikTokButton,
            binding.linkedInButton,
            binding.facebookButton,
            binding.twitterButton
        ).applyToAll {
            setTextColor(palette.foreground)
            tintCompoundDrawables(palette.blue)
            setBackgroundColor(palette.listItemBackgroundColor)
        }

        // This runs after the loop above, so the brand icon and the pre-tinted chevron set here
        // replace whatever compound drawables the loop tinted on these five buttons.
        binding.instagramButton.setCompoundDrawablesRelativeWithIntrinsicBounds(
            getFragmentDrawable(R.drawable.ic_instagram),
            null,
            defaultTint,
            null
        )
        binding.tikTokButton.setCompoundDrawablesRelativeWithIntrinsicBounds(
            getFragmentDrawable(R.drawable.ic_tik_tok),
            null,
            defaultTint,
            null
        )
        binding.linkedInButton.setCompoundDrawablesRelativeWithIntrinsicBounds(
            getFragmentDrawable(R.drawable.ic_linkedin),
            null,
            defaultTint,
            null
        )
        binding.facebookButton.setCompoundDrawablesRelativeWithIntrinsicBounds(
            getFragmentDrawable(R.drawable.ic_facebook),
            null,
            defaultTint,
            null
        )
        binding.twitterButton.setCompoundDrawablesRelativeWithIntrinsicBounds(
            getFragmentDrawable(R.drawable.ic_twitter),
            null,
            defaultTint,
            null
        )

        (requireActivity() as EMBaseActivity).applyThemeColors(
            palette.themeSetting,
            palette.backgroundPrimary,
            palette.foreground
        )
    }

    private fun openProductPage(view: View) {
        // The remote config URL takes precedence, and the hard-coded address is used only when
        // that value is null. The page is opened before the event is logged.
        openUrl(remoteConfig.galsaLiaInfoUrl ?: "https://company.example/energy-monitor/")
        analytics.logEvents(AboutEvents.aboutAppLinkClicked())
    }

    private fun openCompanyPage(view: View) {
        openUrl(remoteConfig.companyUrl ?: "https://company.example/")
        analytics.logEvents(AboutEvents.aboutBelveRelLinkClicked())
    }

    /**
     * Delegates to shareAction through openPlayStore, then logs the rate event.
     */
    private fun rateApp(view: View) {
        openPlayStore()
        analytics.logEvents(AboutEvents.aboutRateAppClicked())
    }

    private fun openLicenses(view: View) {
        startLicensesActivity()
        analytics.logEvents(AboutEvents.aboutOpenSourceLicensesClicked())
    }

    /**
     * Handles the five social buttons in the same way. A non-null URL attaches a click listener
     * and fades the button in, while a null URL makes let return null, so the button fades out to
     * gone. For example, a null socialTiktokUrl skips the block, attached becomes null, and
     * tikTokButton is hidden without a listener.
     */
    private fun bindSocialButtons() {
        var attached: View?

        attached = remoteConfig.socialFacebookUrl?.let { url ->
            binding.facebookButton.setOnClickListener { view ->
                openFacebook(url, view)
            }

            // also returns the button itself, which is what makes attached non-null when the URL
            // exists.
            binding.facebookButton.also {
                it.fadeInAndVisible()
            }
        }

        if (attached == null) {
            binding.facebookButton.fadeOutAndGone()
        }

        attached = remoteConfig.socialInstagramUrl?.let { url ->
            binding.instagramButton.setOnClickListener { view ->
                openInstagram(url, view)
            }

            binding.instagramButton.also {
                it.fadeInAndVisible()
            }
        }

        if (attached == null) {
            binding.instagramButton.fadeOutAndGone()
        }

        attached = remoteConfig.socialTiktokUrl?.let { url ->
            binding.tikTokButton.setOnClickListener { view ->
                openTikTok(url, view)
            }

            binding.tikTokButton.also {
                it.fadeInAndVisible()
            }
        }

        if (attached == null) {
            binding.tikTokButton.fadeOutAndGone()
        }

        attached = remoteConfig.socialLinkedinUrl?.let { url ->
            binding.linkedInButton.setOnClickListener { view ->
                openLinkedIn(url, view)
            }

            binding.linkedInButton.also {
                it.fadeInAndVisible()
            }
        }

        if (attached == null) {
            binding.linkedInButton.fadeOutAndGone()
        }

        attached = remoteConfig.socialTwitterUrl?.let { url ->
            binding.twitterButton.setOnClickListener { view ->
                openTwitter(url, view)
            }

            binding.twitterButton.also {
                it.fadeInAndVisible()
            }
        }

        if (attached == null) {
            binding.twitterButton.fadeOutAndGone()
        }
    }

    /**
     * The social openers log the event before opening the URL, the reverse of the order used by
     * openProductPage and openCompanyPage.
     */
    private fun openInstagram(url: String, view: View) {
        analytics.logEvents(AboutEvents.aboutInstagramLinkClicked())
        openUrl(url)
    }

    private fun openTikTok(url: String, view: View) {
        analytics.logEvents(AboutEvents.aboutTiktokLinkClicked())
        openUrl(url)
    }

    private fun openLinkedIn(url: String, view: View) {
        analytics.logEvents(AboutEvents.aboutLinkedinLinkClicked())
        openUrl(url)
    }

    private fun openTwitter(url: String, view: View) {
        analytics.logEvents(AboutEvents.aboutTwitterLinkClicked())
        openUrl(url)
    }

    private fun openFacebook(url: String, view: View) {
        analytics.logEvents(AboutEvents.aboutFacebookLinkClicked())
        openUrl(url)
    }

    private fun openPlayStore() {
        shareAction.invoke()
    }

    private fun startLicensesActivity() {
        startActivity(licensesIntent)
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        // Inflated without the container, and this is the first assignment of the lateinit
        // binding, so every other binding access must come after this call.
        binding = AboutBinding.inflate(inflater)

        return binding.root
    }

    override fun onPause() {
        // Unregisters before calling super, mirroring onResume, so palette changes are received
        // only while the fragment is resumed.
        session.unregisterReceiver(themeReceiver)
        super.onPause()
    }

    override fun onResume() {
        super.onResume()
        // Registered after super.onResume(), which by then is after onViewCreated, so applyTheme
        // inside the receiver always finds binding initialised.
        session.registerUpdateReceiver(themeReceiver)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        binding.productCard.setOnClickListener { viewClick: View ->
            openProductPage(viewClick)
        }

        binding.companyButton.setOnClickListener { viewClick: View ->
            openCompanyPage(viewClick)
        }

        binding.rateAppButton.setOnClickListener {
            rateApp(it)
        }

        binding.licensesButton.setOnClickListener {
            openLicenses(it)
        }

        // Touch feedback is attached to all nine clickable views, including social buttons that
        // bindSocialButtons may hide later.
        touchFeedback.attachTouchListener(
            binding.productCard,
            binding.companyButton,
            binding.rateAppButton,
            binding.licensesButton,
            binding.instagramButton,
            binding.tikTokButton,
            binding.linkedInButton,
            binding.facebookButton,
            binding.twitterButton
        )

        binding.appNameText.text = getString(R.string.app_name)
        // versionText is inserted into the about_version format string.
        binding.versionLabel.text = getString(R.string.about_version, versionText)

        binding.copyrightText.text = copyright

        // The palette is applied before bindSocialButtons, so a button that fades in is already
        // coloured with its icons in place.
        applyTheme(themeProvider.theme)
        bindSocialButtons()
    }

    companion object
}
