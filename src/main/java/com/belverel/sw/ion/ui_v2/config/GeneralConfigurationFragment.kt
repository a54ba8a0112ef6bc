/*
 * Builds a scrolling settings screen. rebuildItems turns the current GeneralConfig, billing state,
 * remote-config flags and the per-device MonitorConfig into a flat list of MenuItem2 rows, and
 * ConfigurationAdapter renders that list. Each row's callback does one of two things: it commits a
 * value through settingsRepository.commit and calls rebuildItems again, or it opens a dialog or
 * activity. The dialogs call the same rebuild when they are dismissed. onResume registers
 * configChangeReceiver and rebuilds, and onPause unregisters it, so theme, purchase and sign-in
 * broadcasts reach the screen only while it is resumed. The cloud account row is one shared item
 * object: updateAuthModel changes it on a background coroutine and then notifies the adapter on
 * the main thread.
 */
package com.belverel.sw.ion.ui_v2.config

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.provider.Settings
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Toast
import androidx.appcompat.app.AlertDialog
import androidx.recyclerview.widget.LinearLayoutManager
import com.belverel.galsalia.config.MonitorConfig
import com.belverel.sw.ion.billing.broadcasts.BillingBroadcastMap
import com.belverel.sw.ion.broadcasts.IonBroadcastMap
import com.belverel.sw.ion.service.EM4WearableMonitorService
import com.belverel.sw.ion.ui_v2.ai_analyst.ZalvoNorSettingsActivity
import com.belverel.sw.ion.ui_v2.auth.CloudAuthActivity
import com.belverel.sw.ion.ui_v2.billing.billing_options.BillingOptionsActivity
import com.belverel.sw.ion.ui_v2.billing.license_and_addons.LicenseListActivity
import com.belverel.sw.ion.ui_v2.device_list.remote_device_enablement.RemoteDeviceEnablementListActivity
import com.belverel.sw.ion.ui_v2.device_list.remote_notifications.RemoteNotificationsListActivity
import com.belverel.sw.ion.ui_v2.device_list.visibility.DeviceVisibilityListActivity
import com.belverel.sw.ion.ui_v2.widget.active_widgets_list.MileLinListActivity
import app.ads.AdsInitializer
import cloud.CloudIntentKeys
import app.billing3.ActiveSubscription
import app.billing3.Feature
import app.billing3.PlanLabelProvider
import app.billing3.ProductCatalog
import app.broadcast.BroadcastRegistrar
import app.battery.repository.CloudDeviceRepository
import cloudmodel.CloudAccount
import config.dialog.ChartVisibleIntervalRangeDialogFragment
import config.dialog.DataRetentionDialogFragment
import config.dialog.DecimalPrecisionDialogFragment
import config.dialog.DeviceListRefreshRateDialogFragment
import config.dialog.MonitorIntervalDialog
import config.dialog.MultiDayLimitDialog
import config.BillingHolder
import config.ConfigurationAdapter
import counter.DeviceCount
import app.binding.RecyclerListBinding
import app.billing.BillingService
import app.extensions.lazyStringArgument
import app.extensions.withArguments
import formats.AlertLevel as DateFormatOption
import app.time.TimeFormatter
import app.haptics.VibrationHelper
import app.analytics.events.ConfigEvents
import app.ui.items.MenuItem2
import app.monitor3.MonitorConfigStore
import app.format.PercentFormatter
import app.picker.OptionDialogFragment
import app.picker.ThemeDialogFragment
import app.config2.DeviceInfoStatsArrangement as DisplayMode
import app.config2.GeneralConfig
import app.config2.GeneralConfigRepository
import teltelin.TelteLinDialogFragment
import app.remoteconfig.RemoteConfigManager
import app.ui.removeads.RemoveAdsDialog
import app.service.CoreServiceController
import auth2.GoogleSignInService
import app.common.SortOrder
import app.solar.ThemeProvider
import app.solar.ThemeSetting
import app.solar.ThemeTrialManager
import analytics.AnalyticsTracker
import units.ElectricPotentialUnit
import units.TemperatureUnit
import app.galsalia.purchase.PrivilegeInfoMapper as FeatureUpsell
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import org.koin.android.ext.android.get

/**
 * Needs a host activity of type ConfigurationActivity, because refreshThemeView casts
 * requireActivity() to it; the dependencies below are resolved from Koin when the instance is
 * constructed, before the fragment is attached.
 */
class GeneralConfigurationFragment : BaseConfigFragment() {

    companion object {

        /**
         * Stores the device id under the "device_id" argument key, which is the same key the
         * deviceId delegate reads; without this argument the delegate has nothing to read.
         */
        fun newInstance(deviceId: String) : GeneralConfigurationFragment =
            GeneralConfigurationFragment().withArguments { putString("device_id", deviceId) } as GeneralConfigurationFragment
    }

    /**
     * Read lazily from the fragment arguments on first access; used to load the per-device
     * MonitorConfig and passed to the dialogs that edit per-device values.
     */
    private val deviceId: String by lazyStringArgument("device_id")

    /**
     * Each dependency is fetched with Koin get() during construction, so every one of these types
     * must be registered in the Koin graph before this fragment is created.
     */
    private val ionBroadcastMap: IonBroadcastMap = get()
    private val cloudIntentKeys: CloudIntentKeys = get()
    private val billingBroadcastMap: BillingBroadcastMap = get()
    private val settingsBroadcastMap: BroadcastRegistrar = get()
    private var themeRepository : ThemeProvider = get()
    private val themeStore: ThemeTrialManager = get()
    private val privacyStore: RemoteConfigManager = get()
    private var billingClient: GoogleSignInService = get()
    private val settingsRepository: GeneralConfigRepository = get()
    private val configRepository: MonitorConfigStore = get()
    private val cloudDeviceRepository: CloudDeviceRepository = get()
    private val themeModule: BillingHolder = get()
    private val badgeCounter: DeviceCount = get()
    private var monitorService: CoreServiceController = get()
    private val analyticsLogger: AnalyticsTracker = get()
    private val analytics: AnalyticsTracker = get()
    private val appSettings: VibrationHelper = get()
    private val entitlements: BillingService = get()
    private val subscriptionStore: PlanLabelProvider = get()
    private val advancedModeSettings: AdsInitializer = get()

