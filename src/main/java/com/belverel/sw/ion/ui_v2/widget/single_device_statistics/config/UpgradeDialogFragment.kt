/*
 * A locking dialog shown when AdvancedWidgets has not been bought. It offers a subscribe button, a
 * more-info link when remote config supplies one, and a cancel text. Behind these it shows a
 * preview of the widget drawn from sampled battery states. onCreate asks billing to restore
 * purchases; onViewCreated wires the clicks, applies colours, starts the preview load and logs
 * that the lock was viewed. Subscribing opens billing and tells the host activity to check the
 * purchase again on resume. Cancelling or dismissing the dialog finishes the host.
 */
package com.belverel.sw.ion.ui_v2.widget.single_device_statistics.config

import analytics.AnalyticsTracker
import android.content.DialogInterface
import android.content.Intent
import android.content.res.ColorStateList
import android.net.Uri
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Toast
import androidx.fragment.app.DialogFragment
import app.battery5.BatteryInfoProvider
import app.billing.BillingService
import com.belverel.sw.ion.R
import com.belverel.sw.ion.ui_v2.billing.billing_options.BillingOptionsActivity
import app.core.AppLog
import app.binding.ActionPanelBinding2
import app.display2.DeviceStatusRenderer
import app.analytics.events.WidgetEvents
import app.ext.addTo
import app.ext.disposeIfActive
import app.ext.fadeInAndVisible
import app.ext.fadeOutAndGone
import app.ext.tintCompoundDrawables
import app.haptics.VibrationHelper
import io.reactivex.rxjava3.android.schedulers.AndroidSchedulers
import io.reactivex.rxjava3.disposables.CompositeDisposable
import io.reactivex.rxjava3.schedulers.Schedulers
import battery.BatteryLog
import org.koin.android.ext.android.get
import app.remoteconfig.RemoteConfigManager
import app.battery.repository.BatteryStateRepository
import app.widget.WidgetConfigRepository
import widget.WidgetType
import app.solar.ThemeProvider

class UpgradeDialogFragment : DialogFragment() {
    private val linkProvider: RemoteConfigManager = get()
    private val analytics: AnalyticsTracker = get()
    private val themeManager: ThemeProvider = get()
    private val accessibilityHelper: VibrationHelper = get()
    private val featureFlags: BillingService = get()
    private val previewRenderer: DeviceStatusRenderer = get()
    private val widgetSettings: BatteryInfoProvider = get()
    private val logSampleRepository: BatteryStateRepository = get()
    private val monitorController: WidgetConfigRepository = get()

    /**
     * Set in onCreateView; applyColors and renderPreview both write through it, so they need the
     * view to exist.
     */
    private lateinit var binding: ActionPanelBinding2

    /**
     * Holds the preview query so that onDestroy can dispose it and no late result is rendered.
     */
    private var subscriptions = CompositeDisposable()

    private fun applyColors(binding: ActionPanelBinding2) {
        val themeSettings = themeManager.theme
        binding.contentLayout.setBackgroundColor(themeSettings.backgroundPrimary)
        binding.actionButton.backgroundTintList = ColorStateList.valueOf(themeSettings.blue)
        binding.titleText.setTextColor(themeSettings.foreground)
        binding.footerText.setTextColor(themeSettings.foreground)
        binding.captionText.setTextColor(themeSettings.foreground)
        binding.subtitleText.setTextColor(themeSettings.blue)
        binding.subtitleText.tintCompoundDrawables(themeSettings.blue)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Asks billing to restore purchases as soon as the dialog is created, before the user
        // chooses anything.
        featureFlags.restorePurchases()
    }

    private fun openBillingOptions() {
        startActivity(BillingOptionsActivity.createIntent(requireActivity(), false))
        // Lets the host activity re-check the purchase when it resumes
        (requireActivity() as DeviceChangeRateWidgetConfigurationActivity).setAwaitingBillingReturn(true)
        analytics.logEvents(WidgetEvents.widgetConfigCrwSubscribeClicked())
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        binding = ActionPanelBinding2.inflate(inflater)
        return binding.root
    }

    override fun onDestroy() {
        monitorController.notifyWidgetChanged(WidgetType.ChangeRate, 0)
        disposeIfActive(subscriptions)
        super.onDestroy()
    }

    private fun renderPreview(log: BatteryLog) {
        // Draws the preview into toolbarInclude for the device id from BatteryInfoProvider, using
        // whatever log is passed in.
        previewRenderer.bindView(binding.toolbarInclude, 0, widgetSettings.deviceId, log)
    }

    // Populate with preview sample
    private fun loadPreviewSample() {
        // An empty log is drawn first, so the preview has content before the asynchronous query
        // returns.
        renderPreview(BatteryLog(null, emptyList()))
        AppLog.logDebug("EM4-WIDGET-SETTINGS: Updating preview with 4-sample log")
        // The sample size comes from remote config. The query runs on the io scheduler and its
        // result is delivered on the main thread, where the views can be touched.
        val disposable = logSampleRepository.getStatesForDays(widgetSettings.deviceId, linkProvider.changeRateWidgetLogSampleSize)
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe(
                { sampleLog ->
                    AppLog.logDebug("EM4-WIDGET-SETTINGS: log sample of ${sampleLog.entryCount()} returned")
                    renderPreview(sampleLog)
                },
                { throwable ->
                    renderPreview(BatteryLog(null, emptyList()))
                    analytics.logException(throwable)
                    AppLog.logWidget(null, "EM4-WIDGET-SETTINGS: Error fetching log sample: ${throwable.message}", throwable)
                }
            )
        disposable.addTo(subscriptions)
    }

    private fun openUrl(url: String) {
        try {
            startActivity(Intent(Intent.ACTION_VIEW, Uri.parse(url)))
        } catch (ex: Exception) {
            Toast.makeText(requireActivity(), getString(R.string.text__generic__could_not_load_url, url), Toast.LENGTH_LONG).show()
        }
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        binding.actionButton.setOnClickListener {
            openBillingOptions()
        }
        val route = linkProvider.widgetSetupUrl
        // The more-info link is shown and made clickable only when a setup URL exists; otherwise
        // it is faded out and removed from the layout.
        if (route != null) {
            binding.subtitleText.setOnClickListener {
                openUrl(route)
                analytics.logEvents(WidgetEvents.widgetConfigMoreInfoClicked())
            }
            binding.subtitleText.fadeInAndVisible()
        } else {
            binding.subtitleText.fadeOutAndGone()
        }
        // The title text works as the cancel action: it logs the click and finishes the host,
        // which then reports RESULT_CANCELED unless a device is selected.
        binding.titleText.setOnClickListener {
            analytics.logEvents(WidgetEvents.widgetConfigCrwCancelClicked())
            activity?.finish()
        }
        // The same three clickable views get the helper's touch listener.
        accessibilityHelper.attachTouchListener(binding.subtitleText, binding.actionButton, binding.titleText)

        applyColors(binding)
        loadPreviewSample()
        analytics.logEvents(WidgetEvents.widgetConfigCrwLockViewed())
    }

    override fun onCancel(dialog: DialogInterface) {
        // Dismissing the dialog with back or an outside tap also finishes the host activity, so
        // the empty configuration screen does not stay open behind it.
        activity?.finish()
        super.onCancel(dialog)
    }

    companion object {
        fun newInstance(): UpgradeDialogFragment {
            return UpgradeDialogFragment()
        }
    }
}
