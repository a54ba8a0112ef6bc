package app.devices.sync

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import analytics.AnalyticsTracker
import app.analytics.events.DeviceListEvents
import app.battery.repository.CloudDeviceRepository
import app.battery.repository.ConnectedDeviceRepository
import app.battery5.BatteryInfoProvider
import app.broadcast.BroadcastRegistrar
import app.config2.GeneralConfig
import app.config2.GeneralConfigRepository
import app.core.AppLog
import app.devicedata.WearSyncManager
import app.ext.disposeIfActive
import app.solar.ThemeProvider
import app.solar.model.Palette
import auth2.GoogleSignInService
import com.belverel.sw.ion.broadcasts.IonBroadcastMap
import cloud.CloudIntentKeys
import io.reactivex.rxjava3.disposables.CompositeDisposable
import io.reactivex.rxjava3.disposables.Disposable
import mvp.BasePresenter
import io.reactivex.rxjava3.core.Observable
import io.reactivex.rxjava3.android.schedulers.AndroidSchedulers
import io.reactivex.rxjava3.schedulers.Schedulers

/**
 * Presenter for the device list: it merges local, connected and remote device data into view
 * items, and it reloads while started when device or cloud broadcasts arrive.
 */
class DeviceListPresenter(
    private val analytics: AnalyticsTracker,
    private val broadcasts: IonBroadcastMap,
    private val broadcastRegistry: BroadcastRegistrar,
    private val wearableInteractor: WearSyncManager,
    private val generalConfigRepository: GeneralConfigRepository,
    private val solarRepository: ThemeProvider,
    private val localDeviceRepository: BatteryInfoProvider,
    private val connectedDeviceRepository: ConnectedDeviceRepository,
    private val remoteDeviceInfoRepository: CloudDeviceRepository,
    private val cloudBroadcasts: CloudIntentKeys,
    private val deviceMapper: DeviceListBuilder,
    private val cloudAuthRepository: GoogleSignInService,
) : BasePresenter<DeviceListView>() {

    /**
     * Holds the one active combined load, so each new load can cancel the previous one.
     */
    private var devicesSubscription: Disposable? = null
    private var deviceStateSubscription: Disposable? = null
    private var refreshSubscription: Disposable? = null
    private val disposables = CompositeDisposable()

    /**
     * One receiver serves all three registrations, and it acts on the intent action: a theme trial
     * ending re-shows the palette, while any device or cloud-info change reloads the whole list.
     */
    private val deviceChangeReceiver = object : BroadcastReceiver() {
        override fun onReceive(context: Context, intent: Intent) {
            when (intent.action) {
                broadcasts.themeTrialEndedAction -> view?.showStatus(solarData)
                broadcasts.deviceAddedAction -> loadDevices()
                cloudBroadcasts.deviceInfoChanged, cloudBroadcasts.deviceInfoRemoved -> loadDevices()
            }
        }
    }


    /**
     * combineLatest emits only after each of the three sources has emitted once, then rebuilds the
     * list whenever any of them emits again. After an error the stream ends, so the list stops
     * updating until the next call.
     */
    private fun loadDevices() {
        view?.showStatus(solarRepository.theme)
        // Without this, a reload triggered by a broadcast would leave two streams pushing items to
        // the view.
        disposeIfActive(devicesSubscription)
        devicesSubscription = Observable.combineLatest(
            localDeviceRepository.observeInfo().toObservable(),
            connectedDeviceRepository.getDevices().toObservable(),
            remoteDeviceInfoRepository.getDevices().toObservable(),
        ) { localInfo, connectedList, remoteList ->
            deviceMapper(localInfo, connectedList, remoteList)
        }
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe({ items ->
                view?.showItems(items, isSyncEnabled())
            }, { error ->
                view?.showEmptyState()
                AppLog.logGeneral("Could not load devices: ${error.message}", error)
                analytics.logEvents(DeviceListEvents.loadError())
            })
    }

    private fun disposeSubscriptions() {
        disposeIfActive(deviceStateSubscription)
    }

    /**
     * Read from the repository on each access, so callers see the current config rather than a
     * snapshot.
     */
    private val generalConfig: GeneralConfig get() = generalConfigRepository.current

    /**
     * Both the config flag and a signed-in account are required. The check runs at each emission,
     * so it reflects the state at that moment.
     */
    private fun isSyncEnabled(): Boolean {
        return generalConfig.showRemoteDeviceIdentifierCodes && cloudAuthRepository.isSignedIn()
    }

    fun notifyDeviceSelected(id: String, name: String) {
        view?.showMessage(id)
    }

    override fun onDestroy() {
        disposables.clear()
        super.onDestroy()
    }

    /**
     * Undoes onStart, so broadcasts that arrive while stopped trigger no loads.
     */
    override fun onStop() {
        disposeIfActive(devicesSubscription)
        disposeIfActive(refreshSubscription)
        broadcastRegistry.unregisterReceiver(deviceChangeReceiver)
        disposeSubscriptions()
        super.onStop()
    }

    override fun onStart() {
        super.onStart()
        // Loads at once instead of waiting for a broadcast to arrive.
        loadDevices()

        // Register receivers
        broadcastRegistry.registerUpdateReceiver(deviceChangeReceiver)
        broadcastRegistry.registerAlarmReceiver(deviceChangeReceiver)
        broadcastRegistry.registerIonReceiver(deviceChangeReceiver)
    }

    override fun onResume() {
        super.onResume()
        // Logged on every resume, so returning to the screen counts again.
        analytics.logEvents(DeviceListEvents.viewed())
        view?.showStatus(solarRepository.theme)
    }

    /**
     * Reads the theme fresh each time; the receiver uses it for the trial-ended case.
     */
    val solarData: Palette
        get() = solarRepository.theme


    fun selectDevice(id: String, name: String) = notifyDeviceSelected(id, name)
}
