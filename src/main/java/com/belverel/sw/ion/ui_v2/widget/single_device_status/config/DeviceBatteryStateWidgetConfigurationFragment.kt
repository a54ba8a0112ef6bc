/*
 * Runs the settings screen for one battery-state home-screen widget, keyed by the widget id passed
 * in the fragment arguments. Every setting is read from WidgetConfigRepository on each access and
 * written back right away through commit, so the fragment keeps no copy of the config beyond the
 * last known battery reading. onResume registers a broadcast receiver and builds the menu and
 * preview, and onPause unregisters it. Readings come from this phone, a wearable or cloud sync;
 * they land in batteryState and bindViews redraws the preview footer. Picking a device goes
 * through an activity-result launcher registered in onAttach, and its result commits the device
 * and a clamped update interval.
 */
package com.belverel.sw.ion.ui_v2.widget.single_device_status.config

import battery.BatteryState
import app.devices.DeviceDirectory
import io.reactivex.rxjava3.disposables.CompositeDisposable as DisposableBag
import app.time.TimeFormatter
import app.icons.BatteryLevelFormatter
import app.devices.DeviceIconMapper
import units.TemperatureUnit
import app.widget.ColorSetting
import app.widget.WidgetConfigRepository
import widget.WidgetConfig as WidgetState
import app.widget.WidgetTheme
import widget.WidgetType
import androidx.activity.result.ActivityResultLauncher
import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.graphics.Color
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.google.android.gms.ads.AdRequest
import com.belverel.sw.ion.R
import com.belverel.sw.ion.broadcasts.IonBroadcastMap
import app.ads.AdAnalyticsListener
import app.ads.AdsInitializer
import app.ads.addNonPersonalizedExtras
import app.analytics.events.WidgetEvents
import app.battery3.BatteryStateReader
import app.battery5.BatteryInfoProvider
import app.battery5.DeviceConnectionRegistry
import app.battery5.DeviceNameRegistry
import app.binding.AdBannerBinding
import app.broadcast.BroadcastRegistrar
import app.cloudsync.CloudSyncManager
import app.config2.GeneralConfig
import app.config2.GeneralConfigRepository
import app.connection.ConnectionState
import app.devicedata.DeviceSource
import app.devicedata.WearSyncManager
import app.devices.sync.DeviceSelectorContract
import app.ext.applyTint
import app.ext.fadeInAndVisible
import app.ext.fadeOutAndGone
import app.ext.fadeOutAndInvisible
import app.ext.getFragmentColor
import app.ext.ifBothNotNull
import app.ext.lastFourChars
import app.ext.setEndDrawable
import app.ext.setStartDrawable
import app.ext.tintCompoundDrawables
import app.extensions.lazyIntArgument
import app.extensions.withArgs
import app.haptics.VibrationHelper
import app.core.logGeneral as logBroadcast
import app.core.logWidget
import app.remoteconfig.RemoteConfigManager
import app.solar.ThemeProvider
import app.solar.model.Palette
import app.ui.items.MenuItem2
import app.ui.items.MenuItem2.ActionItem
import app.ui.items.MenuItem2.HeaderItem
import app.ui.items.MenuItem2.TextItem
import app.ui.items.MenuItem2.ThemeItem
import java.lang.System.currentTimeMillis
import app.widget.interval.WidgetUpdateIntervalDialogFragment as WidgetUpdateIntervalDialog
import analytics.AnalyticsTracker
import config.ConfigurationAdapter
import java.util.concurrent.TimeUnit
import kotlin.math.roundToInt
import org.koin.android.ext.android.get

/**
 * All collaborators are fetched from Koin with get() when the fields initialise, so the Koin graph
 * must already be started when this fragment is constructed.
 */
class DeviceBatteryStateWidgetConfigurationFragment : Fragment() {
    companion object Factory {
        /**
         * Stores the id under "widget_id", the same key lazyIntArgument reads for widgetId; the
         * result of withArgs is cast back to this fragment type.
         */
        fun create(widgetId: Int): DeviceBatteryStateWidgetConfigurationFragment =
                DeviceBatteryStateWidgetConfigurationFragment().withArgs {
                    putInt("widget_id", widgetId)
                } as DeviceBatteryStateWidgetConfigurationFragment
    }

