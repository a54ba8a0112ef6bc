/*
 * Drives a device detail screen. selectDevice loads the device record on an IO thread, shows its
 * name and state on the main thread, reflects whether its ID is in the hidden set, and sends a
 * config request to the wearable. While attached, one broadcast receiver reacts to battery, theme
 * and config broadcasts, and battery and config updates are applied only for the selected device.
 * User actions either toggle the hidden set in the general config or send a command to the
 * wearable; they then update the view and log an analytics event. The display name prefers the
 * monitor config's nickname over the loaded device name.
 */
package devices

import analytics.AnalyticsTracker
import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import app.analytics.events.DeviceInfoEvents
import app.ext.addTo
import app.ext.ifBothNotNull
import app.battery.labels.BatteryStatusText
import battery.BatteryState
import app.battery.repository.ConnectedDeviceRepository
import app.broadcast.BroadcastRegistrar
import app.config2.GeneralConfigRepository
import app.core.AppLog
import app.devicedata.WearSyncManager
import app.devicelist.DeviceDetailsUiModel
import app.monitor3.MonitorConfigStore
import mvp.BasePresenter
import app.solar.ThemeProvider
import app.version.Version42Fallback
import app.version.Version42Legacy
import com.belverel.sw.ion.broadcasts.IonBroadcastMap
import io.reactivex.rxjava3.android.schedulers.AndroidSchedulers
import io.reactivex.rxjava3.disposables.CompositeDisposable
import io.reactivex.rxjava3.schedulers.Schedulers
import java.io.Serializable

