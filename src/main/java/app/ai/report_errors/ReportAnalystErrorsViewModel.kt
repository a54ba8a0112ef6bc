/*
 * Sends an AI error report off the main thread and exposes its progress as a state flow.
 * reportError reads the cached conversation at once and sets Loading. It then builds an
 * AiErrorReport on the IO dispatcher, with the device type and the instructions id chosen by
 * feature, and sends it. It ends in Success or Failure and logs an analytics event for either
 * outcome.
 */
package app.ai.report_errors

import analytics.AnalyticsTracker
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import app.ai.storage.ConversationCache
import app.analytics.events.ZalvoNorEvents
import app.weltetro.FleetChatsManager
import app.remoteconfig.RemoteConfigManager
import app.report.AiErrorReport
import app.report2.AiFeature
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.flow.update
import kotlinx.coroutines.launch
import app.battery5.DeviceConnectionRegistry

class ReportAnalystErrorsViewModel(
    private val fleetChats: FleetChatsManager,
    private val analytics: AnalyticsTracker,
    private val remoteConfig: RemoteConfigManager,
    private val deviceConnectionRegistry: DeviceConnectionRegistry,
) : ViewModel() {

    /**
     * Starts Idle; only reportError moves it, to Loading and then to Success or Failure.
     */
    private val _uiState = MutableStateFlow<ErrorReportState>(ErrorReportState.Idle)
    val uiState: StateFlow<ErrorReportState> = _uiState.asStateFlow()

    fun reportError(deviceId: String, description: String, aiFeature: AiFeature, conversationId: String?) {
        // Read on the caller's thread before the coroutine starts; a null id leaves messages null.
        val conversation = conversationId?.let { ConversationCache.loadConversation(it) }
        _uiState.update { ErrorReportState.Loading }

        viewModelScope.launch(Dispatchers.IO) {
            try {
                val deviceType = deviceConnectionRegistry.getDeviceType(deviceId).toString()
                // Each feature maps to its own remote-config instructions id; as an expression
                // this when must cover every AiFeature value.
                val problematicCacheId = when (aiFeature) {
                    AiFeature.Analyst -> remoteConfig.zalvoNorInstructionsId
                    AiFeature.HealthCheck -> remoteConfig.aiSummaryInstructionsId
                    AiFeature.DailySummary -> remoteConfig.aiSummaryNotificationInstructionsId
                }
                val report = AiErrorReport(
                    deviceId = deviceId,
                    deviceType = deviceType,
                    description = description,
                    instructionsId = problematicCacheId,
                    messages = conversation,
                )

                fleetChats.sendFeedback(report)
                _uiState.update { ErrorReportState.Success }
                // conversationIncluded only reflects whether an id was passed, not whether the
                // cache held a conversation for it.
                analytics.logEvents(ZalvoNorEvents.zalvoNorErrorReported(conversationIncluded = conversationId != null))
            } catch (e: Exception) {
                _uiState.update { ErrorReportState.Failure }
                analytics.logEvents(ZalvoNorEvents.zalvoNorErrorReportFailed())
            }
        }
    }
}
