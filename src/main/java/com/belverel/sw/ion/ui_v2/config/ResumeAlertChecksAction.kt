/*
 * Resumes alert checks on the running monitor service, the counterpart of PauseAlertChecksAction;
 * without a running service it does nothing.
 */
package com.belverel.sw.ion.ui_v2.config

import com.belverel.sw.ion.service.EM5CombinedMonitorService

internal object ResumeAlertChecksAction : () -> Unit by ResumeAlertChecksActionHandler

private object ResumeAlertChecksActionHandler : () -> Unit {
    override fun invoke() {
        EM5CombinedMonitorService.getRunningService()?.resumeAlertChecks()
    }
}
