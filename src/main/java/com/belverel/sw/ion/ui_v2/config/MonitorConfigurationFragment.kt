/*
 * Shows and edits the monitor configuration of one device, chosen by the device_id argument, as a
 * list of menu items that is rebuilt from the stored config after every change. Toggles and
 * dialogs commit each edit straight to MonitorConfigStore. For the local device, changes go to the
 * running monitor service at once. For wearable or cloud devices, the config is first fetched on
 * resume, and edits are detected by comparing a JSON hash when applyPendingChanges runs. They are
 * then sent while a setup dialog waits. Broadcast replies received between onResume and onPause,
 * the flags syncComplete and needsRestart, and the two pending request ids carry this exchange
 * from call to call.
 */
package com.belverel.sw.ion.ui_v2.config

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Toast
import androidx.appcompat.app.AlertDialog
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import analytics.AnalyticsTracker
import app.analytics.events.ConfigEvents
import app.battery3.BatteryStateReader
import app.billing.BillingService
import app.billing3.Feature
import app.billing3.PlanLabelProvider
import app.binding.RecyclerListBinding
import app.broadcast.BroadcastRegistrar
import app.cloudsync.CloudSyncManager
import app.config.AppPreferences
import app.config2.GeneralConfig
import app.config2.GeneralConfigRepository
import app.core.AppLog
import device.DeviceType as KindDeviceType
import app.devicedata.DeviceSource
import app.devicedata.WearSyncManager
import app.galsalia.purchase.PrivilegeInfoMapper
import app.ext.parseIntPair
import app.ext.toCalendar
import app.extensions.lazyStringArgument
import app.extensions.toDeviceKind
import app.extensions.toDisplayType
import app.extensions.toHourFormatIndex
import app.extensions.toRemoteType
import app.extensions.withArguments
import app.haptics.VibrationHelper
import app.battery5.DeviceConnectionRegistry
import app.battery5.DeviceNameRegistry
import app.battery5.BatteryInfoProvider as LocalDeviceInfo
import app.monitor3.MonitorConfigStore
import app.notification.BaseMonitorNotification
import app.scheduling2.ExactAlarmChecker
import app.scheduling2.NotificationPermissionChecker
import app.remoteconfig.RemoteConfigManager
import app.report2.AiFeature
import app.report2.AiFeatureGate
import app.report2.FeatureAvailability
import app.solar.ThemeProvider
import app.solar.ThemeSetting
import app.time.TimeFormatter
import config.ConfigurationAdapter
import app.ui.dialog.DeviceConnectDialogFragment
import app.ui.items.MenuItem2
import app.ui.items.MenuItem2.ActionItem
import app.ui.items.MenuItem2.AiSetting
import app.ui.items.MenuItem2.CheckboxItem
import app.ui.items.MenuItem2.EditTextItem
import app.ui.items.MenuItem2.HeaderItem
import app.ui.items.MenuItem2.SubtitleItem
import app.util.toJsonString
import app.version.Version50Spec as AiSummaryVersion
import app.version.Version42Compat as AlertLevelsVersion
import app.version.Version46Spec as AutoRestartVersion
import app.version.Version42Legacy as ChargeForecastVersion
import app.version.Version42Fallback as DeviceRenameVersion
import app.version.Version42Alt as MonitorRestartVersion
import app.version.Version42Spec as RealTimeAlertsVersion
import app.version.VersionSpec as VersionRequirement
import com.google.android.material.datepicker.MaterialDatePicker
import com.google.android.material.timepicker.MaterialTimePicker
import com.belverel.galsalia.config.MonitorConfig
import com.belverel.sw.ion.R
import com.belverel.sw.ion.billing.broadcasts.BillingBroadcastMap
import com.belverel.sw.ion.broadcasts.IonBroadcastMap
import com.belverel.sw.ion.service.EM5CombinedMonitorService
import com.belverel.sw.ion.service.HandheldMonitorRestartService
import com.belverel.sw.ion.ui_v2.billing.billing_options.BillingOptionsActivity
import com.belverel.sw.ion.ui_v2.config.accuracy_and_efficiency.AccuracyAndEfficiencyActivity
import com.belverel.sw.ion.ui_v2.config.battery_level_alerts_list.BatteryLevelAlertsListActivity
import com.belverel.sw.ion.ui_v2.troubleshooting.TroubleshootingActivity
import config.dialog.TemperatureAlertRepeatDialogFragment as AlertRepeatDialogFragment
import config.dialog.HighDrainThresholdDialogFragment
import config.dialog.HighTemperatureDialogFragment
import config.dialog.LowBatteryThresholdDialog
import config.dialog.MonitorAutoRestartDialog
import config.dialog.MonitorIntervalDialog
import config.dialog.NotifyAtChargeLevelDialogFragment
import device.type.DeviceType as HardwareType
import device.DeviceType
import io.reactivex.rxjava3.disposables.CompositeDisposable
import kotlin.math.absoluteValue
import org.koin.android.ext.android.get

/**
 * Build it through newInstance so the device_id argument exists before deviceId, and every getter
 * that uses it, is first read.
 */
class MonitorConfigurationFragment : BaseConfigFragment() {

    /**
     * Disposables that live between onResume and onPause
     */
    private lateinit var compositeDisposable: CompositeDisposable

    /**
     * Debug enabled
     */
    private var debugEnabled: Boolean = false

    /**
     * Sync complete
     */
    private var syncComplete: Boolean = false

    /**
     * Needs restart
     */
    private var needsRestart: Boolean = false

    /**
     * Setup dialog
     */
    private var setupDialog: DeviceConnectDialogFragment? = null

    /**
     * Device removed dialog
     */
    private var deviceRemovedDialog: AlertDialog? = null

    /**
     * Disconnect dialog
     */
    private var disconnectDialog: AlertDialog? = null

    /**
     * Last theme id
     */
    private var lastThemeId: ThemeSetting? = null

    /**
     * Local pending config name
     */
    private var pendingName: String? = null

    /**
     * Id of the pending cloud config fetch request
     */
    private var fetchRequestId: String? = null

    /**
     * Id of the pending cloud config update request
     */
    private var updateRequestId: String? = null

    /**
     * View binding
     */
    private lateinit var binding: RecyclerListBinding

    /**
     * Device id argument
     */
    private val deviceId by lazyStringArgument("device_id")

    /**
     * Koin resolves these properties when the fragment object is constructed, before onCreate.
     * Only deviceStatus and batteryStateReader, marked by lazy, wait until first use.
     */
    private val ionBroadcastMap: IonBroadcastMap = get()

    private val billingBroadcastMap: BillingBroadcastMap = get()

    /**
     * Every receiver registration and unregistration in this fragment goes through this registrar.
     * In one onResume, configReceiver can be registered through two of its methods: the update
     * one, plus the billing or the ion one. onPause removes it with a single unregister call.
     */
    private val localBroadcastManager: BroadcastRegistrar = get()

    /**
     * Its current theme supplies the list palette, the alert dialog style and the time picker
     * style. It is read again each time, so a theme change shows up on the next applyTheme.
     */
    private var appTheme: ThemeProvider = get()

    /**
     * Supplies the device name length limit, the cutoff between minutes and hours in the interval
     * label, and which features need a subscription.
     */
    private val remoteConfig: RemoteConfigManager = get()

    /**
     * Only localNodeId is read from it, to tell whether deviceId is this phone (isLocalDevice).
     */
    private val connectionState: AppPreferences = get()

    /**
     * Source of the current GeneralConfig, read through settingsRepo for the temperature unit and
     * the time format.
     */
    private val capabilityProvider: GeneralConfigRepository = get()

    /**
     * Per-device config store. The config getter calls getConfig on every access, so nothing is
     * cached here, and every edit goes through commit(deviceId) with a block that sets fields.
     */
    private val configRepository: MonitorConfigStore = get()

    /**
     * Reports how deviceId is connected (getSource) and, for cloud devices, which kind of device
     * is behind the cloud (getCloudType). setCloudType is called once a cloud update is confirmed.
     */
    private val deviceTypeRepository: DeviceConnectionRegistry = get()

    private val featureProvider: ExactAlarmChecker = get()

    /**
     * Its areNotificationsEnabled result decides whether rebuildItems puts the notifications
     * disabled banner at the top of the list.
     */
    private val featureGate: NotificationPermissionChecker = get()

