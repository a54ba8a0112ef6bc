/*
 * Serializes a CloudRequest to JSON text, optionally compresses it, encrypts the bytes and wraps
 * the result in a SecureRequest with the request's ids and dates. A remote config flag switches
 * compression on or off. The isCompressed field records what was actually done, so
 * CloudRequestDecoder knows whether to decompress.
 */
package cloud.rentarex

import mapping.Converter
import app.cloudsync.CharsetHolder
import app.crypto.EncryptedResult
import app.crypto.KeystoreCipher
import app.logging.DebugLog
import app.remoteconfig.RemoteConfigManager
import app.sync.model.SecureRequest
import app.compression.Compression
import com.belverel.galsalia.cloud.json.CloudRequestJsonConverter
import request.CloudRequest

/** Converts a CloudRequest to an encrypted SecureRequest. */
class CloudRequestEncoder(
    jsonConverter: CloudRequestJsonConverter,
    private val cryptoRepository: KeystoreCipher,
    private val remoteConfig: RemoteConfigManager
) : Converter<CloudRequest, SecureRequest> {

    private val converter = jsonConverter

    override fun apply(request: CloudRequest): SecureRequest {
        val json = converter.toJson(request).toString()

        // Declared var because the catch below may turn it off; its final value becomes
        // isCompressed.
        var shouldCompress = remoteConfig.isCloudCompressionEnabled
        val encryptedResult: EncryptedResult = if (shouldCompress) {
            DebugLog.log("Compressing device state")
            // The try covers both compression and encryption, so an exception from either leads to
            // a second, uncompressed encryption. If that one also throws, the exception leaves
            // apply.
            try {
                val compressedState = cryptoRepository.encrypt(
                    Compression.compress(json.toByteArray(CharsetHolder.charset))
                )
                compressedState
            } catch (e: Exception) {
                // Falls back to an uncompressed payload, marked as such
                DebugLog.log("Compression device state")
                shouldCompress = false
                cryptoRepository.encrypt(json.toByteArray(CharsetHolder.charset))
            }
        } else {
            DebugLog.log("Compression disabled by RC")
            cryptoRepository.encrypt(json.toByteArray(CharsetHolder.charset))
        }

        // jsonVersion and securityVersion are the same for every request, and fulfilled always
        // starts false.
        return SecureRequest(
            requestId = request.id,
            senderId = request.source,
            addresseeId = request.addressee,
            jsonVersion = 440L,
            securityVersion = 1L,
            isCompressed = shouldCompress,
            dateCreated = request.created,
            expiry = request.expire,
            fulfilled = false,
            payload = encryptedResult.payload
        )
    }
}
