package app.sync2

import batterylog.BatteryLog
import I6.b_2
import I6.l_2
import I6.m_2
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
    private val ioScheduler: l_2 = a7.a_2.c()
    private var disposables = L6.a_2()

    fun downloadBatteryLogs(deviceId: String) : b_2 {
        return cloud.fetchLog(deviceId)
            .k {
                // Only LoadedBatteryLog carries a log; any other result becomes a
                // CloudReadException, so no items are inserted.
                when (it) {
                    is CloudReadResult.LoadedBatteryLog -> m_2.m(it.value)
                    else -> m_2.i<SecureBatteryLog>(CloudReadException())
                }
            }
            .n(batteryLogDecryptionMapper)
            .l {
                // Logs carry just the last four characters of the device id.
                DebugLog.log("EM4-CCSM Adding ${it.items.size} log items for ${deviceId.lastFourChars()}")
                logRepository.insertStates(it.items)
            }
    }

    // 1. encrypt
    // 2. upload to remote
    fun uploadBatteryLog(
        log: BatteryLog,
        deviceId: String,
        note: String?
    ) : b_2 {
        // A null note is passed on as an empty string, so the encoder is never given null.
        return m_2.u(
            m_2.m(log),
            m_2.m(deviceId),
            m_2.m(note ?: ""),
            batteryLogEncryptionMapper
        ).l {
            cloud.saveLog(it)
        }
    }

    /**
     * Clearing the field after removal makes a second call do nothing.
     */
    fun stopListening() {
        listenerRegistration?.remove()
        listenerRegistration = null
    }

    companion object
}
