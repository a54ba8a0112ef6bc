/*
 * Dialog shown when export is locked, offering either the billing screen or a rewarded ad that
 * unlocks a single file export. On view creation it wires the buttons, themes the views and logs
 * that the lock was viewed. Only if both the showRewardOption argument and remote config allow it
 * does it show the ad section and start loading an ad. A loaded ad waits in rewardedAd until
 * shown; showing clears it, and closing the ad starts a new load while the fragment is still
 * attached. Earning the reward sets the shared FileExportRewardStore flag, runs onRewardEarned and
 * dismisses.
 */
package export

import android.content.Intent
import android.content.res.ColorStateList
import android.net.Uri
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Toast
import androidx.fragment.app.DialogFragment
import app.ads.AdsInitializer
import app.ads.FileExportRewardStore
import app.ads.addNonPersonalizedExtras
import app.analytics.events.AdMobEvents
import app.analytics.events.ExporterEvents
import app.binding.HeaderBinding
import app.core.AppLog
import app.ext.applyTint
import app.ext.fadeInAndVisible
import app.ext.fadeOutAndGone
import app.ext.tintCompoundDrawables
import app.haptics.VibrationHelper
import app.remoteconfig.RemoteConfigManager
import app.scope.scopeOf
import app.solar.ThemeProvider
import app.util.runSafely as launchSafely
import analytics.AnalyticsTracker
import com.google.android.gms.ads.AdRequest
import com.google.android.gms.ads.rewarded.RewardItem
import com.google.android.gms.ads.rewarded.RewardedAd
import com.google.android.gms.ads.rewarded.RewardedAdCallback
import com.google.android.gms.ads.rewarded.RewardedAdLoadCallback
import com.belverel.sw.ion.R
import com.belverel.sw.ion.ui_v2.billing.billing_options.BillingOptionsActivity

class RewardedAdDialogFragment : DialogFragment() {

    /**
     * Set only by newInstance and not kept in the arguments, so a recreated fragment has no
     * callback, though the reward flag is still stored.
     */
    private var onRewardEarned: (() -> Unit)? = null

    /**
     * Throws IllegalArgumentException on first read if the fragment has no arguments. With
     * arguments but no key, getBoolean yields false.
     */
    private val showRewardOption: Boolean by lazy {
        val args = arguments
            ?: throw IllegalArgumentException("Argument not passed for key: $SHOW_REWARD_OPTION_KEY")
        args.getBoolean(SHOW_REWARD_OPTION_KEY)
    }

    companion object {
        // Arguments
        private const val SHOW_REWARD_OPTION_KEY = "show_reward_option"

        /** Factory method for creating an instance of the fragment with data. */
        fun newInstance(
            showRewardOption: Boolean,
            onRewardEarned: (() -> Unit)?
        ) = RewardedAdDialogFragment().apply {
            arguments = Bundle().apply { putBoolean(SHOW_REWARD_OPTION_KEY, showRewardOption) }
            this.onRewardEarned = onRewardEarned
        }
    }

    // Properties
    private var rewardedAd: RewardedAd? = null

    // Views
    private var binding: HeaderBinding? = null

    // Dependencies
    private val settings: RemoteConfigManager = scopeOf().get(RemoteConfigManager::class, null, null)
    private val analytics: AnalyticsTracker = scopeOf().get(AnalyticsTracker::class, null, null)
    private val themeProvider: ThemeProvider = scopeOf().get(ThemeProvider::class, null, null)
    private val viewUtils: VibrationHelper = scopeOf().get(VibrationHelper::class, null, null)
    private val prefs: FileExportRewardStore = scopeOf().get(FileExportRewardStore::class, null, null)
    private val adsManager: AdsInitializer = scopeOf().get(AdsInitializer::class, null, null)

    // ======== LIFECYCLE ===========

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        binding = HeaderBinding.inflate(inflater)
        return binding!!.root
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        val b = binding ?: return

        val docUrl = settings.fileFormatsUrl
        // The link is shown with a click handler only when remote config has a URL, and hidden
        // otherwise.
        docUrl?.let {
            b.learnMoreLabel.setOnClickListener { onLearnMoreClicked(docUrl) }
            b.learnMoreLabel.fadeInAndVisible()
        }
        if (docUrl == null) {
            b.learnMoreLabel.fadeOutAndGone()
        }

        b.submitButton.setOnClickListener(::onUpgradeClicked)
        b.headerInclude.actionButton.setOnClickListener(::onWatchAdClicked)
        b.titleText.setOnClickListener(::onCloseClicked)

        viewUtils.attachTouchListener(
            b.learnMoreLabel,
            b.submitButton,
            b.titleText,
            b.headerInclude.actionButton
        )

        applyTheme(b)

        // Logged on every view creation, including after recreation.
        analytics.logEvents(ExporterEvents.lockViewed())

