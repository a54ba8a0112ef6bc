/*
 * Runs the configuration screen for a change-rate widget: the user picks a device, an update
 * interval and the theme, text colour and opacity, sees a live preview, and confirms to finish the
 * host activity. Every setting is read back from WidgetConfigRepository on each use, keyed by
 * WidgetType.ChangeRate and the widget id, so the repository is the single source of truth.
 * Picking a device commits it, asks the wearable or the cloud for a log, then reloads the preview
 * from the local sample store. A receiver registered in onResume and unregistered in onPause
 * reloads the preview when related broadcasts arrive. The composite disposable is rebuilt on each
 * resume and disposed on each pause, so preview loads happen between those two calls.
 */
package com.belverel.sw.ion.ui_v2.widget.single_device_statistics.config

import battery.BatteryLog
import request.LogRequest
import app.cloudsync.CloudSyncManager
import app.solar.ThemeProvider
import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.activity.result.ActivityResultLauncher
import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.LinearLayoutManager
import com.google.android.gms.ads.AdRequest
import com.belverel.sw.ion.R
import com.belverel.sw.ion.broadcasts.IonBroadcastMap
import app.devicedata.DeviceSource
import app.devicedata.WearSyncManager
import app.battery5.BatteryInfoProvider
import app.battery5.DeviceConnectionRegistry
import app.battery5.DeviceNameRegistry
import app.display2.DeviceStatusRenderer
import widget.WidgetConfig as WidgetSettings
import app.widget.WidgetConfigRepository
import widget.WidgetType
import app.extensions.lazyIntArgument
import app.extensions.toJsonString
import app.extensions.withArgs
import app.ext.lastFourChars
import app.ext.fadeInAndVisible
import app.ext.fadeOutAndGone
import app.ext.addTo
import app.ext.disposeIfActive
import analytics.AnalyticsTracker
import app.haptics.VibrationHelper
import app.ads.AdAnalyticsListener
import app.ads.AdsInitializer
import app.ads.addNonPersonalizedExtras
import io.reactivex.rxjava3.android.schedulers.AndroidSchedulers
import app.devices.DeviceDirectory
import io.reactivex.rxjava3.disposables.CompositeDisposable
import io.reactivex.rxjava3.disposables.Disposable
import app.remoteconfig.RemoteConfigManager
import app.battery3.BatteryStateReader
import app.battery.repository.BatteryStateRepository
import app.broadcast.BroadcastRegistrar
import app.binding.IncludePanelBinding
import app.devices.sync.DeviceSelectorContract
import app.analytics.events.WidgetEvents
import org.koin.android.ext.android.get
import io.reactivex.rxjava3.schedulers.Schedulers
import app.util.TimeUtils
import config.ConfigurationAdapter
import app.ui.items.MenuItem2
import app.widget.interval.WidgetUpdateIntervalDialogFragment as WidgetUpdateIntervalDialog
import app.core.AppLog
import java.util.concurrent.TimeUnit
import kotlin.math.roundToInt

class DeviceChangeRateWidgetConfigurationFragment : Fragment() {
    companion object {
        /**
         * Stores the id under "widget_id", the same key lazyIntArgument reads below; the two keys
         * must stay identical.
         */
        fun newInstance(widgetId: Int): DeviceChangeRateWidgetConfigurationFragment {
            return DeviceChangeRateWidgetConfigurationFragment().withArgs {
                putInt("widget_id", widgetId)
            } as DeviceChangeRateWidgetConfigurationFragment
        }
    }

    private val widgetId by lazyIntArgument("widget_id")
    /**
     * Every repository call in this fragment is keyed by this type together with widgetId.
     */
    private val statisticType = WidgetType.ChangeRate

    /**
     * All collaborators are resolved from Koin with get() when the fragment instance is
     * constructed, before onAttach runs.
     */
    private val broadcastMap: IonBroadcastMap = get()
    private val broadcastRegistry: BroadcastRegistrar = get()
    private var colorProvider: ThemeProvider = get()
    private val settingsRepository: WidgetConfigRepository = get()
    private val deviceRepository: BatteryInfoProvider = get()
    private val usageTracker: BatteryStateReader = get()
    private val dataStore: BatteryStateRepository = get()
    private val wearableRepository: WearSyncManager = get()
    private val cloudRepository: CloudSyncManager = get()
    private val eventLogger: AnalyticsTracker = get()
    private val previewHelper: VibrationHelper = get()
    private val textFormatter: DeviceNameRegistry = get()
    private val sourceResolver: DeviceConnectionRegistry = get()
    private val preferences: RemoteConfigManager = get()
    private val adConfig: AdsInitializer = get()
    private val adListener: AdAnalyticsListener = get()
    private val previewRenderer: DeviceStatusRenderer = get()
    private val previewCache: DeviceDirectory = get()

