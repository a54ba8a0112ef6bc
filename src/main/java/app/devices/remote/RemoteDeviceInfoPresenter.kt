/*
 * Drives the detail screen for the one remote device chosen by bindDevice. bindDevice loads the
 * cloud record on an IO thread and passes its name, summary and remote status to the view on the
 * main thread. onAttach registers a broadcast receiver, shows any cached battery state and
 * subscribes to that device's cloud states. After that, the receiver keeps the title, details and
 * theme current. The hidden-device set in the general config backs the favorite toggle.
 */
package app.devices.remote

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import analytics.AnalyticsTracker
import app.analytics.events.DeviceInfoEvents
import app.battery.labels.BatteryStatusText
import app.battery.repository.CloudDeviceRepository
import app.broadcast.BroadcastRegistrar
import app.cloudsync.CloudSyncManager
import app.config2.GeneralConfigRepository
import app.core.AppLog
import app.devicelist.DeviceDetailsUiModel
import app.ext.addTo
import app.extensions.toRemoteType
import app.remoteconfig.RemoteConfigManager
import app.solar.ThemeProvider
import auth2.GoogleSignInService
import cloud.CloudIntentKeys
import com.belverel.sw.ion.broadcasts.IonBroadcastMap
import battery.BatteryState
import io.reactivex.rxjava3.android.schedulers.AndroidSchedulers
import io.reactivex.rxjava3.disposables.CompositeDisposable
import io.reactivex.rxjava3.schedulers.Schedulers
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import app.battery5.DeviceNameRegistry
import mvp.BasePresenter
import java.util.concurrent.TimeUnit