    /**
     * Together with widgetId, this is the key for every getConfig, commit and clear call made
     * here.
     */
    private val widgetType: WidgetType = WidgetType.BatteryState
    private val widgetId: Int by lazyIntArgument("widget_id")
    private val ionBroadcastMap: IonBroadcastMap = get()
    private val broadcastRegistrar: BroadcastRegistrar = get()
    private val themeProvider: ThemeProvider = get()
    private val generalConfigRepository: GeneralConfigRepository = get()
    private val widgetConfigRepository: WidgetConfigRepository = get()
    private val batteryInfoProvider: BatteryInfoProvider = get()
    private val batteryStateReader: BatteryStateReader = get()
    private val wearSyncManager: WearSyncManager = get()
    private val cloudSyncManager: CloudSyncManager = get()
    private val analyticsTracker: AnalyticsTracker = get()
    private val vibrationHelper: VibrationHelper = get()
    private val deviceNameRegistry: DeviceNameRegistry = get()
    private val deviceConnectionRegistry: DeviceConnectionRegistry = get()
    private val remoteConfigManager: RemoteConfigManager = get()
    private val adsInitializer: AdsInitializer = get()
    private val adAnalyticsListener: AdAnalyticsListener = get()
    private val deviceDirectory: DeviceDirectory = get()

    /**
     * Last reading for the configured device; null makes bindViews show "--" placeholders and the
     * disconnected label.
     */
    private var batteryState: BatteryState? = null
    /**
     * Hashed cloud id, set only when loadBatteryState meets a Cloud source; the requestFulfilled
     * branch matches incoming request ids against it.
     */
    private var cloudDeviceId: String? = null
    /**
     * Saved to and restored from the instance-state bundle under "sync_complete".
     */
    private var syncComplete: Boolean = false

    /**
     * Each branch, except the theme-trial one, acts only when the broadcast concerns the currently
     * configured deviceId, then stores the new state and redraws the preview.
     */
    private val broadcastReceiver: BroadcastReceiver = object : BroadcastReceiver() {
        override fun onReceive(context: Context, intent: Intent) {
            logBroadcast("EM4-WIDGET-SETTINGS: Broadcast ${intent.action} received")

            when (intent.action) {
                ionBroadcastMap.themeTrialEndedAction -> {
                    applyPalette()
                }
                // The phone's own battery broadcast applies only when the configured device is
                // this phone; a null reading leaves the previous state in place.
                Intent.ACTION_BATTERY_CHANGED -> {
                    if (deviceId == batteryInfoProvider.deviceId) {
                        batteryStateReader.readBatteryState()?.let {
                            batteryState = it
                            bindViews()
                        }
                    }
                }
                // Clearing the state makes the preview fall back to its placeholders.
                ionBroadcastMap.widgetDeviceNotRecognisedAction -> {
                    val incomingId = intent.getStringExtra(ionBroadcastMap.deviceIdKey)
                    if (deviceId == incomingId) {
                        batteryState = null
                        bindViews()
                    }
                }
                // Both extras must be present; the as? cast turns a missing or wrongly typed state
                // into null, and then ifBothNotNull skips the block.
                ionBroadcastMap.deviceBatteryStateAction -> {
                    val incomingId = intent.getStringExtra(ionBroadcastMap.deviceIdKey)
                    val isoState = intent.getSerializableExtra(ionBroadcastMap.batteryStateKey) as? BatteryState
                    incomingId.ifBothNotNull(isoState) { id, state ->
                        if (deviceId == id) {
                            batteryState = state
                            bindViews()
                        }
                    }
                }
                // The intent carries only the device id; the state itself is read from
                // cloudSyncManager's cache under that raw id.
                cloudSyncManager.getBroadcasts().batteryStateChanged -> {
                    val incomingId = intent.getStringExtra(cloudSyncManager.getBroadcasts().deviceId)
                    if (deviceId == incomingId) {
                        cloudSyncManager.getBatteryStates()[incomingId]?.let {
                            batteryState = it
                            bindViews()
                        }
                    }
                }
                // Matched against the hashed cloudDeviceId rather than deviceId, so nothing
                // happens until loadBatteryState has set it for a cloud device.
                cloudSyncManager.getBroadcasts().requestFulfilled -> {
                    val incomingId = intent.getStringExtra(cloudSyncManager.getBroadcasts().requestId)
                    if (incomingId != null) {
                        if (cloudDeviceId != null && cloudDeviceId == incomingId) {
                            logWidget(null, "EM4-WIDGET-SETTINGS: Cloud request ${incomingId.lastFourChars()} fulfilled")
                            // When the request this screen made is fulfilled, the cached cloud
                            // battery state for that hashed id is synced from the cloud.
                            cloudSyncManager.syncBatteryState(cloudDeviceId!!)
                        }
                    }
                }
            }
        }
    }
    /**
     * Lazy because requireContext needs the fragment attached; it is first touched in
     * onViewCreated.
     */
    private val configurationAdapter: ConfigurationAdapter by lazy {
        ConfigurationAdapter(
                requireContext(),
                vibrationHelper,
                {
                    // Footer clicks are ignored.
                }
        )
    }
    /**
     * Reused list that updateUi clears and refills, so rebuilding never duplicates rows.
     */
    private val menuItems: ArrayList<MenuItem2> = ArrayList()
    private val initialAlpha: Float by lazy {
        widgetState().opacity
    }
    /**
     * Created afresh in each onResume and cleared in onPause.
     */
    private lateinit var compositeDisposable: DisposableBag
    /**
     * Registered in onAttach, since activity-result registration has to happen before the fragment
     * is created.
     */
    private lateinit var deviceSelectorContract: ActivityResultLauncher<Unit>
    /**
     * Set in onCreateView; every view access goes through it afterwards.
     */
    private lateinit var binding: AdBannerBinding