    /**
     * A reused list that rebuildItems clears, refills and hands to the adapter each time.
     */
    private val entries = mutableListOf<MenuItem2>()
    /**
     * Lazy because requireContext only works once the fragment is attached; the adapter's own
     * click callback is empty, as each item carries its own click action.
     */
    private val adapter: ConfigurationAdapter by lazy {
        ConfigurationAdapter(requireContext(), previewHelper) { }
    }

    /**
     * Only restored in onCreate and written back in onSaveInstanceState; the setSyncComplete call
     * in commitAndClose resolves on the commit block's receiver, not on this property.
     */
    private var syncComplete = false
    /**
     * Holds the opacity from the first time it is read; commitAndClose compares it with the stored
     * opacity to decide whether to log a transparency change.
     */
    private val initialTransparency: Float by lazy {
        readWidgetSettings().opacity
    }

    /**
     * Registered in onAttach because Activity Result launchers must be registered before the
     * fragment reaches STARTED.
     */
    private lateinit var deviceSelectorContract: ActivityResultLauncher<Unit>
    /**
     * A disposed CompositeDisposable immediately disposes anything added later, so onResume
     * creates a fresh one each time instead of reusing it.
     */
    private lateinit var compositeDisposable: CompositeDisposable
    // Id of the pending cloud log request, matched against fulfilled-request broadcasts
    private var cloudRequestId: String? = null
    /**
     * Kept outside the composite, so onPause disposes it separately.
     */
    private var logDisposable: Disposable? = null

    private val statusReceiver = object : BroadcastReceiver() {
        override fun onReceive(context: Context, intent: Intent) {
            AppLog.logGeneral("EM4-WIDGET-SETTINGS: Broadcast ${intent.action} received")

            // Branch conditions are runtime strings compared in order with equals; the first
            // matching branch wins and the rest are skipped.
            when (intent.action) {
                broadcastMap.themeTrialEndedAction -> {
                    applyBackground()
                }
                broadcastMap.monitorIntervalAction -> {
                    // Reloads only when the widget shows the device whose id deviceRepository
                    // reports and a battery state can be read for it.
                    if (selectedDevice() == deviceRepository.deviceId &&
                        usageTracker.readBatteryState() != null
                    ) {
                        loadPreviewLog()
                    }
                }
                broadcastMap.widgetAwaitingCloudRequestAction -> {
                    val requestedDeviceId = intent.getStringExtra(broadcastMap.deviceIdKey)

                    if (selectedDevice() == requestedDeviceId) {
                        loadPreviewLog()
                    }
                }
                broadcastMap.logUpdatedAction -> {
                    // A missing device id extra ends onReceive without doing anything.
                    val deviceId = intent.getStringExtra(broadcastMap.deviceIdKey) ?: return

                    if (selectedDevice() == deviceId) {
                        loadPreviewLog()
                    }
                }
                cloudRepository.getBroadcasts().batteryStateChanged -> {
                    val deviceId = intent.getStringExtra(
                        cloudRepository.getBroadcasts().deviceId,
                    ) ?: return
                    if (selectedDevice() != deviceId) {
                        return
                    }

                    // Reloads only when the cloud repository already holds a state for that
                    // device.
                    val deviceLog = cloudRepository.getBatteryStates()[deviceId]
                    if (deviceLog != null) {
                        loadPreviewLog()
                    }
                }
                cloudRepository.getBroadcasts().requestFulfilled -> {
                    val requestId = intent.getStringExtra(
                        cloudRepository.getBroadcasts().requestId,
                    ) ?: return
                    // A null id means no cloud request is pending; loadSyncLog overwrites the id
                    // on each cloud request, so only the latest request's fulfilment triggers a
                    // fetch.
                    if (cloudRequestId == null || cloudRequestId != requestId) {
                        return
                    }

                    AppLog.logWidget(
                        null,
                        "EM4-WIDGET-SETTINGS: Cloud request ${requestId.lastFourChars()} fulfilled",
                    )
                    loadCloudLog()
                }
            }
        }
    }

    private lateinit var binding: IncludePanelBinding

