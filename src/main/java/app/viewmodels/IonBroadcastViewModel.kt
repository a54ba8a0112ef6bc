/*
 * Keeps a state flow of the theme setting that is driven by a broadcast receiver. The flow starts
 * from the current general config, and when the theme-trial-ended action arrives the receiver
 * reads the config again. register and unregister go through the broadcast registrar, and theme,
 * themeState and getState all return the same read-only flow.
 */
package app.viewmodels

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import androidx.lifecycle.ViewModel
import app.broadcast.BroadcastRegistrar as BroadcastRegistry
import app.config2.GeneralConfigRepository
import app.solar.ThemeSetting
import com.belverel.sw.ion.broadcasts.IonBroadcastMap
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.flow.update

/**
 * Shared VM that tracks the current theme setting, refreshed when the theme trial ends
 */
class IonBroadcastViewModel(
    private val broadcasts: IonBroadcastMap,
    private val broadcastRegistry: BroadcastRegistry,
    private val generalConfigRepository: GeneralConfigRepository
) : ViewModel() {

    /**
     * This is a getter, so each read fetches the repository's current config rather than a
     * snapshot taken at construction.
     */
    private val generalConfig get() = generalConfigRepository.current

    private val stateFlow = MutableStateFlow(generalConfig.themeSetting)
    private val stateFlowReadOnly = stateFlow.asStateFlow()

    private val broadcastReceiver = object : BroadcastReceiver() {
        override fun onReceive(context: Context, intent: Intent) {
            // Any other action falls through the when and leaves the state unchanged.
            when(intent.action) {
                broadcasts.themeTrialEndedAction -> {
                    // A StateFlow only notifies collectors when the new value differs from the
                    // current one.
                    stateFlow.update {
                        generalConfig.themeSetting
                    }
                }
            }
        }

    }

    fun getState(): StateFlow<ThemeSetting> {
        return stateFlowReadOnly
    }

    fun registerReceiver() {
        broadcastRegistry.registerUpdateReceiver(broadcastReceiver)
    }

    fun unregisterReceiver() {
        broadcastRegistry.unregisterReceiver(broadcastReceiver)
    }

    val theme: StateFlow<ThemeSetting> get() = getState()

    val themeState: StateFlow<ThemeSetting> get() = getState()

    fun register() = registerReceiver()

    fun unregister() = unregisterReceiver()
}
