/*
 * Shows a non-cancelable dialog explaining why an AI feature can't be used right now: it is under
 * maintenance, it is time-limited with a live countdown, or it needs an update. The dialog is
 * built through create or newInstance, which set the feature and the dismiss callback.
 * onViewCreated fills in text and visibility from the feature's availability and wires the
 * buttons. onResume dismisses when no feature is set, or logs the analytics event that matches the
 * availability. A theme receiver, registered in onResume and unregistered in onPause, reapplies
 * colors while the dialog is in the foreground.
 */
package ui.limits

import android.app.Dialog
import android.content.BroadcastReceiver
import android.content.Context
import android.content.DialogInterface
import android.content.Intent
import android.content.res.ColorStateList
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.Window
import androidx.fragment.app.DialogFragment
import androidx.lifecycle.lifecycleScope
import app.analytics.events.AiFeatureEvents
import app.analytics.events.AnalyticsEvent as Event
import app.binding.ProfileRowBinding
import app.broadcast.BroadcastRegistrar
import app.core.AppLog
import app.ext.fadeInAndVisible
import app.ext.fadeOutAndGone
import app.extensions.openUrl
import app.haptics.VibrationHelper
import app.report2.AiFeature
import app.report2.AiFeatureGate
import app.report2.FeatureAvailability
import app.remoteconfig.RemoteConfigManager
import app.solar.ThemeProvider
import app.util.TimeUtils
import aiconfig.AIConfig
import aiconfig.AIConfigRepository
import analytics.AnalyticsTracker
import com.belverel.sw.ion.R
import com.belverel.sw.ion.broadcasts.IonBroadcastMap
import com.belverel.sw.ion.ui_v2.billing.billing_options.BillingOptionsActivity
import ion3.DurationFormatter
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import org.koin.android.ext.android.get

class LimitDialogFragment : DialogFragment() {
    private lateinit var binding: ProfileRowBinding
    /**
     * Set only by the factory; while null, onViewCreated leaves the views as laid out and onResume
     * dismisses.
     */
    private var feature: AiFeature? = null
    /**
     * Invoked on every dismissal: subscribe, cancel, or the dialog's own dismiss calls.
     */
    private var onDismissCallback: (() -> Unit)? = null
    private val eventLogger: AnalyticsTracker = get()
    private val userSession: RemoteConfigManager = get()
    private val themeProvider: ThemeProvider = get()
    private val broadcastMap: IonBroadcastMap = get()
    private val broadcastManager: BroadcastRegistrar = get()
    private val limitStatusResolver: AiFeatureGate = get()
    private val viewHelper: VibrationHelper = get()
    private val countdownFormatter: DurationFormatter = get()
    private val serviceStatusRepository: AIConfigRepository = get()

    private fun getServiceStatus(): AIConfig {
        return serviceStatusRepository.getConfig()
    }

    /**
     * Reacts only to the theme-trial-ended action and ignores any other intent. It touches
     * binding, which is already inflated because registration happens in onResume.
     */
    private inner class ConfigChangeReceiver : BroadcastReceiver() {
        override fun onReceive(context: Context, intent: Intent) {
            if (intent.action == broadcastMap.themeTrialEndedAction) {
                applyTheme(binding)
            }
        }
    }

    private val configReceiver = ConfigChangeReceiver()

    /**
     * Called at the end of onViewCreated and again from the receiver, so colors follow a theme
     * change while the dialog is shown.
     */
    private fun applyTheme(binding: ProfileRowBinding) {
        val theme = themeProvider.theme
        binding.contentLayout.setBackgroundColor(theme.backgroundPrimary)
        binding.footerText.setTextColor(theme.foreground)
        binding.captionText.setTextColor(theme.foreground)
        binding.valueText.setTextColor(theme.blue)
        binding.messageText.setTextColor(theme.foreground)
        binding.secondaryButton.setTextColor(theme.foreground)
        binding.secondaryButton.backgroundTintList = ColorStateList.valueOf(theme.listItemBackgroundColor)
        binding.primaryButton.setTextColor(theme.white)
        binding.primaryButton.backgroundTintList = ColorStateList.valueOf(theme.blue)
        binding.noteText.setTextColor(theme.foreground)
    }