    /**
     * Only clears the stored config for this type and widget id; it does not finish the activity
     * or log any event.
     */
    fun commitAndCloseFromOutside() {
        settingsRepository.clear(statisticType, widgetId)
    }

    /**
     * Commits the config with the sync-complete flag set, logs created or updated depending on
     * isExistingWidget, then finishes the host activity.
     */
    private fun commitAndClose() {
        settingsRepository.commit(statisticType, widgetId) {
            setSyncComplete(true)
        }

        val widgetSettings = readWidgetSettings()
        eventLogger.logEvents(
            if (widgetSettings.isExistingWidget()) {
                WidgetEvents.widgetConfigWidgetUpdated()
            } else {
                WidgetEvents.widgetConfigWidgetCreated()
            },
        )

        // The logged value is a percentage, e.g. opacity 0.35 becomes 35 and 0.5 becomes 50.
        if (initialTransparency != widgetSettings.opacity) {
            eventLogger.logEvents(
                WidgetEvents.widgetConfigTransparencyChanged(
                    (readWidgetSettings().opacity * 100).roundToInt(),
                ),
            )
        }

        requireActivity().finish()
    }

    private fun applyBackground() {
        // The receiver can call this while detached; the guard keeps it from touching the adapter
        // and binding then.
        if (!isAdded) {
            return
        }

        val theme = colorProvider.theme
        adapter.setPalette(theme)
        binding.recyclerView.setBackgroundColor(theme.backgroundPrimary)
    }

    /**
     * The success value is not used; the preview is reloaded from the local sample store instead.
     * On error the preview is first cleared to an empty log, and the loadPreviewLog started just
     * before can later replace it.
     */
    private fun loadCloudLog() {
        logDisposable = cloudRepository.getBatteryLogs(selectedDevice())
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe({
                onCloudLogFetched()
            }, { error ->
                loadPreviewLog()
                renderPreview(BatteryLog(null, emptyList()))
                eventLogger.logException(error)
                AppLog.logWidget(
                    null,
                    "EM4-WIDGET-SETTINGS: Failed to fetch log from cloud: ${error.message}",
                    error,
                )
            })
    }

    private fun onCloudLogFetched() {
        loadPreviewLog()
        AppLog.logWidget(
            null,
            "EM4-WIDGET-SETTINGS: log fetched from cloud",
        )
    }

    /**
     * Read fresh on every call; hasSelectedDevice treats an empty id as no selection yet.
     */
    private fun selectedDevice(): String {
        return readWidgetSettings().deviceId
    }

    private fun readWidgetSettings(): WidgetSettings {
        return settingsRepository.getConfig(statisticType, widgetId)
    }

    /**
     * A null result, such as a cancelled selector, is ignored. isNewDevice is computed before the
     * commit so that an empty previous id logs "device set" and any other logs "device changed".
     * loadSyncLog runs after the commit because it reads the new id back from the repository.
     */
    private fun onDeviceSelected(deviceId: String?) {
        deviceId?.let {
            val isNewDevice = readWidgetSettings().deviceId.isEmpty()
            settingsRepository.commit(statisticType, widgetId) {
                setDeviceId(deviceId)
            }
            loadSyncLog(widgetId)
            loadPreviewLog()
            eventLogger.logEvents(
                if (isNewDevice) {
                    WidgetEvents.widgetConfigDeviceSet()
                } else {
                    WidgetEvents.widgetConfigDeviceChanged()
                },
            )
            rebuildItems()
        }
    }

    private fun onSelectClicked() {
        deviceSelectorContract.launch(Unit)
    }

