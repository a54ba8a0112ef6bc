/*
 * Drives the device list screen by combining local battery info, connected devices and the
 * configured id set into items through DeviceListProvider and pushing them to the view. Toggling
 * edits that id set and rebuilds the list. syncDeviceChanges acts on differences between the set
 * at construction and the set now. A receiver registered on attach and unregistered on detach
 * refreshes the palette or the list.
 */
package app.devices.list

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import analytics.AnalyticsTracker
import app.analytics.events.DeviceListEvents
import app.battery5.BatteryInfoProvider
import app.broadcast.BroadcastRegistrar
import app.cloudsync.CloudSyncManager
import app.config.AppPreferences
import app.config2.GeneralConfig
import app.config2.GeneralConfigRepository
import mvp.BasePresenter
import app.devicedata.WearSyncManager
import app.core.AppLog.logDeviceList as logDeviceChanges
import app.core.logGeneral
import app.ext.disposeIfActive
import app.solar.ThemeProvider
import app.solar.model.Palette
import app.battery.repository.ConnectedDeviceRepository
import com.belverel.sw.ion.broadcasts.IonBroadcastMap
import com.belverel.sw.ion.service.EM5CombinedMonitorService
import io.reactivex.rxjava3.android.schedulers.AndroidSchedulers
import io.reactivex.rxjava3.core.Observable
import io.reactivex.rxjava3.disposables.CompositeDisposable
import io.reactivex.rxjava3.disposables.Disposable
import io.reactivex.rxjava3.schedulers.Schedulers

