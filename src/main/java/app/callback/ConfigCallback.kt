package app.callback

import com.belverel.galsalia.config.MonitorConfig

/**
 * Receives a monitor configuration together with its name.
 */
fun interface ConfigCallback {
    /**
     * Delivers a configuration together with the name it goes with.
     */
    fun deliverConfig(name: String, config: MonitorConfig)
}
