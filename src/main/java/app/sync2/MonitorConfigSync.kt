/*
 * Keeps a device's MonitorConfig in step between the cloud store and local components. Each read
 * fetches the encrypted record, accepts only a Success result and decodes it. fetchAndStoreConfig
 * then passes the nickname and config on, and syncDeviceConfig runs that on the io scheduler and
 * broadcasts a change when it completes. getMonitorConfig returns the decoded config without
 * storing it, and writeMonitorConfig encodes and saves one. Subscriptions started here are kept in
 * disposables.
 */
package app.sync2

import io.reactivex.rxjava3.core.Completable
import io.reactivex.rxjava3.core.Scheduler
import io.reactivex.rxjava3.core.Single
import android.content.Context
import android.content.Intent
import app.ext.addTo
import app.ext.lastFourChars
import app.logging.DebugLog
import app.callback.ConfigCallback
import app.callbacks.PurchaseListener
import app.cloud.sync.FirebaseCloudStore
import app.cloudrequest.CloudRequestFactory
import app.config.transfer.MonitorConfigDecoder
import app.config.transfer.MonitorConfigEncoder
import app.remoteconfig.RemoteConfigManager
import app.sync.model.SecureMonitorConfig
import cloud.CloudIntentKeys
import com.belverel.galsalia.cloud.sync.exception.CloudReadException
import com.belverel.galsalia.config.MonitorConfig
import app.cloud.result.CloudReadResult

/**
 * Reads and writes the MonitorConfig stored in the cloud.
 */
class MonitorConfigSync(
    private val context: Context,
    private val cloud: FirebaseCloudStore,
    private val remoteConfig: RemoteConfigManager,
    private val configEncryptionMapper: MonitorConfigEncoder,
    private val configDecryptionMapper: MonitorConfigDecoder,
    private val monitorConfigRepositoryDelegate: ConfigCallback,
    private val deviceNameRegistry: PurchaseListener,
    private val broadcasts: CloudIntentKeys,
    private val requests: CloudRequestFactory
) {

    private val ioScheduler: Scheduler = io.reactivex.rxjava3.schedulers.Schedulers.io()
    private var disposables = io.reactivex.rxjava3.disposables.CompositeDisposable()

    /**
     * The intent carries the device id under the broadcasts.deviceId key, and it is sent only from
     * the success branch of syncDeviceConfig.
     */
    private fun sendUpdateBroadcast(deviceId: String) {
        Intent(broadcasts.monitorConfigChanged).apply {
            putExtra(broadcasts.deviceId, deviceId)
        }.also { intent ->
            context.sendBroadcast(intent)
        }
    }

    // Fetch the monitor config once, decrypt it and hand it to the local registry and repository.
    private fun fetchAndStoreConfig(deviceId: String): Completable {
        return cloud.fetchMonitorConfig(deviceId)
            .flatMap {
                // A non-Success result turns into a CloudReadException, so neither the registry
                // nor the repository is called.
                when (it) {
                    is CloudReadResult.Success -> Single.just(it.value)
                    else -> Single.error<SecureMonitorConfig>(CloudReadException())
                }
            }
            .map(configDecryptionMapper)
            .flatMapCompletable {
                // Both calls run synchronously inside flatMapCompletable, with the nickname first;
                // an exception from either fails the Completable and skips the broadcast.
                deviceNameRegistry.onPurchaseRestored(deviceId, it.nickname)
                monitorConfigRepositoryDelegate.deliverConfig(deviceId, it)
                Completable.complete()
            }
    }
    
    /**
     * Follows the same fetch and decode path as fetchAndStoreConfig, but the caller gets the
     * config, and nothing is stored or broadcast.
     */
    fun getMonitorConfig(deviceId: String): Single<MonitorConfig> {
        return cloud.fetchMonitorConfig(deviceId)
            .flatMap {
                when (it) {
                    is CloudReadResult.Success -> Single.just(it.value)
                    else -> Single.error<SecureMonitorConfig>(CloudReadException())
                }
            }
            .map(configDecryptionMapper)
    }

    fun syncDeviceConfig(deviceId: String) {
        // Fire-and-forget: the subscription is added to disposables, and failures are only logged,
        // so no broadcast is sent.
        fetchAndStoreConfig(deviceId)
            .subscribeOn(ioScheduler)
            .observeOn(ioScheduler)
            .subscribe({
                sendUpdateBroadcast(deviceId)
                DebugLog.log("EM4-CCSM Listener: Updated config for ${deviceId.lastFourChars()}")
            }, { e ->
                DebugLog.logError("EM4-CCSM Listener: ${e.message}", e)
            })
            .addTo(disposables)
    }

    // Upload a monitor config object to remote.
    fun writeMonitorConfig(deviceId: String, config: MonitorConfig) : Completable {
        // The encoder acts as the zip function over the id and config, and its output is what
        // saveMonitorConfig receives.
        return Single.zip(
            Single.just(deviceId), 
            Single.just(config), 
            configEncryptionMapper
        ).flatMapCompletable {
            cloud.saveMonitorConfig(it)
        }
    }

    companion object
}