    /**
     * Rebuilds the whole list on each call: the device row, the live-update row, the theme row and
     * the done row, then reapplies the palette. It returns early while detached because getString
     * needs a context.
     */
    private fun rebuildItems() {
        if (context == null) {
            return
        }

        // An empty alias becomes null, so the row falls back to the generic select-device title.
        val deviceAlias = textFormatter.getAlias(
            readWidgetSettings().deviceId,
        ).takeIf {
            it.isNotEmpty()
        }

        binding.widgetPreviewLayout.widgetTitle.text = getString(
            R.string.settings_select_device_title,
        )

        entries.clear()
        entries.add(
            MenuItem2.ActionItem(
                getString(R.string.onboarding_phone_selection_header),
                deviceAlias ?: getString(R.string.settings_select_device_title),
                clickAction = { onSelectClicked() },
                loading = true,
            ),
        )
        entries.add(MenuItem2.HeaderItem())
        // The summary embeds the current update interval, so rebuildItems runs again after the
        // interval dialog closes to refresh it.
        val liveUpdateSummary = getString(
            R.string.settings_live_updates_summary,
            readWidgetSettings().updateInterval,
        )
        entries.add(
            MenuItem2.ActionItem(
                getString(R.string.menu_title_live_updates),
                liveUpdateSummary,
                clickAction = { showOptionsDialog() },
            ),
        )
        entries.add(MenuItem2.HeaderItem())
        val skin = readWidgetSettings().theme
        val colorSetting = readWidgetSettings().colorSetting
        val transparency = readWidgetSettings().opacity

        // Each callback commits the value to this widget, also stores it on the repository-level
        // property, and reloads the preview so the new look is rendered. Theme and text colour
        // changes are logged here, while opacity is logged only when the screen is closed.
        entries += MenuItem2.ThemeItem(
            widgetTheme = skin,
            textColour = colorSetting,
            transparency = transparency,
            themeChangedAction = { widgetSkin ->
                settingsRepository.commit(statisticType, widgetId) {
                    setTheme(widgetSkin)
                }
                settingsRepository.theme = widgetSkin
                eventLogger.logEvents(WidgetEvents.widgetConfigThemeChanged(widgetSkin))
                loadPreviewLog()
            },
            textColourChangedAction = { widgetColor ->
                settingsRepository.commit(statisticType, widgetId) {
                    setColorSetting(widgetColor)
                }
                settingsRepository.colorSetting = widgetColor
                eventLogger.logEvents(WidgetEvents.widgetConfigTextColourChanged(widgetColor))
                loadPreviewLog()
            },
            transparencyChangedAction = { alpha ->
                settingsRepository.commit(statisticType, widgetId) {
                    setOpacity(alpha)
                }
                settingsRepository.opacity = alpha
                loadPreviewLog()
            },
        )
        // The label reads "done" for an existing widget and "create" for a new one.
        val doneText = getString(
            if (readWidgetSettings().isExistingWidget()) {
                R.string.menu_done
            } else {
                R.string.text_cta_generic_create
            },
        )
        // The done row is marked checked only once a device has been chosen.
        entries.add(
            MenuItem2.TextItem(
                doneText,
                checked = hasSelectedDevice(),
                clickAction = {
                    commitAndClose()
                },
            ),
        )
        adapter.setItems(entries)
        applyBackground()
    }

    private fun loadSyncLog(widgetId: Int) {
        val deviceId = settingsRepository.getConfig(statisticType, widgetId).deviceId
        // This is a start timestamp, not a length: with a 24-hour setting it is now minus
        // 86,400,000 ms.
        val historyWindowMs = TimeUtils.nowMillis() -
            TimeUnit.HOURS.toMillis(preferences.changeRateWidgetRequestLogLengthHours)

        // Wearable sources are asked directly. Cloud sources get an encoded request whose id is
        // remembered for the requestFulfilled broadcast. Any other source sends nothing.
        when (sourceResolver.getSource(deviceId)) {
            DeviceSource.Wearable -> wearableRepository.requestBatteryLog(deviceId, historyWindowMs)
            DeviceSource.Cloud -> {
                cloudRequestId = cloudRepository.encodeRequest(
                    cloudRepository.getRequests().buildLogRequest(
                        deviceId,
                        LogRequest(historyWindowMs).toJsonString(),
                    ),
                )
            }
            else -> {
                /* no-op */
            }
        }
    }

    /**
     * Called once from onViewCreated; after that onResume and onPause only resume, pause or hide
     * the ad view.
     */
    private fun loadAds() {
        val canShowAd = adConfig.canShowAds()
        if (canShowAd) {
            // Whether non-personalized extras are added depends on the consent flag from adConfig.
            val request = AdRequest.Builder().addNonPersonalizedExtras(adConfig.isConsentEnabled()).build()
            binding.adView.apply {
                adListener = this@DeviceChangeRateWidgetConfigurationFragment.adListener
                loadAd(request)
                fadeInAndVisible()
            }
        } else {
            binding.adView.fadeOutAndGone()
        }
    }

    /**
     * Binds the given log into the preview layout for this widget and the currently selected
     * device.
     */
    private fun renderPreview(batteryLog: BatteryLog) {
        previewRenderer.bindView(
            binding.widgetPreviewLayout,
            widgetId,
            selectedDevice(),
            batteryLog,
        )
    }