class DevicesPresenter(
    private val analytics: AnalyticsTracker,
    private val broadcasts : IonBroadcastMap,
    private val broadcastRegistry: BroadcastRegistrar,
    private val wearableInteractor: WearSyncManager,
    private val solarRepository: ThemeProvider,
    private val deviceRepository: ConnectedDeviceRepository,
    private val generalConfigRepository: GeneralConfigRepository,
    private val monitorConfigRepository: MonitorConfigStore,
    private val batteryStateLabels: BatteryStatusText,
) : BasePresenter<DevicesView>() {

    /**
     * Holds only the device lookup subscription; selectDevice clears it, so a previous device's
     * lookup cannot overwrite the new one.
     */
    private val disposables = CompositeDisposable()
    private var deviceName = ""
    /**
     * Must be set by selectDevice before onAttach or any method that reads the config, or lateinit
     * access throws.
     */
    private lateinit var deviceId: String

    override fun onAttach() {
        super.onAttach()
        view?.run {
            showSolarState(getSolarData())
            showDeviceName(getDisplayName())
        }
        // One receiver is registered for three broadcast groups and removed with a single
        // unregister call in onDetach.
        broadcastRegistry.registerAlarmReceiver(broadcastReceiver)
        broadcastRegistry.registerUpdateReceiver(broadcastReceiver)
        broadcastRegistry.registerBillingReceiver(broadcastReceiver)
        wearableInteractor.sendDeviceDataPathToDevice(deviceId)
    }

    override fun onDetach() {
        broadcastRegistry.unregisterReceiver(broadcastReceiver)
        super.onDetach()
    }

    /**
     * Pushes the current theme once more while the presenter is destroyed, if a view is still set.
     */
    override fun onDestroy() {
        super.onDestroy()
        view?.showSolarState(getSolarData())
    }

    fun selectDevice(deviceId: String) {
        this.deviceId = deviceId

        disposables.clear()
        deviceRepository
            .getDevice(deviceId)
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe({
                deviceName = it.name
                view?.run {
                    showDeviceName(getDisplayName())
                    showDeviceState(DeviceDetailsUiModel.fromPairedWatch(it))
                }
            }, {
                // On lookup failure the raw ID becomes the fallback name, which shows only when no
                // nickname is set.
                AppLog.logDeviceError("I4: $deviceId does not exist in local db.")
                deviceName = deviceId
                view?.run {
                    showDeviceName(getDisplayName())
                    showDeviceState(DeviceDetailsUiModel.empty())
                }
            })
            .addTo(disposables)
        // Computed synchronously, before the asynchronous lookup emits.
        view?.showSelected(getGeneralConfig().hiddenDeviceIds.contains(deviceId), getSolarData())
        refreshDeviceState(deviceId)
        wearableInteractor.sendConfigPathToDevice(deviceId, false)
    }

    private fun updateBatteryState(
        deviceId: String,
        batteryState: BatteryState
    ) {
        // Battery broadcasts for any device other than the selected one are dropped.
        if (this.deviceId == deviceId) {
            view?.showTitle(batteryStateLabels.buildSpannableText(batteryState))
        }
    }

    private fun refreshDeviceState(deviceId: String) {
        if (this.deviceId == deviceId) {
            // Each comparison uses >=, so an app version equal to the threshold counts as
            // supported.
            val phoneApp = getDeviceConfig().appVersion
            view?.run {
                showBatteryState(phoneApp >= Version42Fallback.maxCode, getSolarData())
                showChargingState(phoneApp >= Version42Legacy.maxCode, getSolarData())
                showDeviceName(getDisplayName())
            }
        }
    }

    fun onDeviceAddedToFavorites(deviceId: String) {
        view?.showRemovedDevice(deviceId)
        analytics.logEvents(DeviceInfoEvents.zalvoNorClicked())
    }

    fun onDeviceRemovedFromFavorites(deviceId: String) {
        view?.showAddedDevice(deviceId)
        analytics.logEvents(DeviceInfoEvents.aiHealthCheckClicked())
    }

    fun toggleDevice(deviceId: String) {
        // hidden is read before commit, so its inverse is the new state; for example, an ID not in
        // the set is added and showSelected(true) follows.
        val hidden = getGeneralConfig().hiddenDeviceIds.contains(deviceId)
        generalConfigRepository.commit {
            if (hidden) {
                it.hiddenDeviceIds -= deviceId
            } else {
                it.hiddenDeviceIds += deviceId
            }
        }
        view?.run {
            showSelected(!hidden, getSolarData())
            showEmpty()
        }
        analytics.logEvents(if (hidden) DeviceInfoEvents.watchUnhidden() else DeviceInfoEvents.watchHidden())
    }

    fun refreshSelection() {
        view?.run {
            // Reads the lateinit deviceId, so selectDevice must have run first.
            val hidden = getGeneralConfig().hiddenDeviceIds.contains(deviceId)
            showSelected(hidden, getSolarData())
        }
    }

    fun onDeviceRenamed(deviceId: String) {
        view?.showDeviceDetails(deviceId, getDisplayName())
        analytics.logEvents(DeviceInfoEvents.renameWatch())
    }

    fun onDeviceHidden(deviceId: String) {
        view?.showDeviceNote(deviceId, getDisplayName())
        analytics.logEvents(DeviceInfoEvents.watchSettings())
    }

    fun onDeviceMuted(deviceId: String) {
        view?.showRenamedDevice(deviceId)
        analytics.logEvents(DeviceInfoEvents.fullChartClicked())
    }

    fun onDeviceUnhidden(deviceId: String) {
        view?.showHiddenDevice(deviceId)
        analytics.logEvents(DeviceInfoEvents.wearableTroubleshooting())
    }

    /**
     * Sends a start-activity request to the wearable node for this ID, then reloads the list.
     */
    fun onDeviceRemoved(deviceId: String) {
        wearableInteractor.sendStartActivityPathToNode(deviceId)
        view?.refreshList()
        analytics.logEvents(DeviceInfoEvents.openOnWatchClicked())
    }

    fun onDeviceDeleted(deviceId: String) {
        wearableInteractor.sendVibratePathToDevice(deviceId)
        view?.refreshList()
        analytics.logEvents(DeviceInfoEvents.vibrateWatchClicked())
    }

    private val broadcastReceiver = object : BroadcastReceiver() {
        override fun onReceive(context: Context, intent: Intent) {
            when (intent.action) {
                broadcasts.deviceBatteryStateAction -> intent.run {
                    // Runs only when both the ID and the battery extras are present; the cast
                    // throws if the extra holds another type.
                    ifBothNotNull(
                        getStringExtra(broadcasts.deviceIdKey),
                        getSerializableExtra(broadcasts.batteryStateKey)
                    ) { id: String, state: Serializable ->
                        updateBatteryState(id, state as BatteryState)
                    }
                }

                broadcasts.themeTrialEndedAction -> view?.showSolarState(
                    getSolarData()
                )

                broadcasts.configUpdatedAction -> {
                    // A missing ID extra skips the refresh; otherwise refreshDeviceState applies
                    // its own selected-device check.
                    intent.getStringExtra(broadcasts.deviceIdKey)?.let(::refreshDeviceState)
                }
            }
        }
    }

    private fun getSolarData() = solarRepository.theme

    /**
     * An empty nickname falls back to deviceName, which stays empty until the lookup completes.
     */
    private fun getDisplayName() = if (getDeviceConfig().nickname.isNotEmpty()) {
        getDeviceConfig().nickname
    } else {
        deviceName
    }

    private fun getDeviceConfig() = monitorConfigRepository.getConfig(deviceId)

    protected fun getGeneralConfig() = generalConfigRepository.current
}
