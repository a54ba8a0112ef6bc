/*
 * Moves a device's battery log between the cloud store and the local repository. A download
 * fetches the stored record, accepts only a loaded-log result, decodes it and inserts its states.
 * An upload encodes the log, device id and note together and saves the result. Nothing runs until
 * the returned Completable is subscribed.
 */
package app.sync2

import battery.BatteryLog
import io.reactivex.rxjava3.core.Completable
import io.reactivex.rxjava3.core.Scheduler
import io.reactivex.rxjava3.core.Single
import app.sync.model.SecureBatteryLog
import app.cloud.result.CloudReadResult
import android.content.Context
import app.battery.repository.BatteryStateRepository
import app.cloud.sync.FirebaseCloudStore
import app.logging.DebugLog
import app.ext.lastFourChars
import battery.logs.BatteryLogDecoder
import battery.logs.BatteryLogEncoder
import cloud.CloudIntentKeys
import com.google.firebase.firestore.ListenerRegistration
import com.belverel.galsalia.cloud.sync.exception.CloudReadException

class BatteryLogSync(
    private val context: Context,
    private val cloud: FirebaseCloudStore,
    private val logRepository: BatteryStateRepository,
    private val batteryLogEncryptionMapper: BatteryLogEncoder,
    private val batteryLogDecryptionMapper: BatteryLogDecoder,
    private val broadcasts: CloudIntentKeys,
) {

    private var listenerRegistration: ListenerRegistration? = null
    private val ioScheduler: Scheduler = io.reactivex.rxjava3.schedulers.Schedulers.io()
    private var disposables = io.reactivex.rxjava3.disposables.CompositeDisposable()

    fun downloadBatteryLogs(deviceId: String) : Completable {
        return cloud.fetchLog(deviceId)
            .flatMap {
                // Any result other than LoadedBatteryLog becomes a CloudReadException, so the
                // chain fails before decoding and nothing is inserted.
                when (it) {
                    is CloudReadResult.LoadedBatteryLog -> Single.just(it.value)
                    else -> Single.error<SecureBatteryLog>(CloudReadException())
                }
            }
            .map(batteryLogDecryptionMapper)
            .flatMapCompletable {
                // Logs the number of states and only the last four characters of the device id.
                DebugLog.log("EM4-CCSM Adding ${it.states.size} log items for ${deviceId.lastFourChars()}")
                // The download completes when this insert completes, and an insert error fails the
                // whole chain.
                logRepository.insertStates(it.states)
            }
    }

    // 1. encrypt
    // 2. upload to remote
    fun uploadBatteryLog(
        log: BatteryLog,
        deviceId: String,
        note: String?
    ) : Completable {
        // The encoder is the zip function and is called once with the three values; a null note
        // reaches it as an empty string.
        return Single.zip(
            Single.just(log),
            Single.just(deviceId),
            Single.just(note ?: ""),
            batteryLogEncryptionMapper
        ).flatMapCompletable {
            cloud.saveLog(it)
        }
    }

    fun stopListening() {
        // The safe call does nothing when no registration is held, and clearing the field makes a
        // repeated call do nothing too.
        listenerRegistration?.remove()
        listenerRegistration = null
    }

    companion object
}
