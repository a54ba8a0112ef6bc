/*
 * Turns a watch's three status checks into a troubleshooting report: one section per check, each
 * holding a single item, plus an overview item. The item's class carries the severity. HeadingItem
 * marks a problem, StepItem a warning and TipItem a passing check, and map counts these classes to
 * pick the overview.
 */
package app.troubleshooting

import android.content.Context
import com.belverel.sw.ion.R
import com.belverel.sw.ion.troubleshooting.ExternalDeviceMonitorStatusChecks
import com.belverel.sw.ion.ui_v2.troubleshooting.TroubleshootingModel
import com.belverel.sw.ion.ui_v2.troubleshooting.TroubleshootingModel.TroubleshootingItem
import com.belverel.sw.ion.ui_v2.troubleshooting.TroubleshootingResult

/**
 * Builds the troubleshooting report of a watch from the checks it sent. The watch fixes its own
 * problems, so no section offers a button.
 */
class StateController(private val context: Context) {

    /**
     * Builds a section holding only the given item; the title and body ids are resolved through
     * the context.
     */
    private fun section(title: Int, body: Int, item: TroubleshootingItem) =
        TroubleshootingModel(context.getString(title), context.getString(body), listOf(item), null)

    fun map(checks: ExternalDeviceMonitorStatusChecks): TroubleshootingResult {
        // A missing notification permission or a stopped service counts as a problem. Battery
        // optimisation that is not ignored counts only as a warning.
        val items = listOf(
            section(
                R.string.permission_change_detection, R.string.permission_change_detection_content,
                if (checks.notificationPermissionGranted) TroubleshootingItem.TipItem(context.getString(R.string.troubleshoot_mw_accuracy_highest_4))
                else TroubleshootingItem.HeadingItem(context.getString(R.string.grant_permission_notification_3))
            ),
            section(
                R.string.status_service_summary, R.string.status_service_summary_2,
                if (checks.serviceRunning) TroubleshootingItem.TipItem(context.getString(R.string.status_service_5))
                else TroubleshootingItem.HeadingItem(context.getString(R.string.status_service_4))
            ),
            section(
                R.string.battery_optimization, R.string.battery_optimization_2,
                if (checks.batteryOptimisationIgnored) TroubleshootingItem.TipItem(context.getString(R.string.battery_optimization_on_3))
                else TroubleshootingItem.StepItem(context.getString(R.string.battery_optimization_off_3))
            ),
        )
        // The counts go by the item classes found in each section's checkedItems.
        val checked = items.flatMap { it.checkedItems }
        val problems = checked.count { it is TroubleshootingItem.HeadingItem }
        val warnings = checked.count { it is TroubleshootingItem.StepItem }
        // For example, a missing permission plus optimisation that is not ignored gives problems 1
        // and warnings 1, which selects the multiple summary. When every check passes, the ok tip
        // is chosen.
        val overview = when {
            problems > 0 && warnings > 0 -> TroubleshootingItem.HeadingItem(context.getString(R.string.status_summary_multiple, problems, warnings))
            problems > 0 -> TroubleshootingItem.HeadingItem(context.getString(R.string.status_summary_problem, problems))
            warnings > 0 -> TroubleshootingItem.StepItem(context.getString(R.string.status_summary_warning, warnings))
            else -> TroubleshootingItem.TipItem(context.getString(R.string.status_summary_ok))
        }
        // The overview is passed as a one-item list, separate from the sections.
        return TroubleshootingResult(listOf(overview), items)
    }
}
