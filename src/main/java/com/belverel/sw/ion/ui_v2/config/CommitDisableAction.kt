/*
 * Switches AI summary notifications off in a MonitorConfig; one shared object serves every call
 * and holds no state of its own.
 */
package com.belverel.sw.ion.ui_v2.config

import com.belverel.galsalia.config.MonitorConfig

internal object CommitDisableAction : (MonitorConfig) -> Unit by CommitDisableActionHandler

internal object CommitDisableActionHandler : (MonitorConfig) -> Unit {
    override fun invoke(config: MonitorConfig) {
        config.aiSummaryNotifications = false
    }
}