    /**
     * Returns early when the fragment is not added, because the lazy adapter needs a context and
     * the receiver can call this too.
     */
    private fun applyPalette() {
        if (!isAdded) return
        val palette = currentPalette()
        configurationAdapter.setPalette(palette)
        binding.recyclerView.setBackgroundColor(palette.backgroundPrimary)
    }

    private fun currentPalette(): Palette = themeProvider.theme

    /**
     * Auto resolves to Black when the system is in dark mode and to White otherwise, so the result
     * is never Auto; other themes pass through unchanged.
     */
    private val resolvedWidgetTheme: WidgetTheme
        get() {
            return when (widgetState().theme) {
                WidgetTheme.Auto -> {
                    if (isDarkTheme) WidgetTheme.Black else WidgetTheme.White
                }
                else -> {
                    widgetState().theme
                }
            }
        }

    private val deviceSource: DeviceSource
        get() = deviceConnectionRegistry.getSource(deviceId)
    private val generalConfig: GeneralConfig
        get() = generalConfigRepository.current
    /**
     * Remote-config value in minutes; Cloud devices get the remote minimum, while every other
     * source, Unknown included, gets the local one.
     */
    private val minimumUpdateInterval: Long
        get() = if (deviceSource == DeviceSource.Cloud) {
            remoteConfigManager.widgetRemoteDeviceMinimumUpdateIntervalMinutes
        } else {
            remoteConfigManager.widgetLocalDeviceMinimumUpdateIntervalMinutes
        }

    private val deviceId: String
        get() = widgetState().deviceId
    private val isDarkTheme: Boolean
        get() = themeProvider.isSystemInDarkMode
    private val temperatureUnit: TemperatureUnit
        get() = generalConfig.temperatureUnit
    /**
     * Black text only for a non-Black theme above half opacity: White at opacity 0.8 gives black,
     * White at 0.3 gives white, and a Black theme always gives white.
     */
    private val contrastTextColour: Int
        get() = if (resolvedWidgetTheme != WidgetTheme.Black && widgetState().opacity > .5f) Color.BLACK else Color.WHITE
    /**
     * Auto defers to contrastTextColour; the fixed settings ignore theme and opacity.
     */
    private val textColour: Int
        get() = when (widgetState().colorSetting) {
            ColorSetting.Auto -> contrastTextColour
            ColorSetting.White -> Color.WHITE
            ColorSetting.Black -> Color.BLACK
        }

