/*
 * Shows and edits the battery-level alerts of one device for one profile, charge or discharge.
 * configure must run first, because alertProfile and deviceId are lateinit. reloadAlerts reads the
 * device's monitor config and picks the level set for the profile. It maps that set through
 * alertListMapper on the io scheduler and passes the result to the view on the main thread.
 * removeAlert writes the reduced set back, logs an analytics event and reloads. From onResume to
 * onDestroy two receivers are registered: a billing-updated broadcast triggers a reload, and
 * commands arrive through the ActionListener overrides.
 */
package app.alert

import analytics.AnalyticsTracker
import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import app.alerts.ui.AlertItemsMapper
import app.analytics.events.AlertListEvents
import app.analytics.events.ConfigEvents
import app.analytics.events.DeviceListEvents
import app.battery5.DeviceNameRegistry
import app.broadcast.BroadcastRegistrar
import app.broadcast.CommandReceiver
import app.config.AppPreferences
import app.config2.GeneralConfigRepository
import app.core.AppLog
import app.devicedata.WearSyncManager
import app.ext.disposeIfActive
import app.monitor3.MonitorConfigStore
import mvp.BasePresenter
import app.solar.ThemeProvider
import com.belverel.sw.ion.billing.broadcasts.BillingBroadcastMap
import com.belverel.sw.ion.broadcasts.IonBroadcastMap