        // Logic + Ad loading
        if (shouldShowRewardOption() && settings.isSingleFileExportRewardAvailable) {
            b.headerInclude.rewardAdLayout.fadeInAndVisible()
            loadRewardedAd()
        } else {
            b.headerInclude.rewardAdLayout.fadeOutAndGone()
        }
    }

    // =====================================
    // Sub-components / helpers
    // =====================================

    private fun applyTheme(b: HeaderBinding) {
        val t = getThemeColors()
        b.bodyLayout.setBackgroundColor(t.backgroundPrimary)
        b.submitButton.backgroundTintList = ColorStateList.valueOf(t.blue)
        b.titleText.setTextColor(t.foreground)
        b.footerText.setTextColor(t.foreground)
        b.subtitleText.setTextColor(t.foreground)
        b.learnMoreLabel.setTextColor(t.blue)
        b.learnMoreLabel.tintCompoundDrawables(t.blue)
    }

    private fun getThemeColors() = themeProvider.theme

    private fun shouldShowRewardOption(): Boolean = showRewardOption

    private fun openBillingOptions() {
        startActivity(BillingOptionsActivity.createIntent(requireActivity(), false))
        analytics.logEvents(ExporterEvents.subscribeClicked())
        dismiss()
    }

    // ======== BUTTON HANDLERS ===========

    private fun onLearnMoreClicked(docUrl: String) {
        openUrl(docUrl)
        analytics.logEvents(ExporterEvents.moreInfoClicked())
    }

    private fun onUpgradeClicked(view: View) {
        openBillingOptions()
    }

    private fun onWatchAdClicked(view: View) {
        showRewardedAd()
    }

    private fun onCloseClicked(view: View) {
        dismiss()
    }

    // ======== Ad loading ===========

    private fun loadRewardedAd() {
        // The progress circle stays visible until one of the load callbacks hides it.
        binding?.headerInclude?.rewardAdProgressCircle?.fadeInAndVisible()

        val adRequest = AdRequest.Builder().addNonPersonalizedExtras(
            adsManager.isConsentEnabled()
        ).build()

        // Kept in a local until loading succeeds, so the field never holds an ad that is not ready
        // to show.
        val rewardedAd = RewardedAd(requireContext(), getString(R.string.rewarded_ad_unit_id))
        rewardedAd.loadAd(
            adRequest,
            object : RewardedAdLoadCallback() {
                override fun onRewardedAdLoaded() {
                    // This assignment is what makes the next watch tap show the ad instead of the
                    // not-ready toast.
                    this@RewardedAdDialogFragment.rewardedAd = rewardedAd

                    // binding is null if the view was destroyed before this callback fires. The
                    // safe call then skips the UI update, but the ad is still kept.
                    binding?.headerInclude?.let {
                        it.actionButton.background?.applyTint(getThemeColors().blue)
                        it.rewardAdProgressCircle.fadeOutAndGone()
                    }
                    AppLog.logAds("Ad loaded")
                    analytics.logEvents(AdMobEvents.admobRewardAdPrepared())
                }

                override fun onRewardedAdFailedToLoad(errorCode: Int) {
                    // On failure the field stays null and the button turns grey. No retry is
                    // scheduled, so later taps show the not-ready toast.
                    binding?.headerInclude?.let {
                        val colors = getThemeColors()
                        it.actionButton.backgroundTintList = ColorStateList.valueOf(colors.grey)
                        it.rewardAdProgressCircle?.fadeOutAndGone()
                    }
                    AppLog.logAds("Ad load failed: $errorCode")
                    analytics.logEvents(AdMobEvents.admobRewardAdLoadFailed(errorCode.toString()))
                }
            }
        )
    }

    // Shows the reward ad and handles the user's interaction
    private fun showRewardedAd() {
        if (rewardedAd != null) {
            // The field is cleared before show, so an ad is shown at most once and a second tap
            // while it plays gets the not-ready toast.
            val ad = rewardedAd!!
            rewardedAd = null
            ad.show(requireActivity(), object : RewardedAdCallback() {
                override fun onUserEarnedReward(rewardItem: RewardItem) = this@RewardedAdDialogFragment.onUserEarnedReward(rewardItem)

                override fun onRewardedAdClosed() {
                    // loadRewardedAd calls requireContext, which throws once the fragment is
                    // detached, so the reload runs only while it is still added.
                    if (isAdded) loadRewardedAd()
                }
            })
        } else {
            Toast.makeText(requireActivity(), R.string.ad_not_ready, Toast.LENGTH_LONG).show()
            AppLog.logAds("The rewarded ad wasn't ready yet.")
        }
    }

    private fun onUserEarnedReward(rewardItem: RewardItem) {
        AppLog.logAds("The user earned the reward.")
        // The flag is stored before the callback runs, so the callback and
        // ExportOptionsDialogFragment's reward label both see it already set.
        prefs.hasFileExportReward = true
        analytics.logEvents(AdMobEvents.admobRewardIssued())
        onRewardEarned?.invoke()
        dismiss()
    }

    private fun openUrl(docUrl: String) {
        val intent = Intent(Intent.ACTION_VIEW, Uri.parse(docUrl))
        launchSafely { startActivity(intent) }
    }
}