    /**
     * An empty deviceId means no device has been chosen; this drives the checked flag on the
     * create/update row.
     */
    fun hasDevice() = deviceId.isNotEmpty()

    /**
     * Read fresh on each call, so changes committed elsewhere, such as by the interval dialog,
     * show up on the next read.
     */
    private fun widgetState(): WidgetState = widgetConfigRepository.getConfig(widgetType, widgetId)

    /**
     * A null result, as from a cancelled picker, changes nothing; wasEmpty is read before the
     * commit so the event can tell a first pick from a change.
     */
    private fun onDeviceSelected(deviceId: String?) {
        deviceId?.let {
            val wasEmpty = widgetState().deviceId.isEmpty()
            // Raises the stored interval to the source's minimum: stored 15 with minimum 30
            // becomes 30, while stored 60 stays 60.
            val interval = if (widgetState().updateInterval < minimumUpdateInterval) {
                minimumUpdateInterval
            } else {
                widgetState().updateInterval
            }
            widgetConfigRepository.commit(widgetType, widgetId) {
                setDeviceId(deviceId)
                setUpdateInterval(interval)
            }
            // Runs after the commit so loadBatteryState sees the new deviceId; for a wearable this
            // sends a request and yields null.
            batteryState = loadBatteryState(widgetId)
            // Log event.
            analyticsTracker.logEvents(
                if (wasEmpty) {
                    WidgetEvents.widgetConfigDeviceSet()
                } else {
                    WidgetEvents.widgetConfigDeviceChanged()
                }
            )
            updateUi()
        }
    }

    private fun onDeviceClicked(view: View) {
        pickDevice()
    }

    private fun pickDevice() {
        deviceSelectorContract.launch(Unit)
    }

    /**
     * Bails out when the fragment is no longer attached, since getString and the views need it.
     */
    private fun updateUi() {
        // Is the fragment still attached?
        if (context == null) {
            return
        }

        // Device name, or a prompt when no device is selected.
        val statusString = (deviceNameRegistry.getAlias(widgetState().deviceId).takeIf { it.isNotEmpty() } ?: getString(R.string.widgetConfigSelectDeviceTitle))
        // Footer (empty).
        binding.footer.emptyLabel.text = getString(R.string.widgetConfigSelectDeviceTitle)

        // Cleared first so each rebuild holds exactly one copy of every row.
        menuItems.clear()
        menuItems.addAll(
                listOf(
                        ActionItem(getString(R.string.deviceName), statusString, clickAction = {
                            pickDevice()
                        }, loading = true),
                        HeaderItem(),
                        ActionItem(getString(R.string.updateInterval), getString(R.string.autoUpdateInterval, widgetState().updateInterval), clickAction = {
                            showWidgetUpdateIntervalDialog()
                        }),
                        HeaderItem(),
                        ThemeItem(
                                widgetState().theme,
                                widgetState().colorSetting,
                                widgetState().opacity,
                                { theme: WidgetTheme ->
                                    widgetConfigRepository.commit(widgetType, widgetId) {
                                        setTheme(theme)
                                    }
                                    widgetConfigRepository.theme = theme
                                    // Log event.
                                    analyticsTracker.logEvents(
                                            WidgetEvents.widgetConfigThemeChanged(theme)
                                    )
                                    bindViews()
                                },
                                { colour: ColorSetting ->
                                    widgetConfigRepository.commit(widgetType, widgetId) {
                                        setColorSetting(colour)
                                    }
                                    widgetConfigRepository.colorSetting = colour
                                    // Log event.
                                    analyticsTracker.logEvents(WidgetEvents.widgetConfigTextColourChanged(colour))
                                    bindViews()
                                },
                                { alpha: Float ->
                                    widgetConfigRepository.commit(widgetType, widgetId) {
                                        setOpacity(alpha)
                                    }
                                    widgetConfigRepository.opacity = alpha
                                    bindViews()
                                },
                        ),
                        TextItem((if (widgetState().isExistingWidget) getString(R.string.updateWidget) else getString(R.string.createWidget)), clickAction = {
                            saveAndClose()
                        }, checked = hasDevice())
                )
        )
        // The adapter gets the rebuilt list first, then the palette is reapplied to it and to the
        // list background.
        configurationAdapter.setItems(menuItems)
        applyPalette()
    }

