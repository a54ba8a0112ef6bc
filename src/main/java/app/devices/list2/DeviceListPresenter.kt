/*
 * Drives the device list view. On attach it loads the list and hands one receiver to three
 * registrar calls; on detach it cancels work and unregisters. Each load zips the local battery
 * info, paired watches, cloud devices and the configured hidden ids through DeviceListBuilder on
 * the io scheduler, then delivers the result or an error on the main thread. Toggling a device
 * commits the changed hidden-id set and reloads. The receiver reloads on device broadcasts and
 * refreshes the local palette when a theme trial ends.
 */
package app.devices.list2

import io.reactivex.rxjava3.core.Single
import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import analytics.AnalyticsTracker
import app.analytics.events.DeviceListEvents
import app.broadcast.BroadcastRegistrar
import app.config2.GeneralConfig
import app.config2.GeneralConfigRepository
import app.core.AppLog
import app.devicedata.WearSyncManager
import app.ext.disposeIfActive
import app.solar.ThemeProvider
import app.solar.model.Palette
import auth2.GoogleSignInService
import cloud.CloudIntentKeys
import com.belverel.sw.ion.broadcasts.IonBroadcastMap
import app.battery.repository.CloudDeviceRepository
import app.battery.repository.ConnectedDeviceRepository
import app.battery5.BatteryInfoProvider
import mvp.BasePresenter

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
    private val cloudAuthRepository: GoogleSignInService
) : BasePresenter<DeviceListView>() {

    /**
     * Holds the handle of the current list load. It is replaced on every loadDevices call and
     * disposed on detach.
     */
    private var devicesSubscription: io.reactivex.rxjava3.disposables.Disposable? = null
    private var cloudSubscription: io.reactivex.rxjava3.disposables.Disposable? = null
    private var authSubscription: io.reactivex.rxjava3.disposables.Disposable? = null
    private val disposables = io.reactivex.rxjava3.disposables.CompositeDisposable()

    /**
     * One receiver serves all registrations made in onAttach. Actions are matched against
     * constants from both broadcast maps.
     */
    private val receiver = object : BroadcastReceiver() {
        override fun onReceive(context: Context, intent: Intent) {
            when (intent.action) {
                broadcasts.themeTrialEndedAction -> view?.showLocalDevice(localDevice)
                broadcasts.deviceAddedAction -> loadDevices()
                cloudBroadcasts.deviceInfoChanged,
                cloudBroadcasts.deviceInfoRemoved -> loadDevices()
            }
        }
    }

    private val settings: GeneralConfig
        get() = generalConfigRepository.current

    /**
     * Cloud availability needs both the config flag and a signed-in account. It is read when
     * results arrive, not when the load starts.
     */
    private val isCloudAvailable: Boolean
        get() = settings.showRemoteDeviceIdentifierCodes && cloudAuthRepository.isSignedIn()

    private fun loadDevices() {
        // The palette is shown at once, before the asynchronous list load completes.
        view?.showLocalDevice(localDevice)

        val local = localDeviceRepository.observeInfo()
        val watches = connectedDeviceRepository.getDevices()
        val cloud = remoteDeviceInfoRepository.getDevices()
        // Single.just captures the hidden ids at call time, so a change in config only shows after
        // a new load. This is why setDeviceHidden reloads after committing.
        val hiddenIds = Single.just(settings.hiddenDeviceIds)

        val mappedDevices = Single.zip(local, watches, cloud, hiddenIds, deviceMapper)

        // The previous load is disposed first, so an older, slower result cannot overwrite this
        // one.
        disposeIfActive(devicesSubscription)
        val subscribeToDeviceList = mappedDevices
            .subscribeOn(io.reactivex.rxjava3.schedulers.Schedulers.io())
            .observeOn(io.reactivex.rxjava3.android.schedulers.AndroidSchedulers.mainThread())
            .subscribe(
                { devices ->
                    view?.showDevices(devices, isCloudAvailable)
                },
                { error ->
                    view?.showLoadError()
                    // On failure the view shows its error state, and the error is also logged and
                    // reported to analytics.
                    AppLog.logGeneral("Could not load devices: ${error.message}", error)
                    analytics.logEvents(DeviceListEvents.loadError())
                }
            )
        devicesSubscription = subscribeToDeviceList
    }

    private fun clearCloudSubscription() {
        disposeIfActive(cloudSubscription)
    }


    fun toggleDevice(id: String, name: String) {
        setDeviceHidden(id, name)
    }

    fun setDeviceHidden(id: String, name: String) {
        // The hidden state is read before committing, so the commit toggles it: a hidden id is
        // removed, any other id is added.
        val currentlyHidden = settings.hiddenDeviceIds.contains(id)

        generalConfigRepository.commit {
            // Works on the set of the config being committed
            if (currentlyHidden) {
                it.hiddenDeviceIds -= id
            } else {
                it.hiddenDeviceIds += id
            }
        }
        // Reloading rebuilds the list with the updated hidden set.
        loadDevices()
    }

    override fun onDestroy() {
        disposables.dispose()
        super.onDestroy()
    }

    /**
     * Pending loads are disposed before the receiver is unregistered, so no list results or errors
     * reach the view after detach.
     */
    override fun onDetach() {
        disposeIfActive(devicesSubscription)
        disposeIfActive(authSubscription)
        broadcastRegistry.unregisterReceiver(receiver)
        clearCloudSubscription()
        super.onDetach()
    }

    override fun onAttach() {
        super.onAttach()
        loadDevices()
        // The same receiver object is given to each of the three registrar methods.
        broadcastRegistry.registerUpdateReceiver(receiver)
        broadcastRegistry.registerAlarmReceiver(receiver)
        broadcastRegistry.registerIonReceiver(receiver)
    }

    override fun onResume() {
        super.onResume()
        // Every resume logs a view event and re-reads the palette from the theme provider.
        analytics.logEvents(DeviceListEvents.viewed())
        view?.showLocalDevice(localDevice)
    }

    /**
     * Read from ThemeProvider on each access, so callers get the current theme.
     */
    val localDevice: Palette get() = solarRepository.theme
}
