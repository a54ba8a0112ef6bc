/*
 * Shows a non-cancelable intro dialog for one AI feature, with a confirm button, a privacy-policy
 * button and a cancel view. newInstance stores the feature and optional callbacks in fields.
 * onCreateView inflates the binding; onViewCreated fills the texts for the feature, wires the
 * clicks and applies the theme; onResume logs a viewed event. Each click logs an analytics event
 * tagged with the feature. Confirm and cancel run their callback and then dismiss, while privacy
 * only opens a page and leaves the dialog up.
 */
package app.ui.dialog2

import android.app.Dialog
import android.content.res.ColorStateList
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.Window
import androidx.fragment.app.DialogFragment
import com.belverel.sw.ion.R
import app.analytics.events.AiFeatureIntroEvents
import aiconfig.AIConfig
import aiconfig.AIConfigRepository
import app.binding.ButtonRowBinding
import app.extensions.openUrl
import app.haptics.VibrationHelper
import app.report2.AiFeature
import app.remoteconfig.RemoteConfigManager
import app.solar.ThemeProvider
import analytics.AnalyticsTracker
import org.koin.android.ext.android.get

class FeatureInfoDialogFragment : DialogFragment() {

    private val analytics: AnalyticsTracker = get()

    private val remoteConfig: RemoteConfigManager = get()

    private val themeProvider: ThemeProvider = get()

    private val buttonStyler: VibrationHelper = get()

    /**
     * Read through usageSnapshot, which calls getConfig on every access, so the Analyst text uses
     * the config current when the view is built.
     */
    private val usageTracker: AIConfigRepository = get()
    /**
     * Assigned in onCreateView; reading it before then throws.
     */
    private lateinit var binding: ButtonRowBinding

    private var feature: AiFeature? = null

    private var onConfirmCallback: (() -> Unit)? = null
    private var onCancelCallback: (() -> Unit)? = null

    private val usageSnapshot: AIConfig get() = usageTracker.getConfig()

    companion object {
        fun newInstance(
            feature: AiFeature,
            onConfirmCallback: (() -> Unit)? = null,
            onCancelCallback: (() -> Unit)? = null,
        ): FeatureInfoDialogFragment {
            // Values are set as plain fields, not fragment arguments, so only an instance built
            // here has a feature. Without one, onViewCreated dismisses the dialog.
            return FeatureInfoDialogFragment()
                .also { fragment ->
                    fragment::feature.set(feature)
                    fragment::onConfirmCallback.set(onConfirmCallback)
                    fragment::onCancelCallback.set(onCancelCallback)
                }
        }
    }

    /**
     * Colors come from the theme current at call time; the primary button gets the blue tint.
     */
    private fun applyTheme(binding: ButtonRowBinding) {
        val theme = themeProvider.theme
        binding.containerLayout.setBackgroundColor(theme.backgroundPrimary)
        binding.footerText.setTextColor(theme.foreground)

        binding.subtitleText.setTextColor(theme.foreground)
        binding.secondaryButton.backgroundTintList =
            ColorStateList.valueOf(theme.listItemBackgroundColor)
        binding.secondaryButton.setTextColor(theme.foreground)

        binding.primaryButton.backgroundTintList =
            ColorStateList.valueOf(theme.blue)

        binding.titleText.setTextColor(theme.foreground)
    }

    private fun onConfirmClicked(view: View) {
        feature?.let { feature ->
            analytics.logEvents(
                AiFeatureIntroEvents.aiFeatureIntroContinueClicked(feature),
            )
        }
        onConfirmCallback?.invoke()
        dismiss()
    }

    private fun onPrivacyPolicyClicked(view: View) {
        feature?.let { feature ->
            analytics.logEvents(
                AiFeatureIntroEvents.aiFeatureIntroPrivacyPolicyClicked(feature),
            )
        }
        // Falls back to a fixed policy page when remote config gives no URL.
        openUrl(
            remoteConfig.privacyPolicyUrl ?: "https://app.example/privacy-policy/",
        )
    }

    private fun onCancelClicked(view: View) {
        feature?.let { feature ->
            analytics.logEvents(
                AiFeatureIntroEvents.aiFeatureIntroCancelClicked(feature),
            )
        }
        onCancelCallback?.invoke()
        dismiss()
    }

    /**
     * Builds a plain dialog with no title bar. Back presses and outside touches do not close it,
     * so only the confirm and cancel handlers dismiss it.
     */
    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        val dialog = Dialog(requireActivity())
        dialog.window?.requestFeature(Window.FEATURE_NO_TITLE)
        dialog.setCancelable(false)
        return dialog
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?,
    ): View {
        binding = ButtonRowBinding.inflate(inflater)
        return binding.root
    }

    /**
     * Runs on every resume, so coming back from the privacy page logs another viewed event.
     */
    override fun onResume() {
        super.onResume()
        feature?.let { feature ->
            analytics.logEvents(
                AiFeatureIntroEvents.aiFeatureIntroViewed(feature),
            )
        }
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // The fragment's flag is the one it applies to its dialog, so it is set here as well.
        isCancelable = false

        val feature = feature

        // An unknown or null feature dismisses and returns before any click handler or theme is
        // set.
        binding.footerText.text =
            when (feature) {
                AiFeature.Analyst -> getString(R.string.ai_analyst_message_title)
                AiFeature.HealthCheck -> getString(R.string.ai_health_check_message_title)
                AiFeature.DailySummary -> getString(R.string.ai_daily_and_weekly_summary_title)
                else -> {
                    dismiss()
                    return
                }
            }

        binding.subtitleText.text =
            when (feature) {
                // Analyst fills in the day limit from the usage config, and HealthCheck fills in
                // the maximum battery log hours from remote config.
                AiFeature.Analyst -> getString(
                    R.string.analysis_in_progress_message,
                    usageSnapshot.dataSharingLimitDays,
                )

                AiFeature.HealthCheck -> getString(
                    R.string.health_check_in_progress_message,
                    remoteConfig.aiSummaryBatteryLogMaximumHours,
                )

                else -> {
                    dismiss()
                    return
                }
            }

        binding.primaryButton.setOnClickListener(::onConfirmClicked)
        binding.secondaryButton.setOnClickListener(::onPrivacyPolicyClicked)
        // The title view acts as the cancel control.
        binding.titleText.setOnClickListener(::onCancelClicked)

        buttonStyler.attachTouchListener(
            binding.primaryButton,
            binding.secondaryButton,
            binding.titleText,
        )

        applyTheme(binding = binding)
    }
}