    /**
     * Loads the reading for the widget with the given id according to its device's source. This
     * phone is read at once; a wearable is only sent a request, so null comes back here. For Cloud
     * the hashed id is stored for the requestFulfilled branch, and the cached state, if any, is
     * returned by raw id. Unknown gives null.
     */
    private fun loadBatteryState(id: Int): BatteryState? {
        val widget: WidgetState = widgetConfigRepository.getConfig(widgetType, id)
        return when (deviceConnectionRegistry.getSource(widget.deviceId)) {
            DeviceSource.ThisDevice -> {
                batteryStateReader.readBatteryState()
            }
            DeviceSource.Wearable -> {
                wearSyncManager.sendStatePathToDevice(widget.deviceId)
                null
            }
            DeviceSource.Cloud -> {
                cloudDeviceId = cloudSyncManager.hashDeviceId(widget.deviceId)
                cloudSyncManager.getBatteryStates()[widget.deviceId]
            }
            DeviceSource.Unknown -> {
                null
            }
        }
    }

    /**
     * The consent flag is passed to addNonPersonalizedExtras when the request is built; the
     * listener is set before loadAd so this load's events are reported. When ads are not allowed,
     * the view is hidden instead.
     */
    private fun loadAds() {
        if (adsInitializer.canShowAds()) {
            val request = AdRequest.Builder()
                    .addNonPersonalizedExtras(adsInitializer.isConsentEnabled())
                    .build()
            binding.adView.apply {
                adListener = adAnalyticsListener
                loadAd(request)
                fadeInAndVisible()
            }
        } else {
            binding.adView.fadeOutAndGone()
        }
    }

    /**
     * Dismissing the dialog rebuilds the menu, so the interval row shows whatever value the dialog
     * committed.
     */
    private fun showWidgetUpdateIntervalDialog() {
        // Create a new instance of the dialog
        val dialog = WidgetUpdateIntervalDialog.newInstance(widgetType, widgetId, deviceId)

        // Set dismiss listener
        dialog.setDismissListener {
            updateUi()
        }

        // Show the dialog
        dialog.show(childFragmentManager, WidgetUpdateIntervalDialog::class.java.name)
    }

