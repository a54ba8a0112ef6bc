package com.belverel.sw.ion.ui_v2.ai_analyst

import analytics.AnalyticsTracker
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import app.ai.storage.ConversationCache
import app.analytics.events.ZalvoNorEvents
import app.battery5.DeviceConnectionRegistry
import app.chat.model.MessageEntity
import app.remoteconfig.RemoteConfigManager
import app.report.ReportMessage
import app.report2.AiFeature
import app.report2.AiFeatureGate
import app.report2.FeatureAvailability
import app.weltetro.FleetChatsManager
import app.weltetro.ResourceFormatter
import conversation.ui.ChatMessage
import conversation.ui.ConversationUiState
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.flow.update
import kotlinx.coroutines.launch

class ZalvoNorViewModel(
    private val fleetChats: FleetChatsManager,
    private val aiFeatureGate: AiFeatureGate,
    private val remoteConfig: RemoteConfigManager,
    private val promptGenerator: ResourceFormatter,
    private val analytics: AnalyticsTracker,
    private val deviceConnectionRegistry: DeviceConnectionRegistry,
) : ViewModel() {

    private val _chatStatus = MutableStateFlow<ZalvoNorViewState>(ZalvoNorViewState.Loading)
    val chatStatus: StateFlow<ZalvoNorViewState> = _chatStatus.asStateFlow()

    // Newest first: the conversation list is laid out from the bottom up.
    private val _messages = MutableStateFlow(ConversationUiState(dataTimeRangeMillis = null, messages = emptyList()))
    val messages: StateFlow<ConversationUiState> = _messages.asStateFlow()

    // The back end keeps one chat per device.
    private var chatId: String? = null

    fun startOrResumeChat(deviceId: String) {
        if (aiFeatureGate.checkAvailability(AiFeature.Analyst) != FeatureAvailability.Available) {
            _chatStatus.update { ZalvoNorViewState.FeatureLocked }
            return
        }
        chatId = deviceId
        _chatStatus.update { ZalvoNorViewState.Connecting }
        viewModelScope.launch(Dispatchers.IO) {
            val active = fleetChats.getActiveChat(deviceId)?.messages
            if (!active.isNullOrEmpty()) {
                showMessages(active)
                analytics.logEvents(ZalvoNorEvents.zalvoNorChatResumed())
                return@launch
            }
            val deviceType = deviceConnectionRegistry.getDeviceType(deviceId).toString()
            val prompt = promptGenerator.formatMessage(System.currentTimeMillis(), deviceType, 0)
            if (fleetChats.startChat(deviceType, prompt)?.isSuccess() != true) {
                _chatStatus.update { ZalvoNorViewState.ConnectionError }
                analytics.logEvents(ZalvoNorEvents.zalvoNorConnectionError())
                return@launch
            }
            aiFeatureGate.recordUsage(AiFeature.Analyst)
            showMessages(fleetChats.getActiveChat(deviceId)?.messages.orEmpty())
            analytics.logEvents(ZalvoNorEvents.zalvoNorChatStarted())
        }
    }

    fun sendMessage(message: String) {
        val id = chatId ?: return
        if (message.isBlank()) return
        _messages.update { it.copy(awaitingResponse = true, responseError = false, messages = listOf(ChatMessage("user", message)) + it.messages) }
        analytics.logEvents(ZalvoNorEvents.zalvoNorMessageSent())
        viewModelScope.launch(Dispatchers.IO) {
            val reply = fleetChats.exchangeMessages(id, message)?.message
            if (reply == null) {
                _messages.update { it.copy(awaitingResponse = false, responseError = true) }
                analytics.logEvents(ZalvoNorEvents.zalvoNorExchangeError())
            } else {
                _messages.update { it.copy(awaitingResponse = false, messages = listOf(ChatMessage(reply.role, reply.message)) + it.messages) }
                analytics.logEvents(ZalvoNorEvents.zalvoNorMessageReceived())
            }
        }
    }

    fun refreshConversation() {
        val id = chatId ?: return
        viewModelScope.launch(Dispatchers.IO) {
            val reloaded = fleetChats.getActiveChat(id)?.messages
            if (reloaded == null) {
                analytics.logEvents(ZalvoNorEvents.zalvoNorChatReloadError())
            } else {
                showMessages(reloaded)
                analytics.logEvents(ZalvoNorEvents.zalvoNorChatReloaded())
            }
        }
    }

    fun endChat() {
        val id = chatId
        if (id == null) {
            _chatStatus.update { ZalvoNorViewState.ChatEnded }
            return
        }
        _chatStatus.update { ZalvoNorViewState.EndingChat }
        viewModelScope.launch(Dispatchers.IO) {
            fleetChats.endChat(id)
            chatId = null
            _chatStatus.update { ZalvoNorViewState.ChatEnded }
            analytics.logEvents(ZalvoNorEvents.zalvoNorChatEnded())
        }
    }

    fun onIntroAccepted() {
        chatId?.let { startOrResumeChat(it) }
    }

    fun onIntroDismissed() {
        _chatStatus.update { ZalvoNorViewState.ChatEnded }
    }

    fun onHelpClicked() {
        analytics.logEvents(ZalvoNorEvents.zalvoNorReportErrorClicked())
    }

    /**
     * Saves the conversation shown now to the cache and returns its id, for the error report.
     */
    fun exportConversation(): String {
        val id = chatId.orEmpty()
        ConversationCache.saveConversation(id, _messages.value.messages.reversed().map { ReportMessage(it.author, it.text) })
        return id
    }

    fun getHelpUrl(): String? = remoteConfig.zalvoNorInfoUrl

    fun getTroubleshootingUrl(): String? = remoteConfig.aiFeaturesInfoUrl

    fun isAiEnabled(): Boolean = remoteConfig.isAiFeaturesEnabled

    private fun showMessages(entities: List<MessageEntity>) {
        _messages.update { it.copy(responseError = false, messages = entities.reversed().map { entity -> ChatMessage(entity.role, entity.message) }) }
        _chatStatus.update { ZalvoNorViewState.ActiveChat }
    }
}
