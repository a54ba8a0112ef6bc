/*
 * Drives a rename dialog for the device picked by selectDevice, taking one of three paths by the
 * device's source: wearable, cloud or this device. A local rename is committed to the monitor
 * config store and name registry at once. A wearable or cloud rename is sent out first, held in
 * unsavedName, and committed only when a broadcast confirms the config was applied. The receiver
 * registered in onStart and unregistered in onStop routes update, failure, acknowledgement and
 * cloud request broadcasts to the private show and save methods. Most values are getters that
 * query the registries on each access, so they follow the current deviceId.
 */
package app.devicesettings

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import analytics.AnalyticsTracker
import app.analytics.events.DeviceRenameEvents
import app.battery.repository.CloudDeviceRepository
import app.battery.repository.ConnectedDeviceRepository
import app.battery5.BatteryInfoProvider
import app.battery5.DeviceConnectionRegistry
import app.battery5.DeviceNameRegistry
import app.broadcast.BroadcastRegistrar
import app.cloudsync.CloudSyncManager
import app.config.AppPreferences
import app.core.AppLog
import app.devicedata.DeviceSource
import app.devicedata.WearSyncManager
import device.DeviceType as DeviceKind
import app.ext.addTo
import app.extensions.toRemoteType
import mvp.BasePresenter
import app.monitor3.MonitorConfigStore
import device.DeviceType
import app.remoteconfig.RemoteConfigManager
import io.reactivex.rxjava3.android.schedulers.AndroidSchedulers
import io.reactivex.rxjava3.disposables.CompositeDisposable
import io.reactivex.rxjava3.schedulers.Schedulers
import app.solar.ThemeProvider
import app.version.VersionSpec as AppVersionFallback
import app.version.Version42Fallback
import com.belverel.sw.ion.broadcasts.IonBroadcastMap
import com.belverel.sw.ion.service.EM5CombinedMonitorService