class RemoteDeviceInfoPresenter(
    private val analytics: AnalyticsTracker,
    private val broadcasts: IonBroadcastMap,
    private val broadcastRegistry: BroadcastRegistrar,
    private val solarRepository: ThemeProvider,
    private val generalConfigRepository: GeneralConfigRepository,
    private val cloudAuthRepository: GoogleSignInService,
    private val cloudDeviceRepository: CloudDeviceRepository,
    private val cloudBroadcasts: CloudIntentKeys,
    private val cloud: CloudSyncManager,
    private val remoteConfig: RemoteConfigManager,
    private val deviceNameRegistry: DeviceNameRegistry,
    private val batteryStateLabels: BatteryStatusText
) : BasePresenter<RemoteDeviceInfoView>() {

    /**
     * Set by bindDevice and read by onAttach, the receiver and most handlers. As a lateinit, it
     * throws if anything reads it before the first bindDevice.
     */
    private lateinit var currentDeviceId: String
    /**
     * Holds the name from the last successful load and is the last fallback for deviceName. It
     * stays empty until a load succeeds.
     */
    private var fallbackName: String = ""
    /**
     * Holds only the current device load. bindDevice and disposeSubscriptions both clear it.
     */
    private val disposables = CompositeDisposable()

    /**
     * One receiver serves both registrations made in onAttach, and detach unregisters it.
     */
    private val receiver = object : BroadcastReceiver() {
        override fun onReceive(context: Context, intent: Intent) {
            when (intent.action) {

                broadcasts.themeTrialEndedAction -> {
                    view?.showDevice(deviceState)
                }

                // Broadcasts carry only the id. The state comes from the cloud manager's cache,
                // and publishBatteryState drops any id that is not on screen.
                cloud.getBroadcasts().batteryStateChanged -> {
                    val deviceId = intent.getStringExtra(cloud.getBroadcasts().deviceId)
                    if (deviceId != null) {
                        val state = cloud.getBatteryStates()[deviceId]
                        if (state != null) publishBatteryState(deviceId, state)
                    }
                }

                // Handled the same way as a change: whatever state the cache still holds for the
                // id is republished.
                cloud.getBroadcasts().batteryStateRemoved -> {
                    val deviceId = intent.getStringExtra(cloud.getBroadcasts().deviceId)
                    if (deviceId != null) {
                        val state = cloud.getBatteryStates()[deviceId]
                        if (state != null) publishBatteryState(deviceId, state)
                    }
                }

                cloudBroadcasts.deviceInfoChanged -> {
                    val deviceId = intent.getStringExtra(cloudBroadcasts.deviceId)
                    // Reloads only for the device on screen. A missing id extra reads as null and
                    // never matches.
                    if (deviceId == currentDeviceId) {
                        bindDevice(currentDeviceId)
                    }
                }

                // Sign-out, or removal of the device on screen, leaves nothing to show, so the
                // screen closes.
                cloudBroadcasts.deviceInfoRemoved, cloudBroadcasts.signedOut -> {
                    if (intent.action == cloudBroadcasts.signedOut ||
                        intent.getStringExtra(cloudBroadcasts.deviceId) == currentDeviceId
                    ) {
                        view?.dismiss()
                    }
                }
            }
        }
    }

    /**
     * Read from the theme provider on each access, so every view call gets the current palette.
     */
    private val deviceState get() = solarRepository.theme

    /**
     * Remote config gives the interval in seconds. A value of 30 becomes 30000 ms for the delay in
     * onRequestStateUpdate.
     */
    private val refreshIntervalMillis get() = TimeUnit.SECONDS.toMillis(remoteConfig.remoteDeviceListMinimumRefreshIntervalSeconds)

    private val deviceName
        get(): String {
            val cloudName = deviceNameRegistry.getAlias(currentDeviceId)
            // Uses the alias unless it is null or empty, then the registry name, then the loaded
            // name. For example, alias "", registry name null and loaded name "Tablet" give
            // "Tablet".
            return cloudName.takeUnless { it.isNullOrEmpty() } ?: deviceNameRegistry.getName(currentDeviceId) ?: fallbackName
        }

    protected val settings get() = generalConfigRepository.current

    private fun publishBatteryState(deviceId: String, state: BatteryState) {
        // Updates for other devices are dropped, so their battery state never shows in this title.
        if (currentDeviceId == deviceId) {
            view?.showTitle(batteryStateLabels.buildSpannableText(state))
        }
    }

    fun bindDevice(deviceId: String) {
        currentDeviceId = deviceId
        // Clearing first disposes the previous load, so a late result from it cannot overwrite
        // this device.
        disposables.clear()

        // Loads on IO and delivers on main. The subscription stays in disposables until the next
        // bindDevice or disposeSubscriptions clears it.
        cloudDeviceRepository.getDevice(deviceId)
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe({ device ->
                fallbackName = device.name
                view?.apply {
                    showDeviceName(device.name)
                    showSummary(DeviceDetailsUiModel.fromCloudDevice(device))
                    val remoteType = device.type.toRemoteType()
                    showRemoteStatus(remoteType, deviceState)
                }
            }, {
                // On error, the raw id is shown as the name along with an empty summary. The
                // remote status is not updated.
                AppLog.logError("I4: ${deviceId} does not exist in remote device db.")

                view?.apply {
                    showDeviceName(deviceId)
                    showSummary(DeviceDetailsUiModel.empty())
                }
            })
            .addTo(disposables)

        // Set right away from config without waiting for the load. True means the id is in
        // hiddenDeviceIds.
        view?.setFavoriteState(settings.hiddenDeviceIds.contains(deviceId), deviceState)
    }

    fun onDeviceSelected(deviceId: String) {
        view?.showRemoveFromGroup(deviceId)
        analytics.logEvents(DeviceInfoEvents.zalvoNorClicked())
    }

    fun onDeviceDeselected(deviceId: String) {
        view?.showDeviceId(deviceId)
        analytics.logEvents(DeviceInfoEvents.aiHealthCheckClicked())
    }

    fun onFavoriteToggled(deviceId: String) {
        // Read once before the commit, so the config, the view and the event all flip the same
        // prior value. If the device was hidden, it is removed from the set, shown as not favorite
        // and logged as unhidden.
        val isCurrentlyHidden = settings.hiddenDeviceIds.contains(deviceId)
        generalConfigRepository.commit {
            if (isCurrentlyHidden) {
                it.hiddenDeviceIds -= deviceId
            } else {
                it.hiddenDeviceIds += deviceId
            }
        }

        view?.apply {
            setFavoriteState(!isCurrentlyHidden, deviceState)
            hideProgress()
        }
        val eventBundle = when (isCurrentlyHidden) {
            true -> DeviceInfoEvents.remoteUnhidden()
            else -> DeviceInfoEvents.remoteHidden()
        }
        analytics.logEvents(eventBundle)
    }

    fun onDeviceRenamed(deviceId: String) {
        view?.showDeviceStatus(deviceId)
        analytics.logEvents(DeviceInfoEvents.fullChartClicked())
    }

    fun refreshFavoriteState() {
        view?.setFavoriteState(settings.hiddenDeviceIds.contains(currentDeviceId), deviceState)
    }

    fun onRenamePressed(deviceId: String) {
        // deviceName is resolved at call time for the bound device, not for the deviceId argument.
        view?.showAddedDevice(deviceId, deviceName)
        analytics.logEvents(DeviceInfoEvents.renameRemote())
    }

    fun onDeviceNameChanged(deviceId: String) {
        view?.showRemovedDevice(deviceId, deviceName)
        analytics.logEvents(DeviceInfoEvents.remoteSettings())
    }

    fun onRequestStateUpdate(deviceId: String) {
        cloud.hashDeviceId(deviceId)
        cloud.requestDeviceInfo(deviceId)
        view?.apply {
            clearViews()
            setButtonsState(false, deviceState)
        }

        // Buttons stay disabled for the minimum refresh interval
        CoroutineScope(Dispatchers.IO).launch {
            // With a 30-second interval, the buttons come back after 30000 ms. The call switches
            // to the main thread before touching the view.
            delay(refreshIntervalMillis)
            withContext(Dispatchers.Main) {
                view?.setButtonsState(true, deviceState)
            }
        }
    }

    fun onForgetDevice(deviceId: String) {
        cloud.encodeDeviceKey(deviceId)
        view?.clearViews()
        analytics.logEvents(DeviceInfoEvents.vibrateRemoteClicked())
    }

    override fun detach() {
        broadcastRegistry.unregisterReceiver(receiver)
        super.detach()
    }

    fun disposeSubscriptions() {
        // Cancels a pending load while the screen stays attached. The next bindDevice starts a new
        // one.
        disposables.clear()
    }

    override fun onAttach() {
        super.onAttach()

        view?.apply {
            showDevice(deviceState)
            setButtonsState(true, deviceState)
        }

        broadcastRegistry.apply {
            registerUpdateReceiver(receiver)
            registerIonReceiver(receiver)
        }

        // Shows the cached state at once instead of waiting for the next change broadcast.
        val state = cloud.getBatteryStates()[currentDeviceId]
        if (state != null) {
            publishBatteryState(currentDeviceId, state)
        }

        cloud.subscribeToDeviceStates(currentDeviceId)
    }

    override fun onResume() {
        super.onResume()
        view?.showDevice(deviceState)

        // Closes the screen on resume when no user is signed in, alongside the receiver's
        // signedOut case.
        if (!cloudAuthRepository.isSignedIn()) {
            view?.dismiss()
        }
    }
}
