/*
 * Writes the constructor's String into aiSummaryNotificationTime on a MonitorConfig as given, with
 * no parsing or format check done here.
 */
package com.belverel.sw.ion.ui_v2.config

import com.belverel.galsalia.config.MonitorConfig

internal class ApplyStringAction(val value: String) : (MonitorConfig) -> Unit by ApplyStringActionHandler(value)

private class ApplyStringActionHandler(private val value: String) : (MonitorConfig) -> Unit {
    override fun invoke(config: MonitorConfig) {
        config.aiSummaryNotificationTime = value
    }
}