class DeviceSettingsPresenter(
    private val analytics: AnalyticsTracker,
    private val broadcasts: IonBroadcastMap,
    private val broadcastRegistry: BroadcastRegistrar,
    private val wearableInteractor: WearSyncManager,
    private val solarRepository: ThemeProvider,
    private val wearableDeviceRepository: ConnectedDeviceRepository,
    private val remoteDeviceRepository: CloudDeviceRepository,
    private val localDeviceInfo: BatteryInfoProvider,
    private val monitorConfigRepository: MonitorConfigStore,
    private val remoteConfig: RemoteConfigManager,
    private val appConfig: AppPreferences,
    private val deviceNameRegistry: DeviceNameRegistry,
    private val deviceConnectionRegistry: DeviceConnectionRegistry,
    private val cloud: CloudSyncManager
) : BasePresenter<RenameDeviceView>() {
    /**
     * Must be set by selectDevice before any getter that reads it (deviceType, monitorConfig,
     * displayName) or any receiver branch runs; reading it earlier throws
     * UninitializedPropertyAccessException.
     */
    private lateinit var deviceId: String
    /**
     * Fallback name from the device repository, or the registry name when the lookup fails; used
     * when the user submits an empty name, and null makes an empty submission just dismiss.
     */
    private var defaultName: String? = null
    /**
     * Name sent to a wearable or cloud device but not yet committed; saveDeviceName writes it to
     * the store once the device confirms.
     */
    private var unsavedName: String? = null

    /**
     * Id of the pending get-config request; a requestFulfilled broadcast with this id triggers
     * fetchMonitorConfig, then the field is nulled.
     */
    private var cloudDeviceName: String? = null
    /**
     * Id of the pending config-modified request; a requestFulfilled broadcast with this id commits
     * unsavedName through saveDeviceName.
     */
    private var cloudDeviceLabel: String? = null

    /**
     * Holds the repository subscriptions started in selectDevice; clearSubscriptions disposes them
     * and leaves the container usable.
     */
    private val compositeDisposable = CompositeDisposable()

    fun clearSubscriptions() {
        compositeDisposable.clear()
    }

    fun selectDevice(deviceId: String) {
        // Assigned before the when because the deviceType getter reads deviceId and is queried
        // again by each branch condition.
        this.deviceId = deviceId
        when {
            deviceType == DeviceSource.Wearable -> {
                // Asks the wearable for its config path, then loads the stored name
                // asynchronously; on error the registry name becomes the hint and the fallback.
                wearableInteractor.sendConfigPathToDevice(deviceId, false)
                view?.showReady(solarSettings)
                view?.showDeviceType(DeviceKind.Wearable)

                val wearableDevice = wearableDeviceRepository.getDevice(deviceId)
                val wearableDisposable = wearableDevice
                    .subscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe({
                        defaultName = it.name
                        view?.setNameHint(it.name)
                    }, {
                        AppLog.log("I4: $deviceId does not exist in local db.")
                        defaultName = displayName
                        view?.setNameHint(displayName)
                    })

                wearableDisposable.addTo(compositeDisposable)
            }

            deviceType == DeviceSource.Cloud -> {
                // The request id is kept so the matching requestFulfilled broadcast can fetch the
                // monitor config, which then arrives as monitorConfigChanged.
                val getConfigIntent = cloud.getRequests().buildGetConfigRequest(deviceId)
                cloudDeviceName = getConfigIntent.id
                cloud.encodeRequest(getConfigIntent)
                view?.showReady(solarSettings)

                val cloudDevice = remoteDeviceRepository.getDevice(deviceId)
                val cloudDisposable = cloudDevice
                    .subscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe({
                        defaultName = it.name
                        view?.setNameHint(it.name)
                        view?.showDeviceType(it.type.toRemoteType())
                    }, {
                        AppLog.log("I4: $deviceId does not exist in local db.")
                        defaultName = displayName
                        view?.setNameHint(displayName)
                    })

                cloudDisposable.addTo(compositeDisposable)
            }

            deviceType == DeviceSource.ThisDevice -> {
                // The local name is available synchronously, so the dialog is editable right away
                // with no subscription.
                view?.showDeviceType(DeviceKind.Phone)
                defaultName = localDeviceInfo.deviceName
                view?.showEditable(solarSettings)
                view?.setNameHint(localDeviceInfo.deviceName)
            }
        }
        this.deviceId = deviceId
        // Prefilled with alias, else stored nickname, else registry name; the second argument is
        // the value of remoteConfig.deviceNameCharacterLimit.
        view?.showNameInput(displayNameOrDefault, refreshInterval)
    }

    /**
     * Four cases: same as the stored nickname dismisses without saving; non-empty saves by source;
     * empty with no defaultName dismisses; empty with a defaultName restores it. Wearable and
     * cloud saves return early, so the dialog stays open until a broadcast answers. Example: on
     * this device, "" with defaultName "Pixel" stores nickname "Pixel".
     */
    fun renameDevice(newName: String) {
        if (newName == monitorConfig.nickname) {
            view?.dismiss()
        } else if (newName.length > 0) {
            when {
                deviceType == DeviceSource.Wearable -> {
                    saveWearableDeviceName(newName)
                    return
                }

                deviceType == DeviceSource.Cloud -> {
                    saveCloudDeviceName(newName)
                    return
                }

                deviceType == DeviceSource.ThisDevice -> {
                    // Store first, then registry; the combined monitor service is told only when
                    // cloud.isReady() is true.
                    monitorConfigRepository.commit(deviceId) { nickname = newName }
                    deviceNameRegistry.onPurchaseRestored(deviceId, newName)
                    if (cloudLinked) {
                        EM5CombinedMonitorService.setDeviceIfRunning(deviceId)
                    }
                    analytics.logEvents(DeviceRenameEvents.handheldRenameSuccess())
                }
            }
        } else if (defaultName == null) {
            view?.dismiss()
        } else {
            when {
                deviceType == DeviceSource.Wearable -> {
                    saveWearableDeviceName(defaultName ?: "")
                    // The view is dismissed once the device acknowledges the new config
                    return
                }

                deviceType == DeviceSource.Cloud -> {
                    saveCloudDeviceName(defaultName ?: "")
                    // The view is dismissed once the device acknowledges the new config
                    return
                }

                deviceType == DeviceSource.ThisDevice -> {
                    monitorConfigRepository.commit(deviceId) { nickname = defaultName!! }
                    // The stored nickname becomes defaultName while the registry receives an empty
                    // string, and only this reset path sends localDeviceInfoChangedAction.
                    deviceNameRegistry.onPurchaseRestored(deviceId, "")
                    broadcastRegistry.sendAction(broadcasts.localDeviceInfoChangedAction)
                    if (cloudLinked) {
                        EM5CombinedMonitorService.setDeviceIfRunning(deviceId)
                    }
                    analytics.logEvents(DeviceRenameEvents.handheldRenameSuccess())
                }
            }
        }
        // Reached by the local paths and by any source that matches no branch above.
        view?.onNameChanged(newName)
        view?.dismiss()
    }

    /**
     * Disables the dialog and sends a copy of the current config with the new nickname; the store
     * is untouched until configAcknowledgedAction reaches saveDeviceName.
     */
    private fun saveWearableDeviceName(name: String) {
        unsavedName = name
        view?.showUnavailable(solarSettings)

        val configForCloud = monitorConfig.copy(nickname = name)
        wearableInteractor.sendMonitorConfig(deviceId, configForCloud)
    }

    /**
     * Records the modify request's id before sending, so the completion broadcast can be told
     * apart from the get-config request.
     */
    private fun saveCloudDeviceName(name: String) {
        unsavedName = name
        view?.showUnavailable(solarSettings)

        val modifyConfigIntent = cloud.getRequests().buildConfigModifiedRequest(deviceId)
        cloudDeviceLabel = modifyConfigIntent.id

        val configForCloud = monitorConfig.copy(nickname = name)
        cloud.updateMonitorConfig(deviceId, configForCloud, modifyConfigIntent)
    }

    /**
     * Runs on config updates for the id carried by the broadcast; if the version check passes it
     * re-enables editing and prefills a non-empty nickname, otherwise it shows a warning naming
     * versionFallback.maxName and logs an update-required event by source.
     */
    private fun showDeviceName(id: String) {
        val config = monitorConfigRepository.getConfig(id)
        if (hasEnoughBattery()) {
            view?.let {
                it.showEditable(solarSettings)
                val name = config.nickname
                if (name.isNotEmpty()) {
                    it.showNameInput(name, refreshInterval)
                }
            }
        } else {
            view?.let {
                it.showVersionWarning(versionFallback.maxName, solarSettings)
            }

            analytics.logEvents(
                if (deviceType == DeviceSource.Wearable) {
                    DeviceRenameEvents.watchUpdateRequired()
                } else {
                    DeviceRenameEvents.remoteUpdateRequired()
                }
            )
        }
    }

    /**
     * Runs on a comms error: re-enables the dialog, shows the confirm dialog with the current
     * display name and logs remoteRenameFailed.
     */
    private fun showDeviceInfo(id: String) {
        view?.let {
            it.showEditable(solarSettings)
            it.showConfirmDialog(solarSettings, displayNameOrDefault)
        }

        val event = if (deviceType == DeviceSource.Wearable) {
            DeviceRenameEvents.remoteRenameFailed()
        } else {
            DeviceRenameEvents.remoteRenameFailed()
        }
        analytics.logEvents(event)
    }

    /**
     * Runs when a config update fails; same dialog as showDeviceInfo, but logs watchRenameFailed
     * for a wearable and remoteRenameFailed otherwise.
     */
    private fun showConnectedDevice(id: String) {
        view?.let {
            it.showEditable(solarSettings)
            it.showConfirmDialog(solarSettings, displayNameOrDefault)
        }

        val event = if (deviceType == DeviceSource.Wearable) {
            DeviceRenameEvents.watchRenameFailed()
        } else {
            DeviceRenameEvents.remoteRenameFailed()
        }
        analytics.logEvents(event)
    }

    /**
     * Commits the pending name to store and registry, reports it to the view and dismisses; with
     * no pending name it only dismisses and logs the success event.
     */
    private fun saveDeviceName(deviceId: String) {
        unsavedName?.let {
            monitorConfigRepository.commit(deviceId) { nickname = it }
            deviceNameRegistry.onPurchaseRestored(deviceId, it)
        }

        view?.let {
            unsavedName?.let { it2 -> it.onNameChanged(it2) }
            it.dismiss()
        }

        val event = if (deviceType == DeviceSource.Wearable) {
            DeviceRenameEvents.watchRenameSuccess()
        } else {
            DeviceRenameEvents.remoteRenameSuccess()
        }
        analytics.logEvents(event)
    }

    /**
     * Actions are compared in order and the first match wins. For the failure, acknowledgement and
     * comms-error actions the device id extra only gates handling, and the presenter's own
     * deviceId is used.
     */
    private val broadcastReceiver = object : BroadcastReceiver() {
        override fun onReceive(context: Context, intent: Intent) {
            AppLog.log("EM4-RDDP: Broadcast ${intent.action} received")
            when {
                intent.action == broadcasts.themeTrialEndedAction ->
                    view?.applyPalette(solarSettings)

                intent.action == broadcasts.configUpdatedAction -> {
                    val id = intent.getStringExtra(broadcasts.deviceIdKey)
                    id?.let { showDeviceName(id) }
                }

                intent.action == broadcasts.configUpdateFailedAction -> {
                    intent.getStringExtra(broadcasts.deviceIdKey)?.let {
                        showConnectedDevice(deviceId)
                    }
                }

                intent.action == broadcasts.configAcknowledgedAction -> {
                    intent.getStringExtra(broadcasts.deviceIdKey)?.let {
                        saveDeviceName(deviceId)
                    }
                }

                intent.action == broadcasts.commsErrorAction -> {
                    intent.getStringExtra(broadcasts.deviceIdKey)?.let {
                        showDeviceInfo(deviceId)
                    }
                }

                intent.action == cloud.getBroadcasts().monitorConfigChanged -> {
                    intent.getStringExtra(cloud.getBroadcasts().deviceId)?.let {
                        showDeviceName(it)
                    }
                }

                // Each stored id is nulled after its match, so a repeated completion for the same
                // request is not acted on twice.
                intent.action == cloud.getBroadcasts().requestFulfilled -> {
                    // Match the finished request against the labels of the requests sent for this device
                    intent.getStringExtra(cloud.getBroadcasts().requestId)?.let {
                        if (it == cloudDeviceName) {
                            cloud.fetchMonitorConfig(deviceId)
                            cloudDeviceName = null
                        }

                        if (it == cloudDeviceLabel) {
                            saveDeviceName(deviceId)
                            cloudDeviceLabel = null
                        }
                    }
                }
            }
        }
    }

    /**
     * Supplies the minCode, maxCode and maxName thresholds used by the version check and its
     * warning.
     */
    private val versionFallback: AppVersionFallback = Version42Fallback

    /**
     * Evaluated once on first access using deviceType at that moment: false for a wearable, true
     * for a cloud device unless its cloud type is Wearable, true otherwise. The value then stays
     * fixed for this presenter.
     */
    private val connectedLazy = lazy {
        when (deviceType) {
            DeviceSource.Wearable -> false
            DeviceSource.Cloud -> deviceConnectionRegistry.getCloudType(deviceId) != DeviceType.Wearable
            else -> true
        }
    }
    private val solarSettings get() = solarRepository.theme
    private val refreshInterval get() = remoteConfig.deviceNameCharacterLimit
    private val deviceType get() = deviceConnectionRegistry.getSource(deviceId)
    private val displayName get() = deviceNameRegistry.getName(deviceId) ?: ""
    /**
     * Example: alias null and nickname "Kitchen" gives "Kitchen"; alias and nickname both empty
     * gives the registry name, or "" if none.
     */
    private val displayNameOrDefault get() = deviceNameRegistry.getAlias(deviceId).let {
        if (it.isNullOrEmpty()) {
            monitorConfig.nickname.let {
                if (it.isNullOrEmpty()) {
                    displayName
                } else {
                    it
                }
            }
        } else {
            it
        }
    }
    /**
     * Re-read from the store on every access, so copies made from it reflect the latest committed
     * config.
     */
    private val monitorConfig get() = monitorConfigRepository.getConfig(deviceId)

    private val wearableConnected: Boolean
        get() = connectedLazy.value

    private val cloudLinked: Boolean
        get() = cloud.isReady()

    /**
     * When wearableConnected is true, appVersion must reach minCode; otherwise it must reach
     * maxCode. Example: any wearable source gives false, so maxCode applies.
     */
    private fun hasEnoughBattery(): Boolean {
        val versionFallback = versionFallback
        val newVersion = wearableConnected && monitorConfig.appVersion >= versionFallback.minCode
        val oldVersion = !wearableConnected && monitorConfig.appVersion >= versionFallback.maxCode

        return newVersion || oldVersion
    }

    override fun onStop() {
        // Unregisters the single receiver registered three times in onStart, before the base class
        // stops.
        broadcastRegistry.unregisterReceiver(broadcastReceiver)
        super.onStop()
    }

    override fun onStart() {
        super.onStart()
        view?.applyPalette(solarSettings)

        // One receiver object is registered for update, billing and ion broadcasts, and its when
        // routes each action.
        broadcastRegistry.registerUpdateReceiver(broadcastReceiver)
        broadcastRegistry.registerBillingReceiver(broadcastReceiver)
        broadcastRegistry.registerIonReceiver(broadcastReceiver)
    }

    override fun onResume() {
        super.onResume()
        // Reapplies the current theme on every resume, as onStart does.
        view?.applyPalette(solarSettings)
    }
}
