/*
 * Starts alert checks on the monitor service returned by getRunningService; when that returns
 * null, the call is skipped.
 */
package com.belverel.sw.ion.ui_v2.config

import com.belverel.sw.ion.service.EM5CombinedMonitorService

internal object StartAlertChecksAction : () -> Unit by StartAlertChecksActionHandler

private object StartAlertChecksActionHandler : () -> Unit {
    override fun invoke() {
        EM5CombinedMonitorService.getRunningService()?.startAlertChecks()
    }
}
