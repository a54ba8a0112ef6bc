/*
 * Asks the running monitor service, if there is one, to pause alert checks; when getRunningService
 * returns null, nothing happens.
 */
package com.belverel.sw.ion.ui_v2.config

import com.belverel.sw.ion.service.EM5CombinedMonitorService

internal object PauseAlertChecksAction : () -> Unit by PauseAlertChecksActionHandler

private object PauseAlertChecksActionHandler : () -> Unit {
    override fun invoke() {
        EM5CombinedMonitorService.getRunningService()?.pauseAlertChecks()
    }
}
