package app.zalvonor.settings

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import androidx.lifecycle.ViewModel
import com.belverel.sw.ion.broadcasts.IonBroadcastMap
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.flow.update
import app.config2.GeneralConfigRepository
import app.analytics.events.ZalvoNorEvents
import app.broadcast.BroadcastRegistrar
import aiconfig.AIConfig
import aiconfig.AIConfigRepository
import app.remoteconfig.RemoteConfigManager
import analytics.AnalyticsTracker
import app.solar.ThemeSetting

/**
 * ViewModel for AI Analyst settings screen.
 *
 * There are two configurations involved here. GeneralConfigRepository has the app wide
 * settings. AIConfigRepository has the AI Analyst specific configuration, which is
 * updated by this ViewModel.
 */
class ZalvoNorSettingsViewModel(
    private val generalConfigRepository: GeneralConfigRepository,
    private val broadcastRegistry: BroadcastRegistrar,
    private val broadcasts: IonBroadcastMap,
    private val analytics: AnalyticsTracker,
    private val remoteConfig: RemoteConfigManager,
    private val aiConfigRepository: AIConfigRepository
) : ViewModel() {

    /**
     * The config is read from the repository on every access, so values committed later are seen.
     */
    private val aiConfig: AIConfig get() = aiConfigRepository.getConfig()

    /**
     * Reports most of the app wide settings.
     */
    private val generalConfig get() = generalConfigRepository.current

    /**
     * The AI Analyst settings screen's UI state, built from the AI configuration
     * and the remote configuration limits.
     */
    private val _uiState =
        MutableStateFlow(
            ZalvoNorSettingsState(
                dataSharingLimit = ZalvoNorSettingsState.DataSharingLimit(
                    value = clampDataSharingLimit(),
                    minimum = remoteConfig.zalvoNorSettingsDataSharingLimitMinimumDays,
                    maximum = remoteConfig.zalvoNorSettingsDataSharingLimitMaximumDays
                ),
                chatSessionTimeout = ZalvoNorSettingsState.ChatSessionTimeout(
                    keepChatSessions = aiConfig.keepChatSessions,
                    timeoutMinutes = remoteConfig.zalvoNorFreeSessionDurationMillis / 60_000
                )
            )
        )
    /**
     * The state is built when the ViewModel is created; setKeepChatSessions pushes its change, while
     * the slider keeps the data sharing limit it shows.
     */
    val uiState: StateFlow<ZalvoNorSettingsState> = _uiState.asStateFlow()

    /**
     * Reports the theme setting from the app wide settings.
     */
    private val _status = MutableStateFlow(generalConfig.themeSetting)
    val status: StateFlow<ThemeSetting> = _status.asStateFlow()

    /**
     * Returns the value of the data sharing limit. If the limit is out of range,
     * it clamps it to the minimum or maximum value.
     */
    private fun clampDataSharingLimit(): Long {
         // With a minimum of 7 and a maximum of 30, a stored 3 becomes 7, a stored 90 becomes 30,
         // and 14 stays 14. If the minimum exceeds the maximum, the minimum check runs first and
         // wins.
         return if (aiConfig.dataSharingLimitDays < remoteConfig.zalvoNorSettingsDataSharingLimitMinimumDays) {
            remoteConfig.zalvoNorSettingsDataSharingLimitMinimumDays
        } else if (aiConfig.dataSharingLimitDays > remoteConfig.zalvoNorSettingsDataSharingLimitMaximumDays) {
            remoteConfig.zalvoNorSettingsDataSharingLimitMaximumDays
        } else {
             aiConfig.dataSharingLimitDays
        }
    }

    /**
     * The AI Settings receiver is used to listen for changes in the app's general settings,
     * where the theme setting is stored. It updates the [status] when the settings change.
     */
    private val settingsReceiver = object : BroadcastReceiver() {
        override fun onReceive(context: Context, intent: Intent) {
            // The common registration can deliver other actions, so only settings-changed triggers
            // a reread of the theme.
            if (intent.action == broadcasts.configUpdatedAction) {
                // StateFlow skips equal values, so an unchanged theme does not recompose the
                // screen.
                _status.update { generalConfig.themeSetting }
            }
        }
    }

    fun setKeepChatSessions(keepChatSessions: Boolean) {
        // The setting is committed before the analytics event is logged.
        aiConfigRepository.updateConfig { this.keepChatSessions = keepChatSessions }
        _uiState.update { ZalvoNorSettingsState(it.dataSharingLimit, it.chatSessionTimeout.copy(keepChatSessions = keepChatSessions)) }
        analytics.logEvents(ZalvoNorEvents.zalvoNorSettingKeepChatsOpen(keepChatSessions))
    }

    /**
     * Tracks that the user opened the AI Analyst settings screen.
     */
    fun trackSettingsOpened() {
        analytics.logEvents(ZalvoNorEvents.zalvoNorSettings())
    }

    fun setDataSharingLimit(newLimit: Long) {
        aiConfigRepository.updateConfig { dataSharingLimitDays = newLimit }
        analytics.logEvents(ZalvoNorEvents.zalvoNorSettingDataSharingLimit(newLimit))
     }

    /**
     * Register the settings receiver to listen for changes in the app's settings.
     */
    fun registerSettingsReceiver() {
        // Must be paired with unregisterSettingsReceiver. The fragment calls the two from onResume
        // and onPause.
        broadcastRegistry.registerCommonReceiver(settingsReceiver)
    }

    /**
     * Unregister the settings receiver to stop listening for changes in the app's settings.
     */
    fun unregisterSettingsReceiver() {
        broadcastRegistry.unregisterReceiver(settingsReceiver)
    }
}
