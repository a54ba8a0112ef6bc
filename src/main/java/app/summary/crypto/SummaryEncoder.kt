/*
 * Builds the encrypted record stored for an EnergySummary, the inverse of the decoder. The summary
 * is serialized to JSON, optionally compressed, encrypted, and wrapped with the summary's ids and
 * dates. The decoder picks its branch from the isCompressed flag written here, so that flag must
 * describe the bytes that were actually encrypted.
 */
package app.summary.crypto

import io.reactivex.rxjava3.functions.Function
import app.cloudsync.CharsetHolder
import app.compression.Compression
import app.crypto.KeystoreCipher
import app.json.GsonProvider
import app.logging.DebugLog
import app.remoteconfig.RemoteConfigManager
import app.summary.EnergySummary
import app.sync.model.SecureSummaryRecord

public class SummaryEncoder(
    private val cryptoRepository: KeystoreCipher,
    private val remoteConfig: RemoteConfigManager,
) : Function<EnergySummary, SecureSummaryRecord> {

    override fun apply(summary: EnergySummary): SecureSummaryRecord {
        val json = GsonProvider.gson
            .toJson(summary)
            .toString()
        DebugLog.log("Summary JSON: $json")

        val compressionApplied = remoteConfig.isCloudCompressionEnabled

        // Yields a pair of the encryption result and the compressed flag. If compressing or
        // encrypting the compressed bytes throws, the catch re-encrypts the raw JSON bytes and
        // records false, so a failure only loses the size saving.
        val (payload, compressed) = if (compressionApplied) {
            DebugLog.log("Compressing summary")
            try {
                cryptoRepository
                    .encrypt(
                        data = Compression.compress(json.toByteArray(CharsetHolder.charset)),
                    ) to true
            } catch (e: Exception) {
                DebugLog.log("Compression summary")
                cryptoRepository.encrypt(
                    data = json.toByteArray(CharsetHolder.charset),
                ) to false
            }
        } else {
            DebugLog.log("Compression disabled by RC")
            val cryptoResult = cryptoRepository
                .encrypt(
                    data = json.toByteArray(CharsetHolder.charset),
                )
            cryptoResult to false
        }

        // jsonVersion and securityVersion are fixed constants here, and payload takes only the
        // payload field of the encryption result.
        return SecureSummaryRecord(
            summaryId = summary.summaryId,
            deviceId = summary.deviceId,
            jsonVersion = 440L,
            securityVersion = 1L,
            dateUpdated = summary.dateUpdated,
            dateCreated = summary.dateCreated,
            payload = payload.payload,
            isCompressed = compressed,
        )
    }
}
