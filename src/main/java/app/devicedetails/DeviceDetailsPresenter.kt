/*
 * Drives the device details screen. It fills the view with the name, favorite state, palette,
 * battery label and device info, and turns each tap into a view call plus an analytics event.
 * onStart shows the palette and name, onResume registers a receiver and shows the battery label,
 * and onPause unregisters it. Device info arrives through an RxJava stream started by
 * onDeviceSelected.
 */
package app.devicedetails

import analytics.AnalyticsTracker
import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import app.analytics.events.DeviceInfoEvents
import app.battery.labels.BatteryStatusText
import app.battery3.BatteryStateReader
import app.battery5.BatteryInfoProvider
import app.broadcast.BroadcastRegistrar
import app.config.AppPreferences
import app.config2.GeneralConfig
import app.config2.GeneralConfigRepository
import app.core.AppLog.logInfo
import app.core.logService
import app.devicelist.DeviceDetailsUiModel
import app.ext.addTo
import app.monitor3.MonitorConfigStore
import app.solar.ThemeProvider
import app.solar.model.Palette
import battery.BatteryState
import com.belverel.galsalia.config.MonitorConfig
import com.belverel.sw.ion.broadcasts.IonBroadcastMap
import io.reactivex.rxjava3.android.schedulers.AndroidSchedulers
import io.reactivex.rxjava3.disposables.CompositeDisposable
import io.reactivex.rxjava3.schedulers.Schedulers
import mvp.BasePresenter

class DeviceDetailsPresenter(private val analytics: AnalyticsTracker, private val solarRepository: ThemeProvider, private val batteryStateRepository: BatteryStateReader, private val localDeviceInfoRepository: BatteryInfoProvider, private val appConfig: AppPreferences, private val generalConfigRepository: GeneralConfigRepository, private val monitorConfigRepository: MonitorConfigStore, private val broadcasts: IonBroadcastMap, private val broadcastRegistry: BroadcastRegistrar, private val batteryStateLabels: BatteryStatusText) : BasePresenter<DeviceDetailsView>() {

    private val disposables = CompositeDisposable()

    /**
     * Returns the nickname from the local node's monitor config, or the provider's device name
     * when the nickname is empty. A nickname made only of spaces is not empty, so it is shown as
     * is.
     */
    private fun getDisplayName(): String {
        val deviceConfig = getDeviceConfig()
        var displayName = deviceConfig.nickname
        if (displayName.isEmpty()) {
            displayName = localDeviceInfoRepository.deviceName
        }
        return displayName
    }

    private fun getDeviceConfig(): MonitorConfig {
        val nodeId = getSelectedDeviceId()
        return monitorConfigRepository.getConfig(nodeId)
    }

    /**
     * The selected device is always the local node id from preferences, never the deviceId passed
     * to the click handlers.
     */
    private fun getSelectedDeviceId(): String {
        return appConfig.localNodeId
    }

    protected fun getGeneralSettings(): GeneralConfig {
        return generalConfigRepository.current
    }

    fun onEditClicked(deviceId: String) {
        view?.showEditScreen(deviceId)
        analytics.logEvents(DeviceInfoEvents.aiHealthCheckClicked())
    }

    fun onRemoveClicked(deviceId: String) {
        view?.showRemoveDialog(deviceId)
        analytics.logEvents(DeviceInfoEvents.zalvoNorClicked())
    }

    /**
     * Reads the hidden set before committing and then flips membership: an id already in the set
     * is removed and shown as not favorite; otherwise it is added and shown as favorite. The
     * logged event follows the old state, so a removal logs handheldUnhidden.
     */
    fun onFavoriteToggled(deviceId: String) {
        val favorites = getGeneralSettings()
        val wasFavorite = favorites.hiddenDeviceIds.contains(deviceId)
        generalConfigRepository.commit {
            if (wasFavorite) {
                it.hiddenDeviceIds -= deviceId
            } else {
                it.hiddenDeviceIds += deviceId
            }
        }
        view?.showFavoriteState(isFavorite = !wasFavorite, solarRepository.theme)
        view?.showFavoriteConfirmation()

        analytics.logEvents(
            if (wasFavorite)
                DeviceInfoEvents.handheldUnhidden()
            else
                DeviceInfoEvents.handheldHidden()
        )
    }

