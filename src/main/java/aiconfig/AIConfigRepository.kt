/*
 * Loads the two settings from preferences, with defaults of 28 days and true, and publishes them
 * through an Rx BehaviorSubject and a replaying coroutine SharedFlow. updateConfig changes the
 * current snapshot, writes it back to preferences, then pushes it to both streams. getConfig reads
 * the subject's latest value, which is loaded the first time the subject is accessed.
 */
package aiconfig

import app.prefs.EnumPrefs
import io.reactivex.rxjava3.subjects.BehaviorSubject
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.flow.MutableSharedFlow
import kotlinx.coroutines.flow.asSharedFlow
import kotlinx.coroutines.launch

class AIConfigRepository(
    private val preferencesRepository: EnumPrefs,
) {
    private val scope = CoroutineScope(Dispatchers.IO)

    val configSubject: BehaviorSubject<AIConfig> by lazy {
        BehaviorSubject.create<AIConfig>().apply {
            onNext(loadConfig())
        }
    }

    /**
     * Seeded on an IO coroutine at construction, so its first emission can arrive after the
     * subject already holds a value; replay = 1 hands the latest config to late collectors.
     */
    private val configEvents = MutableSharedFlow<AIConfig>(replay = 1).apply {
        scope.launch {
            emit(loadConfig())
        }
    }
    private val configState = configEvents.asSharedFlow()

    fun updateConfig(apply: AIConfig.() -> Unit) {
        // apply mutates the very instance held by the subject, so anyone holding that object sees
        // the change before saveConfig runs.
        val config = getConfig().apply(apply)
        saveConfig(config)

        configSubject.onNext(getConfig())
        scope.launch {
            configEvents.emit(getConfig())
        }
    }

    fun getConfig(): AIConfig {
        // The !! holds because the lazy initializer always pushes a loaded config before the value
        // is read.
        return configSubject.value!!
    }

    private fun loadConfig(): AIConfig {
        return AIConfig(
            dataSharingLimitDays = preferencesRepository.getLong(
                key = "data_sharing_limit_days",
                defaultValue = 28L
            ),
            keepChatSessions = preferencesRepository.getBoolean(
                key = "keep_chats_session",
                defaultValue = true,
            ),
        )
    }

    private fun saveConfig(config: AIConfig) {
        preferencesRepository.putLong2("data_sharing_limit_days", config.dataSharingLimitDays)
        preferencesRepository.putBoolean2("keep_chats_session", config.keepChatSessions)
    }

}
