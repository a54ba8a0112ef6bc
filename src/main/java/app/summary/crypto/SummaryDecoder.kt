/*
 * Turns a stored encrypted summary record back into an EnergySummary. The payload is decrypted,
 * then either decompressed or read as UTF-8 text depending on the record's isCompressed flag. The
 * result is parsed into a Gson JsonObject and mapped onto EnergySummary. As an RxJava Function, it
 * can be used in map on a stream of records.
 */
package app.summary.crypto

import io.reactivex.rxjava3.functions.Function
import app.compression.Compression
import app.crypto.KeystoreCipher
import app.json.GsonProvider
import app.logging.DebugLog
import app.summary.EnergySummary
import app.sync.model.SecureSummaryRecord
import com.google.gson.JsonObject

public class SummaryDecoder(private val cryptoRepository: KeystoreCipher) : Function<SecureSummaryRecord, EnergySummary> {

    override fun apply(data: SecureSummaryRecord): EnergySummary {
        val jsonDecrypted = cryptoRepository.decrypt(data.payload)
        val jsonObject = when (data.isCompressed) {
            true -> {
                DebugLog.log("Summary ${data.summaryId} is compressed")
                val decompressed = Compression.decompress(jsonDecrypted.data)
                GsonProvider.gson.fromJson(decompressed, JsonObject::class.java)
            }

            false -> {
                DebugLog.log("Summary ${data.summaryId} is not compressed")
                val jsonString = jsonDecrypted.data.toString(Charsets.UTF_8)
                GsonProvider.gson.fromJson(jsonString, JsonObject::class.java)
            }
        }
        return GsonProvider.gson.fromJson(jsonObject, EnergySummary::class.java)
    }
}