class DeviceListPresenter(
        private val analytics: AnalyticsTracker,
        private val broadcasts: IonBroadcastMap,
        private val broadcastRegistry: BroadcastRegistrar,
        private val wearableInteractor: WearSyncManager,
        private val generalConfigRepository: GeneralConfigRepository,
        private val solarRepository: ThemeProvider,
        private val localDeviceRepository: BatteryInfoProvider,
        private val connectedDeviceRepository: ConnectedDeviceRepository,
        private val deviceMapper: DeviceListProvider,
        private val cloud: CloudSyncManager,
        private val appConfigRepository: AppPreferences
) : BasePresenter<DeviceListView>() {

    /**
     * Handles both registrations made in onAttach. A theme trial ending only re-shows the palette,
     * while a device being added rebuilds the whole list.
     */
    private val receiver: BroadcastReceiver =
            object : BroadcastReceiver() {
                override fun onReceive(context: Context, intent: Intent) {
                    if (intent.action == broadcasts.themeTrialEndedAction) {
                        view?.showState(currentState)
                    }else if (intent.action == broadcasts.deviceAddedAction) {
                        reloadDevices()
                    }
                }
            }

    /**
     * Snapshot of the configured id set taken at construction. Nothing here updates it, so both
     * diff properties below compare against this starting point.
     */
    private var knownDeviceIds: MutableSet<String> = pairedDeviceIds.toMutableSet()

    /**
     * Ids that were in the snapshot but are no longer in the config; for example, snapshot {a, b}
     * and current {b} gives [a].
     */
    private val newlyEnabledIds: List<String>
        get() {
            val newlyPairedWatchIds = knownDeviceIds.filterNot { deviceId ->
                pairedDeviceIds.contains(deviceId)
            }
            return newlyPairedWatchIds
        }

    /**
     * Mirror of newlyEnabledIds: ids now in the config that were absent from the snapshot; for
     * example, snapshot {b} and current {b, c} gives [c].
     */
    private val newlyDisabledIds: List<String>
        get() {
            val newlyUnpairedWatchIds = pairedDeviceIds.filterNot { deviceId ->
                knownDeviceIds.contains(deviceId)

            }


            return newlyUnpairedWatchIds
        }

    private val pairedDeviceIds: Set<String>
        get() = wearableSettings.disabledCloudDeviceIds

    private val wearableSettings: GeneralConfig
        get() = generalConfigRepository.current

    private var devicesSubscription: Disposable? = null
    private var commitSubscription: Disposable? = null
    private var watchSubscription: Disposable? =null
    private val disposables = CompositeDisposable()

    private val syncPrefix: String
        get() = appConfigRepository.localNodeId

    /**
     * Checked at each list emission, so the flag passed to the view follows the config and cloud
     * readiness at that moment.
     */
    private val canShowWearables: Boolean
        get() = wearableSettings.showRemoteDeviceIdentifierCodes && cloud.isReady()

    val currentState: Palette
        get() = solarRepository.theme

    fun onDeviceToggled(deviceId: String, deviceName: String) {
        toggleDevice(deviceId, deviceName)
    }

    /**
     * Flips membership of id in disabledCloudDeviceIds: a present id is removed and an absent one
     * is added. The reload afterwards re-reads the set for the list.
     */
    fun toggleDevice(id: String, name: String) {
        val isCurrentlyEnabled = pairedDeviceIds.contains(id)
        generalConfigRepository.commit {
            if (isCurrentlyEnabled) {
                it.disabledCloudDeviceIds -= id
            } else {
                it.disabledCloudDeviceIds += id
            }
        }
        reloadDevices()
    }

    private fun reloadDevices() {
        val enabledIds = newlyEnabledIds
        val disabledIds = newlyDisabledIds
        logDeviceChanges("EM4-RDA: Newly enabled = $enabledIds Newly disabled = $disabledIds")

        view?.showState(currentState)
        val deviceInfoSupplier = localDeviceRepository.observeInfo().toObservable()
        val pairedWearablesSupplier = connectedDeviceRepository.getDevices().toObservable()
        // just captures the set once per reload, so later config changes reach the list only
        // through another reloadDevices call, as toggleDevice makes.
        val pairedWearableSettingsSupplier = Observable
                .just(pairedDeviceIds)



        // Dropping the previous pipeline first keeps repeated reloads from stacking subscriptions
        // that each push to the view.
        disposeIfActive(devicesSubscription)
        // combineLatest waits until each source has emitted once, then calls deviceMapper with the
        // newest value of each, re-running whenever battery info or connected devices emit again.
        devicesSubscription = Observable.combineLatest(
                deviceInfoSupplier,
                pairedWearablesSupplier,
                pairedWearableSettingsSupplier,
                deviceMapper)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe({ items->
                            view?.showDevices(
                                    items,
                                    canShowWearables)
                        }, { e ->
                            view?.showLoading()
                            logGeneral("Could not load devices: ${e.message}", e)
                            analytics.logEvents(DeviceListEvents.loadError())
                        })
    }

    private fun disposeCommit() {
        disposeIfActive(commitSubscription)
    }

    /**
     * Each id newly present in the config has its cloud data deleted under a key prefixed by the
     * local node id; for example, node n1 and id w7 give "n1:w7". Each id that left the config
     * goes to the monitor service.
     */
    fun syncDeviceChanges() {
        for (unknownId in newlyDisabledIds) {
            cloud.deleteDeviceData("$syncPrefix:$unknownId")
        }
        for (pairedId in newlyEnabledIds) {
            EM5CombinedMonitorService.setDeviceIfRunning(pairedId)
        }
    }

    override fun onDestroy() {
        disposables.clear()
        super.onDestroy()
    }

    override fun onDetach() {
        disposeIfActive(devicesSubscription)
        disposeIfActive(watchSubscription)
        broadcastRegistry.unregisterReceiver(receiver)
        disposeCommit()
        super.onDetach()
    }

    override fun onAttach() {
        super.onAttach()
        reloadDevices()
        broadcastRegistry.registerUpdateReceiver(receiver)
        broadcastRegistry.registerAlarmReceiver(receiver)
    }

    override fun onResume() {
        super.onResume()
        analytics.logEvents(DeviceListEvents.viewed())
        view?.showState(currentState)
    }



}