    /**
     * Resolved only on first use; in this fragment, only the debug test notification action reads
     * it.
     */
    private val deviceStatus: BaseMonitorNotification by lazy { get<BaseMonitorNotification>() }

    private val batteryStateReader: BatteryStateReader by lazy { get<BatteryStateReader>() }

    /**
     * Cloud channel. It builds and sends requests, and it publishes the broadcast action and extra
     * names that configReceiver matches. Its readiness also backs isSyncActive.
     */
    private val syncService: CloudSyncManager = get()

    /**
     * Its deviceId is compared in restartMonitor so that this phone restarts its monitor directly
     * instead of sending a remote request.
     */
    private val localDeviceInfo: LocalDeviceInfo = get()

    /**
     * Config receiver
     */
    private val configReceiver = object : BroadcastReceiver() {
        // Actions are compared in the order written and the first match wins. The action names are
        // read from the maps each time a broadcast arrives. Every branch except the theme one
        // reads a device id extra; if that extra is missing, the branch does nothing.
        override fun onReceive(context: Context, intent: Intent) {
            AppLog.logConfig("EM4-MCF: Broadcast ${intent.action} received")
            when (intent.action) {
                // When a theme trial ends, the active theme changes, so the palette is applied
                // again.
                ionBroadcastMap.themeTrialEndedAction -> applyTheme()
                // A config arriving from the device counts as a finished fetch: the list is built
                // and the setup dialog closes.
                ionBroadcastMap.configUpdatedAction -> {
                    intent.getStringExtra(ionBroadcastMap.deviceIdKey)?.let { onDeviceConnectedHandler(it) }
                }
                // A failed update shows a blocking dialog, and dismissing it finishes the host
                // activity.
                ionBroadcastMap.configUpdateFailedAction -> {
                    intent.getStringExtra(ionBroadcastMap.deviceIdKey)?.let { showDisconnectDialog(it) }
                }
                // The device has taken the new config. The toast handler also clears needsRestart
                // and finishes the activity.
                ionBroadcastMap.configAcknowledgedAction -> {
                    intent.getStringExtra(ionBroadcastMap.deviceIdKey)?.let { onSyncCompleteToast(it) }
                }
                // A communication error is treated as the device being removed, which ends the
                // screen once the dialog is dismissed.
                ionBroadcastMap.commsErrorAction -> {
                    intent.getStringExtra(ionBroadcastMap.deviceIdKey)?.let { showDeviceRemovedDialog(it) }
                }
                // Cloud counterpart of configUpdatedAction; it also ends any wait for the fetched
                // config.
                syncService.getBroadcasts().monitorConfigChanged -> {
                    intent.getStringExtra(syncService.getBroadcasts().deviceId)?.let { onDeviceConnectedHandler(it) }
                }
                // The extra holds the id of the request that was answered. It is checked against
                // both pending ids, so only requests this fragment issued move the exchange
                // forward.
                syncService.getBroadcasts().requestFulfilled -> {
                    intent.getStringExtra(syncService.getBroadcasts().requestId)?.let {
                        if (it == fetchRequestId) {
                            // The fetch reply has been consumed, so the config is fetched from
                            // the cloud and the pending id is cleared. A repeated broadcast for
                            // the same id then does nothing.
                            syncService.fetchMonitorConfig(deviceId)
                            fetchRequestId = null
                        }
                        // A confirmed cloud update stores the kind of the chosen hardware type as
                        // the cloud type, so isCloudWearable and later setup flows see the new
                        // kind. It then ends the screen the same way the acknowledge broadcast
                        // does.
                        if (it == updateRequestId) {
                            deviceTypeRepository.setCloudType(
                                deviceId,
                                config.hardwareType.toDeviceKind()
                            )
                            onSyncCompleteToast(deviceId)
                            updateRequestId = null
                        }
                    }
                }
            }
        }
    }

    /**
     * Connection receiver
     */
    private val connectionReceiver = object : BroadcastReceiver() {
        override fun onReceive(context: Context, intent: Intent) {
            // Only billing updates are handled. A purchase changes which items are highlighted as
            // locked, so the whole list is rebuilt.
            if (intent.action == billingBroadcastMap.billingUpdatedAction) {
                rebuildItems()
            }
        }
    }

    private val analytics: AnalyticsTracker = get()

    /**
     * Passed only to the adapter; nothing else in this fragment calls it.
     */
    private val eventLogger: VibrationHelper = get()

    /**
     * Its isPurchased(feature) result decides which items are highlighted as needing a purchase.
     */
    private val alertSettings: BillingService = get()

    private val mainSettings: PlanLabelProvider = get()

    /**
     * Wearable channel. It is used to request the config, to send the edited config and to send
     * restart requests.
     */
    private val monitorService: WearSyncManager = get()

    /**
     * Holds the alias and name stored for deviceId. getAlias feeds deviceName, getName feeds the
     * name field, and onPurchaseRestored receives the pending name in applyPendingChanges.
     */
    private val configStore: DeviceNameRegistry = get()

    /**
     * Its availability answer for the daily summary decides whether that item appears at all.
     */
    private val summaryScheduler: AiFeatureGate = get()

    /**
     * Adapter
     */
    private val adapter by lazy {
        // Created on first use in onViewCreated, because it needs requireContext. It receives
        // showSubscriptionDialog as a function reference that it can invoke with a Feature.
        ConfigurationAdapter(
            requireContext(),
            eventLogger,
            ::showSubscriptionDialog
        )
    }

    /**
     * Menu items
     */
    private val items = mutableListOf<MenuItem2>()

    /**
     * Whether the device is neither a wearable nor a wearable connected through the cloud
     */
    private val isHandheld by lazy {
        // Computed once per fragment, unlike the getters at the end of the class, which query the
        // registry on every read. A direct wearable, or a cloud device whose cloud type is
        // Wearable, is not handheld; any other source or cloud type is. The version checks use
        // this flag to pick maxCode for handheld devices and minCode otherwise.
        when (connectionType) {
            DeviceSource.Wearable -> false
            DeviceSource.Cloud -> when (deviceTypeRepository.getCloudType(deviceId)) {
                KindDeviceType.Wearable -> false
                else -> true
            }
            else -> true
        }
    }

    /**
     * Initial config hash
     */
    private var initialConfigHash: String = ""

    /**
     * Unknown text
     */
    private val unknownText by lazy { getString(R.string.unknown) }

    /**
     * General settings
     */
    private val settingsRepo: GeneralConfig
        get() = capabilityProvider.current

    /**
     * Monitor configuration of this device
     */
    private val config: MonitorConfig
        get() = configRepository.getConfig(deviceId)

    /**
     * Dialog theme
     */
    private val themeResId: Int
        get() = appTheme.theme.alertDialogStyle

    /**
     * Device name
     */
    private val deviceName: String
        get() = pendingName ?: configStore.getAlias(deviceId).takeUnless { it.isBlank() } ?: config.nickname

    /**
     * Restores syncComplete so that a recreated fragment does not fetch the remote config again.
     * It then records the baseline hash that applyPendingChanges compares with. pendingName is
     * still null at this point, so the baseline is taken with the nickname blanked.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        if (savedInstanceState != null) {
            syncComplete = savedInstanceState.getBoolean("sync_complete", false)
        }
        initialConfigHash = computeConfigHash()
        AppLog.logConfig("Config hash at start=${computeConfigHash()}")
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        binding = RecyclerListBinding.inflate(inflater)
        return binding.root
    }

    /**
     * Undoes the setup done in onResume, so broadcasts arriving while paused are not handled. A
     * fetch reply missed this way is requested again at the next resume, but only while
     * syncComplete is still false.
     */
    override fun onPause() {
        localBroadcastManager.unregisterReceiver(connectionReceiver)
        localBroadcastManager.unregisterReceiver(configReceiver)

        // clear disposes of what the container holds but keeps it usable; onResume replaces it
        // with a new container anyway.
        compositeDisposable.clear()

        super.onPause()
    }

