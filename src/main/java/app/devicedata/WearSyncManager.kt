/*
 * Sends requests and payloads from this device to connected wearable nodes over the Wearable
 * message API, doing all blocking work on the RxJava IO scheduler. Every send ends in
 * sendMessageToNode, which runs sendMessageOnIo inside a Completable tracked by
 * compositeDisposable. sendToAllNodes first resolves the connected nodes through
 * fetchConnectedNodes and then sends to each one. The payload methods build data such as a battery
 * log request, billing data or a monitor config, encode it to bytes with a mapper and send it.
 * Each keeps its latest subscription in a shared field, so a newer call of the same kind replaces
 * an earlier one. Failures are logged and reported to analytics.
 */
package app.devicedata

import request.LogRequest as BatteryLogRequest
import app.time.TimeFormatter
import android.content.Context
import android.content.Intent
import app.billing.BillingService
import app.billing.serialization.CombinedPayloadGzipMapper
import app.billing.serialization.PurchaseDataGzipMapper
import app.core.AppLog
import app.ext.addTo
import app.ext.disposeIfActive
import app.monitor3.MonitorConfigStore
import app.remoteconfig.RemoteConfigManager
import app.upload.RequestEncoder
import app.di2.ReceiverFlags
import app.util.TimeUtils
import com.google.android.gms.tasks.Task
import com.google.android.gms.tasks.Tasks
import com.google.android.gms.wearable.MessageClient
import com.google.android.gms.wearable.Node
import com.google.android.gms.wearable.NodeClient
import com.google.android.gms.wearable.Wearable
import com.belverel.galsalia.config.MonitorConfig
import com.belverel.sw.ion.billing.data.CombinedBillingPayload
import com.belverel.sw.ion.broadcasts.IonBroadcastMap
import com.belverel.sw.ion.comms.WearablePathMap
import analytics.AnalyticsTracker
import device.update.DeviceUpdateStore
import monitor.config.codec.MonitorConfigGzipEncoder
import java.util.concurrent.TimeUnit

