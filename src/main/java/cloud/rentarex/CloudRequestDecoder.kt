/*
 * Turns an encrypted SecureRequest back into a CloudRequest. It decrypts the payload with the
 * keystore cipher, decompresses it when isCompressed is set, parses the result as a Gson
 * JsonObject and hands that object to the cloud JSON converter. It mirrors CloudRequestEncoder,
 * whose isCompressed flag decides which branch runs here.
 */
package cloud.rentarex

import mapping.Converter
import app.crypto.KeystoreCipher
import app.logging.DebugLog
import app.sync.model.SecureRequest
import app.compression.Compression
import com.google.gson.Gson
import com.google.gson.JsonObject
import com.belverel.galsalia.cloud.json.CloudRequestJsonConverter
import request.CloudRequest

class CloudRequestDecoder(
    jsonConverter: CloudRequestJsonConverter,
    private val cryptoRepository: KeystoreCipher
) : Converter<SecureRequest, CloudRequest> {

    private val converter = jsonConverter

    private val gson = Gson()

    override fun apply(data: SecureRequest): CloudRequest {
        val decryptedResult = cryptoRepository.decrypt(data.payload)
        val json = if (data.isCompressed) {
            DebugLog.log("Request ${data.requestId} is compressed")
            Compression.decompress(decryptedResult.data).run { gson.fromJson(this, JsonObject::class.java) }
        } else {
            DebugLog.log("Request from ${data.requestId} is not compressed")
            gson.fromJson(String(decryptedResult.data, Charsets.UTF_8), JsonObject::class.java)
        }

        // Gson returns null for empty JSON input, so the !! turns that case into a
        // NullPointerException.
        return converter.fromJson(json!!)
    }
}