    /**
     * Style resource id taken from the current theme; showSubscriptionDialog passes it to
     * AlertDialog.Builder as the dialog theme.
     */
    private val themeColorIndex : Int
        get() = themeRepository.theme.alertDialogStyle

    /**
     * Created on first use because it needs requireContext(); it is first touched in
     * onViewCreated, after attach. showFeatureUpsell is passed in so rows marked with a Feature
     * can open the upsell.
     */
    private val listAdapter by lazy { ConfigurationAdapter(requireContext(), appSettings, ::showFeatureUpsell) }
    /**
     * Backing list reused across rebuilds: rebuildItems clears it, refills it, then hands it to
     * the adapter.
     */
    private val items: MutableList<MenuItem2> = mutableListOf()
    /**
     * One cloud-account row kept for the fragment's lifetime and reinserted on every rebuild.
     * updateAuthModel can therefore change its flags and only notify the adapter. Its user info is
     * captured once, at construction.
     */
    private val refreshItem = MenuItem2.AuthItem(billingClient.getUserInfo(), { showCloudAuth() }, false, null, null)

    /**
     * Re-read from the repository on every access, so each read reflects the latest commit without
     * a cached copy.
     */
    private val settings: GeneralConfig
        get() = settingsRepository.current

    private val isPremium: Boolean
        get() = privacyStore.isPremiumEnabled()

    /**
     * Fetched for deviceId on each access; here only its monitor interval is read, for the chart
     * range row.
     */
    private val galsaLiaConfig: MonitorConfig
        get() = configRepository.getConfig(deviceId)

    /**
     * True only when all four checks hold; for example, an active SKU of
     * energy_monitor_advanced_with_ads hides the remove-ads offer whatever the remote flags say.
     */
    private val shouldShowAds: Boolean
        get() = entitlements.isInitialized.not() &&
                entitlement.activeSku != "energy_monitor_advanced_with_ads" &&
                privacyStore.isAdsEnabled && privacyStore.isRemoveAdsAddOnAvailable

    private val entitlement: ActiveSubscription
        get() = entitlements.subscriptionData

    /**
     * Chooses a display title from the active SKU. A subscription id gives a string formatted with
     * the period label and the duration label. A retention id gives a string formatted with its
     * day count. The ads-supported advanced SKU gets one fixed string, and any other non-null SKU
     * gets another.
     */
    private val subscriptionTitle: String
        get() {
            val subModel = entitlement.activeSku

            var title: String? = when {
                subModel == null -> null
                subModel in ProductCatalog.subscriptionIds() -> {
                    val recurring = subscriptionStore.periodLabel(entitlement.period())
                    val length = subscriptionStore.getSkuDurationLabel(subModel)
                    getString(2131887323, recurring, length)
                }
                subModel in ProductCatalog.retentionIds() -> {
                    val retention = ProductCatalog.retentionDays(subModel)
                    getString(2131886326, retention)
                }
                subModel == "energy_monitor_advanced_with_ads" ->
                    getString(2131886149)
                else -> getString(2131887114)
            }
            // title is null only when there is no active SKU. Debug-overridden .cc builds then get
            // their own label, and all other builds get the same fallback as the else branch.
            if (title == null) {
                title = if (isCcBuild && entitlements.isDevOverride()) {
                    getString(2131887140)
                } else {
                    getString(2131887114)
                }
            }
            return title
        }

    private val hasActiveTrial: Boolean
        get() = entitlements.isTrialActive

    /**
     * Build flavour check by package suffix; it gates the debug rows, the shortcut in
     * showBillingOptions and the override title in subscriptionTitle.
     */
    private val isCcBuild: Boolean
        get() = requireContext().packageName.endsWith(".cc")

    // -------------------------------------------------------------------------
    // actions
    // -------------------------------------------------------------------------

    private fun openWebsite() {
        // The URI is parsed from entitlements.purchaseToken2; this is option 1 of the subscription
        // dialog.
        val intent = Intent(Intent.ACTION_VIEW, Uri.parse(entitlements.purchaseToken2))
        startActivity(intent)
    }

    /**
     * Assigned in onResume and disposed in onPause. A disposed container cannot be reused, so each
     * resume creates a new one. Because it is lateinit, reading it before the first onResume
     * throws.
     */
    private lateinit var compositeDisposable: io.reactivex.rxjava3.disposables.CompositeDisposable

    /**
     * Set in onCreateView; refreshThemeView reads it, so theme refreshes work only once the view
     * exists.
     */
    private lateinit var binding: RecyclerListBinding