    /**
     * A non-null state is also written into deviceDirectory.batteryStates under deviceId; a null
     * state writes nothing, so any earlier entry stays.
     */
    private fun bindViews() {
        val state = batteryState
        if (state != null) {
            deviceDirectory.batteryStates[deviceId] = state
        }

        // With no device the empty layout replaces the device layout; only the empty label takes
        // the text colour there.
        binding.footer.apply {
            if (deviceId.isEmpty()) {
                deviceLayout.fadeOutAndInvisible()
                emptyLayout.fadeInAndVisible()
                // Footer (empty).
                emptyLabel.setTextColor(textColour)
            } else {
                // Footer (device).
                deviceLayout.fadeInAndVisible()
                emptyLayout.fadeOutAndGone()
            }

            // Base background image and transparency.
            batteryBackground.setBackgroundResource(if (resolvedWidgetTheme == WidgetTheme.White) R.drawable.battery_widget_header_white else R.drawable.battery_widget_header_black)
            // Opacity is applied to the header background only, not to the labels drawn over it.
            batteryBackground.alpha = widgetState().opacity
            batteryIcon.setImageResource(
                    DeviceIconMapper.iconFor(
                            deviceConnectionRegistry.getDeviceType(deviceId)
                    )
            )
            batteryIcon.drawable.apply {
                applyTint(textColour)
            }

            // Device name.
            deviceName.text = deviceNameRegistry.getAlias(deviceId)
            deviceName.setTextColor(textColour)

            // Device ID suffix.
            deviceIdSuffix.text = deviceId.lastFourChars()

            // Defaults to 100 only to pick an icon; when state is null the placeholder branch
            // below replaces that icon.
            val level = state?.level ?: 100
            batteryLevelLabel.setEndDrawable(BatteryLevelFormatter.iconRes(level))

            // The very-low check comes first, so a level under both thresholds is red. With
            // thresholds of 10 and 20, level 8 is red, 15 amber and 50 blue; no state gives grey.
            val batteryLevelColour = when {
                state == null -> currentPalette().grey
                state.level <= remoteConfigManager.batteryLevelVeryLow -> currentPalette().red
                state.level <= remoteConfigManager.batteryLevelLow -> currentPalette().amber
                else -> currentPalette().blue
            }
            batteryLevelLabel.tintCompoundDrawables(colour = batteryLevelColour)

            // Same thresholds as the icon tint, but a normal level uses the text colour instead of
            // blue.
            val batteryLabelColour = when {
                state == null -> currentPalette().grey
                state.level <= remoteConfigManager.batteryLevelVeryLow -> currentPalette().red
                state.level <= remoteConfigManager.batteryLevelLow -> currentPalette().amber
                else -> textColour
            }
            batteryLevelLabel.setTextColor(batteryLabelColour)

            batteryTemperatureLabel.setTextColor(textColour)
            batteryTemperatureLabel.setEndDrawable(R.drawable.ic_thermostat_black_24dp)
            batteryTemperatureLabel.tintCompoundDrawables(colour = currentPalette().amber)

            if (state != null) {
                // Level.
                batteryLevelLabel.text = "${state.level}%"
                // Temperature.
                batteryTemperatureLabel.text = temperatureUnit.format(requireContext(), temperatureUnit.convert(state.temperature))
                // Charging status.
                val isCharging = state.isCharging
                val palette = currentPalette()
                // Green while charging and blue otherwise; the same colour then tints the
                // timestamp label.
                val colour = if (isCharging) {
                    palette.green
                } else {
                    palette.blue
                }
                chargingStatusLabel.text = if (isCharging) getString(R.string.isCharging) else getString(R.string.notCharging)
                chargingStatusLabel.setTextColor(colour)
                // Update status and timestamp.
                val updateStatus = ConnectionState.Offline
                // A reading under a day old shows only its time, such as one three hours old;
                // older readings show the date.
                val timestamp: String = if (currentTimeMillis() - state.timestamp < TimeUnit.DAYS.toMillis(1L)) {
                    getString(R.string.updatedAt, TimeFormatter.formatTime(state.timestamp)).trim()
                } else {
                    getString(R.string.updatedAt, TimeFormatter.formatDate(state.timestamp)).trim()
                }
                atTimestampLabel.text = timestamp
                atTimestampLabel.setStartDrawable(R.drawable.ic_access_time_24dp)
                atTimestampLabel.tintCompoundDrawables(colour = colour)
                atTimestampLabel.setTextColor(colour)
                atTimestampLabel.fadeInAndVisible()
            } else {
                // Placeholders overwrite the colours and icons set above for the no-state case.
                batteryLevelLabel.text = "--"
                batteryLevelLabel.setTextColor(getFragmentColor(R.color.grey_500))
                batteryLevelLabel.setEndDrawable(R.drawable.battery_large_no_device)
                batteryTemperatureLabel.text = "--"
                batteryTemperatureLabel.setTextColor(getFragmentColor(R.color.grey_500))
                batteryTemperatureLabel.setEndDrawable(R.drawable.ic_thermostat_bw_24dp)
                chargingStatusLabel.text = getString(R.string.disconnected)
                chargingStatusLabel.setTextColor(currentPalette().blueGrey)
                atTimestampLabel.fadeOutAndGone()
            }
        }
    }

