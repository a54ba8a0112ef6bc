/*
 * Wraps the chat API calls and attaches a bearer token read from the auth repository on each call.
 * Starting a chat logs the prompt in two halves, then sends it gzip-compressed or plain depending
 * on a remote-config flag, along with a host header taken from remote config. Looking up a chat
 * and exchanging messages return null on any exception, and ending a chat ignores failures.
 * Sending feedback lets exceptions propagate to the caller.
 */
package app.weltetro

import app.auth.AuthRepository
import app.weltetro.api.FleetChatsApi
import app.chat.model.ChatEntity
import app.chat.model.ExchangeEntity
import app.chat.model.StartChatEntity
import okhttp3.MediaType.Companion.toMediaTypeOrNull
import okhttp3.RequestBody
import okhttp3.RequestBody.Companion.toRequestBody
import app.remoteconfig.RemoteConfigManager
import app.report.AiErrorReport
import app.logging.DebugLog
import network.RequestBodies

class FleetChatsManager(
    private val authRepository: AuthRepository,
    private val service: FleetChatsApi,
    private val remoteConfig: RemoteConfigManager,
    private val promptGenerator: ResourceFormatter
) {

    /**
     * Evaluated on every access, so the next request picks up a refreshed token.
     */
    private val authToken
        get() = authRepository.token().value.let { token -> "Bearer $token" }

    // A failed request yields null instead of an exception.
    suspend fun startChat(
        model: String,
        prompt: String
    ): StartChatEntity? {
        // This is integer division, so a 5-character prompt is logged as 2 and then 3 characters,
        // and an empty prompt logs two empty strings.
        val stringSize = prompt.length / 2
        DebugLog.log(prompt.substring(0, stringSize))
        DebugLog.log(prompt.substring(stringSize, prompt.length))
        val requestBody: RequestBody
        val contentEncoding: String

        // The content-encoding value sent matches the body: "gzip" for a compressed body,
        // otherwise "utf-8".
        if (isGzipEnabled()) {
            contentEncoding = "gzip"
            requestBody = RequestBodies.gzip(prompt)
        } else {
            contentEncoding = "utf-8"
            requestBody = RequestBodies.plain(prompt)
        }

        return try {
            // This is read inside the try block, so a remote-config failure also yields null.
            val region = remoteConfig.middlewareHostHeader()
            service.startChat(
                token = authToken,
                contentType = contentEncoding,
                model = model,
                middlewareHostHeader = region,
                body = requestBody
            )
        } catch (e: Exception) {
            null
        }
    }

    suspend fun sendFeedback(report: AiErrorReport) {
        val json = report.toJson()
        DebugLog.log(json)
        val body = RequestBodies.plain(json)
        service.sendFeedback(authToken,"utf-8", body)
    }

    suspend fun getActiveChat(
        chatId: String
    ): ChatEntity? = try {
        service.getActiveChat(authToken, chatId)
    } catch (e: Exception) {
        null
    }

    suspend fun exchangeMessages(
        chatId: String,
        message: String
    ): ExchangeEntity? = try {
        val body = message.toRequestBody("text/plain".toMediaTypeOrNull())
        service.exchangeMessages(authToken, chatId, body)
    } catch (e: Exception) {
        null
    }

    suspend fun endChat(
        chatId: String
    ) {
        try {
            service.endChat(authToken, chatId)
        } catch (e: Exception) {
            // Failures are ignored.
        }
    }

    private fun isGzipEnabled() = remoteConfig.isZalvoNorBatteryLogCompressionEnabled
}