    // -------------------------------------------------------------------------
    // lifecycle
    // -------------------------------------------------------------------------

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Asks the billing service to refresh before the first rebuild in onResume reads
        // entitlement state.
        entitlements.refresh()
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        binding = RecyclerListBinding.inflate(inflater)
        return binding.root
    }

    /**
     * Regenerates every row from current state. Returns early when the fragment is detached,
     * because the getString and resources calls below need a context. The order of add calls
     * inside buildList is the order handed to the adapter.
     */
    private fun rebuildItems() {
        if (context == null) {
            return
        }
        // Synced before the list is rebuilt, so the reused account row carries the current sign-in
        // state.
        refreshItem.setSignedIn(billingClient.isSignedIn())
        items.clear()
        items.addAll(buildList<MenuItem2> {
            // Subscription status
            add(MenuItem2.HeaderItem())
            // The subscription row is left out only when a trial is active and premium is enabled
            // at the same time.
            if (!hasActiveTrial || !isPremium) {
                add(
                    MenuItem2.SubscriptionItem(
                        subscriptionData = entitlement,
                        subscriptionName = subscriptionTitle,
                        manageAction = ::showSubscriptionDialog,
                        subscribeAction = ::showBillingOptions,
                    )
                )
            }
            // The add-ons row is checked when there is at least one add-on. Its duration is the
            // expiry reported by the add-ons set, and its iconRes argument receives the license
            // count.
            val reportIntervalEnabled = entitlements.addons().count() != 0
            val reportInterval = entitlements.addons().expiresAt()
            add(
                MenuItem2.DurationItem(
                    checked = reportIntervalEnabled,
                    duration = reportInterval,
                    iconRes = entitlements.licenseCount(),
                    clickAction = ::showLicenseList,
                )
            )
            // Remove-ads offer (when ads are active)
            if (shouldShowAds) {
                add(MenuItem2.HeaderItem())
                add(MenuItem2.ButtonItem(clickAction = ::showRemoveAdsDialog))
            }
            add(MenuItem2.HeaderItem())
            // Same instance on every rebuild; see refreshItem.
            add(refreshItem)
            add(MenuItem2.HeaderItem(getString(2131886449)))
            // An empty hidden-device set yields null rather than 0, so the row gets no badge
            // count; three hidden ids give 3.
            val visibleDevicesValue = settings.hiddenDeviceIds.takeIf { it.isNotEmpty() }?.size
            add(
                MenuItem2.ActionItem(
                    title = getString(2131887231),
                    clickAction = {
                        startActivity(DeviceVisibilityListActivity.createIntent(requireActivity()))
                        analytics.logEvents(ConfigEvents.showHideDevicesTapped())
                    },
                    badgeCount = visibleDevicesValue,
                    badgeIcon = 2131231114,
                    loading = true,
                )
            )
            // Every checkbox callback commits first, then logs, then rebuilds, so the rebuilt row
            // reads the value just committed.
            add(
                MenuItem2.CheckboxItem(
                    title = getString(2131886373),
                    dismissable = settings.showHiddenDeviceCounts,
                    checkboxAction = { enabled ->
                        settingsRepository.commit { it.showHiddenDeviceCounts = enabled }
                        analytics.logEvents(ConfigEvents.showHideDevicesTapped(enabled))
                        rebuildItems()
                    }
                )
            )
            add(MenuItem2.HeaderItem())
            add(MenuItem2.HeaderItem())
            // The lambda parameter is the new checked state and is stored unchanged into the flag,
            // whatever the parameter is called.
            add(
                MenuItem2.CheckboxItem(
                    title = getString(2131887230),
                    dismissable = settings.showConnectedWatchSection,
                    checkboxAction = { disabled ->
                        settingsRepository.commit { it.showConnectedWatchSection = disabled }
                        analytics.logEvents(ConfigEvents.showSmartwatchSection(disabled))
                        rebuildItems()
                    }
                )
            )
            add(
                MenuItem2.CheckboxItem(
                    title = getString(2131887235),
                    dismissable = settings.showRemoteDevicesSection,
                    checkboxAction = { disabled ->
                        settingsRepository.commit { it.showRemoteDevicesSection = disabled }
                        analytics.logEvents(ConfigEvents.showRemoteDeviceSection(disabled))
                        rebuildItems()
                    }
                )
            )
            add(MenuItem2.HeaderItem())
            // The subtitle formats the refresh rate in seconds; the dialog opened by
            // showDeviceListRefreshRate rebuilds the list when dismissed.
            add(
                MenuItem2.ActionItem(
                    title = getString(2131886357),
                    subtitle = getString(2131886358, settings.deviceListRefreshRateSeconds),
                    clickAction = ::showDeviceListRefreshRate,
                )
            )
            add(MenuItem2.HeaderItem())
            // The subtitle count comes from remote config through privacyStore.vibrationCount(),
            // not from the stored setting.
            add(
                MenuItem2.CheckboxItem(
                    title = getString(2131887146),
                    subtitle = getString(2131886365, privacyStore.vibrationCount()),
                    dismissable = settings.hapticFeedback,
                    checkboxAction = { vibrate ->
                        settingsRepository.commit { it.hapticFeedback = vibrate }
                        analytics.logEvents(ConfigEvents.vibrationToggled(vibrate))
                        rebuildItems()
                    }
                )
            )
            add(MenuItem2.HeaderItem(getString(2131886391)))
            // Picks one of two plural resources by comparing the interval with the remote maximum.
            // With a maximum of 30, an interval of 15 minutes uses the first resource, and 30 or
            // more uses the second. The interval is both the quantity and the format argument.
            val remoteText = resources.getQuantityString(
                if (settings.notificationMonitorIntervalMinutes < privacyStore.maxCloudAlerts()) 2131755023 else 2131755022,
                settings.notificationMonitorIntervalMinutes,
                settings.notificationMonitorIntervalMinutes,
            )
            // visible needs the setting enabled and the interval below the maximum; highlighted is
            // set while RemoteIntervalMonitor is not purchased. The toggle commits before calling
            // startOrStopRemoteIntervalMonitorReceiverService, so that method reads the new value.
            add(
                MenuItem2.CheckboxItem(
                    title = getString(2131887084),
                    subtitle = remoteText,
                    description = getString(2131887296),
                    visible = settings.remoteIntervalMonitorEnabled && settings.notificationMonitorIntervalMinutes < privacyStore.maxCloudAlerts(),
                    highlighted = entitlements.isPurchased(Feature.RemoteIntervalMonitor).not(),
                    dismissable = settings.remoteIntervalMonitorEnabled,
                    clickAction = ::showMonitorInterval,
                    checkboxAction = { enabled ->
                        settingsRepository.commit { it.remoteIntervalMonitorEnabled = enabled }
                        startOrStopRemoteIntervalMonitorReceiverService()
                        analytics.logEvents(ConfigEvents.notificationMonitorEnabled(enabled))
                        rebuildItems()
                    },
                    icon = Feature.RemoteIntervalMonitor
                )
            )
            add(MenuItem2.HeaderItem(getString(2131887172)))
            // Null when no cloud device is disabled, otherwise the number of disabled ids, used as
            // the badge.
            val enabledDevices = settings.disabledCloudDeviceIds.takeIf { it.isNotEmpty() }?.size
            add(
                MenuItem2.ActionItem(
                    title = getString(2131886328),
                    subtitle = getString(2131886389),
                    clickAction = {
                        startActivity(RemoteDeviceEnablementListActivity.newIntent(requireActivity()))
                        analytics.logEvents(ConfigEvents.showCloudDevicesClicked())
                    },
                    badgeCount = enabledDevices,
                    badgeIcon = 2131231071,
                    loading = true,
                )
            )
            add(MenuItem2.HeaderItem())
            add(
                MenuItem2.CheckboxItem(
                    title = getString(2131887233),
                    subtitle = getString(2131887234),
                    dismissable = settings.showRemoteDeviceIdentifierCodes,
                    checkboxAction = { estimate ->
                        settingsRepository.commit { it.showRemoteDeviceIdentifierCodes = estimate }
                        analytics.logEvents(ConfigEvents.showRemoteDeviceIds(estimate))
                        rebuildItems()
                    }
                )
            )
            // Cloud device notifications
            add(MenuItem2.HeaderItem())
            // True when CloudNotificationForwarding is not purchased, and it drives the row's
            // visible flag; the click handler repeats the purchase check itself.
            val cloudNotifEnabled = !entitlements.isPurchased(Feature.CloudNotificationForwarding)
            // Counts the remote devices whose notifications are blocked, or null when there are
            // none.
            val enabledCloudDevices = settings.blockNotificationsFromRemoteDeviceIds.takeIf { it.isNotEmpty() }?.size
            add(
                MenuItem2.ActionItem(
                    title = getString(2131887168),
                    subtitle = getString(2131887169),
                    clickAction = ::showCloudNotificationForwarding,
                    visible = cloudNotifEnabled,
                    icon = Feature.CloudNotificationForwarding,
                    badgeCount = enabledCloudDevices,
                    badgeIcon = 2131231148,
                    loading = true,
                )
            )
            // AI Analyst (gated by remote config)
            if (privacyStore.isAiFeatureAnalystEnabled) {
                // Added only when the remote-config flag is on, so the list length changes with
                // remote config.
                add(MenuItem2.HeaderItem(getString(2131886153)))
                add(
                    MenuItem2.ActionItem(
                        title = getString(2131886173),
                        style = MenuItem2.AiSetting.AiPowered,
                        clickAction = {
                            startActivity(ZalvoNorSettingsActivity.createIntent(requireActivity()))
                            analytics.logEvents(ConfigEvents.zalvoNorSettingsClicked())
                        },
                        loading = true,
                    )
                )
            }
            // Active widgets
            add(MenuItem2.HeaderItem(getString(2131886697)))
            // Zero active widgets gives null instead of 0 as the badge count.
            val widgetCount = badgeCounter.activeWidgetCount().takeIf { it > 0 }
            add(
                MenuItem2.ActionItem(
                    title = getString(2131887440),
                    subtitle = getString(2131886383),
                    clickAction = ::showMileLin,
                    badgeCount = widgetCount,
                    badgeIcon = 2131231232,
                    loading = true,
                )
            )
            // Theme: an active trial shows its remaining time
            add(MenuItem2.HeaderItem(getString(2131886760)))
            // While a theme trial is active, the subtitle names the trial theme and its end date,
            // formatted by TimeFormatter. Otherwise it shows the label of the stored theme
            // setting.
            val themeDesc = themeStore.activeTheme?.let { trial ->
                getString(
                    2131887311,
                    trial.getLabel(requireContext()),
                    TimeFormatter.formatDate(themeStore.getTrialEnd(trial)),
                )
            } ?: settings.themeSetting.getLabel(requireContext())

            add(
                MenuItem2.ActionItem(
                    title = getString(2131886375),
                    subtitle = themeDesc,
                    clickAction = ::showThemeSelector,
                )
            )
            add(MenuItem2.HeaderItem(getString(2131886430)))
            add(
                MenuItem2.ActionItem(
                    title = getString(2131886431),
                    subtitle = getString(2131886234),
                    clickAction = ::showClockFormatInfo,
                )
            )
            // Shows the stored date format's label; showDateFormatPicker both commits a new choice
            // and pushes it to TimeFormatter.
            add(
                MenuItem2.ActionItem(
                    title = getString(2131887317),
                    subtitle = getString(settings.dateFormat.labelRes),
                    clickAction = ::showDateFormatPicker,
                )
            )
            add(MenuItem2.HeaderItem(getString(2131887391)))
            // The unit label is inserted into the template string with String.format.
            add(
                MenuItem2.ActionItem(
                    title = getString(2131887305),
                    subtitle = String.format(getString(2131886374), settings.temperatureUnit.label(requireContext())),
                    clickAction = ::showTemperatureUnitPicker,
                )
            )
            add(
                MenuItem2.ActionItem(
                    title = getString(2131886469),
                    subtitle = String.format(getString(2131886359), settings.electricPotentialUnit.label(requireContext())),
                    clickAction = ::showUnitPicker,
                )
            )

            add(MenuItem2.HeaderItem())
            // The precision is both the plural quantity and the first format argument; the next
            // argument is the fixed sample 123.45 passed through PercentFormatter.format.
            add(
                MenuItem2.ActionItem(
                    title = getString(2131886436),
                    subtitle = resources.getQuantityString(
                        2131755012,
                        settings.decimalPrecision,
                        settings.decimalPrecision,
                        PercentFormatter.format(123.45),
                    ),
                    clickAction = ::showDecimalPrecision,
                )
            )
            add(MenuItem2.HeaderItem(getString(2131887259)))
            // The day limit is the only format argument; MultiDayLimitDialog edits it and rebuilds
            // the list when dismissed.
            val retentionValue = resources.getString(2131886278, settings.multiDayStatsLimitDays)
            add(
                MenuItem2.ActionItem(
                    title = getString(2131886362),
                    subtitle = retentionValue,
                    clickAction = ::showMultiDayLimit,
                )
            )
            add(MenuItem2.HeaderItem(getString(2131886313)))
            // The second argument is the interval in minutes × chartVisibleIntervalRange ÷ 60, the
            // range in hours; 30 minutes × 7 intervals gives 3.5, because 60f makes the division
            // floating-point.
            val chartRangeValue = getString(
                2131886380,
                settings.chartVisibleIntervalRange,
                PercentFormatter.formatPercent(galsaLiaConfig.monitorIntervalMinutes * settings.chartVisibleIntervalRange / 60f),
                galsaLiaConfig.monitorIntervalMinutes,
            )
            add(
                MenuItem2.ActionItem(
                    title = getString(2131886378),
                    subtitle = chartRangeValue,
                    clickAction = ::showChartVisibleIntervals,
                )
            )
            // Nested getString: the arrangement's label is resolved first and then inserted into
            // the outer template.
            val detailsLayoutValue = getString(2131886371, getString(settings.deviceInfoStatsArrangement.labelRes))
            add(
                MenuItem2.ActionItem(
                    title = getString(2131886370),
                    subtitle = detailsLayoutValue,
                    clickAction = ::showDisplayModePicker,
                )
            )
            add(
                MenuItem2.CheckboxItem(
                    title = getString(2131886376),
                    dismissable = settings.showCirclesOnChart,
                    checkboxAction = { enabled ->
                        settingsRepository.commit { it.showCirclesOnChart = enabled }
                        analytics.logEvents(ConfigEvents.chartCircles(enabled))
                        rebuildItems()
                    }
                )
            )
            add(
                MenuItem2.CheckboxItem(
                    title = getString(2131886355),
                    dismissable = settings.showValuesOnChart,
                    checkboxAction = { enabled ->
                        settingsRepository.commit { it.showValuesOnChart = enabled }
                        analytics.logEvents(ConfigEvents.chartNumber(enabled))
                        rebuildItems()
                    }
                )
            )

            add(MenuItem2.HeaderItem(getString(2131886252)))
            val dataRetentionValue = getString(2131887176, settings.dataRetentionDays)
            add(
                MenuItem2.ActionItem(
                    title = getString(2131886428),
                    subtitle = dataRetentionValue,
                    clickAction = ::showDataRetentionDialog,
                )
            )
            add(MenuItem2.HeaderItem(getString(2131886426)))
            // The subtitle is the label of the stored export sort order.
            add(
                MenuItem2.ActionItem(
                    title = getString(2131886528),
                    subtitle = getString(settings.exportSortingOrder.labelResId),
                    clickAction = ::showSortOrderPicker,
                )
            )
            // System notification settings for this app
            add(MenuItem2.HeaderItem(getString(2131887016)))
            // Opens the system notification settings screen for this package, which is identified
            // through EXTRA_APP_PACKAGE.
            add(
                MenuItem2.ActionItem(
                    title = getString(2131887008),
                    subtitle = getString(2131887009),
                    clickAction = {
                        val notifSettings = Intent(Settings.ACTION_APP_NOTIFICATION_SETTINGS)
                        notifSettings.putExtra(Settings.EXTRA_APP_PACKAGE, requireContext().packageName)
                        startActivity(notifSettings)
                        analytics.logEvents(ConfigEvents.notificationChannelSettings())
                    },
                )
            )
            // Privacy section
            add(MenuItem2.HeaderItem(getString(2131887099)))
            // Uses a fixed address when remote config supplies no policy URL; openUrl catches a
            // failure to open it.
            add(
                MenuItem2.ActionItem(
                    title = getString(2131887188),
                    subtitle = getString(2131886218),
                    clickAction = {
                        val url = privacyStore.privacyPolicyUrl ?: "https://policy.example/privacy/"
                        openUrl(url)
                        analytics.logEvents(ConfigEvents.privacyPolicyClicked())
                    },
                )
            )
            add(MenuItem2.HeaderItem())
            // The checked state comes from advancedModeSettings, not GeneralConfig. The callback
            // stores the choice, then applies the consent, then rebuilds so the row reflects it.
            add(
                MenuItem2.CheckboxItem(
                    title = getString(2131887081),
                    subtitle = getString(2131887082),
                    dismissable = advancedModeSettings.isConsentEnabled(),
                    enabled = true,
                    checkboxAction = { personalized ->
                        advancedModeSettings.setConsentEnabled(personalized)
                        advancedModeSettings.applyConsent()
                        analytics.logEvents(ConfigEvents.personalisedAds(personalized))
                        rebuildItems()
                    },
                )
            )
            add(MenuItem2.HeaderItem())
            // Same action as the earlier policy row, without a subtitle.
            add(
                MenuItem2.ActionItem(
                    title = getString(2131887100),
                    clickAction = {
                        val url = privacyStore.privacyPolicyUrl ?: "https://policy.example/privacy/"
                        openUrl(url)
                        analytics.logEvents(ConfigEvents.privacyPolicyClicked())
                    },
                )
            )
            // Debug tools, only in .cc builds
            if (isCcBuild) {
                // Debug rows use literal titles and are built only when isCcBuild is true.
                add(MenuItem2.HeaderItem("Debug"))
                // Clears the trials of the three named themes; the trial of any other ThemeSetting
                // is left unchanged.
                add(
                    MenuItem2.ActionItem(
                        title = "[Debug] Reset theme trials",
                        clickAction = {
                            themeStore.clearTrial(ThemeSetting.NAVY)
                            themeStore.clearTrial(ThemeSetting.VIOLET)
                            themeStore.clearTrial(ThemeSetting.RACING_GREEN)
                            Toast.makeText(requireContext(), "All trials reset", Toast.LENGTH_LONG).show()
                        }
                    )
                )
                // Triggers a remote config fetch without rebuilding, so newly fetched flags appear
                // on the next rebuild.
                add(
                    MenuItem2.ActionItem(
                        title = "[debug] Force RC update",
                        clickAction = { privacyStore.fetchRemoteConfig() },
                    )
                )
            }
        })
        // The same list instance is handed over on every rebuild.
        listAdapter.setItems(items)
        // Reapplies the palette only when the theme has changed since the last refreshThemeView,
        // which records the snapshot. lastThemeSnapshot starts null, so the first rebuild applies
        // the palette whenever the current setting is non-null.
        if (lastThemeSnapshot != themeRepository.theme.themeSetting) {
            refreshThemeView()
        }
        // Runs last so the account flags it updates land on the list just set.
        updateAuthModel()
    }

    /**
     * Every dialog opener follows the same pattern: create the dialog, attach a dismiss listener
     * that rebuilds, then show it under childFragmentManager with the class name as tag. A value
     * edited in the dialog therefore appears in the list once the dialog closes.
     */
    private fun showDataRetentionDialog() {
        val dialog = DataRetentionDialogFragment.newInstance()
        dialog.setDismissListener { rebuildItems() }
        dialog.show(childFragmentManager, DataRetentionDialogFragment::class.java.name)
    }

    /**
     * Shows the same string the clock format row uses as its subtitle; nothing is stored.
     */
    private fun showClockFormatInfo() {
        Toast.makeText(requireContext(), getString(2131886234), Toast.LENGTH_LONG).show()
    }

    private fun showDecimalPrecision() {
        // The per-device dialogs receive deviceId, while the data retention and multi-day dialogs
        // are created without an id.
        val dialog = DecimalPrecisionDialogFragment.newInstance(deviceId)
        dialog.setDismissListener { rebuildItems() }
        dialog.show(childFragmentManager, DecimalPrecisionDialogFragment::class.java.name)
    }

    private fun showDeviceListRefreshRate() {
        val dialog = DeviceListRefreshRateDialogFragment.newInstance(deviceId)
        dialog.setDismissListener { rebuildItems() }
        dialog.show(childFragmentManager, DeviceListRefreshRateDialogFragment::class.java.name)
    }

    private fun showChartVisibleIntervals() {
        val dialog = ChartVisibleIntervalRangeDialogFragment.newInstance(deviceId)
        dialog.setDismissListener { rebuildItems() }
        dialog.show(childFragmentManager, ChartVisibleIntervalRangeDialogFragment::class.java.name)
    }

    private fun showMultiDayLimit() {
        val dialog = MultiDayLimitDialog.newInstance()
        dialog.setOnDismissListener { rebuildItems() }
        dialog.show(childFragmentManager, MultiDayLimitDialog::class.java.name)
    }

    private fun showMonitorInterval() {
        val dialog = MonitorIntervalDialog.newInstance(deviceId, MonitorIntervalDialog.IntervalType.Notification)
        dialog.setOnDismissListener { rebuildItems() }
        dialog.show(childFragmentManager, MonitorIntervalDialog::class.java.name)
    }

    private fun showUnitPicker() {
        // Labels are built in entries order, so the picked index maps back through
        // ElectricPotentialUnit.fromIndex; the current value is passed as a label, not an index.
        val options = ElectricPotentialUnit.entries.map { it.label(requireContext()) }.toTypedArray()
        OptionDialogFragment.create(
            callback = { index ->
                val unit = ElectricPotentialUnit.fromIndex(index)
                settingsRepository.commit { it.electricPotentialUnit = unit }
                analytics.logEvents(ConfigEvents.electricPotentialUnit(unit))
                rebuildItems()
                 },
            titleText = getString(2131886469),
            labels = options,
            currentValue = settings.electricPotentialUnit.label(requireContext()),
        ).show(childFragmentManager, OptionDialogFragment::class.java.simpleName)
    }

    private fun showSortOrderPicker() {
        // Built in SortOrder.values() order, so fromOrdinal maps the picked index back to the same
        // constant.
        val options = SortOrder.values().map { getString(it.labelResId) }.toTypedArray()
        OptionDialogFragment.create(
            callback = { index ->
                val sortOrder = SortOrder.fromOrdinal(index)
                settingsRepository.commit { it.exportSortingOrder = sortOrder }
                analytics.logEvents(ConfigEvents.exportSortingOrder(sortOrder))
                rebuildItems()
                 },
            titleText = getString(2131886528),
            labels = options,
            currentValue = getString(settings.exportSortingOrder.labelResId),
        ).show(childFragmentManager, OptionDialogFragment::class.java.simpleName)
    }

    private fun showLicenseList() {
        startActivity(LicenseListActivity.createIntent(requireContext()))
    }

    /**
     * With an active SKU it offers two choices: index 0 opens billing options and index 1 opens
     * the URI from purchaseToken2. With no active SKU it shows a toast instead.
     */
    private fun showSubscriptionDialog() {
        val dialog = if (entitlement.activeSku != null) {
            val manageOption = getString(2131887136)
            val websiteOption = getString(2131887144, entitlements.productId2)
            val options = arrayOf<CharSequence>(manageOption, websiteOption)
            val title = subscriptionTitle
            val builder = AlertDialog.Builder(requireContext(), themeColorIndex)
            builder.setTitle(title)
            builder.setItems(options) { _, which ->
                when (which) {
                    0 -> showBillingOptions()
                    1 -> openWebsite()
                }
            }
            builder.show()
        } else {
            null
        }
        // dialog is null only on the no-SKU path, since builder.show() returns the dialog it
        // shows.
        if (dialog == null) {
            Toast.makeText(requireContext(), 2131887086, Toast.LENGTH_LONG).show()
        }
    }

    private fun showDisplayModePicker() {
        // Labels follow DisplayMode.entries order, which fromIndex maps back.
        val options = DisplayMode.entries.map { getString(it.labelRes) }.toTypedArray()
        OptionDialogFragment.create(
            callback = { index ->
                val mode = DisplayMode.fromIndex(index)
                settingsRepository.commit { it.deviceInfoStatsArrangement = mode }
                analytics.logEvents(ConfigEvents.deviceInfoStatsArrangement(mode))
                rebuildItems() },
            titleText = getString(2131886370),
            labels = options,
            currentValue = getString(settings.deviceInfoStatsArrangement.labelRes),
        ).show(childFragmentManager, OptionDialogFragment::class.java.simpleName)
    }

    private fun showTemperatureUnitPicker() {
        // The label array and TemperatureUnit.fromIndex use the same entries order.
        val units = TemperatureUnit.entries.toTypedArray()
        val options = units.map { it.label(requireContext()) }.toTypedArray()
        // The callback writes the unit both to the general settings and to this device's
        // MonitorConfig, so the two stores hold the same unit.
        OptionDialogFragment.create(
            callback = { index ->
                val unit = TemperatureUnit.fromIndex(index)
                settingsRepository.commit { it.temperatureUnit = unit }
                configRepository.commit(deviceId) { temperatureUnit = unit }
                analytics.logEvents(ConfigEvents.temperatureUnit(unit))
                rebuildItems() },
            titleText = getString(2131887305),
            labels = options,
            currentValue = settings.temperatureUnit.label(requireContext()),
        ).show(childFragmentManager, OptionDialogFragment::class.java.simpleName)
    }

    private fun showThemeSelector() {
        // The callback receives the picked theme and whether that theme is locked.
        ThemeDialogFragment.create { theme, locked ->
            // Locked themes open the purchase dialog for the matching product
            if (locked) {
                // Each of the three trial themes maps to its own product id; any other locked
                // theme maps to the all-themes product.
                val productId = when (theme) {
                    ThemeSetting.NAVY -> "energy_monitor_navy_theme"
                    ThemeSetting.VIOLET -> "energy_monitor_violet_theme"
                    ThemeSetting.RACING_GREEN -> "energy_monitor_racing_green_theme"
                    else -> "energy_monitor_all_themes"
                }
                // Shown through parentFragmentManager, unlike the pickers, which use
                // childFragmentManager.
                TelteLinDialogFragment.newInstance(productId)
                    .show(parentFragmentManager, TelteLinDialogFragment::class.java.simpleName)
            } else {
                // Unlocked themes are committed and logged, the palette is applied at once, and
                // only then is the broadcast sent.
                settingsRepository.commit { it.themeSetting = theme }
                analytics.logEvents(ConfigEvents.themeChanged(theme))
                refreshThemeView()
                // Sends ionBroadcastMap.themeTrialEndedAction, the action that
                // configChangeReceiver handles by refreshing the theme and rebuilding.
                requireContext().sendBroadcast(Intent(ionBroadcastMap.themeTrialEndedAction))
            }
        }.show(childFragmentManager, ThemeDialogFragment::class.java.simpleName)
    }

    private fun showDateFormatPicker() {
        val dateFormats = DateFormatOption.entries.toTypedArray()
        val options = dateFormats.map { getString(it.labelRes) }.toTypedArray()
        // The index is used directly on dateFormats, so it must lie within
        // DateFormatOption.entries. applyDateFormat runs before rebuildItems, so dates formatted
        // during the rebuild, such as a trial end date, use the new format.
        OptionDialogFragment.create(
            callback = { index ->
                val format = dateFormats[index]
                settingsRepository.commit { it.dateFormat = format }
                applyDateFormat()
                rebuildItems() },
            titleText = getString(2131887317),
            labels = options,
            currentValue = getString(settings.dateFormat.labelRes),
        ).show(childFragmentManager, OptionDialogFragment::class.java.simpleName)
    }

    private fun showCloudNotificationForwarding() {
        val feature = Feature.CloudNotificationForwarding
        // When the feature is not purchased, only the upsell is shown and the list activity is not
        // opened.
        if (!entitlements.isPurchased(feature)) {
            showFeatureUpsell(feature)
            return
        }
        startActivity(RemoteNotificationsListActivity.newIntent(requireContext()))
    }

    private fun showRemoveAdsDialog() {
        // Shown through parentFragmentManager.
        RemoveAdsDialog.newInstance().show(parentFragmentManager, RemoveAdsDialog::class.java.simpleName)
    }

    private fun showCloudAuth() {
        startActivity(CloudAuthActivity.createIntent(requireActivity()))
    }

    private fun showMileLin() {
        startActivity(MileLinListActivity.createIntent(requireContext()))
    }

    /**
     * Runs on an IO coroutine and reads the stored flag. It starts the service only when the
     * service is not running and the flag is on, and stops it only when it is running and the flag
     * is off. In the other two combinations it does nothing.
     */
    private fun startOrStopRemoteIntervalMonitorReceiverService() {
        CoroutineScope(Dispatchers.IO).launch {
            if (!EM4WearableMonitorService.isRunning() && settings.remoteIntervalMonitorEnabled) {
                EM4WearableMonitorService.start(requireContext())
            } else if (EM4WearableMonitorService.isRunning() && !settings.remoteIntervalMonitorEnabled) {
                EM4WearableMonitorService.stop(requireContext())
            }
        }
    }

    private fun showFeatureUpsell(feature: Feature) {
        // The neutral action dismisses the upsell, and the positive action opens billing options
        // with the current sign-in state; the tag is fixed.
        FeatureUpsell.infoForPrivilege(feature)
            .withNeutralAction(getString(2131886081)) { dismiss() }
            .withPositiveAction(getString(2131887272)) {
                startActivity(BillingOptionsActivity.createIntent(requireActivity(), billingClient.isSignedIn()))
            }
            .show(childFragmentManager, "ion4-subscription")
    }

    /**
     * Does nothing when signed out, so refreshItem keeps the flags from its previous update.
     */
    private fun updateAuthModel() {
        if (billingClient.isSignedIn()) {
            CoroutineScope(Dispatchers.IO).launch {
                // Reads the current cloud account on the IO dispatcher, then sets both flags on
                // the shared row.
                val account: CloudAccount = cloudDeviceRepository.accountState().current()
                refreshItem.setHasSubscription(account.hasSubscription())
                refreshItem.setCloudSyncEnabled(entitlements.hasCloudSync())
                // Switches back to the main thread because RecyclerView adapter notifications must
                // run there.
                withContext(Dispatchers.Main) {
                    listAdapter.notifyDataSetChanged()
                }
            }
        }
    }

    /**
     * Pushes both the stored date format and the stored time format to the shared TimeFormatter.
     */
    private fun applyDateFormat() {
        TimeFormatter.setFormats(settings.dateFormat, settings.timeFormat)
    }

    private fun showBillingOptions() {
        // .cc builds never open the billing screen: they show a toast, enable a debug subscription
        // through appSettings and return.
        if (isCcBuild) {
            Toast.makeText(requireContext(), "Subscription pricing not available in CC builds.", Toast.LENGTH_LONG).show()
            appSettings.enableDebugSubscription()
            return
        }
        startActivity(BillingOptionsActivity.createIntent(requireActivity(), billingClient.isSignedIn()))
    }

    private fun openUrl(url: String) {
        // Any exception from parsing the URL or starting the view intent, for example when no app
        // handles it, is logged and reported in a toast that includes the URL.
        try {
            val intent = Intent(Intent.ACTION_VIEW, Uri.parse(url))
            startActivity(intent)
        } catch (e: Exception) {
            analytics.logException(e)
            Toast.makeText(requireActivity(), getString(2131887389, url), Toast.LENGTH_LONG).show()
        }
    }

    override fun onPause() {
        // Unregisters before disposing, undoing the three registrations made in onResume.
        settingsBroadcastMap.unregisterReceiver(configChangeReceiver)
        compositeDisposable.dispose()
        super.onPause()
    }

    override fun onResume() {
        super.onResume()
        // A fresh container on each resume, because onPause disposed the previous one.
        compositeDisposable = io.reactivex.rxjava3.disposables.CompositeDisposable()
        // One receiver is registered on three channels; its onReceive tells the broadcasts apart
        // by action.
        with(settingsBroadcastMap) {
            registerIonReceiver(configChangeReceiver)
            registerBillingReceiver(configChangeReceiver)
            registerAuthReceiver(configChangeReceiver)
        }
        // Rebuilds after registering, so changes made while the screen was paused are picked up.
        rebuildItems()
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // Sets the initial palette before any rebuild; refreshThemeView updates it later and
        // records the snapshot.
        listAdapter.setPalette(themeRepository.theme)
        binding.recyclerView.apply {
            layoutManager = LinearLayoutManager(context).apply { orientation = LinearLayoutManager.VERTICAL }
            adapter = listAdapter
        }
    }

    override val shouldShowBackButton: Boolean
        get() = true

    override fun refreshThemeView() {
        // Recorded first, so rebuildItems skips this refresh until the theme setting changes
        // again.
        lastThemeSnapshot = themeRepository.theme.themeSetting
        val palette = themeRepository.theme
        listAdapter.setPalette(palette)
        binding.recyclerView.setBackgroundColor(palette.backgroundPrimary)
        (requireActivity() as ConfigurationActivity).applyThemeColors()
    }

    /**
     * Null until the first refreshThemeView call.
     */
    private var lastThemeSnapshot: ThemeSetting? = null

    /**
     * Receives broadcasts only between onResume and onPause. A theme trial end refreshes the theme
     * and then rebuilds; a purchase update rebuilds; sync completion and sign-out only refresh the
     * account row.
     */
    private val configChangeReceiver: BroadcastReceiver = object : BroadcastReceiver() {
        override fun onReceive(context: Context, intent: Intent) {
            when (intent.action) {
                ionBroadcastMap.themeTrialEndedAction -> {
                    refreshThemeView()
                    rebuildItems()
                }
                billingBroadcastMap.purchasesUpdatedAction -> rebuildItems()
                cloudIntentKeys.syncCompleted, cloudIntentKeys.signedOut -> updateAuthModel()
            }
        }
    }
}