class AlertPresenter(
    private val analytics: AnalyticsTracker,
    private val broadcasts: IonBroadcastMap,
    private val billingBroadcastMap: BillingBroadcastMap,
    private val broadcastRegistry: BroadcastRegistrar,
    private val wearableInteractor: WearSyncManager,
    private val appConfigRepository: AppPreferences,
    private val generalConfigRepository: GeneralConfigRepository,
    private val monitorConfigRepository: MonitorConfigStore,
    private val solarRepository: ThemeProvider,
    private val alertListMapper: AlertItemsMapper,
    private val deviceNameRegistry: DeviceNameRegistry
)
    : BasePresenter<AlertView>(), CommandReceiver.ActionListener {

    /**
     * Holds the subscription from the most recent reload and is disposed in onDestroy.
     */
    private var alertsSubscription: io.reactivex.rxjava3.disposables.Disposable? = null
    private var profileSubscription: io.reactivex.rxjava3.disposables.Disposable? = null

    /**
     * Set together with deviceId in configure; reading either one earlier throws
     * UninitializedPropertyAccessException.
     */
    private lateinit var alertProfile: AlertProfile
    private lateinit var deviceId: String
    private var pendingRefresh = false
    private var monitoring = false

    /**
     * Created on first access, so a presenter destroyed without ever resuming creates it in
     * onDestroy just to unregister it.
     */
    private val solarInfo: CommandReceiver by lazy { CommandReceiver(broadcasts) }

    /**
     * Registered for common broadcasts, but it acts only on the billing-updated action, by
     * reloading the list.
     */
    private val solarReceiver = object : BroadcastReceiver() {
        override fun onReceive(context: Context, intent: Intent) {
            if (intent.action == billingBroadcastMap.billingUpdatedAction) {
                reloadAlerts()
            }
        }
    }

    private val reloadRelay = io.reactivex.rxjava3.disposables.CompositeDisposable()

    private var lastDeviceId = ""

    fun configure(alertProfile: AlertProfile, deviceId: String) {
        this.alertProfile = alertProfile
        this.deviceId = deviceId
        alertListMapper.setMode(alertProfile)
        // If no view is attached yet, the alias is fetched but not shown.
        this.view?.showDeviceName(deviceNameRegistry.getAlias(deviceId))
    }

    fun shouldRetain() = true

    fun onShown() {
        view?.showReset()
        reloadAlerts()
    }

    private fun currentConfig() = monitorConfigRepository.getConfig(deviceId)

    /**
     * The when covers both enum values, so adding a profile breaks compilation here and in
     * removeAlert until each branch is added.
     */
    private fun currentAlertIds(): Set<Int> {
        val config = currentConfig()
        return when (alertProfile) {
            AlertProfile.Charge -> config.notifyAtChargeLevels
            AlertProfile.Discharge -> config.notifyAtDischargeLevels
        }
    }

    fun removeAlert(levelId: Int) {
        // Going through a list drops one occurrence; for example, {20, 50} without 50 gives {20}.
        // An absent id leaves the set unchanged, but it is still written, logged and reloaded.
        val newAlertIds = currentAlertIds().toMutableList().apply { remove(levelId) }.toSet()

        monitorConfigRepository.updateConfig(deviceId) { config ->
            when (alertProfile) {
                AlertProfile.Charge -> config.notifyAtChargeLevels = newAlertIds
                AlertProfile.Discharge -> config.notifyAtDischargeLevels = newAlertIds
            }
        }

        val event = when (alertProfile) {
            AlertProfile.Charge -> ConfigEvents.chargeAlertRemoved(levelId)
            AlertProfile.Discharge -> ConfigEvents.dischargeAlertRemoved(levelId)
        }

        analytics.logEvents(event)
        reloadAlerts()
    }

    private fun reloadAlerts() {
        view?.showSolarInfo(solarRepository.theme)

        // Single.just takes an already computed value, so the config read happens on the calling
        // thread and only the mapping runs on io.
        alertsSubscription = io.reactivex.rxjava3.core.Single.just(currentAlertIds())
            .map(alertListMapper)
            .subscribeOn(io.reactivex.rxjava3.schedulers.Schedulers.io())
            .observeOn(io.reactivex.rxjava3.android.schedulers.AndroidSchedulers.mainThread())
            .subscribe(
                {
                    // Progress is hidden in both the success and the error branch, so the spinner
                    // from onRemoveDevice is cleared either way.
                    view?.hideProgress()
                    view?.showAlerts(it)
                },
                {
                    view?.hideProgress()
                    AppLog.logGeneral("I4-AL: Could not load alerts: ${it.message}", it)
                    analytics.logEvents(AlertListEvents.alertListLoadError())
                }
            )
    }

    /**
     * Logs a device-list view event and applies the current theme once the view has loaded.
     */
    override fun onLoaded() {
        super.onLoaded()
        analytics.logEvents(DeviceListEvents.viewed())
        view?.showSolarInfo(solarRepository.theme)
    }

    fun onRationaleRequested() {
        view?.showRationale()
    }

    fun onAlertsChanged() {
        reloadAlerts()
    }

    override fun onAddDevice(deviceId: String) {
        view?.showDeviceRemoved()
    }

    /**
     * Progress is shown after the reload starts; the reload hides it on success or error.
     */
    override fun onRemoveDevice(deviceId: String) {
        pendingRefresh = true
        reloadAlerts()
        view?.showProgress()
    }

    override fun onStringEvent(deviceId: String) {
        view?.showConnected()
    }

    override fun onUpdateDevice(deviceId: String) {
        // Clears the monitoring flag before closing the screen.
        monitoring = false
        view?.finish()
    }

    override fun onPause() {
        reloadRelay.dispose()
        super.onPause()
    }

    override fun onDestroy() {
        alertsSubscription.disposeIfActive()
        profileSubscription.disposeIfActive()
        // Undoes both registrations made in onResume.
        broadcastRegistry.unregisterReceiver(solarInfo)
        broadcastRegistry.unregisterReceiver(solarReceiver)
        solarInfo.scheduleListener = null

        super.onDestroy()
    }

    /**
     * Reloading on every resume picks up alert changes made while the screen was in the
     * background.
     */
    override fun onResume() {
        super.onResume()
        reloadAlerts()
        // The listener is attached before registration, so commands delivered after registering
        // reach this presenter.
        solarInfo.actionListener = this
        broadcastRegistry.registerBillingReceiver(solarInfo)
        broadcastRegistry.registerCommonReceiver(solarReceiver)
    }
}
