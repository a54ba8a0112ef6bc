/*
 * Switches AI summary notifications on in a MonitorConfig; it mirrors CommitDisableAction and, as
 * an object, holds no state.
 */
package com.belverel.sw.ion.ui_v2.config

import com.belverel.galsalia.config.MonitorConfig

internal object CommitEnableAction : (MonitorConfig) -> Unit by CommitEnableActionHandler

internal object CommitEnableActionHandler : (MonitorConfig) -> Unit {
    override fun invoke(config: MonitorConfig) {
        config.aiSummaryNotifications = true
    }
}
