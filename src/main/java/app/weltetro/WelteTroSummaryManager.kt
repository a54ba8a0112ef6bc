/*
 * Sends log text to the fleet chats service to be summarized and posts error reports, adding a
 * bearer token to each call. getSummary picks a gzip or plain body from remote config and
 * reformats the text of the returned message. postSummary always sends the report as a plain utf-8
 * body.
 */
package app.weltetro

import okhttp3.RequestBody
import app.auth.AuthRepository
import app.chat.model.MessageEntity
import app.weltetro.api.FleetChatsApi
import app.format.SummaryTextFormatter
import network.RequestBodies.gzip as gzipRequestBody
import network.RequestBodies.plain as plainRequestBody
import app.logging.DebugLog.log as logDebug
import app.remoteconfig.RemoteConfigManager
import app.report.AiErrorReport

class WelteTroSummaryManager(
    private val authRepository: AuthRepository,
    private val service: FleetChatsApi,
    private val remoteConfig: RemoteConfigManager
) {
    /**
     * A getter, so the token is read again for every request.
     */
    private val authToken get() = "Bearer ${authRepository.token().value}"
    private val isCompressionEnabled get() = remoteConfig.isZalvoNorBatteryLogCompressionEnabled

    suspend fun getSummary(
        logType: String,
        text: String,
        tokenLimit: Int,
        prompt: String
    ): MessageEntity {
        // The body encoding sent to the service follows the remote compression switch.
        val body: RequestBody
        val encoding: String
        if (isCompressionEnabled) {
            body = gzipRequestBody(text)
            encoding = "gzip"
        } else {
            body = plainRequestBody(text)
            encoding = "utf-8"
        }
        logDebug("Prompt=\"${prompt}\"")
        // Arguments follow the service's order: token, encoding, log type, limit, prompt, body.
        // copy keeps the other MessageEntity fields and replaces only the message text.
        return service.requestSummary(
            authToken,
            encoding,
            logType,
            tokenLimit,
            prompt,
            body
        ).let { message ->
            message.copy(message = SummaryTextFormatter.format(message.message).toString())
        }
    }

    suspend fun postSummary(report: AiErrorReport) {
        val json = report.toJson().also { logDebug(it) }
        val body = plainRequestBody(json)
        service.postReport(authToken, "utf-8", body)
    }
}