class WearSyncManager(
  private val applicationContext: Context,
  private val analytics: AnalyticsTracker,
  private val monitorConfigRepository: MonitorConfigStore,
  private val syncStateRepository: DeviceUpdateStore,
  private val broadcasts: IonBroadcastMap,
  private val wearablePaths: WearablePathMap,
  private val remoteConfig: RemoteConfigManager,
  private val billingRepository: BillingService) {

  /**
   * The single scheduler for subscribing and observing in every chain, so Tasks.await never blocks
   * the calling thread.
   */
  private val ioScheduler = io.reactivex.rxjava3.schedulers.Schedulers.io()

  /**
   * Shared by requestBatteryLog and requestBatteryLogSince, so a call to either one replaces the
   * pending chain of the other.
   */
  private var batteryLogDisposable: io.reactivex.rxjava3.disposables.Disposable? = null
  private var monitorConfigDisposable: io.reactivex.rxjava3.disposables.Disposable? = null
  /**
   * Shared by sendCombinedBillingPayload and sendSubscription in the same way.
   */
  private var billingDisposable: io.reactivex.rxjava3.disposables.Disposable? = null
  /**
   * Holds every per-message subscription and node-list subscription, which are not stored in the
   * single-purpose fields.
   */
  private val compositeDisposable = io.reactivex.rxjava3.disposables.CompositeDisposable()

  /**
   * Both clients are fetched again from the application context on each access.
   */
  val messageClient: MessageClient
    get() = Wearable.getMessageClient(applicationContext)

  val nodeClient: NodeClient
    get() = Wearable.getNodeClient(applicationContext)

  /**
   * Blocks until the message API reports the outcome. This is only valid because the caller
   * subscribes on ioScheduler.
   */
  private fun sendMessageOnIo(nodeId: String, path: String, message: ByteArray, emitter: io.reactivex.rxjava3.core.CompletableEmitter) {
    try {
      Tasks.await(messageClient.sendMessage(nodeId, path, message))
      if (!emitter.isDisposed) {
        emitter.onComplete()
      }
    } catch (ex: Exception) {
      // The comms-error broadcast carrying the node id goes out on any failure, even when the
      // subscriber has already been disposed.
      applicationContext.sendBroadcast(
        Intent(broadcasts.commsErrorAction)
          .apply {
            putExtra(broadcasts.deviceIdKey, nodeId)
          })
      if (!emitter.isDisposed) {
        emitter.onError(ex)
      }
    }
  }

  /**
   * Returns as soon as the chain is subscribed. Success and failure are only logged later, on the
   * IO thread.
   */
  private fun sendMessageToNode(nodeId: String, path: String, message: ByteArray) {
    AppLog.logDebug("I4-WI $nodeId: Sending $path/$message")

    io.reactivex.rxjava3.core.Completable.create { emitter ->
      sendMessageOnIo(nodeId, path, message, emitter)
    }
      .subscribeOn(ioScheduler)
      .observeOn(ioScheduler)
      .subscribe({
        logMessageSent(nodeId, path, message)
      }, { ex ->
        AppLog.logGeneral("I4-WI Failed to send message to wearable ${ex.message}", ex)
        analytics.logException(ex)
      }, compositeDisposable
      )
  }

  private fun logMessageSent(nodeId: String, path: String, message: ByteArray) {
    AppLog.logDebug("I4-WI $nodeId: Sent $path/$message")
  }

  /**
   * An empty node list sends nothing. Each node gets its own independent send, so one failure does
   * not stop the others.
   */
  private fun sendToAllNodes(path: String, message: ByteArray) {
    // Get the new connected nodes
    AppLog.logDebug("I4-WI Fetching connected nodes")
    // The lookup task is started on the calling thread and only awaited later on the IO thread.
    val nodeListTask = nodeClient.connectedNodes
    try {
      io.reactivex.rxjava3.core.Single.create<List<Node>> { emitter ->
        fetchConnectedNodes(nodeListTask, emitter)
      }
        .subscribeOn(ioScheduler)
        .observeOn(ioScheduler)
        .subscribe(
          { nodes ->
            for (node in nodes) {
              // Runs on the IO thread once the node list has arrived, and starts one Completable
              // per node.
              sendMessageToNode(node.id, path, message)
            }
          }, { ex ->
          analytics.logException(ex)
        }, compositeDisposable)
    } catch (ex: Exception) {
      AppLog.logGeneral("I4-WI: Update nodes task failed: ${ex.message}", ex)
      analytics.logException(ex)
    }
  }

  // Sends the default payload on the charge path to all connected nodes
  fun broadcastChargePath() {
    val message = ReceiverFlags.defaultPayload()
    sendToAllNodes(wearablePaths.chargePath, message)
  }

  // Sends the default payload on the state path to all connected nodes
  fun broadcastStatePath() {
    val message = ReceiverFlags.defaultPayload()
    sendToAllNodes(wearablePaths.statePath, message)
  }

  // Sends the default payload on the cloud state path to all connected nodes
  fun broadcastCloudStatePath() {
    val message = ReceiverFlags.defaultPayload()
    sendToAllNodes(wearablePaths.cloudStatePath, message)
  }

  // Sends the default payload on the device data path to all connected nodes
  fun broadcastDeviceDataPath() {
    val message = ReceiverFlags.defaultPayload()
    sendToAllNodes(wearablePaths.deviceDataPath, message)
  }

  // Sends the default payload on the cloud device data path to all connected nodes
  fun broadcastCloudDeviceDataPath() {
    val message = ReceiverFlags.defaultPayload()
    sendToAllNodes(wearablePaths.cloudDeviceDataPath, message)
  }

  /**
   * Turns the Play Services task into a Single result, and skips emitting if the subscriber has
   * gone away in the meantime.
   */
  private fun fetchConnectedNodes(listTask: Task<List<Node>>, emitter: io.reactivex.rxjava3.core.SingleEmitter<List<Node>>) {
    try {
      // Block on a task and get the result synchronously.
      val nodes = Tasks.await(listTask)

      if (!emitter.isDisposed) {
        emitter.onSuccess(nodes)
      }
    } catch (ex: Exception) {
      if (!emitter.isDisposed) {
        emitter.onError(ex)
      }
    }
  }

  /**
   * Without sinceMillis, the start of the request is the earlier of the stored last-update time
   * and now minus the remote minimum sync window.
   */
  fun requestBatteryLog(deviceId: String, sinceMillis: Long? = null) {
    // Example: with a window of 24 hours and now = 100,000,000 ms, the second value is 13,600,000.
    // If the stored time is 50,000,000, since becomes 13,600,000, so the request reaches back at
    // least 24 hours.
    val since = sinceMillis ?: Math.min(syncStateRepository.getLastUpdated(deviceId),
      TimeUtils.nowMillis() - TimeUnit.HOURS.toMillis(remoteConfig.handheldWearableMinimumSyncHours))

    // The previous request chain is handed to disposeIfActive before the new one is stored.
    disposeIfActive(batteryLogDisposable)
    // RequestEncoder turns the request into bytes on the IO thread, and the bytes go to this
    // single device on the plain log path.
    batteryLogDisposable =
      io.reactivex.rxjava3.core.Single.just(BatteryLogRequest(since))
        .map(RequestEncoder)
        .subscribeOn(ioScheduler)
        .observeOn(ioScheduler)
        .subscribe({ requestBytes ->
          sendMessageToNode(deviceId, wearablePaths.logPath, requestBytes)
          AppLog.logInfo("I4-WI: Requesting battery log since ${TimeFormatter.formatMillis(since)} from $deviceId")
        }, { ex ->
          AppLog.logService("I4-WI Failed to request battery log: ${ex.message}", ex)
          analytics.logException(ex)
        })
  }

  /**
   * A null deviceId sends the request on the cloud log path to every connected node.
   */
  fun requestBatteryLogSince(deviceId: String?, request: BatteryLogRequest) {
    // Only lastUpdateMs is carried over into the newly built request that gets encoded.
    val since = request.lastUpdateMs

    disposeIfActive(batteryLogDisposable)
    batteryLogDisposable =
      io.reactivex.rxjava3.core.Single.just(BatteryLogRequest(since))
        .map(RequestEncoder)
        .subscribeOn(ioScheduler)
        .observeOn(ioScheduler)
        .subscribe({ logBytes ->
          // Without a device id the request goes to every connected node
          if (deviceId != null) {
            sendMessageToNode(deviceId, wearablePaths.cloudLogPath, logBytes)
            AppLog.logInfo("I4-WI: Requesting battery log since ${TimeFormatter.formatMillis(since)} from $deviceId")
          } else {
            sendToAllNodes(wearablePaths.cloudLogPath, logBytes)
            AppLog.logInfo("I4-WI: Requesting battery log since ${TimeFormatter.formatMillis(since)} from all devices")
          }
        }, { ex ->
          AppLog.logService("I4-WI Failed to request battery log: ${ex.message}", ex)
          analytics.logException(ex)
        })
  }

  // Sends the default payload on the device data path to one device
  fun sendDeviceDataPathToDevice(deviceId: String) {
    val message = ReceiverFlags.defaultPayload()
    sendMessageToNode(deviceId, wearablePaths.deviceDataPath, message)
  }

  // Sends the default payload on the cloud device data path to one device
  fun sendCloudDeviceDataPathToDevice(deviceId: String) {
    val message = ReceiverFlags.defaultPayload()
    sendMessageToNode(deviceId, wearablePaths.cloudDeviceDataPath, message)
  }

  // Sends the default payload on the state path to one device
  fun sendStatePathToDevice(deviceId: String) {
    val message = ReceiverFlags.defaultPayload()
    sendMessageToNode(deviceId, wearablePaths.statePath, message)
  }

  // Sends the default payload on the cloud state path to one device
  fun sendCloudStatePathToDevice(deviceId: String) {
    val message = ReceiverFlags.defaultPayload()
    sendMessageToNode(deviceId, wearablePaths.cloudStatePath, message)
  }

  // Sends the default payload on the start activity path to a wearable node
  fun sendStartActivityPathToNode(nodeId: String) {
    val message = ReceiverFlags.defaultPayload()
    sendMessageToNode(nodeId, wearablePaths.startActivityPath, message)
  }

  // Sends the default payload on the cloud or plain config path to one device
  fun sendConfigPathToDevice(deviceId: String, wasRequestedByCloud: Boolean) {
    val message = ReceiverFlags.defaultPayload()
    // The cloud flag selects cloudConfigPath, and otherwise the plain configPath is used.
    val path = if (wasRequestedByCloud) wearablePaths.cloudConfigPath else wearablePaths.configPath
    sendMessageToNode(deviceId, path, message)
  }

  // Sends the default payload on the restart monitors path to a wearable node
  fun sendRestartMonitorsPathToNode(nodeId: String) {
    val message = ReceiverFlags.defaultPayload()
    sendMessageToNode(nodeId, wearablePaths.restartMonitorsPath, message)
  }

  // Sends the default payload on the monitor status checks path to a wearable node
  fun sendMonitorStatusChecksPathToNode(nodeId: String) {
    val message = ReceiverFlags.defaultPayload()
    sendMessageToNode(nodeId, wearablePaths.monitorStatusChecksPath, message)
  }

  // Sends the default payload on the vibrate path to one device
  fun sendVibratePathToDevice(deviceId: String) {
    val message = ReceiverFlags.defaultPayload()
    sendMessageToNode(deviceId, wearablePaths.vibratePath, message)
  }

  /**
   * A null deviceId broadcasts the payload on cbpPath to every connected node.
   */
  fun sendCombinedBillingPayload(deviceId: String?) {
    disposeIfActive(billingDisposable)
    // The subscription, license and add-on list are read from billingRepository on the calling
    // thread, when the Single is built. Only the gzip mapping runs on the IO thread.
    billingDisposable =
      io.reactivex.rxjava3.core.Single.just(CombinedBillingPayload(
        billingRepository.subscriptionData,
        billingRepository.userLicense,
        billingRepository.addOns.values.toList()))
        .map(CombinedPayloadGzipMapper)
        .subscribeOn(ioScheduler)
        .observeOn(ioScheduler)
        .subscribe({ cbpBytes ->
          // Without a device id the payload goes to every connected node
          if (deviceId != null) {
            sendMessageToNode(deviceId, wearablePaths.cbpPath, cbpBytes)
          } else {
            sendToAllNodes(wearablePaths.cbpPath, cbpBytes)
          }
          // Written once the send has been scheduled, whether it went to one node or to all of
          // them.
          AppLog.logInfo("I4-WI CBP sent to handheld")
        }, { ex ->
          AppLog.logService("I4-WI Failed to send CBP: ${ex.message}", ex)
          analytics.logException(ex)
        })
  }

  /**
   * Sends only the subscription data, gzip-mapped, on the status path to one device.
   */
  fun sendSubscription(deviceId: String) {
    // Replaces any pending billing payload chain, because it shares billingDisposable.
    disposeIfActive(billingDisposable)
    billingDisposable =
      io.reactivex.rxjava3.core.Single.just(billingRepository.subscriptionData)
        .map(PurchaseDataGzipMapper)
        .subscribeOn(ioScheduler)
        .observeOn(ioScheduler)
        .subscribe({ subscriptionBytes ->
          sendMessageToNode(deviceId, wearablePaths.statusPath, subscriptionBytes)
          AppLog.logInfo("I4-WI Subscription sent to handheld")
        }, { ex ->
          AppLog.logService("I4-WI Failed to send subscription: ${ex.message}", ex)
          analytics.logException(ex)
        })
  }

  /**
   * When config is null, the stored config for deviceId is fetched on the calling thread.
   * useCloudPath picks cloudConfigPath over configPath.
   */
  fun sendMonitorConfig(deviceId: String, config: MonitorConfig? = null, useCloudPath: Boolean = false) {
    val path = if (useCloudPath) wearablePaths.cloudConfigPath else wearablePaths.configPath

    // Only the latest monitor config chain is kept, so a quick second call replaces the first one
    // if it has not finished.
    disposeIfActive(monitorConfigDisposable)
    monitorConfigDisposable =
      io.reactivex.rxjava3.core.Single.just(config ?: monitorConfigRepository.getConfig(deviceId))
        .map(MonitorConfigGzipEncoder)
        .subscribeOn(ioScheduler)
        .observeOn(ioScheduler)
        .subscribe({ configBytes ->
          sendMessageToNode(deviceId, path, configBytes)
          AppLog.logInfo("I4-WI Monitor config sent to handheld")
        }, { ex ->
          AppLog.logService("I4-WI Failed to send monitor config: ${ex.message}", ex)
          analytics.logException(ex)
        })
  }

  // Sends the default payload on the cloud state path to all connected nodes
  fun broadcastCloudStatePathAll() {
    val message = ReceiverFlags.defaultPayload()
    sendToAllNodes(wearablePaths.cloudStatePath, message)
  }
}