    fun refreshFavoriteState() {
        // Checks the local node id, not an id from the caller, against the hidden set.
        view?.showFavoriteState(getGeneralSettings().hiddenDeviceIds.contains(getSelectedDeviceId()), solarRepository.theme)
    }

    fun onInfoClicked(deviceId: String) {
        view?.showDetailsScreen(deviceId)
        analytics.logEvents(DeviceInfoEvents.fullChartClicked())
    }

    fun onSettingsClicked(deviceId: String) {
        view?.showSettingsScreen(deviceId)
        analytics.logEvents(DeviceInfoEvents.handheldTroubleshooting())
    }

    fun onHelpClicked(deviceId: String) {
        view?.showHelpScreen()
        analytics.logEvents(DeviceInfoEvents.restartMonitor())
    }

    fun onShareClicked(deviceId: String) {
        view?.showShareDialog(deviceId, getDisplayName())
        analytics.logEvents(DeviceInfoEvents.renameHandheld())
    }

    fun onCopyClicked(deviceId: String) {
        view?.showCopyDialog(deviceId, getDisplayName())
        analytics.logEvents(DeviceInfoEvents.handheldSettings())
    }

    /**
     * The name comes from the local node's config whatever deviceId is, while the favorite state
     * uses deviceId. Loading the details then restarts the info subscription.
     */
    fun onDeviceSelected(deviceId: String) {
        view?.let {
            it.showDeviceName(getDisplayName())
            it.showFavoriteState(getGeneralSettings().hiddenDeviceIds.contains(deviceId), solarRepository.theme)
        }
        this.loadDeviceDetails()
    }

    private fun showBatteryLabel(nodeId: String, state: BatteryState) {
        // Labels for any other node are dropped.
        if (getSelectedDeviceId() == nodeId) {
            view?.showBatteryLabel(batteryStateLabels.buildAnnotatedText(state, solarRepository.theme))
        }
    }

    private fun fetchSolarData(): Palette {
        return solarRepository.theme
    }

    /**
     * Reacts only to the theme trial ended action and re-reads the palette so the screen shows the
     * current theme. All other actions it receives are ignored.
     */
    private val batteryReceiver = object : BroadcastReceiver() {
        override fun onReceive(context: Context, intent: Intent) {
            val action = intent.action
            if (action == broadcasts.themeTrialEndedAction) {
                view?.showSolarData(fetchSolarData())
            }
        }
    }

    override fun onPause() {
        // Pairs with the two registrations in onResume, so the receiver is active only between
        // resume and pause.
        broadcastRegistry.unregisterReceiver(batteryReceiver)

        super.onPause()
    }

    override fun onResume() {
        super.onResume()
        broadcastRegistry.registerUpdateReceiver(batteryReceiver)
        broadcastRegistry.registerBatteryReceiver(batteryReceiver)
        // A null state leaves the previous label on screen; the palette is re-applied either way.
        val batteryState = batteryStateRepository.readBatteryState()
        if (batteryState != null) {
            showBatteryLabel(getSelectedDeviceId(), batteryState)
        }
        view?.showSolarData(fetchSolarData())
    }

    override fun onStart() {
        super.onStart()
        view?.let {
            it.showSolarData(fetchSolarData())
            it.showDeviceName(getDisplayName())
        }
    }

    private fun loadDeviceDetails() {
        // Clearing drops any earlier info subscription, so repeated selections never stack
        // streams, and the set stays usable for the new one.
        disposables.clear()
        // Info is read and mapped on the io scheduler and delivered on the main thread. On error
        // the view gets the empty model, and the exception goes to analytics and the service log.
        localDeviceInfoRepository.observeInfo()
            .map { info -> DeviceDetailsUiModel.fromThisDevice(info) }
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe(
                { details ->
                    view?.showDeviceDetails(details)
                    logInfo("I4-IHS: Device details loaded")
                },
                { error ->
                    view?.showDeviceDetails(DeviceDetailsUiModel.empty())
                    analytics.logException(error)
                    logService("I4-IHS: Failed to load device details: ${error.message}", error)
                }
            )
            .addTo(disposables)
    }
}