    private fun showOptionsDialog() {
        val dialog = WidgetUpdateIntervalDialog.newInstance(
            statisticType,
            widgetId,
            selectedDevice(),
        )
        dialog.setDismissListener {
            rebuildItems()
        }
        dialog.show(childFragmentManager, WidgetUpdateIntervalDialog::class.java.name)
    }

    /**
     * Fetches a sample whose size comes from remote config, caches it under the device id read at
     * emission time, and renders it. Errors render an empty log. The subscription joins
     * compositeDisposable, which is lateinit and first set in onResume, so calling this earlier
     * throws.
     */
    private fun loadPreviewLog() {
        AppLog.logWidget(
            null,
            "EM4-WIDGET-SETTINGS: Updating preview with 4-sample log",
        )
        val subscription = dataStore.getSamples(
            selectedDevice(),
            preferences.changeRateWidgetLogSampleSize,
        )
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe({ batteryLog ->
                previewCache.batteryLogs[selectedDevice()] = batteryLog
                AppLog.logWidget(
                    null,
                    "EM4-WIDGET-SETTINGS: log sample of ${batteryLog.entryCount()} returned",
                )
                renderPreview(batteryLog)
            }, { error ->
                renderPreview(BatteryLog(null, emptyList()))
                eventLogger.logException(error)
                AppLog.logWidget(
                    null,
                    "EM4-WIDGET-SETTINGS: Error fetching log sample: ${error.message}",
                    error,
                )
            })

        subscription.addTo(compositeDisposable)
    }

    fun hasSelectedDevice(): Boolean {
        return readWidgetSettings().deviceId.isNotEmpty()
    }

    /**
     * The launcher is registered before super.onAttach, well ahead of the STARTED deadline.
     */
    override fun onAttach(context: Context) {
        deviceSelectorContract = registerForActivityResult(
            DeviceSelectorContract(),
        ) { deviceId ->
            onDeviceSelected(deviceId)
        }
        super.onAttach(context)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        if (savedInstanceState != null) {
            // Only a saved state restores the flag; a fresh start keeps false.
            syncComplete = savedInstanceState.getBoolean("sync_complete", false)
        }
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?,
    ): View {
        // Inflated without a parent; the fragment framework attaches the returned root.
        binding = IncludePanelBinding.inflate(inflater)
        return binding.root
    }

    override fun onPause() {
        binding.apply {
            // The ad view is paused only when ads are allowed.
            if (adConfig.canShowAds()) {
                adView.pause()
            }
        }

        // The receiver is unregistered before the composite is disposed, so no broadcast can start
        // a preview load that is then added to a disposed composite.
        broadcastRegistry.unregisterReceiver(
            statusReceiver,
        )
        compositeDisposable.dispose()
        logDisposable.disposeIfActive()
        super.onPause()
    }

    override fun onResume() {
        super.onResume()

        // The palette is reapplied in case the theme changed while paused, since theme broadcasts
        // are not received then.
        applyBackground()
        // Must be created before the receivers are registered and before loadPreviewLog, both of
        // which add subscriptions to it.
        compositeDisposable = CompositeDisposable()
        broadcastRegistry.run {
            registerUpdateReceiver(statusReceiver)
            registerBatteryReceiver(statusReceiver)
            registerIonReceiver(statusReceiver)
            registerAlarmReceiver(statusReceiver)
            registerNetworkReceiver(statusReceiver)
        }
        rebuildItems()
        loadPreviewLog()

        binding.apply {
            // Mirrors loadAds: resume when ads are allowed, otherwise hide the view.
            if (adConfig.canShowAds()) {
                adView.resume()
            } else {
                adView.fadeOutAndGone()
            }
        }
    }

    override fun onSaveInstanceState(outState: Bundle) {
        outState.putBoolean("sync_complete", syncComplete)
        super.onSaveInstanceState(outState)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        // The palette is set before the adapter is attached, so the first bind already uses the
        // current theme.
        adapter.setPalette(colorProvider.theme)

        binding.apply {
            recyclerView.run {
                val manager = LinearLayoutManager(context)
                manager.orientation = LinearLayoutManager.VERTICAL
                layoutManager = manager
                adapter = this@DeviceChangeRateWidgetConfigurationFragment.adapter
            }

            // Tapping the preview opens the same device selector as the device row.
            widgetPreviewLayout.previewContainer.setOnClickListener { onSelectClicked() }
            previewHelper.attachTouchListener(widgetPreviewLayout.previewContainer)
        }

        loadAds()
    }
}
