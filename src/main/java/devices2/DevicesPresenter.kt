/*
 * Loads remote devices for the list screen, marks which ones are hidden through the general
 * config, and pushes the results to the view. onStart loads the list and registers one receiver
 * with three registrars; onStop disposes subscriptions and unregisters that receiver. Theme-trial
 * broadcasts refresh the palette, while device-added and cloud device-info broadcasts reload the
 * list. Toggling a device flips its id in the hidden set held in config, then reloads.
 */
package devices2

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import analytics.AnalyticsTracker
import app.analytics.events.DeviceListEvents
import app.broadcast.BroadcastRegistrar
import app.config2.GeneralConfig
import app.config2.GeneralConfigRepository
import app.core.AppLog
import app.ext.disposeIfActive
import mvp.BasePresenter
import app.battery.repository.CloudDeviceRepository as RemoteDeviceInfoRepository
import io.reactivex.rxjava3.android.schedulers.AndroidSchedulers
import io.reactivex.rxjava3.disposables.CompositeDisposable
import io.reactivex.rxjava3.disposables.Disposable
import io.reactivex.rxjava3.core.Observable
import io.reactivex.rxjava3.schedulers.Schedulers
import app.solar.ThemeProvider as SolarRepository
import app.solar.model.Palette as SolarPalette
import auth2.GoogleSignInService as CloudAuthRepository
import cloud.CloudIntentKeys as CloudBroadcasts
import com.belverel.sw.ion.broadcasts.IonBroadcastMap

class DevicesPresenter(
  private val analytics: AnalyticsTracker,
  private val broadcasts: IonBroadcastMap,
  private val broadcastRegistry: BroadcastRegistrar,
  private val generalConfigRepository: GeneralConfigRepository,
  private val solarRepository: SolarRepository,
  private val remoteDeviceInfoRepository: RemoteDeviceInfoRepository,
  private val cloudBroadcasts: CloudBroadcasts,
  private val deviceMapper: RemoteDeviceMapper,
  private val cloudAuthRepository: CloudAuthRepository
): BasePresenter<DeviceListView>()
{
  private var loadDisposable: Disposable? = null
  private var removeDisposeable: Disposable? = null
  private var changeDisposable: Disposable? = null
  private val disposeOnLowMemory = CompositeDisposable()

  /**
   * One receiver serves all three registrations; actions matching no branch are ignored, and both
   * device-info change and removal lead to a full reload.
   */
  private val deviceReceiver = object: BroadcastReceiver() {
    override fun onReceive(context: Context, intent: Intent) {
      when {
        intent.action == broadcasts.themeTrialEndedAction -> view?.showSolarInfo(getSolarInfo())
        intent.action == broadcasts.deviceAddedAction -> loadDevices()
        intent.action == cloudBroadcasts.deviceInfoChanged || intent.action == cloudBroadcasts.deviceInfoRemoved -> loadDevices()
      }
    }
  }

  private fun loadDevices() {
    view?.showSolarInfo(solarRepository.theme)
    // Observable.just reads the hidden-id set at call time, not when the fetch finishes; zip hands
    // one device list and that set to the mapper together, with the fetch on the IO scheduler and
    // delivery on the main thread.
    loadDisposable = Observable
      .zip(remoteDeviceInfoRepository.getDevices().toObservable(), Observable.just(getHiddenDeviceIds()), deviceMapper)
      .subscribeOn(Schedulers.io())
      .observeOn(AndroidSchedulers.mainThread())
      .subscribe(
        { models -> view?.showDevices(models, isSyncAllowed()) },
        { throwable ->
          view?.showLoadError()
          // On failure the view shows an error, the cause is logged and an analytics event is
          // sent; no retry is made here.
          AppLog.logGeneral("Could not load devices: ${throwable.message}", throwable)
          analytics.logEvents(DeviceListEvents.loadError())
        }
      )
  }

  private fun getHiddenDeviceIds(): Set<String> = getConfig().blockNotificationsFromRemoteDeviceIds

  private fun getConfig(): GeneralConfig = generalConfigRepository.current

  /**
   * Sync is offered only when the config shows identifier codes and the user is signed in; if
   * either is false, the result is false.
   */
  private fun isSyncAllowed() = getConfig().showRemoteDeviceIdentifierCodes && cloudAuthRepository.isSignedIn()

  private fun disposePending() {
    removeDisposeable.disposeIfActive()
  }

  fun getSolarInfo(): SolarPalette = solarRepository.theme

  /**
   * Hidden state is read before the commit, so a hidden id is removed and a visible one is added;
   * the name parameter is not used.
   */
  fun toggleDeviceVisibility(id: String, name: String) {
    val isHidden = getHiddenDeviceIds().contains(id)
    generalConfigRepository.commit {
      if(isHidden) it.blockNotificationsFromRemoteDeviceIds -= id
      else it.blockNotificationsFromRemoteDeviceIds += id
    }
    loadDevices()
  }

  fun onDeviceClicked(id: String, name: String) {
    toggleDeviceVisibility(id, name)
  }

  /**
   * Clears only disposeOnLowMemory; the load and change subscriptions keep running.
   */
  override fun onLowMemory() {
    disposeOnLowMemory.clear()
    super.onLowMemory()
  }

  override fun onStop() {
    loadDisposable.disposeIfActive()
    changeDisposable.disposeIfActive()
    broadcastRegistry.unregisterReceiver(deviceReceiver)
    disposePending()
    super.onStop()
  }

  /**
   * Registers the same receiver with the update, alarm and Ion registrars; onStop removes it with
   * a single unregister call.
   */
  override fun onStart() {
    super.onStart()
    loadDevices()
    broadcastRegistry.registerUpdateReceiver(deviceReceiver)
    broadcastRegistry.registerAlarmReceiver(deviceReceiver)
    broadcastRegistry.registerIonReceiver(deviceReceiver)
  }

  override fun onResume() {
    super.onResume()
    analytics.logEvents(DeviceListEvents.viewed())
    view?.showSolarInfo(solarRepository.theme)
  }
}