    /**
     * Logs whether a widget was created or updated; settings are already committed by each
     * callback, so closing the activity is all that remains.
     */
    private fun saveAndClose() {
        // Log event.
        analyticsTracker.logEvents(
                if (widgetState().isExistingWidget) {
                    WidgetEvents.widgetConfigWidgetUpdated()
                } else {
                    WidgetEvents.widgetConfigWidgetCreated()
                }
        )
        // Opacity is logged as a rounded percentage, so 0.735 is reported as 74.
        if (initialAlpha != widgetState().opacity) {
            // Log event.
            analyticsTracker.logEvents(
                    WidgetEvents.widgetConfigTransparencyChanged((widgetState().opacity * 100f).roundToInt())
            )
        }
        requireActivity().finish()
    }

    /**
     * Registration happens before super.onAttach, ahead of onCreate, so the launcher exists before
     * the fragment reaches the created state.
     */
    override fun onAttach(context: Context) {
        deviceSelectorContract = registerForActivityResult(DeviceSelectorContract(), ::onDeviceSelected)
        super.onAttach(context)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Restores the flag only when there is saved state; otherwise it keeps its false default.
        savedInstanceState?.let {
            syncComplete = it.getBoolean("sync_complete", false)
        }
    }

    override fun onCreateView(inflater: LayoutInflater, parent: ViewGroup?, savedInstanceState: Bundle?): View {
        binding = AdBannerBinding.inflate(inflater)
        return binding.root
    }

    /**
     * Unregisters the receiver so no broadcast touches the views while paused, and clears the
     * subscriptions made since onResume.
     */
    override fun onPause() {
        // The ad is paused only when ads are allowed, matching the
        // resume condition in onResume.
        if (adsInitializer.canShowAds()) {
            binding.adView.pause()
        }
        broadcastRegistrar.unregisterReceiver(broadcastReceiver)
        compositeDisposable.clear()
        super.onPause()
    }

    override fun onResume() {
        super.onResume()

        // Subscribe to configuration updates.
        applyPalette()
        // A fresh bag each resume, paired with the clear in onPause.
        compositeDisposable = DisposableBag()
        // The same receiver is registered four ways; onPause removes it with a single unregister
        // call.
        broadcastRegistrar.registerUpdateReceiver(broadcastReceiver)
        broadcastRegistrar.registerBatteryReceiver(broadcastReceiver)
        broadcastRegistrar.registerIonReceiver(broadcastReceiver)
        broadcastRegistrar.registerAlarmReceiver(broadcastReceiver)

        // Build the configuration menu.
        updateUi()

        // Set views with current widget state.
        bindViews()

        // Load the battery state of the selected device.
        if (widgetState().deviceId.isNotEmpty()) {
            // Assigns only a non-null result, so a wearable request or a cache miss keeps any
            // earlier state.
            loadBatteryState(widgetId)?.also { batteryState = it }
        }

        // Mirrors onPause: the ad resumes only when ads are allowed, otherwise the view is hidden.
        if (adsInitializer.canShowAds()) {
            binding.adView.resume()
        } else {
            binding.adView.fadeOutAndGone()
        }
    }

    override fun onSaveInstanceState(outState: Bundle) {
        // Stores the flag under the same key onCreate reads.
        outState.putBoolean("sync_complete", syncComplete)
        super.onSaveInstanceState(outState)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // The adapter gets the current palette before it is attached to the vertical list.
        configurationAdapter.setPalette(themeProvider.theme)
        with(binding.recyclerView) {
            layoutManager = LinearLayoutManager(context).apply { orientation = RecyclerView.VERTICAL }
            adapter = configurationAdapter
        }
        // Tapping the footer's device selector opens the picker; the touch listener adds haptic
        // feedback to it.
        binding.footer.deviceSelector.setOnClickListener { onDeviceClicked(it) }
        vibrationHelper.attachTouchListener(binding.footer.deviceSelector)
        // Ads load once per view creation; onResume and onPause only resume, pause or hide them.
        loadAds()
    }

    fun clearWidgetState() {
        // Removes the stored config for this widget type and id; later widgetState() reads go to
        // the repository again.
        widgetConfigRepository.clear(widgetType, widgetId)
    }
}