    /**
     * Only request code 7713 is handled here. The grant results are passed into the config commit
     * unchanged.
     */
    override fun onRequestPermissionsResult(requestCode: Int, permissions: Array<String>, grantResults: IntArray) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults)
        if (requestCode == 7713) {
            configRepository.commit(deviceId) { setPriorityNotifications(grantResults) }
        }
    }

    /**
     * Receivers are registered before startConfigSync sends its request, so a reply cannot arrive
     * while no receiver exists. The local device needs no exchange and is marked synced at once.
     * For remote devices, configReceiver is also registered for the wearable or cloud channel. The
     * list is built only once the config is known: either syncComplete was already set, or the
     * reply later reaches onDeviceConnectedHandler.
     */
    override fun onResume() {
        super.onResume()
        applyTheme()
        val hardwareType = config.hardwareType
        val connection = connectionType
        AppLog.logConfig("Hardware type = $hardwareType, Connection type = $connection")

        compositeDisposable = CompositeDisposable()

        localBroadcastManager.registerUpdateReceiver(configReceiver)
        localBroadcastManager.registerCommonReceiver(connectionReceiver)
        if (isLocalDevice) {
            syncComplete = true
            rebuildItems()
        } else {
            if (connectionType == DeviceSource.Wearable) {
                localBroadcastManager.registerBillingReceiver(configReceiver)
            } else if (connectionType == DeviceSource.Cloud) {
                localBroadcastManager.registerIonReceiver(configReceiver)
            }
            // A fetch that finished before a pause, or before recreation, is not repeated; the
            // list is built straight from the stored config.
            if (syncComplete) {
                rebuildItems()
            } else {
                startConfigSync()
            }
        }
    }

    /**
     * Only syncComplete survives recreation. The pending name, the request ids, needsRestart and
     * the baseline hash all start fresh.
     */
    override fun onSaveInstanceState(outState: Bundle) {
        outState.putBoolean("sync_complete", syncComplete)
        super.onSaveInstanceState(outState)
    }

    /**
     * The adapter is attached once here. Later changes only replace its items through setItems in
     * rebuildItems.
     */
    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        adapter.setPalette(appTheme.theme)
        binding.recyclerView.apply {
            layoutManager = LinearLayoutManager(context).apply { orientation = RecyclerView.VERTICAL }
            adapter = this@MonitorConfigurationFragment.adapter
        }
    }

    /**
     * Apply theme
     */
    override fun applyTheme() {
        // This can run from a broadcast after the fragment has been detached, so it returns early
        // then. lastThemeId records the theme that was applied, so rebuildItems can tell whether
        // the theme has changed since.
        if (!isAdded) {
            return
        }

        lastThemeId = appTheme.theme.themeSetting
        val palette = appTheme.theme

        adapter.setPalette(palette)

        binding.recyclerView.setBackgroundColor(palette.backgroundPrimary)
    }

    /**
     * Show device removed dialog
     */
    private fun showDeviceRemovedDialog(deviceId: String) {
        // Broadcasts may name any device, so only this fragment's device is handled. The field
        // check stops a repeated broadcast from stacking a second dialog.
        if (this.deviceId != deviceId) {
            return
        }

        if (deviceRemovedDialog != null) {
            return
        }

        // The dialog cannot be cancelled, so the OK button is the way out, and its dismissal
        // finishes the host activity.
        val dialog = AlertDialog.Builder(requireContext(), themeResId)
            .setTitle(R.string.dialog_title_device_removed)
            .setMessage(getString(R.string.dialog_message_device_removed, deviceName))
            .setCancelable(false)
            .setOnDismissListener {
                onDeviceRemovedDismiss()
            }
            .setPositiveButton(getString(R.string.ok), null)
            .create()

        dialog.show()

        deviceRemovedDialog = dialog
    }

    /**
     * On device removed dialog dismissed
     */
    private fun onDeviceRemovedDismiss() {
        requireActivity().finish()
        deviceRemovedDialog = null
    }

    /**
     * Sync complete toast
     */
    private fun onSyncCompleteToast(deviceId: String) {
        // Ends the config exchange for this device. Clearing needsRestart means a later
        // applyPendingChanges decides again from the hash alone. activity?.finish() does nothing
        // if the fragment is already detached.
        if (this.deviceId != deviceId) {
            return
        }

        needsRestart = false
        Toast.makeText(requireContext(), getString(R.string.sync_complete, deviceName), Toast.LENGTH_LONG).show()

        activity?.finish()
    }

    /**
     * Show disconnect dialog
     */
    private fun showDisconnectDialog(deviceId: String) {
        // Same guard as the device removed dialog: other devices are ignored and at most one
        // dialog is open at a time.
        if (this.deviceId != deviceId) {
            return
        }

        if (disconnectDialog != null) {
            return
        }

        val dialog = AlertDialog.Builder(requireContext(), themeResId)
            .setTitle(R.string.disconnected_dialog_title)
            .setMessage(getString(R.string.disconnected_dialog_message, deviceName))
            .setCancelable(false)
            .setOnDismissListener {
                onDisconnectDismiss()
            }
            .setPositiveButton(getString(R.string.ok), null)
            .create()

        dialog.show()

        disconnectDialog = dialog
    }

    /**
     * On disconnect dialog dismissed
     */
    private fun onDisconnectDismiss() {
        requireActivity().finish()
        disconnectDialog = null
    }

    /**
     * On device connected
     */
    private fun onDeviceConnectedHandler(deviceId: String) {
        // The requested config has arrived, so the list can now be built from it. The setup
        // dialog's dismiss action is removed before dismissing it. Otherwise that action would
        // clear needsRestart and finish the activity on a successful fetch.
        if (this.deviceId != deviceId) {
            return
        }
        syncComplete = true
        rebuildItems()
        setupDialog?.let {
            it.setOnDismissAction(null)
            it.dismiss()
        }
    }

    /**
     * Rebuild recycler view with the latest items
     */
    private fun rebuildItems() {
        // Called from receivers and dialog callbacks that can run after the fragment is detached.
        // Without a context, the getString and resources calls below would throw.
        context ?: return

        val tempUnit = settingsRepo.temperatureUnit

        // The same list object is cleared and refilled on every call and then handed to the
        // adapter again.
        items.clear()

        // Items are added in display order. Each toggle below commits its change, logs it and
        // calls rebuildItems, so the list always shows the committed config.
        items += buildList {
            // The banner leads the list only while notifications are disabled, and tapping it
            // opens the system app details screen.
            if (!featureGate.areNotificationsEnabled()) {
                add(HeaderItem())
                add(SubtitleItem(
                    getString(R.string.notifications_disabled_title),
                    getString(R.string.notifications_disabled_subtitle),
                    { openAppSettingsScreen() }
                ))
            }

            // Name edit
            add(HeaderItem())
            add(HeaderItem(getString(R.string.devices)))
            // The field receives supportsRename() and, when that is false, the minimum version
            // message. A typed name is only kept as pendingName until applyPendingChanges writes
            // it to the store.
            add(EditTextItem(
                getString(R.string.device_name_label),
                deviceName,
                configStore.getName(deviceId),
                remoteConfig.deviceNameCharacterLimit,
                if (!supportsRename()) getString(R.string.minimum_version_requirement, DeviceRenameVersion.maxName) else null,
                supportsRename(),
                { name -> applyNewName(name) }
            ))
            // The hardware type picker is offered only for devices that are neither direct
            // wearables nor cloud wearables.
            if (!isWearableOrCloud) {
                // Device picker
                add(HeaderItem())
                add(ActionItem(
                    title = getString(R.string.use_hardware_type_label),
                    subtitle = getString(config.hardwareType.code),
                    clickAction = { showDeviceChooser() }
                ))
            }

            // Monitoring
            add(HeaderItem(getString(R.string.monitoring_label)))
            // Intervals below the remote minutes limit are labelled in minutes, all others in
            // hours. With a limit of 60, for example, a 45 minute interval reads as 45 minutes and
            // a 180 minute one as 3 hours. The disabled and dismissable flags both follow
            // periodicMonitorEnabled.
            add(CheckboxItem(
                title = getString(R.string.interval),
                subtitle = resources.getQuantityString(
                    if (config.monitorIntervalMinutes < remoteConfig.minutesLimit()) R.plurals.minutes else R.plurals.hours,
                    (if (config.monitorIntervalMinutes < remoteConfig.minutesLimit()) config.monitorIntervalMinutes else config.monitorIntervalMinutes / 60).toInt(),
                    if (config.monitorIntervalMinutes < remoteConfig.minutesLimit()) config.monitorIntervalMinutes else config.monitorIntervalMinutes / 60
                ),
                description = getString(R.string.periodic_check),
                disabled = !config.periodicMonitorEnabled,
                dismissable = config.periodicMonitorEnabled,
                clickAction = { showIntervalPicker() },
                checkboxAction = { checked ->
                    configRepository.commit(deviceId) { periodicMonitorEnabled = checked }
                    if (isLocalDevice) pushConfigToService()
                    analytics.logEvents(ConfigEvents.intervalMonitorEnabled(checked))
                    rebuildItems()
                }
            ))
            // Title and subtitle switch for wearable or cloud devices. The item is highlighted
            // when the remote config requires a subscription for charge monitoring and
            // ChargeMonitor has not been bought.
            add(CheckboxItem(
                title = if (!isWearableOrCloud) getString(R.string.take_readings_while_charging) else getString(R.string.charge_monitor_wearable_label),
                subtitle = if (!isWearableOrCloud) getString(R.string.take_readings_while_charging_subtitle) else getString(R.string.charge_monitor_wearable_summary),
                highlighted = remoteConfig.isSubscriptionRequiredForChargeMonitor && !alertSettings.isPurchased(Feature.ChargeMonitor),
                dismissable = config.chargeMonitorEnabled,
                checkboxAction = { checked ->
                    configRepository.commit(deviceId) { chargeMonitorEnabled = checked }
                    if (isLocalDevice) pushConfigToService()
                    analytics.logEvents(ConfigEvents.chargeMonitorEnabled(checked))
                    rebuildItems()
                },
                icon = Feature.ChargeMonitor
            ))
            add(HeaderItem())
            // The subtitle nests the efficiency and accuracy labels of the current accuracy mode
            // into two format strings. The mode itself is edited in a separate activity.
            add(ActionItem(
                title = getString(R.string.check_mode),
                subtitle = getString(
                    R.string.check_mode_summary,
                    getString(
                        R.string.check_mode_format,
                        getString(config.periodicMonitorAccuracyMode.efficiencyLabelResId),
                        getString(config.periodicMonitorAccuracyMode.accuracyLabelResId)
                    )
                ),
                description = getString(R.string.accuracy_and_efficiency_summary),
                clickAction = { openAccuracySettings() }
            ))

            // Real-time alerts
            add(HeaderItem())
            // When the device's app version is too old, nothing is committed. The error dialog
            // names the required version, and the rebuild shows the stored value again.
            add(CheckboxItem(
                title = getString(R.string.real_time_alerts),
                subtitle = getString(R.string.real_time_alerts_summary),
                highlighted = remoteConfig.isSubscriptionRequiredForLiveMonitor && !alertSettings.isPurchased(Feature.RealTimeAlerts),
                style = AiSetting.ToggleSetting.fromBoolean(config.liveMonitorEnabled),
                dismissable = config.liveMonitorEnabled,
                checkboxAction = { checked ->
                    if (!supportsRealTime()) {
                        showErrorDialog(RealTimeAlertsVersion.maxName)
                        rebuildItems()
                    } else {
                        configRepository.commit(deviceId) { liveMonitorEnabled = checked }
                        if (isLocalDevice) pushConfigToService()
                        analytics.logEvents(ConfigEvents.realTimeAlertsEnabled(checked))
                        rebuildItems()
                    }
                },
                icon = Feature.RealTimeAlerts
            ))

            // Notifications
            add(HeaderItem())
            // checked is true while periodic monitoring is off, paired with a description saying
            // periodic monitoring is needed. Several forecast and alert items below use the same
            // pattern.
            add(CheckboxItem(
                title = getString(R.string.charge_change_rate),
                subtitle = getString(R.string.charge_change_rate_summary),
                description = if (!config.periodicMonitorEnabled) getString(R.string.periodic_monitoring_required) else null,
                checked = !config.periodicMonitorEnabled,
                highlighted = !alertSettings.isPurchased(Feature.ChangeRateInNotification),
                dismissable = config.changeRateInNotification,
                badged = config.periodicMonitorEnabled,
                checkboxAction = { checked ->
                    configRepository.commit(deviceId) { changeRateInNotification = checked }
                    if (isLocalDevice) pushConfigToService()
                    analytics.logEvents(ConfigEvents.changeRateInNotification(checked))
                    rebuildItems()
                },
                icon = Feature.ChangeRateInNotification
            ))

            // Unlike most toggles, this one is never pushed to the local monitor service; it is
            // only committed. The same holds for the sound, remote device and forecast toggles.
            add(CheckboxItem(
                title = getString(R.string.progressive_background_colors),
                subtitle = getString(R.string.progressive_background_colors_summary),
                dismissable = config.ongoingNotificationBackgroundColors,
                checkboxAction = { checked ->
                    configRepository.commit(deviceId) { ongoingNotificationBackgroundColors = checked }
                    analytics.logEvents(ConfigEvents.ongoingMonitorBackgrounds(checked))
                    rebuildItems()
                }
            ))

            // Continuous charge monitoring is offered only for direct wearables and cloud
            // wearables, and it shares the ChargeMonitor purchase check.
            if (isWearableOrCloud) {
                add(CheckboxItem(
                    title = getString(R.string.take_readings_while_charging_cc_label),
                    subtitle = getString(R.string.take_readings_while_charging_cc_summary),
                    highlighted = remoteConfig.isSubscriptionRequiredForChargeMonitor && !alertSettings.isPurchased(Feature.ChargeMonitor),
                    dismissable = config.continuousChargeMonitorEnabled,
                    checkboxAction = { checked ->
                        configRepository.commit(deviceId) { continuousChargeMonitorEnabled = checked }
                        if (isLocalDevice) pushConfigToService()
                        analytics.logEvents(ConfigEvents.continuousChargeMonitorEnabled(checked))
                        rebuildItems()
                    },
                    icon = Feature.ChargeMonitor
                ))
            }

            // Troubleshooting is offered for this phone or a direct wearable, not for devices
            // reached through the cloud.
            if (isLocalDevice || isWearable) {
                add(HeaderItem())
                add(ActionItem(
                    title = getString(R.string.wearable_wifi_troubleshooting),
                    subtitle = getString(R.string.wearable_wifi_troubleshooting_sub),
                    clickAction = {
                        startActivity(TroubleshootingActivity.createIntent(requireActivity(), deviceId, true))
                        analytics.logEvents(ConfigEvents.troubleshootingClicked())
                    },
                    hasDivider = true
                ))
            }

            add(HeaderItem(getString(R.string.options_and_alerts)))
            add(CheckboxItem(
                title = getString(R.string.sound_notifications),
                dismissable = config.notificationSounds,
                badged = hasCloudFeatures(),
                checkboxAction = { checked ->
                    configRepository.commit(deviceId) { notificationSounds = checked }
                    analytics.logEvents(ConfigEvents.notificationSounds(checked))
                    rebuildItems()
                }
            ))
            // The description explains why alerts on other devices may not apply, and periodic
            // monitoring being off takes priority over sync not being ready. checked follows
            // hasCloudFeatures, and badged needs both sync readiness and those features.
            add(CheckboxItem(
                title = getString(R.string.app_on_other_devices_alerts),
                description = if (!config.periodicMonitorEnabled) getString(R.string.feature_disabled_hint) else if (!isSyncActive) getString(R.string.follow_me_not_available_hint) else null,
                checked = !hasCloudFeatures(),
                highlighted = !alertSettings.isPurchased(Feature.CloudNotificationForwarding),
                dismissable = config.notifyOnRemoteDevices,
                badged = isSyncActive && hasCloudFeatures(),
                checkboxAction = { checked ->
                    configRepository.commit(deviceId) { notifyOnRemoteDevices = checked }
                    analytics.logEvents(ConfigEvents.notifyOnRemoteDevices(checked))
                    rebuildItems()
                },
                icon = Feature.CloudNotificationForwarding
            ))

            // Forecasts
            add(HeaderItem())
            // The subtitle value is three intervals plus ten; a 15 minute interval gives 55.
            add(CheckboxItem(
                title = getString(R.string.discharge_forecasts),
                subtitle = getString(R.string.discharge_forecasts_details, config.monitorIntervalMinutes * 3 + 10),
                description = if (!config.periodicMonitorEnabled) getString(R.string.periodic_monitoring_required) else null,
                checked = !config.periodicMonitorEnabled,
                dismissable = config.notifyDischargeForecasts,
                badged = config.periodicMonitorEnabled,
                checkboxAction = { checked ->
                    configRepository.commit(deviceId) { notifyDischargeForecasts = checked }
                    analytics.logEvents(ConfigEvents.dischargeForecast(checked))
                    rebuildItems()
                }
            ))
            // Shown only when the device's app version supports AI summaries and the availability
            // check does not return Hidden.
            if (isAiSummaryAvailable()) {
                val summaryAvailability = summaryScheduler.checkAvailability(AiFeature.DailySummary)
                if (summaryAvailability != FeatureAvailability.Hidden) {
                    // A stored time that is missing, that cannot be turned into a calendar, or
                    // that the formatter cannot format, is shown as the unknown text.
                    val calendar = config.aiSummaryNotificationTime.toCalendar()
                    val summaryTime = if (calendar != null) {
                        TimeFormatter.format(calendar.timeInMillis) ?: unknownText
                    } else {
                        unknownText
                    }
                    add(CheckboxItem(
                        title = getString(R.string.daily_battery_summaries_pref_title),
                        subtitle = getString(R.string.daily_battery_summaries_pref_summary, summaryTime),
                        description = if (!config.periodicMonitorEnabled) getString(R.string.periodic_monitoring_required) else null,
                        highlighted = remoteConfig.isAiSummaryNotificationSubscriptionRequired && !alertSettings.isPurchased(Feature.AIServices),
                        style = AiSetting.AiPowered,
                        dismissable = config.aiSummaryNotifications,
                        badged = config.periodicMonitorEnabled && summaryAvailability.isAvailable,
                        clickAction = { showTimePicker() },
                        checkboxAction = { checked ->
                            if (checked) {
                                // Enabling commits first and then opens the time picker, so the
                                // flag stays on even if no time is picked.
                                configRepository.commit(deviceId) { aiSummaryNotifications = true }
                                showTimePicker()
                            } else {
                                // Disabling also calls clearAlertChecks on the running service;
                                // when no service is running, that call is skipped.
                                configRepository.commit(deviceId) { aiSummaryNotifications = false }
                                EM5CombinedMonitorService.getRunningService()?.clearAlertChecks()
                            }
                            analytics.logEvents(ConfigEvents.aiSummaryNotifications(checked))
                            rebuildItems()
                        },
                        icon = Feature.AIServices
                    ))
                    // Debug actions appear only in builds whose package name contains .cc, and
                    // only after the debug options switch is on. Each one calls into the running
                    // service if there is one.
                    if (isCcBuild && debugEnabled) {
                        add(HeaderItem())
                        add(ActionItem(
                            title = "[Debug] Generate summary",
                            clickAction = {
                                EM5CombinedMonitorService.getRunningService()?.refreshAlerts()
                            }
                        ))
                        add(ActionItem(
                            title = "[Debug] Connection error",
                            clickAction = {
                                EM5CombinedMonitorService.getRunningService()?.startAlertChecks()
                            }
                        ))
                        add(ActionItem(
                            title = "[Debug] Insufficient data",
                            clickAction = {
                                EM5CombinedMonitorService.getRunningService()?.resumeAlertChecks()
                            }
                        ))
                        add(ActionItem(
                            title = "[Debug] Service unavailable",
                            clickAction = {
                                EM5CombinedMonitorService.getRunningService()?.pauseAlertChecks()
                            }
                        ))
                    }
                }
            }

            // The version check works as for real-time alerts. Too old a device gets the error
            // dialog and nothing is committed.
            add(CheckboxItem(
                title = getString(R.string.charge_forecasts),
                subtitle = getString(R.string.charge_forecasts_summary),
                description = if (!config.chargeMonitorEnabled) getString(R.string.charge_monitor_required) else null,
                checked = !config.chargeMonitorEnabled,
                dismissable = config.notifyChargeForecasts,
                badged = config.chargeMonitorEnabled,
                checkboxAction = { checked ->
                    if (!supportsChargeForecast()) {
                        showErrorDialog(ChargeForecastVersion.maxName)
                        rebuildItems()
                    } else {
                        configRepository.commit(deviceId) { notifyChargeForecasts = checked }
                        analytics.logEvents(ConfigEvents.chargeForecast(checked))
                        rebuildItems()
                    }
                }
            ))

            // High drain
            add(HeaderItem())
            // The sign of notifyHighDrain stores the on state and its magnitude stores the
            // threshold. For example, 20 is on at 20 percent per hour, and -20 is off with 20 kept
            // for when it is turned back on. 0 shows no value and is not dismissable.
            add(CheckboxItem(
                title = getString(R.string.high_drain_alert_label),
                subtitle = if (config.notifyHighDrain.absoluteValue != 0) {
                    String.format(getString(R.string.percent_per_hour), config.notifyHighDrain.absoluteValue)
                } else null,
                description = if (!config.periodicMonitorEnabled) getString(R.string.periodic_monitoring_required) else getString(R.string.high_drain_hint),
                checked = !config.periodicMonitorEnabled,
                dismissable = config.notifyHighDrain > 0,
                badged = config.periodicMonitorEnabled,
                clickAction = { showHighDrainDialog() },
                checkboxAction = { checked ->
                    if (checked) {
                        // Turning the alert on restores the kept magnitude and then opens the
                        // dialog so the threshold can be set. Turning it off negates the
                        // magnitude.
                        configRepository.commit(deviceId) { notifyHighDrain = notifyHighDrain.absoluteValue }
                        showHighDrainDialog()
                    } else {
                        configRepository.commit(deviceId) { notifyHighDrain = -notifyHighDrain.absoluteValue }
                    }
                    analytics.logEvents(ConfigEvents.highDrainWarnings(checked, config.notifyHighDrain.absoluteValue))
                    rebuildItems()
                }
            ))

            // Which form the discharge and charge level items take depends on whether the device
            // supports multiple alert levels.
            add(HeaderItem())
            add(buildSettingItemB())
            add(buildSettingItem())

            // High temperature
            add(HeaderItem())
            // Uses the same sign scheme as high drain, with a float. The stored magnitude goes
            // through the general temperature unit's convert and format, and 0.0 shows off. The
            // item is considered active when either periodic or live monitoring is on.
            add(CheckboxItem(
                title = getString(R.string.high_temperature_alert_label),
                subtitle = if (config.notifyHighTemperature.absoluteValue == 0.0f) getString(R.string.off) else getString(
                    R.string.high_temperature_value,
                    tempUnit.format(
                        requireContext(),
                        tempUnit.convert(config.notifyHighTemperature.absoluteValue),
                    ),
                ),
                description = if (!config.periodicMonitorEnabled && !config.liveMonitorEnabled) getString(R.string.monitoring_required) else getString(R.string.off),
                checked = !config.periodicMonitorEnabled && !config.liveMonitorEnabled,
                style = AiSetting.ToggleSetting.fromBoolean(config.liveMonitorEnabled),
                dismissable = config.notifyHighTemperature > 0.0f,
                badged = config.periodicMonitorEnabled || config.liveMonitorEnabled,
                clickAction = { showHighTemperatureDialog() },
                checkboxAction = { checked ->
                    if (checked) {
                        configRepository.commit(deviceId) { notifyHighTemperature = notifyHighTemperature.absoluteValue }
                        showHighTemperatureDialog()
                    } else {
                        configRepository.commit(deviceId) { notifyHighTemperature = -notifyHighTemperature.absoluteValue }
                    }
                    analytics.logEvents(ConfigEvents.highTemperatureWarnings(checked, config.notifyHighTemperature.absoluteValue))
                    rebuildItems()
                }
            ))
            // The title shows the current repeat interval in seconds. The dialog opens only when
            // the device supports real-time alerts; otherwise the minimum version is shown.
            add(ActionItem(
                title = getString(R.string.disable_repeated_alerts, config.temperatureAlertRepeatSeconds),
                description = getString(R.string.disable_repeated_alerts_hint),
                style = AiSetting.ToggleSetting.OnState,
                highlighted = config.liveMonitorEnabled || config.chargeMonitorEnabled,
                clickAction = {
                    if (!supportsRealTime()) {
                        showErrorDialog(RealTimeAlertsVersion.maxName)
                    } else {
                        showAlertRepeatDialog()
                    }
                },
                hasDivider = false
            ))

            // General
            add(HeaderItem(getString(R.string.general)))
            // Restarts right away for this phone; for other devices it sends a request.
            add(ActionItem(
                title = getString(R.string.restart_monitor),
                subtitle = getString(R.string.restart_monitor_summary),
                clickAction = { restartMonitor() }
            ))

            // The auto restart item is listed only when the device's app version supports it. Its
            // subtitle shows the configured hours.
            if (supportsAutoRestart()) {
                add(ActionItem(
                    title = getString(R.string.monitor_service_auto_restart),
                    subtitle = getString(R.string.monitor_service_auto_restart_subtitle, config.monitorServiceAutoRestartHours),
                    clickAction = { showMonitorRestartDialog() }
                ))
            }

            // Debug
            if (isCcBuild) {
                // In .cc builds the debug switch appears once. While debug is on, a second copy
                // follows along with the test notification action. clickAction only flips the
                // flag, whereas checkboxAction also rebuilds the list.
                add(HeaderItem("Debug"))
                add(CheckboxItem(
                    title = "[Debug] Show debug options",
                    dismissable = debugEnabled,
                    clickAction = { debugEnabled = !debugEnabled },
                    checkboxAction = { debugEnabled = it; rebuildItems() }
                ))
                if (debugEnabled) {
                    add(HeaderItem("Debug"))
                    add(CheckboxItem(
                        title = "[Debug] Show debug options",
                        dismissable = debugEnabled,
                        clickAction = { debugEnabled = !debugEnabled },
                        checkboxAction = { debugEnabled = it; rebuildItems() }
                    ))
                    // Reads the battery state and posts its level both as a local device message
                    // and as a cloud notification. The !! throws if the reader returns null.
                    add(ActionItem(
                        title = "[Debug] Send test notification",
                        clickAction = {
                            val batteryState = batteryStateReader.readBatteryState()!!
                            val message = "Battery level is ${batteryState.level}"
                            deviceStatus.notifyDeviceMessage(deviceId, DeviceType.Unknown, message, false)
                            syncService.sendNotificationAsync(message, null)
                        }
                    ))
                }
            }
        }
        // After the items are set, the palette is applied again only if the theme setting has
        // changed since the last applyTheme.
        adapter.setItems(items)
        if (lastThemeId != appTheme.theme.themeSetting) {
            applyTheme()
        }
    }

    /**
     * Apply pending changes
     */
    fun applyPendingChanges(): Boolean {
        // Returns whether the screen may close now. It is true for the local device, or when
        // nothing changed. It is false while a remote device still has to receive and confirm the
        // config.
        AppLog.logConfig("Config hash at start=$initialConfigHash now=${computeConfigHash()}")

        // A pending rename is committed first, so the config sent below already carries the new
        // nickname. When sync is ready, the running service is also pointed at this device.
        if (pendingName != null) {
            configRepository.commit(deviceId) { nickname = pendingName!! }
            configStore.onPurchaseRestored(deviceId, pendingName!!)

            if (isSyncActive) {
                EM5CombinedMonitorService.setDeviceIfRunning(deviceId)
            }
        }

        var needsClose = true
        if (isLocalDevice) {
            // For the local device, a changed hash is enough to push the config to the running
            // service; the screen may then close.
            if (initialConfigHash != computeConfigHash()) {
                pushConfigToService()
            }
        } else if (needsRestart || initialConfigHash != computeConfigHash()) {
            // If needsRestart is set, a setup flow is already waiting, so a repeated call does not
            // send again but still keeps the screen open. For example, the first call after an
            // edit sends and returns false. A second call before the reply returns false without
            // sending.
            if (!needsRestart) {
                launchSetupFlow()
            }
            needsClose = false
        }

        return needsClose
    }

    /**
     * Compute hash for config
     * This will be used to handle local monitor restart on changes
     */
    private fun computeConfigHash(): String {
        // The stored nickname is replaced by pendingName, so a rename counts only while it is
        // pending. The baseline, taken with no pending name, differs from any hash taken after
        // applyNewName.
        val configWithFakeName = config.copy(nickname = pendingName ?: "")
        return configWithFakeName.toJsonString()
    }

    /**
     * Open hardware type chooser
     */
    private fun showDeviceChooser() {
        // Options follow the order of supportedTypes, so the clicked index maps straight back to a
        // type in onDeviceChosen.
        val options = HardwareType.supportedTypes().map { getString(it.code) }.toTypedArray()
        AlertDialog.Builder(requireContext(), themeResId)
            .setTitle(getString(R.string.use_hardware_type_label))
            .setItems(options) { _, which -> onDeviceChosen(which) }
            .show()
    }

    /**
     * On hardware type chosen handler
     */
    private fun onDeviceChosen(option: Int) {
        val selected = HardwareType.supportedTypes()[option]
        if (selected.extraValue != null) {
            // A type with an extraValue needs at least that app version on the device. If the
            // value is larger than config.appVersion, the type is refused with a toast and nothing
            // is committed.
            if (selected.extraValue!! > config.appVersion) {
                Toast.makeText(requireContext(), R.string.hardware_type_requires_update, Toast.LENGTH_LONG).show()
                return
            }
        }
        // Apply new hardware type
        configRepository.commit(deviceId) { hardwareType = selected }
        analytics.logEvents(ConfigEvents.hardwareType(selected))

        // Rebuild items so we apply all new settings
        rebuildItems()
    }

    /**
     * Show monitor auto restart dialog
     */
    private fun showMonitorRestartDialog() {
        // Each settings dialog receives deviceId and rebuilds the list when dismissed, so the list
        // is read from the store again after whatever the dialog changed.
        val dialog = MonitorAutoRestartDialog.newInstance(deviceId)
        dialog.setOnDismissListener {
            rebuildItems()
        }
        dialog.show(childFragmentManager, MonitorAutoRestartDialog::class.java.name)
    }

    /**
     * Show discharge level alerts list
     */
    private fun showDischargeAlertsList() {
        // The discharge and charge level lists open in their own activities, and each receives the
        // current display name, which may be the pending one.
        startActivity(BatteryLevelAlertsListActivity.dischargeIntent(requireContext(), deviceId, deviceName))
    }

    /**
     * Show charge level alerts list
     */
    private fun showChargeAlertsList() {
        startActivity(BatteryLevelAlertsListActivity.chargeIntent(requireContext(), deviceId, deviceName))
    }

    /**
     * Show notify at charge level dialog
     */
    private fun showChargeLevelDialog() {
        val dialog = NotifyAtChargeLevelDialogFragment.newInstance(deviceId)
        dialog.setDismissListener {
            rebuildItems()
        }
        dialog.show(childFragmentManager, NotifyAtChargeLevelDialogFragment::class.java.name)
    }

    /**
     * Show notify at discharge level dialog
     */
    private fun showDischargeLevelDialog() {
        val dialog = LowBatteryThresholdDialog.newInstance(deviceId)
        dialog.setOnDismissListener {
            rebuildItems()
        }
        dialog.show(childFragmentManager, LowBatteryThresholdDialog::class.java.name)
    }

    /**
     * Show high drain dialog
     */
    private fun showHighDrainDialog() {
        val dialog = HighDrainThresholdDialogFragment.newInstance(deviceId)
        dialog.setDismissListener {
            rebuildItems()
        }
        dialog.show(childFragmentManager, HighDrainThresholdDialogFragment::class.java.name)
    }

    /**
     * Show high temperature dialog
     */
    private fun showHighTemperatureDialog() {
        val dialog = HighTemperatureDialogFragment.newInstance(deviceId)
        dialog.setDismissListener {
            rebuildItems()
        }
        dialog.show(childFragmentManager, HighTemperatureDialogFragment::class.java.name)
    }

    /**
     * Show alert repeat dialog
     */
    private fun showAlertRepeatDialog() {
        val dialog = AlertRepeatDialogFragment.newInstance(deviceId)
        dialog.setDismissListener {
            rebuildItems()
        }
        dialog.show(childFragmentManager, AlertRepeatDialogFragment::class.java.name)
    }

    /**
     * Show subscription dialog for a locked feature
     */
    internal fun showSubscriptionDialog(feature: Feature) {
        // Internal so that the adapter can receive it as a function reference. The neutral action
        // has an empty handler. The positive action opens billing options, passing the current
        // sync readiness.
        PrivilegeInfoMapper.infoForPrivilege(feature)
            .withNeutralAction(getString(R.string.learn_more)) { }
            .withPositiveAction(getString(R.string.reward_programs_go_premium)) {
                startActivity(BillingOptionsActivity.createIntent(requireActivity(), isSyncActive))
            }
            .show(childFragmentManager, "ion4-subscription")
    }

    /**
     * Start config sync
     */
    private fun startConfigSync() {
        // The setup dialog is created once and shown only when not already added, so repeated
        // resumes reuse it. Its dismiss action clears needsRestart and finishes the activity,
        // unless onDeviceConnectedHandler removes that action first.
        val requiredHardwareType = config.hardwareType.toDeviceKind().toRemoteType()
        if (setupDialog == null) {
            setupDialog = DeviceConnectDialogFragment.newInstance(deviceName, requiredHardwareType) {
                needsRestart = false
                activity?.finish()
            }
        }
        if (setupDialog?.isAdded == false) {
            setupDialog!!.show(childFragmentManager, "className")
        }
        // For the cloud, the request id is kept so that the matching requestFulfilled broadcast
        // triggers fetchMonitorConfig. The wearable request keeps no id.
        if (connectionType == DeviceSource.Cloud) {
            val request = syncService.getRequests().buildGetConfigRequest(deviceId)
            fetchRequestId = request.id
            syncService.encodeRequest(request)
        } else if (connectionType == DeviceSource.Wearable) {
            monitorService.sendConfigPathToDevice(deviceId, false)
        }
    }

    /**
     * Launch device setup flow
     */
    private fun launchSetupFlow() {
        // The required type is Wearable for a direct wearable. Otherwise it is the cloud type
        // recorded in the registry.
        val requiredHardwareType = if (connectionType == DeviceSource.Wearable) {
            DeviceType.Wearable
        } else {
            deviceTypeRepository.getCloudType(deviceId)
        }

        if (setupDialog == null) {
            setupDialog = DeviceConnectDialogFragment.newInstance(deviceName, requiredHardwareType) {
                needsRestart = false
                activity?.finish()
            }
        }
        if (setupDialog?.isAdded == false) {
            setupDialog!!.show(childFragmentManager, "className")
        }
        // Cancelling only clears needsRestart, so a later applyPendingChanges compares hashes
        // again and may send again.
        setupDialog?.setOnCancelAction { needsRestart = false }
        needsRestart = true
        if (connectionType == DeviceSource.Cloud) {
            val request = syncService.getRequests().buildConfigModifiedRequest(deviceId)
            // The update id is kept so that the matching requestFulfilled broadcast records the
            // cloud type, shows the toast and finishes. The full current config is sent, not a
            // diff.
            updateRequestId = request.id
            syncService.updateMonitorConfig(deviceId, config, request)
        } else if (connectionType == DeviceSource.Wearable) {
            monitorService.sendMonitorConfig(deviceId)
        }
    }

    /**
     * Send configuration to the monitor service
     */
    private fun pushConfigToService() {
        // Every caller in this fragment checks isLocalDevice first. Nothing happens when no
        // monitor service is running.
        EM5CombinedMonitorService.getRunningService()?.onMonitorConfigChanged(config)
    }

    /**
     * Keep the new name until the changes are applied
     */
    private fun applyNewName(name: String) {
        // A name entered while renaming is unsupported is dropped. An accepted name updates the
        // host's toolbar subtitle and tab at once. The store is written only in
        // applyPendingChanges.
        if (!supportsRename()) return

        pendingName = name
        (activity as ConfigurationActivity?)?.let {
            it.setToolbarSubtitle(name)
            it.selectTab(name)
        }
    }

    /**
     * Restart the monitor on the device
     */
    private fun restartMonitor() {
        // This phone is restarted directly, without any version check. Other devices need the
        // remote restart version and are sent a request over their own channel, followed by a
        // toast.
        if (deviceId == localDeviceInfo.deviceId) {
            HandheldMonitorRestartService.start(requireContext())
        } else if (!supportsMonitorRestart()) {
            showErrorDialog(MonitorRestartVersion.maxName)
        } else {
            if (connectionType == DeviceSource.Wearable) {
                monitorService.sendRestartMonitorsPathToNode(deviceId)
            } else if (connectionType == DeviceSource.Cloud) {
                syncService.encodeDeviceId(deviceId)
            }
            Toast.makeText(requireContext(), R.string.monitor_restart_requested, Toast.LENGTH_LONG).show()
        }
    }

    /**
     * Show minimum version error dialog
     */
    private fun showErrorDialog(requirement: String) {
        // Shared by the real-time, charge forecast and restart checks. It names the minimum
        // version that the device's monitor app needs.
        AlertDialog.Builder(requireContext(), themeResId)
            .setTitle(getString(R.string.ooops))
            .setMessage(getString(R.string.minimum_version_requirement, requirement))
            .setCancelable(false)
            .setPositiveButton(getString(R.string.ok), null)
            .create()
            .show()
    }

    /**
     * Open accuracy and efficiency settings activity
     */
    private fun openAccuracySettings() {
        startActivity(AccuracyAndEfficiencyActivity.createIntent(requireActivity(), deviceId))
    }

    /**
     * Show app details in system settings
     */
    private fun openAppSettingsScreen() {
        // The package name in the URI is written out here; it is not taken from the context.
        startActivity(Intent("android.settings.APPLICATION_DETAILS_SETTINGS", Uri.parse("package:strange.watch.longevity.ion")))
    }

    /**
     * Show monitoring interval dialog
     */
    private fun showIntervalPicker() {
        // On dismiss, the new interval is pushed to the local service if needed, and the list is
        // rebuilt because several labels depend on the interval.
        val dialog = MonitorIntervalDialog.newInstance(deviceId, MonitorIntervalDialog.IntervalType.Interval)
        dialog.setOnDismissListener {
            if (isLocalDevice) pushConfigToService()
            rebuildItems()
        }
        dialog.setOnWarningClickListener { dialog.dismiss() }
        dialog.show(childFragmentManager, MonitorIntervalDialog::class.java.name)
    }

    /**
     * Whether any monitoring that alerts can rely on is enabled
     */
    private fun hasCloudFeatures(): Boolean {
        // && binds tighter than ||, so the cloud monitor counts only while sync is ready. Each of
        // the other three monitors counts on its own.
        return config.periodicMonitorEnabled ||
                config.chargeMonitorEnabled ||
                config.liveMonitorEnabled ||
                config.cloudMonitorEnabled && isSyncActive
    }

    /**
     * Show daily summary time picker
     */
    private fun showTimePicker() {

        // Get saved time or use defaults
        val savedTime = parseIntPair(config.aiSummaryNotificationTime)

        // Defaults to 18:00 when no time can be parsed. The 12 or 24 hour display follows the
        // general time format.
        val picker = MaterialTimePicker.Builder()
            .setTitleText(getString(R.string.daily_battery_summaries_pref_title))
            .setTheme(appTheme.theme.timePickerStyle)
            .setTimeFormat(settingsRepo.timeFormat.toHourFormatIndex())
            .setHour(savedTime?.first ?: 18)
            .setMinute(savedTime?.second ?: 0)
            .build()

        picker.addOnPositiveButtonClickListener {
            // The hour and minute are saved without zero padding. For example, 19:05 is stored as
            // 19:5.
            val timeString = "${picker.hour}:${picker.minute}"
            configRepository.commit(deviceId) { aiSummaryNotificationTime = timeString }
            analytics.logEvents(ConfigEvents.aiSummaryNotificationTime(timeString))

            // The running service, if any, is asked to refresh its alert state so the new time
            // takes effect.
            EM5CombinedMonitorService.getRunningService()?.refreshAlertState()
            rebuildItems()
        }

        picker.show(childFragmentManager, MaterialDatePicker::class.java.name)
    }

    /**
     * Is Cc build
     */
    private val isCcBuild: Boolean
        get() {
            // Decided only by whether the package name contains .cc, and read again on each
            // access.
            val packageName = requireContext().packageName
            return packageName.contains(".cc")
        }

    /**
     * How the device is connected
     */
    private val connectionType: DeviceSource
        get() = deviceTypeRepository.getSource(deviceId)

    /**
     * Is wearable
     */
    private val isWearable: Boolean
        get() = deviceTypeRepository.getSource(deviceId) == DeviceSource.Wearable

    /**
     * Is wearable, directly or through the cloud
     */
    private val isWearableOrCloud: Boolean
        get() = isWearable || isCloudWearable

    /**
     * Is cloud wearable
     */
    private val isCloudWearable: Boolean
        get() = deviceTypeRepository.getSource(deviceId) == DeviceSource.Cloud &&
                deviceTypeRepository.getCloudType(deviceId) == KindDeviceType.Wearable

    /**
     * Is sync active
     */
    private val isSyncActive: Boolean
        get() = syncService.isReady()

    /**
     * Is local device
     */
    private val isLocalDevice: Boolean
        get() = connectionState.localNodeId == deviceId

    /**
     * Whether the monitor app version supports AI summaries
     */
    private fun isAiSummaryAvailable(): Boolean {
        // Handheld devices must reach maxCode, while all others only need minCode. With codes of
        // 50 and 42, for example, a handheld at 45 fails and a wearable at 45 passes. The six
        // checks below follow the same rule, each with its own requirement.
        val requirement: VersionRequirement = AiSummaryVersion
        return isHandheld && config.appVersion >= requirement.maxCode ||
                !isHandheld && config.appVersion >= requirement.minCode
    }

    /**
     * Whether the monitor app version supports charge forecasts
     */
    private fun supportsChargeForecast(): Boolean {
        val requirement: VersionRequirement = ChargeForecastVersion
        return isHandheld && config.appVersion >= requirement.maxCode ||
                !isHandheld && config.appVersion >= requirement.minCode
    }

    /**
     * Whether the monitor app version supports real-time alerts
     */
    private fun supportsRealTime(): Boolean {
        val requirement: VersionRequirement = RealTimeAlertsVersion
        return isHandheld && config.appVersion >= requirement.maxCode ||
                !isHandheld && config.appVersion >= requirement.minCode
    }

    /**
     * Whether the monitor app version supports automatic restarts
     */
    private fun supportsAutoRestart(): Boolean {
        val requirement: VersionRequirement = AutoRestartVersion
        return isHandheld && config.appVersion >= requirement.maxCode ||
                !isHandheld && config.appVersion >= requirement.minCode
    }

    /**
     * Whether the monitor app version supports remote restarts
     */
    private fun supportsMonitorRestart(): Boolean {
        // restartMonitor handles this phone before consulting this check.
        val requirement: VersionRequirement = MonitorRestartVersion
        return isHandheld && config.appVersion >= requirement.maxCode ||
                !isHandheld && config.appVersion >= requirement.minCode
    }

    /**
     * Whether the monitor app version supports multiple alert levels
     */
    private fun supportsAlerts(): Boolean {
        // Decides which form buildSettingItemB and buildSettingItem return.
        val requirement: VersionRequirement = AlertLevelsVersion
        return isHandheld && config.appVersion >= requirement.maxCode ||
                !isHandheld && config.appVersion >= requirement.minCode
    }

    /**
     * Whether the monitor app version supports renaming the device
     */
    private fun supportsRename(): Boolean {
        // Gates both the name field's state and applyNewName.
        val requirement: VersionRequirement = DeviceRenameVersion
        return isHandheld && config.appVersion >= requirement.maxCode ||
                !isHandheld && config.appVersion >= requirement.minCode
    }

    /**
     * Build discharge level alert item
     */
    private fun buildSettingItemB(): MenuItem2 {
        // Devices without multiple alert levels get a single threshold, using the same sign scheme
        // as high drain. Newer devices get an item that lists all levels and opens the list
        // activity.
        return if (!supportsAlerts()) {
            CheckboxItem(
                title = getString(R.string.notify_discharge_level_label),
                subtitle = if (config.notifyLowBattery.absoluteValue != 0) {
                    String.format(getString(R.string.discharge_level_value), config.notifyLowBattery.absoluteValue)
                } else null,
                description = if (!config.periodicMonitorEnabled) getString(R.string.periodic_monitoring_required) else getString(R.string.single_alert_hint),
                checked = !config.periodicMonitorEnabled,
                style = AiSetting.ToggleSetting.fromBoolean(config.liveMonitorEnabled),
                dismissable = config.notifyLowBattery > 0,
                badged = config.periodicMonitorEnabled,
                clickAction = { showDischargeLevelDialog() },
                checkboxAction = { checked ->
                    if (checked) {
                        configRepository.commit(deviceId) { notifyLowBattery = notifyLowBattery.absoluteValue }
                        showDischargeLevelDialog()
                    } else {
                        configRepository.commit(deviceId) { notifyLowBattery = -notifyLowBattery.absoluteValue }
                    }
                    analytics.logEvents(ConfigEvents.lowBatteryWarnings(checked, config.notifyLowBattery.absoluteValue))
                    rebuildItems()
                }
            )
        } else {
            val or = getString(R.string.or)
            val sb = StringBuilder()
            // Levels are listed in ascending order. Each level after the first is preceded by the
            // localized or word and a space, so 30, 10 and 20 are listed as 10, 20, 30. A level
            // whose formatting throws is logged and left out.
            for (value in config.notifyAtDischargeLevels.sorted()) {
                if (sb.isNotEmpty()) {
                    sb.append("$or ")
                }
                try {
                    sb.append(getString(R.string.percent, value))
                } catch (e: Exception) {
                    analytics.logException(e)
                }
            }

            // An empty level list shows the no alerts text. The item is considered active when
            // periodic or live monitoring is on.
            ActionItem(
                title = getString(R.string.discharge_level_alerts),
                subtitle = if (config.notifyAtDischargeLevels.isNotEmpty()) sb.toString() else getString(R.string.no_alerts),
                description = if (!config.periodicMonitorEnabled && !config.liveMonitorEnabled) getString(R.string.monitoring_required) else getString(
                    R.string.multiple_alerts_hint
                ),
                selected = !config.periodicMonitorEnabled && !config.liveMonitorEnabled,
                style = AiSetting.ToggleSetting.fromBoolean(config.liveMonitorEnabled),
                highlighted = config.periodicMonitorEnabled || config.liveMonitorEnabled,
                clickAction = { showDischargeAlertsList() },
                hasDivider = true
            )
        }
    }

    /**
     * Build charge level alert item
     */
    private fun buildSettingItem(): MenuItem2 {
        // Charge side of the same split. Its alerts depend on charge monitoring instead of
        // periodic or live monitoring, and the single threshold form is checked against the
        // NotifyAtChargeLevelWearable purchase.
        return if (!supportsAlerts()) {
            CheckboxItem(
                title = getString(R.string.notify_charge_level_label),
                subtitle = if (config.notifyAtChargeLevel.absoluteValue != 0) {
                    String.format(getString(R.string.charge_level_value), config.notifyAtChargeLevel.absoluteValue)
                } else null,
                description = if (!config.chargeMonitorEnabled) getString(R.string.charge_monitor_required) else getString(R.string.single_alert_hint),
                checked = !config.chargeMonitorEnabled,
                highlighted = !alertSettings.isPurchased(Feature.NotifyAtChargeLevelWearable),
                style = AiSetting.ToggleSetting.OnState,
                dismissable = config.notifyAtChargeLevel > 0,
                badged = config.chargeMonitorEnabled,
                clickAction = { showChargeLevelDialog() },
                checkboxAction = { checked ->
                    if (checked) {
                        configRepository.commit(deviceId) { notifyAtChargeLevel = notifyAtChargeLevel.absoluteValue }
                        showChargeLevelDialog()
                    } else {
                        configRepository.commit(deviceId) { notifyAtChargeLevel = -notifyAtChargeLevel.absoluteValue }
                    }
                    analytics.logEvents(ConfigEvents.notifyAtChargeLevel(checked, config.notifyAtChargeLevel.absoluteValue))
                    rebuildItems()
                },
                icon = Feature.NotifyAtChargeLevelWearable
            )
        } else {
            val or = getString(R.string.or)
            val sb = StringBuilder()
            // Charge levels are sorted and joined the same way as the discharge levels above.
            for (value in config.notifyAtChargeLevels.sorted()) {
                if (sb.isNotEmpty()) {
                    sb.append("$or ")
                }
                try {
                    sb.append(getString(R.string.percent, value))
                } catch (e: Exception) {
                    analytics.logException(e)
                }
            }
            ActionItem(
                title = getString(R.string.charge_level_alerts),
                subtitle = if (config.notifyAtChargeLevels.isNotEmpty()) sb.toString() else getString(R.string.no_alerts),
                description = if (!config.chargeMonitorEnabled) getString(R.string.charge_monitor_required) else getString(R.string.multiple_alerts_hint),
                selected = !config.chargeMonitorEnabled,
                style = AiSetting.ToggleSetting.OnState,
                highlighted = config.chargeMonitorEnabled,
                clickAction = { showChargeAlertsList() },
                hasDivider = true
            )
        }
    }

    companion object {
        fun newInstance(deviceId: String): MonitorConfigurationFragment {
            // Stores the id under device_id, the key that lazyStringArgument reads. The result of
            // withArguments is cast back to this fragment type.
            return MonitorConfigurationFragment().withArguments {
                putString("device_id", deviceId)
            } as MonitorConfigurationFragment
        }
    }
}
