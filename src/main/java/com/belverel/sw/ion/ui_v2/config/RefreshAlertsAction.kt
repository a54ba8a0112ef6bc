/*
 * Asks the running monitor service to refresh its alerts; the ?. call skips the request when no
 * service is running.
 */
package com.belverel.sw.ion.ui_v2.config

import com.belverel.sw.ion.service.EM5CombinedMonitorService

internal object RefreshAlertsAction : () -> Unit by RefreshAlertsActionHandler

private object RefreshAlertsActionHandler : () -> Unit {
    override fun invoke() {
        EM5CombinedMonitorService.getRunningService()?.refreshAlerts()
    }
}