    // Ticks once a second, showing the remaining time in the countdown view.
    private fun startCountdown(millis: Long) {
        // Elapsed time starts at 1000 on the first tick, so for millis 5000 the view shows 4000,
        // then 3000, and so on. The loop has no exit of its own and ends when lifecycleScope is
        // cancelled.
        var delayTime = 0L
        AppLog.d("Starting countdown")
        lifecycleScope.launch(Dispatchers.IO) {
            while(true) {
                delayTime += 1000L
                // View writes must happen on the main thread, while the loop itself runs on IO.
                withContext(Dispatchers.Main) {
                    AppLog.d("Countdown $delayTime elapsed, $millis")
                    binding.valueText.text = countdownFormatter.format(millis - delayTime)
                }
                delay(1000L)
            }
        }
    }

    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        return Dialog(requireActivity()).apply {
            window?.requestFeature(Window.FEATURE_NO_TITLE)
            // With isCancelable false, back and outside taps do nothing, so the dialog closes only
            // through its buttons or its own dismiss calls.
            this@LimitDialogFragment.isCancelable = false
        }
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        // binding is lateinit, so applyTheme and the receiver must not run before this.
        binding = ProfileRowBinding.inflate(inflater)
        return binding.root
    }

    override fun onDismiss(dialog: DialogInterface) {
        onDismissCallback?.invoke()
        super.onDismiss(dialog)
    }

    override fun onPause() {
        // Pairs with the registration in onResume.
        broadcastManager.unregisterReceiver(configReceiver)
        super.onPause()
    }

    override fun onResume() {
        super.onResume()
        broadcastManager.registerUpdateReceiver(configReceiver)

        // Local copy so the null check smart-casts.
        val feat = feature
        if (feat == null) {
            dismiss()
            return
        }

        // Availability is checked again on each resume, so the event reflects the current state.
        // For example, TimeLimited logs the time-limited event, and any other availability logs
        // nothing. Returning to the dialog logs again.
        val event: Event? = when (limitStatusResolver.checkAvailability(feat)) {
            FeatureAvailability.TemporarilyUnavailable -> AiFeatureEvents.aiFeatureUnavailable(feat)
            is FeatureAvailability.TimeLimited -> AiFeatureEvents.aiFeatureTimeLimited(feat)
            is FeatureAvailability.UpdateRequired -> AiFeatureEvents.aiFeatureUpdateRequired(feat)
            else -> null
        }
        event?.let { eventLogger.logEvents(it) }

    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        val feat = feature ?: return

        binding.footerText.text = when (feat) {
            AiFeature.Analyst -> getString(R.string.your_assistant)
            AiFeature.HealthCheck -> getString(R.string.your_engineer)
            AiFeature.DailySummary -> getString(R.string.test_footer_text)
        }

        // Days are converted to milliseconds for the format argument, so 30 days gives
        // 2,592,000,000. Each of the three named branches below overwrites this caption.
        binding.captionText.text = getString(R.string.limit_track_usage, java.util.concurrent.TimeUnit.DAYS.toMillis(getServiceStatus().dataSharingLimitDays))

        when (val availability = limitStatusResolver.checkAvailability(feat)) {
            FeatureAvailability.TemporarilyUnavailable -> {
                binding.captionText.text = getString(R.string.caption_maintenance)
                binding.valueText.fadeOutAndGone()
                binding.messageText.fadeOutAndGone()
                binding.primaryButton.fadeOutAndGone()

                // The secondary button appears only when a status URL is configured; otherwise it
                // keeps its layout visibility.
                if (userSession.serviceStatusUrl != null) {
                    binding.secondaryButton.setOnClickListener {
                        openUrl(userSession.serviceStatusUrl!!)
                        eventLogger.logEvents(AiFeatureEvents.aiFeatureServiceStatusClicked(feat))
                    }
                    binding.secondaryButton.fadeInAndVisible()
                }
            }

            is FeatureAvailability.TimeLimited -> {
                binding.captionText.text = getString(R.string.caption_data_count)
                // Remaining time is untilMillis minus now. If the limit ends 60,000 ms from now,
                // the first display shows 59,000.
                startCountdown(availability.untilMillis - TimeUtils.nowMillis())

                binding.messageText.text = getString(R.string.limit_native_integration_split)
                binding.valueText.fadeInAndVisible()
                binding.messageText.fadeInAndVisible()
                binding.primaryButton.fadeInAndVisible()

                // hide unneeded button
                binding.secondaryButton.fadeOutAndGone()
            }
            is FeatureAvailability.UpdateRequired -> {
                binding.captionText.text = getString(R.string.upgrade_caption)
                binding.valueText.fadeOutAndGone()
                binding.messageText.fadeOutAndGone()
                binding.primaryButton.fadeOutAndGone()
                binding.secondaryButton.fadeOutAndGone()
            }

            else -> { dismiss() }
        }

        // Wired in every branch, although two branches hide the button. It logs, opens billing
        // options without cloud features, then dismisses.
        binding.primaryButton.setOnClickListener {
            eventLogger.logEvents(AiFeatureEvents.aiFeatureSubscribeClicked(feat))
            startActivity(BillingOptionsActivity.createIntent(requireActivity(), includeCloudFeatures = false))
            dismiss()
        }

        // Serves as the cancel action, since back and outside taps are disabled.
        binding.noteText.setOnClickListener {
            eventLogger.logEvents(AiFeatureEvents.aiFeatureCancelClicked(feat))
            dismiss()
        }

        // Hands the three tappable views to viewHelper.
        viewHelper.attachTouchListener(
            binding.secondaryButton,
            binding.noteText,
            binding.primaryButton
        )

        // Runs last, so views made visible above also get theme colors.
        applyTheme(binding)
    }

    companion object Factory {
        /**
         * Sets feature and callback directly on the new instance before it is shown.
         */
        fun create(feature: AiFeature, onDismiss: (() -> Unit)? = null): LimitDialogFragment {
            return LimitDialogFragment().apply {
                this.feature = feature
                this.onDismissCallback = onDismiss
            }
        }

        /**
         * Same as create.
         */
        fun newInstance(feature: AiFeature, onDismiss: (() -> Unit)? = null): LimitDialogFragment = create(feature, onDismiss)
    }
}
